package com.zenvizo.xtreamproiptv.firebase.models;

/**
 * A client account as the account service describes it.
 */
public class User {
    private String key;
    private boolean active;

    public String getKey() {
        return key;
    }

    public boolean isActive() {
        return active;
    }
}
