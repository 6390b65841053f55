// Stand-in for the RTC SDK's addressing rules: a user's uri at the RTC cloud.
package rtc.sdk.core;

public final class RtcRules {
    public static String UserToRemoteUri_new(String user, int ueType) {
        return "rtc:" + user + ";type=" + ueType;
    }
}
