/*
 * Stand-in for ijkplayer's tv.danmaku.ijk.media.player.misc.IMediaDataSource: a source of media
 * bytes handed to the player. The stand-in player reads no bytes, so no member is called.
 */
package tv.danmaku.ijk.media.player.misc;

public interface IMediaDataSource {
}
