// Stand-in for the IM SDK's executor holder: a().b() runs work on one background thread.
package com.netease.nimlib.c;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class e_2 {
    static final e_2 A = new e_2();
    final ExecutorService e = Executors.newSingleThreadExecutor();

    public static e_2 a() {
        return A;
    }

    public ExecutorService b() {
        return e;
    }
}
