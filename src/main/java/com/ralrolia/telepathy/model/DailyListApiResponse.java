/*
 * Envelope for transaction listings; Gson places the body under the response key into a
 * DailyListResponse.
 */
package com.ralrolia.telepathy.model;

public class DailyListApiResponse {

    DailyListResponse response;

    public DailyListResponse getResponse() {
        return response;
    }

    public void setResponse(DailyListResponse response) {
        this.response = response;
    }



}
