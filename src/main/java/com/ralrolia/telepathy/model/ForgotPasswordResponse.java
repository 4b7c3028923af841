/*
 * Envelope for the password endpoint reply; Gson stores the body under the response key in a
 * ForgotResponse.
 */
package com.ralrolia.telepathy.model;

public class ForgotPasswordResponse {
    ForgotResponse response;

    public ForgotResponse getResponse() {
        return response;
    }

    public void setResponse(ForgotResponse response) {
        this.response = response;
    }
}
