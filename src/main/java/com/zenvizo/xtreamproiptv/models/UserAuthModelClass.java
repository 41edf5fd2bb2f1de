/*
 * Holds the login reply's user_info object, which Gson fills into the nested UserInfo.
 */
package com.zenvizo.xtreamproiptv.models;

import com.google.gson.annotations.SerializedName;

/**
 * The panel's login answer.
 */
public class UserAuthModelClass {
    @SerializedName("user_info")
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Static, so Gson can create it without an outer instance. A reply without auth leaves it at
     * 0.
     */
    public static class UserInfo {
        private String username;
        /** 1 when the user name and password are right, 0 when not. */
        private int auth;
        private String status;
        @SerializedName("exp_date")
        private String expDate;

        public String getUsername() {
            return username;
        }

        public int getAuth() {
            return auth;
        }

        public String getStatus() {
            return status;
        }

        public String getExpDate() {
            return expDate;
        }
    }
}
