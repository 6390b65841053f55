// Stand-in for the RTC SDK's call: one call between a device and the cloud.
package rtc.sdk.iface;

public interface Connection {
    String info();

    void setIncomingListener(ConnectionListener listener);

    void accept(int callType);

    void reject();

    void disconnect();
}
