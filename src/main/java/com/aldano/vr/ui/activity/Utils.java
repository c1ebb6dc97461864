package com.aldano.vr.ui.activity;

import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.util.Locale;

/**
 * Helpers for the player screen: the time label and the buffering spinner.
 */
public class Utils {

    /**
     * Formats a playback position in milliseconds as HH:mm:ss.
     */
    public static String getShowTime(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public static void startImageAnim(ImageView view, int animResId) {
        view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), animResId));
    }

    public static void stopImageAnim(ImageView view) {
        view.clearAnimation();
    }
}
