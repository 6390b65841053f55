// Stand-in for the Netease IM SDK's AudioPlayer, standing for the speaker: plays a file for its length as 12.2 kbit/s
// AMR by the main looper's clock, then reports completion; stop interrupts; a missing file is an error.
package com.netease.nimlib.sdk.media.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class AudioPlayer {
    private final String path;
    private final OnPlayListener l;
    private final Handler h = new Handler(Looper.getMainLooper());
    private final Runnable done;
    private boolean playing;

    public AudioPlayer(Context context, String path, OnPlayListener l) {
        this.path = path;
        this.l = l;
        done = () -> {
            playing = false;
            l.onCompletion();
        };
    }

    public void start(int audioStreamType) {
        File f = new File(path);
        if (!f.isFile()) {
            h.post(() -> l.onError("no such file: " + path));
            return;
        }
        playing = true;
        h.post(l::onPrepared);
        h.postDelayed(done, Math.max(0, f.length() - 6) * 20 / 32);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void stop() {
        if (!playing) return;
        playing = false;
        h.removeCallbacks(done);
        h.post(l::onInterrupt);
    }
}
