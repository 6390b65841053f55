// Stand-in for the RTC SDK's device: an account logged in at the RTC cloud.
package rtc.sdk.iface;

public interface Device {
    Connection connect(String info, ConnectionListener listener);

    GroupMgr getGroup();

    void release();
}
