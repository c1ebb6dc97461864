/*
 * Shows, hides or toggles the soft keyboard through the application's InputMethodManager.
 */
package com.aldano.vr.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.aldano.vr.RT;

public class SoftKeyboardUtil {

    public static void showSoftKeyboard(View v) {
        if (v != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) RT.application
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
            inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
        }
    }

    public static void hideSoftKeyboard(View v) {
        if (v != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) RT.application
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hiding uses v's window token, so v must be attached to a window; a null v does
            // nothing.
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Needs no view: it passes SHOW_FORCED as the show flags and 0 as the hide flags.
     */
    public static void toogleSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) RT.application
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
}
