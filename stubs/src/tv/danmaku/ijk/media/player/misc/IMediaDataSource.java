/*
 * Stand-in for ijkplayer's tv.danmaku.ijk.media.player.misc.IMediaDataSource: a source of media
 * bytes handed to the player, which the stand-in player reads only to learn the media's length.
 */
package tv.danmaku.ijk.media.player.misc;

import java.io.IOException;

public interface IMediaDataSource {
    /** Up to size bytes from position into buffer at offset; the count read, or -1 at the end. */
    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    long getSize() throws IOException;

    void close() throws IOException;
}
