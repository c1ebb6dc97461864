// Stand-in (plain) for the VR player: what the hosting activity implements.
package com.utovr.player;

import android.view.Surface;

public interface UVPlayerCallBack {
    /** the render surface is ready (the stand-in renders nothing and passes null) */
    void createEnv(Surface surface);

    /** current position in ms */
    void updateProgress(long position);
}
