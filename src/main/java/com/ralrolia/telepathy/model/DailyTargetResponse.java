/*
 * Envelope for the FOS, TL and per-client target replies; the response key fills a
 * DailyTargetStatus.
 */
package com.ralrolia.telepathy.model;

public class DailyTargetResponse {

    DailyTargetStatus response;

    public DailyTargetStatus getResponse() {
        return response;
    }

    public void setResponse(DailyTargetStatus response) {
        this.response = response;
    }
}
