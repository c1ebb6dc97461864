// Stand-in (plain) for the VR renderer and player: renders nothing. It "plays" a source by letting
// time run with a Handler on the main looper (so Robolectric's looper drives it) and reports to the
// activity (a UVPlayerCallBack) and its listeners: createEnv once after construction, on setSource
// buffering (3) and load start, then ready (4), load completed and playing (onGyroCtrl 1); position
// every 500 ms through updateProgress; at the end state 5; pause reports onGyroCtrl 2.
// Duration rule: the source's length in bytes as a 1 Mbit/s video, i.e. length / 125 ms, at least
// 10 s; a local path uses the file's length, a URL the Content-Length of a GET to it (60 s when the
// server sends none). A URL that fails reports onError type 1 (timeout) or 6 (failed to get data);
// a missing local file, type 6.
package com.utovr.player;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.widget.RelativeLayout;

import com.lzy.okhttputils.OkHttpUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class UVMediaPlayer {

    private UVPlayerCallBack callBack;
    private UVEventListener listener;
    private UVInfoListener infoListener;
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean inited, ready, playing, playWhenReady, wasPlaying, dualScreen;
    private long duration, position, lastTick;
    /** bumped by setSource and release, so a late answer for an older source is dropped */
    private int source;

    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            advance();
            if (position >= duration) {
                playing = false;
                callBack.updateProgress(position);
                listener.onStateChanged(5);
                return;
            }
            callBack.updateProgress(position);
            handler.postDelayed(this, 500);
        }
    };

    public UVMediaPlayer(Activity activity, RelativeLayout playView) {
        callBack = (UVPlayerCallBack) activity;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.createEnv(null);
            }
        });
    }

    public void initPlayer() {
        inited = true;
    }

    public boolean isInited() {
        return inited;
    }

    public void setListener(UVEventListener listener) {
        this.listener = listener;
    }

    public void setInfoListener(UVInfoListener infoListener) {
        this.infoListener = infoListener;
    }

    public void setSurface(Surface surface) {
    }

    public void setGyroEnabled(boolean enabled) {
    }

    public void setDualScreenEnabled(boolean enabled) {
        dualScreen = enabled;
    }

    public boolean isDualScreenEnabled() {
        return dualScreen;
    }

    public void setSource(UVMediaType type, String path) {
        if (!inited) throw new IllegalStateException("player not inited");
        final int id = ++source;
        handler.removeCallbacks(tick);
        ready = false;
        playing = false;
        playWhenReady = true;
        position = 0;
        duration = 0;
        listener.onStateChanged(3);
        infoListener.onLoadStarted();
        if (!path.startsWith("http://") && !path.startsWith("https://")) {
            final File file = new File(path);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (id != source) return;
                    if (file.exists()) prepared(file.length());
                    else listener.onError(new FileNotFoundException(file.getPath()), 6);
                }
            });
            return;
        }
        OkHttpUtils.getInstance().getOkHttpClient().newCall(new Request.Builder().url(path).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (id == source) listener.onError(e, e instanceof SocketTimeoutException ? 1 : 6);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int code = response.code();
                final long length = response.body().contentLength();
                response.close();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (id != source) return;
                        if (code / 100 == 2) prepared(length < 0 ? 60000 * 125L : length);
                        else listener.onError(new IOException("HTTP " + code), 6);
                    }
                });
            }
        });
    }

    private void prepared(long length) {
        duration = Math.max(10000, length / 125);
        ready = true;
        listener.onStateChanged(4);
        infoListener.onLoadCompleted();
        if (playWhenReady) {
            playWhenReady = false;
            play();
        }
    }

    public void play() {
        if (!ready) {
            playWhenReady = true;
            return;
        }
        if (playing) return;
        playing = true;
        lastTick = SystemClock.uptimeMillis();
        handler.postDelayed(tick, 500);
        listener.onGyroCtrl(1, "playing");
    }

    public void pause() {
        playWhenReady = false;
        if (!playing) return;
        advance();
        playing = false;
        handler.removeCallbacks(tick);
        listener.onGyroCtrl(2, "paused");
    }

    public void seekTo(long ms) {
        position = Math.max(0, Math.min(ms, duration));
        lastTick = SystemClock.uptimeMillis();
        callBack.updateProgress(position);
    }

    public void replay() {
        seekTo(0);
        play();
    }

    private void advance() {
        long now = SystemClock.uptimeMillis();
        if (playing) position = Math.min(duration, position + now - lastTick);
        lastTick = now;
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getDuration() {
        return duration;
    }

    public long getBufferedPosition() {
        return ready ? duration : 0;
    }

    public void onResume(Activity activity) {
        if (wasPlaying) play();
        wasPlaying = false;
    }

    public void onPause() {
        wasPlaying = playing || playWhenReady;
        pause();
    }

    public void release() {
        source++;
        handler.removeCallbacks(tick);
        playing = false;
        inited = false;
    }
}
