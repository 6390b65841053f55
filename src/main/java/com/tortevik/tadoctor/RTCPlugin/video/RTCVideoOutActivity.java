/*
 * Places an outgoing video call and follows its state. The static params method stores the callee
 * fields that onCreate later passes to RTCHelper.makeCall, so it must run before the activity
 * starts. Those values are shared by every instance until the next params call. After makeCall the
 * screen keeps the call RTCHelper holds and finishes at once if there is none. Its listener hangs
 * up and closes on disconnect, unless RTCHelper has swapped in a new call.
 */
package com.tortevik.tadoctor.RTCPlugin.video;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tortevik.tadoctor.R;
import com.tortevik.tadoctor.RTCPlugin.helper.RTCHelper;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;

import rtc.sdk.iface.Connection;
import rtc.sdk.iface.ConnectionListener;

/**
 * 功能描述:发起视频通话的界面，显示呼叫状态，挂断或通话结束时关闭
 */
public class RTCVideoOutActivity extends Activity {

    /**
     * These are static so params can fill them without an instance; onCreate reads them.
     */
    private static String mRemoteUser;
    private static String mNickName;
    private static String mSex;
    private static String mAvatar;
    private static int mCallType;

    private TextView mState;
    /**
     * 本界面跟随的呼叫，重拨后换成新的呼叫
     */
    private Connection mCall;

    /**
     * data: [remoteUser, nickName, sex, avatar, callType]，与 RTCHelper.makeCall 的参数顺序相同
     */
    public static void params(JSONArray data, CallbackContext callbackContext) throws JSONException {
        mRemoteUser = data.getString(0);
        mNickName = data.getString(1);
        mSex = data.getString(2);
        mAvatar = data.getString(3);
        // getString and getInt throw JSONException on a missing or wrong-typed index, and any
        // fields already read stay overwritten.
        mCallType = data.getInt(4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rtc_video_out);
        mState = findViewById(R.id.rtc_out_state);
        findViewById(R.id.rtc_out_hangup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RTCHelper.getInstance().onCallHangup();
            }
        });
        RTCHelper.getInstance().makeCall(mRemoteUser, mNickName, mSex, mAvatar, mCallType, mOutListener);
        // Read after makeCall so it is the call just placed; onDisconnected compares against it to
        // tell a redial from a real end.
        mCall = RTCHelper.getInstance().getMCall();
        // 未登录时没有呼叫，界面直接关闭
        if (mCall == null) finish();
    }

    /**
     * As a field initializer it already exists by the time onCreate hands it to makeCall.
     */
    private final ConnectionListener mOutListener = new ConnectionListener() {
        @Override
        public void onConnecting() {
            mState.setText(R.string.rtc_calling);
        }

        @Override
        public void onConnected() {
            mState.setText(R.string.rtc_connected);
        }

        @Override
        public void onDisconnected(int reason) {
            // 对方请求重新呼叫时 RTCHelper 已换上新的呼叫，界面继续跟随
            Connection call = RTCHelper.getInstance().getMCall();
            // Example: if RTCHelper now holds call B while mCall is A, mCall becomes B and the
            // screen stays. If it still holds A or nothing, the call is hung up and the screen
            // closed.
            if (call != null && call != mCall) {
                mCall = call;
                return;
            }
            RTCHelper.getInstance().onCallHangup();
            finish();
        }

        @Override
        public void onVideo() {
            mState.setText(R.string.rtc_in_call);
        }

        @Override
        public void onNetStatus(int code, String status) {

        }
    };
}
