/*
 * Wraps one SDK AudioPlayer for a single file and reports playback results to the Cordova callback
 * given to startPlay, acting as the player's own OnPlayListener.
 */
package com.elvadex.plugin.nim.service;

import android.content.Context;

import com.netease.nimlib.sdk.media.player.AudioPlayer;
import com.netease.nimlib.sdk.media.player.OnPlayListener;

import org.apache.cordova.CallbackContext;

public class AudioPlayService implements OnPlayListener{
    private AudioPlayer audioPlayer = null;
    private CallbackContext playCallbackContext = null;


    public AudioPlayService(Context context, String filePath){
        audioPlayer = new AudioPlayer(context, filePath, this);
    }



    public void startPlay(int type, CallbackContext callbackContext){
        // Stored before starting so onCompletion, onInterrupt and onError can answer it; a later
        // startPlay replaces it.
        playCallbackContext = callbackContext;
        audioPlayer.start(type);
    }

    public void stopPlay(CallbackContext callbackContext){
        if (audioPlayer.isPlaying()) {
            audioPlayer.stop();
        }
    }


    @Override
    public void onPrepared() {
    }

    @Override
    public void onCompletion() {
        playCallbackContext.success();
    }

    @Override
    public void onInterrupt() {
        // An interrupted playback is reported as success, the same as a normal completion.
        playCallbackContext.success();
    }

    @Override
    public void onError(String s) {
        playCallbackContext.error(s);
    }

    @Override
    public void onPlaying(long curPosition) {
    }

}
