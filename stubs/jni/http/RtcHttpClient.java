// Stand-in for the RTC SDK's HTTP client: the capability a token grants.
package jni.http;

public final class RtcHttpClient {
    public static final String grantedCapabiltyID = "call,video,im,group";
}
