// Stand-in for the RTC SDK's constants: the terminal types of an account.
package rtc.sdk.common;

public final class RtcConst {
    public static final int UEType_Any = 0;
    public static final int UEType_Current = 1;
}
