/*
 * Wraps the beat-list payload under the JSON key response, which Gson fills through the field
 * directly, not through the accessors.
 */
package com.ralrolia.telepathy.model;

public class BeatApiResponse {

    private BeatResponse response;

    public BeatResponse getBeatResponse() {
        return response;
    }

    public void setShopResponse(BeatResponse response) {
        this.response = response;
    }
}
