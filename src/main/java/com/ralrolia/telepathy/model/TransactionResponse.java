/*
 * A status and message pair that LocationResponse, NewShopResponse, VisitResponse and
 * SevenResponse inherit.
 */
package com.ralrolia.telepathy.model;

public class TransactionResponse {

    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
