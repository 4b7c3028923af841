/*
 * Envelope for the reply to a posted transaction; Gson turns the response key into a
 * TransactionResponse.
 */
package com.ralrolia.telepathy.model;

public class TransactionApiResponse {

    TransactionResponse response;

    public TransactionResponse getResponse() {
        return response;
    }

    public void setResponse(TransactionResponse response) {
        this.response = response;
    }
}
