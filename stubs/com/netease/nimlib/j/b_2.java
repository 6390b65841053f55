// Stand-in for the IM SDK's log: A(String) writes to android.util.Log.
package com.netease.nimlib.j;

public class b_2 {
    public static void A(String s) {
        android.util.Log.i("NIM", s);
    }
}
