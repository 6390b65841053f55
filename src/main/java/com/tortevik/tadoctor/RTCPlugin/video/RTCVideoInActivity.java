/*
 * Shows an incoming video call: the caller's nickname comes from the first ';'-separated field of
 * the callInfo extra, and the accept and hang-up buttons stop the ring before handing the decision
 * to RTCHelper. While open, the activity is RTCHelper's receive callback, so call-state changes
 * rewrite the state label. A broadcast whose mCListener extra is 2 stops the ring and closes the
 * screen, and onDestroy undoes both registrations.
 */
package com.tortevik.tadoctor.RTCPlugin.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tortevik.tadoctor.R;
import com.tortevik.tadoctor.RTCPlugin.helper.RTCCallHelper;
import com.tortevik.tadoctor.RTCPlugin.helper.RTCHelper;

/**
 * 功能描述:视频来电界面，显示来电人昵称，接听或挂断，通话结束时关闭
 */
public class RTCVideoInActivity extends Activity implements RTCHelper.IVideoRecieveCallBack {

    private TextView mState;
    private int mCallType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rtc_video_in);
        // callInfo: "昵称;性别;头像"
        String callInfo = getIntent().getStringExtra("callInfo");
        // Defaults to 0 when the extra is absent; it is kept so the accept button can pass it to
        // onCallAccept.
        mCallType = getIntent().getIntExtra("callType", 0);
        ((TextView) findViewById(R.id.rtc_in_nick)).setText(callInfo.split(";")[0]);
        mState = findViewById(R.id.rtc_in_state);
        findViewById(R.id.rtc_in_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RTCCallHelper.getInstance().stopRing();
                RTCHelper.getInstance().onCallAccept(mCallType);
            }
        });
        findViewById(R.id.rtc_in_hangup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RTCCallHelper.getInstance().stopRing();
                RTCHelper.getInstance().onCallHangup();
            }
        });
        // Cleared again in onDestroy so that RTCHelper stops reporting to this screen once it is
        // gone.
        RTCHelper.getInstance().setRecieveCallBack(this);
        IntentFilter filter = new IntentFilter("com.tortevik.incall");
        // From API 33 a receiver registered at runtime needs an export flag; not-exported limits
        // it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mCallReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mCallReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mCallReceiver);
        RTCHelper.getInstance().setRecieveCallBack(null);
        super.onDestroy();
    }

    /**
     * mCListener 2: 已挂断，停止铃声并关闭界面
     */
    private final BroadcastReceiver mCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The -1 default means that a broadcast without the extra, or with any value other
            // than 2, leaves the screen open.
            if (intent.getIntExtra("mCListener", -1) == 2) {
                RTCCallHelper.getInstance().stopRing();
                finish();
            }
        }
    };

    @Override
    public void video() {
        mState.setText(R.string.rtc_in_call);
    }

    @Override
    public void connected() {
        mState.setText(R.string.rtc_connected);
    }

    @Override
    public void connecting() {
        mState.setText(R.string.rtc_incoming);
    }

    /**
     * The code is not read: every disconnect shows the same ended text, and the screen itself
     * stays open.
     */
    @Override
    public void disconnected(int code) {
        mState.setText(R.string.rtc_ended);
    }
}
