package com.ralrolia.telepathy.model;

/**
 * A queued transaction: row id and its JSON text.
 */
public class OfflineTransactionModel {

    private String id;
    private String transaction;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTransaction() {
        return transaction;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }
}
