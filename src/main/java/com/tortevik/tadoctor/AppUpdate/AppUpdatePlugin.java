package com.tortevik.tadoctor.AppUpdate;

import android.app.Activity;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 功能描述:app更新
 **/
public class AppUpdatePlugin extends CordovaPlugin {

    /**
     * 日志TAG
     */
    private static final String TAG= "AppUpdatePlugin";

    /**
     * RTC Callback
     */
    private static CallbackContext recieveCallbackContext;

    /**
     * 父activity
     */
    private static Activity cordovaActivity;

    /**
     * Rtc 接口
     * */
    private static class RTCAction {
        //更新app
        private static final String update = "update";
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        cordovaActivity = cordova.getActivity();
    }

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
        if(RTCAction.update.equals(action)) {
            try {

                String url = data.get(0).toString();
                UpdateDialog.goToDownload(cordovaActivity, url);
                callbackContext.success();
            } catch (Exception ex) {
                Log.e("更新失败:", ex.getMessage());
                String result = "更新失败";
                callbackContext.error(result);
            }

        } else {
            return false;
        }
        return true;
    }
}
