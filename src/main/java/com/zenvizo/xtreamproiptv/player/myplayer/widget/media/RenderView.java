package com.zenvizo.xtreamproiptv.player.myplayer.widget.media;

import android.view.View;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * A view that the player draws into. It sizes itself to the video by the aspect mode (0 fit, 1 fill,
 * 2 wrap, 3 match, 4 16:9, 5 4:3) and tells its callbacks when its surface comes and goes.
 */
public interface RenderView {
    View getView();

    /** True when the player must wait for the surface to take the video's size before playing. */
    boolean shouldWaitForResize();

    /**
     * Sizes of 0 or less mean the size is not known yet.
     */
    void setVideoSize(int videoWidth, int videoHeight);

    void setVideoSampleAspectRatio(int sarNum, int sarDen);

    void setVideoRotation(int degree);

    void setAspectRatio(int aspectRatio);

    void addRenderCallback(RenderCallback callback);

    void removeRenderCallback(RenderCallback callback);

    /** The surface of a render view, which a player can be bound to. */
    interface SurfaceHolder {
        RenderView getRenderView();

        /**
         * Gives the player this surface to draw on.
         */
        void bindToMediaPlayer(IMediaPlayer mp);
    }

    interface RenderCallback {
        /**
         * width and height can be 0 when the size is not known yet; onSurfaceChanged then brings
         * it.
         */
        void onSurfaceCreated(SurfaceHolder holder, int width, int height);

        void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height);

        /**
         * The surface is gone once this is called; a player still bound to it has nothing to draw
         * on.
         */
        void onSurfaceDestroyed(SurfaceHolder holder);
    }
}
