package com.zenvizo.xtreamproiptv.models;

import android.graphics.drawable.Drawable;

/** An entry of the profile menu: the id it is handled by, its title and its icon. */
public class MenuItem {
    private int id;
    private String title;
    /**
     * The Drawable is kept as given, not copied, so entries built from one instance share it.
     */
    private Drawable icon;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
