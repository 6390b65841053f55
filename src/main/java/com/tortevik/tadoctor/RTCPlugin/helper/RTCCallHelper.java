/*
 * Singleton that plays a ring sound or vibrates, then undoes its audio changes. params must be
 * called first: it stores the context and audio manager and saves the music volume and audio mode
 * that stopRing later restores. playRing stops anything already running. Then, depending on ringer
 * mode, it vibrates in a loop, loops a sound, or plays a sound twice and notifies the listener set
 * by setCompleteListener.
 */
package com.tortevik.tadoctor.RTCPlugin.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import java.io.IOException;

/**
 *功能描述:处理网易云信的声音，和震动相关类
 */
public class RTCCallHelper {

    private static final String TAG = "RTCCallHelper";

    private Context mContext;

    private Vibrator vibrator;

    private static RTCCallHelper sInstance;

    private MediaPlayer mediaPlayer;

    private AudioManager mAudioManager;

    /**
     * Audio mode saved in params and restored by stopRing.
     */
    private int audiomode;

    /**
     * Music stream volume saved in params and restored by stopRing.
     */
    private int musicVolume;

    private int count;

    private IRTCCallHelperListener mListener;

    public static RTCCallHelper getInstance() {
        if (sInstance == null) {
            synchronized (RTCCallHelper.class) {
                sInstance = new RTCCallHelper();
            }
        }
        return sInstance;
    }

    private RTCCallHelper() {

    }

    public void setCompleteListener(IRTCCallHelperListener l) {
        mListener = l;
    }

    public void params(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        musicVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audiomode = mAudioManager.getMode();
    }

    public Bitmap drawableToBitmap(Drawable drawable) {
        // Only BitmapDrawable is accepted; any other Drawable type makes the cast throw
        // ClassCastException.
        return ((BitmapDrawable) drawable).getBitmap();
    }


    /**
     * 播放声音
     *
     * @param res
     * @param break_wave
     */
    public void playRing(int res, boolean break_wave) {
        // The public entry always allows vibration, so in vibrate ringer mode it vibrates instead
        // of playing.
        playRing(res, true, break_wave);
    }

    private void playRing(int res, boolean needVibrator, boolean break_wave) {
        // Stopping first releases any earlier player or vibration and restores the saved volume
        // and mode before new ones are set.
        stopRing();
        count = 0;

        // Silent ringer mode gives neither sound nor vibration. mAudioManager is used here without
        // a check, so params must have run.
        if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            return;
        }

        if (!needVibrator || mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_VIBRATE) {
            mediaPlayer = MediaPlayer.create(mContext, res);

            if (mediaPlayer == null) {
                return;
            }
            if (mAudioManager != null) {
                // Music volume is set to 70% of the maximum, truncated: a maximum of 15 gives
                // (int) 10.5 = 10.
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.7),
                        0);
                mAudioManager.setMode(AudioManager.MODE_RINGTONE);
            }
            if (break_wave) {
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Trace: the first completion makes count 1 and restarts playback. The
                        // second makes it 2, resets it to 0 and calls the listener, so the sound
                        // is heard twice.
                        count++;
                        if (count >= 2) {
                            count = 0;
                            mListener.onComplete();
                        } else {
                            mAudioManager.setMode(AudioManager.MODE_RINGTONE);
                            mediaPlayer.start();
                        }
                    }
                });
            } else {
                mediaPlayer.setLooping(true);
            }
            try {
                if (mediaPlayer != null) {
                    // MediaPlayer.create returns a prepared player; stop moves it to the stopped
                    // state, so prepare is needed before start.
                    mediaPlayer.stop();
                }
                mediaPlayer.prepare();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mAudioManager.setMode(AudioManager.MODE_RINGTONE);
            mediaPlayer.start();
        } else {
            // The pattern alternates off and on durations starting at index 0. Repeating from
            // index 1 gives one second on and one second off until stopRing cancels it.
            long[] pattern = {0, 1000, 1000};
            vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(pattern, 1);
        }
    }

    /**
     * 停止播放
     */
    public void stopRing() {
        if (mAudioManager != null) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolume, 0);
            mAudioManager.setMode(audiomode);
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }

    }
    public interface IRTCCallHelperListener {
        //播放完成回调
        void onComplete();
    }

}
