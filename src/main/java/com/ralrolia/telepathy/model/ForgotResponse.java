/*
 * Holds a status plus separate message and error strings, each null when the answer lacks it.
 */
package com.ralrolia.telepathy.model;

public class ForgotResponse {

    private String status;
    private String message;
    private String error;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getError() {
        return error;
    }
}
