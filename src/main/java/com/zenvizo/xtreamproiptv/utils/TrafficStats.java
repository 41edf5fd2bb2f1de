package com.zenvizo.xtreamproiptv.utils;

/**
 * Traffic totals of the current P2P session, shared by the P2P statistics listeners and the
 * player's bandwidth listeners; P2pManager zeroes them when a session starts. They are kilobytes, as
 * the engine reports them, held as doubles, so a total divided by 1024 is MB with its fraction.
 */
public final class TrafficStats {

    /**
     * Plain statics without locking; a reader on another thread may see a value one write behind.
     */
    private static double httpBytes;
    private static double p2pUploadBytes;
    private static double p2pDownloadBytes;
    private static long bitrateEstimate;

    private TrafficStats() {}

    /**
     * Each getter returns the last total set, not a rate.
     */
    public static double getHttpBytes() {
        return httpBytes;
    }

    public static void setHttpBytes(double bytes) {
        httpBytes = bytes;
    }

    public static double getP2pUploadBytes() {
        return p2pUploadBytes;
    }

    public static void setP2pUploadBytes(double bytes) {
        p2pUploadBytes = bytes;
    }

    public static double getP2pDownloadBytes() {
        return p2pDownloadBytes;
    }

    public static void setP2pDownloadBytes(double bytes) {
        p2pDownloadBytes = bytes;
    }

    public static void setBitrateEstimate(long bitsPerSecond) {
        bitrateEstimate = bitsPerSecond;
    }
}
