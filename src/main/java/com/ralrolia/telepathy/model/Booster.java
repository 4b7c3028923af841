/*
 * Holds an item label and the list of BoosterValue entries under it, both filled by Gson from keys
 * of the same names.
 */
package com.ralrolia.telepathy.model;

import java.util.ArrayList;

public class Booster {

    private String item;

    /**
     * Declared as ArrayList rather than List, so setValue accepts only that concrete type.
     */
    private ArrayList<BoosterValue> value;

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public ArrayList<BoosterValue> getValue() {
        return value;
    }

    public void setValue(ArrayList<BoosterValue> value) {
        this.value = value;
    }
}
