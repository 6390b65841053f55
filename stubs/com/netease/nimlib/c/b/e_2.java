// Stand-in for the IM SDK's response-handler registry (g_2 fills it) and its start.
package com.netease.nimlib.c.b;

import java.util.HashMap;
import java.util.Map;

public abstract class e_2 {
    /** The handler registered for each response class (null where registered as null). */
    final Map<Class<?>, a_2> handlers = new HashMap<>();

    protected abstract void a();

    void a(Class<?> c, a_2 h) {
        handlers.put(c, h);
    }

    /** Starts g_2's registration, as the SDK does when it starts. */
    public static void start() {
        g_2.a.a.a();
    }
}
