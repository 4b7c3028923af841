/*
 * Envelope for the team listing; Gson turns the response key into a MyTeamModel.
 */
package com.ralrolia.telepathy.model;

public class MyTeamModelResponse {
    MyTeamModel response;

    public MyTeamModel getResponse() {
        return response;
    }

    public void setResponse(MyTeamModel response) {
        this.response = response;
    }
}
