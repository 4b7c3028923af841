/*
 * One payment line with mode, reference number, amount, bank and cheque date, all as strings, so
 * the amount must be parsed before any arithmetic. It is Serializable as part of DailyListData.
 */
package com.ralrolia.telepathy.model;

import java.io.Serializable;

public class Payment implements Serializable {

    private String id;
    private String mode;
    private String ref_num;
    private String amount;
    private String bank;
    private String chq_date;

    public String getId() {
        return id;
    }

    public String getMode() {
        return mode;
    }

    public String getRef_num() {
        return ref_num;
    }

    public String getAmount() {
        return amount;
    }

    public String getBank() {
        return bank;
    }

    public String getChq_date() {
        return chq_date;
    }
}
