/*
 * Stand-in for ijkplayer's tv.danmaku.ijk.media.player.misc.IMediaFormat: the format of a track,
 * used by IJKPlayerVOD only as a type.
 */
package tv.danmaku.ijk.media.player.misc;

/**
 * Empty in this stub, unlike ijkplayer's, which declares getString and getInteger.
 */
public interface IMediaFormat {
}
