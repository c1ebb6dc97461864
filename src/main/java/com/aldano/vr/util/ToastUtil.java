/*
 * Keeps one static Toast made on first use; later calls only change its text and show it again.
 */
package com.aldano.vr.util;

import android.widget.Toast;

import com.aldano.vr.RT;

/**
 * 短提示，复用同一个 Toast，新提示替换正在显示的
 */
public class ToastUtil {

    private static Toast toast;

    public static void showToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(RT.application, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }
}
