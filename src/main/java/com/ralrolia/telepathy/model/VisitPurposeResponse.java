/*
 * Envelope for the visit, shop-update and offline-order posts; Gson fills the response key into a
 * VisitResponse.
 */
package com.ralrolia.telepathy.model;

public class VisitPurposeResponse {

    private VisitResponse response;

    public VisitResponse getResponse() {
        return response;
    }

    public void setResponse(VisitResponse response) {
        this.response = response;
    }
}
