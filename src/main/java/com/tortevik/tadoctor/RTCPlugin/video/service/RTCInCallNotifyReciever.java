/*
 * Turns any broadcast into an incoming-call screen. onReceive starts NotifyService with the
 * broadcast's extras and the opcode EVENT_TYPE_CALL. The service checks that opcode and then opens
 * RTCVideoInActivity in a new task, passing the same extras along.
 */
package com.tortevik.tadoctor.RTCPlugin.video.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.tortevik.tadoctor.RTCPlugin.video.RTCVideoInActivity;

/**
 * 来电事件的接收器
 */
public class RTCInCallNotifyReciever extends BroadcastReceiver {
	public static final String ACTIVITY_TAG = "YuntxNotifyReceiver";
	public static final String SERVICE_OPT_CODE = "service_opt_code";
	public static final int EVENT_TYPE_CALL = 1;
	
	 /**
	  * Set in onReceive before buildServiceAction, which needs it to build the service Intent.
	  */
	 private Context mContext;
	
	public Intent buildServiceAction(int eventType) {
		Log.v(ACTIVITY_TAG, ACTIVITY_TAG+"  buildServiceAction....");
		Intent intent = new Intent(mContext, NotifyService.class);
		intent.putExtra(SERVICE_OPT_CODE, eventType);
		return intent;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v(ACTIVITY_TAG, ACTIVITY_TAG+"  onCallArrived....");
		mContext = context;
		Intent actionIntent =buildServiceAction(EVENT_TYPE_CALL) ;
		// The opcode is added first and the broadcast extras are copied after it, so a broadcast
		// extra named service_opt_code would replace it.
		actionIntent.putExtras(intent);
		context.startService(actionIntent);
	}

	public static class NotifyService extends Service {
		public static final String TAG = "ECSDK_Demo.NotifyService";

		@Override
		public IBinder onBind(Intent intent) {
			Log.v(ACTIVITY_TAG, "IBinder");
			// Binding is not supported; the service only works when started.
			return null;
		}

		private void receiveImp(Intent receiveIntent) {
			if (receiveIntent == null) {
				Log.v(ACTIVITY_TAG, "receiveImp receiveIntent == null");
				return;
			} else {
				Log.v(ACTIVITY_TAG, "intent:action" + receiveIntent.getAction());
			}
			// A default of 0 marks a missing opcode, which is rejected before the switch.
			int opt = receiveIntent.getIntExtra(SERVICE_OPT_CODE, 0);
			if (opt == 0) {
				Log.v(ACTIVITY_TAG, "receiveImp invalid opcode.");
				return;
			}
			switch (opt) {
			case EVENT_TYPE_CALL: {
				Log.v(ACTIVITY_TAG, "receive call event");
				Intent intent = new Intent(this, RTCVideoInActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtras(receiveIntent);
				startActivity(intent);
				break;
			}
			default:
				break;
			}
		}

		@SuppressLint("NewApi")
		@Override
		public void onStart(Intent intent, int startId) {
			super.onStart(intent, startId);
			// 平台版本低于5时没有onStartCommand，在此处理
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
				receiveImp(intent);
			}

		}

		@SuppressLint("NewApi")
		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			Log.v(ACTIVITY_TAG, String.format("onStartCommand flags :%d startId :%d intent %s", flags, startId, intent));
			receiveImp(intent);
			// The default return value lets the system restart the service with a null intent,
			// which is why receiveImp checks for null.
			return super.onStartCommand(intent, flags, startId);
		}
	}
}
