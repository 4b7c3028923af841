/*
 * Holds one item name and its value, both as read-only strings.
 */
package com.ralrolia.telepathy.model;

public class BoosterValue {

    private String item;
    private String value;

    public String getItem() {
        return item;
    }

    public String getValue() {
        return value;
    }
}
