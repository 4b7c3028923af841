/*
 * Wraps the list of team members held in the users field.
 */
package com.ralrolia.telepathy.model;

import java.util.ArrayList;

public class MyTeamModel {

    private ArrayList<MyTeam> users;

    public ArrayList<MyTeam> getUsers() {
        return users;
    }
}
