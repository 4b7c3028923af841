/*
 * Its fields are capitalised, Status and Details, so name-based mapping matches only keys spelled
 * the same way.
 */
package com.ralrolia.telepathy.model;

public class TwoFactorSendResponse {

    private String Status;
    private String Details;

    public String getStatus() {
        return Status;
    }

    public String getDetails() {
        return Details;
    }
}
