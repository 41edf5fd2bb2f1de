package com.zenvizo.xtreamproiptv.models;

/** One programme of a channel's guide: its title as the panel sends it, and start and end times. */
public class EpgModel {
    private String title;
    /**
     * Start and end stay the strings the panel sent; nothing here parses them.
     */
    private String start;
    private String end;

    public String getTitle() {
        return title;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }
}
