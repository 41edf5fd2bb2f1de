package com.zenvizo.xtreamproiptv.player.myplayer.widget.media;

import android.view.View;

/** The size of a render view for the video and aspect mode, within the room its parent gives. */
final class RenderMeasure {
    int videoWidth;
    int videoHeight;
    int sarNum;
    int sarDen;
    int rotation;
    int aspectRatio;
    int width;
    int height;

    void measure(int widthSpec, int heightSpec) {
        // A video turned 90 or 270 degrees is measured with width and height swapped.
        if (rotation == 90 || rotation == 270) {
            int spec = widthSpec;
            widthSpec = heightSpec;
            heightSpec = spec;
        }
        int maxWidth = View.MeasureSpec.getSize(widthSpec);
        int maxHeight = View.MeasureSpec.getSize(heightSpec);
        width = maxWidth;
        height = maxHeight;
        // Match parent, or a video whose size is not known yet, takes all the room.
        if (videoWidth <= 0 || videoHeight <= 0 || aspectRatio == 3) return;
        // With sample aspect 1:1, a 1920x1080 frame gives 1.78. A 720x576 frame with SAR 16:15
        // gives 768/576, about 1.33.
        float ratio = aspectRatio == 4 ? 16f / 9 : aspectRatio == 5 ? 4f / 3
                : videoWidth * (sarNum > 0 && sarDen > 0 ? (float) sarNum / sarDen : 1f) / videoHeight;
        // Wrap never grows the picture past the video's own pixel size.
        if (aspectRatio == 2) {
            maxWidth = Math.min(maxWidth, videoWidth);
            maxHeight = Math.min(maxHeight, videoHeight);
        }
        // Fit keeps the whole picture inside the room; fill covers the room and lets the rest
        // spill over.
        boolean roomWider = maxWidth > maxHeight * ratio;
        if (roomWider == (aspectRatio == 1)) {
            width = maxWidth;
            height = (int) (maxWidth / ratio);
        } else {
            height = maxHeight;
            width = (int) (maxHeight * ratio);
        }
    }
}
