/*
 * Shows video in a SurfaceView, whose own holder the platform creates, resizes and destroys and
 * reports through the callbacks registered in the constructor. Each event updates the surface
 * state and is forwarded, wrapped in one shared RenderView.SurfaceHolder, to every registered
 * RenderCallback. The size setters feed a RenderMeasure, and onMeasure takes the view's size from
 * it.
 */
package com.zenvizo.xtreamproiptv.player.myplayer.widget.media;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/** A SurfaceView render view: it hands its SurfaceHolder to the player. */
public class SurfaceRenderView extends SurfaceView implements RenderView, android.view.SurfaceHolder.Callback {
    /**
     * Every setter writes into this and then requests a layout, so onMeasure reads the new values.
     */
    private final RenderMeasure measure = new RenderMeasure();
    private final List<RenderCallback> callbacks = new ArrayList<>();
    /**
     * One holder for the view's whole life, so callbacks get the same instance on create, change
     * and destroy.
     */
    private final RenderView.SurfaceHolder holder = new RenderView.SurfaceHolder() {
        @Override
        public RenderView getRenderView() {
            return SurfaceRenderView.this;
        }

        @Override
        public void bindToMediaPlayer(IMediaPlayer mp) {
            // Before surfaceCreated or after surfaceDestroyed the player is given null rather than
            // a holder with no surface.
            if (mp != null) mp.setDisplay(surfaceReady ? getHolder() : null);
        }
    };
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; format and the sizes keep the last
     * surfaceChanged values.
     */
    private boolean surfaceReady;
    private int format;
    private int surfaceWidth;
    private int surfaceHeight;

    public SurfaceRenderView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    @Override
    public View getView() {
        return this;
    }

    /** The surface takes the video's size first, so playback waits for that change. */
    @Override
    public boolean shouldWaitForResize() {
        return true;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        if (videoWidth > 0 && videoHeight > 0) {
            measure.videoWidth = videoWidth;
            measure.videoHeight = videoHeight;
            // The surface buffer takes the video's pixel size, e.g. 1280x720, while the on-screen
            // size still comes from onMeasure; this is the resize shouldWaitForResize reports.
            getHolder().setFixedSize(videoWidth, videoHeight);
            requestLayout();
        }
    }

    @Override
    public void setVideoSampleAspectRatio(int sarNum, int sarDen) {
        measure.sarNum = sarNum;
        measure.sarDen = sarDen;
        requestLayout();
    }

    /** A SurfaceView cannot turn its picture; the decoder turns it (mediacodec-auto-rotate). */
    @Override
    public void setVideoRotation(int degree) {
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        measure.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measure.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measure.width, measure.height);
    }

    /** A callback added while the surface exists hears of it at once. */
    @Override
    public void addRenderCallback(RenderCallback callback) {
        callbacks.add(callback);
        // A late callback gets created and then changed, in the platform's order, with the last
        // known size.
        if (surfaceReady) {
            callback.onSurfaceCreated(holder, surfaceWidth, surfaceHeight);
            callback.onSurfaceChanged(holder, format, surfaceWidth, surfaceHeight);
        }
    }

    @Override
    public void removeRenderCallback(RenderCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void surfaceCreated(android.view.SurfaceHolder surfaceHolder) {
        surfaceReady = true;
        // The loop runs over a copy, so a callback may add or remove callbacks while it is being
        // notified.
        for (RenderCallback callback : new ArrayList<>(callbacks)) {
            callback.onSurfaceCreated(holder, 0, 0);
        }
    }

    @Override
    public void surfaceChanged(android.view.SurfaceHolder surfaceHolder, int format, int width, int height) {
        this.format = format;
        surfaceWidth = width;
        surfaceHeight = height;
        for (RenderCallback callback : new ArrayList<>(callbacks)) {
            callback.onSurfaceChanged(holder, format, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(android.view.SurfaceHolder surfaceHolder) {
        surfaceReady = false;
        for (RenderCallback callback : new ArrayList<>(callbacks)) {
            callback.onSurfaceDestroyed(holder);
        }
    }
}
