package com.zenvizo.xtreamproiptv.models;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The panel's answer about one stream: its programme listings.
 */
public class StreamInfoModel {
    @SerializedName("epg_listings")
    private ArrayList<JsonObject> epgListings;

    public ArrayList<JsonObject> getEpgListings() {
        return epgListings;
    }

    /** The listings as the guide reads them, the one on air first; null when the answer had none. */
    public List<EpgModel> getEpgList() {
        // A missing "epg_listings" key gives null, not an empty list, so callers must check.
        if (epgListings == null) {
            return null;
        }
        // Each listing becomes an EpgModel from its title, start and end keys. Other keys are
        // dropped, and the panel's order is kept.
        Gson gson = new Gson();
        List<EpgModel> list = new ArrayList<>();
        for (JsonObject listing : epgListings) {
            list.add(gson.fromJson(listing, EpgModel.class));
        }
        return list;
    }
}
