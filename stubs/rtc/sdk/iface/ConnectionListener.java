// Stand-in for the RTC SDK's call listener: the states a call goes through.
package rtc.sdk.iface;

public interface ConnectionListener {
    void onConnecting();

    void onConnected();

    void onDisconnected(int reason);

    void onVideo();

    void onNetStatus(int code, String status);
}
