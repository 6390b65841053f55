// Stand-in for the IM SDK's plugin registry: the response handlers plugins add (none here).
package com.netease.nimlib.plugin;

import com.netease.nimlib.c.b.a_2;

import java.util.HashMap;
import java.util.Map;

public class b {
    static final b A = new b();
    final Map<Class<?>, a_2> m = new HashMap<>();

    public static b a() {
        return A;
    }

    public Map<Class<?>, a_2> b() {
        return m;
    }
}
