// Stand-in for the RTC SDK's device listener: login state, IMs and incoming calls from the cloud.
package rtc.sdk.iface;

public interface DeviceListener {
    void onDeviceStateChanged(int result);

    void onSendIm(int status);

    void onReceiveIm(String user, String message, String type);

    void onNewCall(Connection call);

    void onQueryStatus(int taskId, String status);
}
