/*
 * Exposes a Cordova action named "update" that passes a download URL from JavaScript to
 * UpdateDialog.goToDownload. initialize stores the host activity in a static field and execute
 * uses it, so initialize must run before any update call.
 */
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
     * 更新 Callback
     */
    private static CallbackContext receiveCallbackContext;

    /**
     * 父activity
     */
    private static Activity cordovaActivity;

    /**
     * 更新接口
     * */
    private static class UpdateAction {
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
        if(UpdateAction.update.equals(action)) {
            try {

                // The URL is the first argument. An empty array makes data.get(0) throw
                // JSONException, and the catch below turns that into an error result.
                String url = data.get(0).toString();
                UpdateDialog.goToDownload(cordovaActivity, url);
                // Success is reported as soon as goToDownload returns.
                callbackContext.success();
            } catch (Exception ex) {
                Log.e("更新失败:", ex.getMessage());
                callbackContext.error("更新失败");
            }

        } else {
            return false;
        }
        return true;
    }
}
