package com.zenvizo.xtreamproiptv.models;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The panel's answer about one stream: its programme listings.
 */
public class StreamInfoModel {
    @SerializedName("epg_listings")
    private ArrayList<JsonObject> epgListings;

    public ArrayList<JsonObject> getEpgListings() {
        return epgListings;
    }
}
