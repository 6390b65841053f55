// Stand-in for the RTC SDK's settings: the base of a device's settings JSON.
package rtc.sdk.common;

import org.json.JSONObject;

public final class SdkSettings {
    public static JSONObject defaultDeviceSetting() {
        return new JSONObject();
    }
}
