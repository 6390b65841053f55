/*
 * Records audio through the SDK's AudioRecorder and, when a recording finishes long enough, sends
 * it as an audio message through MessageService. startRecord stores the send parameters and the
 * Cordova callback that the success, fail, cancel and max-time events later answer, so it needs to
 * run before those events arrive. completeRecord ends or cancels the recording and destroyRecorder
 * releases the recorder. Results reach JavaScript as a recordStatus of recordBelowMinTime,
 * recordCancel or recordTimeout, or as the send outcome.
 */
package com.elvadex.plugin.nim.service;

import android.content.Context;

import com.elvadex.plugin.nim.util.IMKitUtils;
import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioRecordService implements IAudioRecordCallback {
    private AudioRecorder recorder = null;

    private CallbackContext audioCallbackContext = null;
    private Context mContext = null;

    /**
     * Recorder settings are fixed at construction: AMR format and 60 as the recorder's maximum
     * duration; minDuration is not given to the recorder but compared with audioLength in
     * onRecordSuccess.
     */
    private RecordType recordType = RecordType.AMR;
    private int maxDuration = 60;
    private int minDuration = 1000;
    private JSONObject sendMsgParams = null;



    public AudioRecordService(Context context) {
        mContext = context;
        recorder = new AudioRecorder(context, recordType, maxDuration, this);
    }


    public void startRecord(JSONObject msgParams, CallbackContext callbackContext){
        // A call made while recording is ignored, so the params and callback of the running
        // recording are kept.
        if (!recorder.isRecording()) {
            sendMsgParams = msgParams;
            audioCallbackContext = callbackContext;

            recorder.startRecord();
        }
    }


    public void completeRecord(boolean cancel) {
        recorder.completeRecord(cancel);
    }


    public void destroyRecorder() {
        if (recorder != null) {
            recorder.destroyAudioRecorder();
        }
    }

    @Override
    public void onRecordReady() {
    }

    @Override
    public void onRecordStart(File file, RecordType recordType) {
    }

    @Override
    public void onRecordSuccess(File file, long audioLength, RecordType recordType) {
        // The bound is inclusive: an audioLength of 1000 is reported as recordBelowMinTime, while
        // 1001 is sent.
        if (audioLength <= minDuration) {
            try {
                JSONObject result = new JSONObject();
                result.put("recordStatus", "recordBelowMinTime");
                audioCallbackContext.success(result);
            } catch (JSONException e) {
                e.printStackTrace();
                IMKitUtils.sendErrorToJs("AudioRecordService.onRecordSuccess", e.getMessage(), null);
            }

        } else {
            if (sendMsgParams != null) {
                try {
                    // Adds filePath and duration to the caller's own params object, then sends it
                    // with the same callback, so the send result becomes the reply to startRecord.
                    sendMsgParams.put("filePath", file.getPath());
                    sendMsgParams.put("duration", audioLength);
                    new MessageService().sendIMMessage(sendMsgParams, MsgTypeEnum.audio, audioCallbackContext);
                } catch (JSONException e) {
                    e.printStackTrace();
                    IMKitUtils.sendErrorToJs("AudioRecordService.onRecordSuccess", e.getMessage(), file.getPath());
                }
            }

        }
    }

    @Override
    public void onRecordFail() {
        audioCallbackContext.error("");
    }

    @Override
    public void onRecordCancel() {
        try {
            JSONObject result = new JSONObject();
            result.put("recordStatus", "recordCancel");
            audioCallbackContext.success(result);
        } catch (JSONException e) {
            e.printStackTrace();
            IMKitUtils.sendErrorToJs("AudioRecordService.onRecordCancel", e.getMessage(), null);
        }

    }

    @Override
    public void onRecordReachedMaxTime(int maxTime) {
        recorder.handleEndRecord(true, maxTime);

        try {
            JSONObject result = new JSONObject();
            result.put("recordStatus", "recordTimeout");
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
            // Keeps the JavaScript callback open so the same callback can still receive a later
            // result after this timeout notice.
            pluginResult.setKeepCallback(true);
            audioCallbackContext.sendPluginResult(pluginResult);
        } catch (JSONException e) {
            e.printStackTrace();
            IMKitUtils.sendErrorToJs("AudioRecordService.onRecordReachedMaxTime", e.getMessage(), null);
        }

    }
}
