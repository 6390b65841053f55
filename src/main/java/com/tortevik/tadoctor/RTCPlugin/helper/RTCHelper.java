/*
 * Runs one shared RTC session for the app: logging a user in, placing and answering one-to-one
 * calls, and tracking one group call. Login happens in steps. init registers Msgreceiver and
 * starts the SDK, which finishes in onInit. RestartLogin waits on a worker thread for that, then
 * restGetToken fetches a token over HTTP and broadcasts it. Msgreceiver passes the token to
 * disposeSipRegister, which creates the device. Device events arrive in mAListener, and one-to-one
 * call events in mCListener, which rebroadcast them as intents and forward them to mCallBack. The
 * user, context and Cordova callback are static and are set by params and init before login.
 */
package com.tortevik.tadoctor.RTCPlugin.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.tortevik.tadoctor.R;
import com.tortevik.tadoctor.RTCPlugin.TyRtc;

import jni.http.HttpManager;
import jni.http.HttpResult;
import jni.http.RtcHttpClient;
import jni.util.Utils;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

import rtc.sdk.clt.RtcClientImpl;
import rtc.sdk.common.RtcConst;
import rtc.sdk.common.SdkSettings;
import rtc.sdk.core.RtcRules;
import rtc.sdk.iface.ClientListener;
import rtc.sdk.iface.Connection;
import rtc.sdk.iface.ConnectionListener;
import rtc.sdk.iface.Device;
import rtc.sdk.iface.DeviceListener;
import rtc.sdk.iface.GroupCallListener;
import rtc.sdk.iface.GroupMgr;
import rtc.sdk.iface.RtcClient;

/**
 * RTC实时视频api接口
 * 进行输出视频及输入视频的控制
 *
 */
public class RTCHelper {
    private static final String TAG = "RTCHelper";

    /**
     * Static and replaced on each init; returnValueBroadcast, the call listeners and the
     * preferences all need it, so init must run before login or calls, and destroyRtcClient sets
     * it back to null.
     */
    private static Context mContext;
    /**
     * Set by params; used to report an SDK init failure and a non-zero token code back to the
     * Cordova caller.
     */
    private static CallbackContext mCallbackContext = null;
    private static RTCHelper sInstance;

    /**
     * Receives only the events of mCListener, which is attached to incoming calls; outgoing calls
     * report to the listener passed to makeCall.
     */
    private IVideoRecieveCallBack mCallBack;

    /**
     * Sent with APP_KEY in the token request, and also placed in the device settings as acc.appid.
     */
    public static String APP_ID = "YOUR_APP_ID";//appId
    public static String APP_KEY = "YOUR_APP_KEY";//appKey

    /**
     * Written in onInit and cleared on teardown, while RestartLogin's worker thread polls it;
     * volatile makes each write visible to that loop.
     */
    private volatile boolean SdkInit;

    /**
     * Set by params; the id goes into the token request and acc.user, the name into acc.name.
     */
    private static String mUserId = "";
    private static String mUserName = "";//传入的用户姓名

    // 用户接口
    private volatile RtcClient mClt;
    /**
     * Logged-in device, created from the token in disposeSipRegister; it places calls and supplies
     * the group manager, and is released before each new login and in destroyRtcClient.
     */
    private Device mAcc;
    // 呼叫接口
    private Connection mCall = null;
    /**
     * Cache of the last outgoing call, so onReceiveIm can redial with the same JSON and listener;
     * releaseMakeCallCache clears it together with mCall.
     */
    private JSONObject makeCallInfo;
    private ConnectionListener makeCallListener;
    private String makeCallUser;

    /**
     * At most one of mCall and mGroupCall is taken by the listeners: onNewCall and onCreate reject
     * a new call while either is set.
     */
    public Connection mGroupCall = null;// 群组通话接口
    private GroupMgr grpmgr = null;// 群组管理类
    boolean mIncoming = false;

    // SRTP传输模式
    public int srtp_mode = 2;

    private AudioManager mAudioManager;

    /**
     * Created on first use by getWorkLooper and getWorkHandler; the blocking wait and HTTP request
     * of RestartLogin run here rather than on the caller's thread.
     */
    HandlerThread mWorkThread = null;
    Handler mWorkHandler = null;


    public interface IVideoRecieveCallBack {
        void video();

        void connected();

        void connecting();

        void disconnected(int code);
    }


    public static RTCHelper getInstance() {
        if (sInstance == null) {
            sInstance = new RTCHelper();
        }
        return sInstance;
    }


