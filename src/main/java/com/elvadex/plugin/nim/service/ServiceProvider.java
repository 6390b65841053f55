/*
 * Keeps process-wide single instances of the audio recorder, ObserverService and LoginHelper in
 * static fields, each created on its first get. The recorder keeps the Context from its first
 * creation, ignoring later ones, until clearAudioRecordInstance resets it. The player is replaced
 * on every initAudioPlayService call, and getAudioPlayInstance returns null before the first one.
 */
package com.elvadex.plugin.nim.service;

import android.content.Context;

public class ServiceProvider {
    private static AudioRecordService audioRecordService = null;
    private static AudioPlayService audioPlayService = null;
    private static ObserverService observerService = null;
    private static LoginHelper loginHelper = null;

    public static AudioRecordService getAudioRecordInstance(Context context) {
        if (audioRecordService == null) {
            audioRecordService = new AudioRecordService(context);
        }
        return audioRecordService;
    }

    public static void clearAudioRecordInstance() {
        audioRecordService = null;
    }

    public static ObserverService getObserverServiceInstance() {
        if (observerService == null) {
            observerService = new ObserverService();
        }
        return observerService;
    }

    public static LoginHelper getLoginHelperInstance() {
        if(loginHelper == null) {
            loginHelper = new LoginHelper();
        }
        return loginHelper;
    }

    public static AudioPlayService initAudioPlayService(Context context, String filePath) {
        audioPlayService =new AudioPlayService(context, filePath);
        return audioPlayService;
    }

    public static AudioPlayService getAudioPlayInstance() {
        return audioPlayService;
    }
}
