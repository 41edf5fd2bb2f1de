/*
 * Holds one stream's details, filled by Gson from JSON through the SerializedName keys, plus
 * fields with no annotation that Gson reads and writes under their own names. The bean getters,
 * the short accessors and sortKey all read the same fields. sortKey lowercases with Locale.ROOT,
 * so the order does not change with the device language, and a null name gives a null key. Passing
 * it between screens also goes through Gson: writeToParcel writes the whole object as one JSON
 * string and CREATOR parses it into a new instance.
 */
package com.zenvizo.xtreamproiptv.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;


/**
 * A live channel, movie or series, as the panel lists it and as the database keeps it. It travels
 * between screens as the "model" extra.
 */
public class StreamDataModel implements Parcelable {
    @SerializedName("num")
    private Integer num;
    @SerializedName("name")
    private String name;
    /**
     * streamType and type are separate fields: this one takes the stream_type key, while type
     * takes a key named type.
     */
    @SerializedName("stream_type")
    private String streamType;
    @SerializedName("stream_id")
    private String streamId;
    @SerializedName("series_id")
    private String seriesId;
    @SerializedName("stream_icon")
    private String streamIcon;
    @SerializedName("added")
    private String added;
    @SerializedName("category_id")
    private String categoryId;
    @SerializedName("container_extension")
    private String containerExtension;
    @SerializedName("actors")
    private String actors;
    /**
     * The JSON key is cast, while the field and its accessors say casts.
     */
    @SerializedName("cast")
    private String casts;
    @SerializedName("duration")
    private String duration;
    @SerializedName("director")
    private String director;
    @SerializedName("plot")
    private String plot;
    /**
     * Has no SerializedName, so in the parcel JSON its key is deviceKey.
     */
    private String deviceKey;
    @SerializedName("youtube_trailer")
    private String youtubeTrailer;
    @SerializedName("backdrop_path")
    private String backdropPath;
    @SerializedName("genre")
    private String genre;
    /**
     * This key is camelCase, releaseDate, and must match the JSON exactly.
     */
    @SerializedName("releaseDate")
    private String releaseDate;
    @SerializedName("rating")
    private String rating;
    /**
     * Only Gson sets this, since there is no setter, so it holds whatever rating_5based held.
     */
    @SerializedName("rating_5based")
    private String ratingBasedStar;
    @SerializedName("cover")
    private String cover;
    @SerializedName("cover_big")
    private String coverBig;
    @SerializedName("category_name")
    private String categoryName;
    @SerializedName("movie_image")
    private String movieImage;
    @SerializedName("epg_channel_id")
    private String epgChannelId;
    /**
     * Kept as the text received; nothing here turns it into a number or flag.
     */
    @SerializedName("tv_archive")
    private String tvArchive;
    /**
     * userId and playlistCategoryId have no SerializedName, so Gson uses exactly these names for
     * them.
     */
    private String userId;
    private String playlistCategoryId;
    @SerializedName("description")
    private String description;
    /**
     * Like ratingBasedStar, it has only a getter and is filled from the last_modified key.
     */
    @SerializedName("last_modified")
    private String lastModified;
    private String type;
    /** Streams play on their own unless a caller says otherwise. */
    private boolean autoPlay = true;

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStreamType() {
        return streamType;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public String getStreamIcon() {
        return streamIcon;
    }

    public void setStreamIcon(String streamIcon) {
        this.streamIcon = streamIcon;
    }

    public String getAdded() {
        return added;
    }

    public void setAdded(String added) {
        this.added = added;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getContainerExtension() {
        return containerExtension;
    }

    public void setContainerExtension(String containerExtension) {
        this.containerExtension = containerExtension;
    }

    public String getActors() {
        return actors;
    }

    public void setActors(String actors) {
        this.actors = actors;
    }

    public String getCasts() {
        return casts;
    }

    public void setCasts(String casts) {
        this.casts = casts;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getPlot() {
        return plot;
    }

    public void setPlot(String plot) {
        this.plot = plot;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public String getYoutubeTrailer() {
        return youtubeTrailer;
    }

    public void setYoutubeTrailer(String youtubeTrailer) {
        this.youtubeTrailer = youtubeTrailer;
    }

    public String getBackdropPath() {
        return backdropPath;
    }

    public void setBackdropPath(String backdropPath) {
        this.backdropPath = backdropPath;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getRatingBasedStar() {
        return ratingBasedStar;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCoverBig() {
        return coverBig;
    }

    public void setCoverBig(String coverBig) {
        this.coverBig = coverBig;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getMovieImage() {
        return movieImage;
    }

    public void setMovieImage(String movieImage) {
        this.movieImage = movieImage;
    }

    public String getEpgChannelId() {
        return epgChannelId;
    }

    public void setEpgChannelId(String epgChannelId) {
        this.epgChannelId = epgChannelId;
    }

    public String getTvArchive() {
        return tvArchive;
    }

    public void setTvArchive(String tvArchive) {
        this.tvArchive = tvArchive;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPlaylistCategoryId() {
        return playlistCategoryId;
    }

    public void setPlaylistCategoryId(String playlistCategoryId) {
        this.playlistCategoryId = playlistCategoryId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLastModified() {
        return lastModified;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Gson builds instances through the implicit no-argument constructor, so JSON without autoPlay
     * keeps the true default. A parcelled copy keeps the value that was set, because a boolean is
     * always written.
     */
    public boolean getAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    // The short forms the stream adapter reads.
    public String name() { return name; }
    public String streamIcon() { return streamIcon; }
    public String cover() { return cover; }
    /**
     * backdrop and imageUrl read backdropPath and movieImage; the short names differ from the
     * field names.
     */
    public String backdrop() { return backdropPath; }
    public String imageUrl() { return movieImage; }
    public String streamType() { return streamType; }
    public String categoryId() { return categoryId; }
    public String streamId() { return streamId; }
    /** Live streams are sorted by name. */
    public String sortKey() { return name == null ? null : name.toLowerCase(java.util.Locale.ROOT); }

    @Override
    public int describeContents() {
        // Zero: nothing in the parcel is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Gson omits null fields by default, so unset strings are absent from the JSON and come
        // back null.
        dest.writeString(new com.google.gson.Gson().toJson(this));
    }

    public static final Creator<StreamDataModel> CREATOR = new Creator<StreamDataModel>() {
        @Override
        public StreamDataModel createFromParcel(Parcel source) {
            // Parsing goes through the same SerializedName keys, so the copy is a new object with
            // the same field values as the one written.
            return new com.google.gson.Gson().fromJson(source.readString(), StreamDataModel.class);
        }

        @Override
        public StreamDataModel[] newArray(int size) {
            // Android uses this to make typed arrays of parcelled models; the entries start null.
            return new StreamDataModel[size];
        }
    };
}
