/*
 * Envelope for the incentive-plan and booster replies; Gson fills the response key into a
 * BoosterRes.
 */
package com.ralrolia.telepathy.model;

public class BoosterResponse {

    BoosterRes response;

    public BoosterRes getResponse() {
        return response;
    }

    public void setResponse(BoosterRes response) {
        this.response = response;
    }
}
