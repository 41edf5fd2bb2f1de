package com.zenvizo.xtreamproiptv.models;

/**
 * A player app that streams can be handed to: its name and its package.
 */
public class ExternalPlayerModelClass {
    private String name;
    /**
     * The package name the system knows the app by; the name is free text.
     */
    private String packageName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
