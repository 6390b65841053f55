// Stand-in for the RTC SDK's group manager: where a device hears of group calls.
package rtc.sdk.iface;

public interface GroupMgr {
    void setGroupCallListener(GroupCallListener listener);
}
