/*
 * Envelope that Gson fills with a SynckNewOrderResponse taken from the response key of a reply
 * body.
 */
package com.ralrolia.telepathy.model;

public class SynckNewOrderApiResponse {

    private SynckNewOrderResponse response;

    public SynckNewOrderResponse getResponse() {
        return response;
    }

    public void setResponse(SynckNewOrderResponse response) {
        this.response = response;
    }
}
