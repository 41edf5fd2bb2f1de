package com.zenvizo.xtreamproiptv.utils;

import android.util.Log;
import android.view.Surface;
import android.widget.TextView;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.j0.b;
import com.google.android.exoplayer2.j0.c;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.h_2;

import java.io.IOException;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * ExoPlayer analytics listener for tracking traffic statistics.
 * Stores the bandwidth estimate and shows the HTTP traffic total and the estimate on the given view.
 */
public final class TrafficTextListener implements c {

    /**
     * Nullable; the text is only written when a view was given.
     */
    final TextView trafficView;

    TrafficTextListener(TextView trafficView) {
        this.trafficView = trafficView;
    }

    /**
     * Callbacks other than the bandwidth event keep the library's default behaviour.
     */
    @Override
    public void A(c.a eventTime) {
        b.s(this, eventTime);
    }

    @Override
    public void B(c.a eventTime, int value) {
        b.G(this, eventTime, value);
    }

    @Override
    public void C(c.a eventTime, com.google.android.exoplayer2.source.w.b info,
            com.google.android.exoplayer2.source.w.c data) {
        b.q(this, eventTime, info, data);
    }

    @Override
    public void D(c.a eventTime) {
        b.D(this, eventTime);
    }

    @Override
    public void E(c.a eventTime, Surface surface) {
        b.A(this, eventTime, surface);
    }

    @Override
    public void F(c.a eventTime, int value, com.google.android.exoplayer2.decoder.d decoderInfo) {
        b.c(this, eventTime, value, decoderInfo);
    }

    @Override
    public void G(c.a eventTime) {
        b.j(this, eventTime);
    }

    @Override
    public void H(c.a eventTime) {
        b.z(this, eventTime);
    }

    @Override
    public void I(c.a eventTime, int value) {
        b.a(this, eventTime, value);
    }

    @Override
    public void J(c.a eventTime, com.google.android.exoplayer2.j_2 event) {
        b.w(this, eventTime, event);
    }

    @Override
    public void K(c.a eventTime, com.google.android.exoplayer2.source.w.c data) {
        b.I(this, eventTime, data);
    }

    @Override
    public void a(@NotNull c.a eventTime, int totalLoad, long totalBytesLoaded, long bitrateEstimate) {
        // Same conversion as BandwidthTextListener: 8,000,000 bps becomes 100.
        double bandwidthKbps = bitrateEstimate / 80000.0;
        Log.i("p2p", "bandwidth -> totalLoad-" + totalLoad
                + "  totalbytesloaded " + totalBytesLoaded + "  bitrateEstimate-" + bandwidthKbps + "kbps");

        // HTTP bytes over 1024 are printed as MB; 2,097,152 bytes shows " 2048.00MB".
        String httpText = String.format(" %.2fMB",
                Arrays.copyOf(new Object[]{Double.valueOf(TrafficStats.getHttpBytes() / 1024)}, 1));

        // Only this listener stores the raw estimate, in bits per second and before conversion,
        // for other readers of TrafficStats.
        TrafficStats.setBitrateEstimate(bitrateEstimate);
        String speedText = String.format("%.0fkbps",
                Arrays.copyOf(new Object[]{Double.valueOf(bandwidthKbps)}, 1));

        if (trafficView != null) {
            trafficView.setText(httpText + " - " + speedText);
        }
    }

    @Override
    public void b(c.a eventTime, int first, int second, int third, float ratio) {
        b.J(this, eventTime, first, second, third, ratio);
    }

    @Override
    public void c(c.a eventTime, com.google.android.exoplayer2.source.w.b info,
            com.google.android.exoplayer2.source.w.c data) {
        b.o(this, eventTime, info, data);
    }

    @Override
    public void d(c.a eventTime, com.google.android.exoplayer2.source.w.b info,
            com.google.android.exoplayer2.source.w.c data) {
        b.n(this, eventTime, info, data);
    }

    @Override
    public void e(c.a eventTime, int value, Format format) {
        b.f(this, eventTime, value, format);
    }

    @Override
    public void f(c.a eventTime) {
        b.C(this, eventTime);
    }

    @Override
    public void g(c.a eventTime, int value, String name, long time) {
        b.e(this, eventTime, value, name, time);
    }

    @Override
    public void h(c.a eventTime, int value) {
        b.y(this, eventTime, value);
    }

    @Override
    public void i(c.a eventTime, Exception error) {
        b.k(this, eventTime, error);
    }

    @Override
    public void j(c.a eventTime) {
        b.l(this, eventTime);
    }

    @Override
    public void k(c.a eventTime) {
        b.i(this, eventTime);
    }

    @Override
    public void l(c.a eventTime, com.google.android.exoplayer2.w parameters) {
        b.v(this, eventTime, parameters);
    }

    @Override
    public void m(c.a eventTime, boolean flag) {
        b.r(this, eventTime, flag);
    }

    @Override
    public void n(c.a eventTime, int value, long first, long second) {
        b.b(this, eventTime, value, first, second);
    }

    @Override
    public void o(c.a eventTime, com.google.android.exoplayer2.source.w.b info,
            com.google.android.exoplayer2.source.w.c data, IOException error, boolean flag) {
        b.p(this, eventTime, info, data, error, flag);
    }

    @Override
    public void p(c.a eventTime, int value, com.google.android.exoplayer2.decoder.d decoderInfo) {
        b.d(this, eventTime, value, decoderInfo);
    }

    @Override
    public void q(c.a eventTime, Metadata metadata) {
        b.u(this, eventTime, metadata);
    }

    @Override
    public void r(c.a eventTime, int value) {
        b.B(this, eventTime, value);
    }

    @Override
    public void s(c.a eventTime, boolean flag, int value) {
        b.x(this, eventTime, flag, value);
    }

    @Override
    public void t(c.a eventTime) {
        b.t(this, eventTime);
    }

    @Override
    public void u(c.a eventTime) {
        b.h(this, eventTime);
    }

    @Override
    public void v(c.a eventTime, TrackGroupArray trackGroups, h_2 selections) {
        b.H(this, eventTime, trackGroups, selections);
    }

    @Override
    public void w(c.a eventTime, com.google.android.exoplayer2.source.w.c data) {
        b.g(this, eventTime, data);
    }

    @Override
    public void x(c.a eventTime, int first, int second) {
        b.F(this, eventTime, first, second);
    }

    @Override
    public void y(c.a eventTime, boolean flag) {
        b.E(this, eventTime, flag);
    }

    @Override
    public void z(c.a eventTime, int value, long time) {
        b.m(this, eventTime, value, time);
    }
}
