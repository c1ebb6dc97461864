package com.aldano.library.log;

import android.util.Log;

/**
 * Debug and error logging; a null message is logged as "null".
 */
public class DLOG {

    private static final String TAG = "DLOG";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
