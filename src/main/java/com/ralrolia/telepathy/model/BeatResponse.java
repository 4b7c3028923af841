/*
 * Holds one page of a client or beat listing: a page marker, a visited value, the item list, and a
 * message and status, all read by Gson from JSON keys of the same names. Every value except the
 * list is kept as a string.
 */
package com.ralrolia.telepathy.model;

import java.util.List;

public class BeatResponse {
    /**
     * The underscore makes the field name match the current_page key, because Gson maps fields by
     * their exact name.
     */
    private String current_page;
    private String visited;

    private List<BeatListItem> data;
    private String message;
    private String status;

    public String getVisited() {
        return visited;
    }

    public void setVisited(String visited) {
        this.visited = visited;
    }

    public String getCurrent_page() {
        return current_page;
    }

    public void setCurrent_page(String current_page) {
        this.current_page = current_page;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<BeatListItem> getData() {
        return data;
    }

    public void setData(List<BeatListItem> data) {
        this.data = data;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * getData and this pair read and write the single data field, so a list set through one pair
     * is seen through the other.
     */
    public List<BeatListItem> getSalesListItems() {
        return data;
    }

    public void setSalesListItems(List<BeatListItem> shops) {
        this.data = shops;
    }
}
