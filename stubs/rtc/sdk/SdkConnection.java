// Stand-in for the RTC SDK's call: reports its states to its listener on the main looper.
package rtc.sdk;

import rtc.sdk.iface.Connection;
import rtc.sdk.iface.ConnectionListener;

class SdkConnection implements Connection {
    private final SdkDevice device;
    private final String info;
    final boolean placed;
    private ConnectionListener listener;
    private boolean ended;

    SdkConnection(SdkDevice device, String info, boolean placed) {
        this.device = device;
        this.info = info;
        this.placed = placed;
        device.calls.add(this);
    }

    @Override
    public String info() {
        return info;
    }

    /** Rings: reports onConnecting to the listener. */
    @Override
    public void setIncomingListener(ConnectionListener listener) {
        this.listener = listener;
        if (!ended) {
            RtcCloud.post(listener::onConnecting);
        }
    }

    @Override
    public void accept(int callType) {
        answer();
    }

    void answer() {
        ConnectionListener l = listener;
        if (!ended && l != null) {
            RtcCloud.post(() -> {
                l.onConnected();
                l.onVideo();
            });
        }
    }

    @Override
    public void reject() {
        disconnect();
    }

    /** Either side hangs up: the call ends and reports onDisconnected. */
    @Override
    public void disconnect() {
        if (ended) {
            return;
        }
        ended = true;
        device.calls.remove(this);
        ConnectionListener l = listener;
        if (l != null) {
            RtcCloud.post(() -> l.onDisconnected(0));
        }
    }
}
