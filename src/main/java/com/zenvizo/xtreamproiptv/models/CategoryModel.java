/*
 * Holds one category's fields, with extra setters that write to the same fields under other names.
 * Gson fills it from JSON, using the SerializedName keys for id and name and the field names for
 * the rest. The same Gson form carries it through a Parcel: writeToParcel stores the whole object
 * as one JSON string and CREATOR parses it back, so every non-transient field comes through.
 */
package com.zenvizo.xtreamproiptv.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;


/**
 * A category of streams, as the panel lists it and as the database keeps it. It travels between
 * screens as the "model" extra.
 */
public class CategoryModel implements Parcelable {
    @SerializedName("category_id")
    private String categoryId;
    @SerializedName("category_name")
    private String categoryName;
    private String streamType;
    private String categoryType;
    private String userId;
    /**
     * Has no getter of its own name; getCount reads it.
     */
    private int streamCount;
    private boolean locked;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getStreamType() {
        return streamType;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setStreamCount(int streamCount) {
        this.streamCount = streamCount;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** The same field as streamType, under the names other screens write it with. */
    public String getType() {
        return streamType;
    }

    public void setType(String type) {
        this.streamType = type;
    }

    public void setContentType(String contentType) {
        this.streamType = contentType;
    }

    /**
     * setTitle and setId write categoryName and categoryId, the same fields the category_name and
     * category_id keys fill.
     */
    public void setTitle(String title) {
        this.categoryName = title;
    }

    public void setId(String id) {
        this.categoryId = id;
    }

    public int getCount() {
        return streamCount;
    }

    @Override
    public int describeContents() {
        // Zero: the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Gson leaves null fields out of the string, so they come back null, while streamCount and
        // locked, being primitives, are always written.
        dest.writeString(new com.google.gson.Gson().toJson(this));
    }

    public static final Creator<CategoryModel> CREATOR = new Creator<CategoryModel>() {
        @Override
        public CategoryModel createFromParcel(Parcel source) {
            return new com.google.gson.Gson().fromJson(source.readString(), CategoryModel.class);
        }

        @Override
        public CategoryModel[] newArray(int size) {
            return new CategoryModel[size];
        }
    };
}
