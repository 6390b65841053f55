/*
 * Cordova plugin linking JavaScript to the RTC layer. login configures and restarts RTCHelper,
 * video starts RTCVideoOutActivity, logout destroys the RTC client, and receiveVideoMessage
 * registers a long-lived callback. That callback is kept in a static field so the static
 * sendReceiveMessage can push later events to JavaScript through it. The host activity is also
 * captured statically in initialize and used by login and video.
 */
package com.tortevik.tadoctor.RTCPlugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tortevik.tadoctor.RTCPlugin.helper.RTCHelper;
import com.tortevik.tadoctor.RTCPlugin.video.RTCVideoOutActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述:Rtc网易云信的插件
 **/
public class TyRtc extends CordovaPlugin {

    /**
     * 日志TAG
     */
    private static final String TAG= "TYRtc";


    /**
     * RTC Callback
     */
    private static CallbackContext receiveCallbackContext;

    /**
     * 父activity
     */
    private static Activity cordovaActivity;

    /**
     * Rtc 接口
     * */
    private static class RTCAction {
        //登录
        private static final String LOGIN= "login";
        //视频通话
        private static final String VIDEO= "video";
        //注销
        private static final String LOGOUT = "logout";
        //接收消息
        private static final String RECEIVEVIDEOMESSAGE = "receiveVideoMessage";
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        cordovaActivity = cordova.getActivity();
    }

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {

        if(RTCAction.LOGIN.equals(action)) {
            //RestartLogin
            RTCHelper.getInstance().params(data.getString(0), data.getString(1), callbackContext);
            RTCHelper.getInstance().init(cordovaActivity);
            RTCHelper.getInstance().RestartLogin();

        } else if (RTCAction.VIDEO.equals(action)) {
            try {
                // Parameters reach the activity through this static call before it starts, because
                // the Intent carries no extras.
                RTCVideoOutActivity.params(data, callbackContext);
                Intent intent = new Intent(cordovaActivity, RTCVideoOutActivity.class);
                cordovaActivity.startActivity(intent);
                callbackContext.success();
            } catch(Exception ex){
                Log.e("发起视频失败:", ex.getMessage());
                // A failed start is reported to the registered receive channel, if there is one,
                // and also to this call's callback.
                sendReceiveMessage("{\"status\": ERROR}", false);
                callbackContext.error(ex.getMessage());
            }

        }  else if (RTCAction.LOGOUT.equals(action)) {
            RTCHelper.getInstance().destroyRtcClient();
        } else if(RTCAction.RECEIVEVIDEOMESSAGE.equals(action)) {
            // Replaces any receive callback registered earlier; only the most recent one gets
            // messages.
            receiveCallbackContext = callbackContext;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("result", "initSuccess");
            PluginResult dataResult = new PluginResult(PluginResult.Status.OK, jsonObject);
            // Keeping the callback lets Cordova deliver more results to the same JavaScript
            // handler after this initSuccess reply.
            dataResult.setKeepCallback(true);
            callbackContext.sendPluginResult(dataResult);
        } else {
            // Returning false tells Cordova the action is unknown.
            return false;
        }
        return true;
    }

    /**
     * 发送消息
     * @param msg
     * @param result
     */
    public static void sendReceiveMessage(String msg,boolean result) {
        // Without a registered receive callback the message is dropped.
        if(receiveCallbackContext != null) {
            JSONObject data = new JSONObject();
            try {
                // The message string is wrapped as {"TyMessage": msg}.
                data.put("TyMessage", msg);
            } catch(JSONException ex) {
                Log.e("sendReceiveMessage:", ex.getMessage());
                PluginResult dataResult = new PluginResult(PluginResult.Status.ERROR, data);
                dataResult.setKeepCallback(true);
                receiveCallbackContext.sendPluginResult(dataResult);
            }
            PluginResult dataResult;
            // result chooses the status: true sends OK and false sends ERROR. Both keep the
            // callback so the channel stays open.
            if(result) {
                dataResult = new PluginResult(PluginResult.Status.OK, data);
            } else {
                dataResult = new PluginResult(PluginResult.Status.ERROR, data);
            }
            dataResult.setKeepCallback(true);
            receiveCallbackContext.sendPluginResult(dataResult);
        }

    }
}
