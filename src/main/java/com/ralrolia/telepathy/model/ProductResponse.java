/*
 * Product answer with a status, a message and a ProductData payload, which is null when the answer
 * has none.
 */
package com.ralrolia.telepathy.model;

public class ProductResponse {

    private String status;
    private String message;
    private ProductData data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ProductData getData() {
        return data;
    }
}
