/*
 * Envelope for the previous-data request; Gson turns the response key into a SevenResponse.
 */
package com.ralrolia.telepathy.model;

public class SevenDaysResponse {

    private SevenResponse response;

    public SevenResponse getResponse() {
        return response;
    }

    public void setResponse(SevenResponse response) {
        this.response = response;
    }
}
