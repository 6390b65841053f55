/*
 * Handles sign-in state with the SDK's AuthService: logging in from appKey, account and token,
 * logging out, reading the online status and kicking another client off the account. A successful
 * login records the account and login time in NimCache, and logout resets both. Results go to
 * Cordova callbacks, while kick results are only logged and passed to IMKitUtils.sendErrorToJs on
 * failure.
 */
package com.elvadex.plugin.nim.service;

import android.util.Log;

import com.elvadex.plugin.nim.util.IMKitUtils;
import com.elvadex.plugin.nim.util.NimCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.OnlineClient;

import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

public class LoginHelper {

    private static String TAG = "nim-LoginHelper";


    /**
     * 手动登陆
     */
    public void doLogin(JSONObject params, final CallbackContext callbackContext) {
        final String appKey = params.optString("appKey");
        final String account = params.optString("account");
        String token = params.optString("token");
        // Nothing is validated here; the SDK's answer alone decides the result.
        final LoginInfo info = new LoginInfo(account, token, appKey);

        RequestCallback<LoginInfo> callback =
                new RequestCallbackWrapper<LoginInfo>() {

                    @Override
                    public void onResult(int code, LoginInfo result, Throwable exception) {
                        Log.i("test", "real login, code=" + code);
                        // Only code 200 counts as success; then the login time is stored in
                        // milliseconds and the callback receives the code, while any other code
                        // reaches the callback as an error.
                        if (code == 200) {
                            NimCache.setAccount(account);
                            NimCache.setLoginTime(new Date().getTime());
                            callbackContext.success(code);
                        } else {
                            callbackContext.error(code);
                        }
                    }
                };

        NIMClient.getService(AuthService.class).login(info)
                .setCallback(callback);
    }

    /**
     * 登出
     */
    public void doLogout() {
        NIMClient.getService(AuthService.class).logout();
        afterLogout();
    }


    /**
     * Only resets the cached account to null and login time to 0; it makes no SDK call, so calling
     * it alone leaves the SDK session as it is.
     */
    public void afterLogout() {
        NimCache.setAccount(null);
        NimCache.setLoginTime(0L);
    }

    //获取在线状态
    public void getOnlineStatus(JSONObject params, CallbackContext callbackContext) {
        StatusCode code = NIMClient.getStatus();
        // Returns the StatusCode's integer value, not its name.
        callbackContext.success(code.getValue());
    }

    //踢出其他端
    public void kickOtherOut(final OnlineClient client) {
        NIMClient.getService(AuthService.class).kickOtherClient(client).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                Log.i(TAG, "踢出其他端成功");
            }

            @Override
            public void onFailed(int code) {
                Log.i(TAG, "踢出其他端失败");
                // Failures carry the error code and the IP of the client being kicked.
                IMKitUtils.sendErrorToJs("LoginHelper.kickOtherOut.onFailed", String.valueOf(code), client.getClientIp());
            }

            @Override
            public void onException(Throwable exception) {
                Log.i(TAG, "踢出其他端错误");
                IMKitUtils.sendErrorToJs("LoginHelper.kickOtherOut.onException", exception.getMessage(), client.getClientIp());
            }
        });
    }
}
