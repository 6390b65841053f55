// Stand-in for the RTC SDK's utilities: its log.
package jni.util;

import android.util.Log;

public final class Utils {
    public static void PrintLog(int level, String tag, String msg) {
        Log.println(level, tag, msg);
    }
}
