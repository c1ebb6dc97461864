// Stand-in (plain) for the VR player: state and error events.
// onStateChanged: 3 buffering, 4 ready, 5 ended. onError type: 1 network timeout, 6 failed to get data.
// onGyroCtrl: 1 playing, 2 paused.
package com.utovr.player;

public interface UVEventListener {
    void onRenderTypeChanged(UVReaderType type);

    void onStateChanged(int playbackState);

    void onError(Exception e, int errType);

    void onGyroCtrl(int gyroState, String info);

    void onVideoSizeChanged(int width, int height);
}
