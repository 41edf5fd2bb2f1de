/*
 * Stand-in for ijkplayer's tv.danmaku.ijk.media.player.misc.ITrackInfo: what the player reports of
 * one track of the stream.
 */
package tv.danmaku.ijk.media.player.misc;

public interface ITrackInfo {
    /**
     * Lacks ijkplayer's UNKNOWN, SUBTITLE and METADATA track types.
     */
    int MEDIA_TRACK_TYPE_VIDEO = 1;
    int MEDIA_TRACK_TYPE_AUDIO = 2;
    int MEDIA_TRACK_TYPE_TIMEDTEXT = 3;

    IMediaFormat getFormat();

    String getLanguage();

    int getTrackType();

    String getInfoInline();
}
