// Stand-in for the RTC SDK's device (and its group manager): the logged-in account at the RtcCloud.
package rtc.sdk;

import java.util.ArrayList;
import java.util.List;

import rtc.sdk.iface.Connection;
import rtc.sdk.iface.ConnectionListener;
import rtc.sdk.iface.Device;
import rtc.sdk.iface.DeviceListener;
import rtc.sdk.iface.GroupCallListener;
import rtc.sdk.iface.GroupMgr;

public class SdkDevice implements Device, GroupMgr {
    final DeviceListener listener;
    final List<SdkConnection> calls = new ArrayList<>();
    GroupCallListener groupListener;

    /** Logs in at the cloud, which then reports onDeviceStateChanged(200). */
    public SdkDevice(DeviceListener listener) {
        this.listener = listener;
        RtcCloud.device = this;
        RtcCloud.post(() -> listener.onDeviceStateChanged(200));
    }

    /** Places a call to the uri in info; it reports onConnecting, then what the cloud makes of it. */
    @Override
    public Connection connect(String info, ConnectionListener listener) {
        SdkConnection call = new SdkConnection(this, info, true);
        call.setIncomingListener(listener);
        return call;
    }

    @Override
    public GroupMgr getGroup() {
        return this;
    }

    @Override
    public void setGroupCallListener(GroupCallListener listener) {
        groupListener = listener;
    }

    @Override
    public void release() {
        if (RtcCloud.device == this) {
            RtcCloud.device = null;
        }
    }
}
