/*
 * Login answer: a status and a nested Data block holding the user id, name, token, a reports flag
 * and a type, all as strings.
 */
package com.ralrolia.telepathy.model;

public class LoginResponse {

    private String status;
    private Data data;

    public String getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    /**
     * This object is null when the answer has no data object, so check it before calling its
     * getters.
     */
    public static class Data {

        private String user_id;
        private String user_name;
        private String token;
        private String is_reports;
        private String type;

        public String getUser_id() {
            return user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getToken() {
            return token;
        }

        public String getIs_reports() {
            return is_reports;
        }

        public String getType() {
            return type;
        }
    }
}
