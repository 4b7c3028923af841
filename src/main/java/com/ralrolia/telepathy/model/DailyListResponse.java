/*
 * A status string and a list of DailyListData transactions, which is null when absent.
 */
package com.ralrolia.telepathy.model;

import java.util.List;

public class DailyListResponse {

    private String status;
    private List<DailyListData> data;

    public String getStatus() {
        return status;
    }

    public List<DailyListData> getData() {
        return data;
    }
}
