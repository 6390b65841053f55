// Stand-in for the Netease IM SDK's AudioRecorder, standing for the microphone: writes an AMR file (12.2 kbit/s
// frames of silence) whose length is the clip's, measured by the main looper's clock; reports on the main looper.
package com.netease.nimlib.sdk.media.record;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class AudioRecorder {
    private final Context context;
    private final RecordType type;
    private final int maxDuration;
    private final IAudioRecordCallback cb;
    private final Handler h = new Handler(Looper.getMainLooper());
    private final Runnable maxReached;
    private File file;
    private long start;

    /** maxDuration in seconds. */
    public AudioRecorder(Context context, RecordType type, int maxDuration, IAudioRecordCallback cb) {
        this.context = context;
        this.type = type;
        this.maxDuration = maxDuration;
        this.cb = cb;
        maxReached = () -> cb.onRecordReachedMaxTime(maxDuration * 1000);
    }

    public boolean isRecording() {
        return file != null;
    }

    public void startRecord() {
        File f = new File(context.getCacheDir(), "nim-audio/" + UUID.randomUUID() + ".amr");
        f.getParentFile().mkdirs();
        try (OutputStream o = new FileOutputStream(f)) {
            o.write("#!AMR\n".getBytes());
        } catch (IOException e) {
            h.post(cb::onRecordFail);
            return;
        }
        file = f;
        start = SystemClock.uptimeMillis();
        h.post(cb::onRecordReady);
        h.post(() -> cb.onRecordStart(f, type));
        h.postDelayed(maxReached, maxDuration * 1000L);
    }

    /** Ends the clip at its measured length, or drops it. */
    public void completeRecord(boolean cancel) {
        if (file != null) handleEndRecord(!cancel, (int) (SystemClock.uptimeMillis() - start));
    }

    /** Ends the clip at duration ms (success), or drops it. */
    public void handleEndRecord(boolean success, int duration) {
        File f = file;
        if (f == null) return;
        file = null;
        h.removeCallbacks(maxReached);
        if (!success) {
            f.delete();
            h.post(cb::onRecordCancel);
            return;
        }
        try (OutputStream o = new FileOutputStream(f, true)) {
            byte[] frame = new byte[32];
            frame[0] = 0x3C; // mode 7 (12.2 kbit/s), 20 ms a frame
            for (int i = 0; i < duration / 20; i++) o.write(frame);
        } catch (IOException e) {
            h.post(cb::onRecordFail);
            return;
        }
        h.post(() -> cb.onRecordSuccess(f, duration, type));
    }

    public void destroyAudioRecorder() {
        h.removeCallbacks(maxReached);
        if (file != null) file.delete();
        file = null;
    }
}
