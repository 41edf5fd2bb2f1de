/*
 * Stand-in for the CDNBye P2P SDK's com.cdnbye.core.segment.HlsSegmentIdGenerator (no registry
 * serves the SDK): names an HLS segment so that peers can tell they hold the same one.
 */
package com.cdnbye.core.segment;

public interface HlsSegmentIdGenerator {
    String onSegmentId(String segmentUrl, long sequenceNumber, String mediaSequence, String extInfo);
}
