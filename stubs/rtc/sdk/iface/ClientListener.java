// Stand-in for the RTC SDK's client listener: hears how the client's initialization ended.
package rtc.sdk.iface;

public interface ClientListener {
    void onInit(int result);
}
