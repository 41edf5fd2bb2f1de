/*
 * Runs short scale pulses on views with property animators and loads the shake view animation from
 * resources. Each pulse builds a fresh ObjectAnimator on scaleX and scaleY with a single target
 * value, so it starts from the view's current scale, and REVERSE repeat mode carries it back on
 * the next cycle.
 */
package com.zenvizo.xtreamproiptv.utils;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.p2p.deviptvp2p.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AnimationHelper {
    @NotNull
    public static final AnimationHelper INSTANCE = new AnimationHelper();

    private AnimationHelper() {}

    /**
     * Grows the view to 1.3 times over 500 ms, then the single REVERSE repeat shrinks it back, so
     * one pulse takes 1000 ms and ends at the starting scale; a null view does nothing.
     */
    public final void pulseLarge(@Nullable View view) {
        if (view != null) {
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.3f);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.3f);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY);
            if (animator != null) {
                animator.cancel();
            }
            animator.setDuration(500L);
            animator.setRepeatCount(1);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.start();
        }
    }

    /**
     * Duration is per cycle, so the whole run lasts duration times (repeatCount + 1). With
     * repeatCount 1 the view goes up to 1.2 and back; with 2 it ends at 1.2;
     * ValueAnimator.INFINITE keeps pulsing.
     */
    public static void pulseWithRepeat(@Nullable View view, int repeatCount, int duration) {
        if (view != null) {
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.2f);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.2f);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY);
            if (animator != null) {
                animator.cancel();
            }
            animator.setDuration(duration);
            animator.setRepeatCount(repeatCount);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.start();
        }
    }

    /**
     * Returns the shake animation unstarted; the caller starts it on a view.
     */
    @NotNull
    public static Animation loadShakeAnimation(@NotNull Context activity) {
        return AnimationUtils.loadAnimation(activity, R.anim.shake);
    }
}
