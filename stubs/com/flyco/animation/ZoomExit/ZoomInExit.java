// Replacement (real work): the dialog's dismiss animation, zooming and fading the view out, then end.
package com.flyco.animation.ZoomExit;

import android.view.View;

public class ZoomInExit {

    public void start(View view, Runnable end) {
        view.animate().scaleX(0.5f).scaleY(0.5f).alpha(0f).setDuration(200).withEndAction(end).start();
    }
}
