/*
 * One team member with a row id, a user id and a name. It is Serializable, so it can travel inside
 * an Intent.
 */
package com.ralrolia.telepathy.model;

import java.io.Serializable;

public class MyTeam implements Serializable {

    private String id;
    private String userID;
    private String name;

    public String getId() {
        return id;
    }

    public String getUserID() {
        return userID;
    }

    public String getName() {
        return name;
    }
}
