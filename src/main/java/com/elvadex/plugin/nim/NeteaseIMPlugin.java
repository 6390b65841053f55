/*
 * Sets up the NetEase IM SDK when the Cordova plugin starts: it registers a custom attachment
 * parser and the message and team observers. It then routes every "imMethod" action to an
 * IMKitController method found by reflection, named by the call's "function" field. Before each
 * dispatch it checks four runtime permissions. If any are missing, it asks for them and keeps the
 * call's arguments and callback, then replays or rejects that call in onRequestPermissionResult.
 * onPause and onResume read the current page from NimCache to decide which chats have their
 * notification-bar messages held back.
 */
package com.elvadex.plugin.nim;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.elvadex.plugin.nim.extension.CustomAttachParser;
import com.elvadex.plugin.nim.service.ServiceProvider;
import com.elvadex.plugin.nim.util.IMKitUtils;
import com.elvadex.plugin.nim.util.NimCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PermissionHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网易云信IM的Cordova插件，按名称把调用转发给IMKitController
 */
public class NeteaseIMPlugin extends CordovaPlugin {

	/**
	 * Set to the hosting activity in initialize.
	 */
	private static Context mContext;
    private static final int REQ_NIM_PERMISSION = 1000;
    /**
     * Checked as a group; only the ones not yet granted are requested.
     */
    private static final String[] permissions = new String[] {
            android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.CAMERA
    };
    /**
     * Holds only the latest call, so that the permission result can replay it; a second call made
     * before the result arrives replaces the first.
     */
    private JSONArray imArgs;
    private CallbackContext imCallbackContext;

	/**
	 * 初始化
	 */
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		mContext = this.cordova.getActivity();
		IMKitUtils.setWebView(webView);
		NIMClient.init(mContext, null, new SDKOptions());
		// Runs after NIMClient.init because it and the observer registrations below use
		// NIMClient.getService.
		NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
		ServiceProvider.getObserverServiceInstance().registerNimObserve(true);
		ServiceProvider.getObserverServiceInstance().registerTeamObserver(true);
	}

	/**
	 * native方法对外接口
	 *
	 * @param action
	 * @param args
	 * @param callbackContext
	 * @return
	 * @throws JSONException
	 */
	@Override
	public boolean execute(String action, JSONArray args,
                           CallbackContext callbackContext) throws JSONException {
		boolean ret = false;
		// Any other action returns false, which Cordova reports to JavaScript as an invalid
		// action.
		if (action.equals("imMethod")) {
            imArgs = args;
            imCallbackContext = callbackContext;
            // When permissions are missing, execute still returns true and the reply comes later
            // from onRequestPermissionResult.
            if(checkPermission(REQ_NIM_PERMISSION)){
                imMethod(args, callbackContext);
            }
			ret = true;
		}
		return ret;
	}

    /**
     * integrated with the method of api im sdk
     * @param args
     * @param callbackContext
     */
	private void imMethod(JSONArray args, CallbackContext callbackContext){
		try {
            // Expects args[0] to look like {"function":"sendTextMessage","params":{...}}; a
            // missing object throws inside the try and is reported through callbackContext.error.
            JSONObject jsonObj = args.optJSONObject(0);
            String target = jsonObj.optString("function");
            JSONObject params  = jsonObj.optJSONObject("params");
            // An empty or missing function name skips dispatch, and no reply is sent.
            if(!target.isEmpty()){
                Class<?> clazz = Class.forName("com.elvadex.plugin.nim.IMKitController");
                // getMethod finds only public methods with exactly the (JSONObject,
                // CallbackContext) signature; an unknown name throws NoSuchMethodException, which
                // reaches the catch.
                Method method = clazz.getMethod(target, JSONObject.class, CallbackContext.class);
                // getInstance is called on every dispatch, so the controller's context is
                // refreshed each time.
                method.invoke(IMKitController.getInstance(cordova.getActivity()), params, callbackContext);
            }
		} catch (Exception e) {
			e.printStackTrace();
			callbackContext.error(e.getMessage());
		}
	}

    /**
     * 动态申请权限
     * @param requestCode
     * @return
     */
    private boolean checkPermission(int requestCode) {
        // Below Android 6.0, permissions are granted at install, so the check passes without
        // asking.
        boolean requestAllow=true;
        // for Android 6.0+
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            List<String> requestPermissions = new ArrayList<String>();
            for(int i=0;i<permissions.length;i++){
                if(!PermissionHelper.hasPermission(this,permissions[i])){
                    requestPermissions.add(permissions[i]);
                }
            }
            int requestPermissionNum = requestPermissions.size();
            if(requestPermissionNum>0){
                requestAllow=false;
                String[] requestPermissionArray = new String[requestPermissionNum];
                for(int i=0;i<requestPermissionNum;i++){
                    requestPermissionArray[i] = requestPermissions.get(i);
                }

                // The request is asynchronous; its result arrives in onRequestPermissionResult
                // with the same request code.
                PermissionHelper.requestPermissions(this, requestCode, requestPermissionArray);
            }
        }
        return requestAllow;
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // A single denial rejects the whole pending call; for example, granting three of the four
        // permissions still gives "permission denied".
        for(int r:grantResults){
            if(r == PackageManager.PERMISSION_DENIED){
                imCallbackContext.error("permission denied");
                return;
            }
        }
        if (REQ_NIM_PERMISSION == requestCode) {
            // Replays the stored call straight through imMethod, without checking the permissions
            // again.
            imMethod(this.imArgs, this.imCallbackContext);
        }
    }

    @Override
	public void onPause(boolean multitasking) {
    	// Only the pages SESSION and CHAT change notification behaviour; any other page leaves the
    	// SDK setting as it is.
    	String page = NimCache.getCurPage();
		if ("SESSION".equals(page) || "CHAT".equals(page)) {
			//离开会话列表或会话窗口时恢复接收所有通知栏消息
			NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE,
					SessionTypeEnum.None);
		}
	}

	@Override
	public void onResume(boolean multitasking) {
		String page = NimCache.getCurPage();
		if ("SESSION".equals(page)) {
			//在最近的会话列表界面不接受所有通知栏消息
			NIMClient.getService(MsgService.class).setChattingAccount(
					"all",SessionTypeEnum.None);
		} else if ("CHAT".equals(page)) {
			//在对话窗口界面不接受该窗口对应会话的通知栏消息
			NIMClient.getService(MsgService.class).setChattingAccount(NimCache.getCurSessionId(),
					NimCache.getCurSessionType());
		}
	}
	
}
