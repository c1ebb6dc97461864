/*
 * Converts dip to pixels by the screen density, rounding: 10 dip at density 1.5 gives 15.
 */
package com.aldano.library.util;

import android.content.Context;

/**
 * Screen unit conversion.
 */
public class PhoneUtil {

    public static int dipToPixel(float dip, Context context) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
