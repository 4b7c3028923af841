/*
 * Envelope for the login reply; getLoginData and setLoginData expose the field that Gson fills
 * from the response key.
 */
package com.ralrolia.telepathy.model;

public class StatusModel {


    private LoginResponse response;

    public LoginResponse getLoginData() {
        return response;
    }

    public void setLoginData(LoginResponse loginData) {
        this.response = loginData;
    }
}
