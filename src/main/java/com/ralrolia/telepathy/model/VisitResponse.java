package com.ralrolia.telepathy.model;

/**
 * Status and message of the server's answer, as TransactionResponse reads them.
 */
public class VisitResponse extends TransactionResponse {
}
