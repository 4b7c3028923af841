/*
 * Envelope for the reply to a posted location update; the response key becomes a LocationResponse.
 */
package com.ralrolia.telepathy.model;

public class DailyLocationResponse {

    LocationResponse response;

    public LocationResponse getResponse() {
        return response;
    }

    public void setResponse(LocationResponse response) {
        this.response = response;
    }
}
