package com.zenvizo.xtreamproiptv.utils;

import com.cdnbye.core.segment.HlsSegmentIdGenerator;

import org.jetbrains.annotations.Nullable;

/**
 * Generates segment IDs for HLS P2P streaming.
 * Uses the segment sequence number as the unique identifier.
 */
public final class SegmentIdGenerator implements HlsSegmentIdGenerator {

    /**
     * The constructor is package-private; P2pManager creates the instance during init.
     */
    SegmentIdGenerator() {}

    @Override
    @Nullable
    public String onSegmentId(@Nullable String segmentUrl, long sequenceNumber,
            @Nullable String mediaSequence, @Nullable String extInfo) {
        // The ID is only the sequence number, so segments from different streams that share a
        // number get the same ID; sequence 42 gives "42". The URL, mediaSequence and extInfo are
        // ignored.
        return String.format("%d", sequenceNumber);
    }
}
