/*
 * Envelope for the add-new-shop reply; Gson fills the response key into a NewShopResponse.
 */
package com.ralrolia.telepathy.model;

public class NewShopApiResponse {

    NewShopResponse response;

    public NewShopResponse getResponse() {
        return response;
    }

    public void setResponse(NewShopResponse response) {
        this.response = response;
    }
}
