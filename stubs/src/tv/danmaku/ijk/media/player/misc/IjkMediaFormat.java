/*
 * Stand-in for ijkplayer's tv.danmaku.ijk.media.player.misc.IjkMediaFormat: the player's own track
 * format, which IJKPlayerVOD only tests for with instanceof.
 */
package tv.danmaku.ijk.media.player.misc;

/**
 * Empty in this stub; ijkplayer's implements getString and getInteger.
 */
public class IjkMediaFormat implements IMediaFormat {
}
