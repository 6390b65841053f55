// Stand-in for the RTC SDK's client: initializes at once unless the cloud refuses, then creates devices at the RTC cloud.
package rtc.sdk.clt;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import rtc.sdk.RtcCloud;
import rtc.sdk.SdkDevice;
import rtc.sdk.iface.ClientListener;
import rtc.sdk.iface.Device;
import rtc.sdk.iface.DeviceListener;
import rtc.sdk.iface.RtcClient;

public class RtcClientImpl implements RtcClient {
    private boolean initialized;

    /** Answers onInit on the main looper: 0, or -1 while the cloud refuses init. */
    @Override
    public void initialize(Context context, ClientListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = !RtcCloud.initRefused;
            listener.onInit(initialized ? 0 : -1);
        });
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    // No media flows in memory, so the codec settings change nothing.
    @Override
    public void setAudioCodec(int codec) {
    }

    @Override
    public void setVideoCodec(int codec) {
    }

    @Override
    public void setVideoAttr(int attr) {
    }

    @Override
    public void release() {
        initialized = false;
    }

    /** Null when the settings lack acc.user or acc.pwd, else a device logged in at the cloud. */
    @Override
    public Device createDevice(String settings, DeviceListener listener) {
        try {
            JSONObject json = new JSONObject(settings);
            if (json.optString("acc.user").isEmpty() || json.optString("acc.pwd").isEmpty()) {
                return null;
            }
            return new SdkDevice(listener);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public void enableSpeaker(AudioManager audioManager, boolean on) {
        audioManager.setSpeakerphoneOn(on);
    }
}
