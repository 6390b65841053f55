// Stand-in for the RTC cloud: the other side (users, servers) of the logged-in device, in memory.
package rtc.sdk;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import rtc.sdk.common.RtcConst;
import rtc.sdk.core.RtcRules;

public final class RtcCloud {
    static SdkDevice device;
    /** While true, a client's initialize fails. */
    public static boolean initRefused;

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** user calls the logged-in device: onNewCall with info {uri, t, ci}, ci being "nick;sex;avatar"; no device, no call. */
    public static void callIn(String user, String nick, String sex, String avatar, int callType) throws JSONException {
        SdkDevice d = device;
        if (d == null) {
            return;
        }
        JSONObject info = new JSONObject().put("uri", RtcRules.UserToRemoteUri_new(user, RtcConst.UEType_Any))
                .put("t", callType).put("ci", nick + ";" + sex + ";" + avatar);
        SdkConnection call = new SdkConnection(d, info.toString(), false);
        post(() -> d.listener.onNewCall(call));
    }

    /** The callee answers the call the device placed: onConnected, then onVideo. */
    public static void answerCall() {
        for (SdkConnection call : new ArrayList<>(device.calls)) {
            if (call.placed) {
                call.answer();
            }
        }
    }

    /** The other side hangs up every call it has with the device (placed, incoming or group). */
    public static void hangUpCall() {
        for (SdkConnection call : new ArrayList<>(device.calls)) {
            call.disconnect();
        }
    }

    /** user sends the device an IM of the given type, e.g. "reCallRequest". */
    public static void sendIm(String user, String message, String type) {
        SdkDevice d = device;
        post(() -> d.listener.onReceiveIm(user, message, type));
    }

    /** creator starts group call grpid and invites the device: GroupCallListener.onCreate with its info. */
    public static void startGroupCall(String grpid, String name, String creator, int grptype, int callType) throws JSONException {
        JSONObject info = new JSONObject().put("grpid", grpid).put("kgrpname", name).put("gvccreator", creator)
                .put("grptype", grptype).put("t", callType).put("grpinviter", false);
        SdkDevice d = device;
        SdkConnection call = new SdkConnection(d, info.toString(), false);
        post(() -> d.groupListener.onCreate(call));
    }

    /** The SDK's init fails (onInit(-1)) until this is called with false. */
    public static void refuseInit(boolean refused) {
        initRefused = refused;
    }

    /** The device loses the network: onDeviceStateChanged(-1001). */
    public static void loseNetwork() {
        SdkDevice d = device;
        post(() -> d.listener.onDeviceStateChanged(-1001));
    }

    /** The device is logged out by a fault: onDeviceStateChanged(-1500). */
    public static void logoutFault() {
        SdkDevice d = device;
        post(() -> d.listener.onDeviceStateChanged(-1500));
    }
}
