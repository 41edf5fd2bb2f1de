/*
 * Lets the ijk player read a local file at any offset through a RandomAccessFile, opened read-only
 * in the constructor and released by close.
 */
package com.zenvizo.xtreamproiptv.player.myplayer.widget.media;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/** The bytes of a local file, read by the player at the positions it asks for. */
public class FileMediaDataSource implements IMediaDataSource {
    private final RandomAccessFile file;

    public FileMediaDataSource(File file) throws IOException {
        this.file = new RandomAccessFile(file, "r");
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        // Offsets at or past the end give -1, meaning end of data. A read near the end returns
        // fewer bytes: at offset 990 in a 1000-byte file, a 4096-byte request gets 10.
        if (position >= file.length()) return -1;
        file.seek(position);
        return file.read(buffer, offset, size);
    }

    @Override
    public long getSize() throws IOException {
        return file.length();
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
