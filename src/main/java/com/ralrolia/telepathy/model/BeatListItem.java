/*
 * Plain data holder for one shop entry. BeatTaskActivity rebuilds it with Gson from the JSON in
 * its intent and reads the shop name from it. Every field is a String, including the flags and
 * times, so callers parse any number or date themselves. Being Serializable, it can be put whole
 * into an Intent or Bundle.
 */
package com.ralrolia.telepathy.model;

import java.io.Serializable;

/**
 * A shop or client; loc is "lat,long".
 */
public class BeatListItem implements Serializable {

    /**
     * Gson maps JSON keys to fields by name, so renaming a field here leaves it null after parsing
     * without any error.
     */
    private String id;
    private String shopName;
    private String owner;
    private String address;
    private String email;
    private String contact1;
    private String contact2;
    private String loc;
    private String type;
    /**
     * It is kept as text rather than a boolean, so a visited check has to compare strings and
     * allow for null when the key is absent.
     */
    private String is_visited;
    private String deviation;
    private String visited_at;
    private String code;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getContact1() {
        return contact1;
    }

    public void setContact1(String contact1) {
        this.contact1 = contact1;
    }

    public String getContact2() {
        return contact2;
    }

    public void setContact2(String contact2) {
        this.contact2 = contact2;
    }

    public String getLoc() {
        return loc;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIs_visited() {
        return is_visited;
    }

    public void setIs_visited(String is_visited) {
        this.is_visited = is_visited;
    }

    /**
     * The last three fields have getters only, so they get a value only through JSON mapping and
     * stay null on objects built with setters.
     */
    public String getDeviation() {
        return deviation;
    }

    public String getVisited_at() {
        return visited_at;
    }

    public String getCode() {
        return code;
    }
}
