/*
 * Wraps a data array of DailyTargetModel entries, exposed as an ArrayList.
 */
package com.ralrolia.telepathy.model;

import java.util.ArrayList;

public class DailyTargetStatus {

    private ArrayList<DailyTargetModel> data;

    public ArrayList<DailyTargetModel> getData() {
        return data;
    }
}
