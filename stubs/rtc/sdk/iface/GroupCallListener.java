// Stand-in for the RTC SDK's group call listener: a group call started at the cloud.
package rtc.sdk.iface;

public interface GroupCallListener {
    void onCreate(Connection call);

    void onNotify(String jsonparames);

    void onResponse(int statusCode, String jsonparames);
}
