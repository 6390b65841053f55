// Stand-in for the RTC SDK's client: initializes, holds the codec settings, creates devices.
package rtc.sdk.iface;

import android.content.Context;
import android.media.AudioManager;

public interface RtcClient {
    void initialize(Context context, ClientListener listener);

    boolean isInitialized();

    void setAudioCodec(int codec);

    void setVideoCodec(int codec);

    void setVideoAttr(int attr);

    void release();

    Device createDevice(String settings, DeviceListener listener);

    void enableSpeaker(AudioManager audioManager, boolean on);
}
