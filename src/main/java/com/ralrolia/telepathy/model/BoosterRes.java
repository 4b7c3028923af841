/*
 * Wraps a response whose data array becomes a list of Booster entries.
 */
package com.ralrolia.telepathy.model;

import java.util.ArrayList;

public class BoosterRes {

    private ArrayList<Booster> data;

    public ArrayList<Booster> getData() {
        return data;
    }
}
