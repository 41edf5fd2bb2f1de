package com.zenvizo.xtreamproiptv.player.myplayer.widget.media;

/**
 * Player-wide switches. getDataBase is the storage switch: while it is off, StreamDatabase keeps
 * nothing and reads back empty lists.
 */
public final class PlayerSettings {
    /**
     * Static and on from the start: one switch for the whole process, not kept past it.
     */
    private static Boolean dataBase = Boolean.TRUE;

    private PlayerSettings() {}

    public static Boolean getDataBase() {
        return dataBase;
    }

    public static void setDataBase(Boolean enabled) {
        dataBase = enabled;
    }
}
