/*
 * Shows short toasts on the application context, either centred or near the bottom.
 */
package com.aldano.vr.util;

import android.view.Gravity;
import android.widget.Toast;

import com.aldano.vr.RT;

/**
 * 提示：showToast 显示在屏幕中间，showBottomToast 显示在底部
 */
public class DMG {

    public static void showToast(String msg) {
        show(msg, Gravity.CENTER, 0);
    }

    public static void showBottomToast(String msg) {
        // The bottom offset is 64 dp in pixels, for example 128 px at density 2.0.
        show(msg, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, (int) (64 * RT.application.getResources().getDisplayMetrics().density));
    }

    private static void show(String msg, int gravity, int yOffset) {
        Toast toast = Toast.makeText(RT.application, msg, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, yOffset);
        toast.show();
    }
}
