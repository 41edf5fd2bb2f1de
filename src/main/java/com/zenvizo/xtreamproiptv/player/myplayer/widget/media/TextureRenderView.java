/*
 * Shows video in a TextureView. When the platform makes the SurfaceTexture available, it is
 * wrapped in a Surface that the shared holder hands to the player. Size changes and destruction
 * are then forwarded to every registered RenderCallback. The picture is turned by rotating the
 * view itself, and format is always reported as 0.
 */
package com.zenvizo.xtreamproiptv.player.myplayer.widget.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/** A TextureView render view: it hands a Surface over its SurfaceTexture to the player. */
public class TextureRenderView extends TextureView implements RenderView, TextureView.SurfaceTextureListener {
    private final RenderMeasure measure = new RenderMeasure();
    private final List<RenderCallback> callbacks = new ArrayList<>();
    private final RenderView.SurfaceHolder holder = new RenderView.SurfaceHolder() {
        @Override
        public RenderView getRenderView() {
            return TextureRenderView.this;
        }

        @Override
        public void bindToMediaPlayer(IMediaPlayer mp) {
            // The surface is null before the texture is available and after it is destroyed, so
            // binding then passes null.
            if (mp != null) mp.setSurface(surface);
        }
    };
    /**
     * This is non-null exactly while a texture exists, which addRenderCallback tests.
     */
    private Surface surface;
    private int surfaceWidth;
    private int surfaceHeight;

    public TextureRenderView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    /**
     * Gives callers outside the callbacks the same holder the callbacks receive.
     */
    public RenderView.SurfaceHolder getSurfaceHolder() {
        return holder;
    }

    @Override
    public View getView() {
        return this;
    }

    /** The texture scales whatever it is given, so playback need not wait for a resize. */
    @Override
    public boolean shouldWaitForResize() {
        return false;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        // Only the measure changes: no buffer size is set on a texture. Zero or negative sizes are
        // ignored whole.
        if (videoWidth > 0 && videoHeight > 0) {
            measure.videoWidth = videoWidth;
            measure.videoHeight = videoHeight;
            requestLayout();
        }
    }

    @Override
    public void setVideoSampleAspectRatio(int sarNum, int sarDen) {
        measure.sarNum = sarNum;
        measure.sarDen = sarDen;
        requestLayout();
    }

    @Override
    public void setVideoRotation(int degree) {
        measure.rotation = degree;
        // The view turns by the degree, and the measure keeps the rotation so onMeasure can size
        // the turned view.
        setRotation(degree);
        requestLayout();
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

    @Override
    public void addRenderCallback(RenderCallback callback) {
        callbacks.add(callback);
        if (surface != null) {
            callback.onSurfaceCreated(holder, surfaceWidth, surfaceHeight);
            callback.onSurfaceChanged(holder, 0, surfaceWidth, surfaceHeight);
        }
    }

    @Override
    public void removeRenderCallback(RenderCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        surfaceWidth = width;
        surfaceHeight = height;
        // The loop runs over a copy, so a callback may add or remove callbacks while it is being
        // notified.
        for (RenderCallback callback : new ArrayList<>(callbacks)) {
            callback.onSurfaceCreated(holder, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        for (RenderCallback callback : new ArrayList<>(callbacks)) {
            callback.onSurfaceChanged(holder, 0, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Callbacks hear of the loss first, while the Surface is still valid, so they can unbind
        // the player before it is released.
        for (RenderCallback callback : new ArrayList<>(callbacks)) {
            callback.onSurfaceDestroyed(holder);
        }
        surface.release();
        surface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself; nothing may
        // render into it afterwards.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
