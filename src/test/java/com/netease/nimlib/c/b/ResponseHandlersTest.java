/*
 * Checks that starting the app fills the shared handler map. The test clears that map, calls
 * Page.start, and then waits for an empty task submitted through com.netease.nimlib.c.e_2.a().b()
 * to finish before it reads the map. It then checks the total count, checks groups of response
 * classes that must share one handler instance or be registered as null, and checks the completion
 * log line.
 */
package com.netease.nimlib.c.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tortevik.tadoctor.example.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

/** Job 16: g_2 registers its response handlers when the app's start inits the SDK. */
@RunWith(RobolectricTestRunner.class)
public class ResponseHandlersTest {

    @Test
    public void appStartRegistersEveryResponseHandler() throws Exception {
        // h is the live map behind g_2.a.a. Clearing it first means the count at 141 reflects only
        // this start.
        Map<Class<?>, a_2> h = g_2.a.a.handlers;
        h.clear();
        Page.start();
        com.netease.nimlib.c.e_2.a().b().submit(() -> { }).get();

        // The map must hold exactly 74 entries, which counts the null-valued ones too.
        assertEquals(74, h.size());
        registered(h, com.netease.nimlib.m.a.a.b.class, com.netease.nimlib.m.a.c.b.class);
        registered(h, com.netease.nimlib.c.b.a.a.class, com.netease.nimlib.c.d.a.c.class,
                com.netease.nimlib.c.d.a.d.class, com.netease.nimlib.c.d.a.a.class,
                com.netease.nimlib.c.d.a.f.class, com.netease.nimlib.c.d.a.b.class,
                com.netease.nimlib.c.d.a.e.class);
        registered(h, com.netease.nimlib.c.b.g.i.class, com.netease.nimlib.c.d.g.n.class,
                com.netease.nimlib.c.d.h.q.class);
        // A null handler argument means each of these response classes must be present with a null
        // value.
        registered(h, null, com.netease.nimlib.c.d.h.a.class, com.netease.nimlib.c.d.h.l.class,
                com.netease.nimlib.c.d.h.m.class, com.netease.nimlib.c.d.h.g.class,
                com.netease.nimlib.m.a.c.e.class, com.netease.nimlib.c.d.d.a.class);
        assertTrue(ShadowLog.getLogs().stream()
                .anyMatch(l -> l.msg.equals("ResponseFactoryUI register handlers done")));
    }

    /** Each response class holds one shared handler of that class (or null, registered as null). */
    private static void registered(Map<Class<?>, a_2> h, Class<?> handler, Class<?>... responses) {
        for (Class<?> r : responses) {
            // containsKey tells a key mapped to null apart from a missing one. The class name
            // labels any failure.
            assertTrue(r.getName(), h.containsKey(r));
            if (handler == null) {
                assertNull(h.get(r));
            } else {
                assertSame(handler, h.get(r).getClass());
                // Comparing with the first response's handler proves that the whole group shares
                // one instance, not merely the same class.
                assertSame(h.get(responses[0]), h.get(r));
            }
        }
    }
}
