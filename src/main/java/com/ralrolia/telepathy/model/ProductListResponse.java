/*
 * Envelope for the products call; Gson puts the body under the response key into a
 * ProductResponse.
 */
package com.ralrolia.telepathy.model;

public class ProductListResponse {
    private ProductResponse response;

    public ProductResponse getResponse() {
        return response;
    }

    public void setResponse(ProductResponse response) {
        this.response = response;
    }
}
