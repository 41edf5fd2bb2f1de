package com.zenvizo.xtreamproiptv.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The panel's short EPG answer: the channel's programmes, the one on air first. */
public class EpgResponse {
    @SerializedName("epg_listings")
    private List<EpgModel> epgList;

    public List<EpgModel> getEpgList() {
        return epgList;
    }
}