    /**
     * Must come before RestartLogin, since the token request and device settings read these
     * statics.
     */
    public void params(String userId, String userName, CallbackContext callbackContext) {
        mUserId = userId;
        mUserName = userName;
        mCallbackContext = callbackContext;
    }

    public void init(Context context) {
        // Unregistering the receiver from the previous context stops a repeated init from leaving
        // Msgreceiver registered twice.
        if (mContext != null) mContext.unregisterReceiver(Msgreceiver);
        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        RTCCallHelper.getInstance().params(context);
        //开始接收接口返回消息
        IntentFilter filter = new IntentFilter("com.tortevik.get_token");
        // From API 33 the receiver is registered as not exported; returnValueBroadcast sets the
        // package, so its own broadcasts still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(Msgreceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(Msgreceiver, filter);
        }

        // InitSdk builds a client only when mClt is null; an existing but uninitialized client is
        // returned as is.
        if (mClt == null || !SdkInit
                || !mClt.isInitialized()) {
            InitSdk();
        }
    }

    /**
     * Starts a login: the posted task checks every 100 ms until onInit reports success, then
     * requests a token. The rest of the login continues through the token broadcast.
     */
    public void RestartLogin() {
        post2WorkRunnable(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run: RestartLogin");
                // 等待SDK初始化完成后再获取token; a failed init drops the client and ends the wait
                while (!SdkInit) {
                    if (mClt == null) return;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                restGetToken();
            }
        });
    }

    /**
     * Returns the result of Handler.post, which is false if the worker looper is quitting.
     */
    public boolean post2WorkRunnable(Runnable r) {
        Log.d(TAG, "run: post2WorkRunnable");
        return getWorkHandler().post(r);
    }

    public Handler getWorkHandler() {
        Log.d(TAG, "run: getWorkHandler");
        if (mWorkHandler != null)
            return mWorkHandler;
        // The handler is made once and reused, so every posted task runs in order on the same
        // worker thread.
        return mWorkHandler = new Handler(getWorkLooper());
    }

    public Looper getWorkLooper() {
        Log.d(TAG, "run: getWorkLooper");
        if (mWorkThread == null) {
            mWorkThread = new HandlerThread("Rtcclient_WorkThread");
            Log.d(TAG, "run: new thread");
            mWorkThread.start();
            Log.d(TAG, "run: new thread start");
        }
        // HandlerThread.getLooper blocks until the new thread has prepared its looper.
        return mWorkThread.getLooper();
    }


    /**
     * Returns at once; the init result arrives later in onInit, so the returned client may not be
     * ready yet. On result 0 it marks the SDK ready and sets the codec choices. On any other
     * result it releases the client and sets it to null, so a later init or disposeSipRegister
     * builds a new one.
     */
    private RtcClient InitSdk() {

        if (mClt == null) {
            mClt = new RtcClientImpl();
            mClt.initialize(mContext, new ClientListener() {

                @Override
                public void onInit(int result) {

                    if (result == 0) {
                        SdkInit = true;
                        mClt.setAudioCodec(0);
                        mClt.setVideoCodec(1);
                        mClt.setVideoAttr(0);
                    } else {
                        mClt.release();
                        mClt = null;
                        SdkInit = false;
                        mCallbackContext.error("RTCClient Init error");
                    }
                }
            });
        }
        return mClt;
    }

    /**
     * 获取token完成，开始处理视频初始化
     *
     * @param token
     */
    public void disposeSipRegister(String token) {
        Log.i(TAG, "disposeSipRegister");
        //登录之前先释放账号，防止多次创建
        if (mAcc != null) {
            mAcc.release();
            mAcc = null;
        }
        // The device settings start from the SDK defaults and add the app id, user and SRTP mode;
        // the token serves as the account password.
        if (token != null && !token.equals("")) {
            try {
                JSONObject jargs = SdkSettings.defaultDeviceSetting();
                jargs.put("acc.appid", APP_ID);
                jargs.put("acc.pwd", token);
                jargs.put("acc.name", mUserName);
                jargs.put("acc.user", mUserId);
                jargs.put("acc.type", RtcConst.UEType_Current);
                jargs.put("srtp.mode", srtp_mode);

                if (mClt != null) {
                    Log.i(TAG, "disposeSipRegister: mClt != null");
                    mAcc = mClt.createDevice(jargs.toString(), mAListener);
                } else {
                    // When no client exists, one is built first; createDevice is then called on it
                    // before its onInit has reported.
                    mAcc = InitSdk().createDevice(jargs.toString(), mAListener);
                }

                // A null device means login could not start; the client is dropped and SdkInit
                // cleared so the next init starts over.
                if (mAcc == null) {
                    mClt.release();
                    mClt = null;
                    SdkInit = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A null or empty token also tears down the client.
            mClt.release();
            mClt = null;
            SdkInit = false;
        }
    }

    /**
     * getCapabilityToken returns its result directly, so this runs on the worker thread through
     * RestartLogin. The outcome is broadcast: 1004 with the token on success, 1003 with a message
     * on failure. Only a response whose code is the string "0" counts as success.
     */
    public void restGetToken() {
        Log.i(TAG, "restGetToken: start");
        JSONObject jsonobj = HttpManager.getInstance().CreateTokenJson(0, mUserId,
                RtcHttpClient.grantedCapabiltyID, "");

        HttpResult httpresult = HttpManager.getInstance().getCapabilityToken(jsonobj, APP_ID, APP_KEY);
        JSONObject jsonrsp = (JSONObject) httpresult.getObject();

        if (jsonrsp == null || jsonrsp.isNull("code")) {
            Log.d(TAG, "获取token错误 httpresult:" + httpresult.toString());
            returnValueBroadcast(1003, "获取token失败:" + httpresult.getErrorMsg());
        } else {
            try {

                String code = jsonrsp.getString("code");
                String reason = jsonrsp.getString("reason");

                // Any other code, such as "1", reports an error to Cordova and broadcasts 1003
                // with the server's reason.
                if (code == null || !code.equals("0")) {
                    mCallbackContext.error("获取token错误");
                    Log.d(TAG, "获取token错误 原因:" + reason + "code:" + code);
                    returnValueBroadcast(1003, reason);
                    return;
                }

                // getString throws if capabilityToken is absent, which leads to the 1003 broadcast
                // in the catch block.
                String capabilityToken = jsonrsp.getString("capabilityToken");
                Log.d(TAG, "获取token成功 userid:" + mUserId);
                // The token is also kept in the default shared preferences under "rtc_token".
                getInstance().saveSharePrefValue("rtc_token", capabilityToken);
                //通知唤醒事件
                returnValueBroadcast(1004, capabilityToken);
            } catch (JSONException e) {
                e.printStackTrace();
                //通知唤醒事件(错误)
                returnValueBroadcast(1003, "获取token失败:" + httpresult.getErrorMsg());
                Log.d(TAG, "restGetToken: 获取token错误 httpresult:" + httpresult.toString());
            }
        }
    }

    /**
     * Uses the action Msgreceiver listens on and restricts delivery to this package; "what" holds
     * the command id and "arg2" the token or message.
     */
    private void returnValueBroadcast(int nCmdID, String sExtra) {
        Log.i(TAG, "returnValueBroadcast: ");
        Intent intent = new Intent("com.tortevik.get_token");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("what", nCmdID);
        intent.putExtra("arg2", sExtra);
        mContext.sendBroadcast(intent);
    }

    public void saveSharePrefValue(String key, String value) {
        // apply writes in the background and does not report failure.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString(key, value).apply();
    }

    /**
     * Acts on four device states: 200 is login success, -1001 means no network, -1002 a network
     * change, and -1500 a logout error. Any other result is only logged.
     */
    DeviceListener mAListener = new DeviceListener() {

        @Override
        public void onDeviceStateChanged(int result) {
            Log.e("DeviceListener", "onDeviceStateChanged,result=" + result);
            if (result == 200) {// 登录成功
                TyRtc.sendReceiveMessage("{\"status\":\"LOGINSUCESS\"}", true);
                if (mAcc != null) {
                    // The group manager is fetched only after a successful login, so getGrpMgr
                    // returns null until then.
                    grpmgr = mAcc.getGroup();
                    grpmgr.setGroupCallListener(mGrpVoiceListener);
                }

            } else if (result == -1001) {// 登录失败，断网
                onNoNetWork();
            } else if (result == -1002) {// 网络切换
                if (mClt != null)
                    ChangeNetWork();
            } else if (result == -1500) {// 登出异常
                TyRtc.sendReceiveMessage("{\"status\":\"DEVICELOGOUT\"}", true);
            }
        }

        private void onNoNetWork() {
            // Losing the network drops the current call and clears its cache, so the next incoming
            // call is not rejected as busy.
            if (mCall != null) {
                mCall.disconnect();
                releaseMakeCallCache();
            }
        }

        private void ChangeNetWork() {
        }

        @Override
        public void onSendIm(int status) {

        }

        // Redials only when the message type is reCallRequest and the sender equals the remote
        // user of the last makeCall, reusing the cached call JSON and listener.
        @Override
        public void onReceiveIm(String user, String message, String type) {
            // 对方请求重新呼叫时，断开并重新发起当前呼叫
            if ("reCallRequest".equals(type) && mCall != null
                    && makeCallInfo != null && user.equals(makeCallUser)) {
                mCall.disconnect();
                mCall = mAcc.connect(makeCallInfo.toString(),
                        makeCallListener);

            }
        }

        @Override
        public void onNewCall(Connection call) {
            Log.i(TAG, "onNewCall: ");
            // A second incoming call is rejected while a one-to-one or group call is held; an
            // accepted one gets mCListener and is announced by onIncomingCall.
            if (mCall == null && mGroupCall == null) {
                mIncoming = true;
                mCall = call;
                mCall.setIncomingListener(mCListener);
                onIncomingCall(mCall);
            } else {
                call.reject();
            }
        }

        @Override
        public void onQueryStatus(int taskId, String status) {

        }

    };

    GroupCallListener mGrpVoiceListener = new GroupCallListener() {

        @Override
        public void onCreate(Connection call) {
            // The same one-call rule as onNewCall. mGroupCall is stored before parsing, so if a
            // key such as grpid is missing, the JSONException is only printed and the call stays
            // held.
            if (mGroupCall == null && mCall == null) {

                mGroupCall = call;
                mGroupCall.setIncomingListener(mConfListener);
                Utils.PrintLog(Log.WARN, "GroupVoiceListener onCreate",
                        "onCreate info" + call.info());
                try {
                    JSONObject json = new JSONObject(call.info());
                    boolean iSinviter = json.getBoolean("grpinviter");
                    int grptype = json.getInt("grptype");
                    String creater = "";
                    if (json.has("gvccreator"))
                        creater = json.getString("gvccreator");
                    String grpname = "";
                    if (json.has("kgrpname"))
                        grpname = json.getString("kgrpname");

                    String grpid = json.getString("grpid");
                    int calltype = json.getInt("t");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                call.reject();
            }

        }

        @Override
        public void onNotify(String jsonparames) {

        }

        @Override
        public void onResponse(int statusCode, String jsonparames) {

        }

    };

    private ConnectionListener mConfListener = new ConnectionListener() {

        @Override
        public void onConnecting() {

        }

        @Override
        public void onConnected() {

        }

        @Override
        public void onDisconnected(int reason) {
            // Clearing the group call frees the slot, so onNewCall and onCreate accept calls
            // again.
            mGroupCall = null;
        }

        @Override
        public void onVideo() {

        }

        @Override
        public void onNetStatus(int code, String status) {

        }

    };

    /**
     * Each event broadcasts com.tortevik.incall with a state in the mCListener extra (0
     * connecting, 1 connected, 2 hung up, 3 video) and then calls mCallBack if one is set.
     */
    ConnectionListener mCListener = new ConnectionListener() {
        @Override
        public void onConnecting() {
            enableSpeaker(true);

            // mHandler was built with the no-argument Handler constructor, so the ring plays on
            // the looper of the thread that first called getInstance.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    RTCCallHelper.getInstance().playRing(R.raw.ty_phonering, false);
                }
            });

            Intent intent = new Intent("com.tortevik.incall");
            intent.setPackage(mContext.getPackageName());
            intent.putExtra("mCListener", 0);//连接中
            mContext.sendBroadcast(intent);
            if (mCallBack != null) mCallBack.connecting();
        }

        @Override
        public void onConnected() {
            enableSpeaker(true);

            Intent intent = new Intent("com.tortevik.incall");
            intent.setPackage(mContext.getPackageName());
            intent.putExtra("mCListener", 1);//已连接
            mContext.sendBroadcast(intent);
            if (mCallBack != null) mCallBack.connected();
        }

        @Override
        public void onDisconnected(int reason) {
            Intent intent = new Intent("com.tortevik.incall");
            intent.setPackage(mContext.getPackageName());
            intent.putExtra("mCListener", 2);//已挂断
            mContext.sendBroadcast(intent);
            if (mCallBack != null) mCallBack.disconnected(reason);
            // Setting mCall to null here lets onNewCall accept the next incoming call.
            releaseMakeCallCache();
        }

        @Override
        public void onVideo() {
            Intent intent = new Intent("com.tortevik.incall");
            intent.setPackage(mContext.getPackageName());
            intent.putExtra("mCListener", 3);//正在通话
            mContext.sendBroadcast(intent);
            if (mCallBack != null) mCallBack.video();
        }

        @Override
        public void onNetStatus(int code, String status) {

        }
    };

    /**
     * Forwards the caller's uri, call type and ci text as callNumber, callType and callInfo; if
     * any of these keys is missing, it throws and no broadcast is sent.
     */
    private void onIncomingCall(Connection call) {

        try {
            JSONObject json = new JSONObject(call.info());
            String uri = json.getString("uri");
            int calltype = json.getInt("t");
            String info = json.getString("ci");

            Intent intent = new Intent("com.tortevik.tadoctor.incall_reviever");
            intent.setPackage(mContext.getPackageName());
            intent.putExtra("callNumber", uri);
            intent.putExtra("callInfo", info);
            intent.putExtra("callType", calltype);
            mContext.sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The ci field joins nickname, sex and avatar with ";", for example "Ann;F;pic.png".
     * makeCallInfo is built before the login check, so a call made while logged out leaves it set
     * but places no call.
     */
    public void makeCall(String remoteuser, String hostNickName, String hostSex, String hostAvactor, int calltype, ConnectionListener mOutListener) {
        String remoteuri = RtcRules.UserToRemoteUri_new(
                remoteuser, RtcConst.UEType_Any);
        String userInfo = hostNickName + ";" + hostSex + ";" + hostAvactor;
        makeCallInfo = new JSONObject();
        try {
            makeCallInfo.put("uri", remoteuri);
            makeCallInfo.put("t", calltype);
            makeCallInfo.put("ci", userInfo);
            if (mAcc == null) {
                Log.d(TAG, "makeCall: mAcc == null");
                return;
            }
            makeCallListener = mOutListener;
            makeCallUser = remoteuser;
            mCall = mAcc.connect(makeCallInfo.toString(),
                    mOutListener);

        } catch (JSONException e) {
            Log.i(TAG, "makeCall: 发起视频失败");
            e.printStackTrace();
        }


    }

    /**
     * Does nothing unless a call is held; the call type is passed straight to the SDK.
     */
    public void onCallAccept(int calltype) {

        if (mCall != null) {
            mIncoming = false;
            mCall.accept(calltype);
        }

    }


    public void onCallHangup() {
        if (mCall != null) {
            mCall.disconnect();
            releaseMakeCallCache();
        }
    }

    /**
     * Releases the call and device but keeps mClt and SdkInit, so a later init skips SDK setup. It
     * unregisters Msgreceiver and sets the context to null, so init must run again before any
     * further use.
     */
    public void destroyRtcClient() {
        if (mCall != null) {
            mCall.disconnect();
            releaseMakeCallCache();
        }
        if (mAcc != null) {
            mAcc.release();
            mAcc = null;
        }
        mContext.unregisterReceiver(Msgreceiver);
        mContext = null;
    }

    public GroupMgr getGrpMgr() {
        return grpmgr;
    }

    public Connection getMCall() {
        return mCall;
    }

    public Connection getMGroupCall() {
        return mGroupCall;
    }

    public RtcClient getRtcClient() {
        return mClt;
    }

    /**
     * 接收视频接口回调
     *
     * @param callBack
     */
    public void setRecieveCallBack(IVideoRecieveCallBack callBack) {
        this.mCallBack = callBack;
    }

    private void enableSpeaker(boolean bSpeaker) {
        Log.i(TAG, "enableSpeaker bSpeaker:" + bSpeaker);
        // Needs mClt to exist; it is called from mCListener events, which only arrive after login.
        mClt.enableSpeaker(mAudioManager, bSpeaker);
    }


    Handler mHandler = new Handler() {

    };

    /**
     * Nulling mCall also frees the one-call slot checked by onNewCall and onCreate.
     */
    private void releaseMakeCallCache() {
        mCall = null;
        makeCallInfo = null;
        makeCallListener = null;
        makeCallUser = null;
    }


    private BroadcastReceiver Msgreceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only code 1004 is acted on; the 1003 failure broadcast reaches this receiver but is
            // ignored here.
            if (intent.getAction().equals("com.tortevik.get_token")) {
                int what = intent
                        .getIntExtra("what", -1);
                switch (what) {
                    case 1004://获取token成功
                        Log.i(TAG, "onReceive: MSG_GETTOKEN_SUCCESS");
                        String token = intent.getStringExtra("arg2");
                        RTCHelper.getInstance().disposeSipRegister(token);
                        break;

                    default:
                        break;
                }
            }
        }

    };

}
