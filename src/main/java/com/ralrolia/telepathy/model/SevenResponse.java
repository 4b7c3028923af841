package com.ralrolia.telepathy.model;

import java.util.List;

/**
 * Status and message of getPrevData.php, with the user's transactions of the last seven days.
 */
public class SevenResponse extends TransactionResponse {

    private List<DailyListData> data;

    public List<DailyListData> getData() {
        return data;
    }
}
