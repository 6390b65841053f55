/*
 * Pairs each of many classes with a handler object by calling a(Class, handler) once per class.
 * The calls run inside a Runnable handed to an executor, after which plugin-supplied pairs are
 * added and completion is logged. Some handler instances are created once and passed for several
 * classes, so those classes share one object. Several classes are passed null in place of a
 * handler. Because the work goes through execute(), a() returns before any pairing is done, and
 * callers cannot assume the calls have happened when it returns. The single instance lives in the
 * nested holder class a.
 */
package com.netease.nimlib.c.b;

import com.netease.nimlib.c.b.g.h;
import com.netease.nimlib.c.b.g.i;
import com.netease.nimlib.c.b.g.j;
import com.netease.nimlib.c.d.e.g;
import com.netease.nimlib.c.d.g.c;
import com.netease.nimlib.c.d.g.k;
import com.netease.nimlib.c.d.g.l;
import com.netease.nimlib.c.d.g.m;
import com.netease.nimlib.c.d.g.n;
import com.netease.nimlib.c.d.h.o;
import com.netease.nimlib.c.d.h.p;
import com.netease.nimlib.c.d.h.q;
import com.netease.nimlib.c.d.h.r;
import com.netease.nimlib.c.d.h.s;
import com.netease.nimlib.m.a.a.e;
import com.netease.nimlib.m.a.c.b;
import com.netease.nimlib.m.a.c.d;
import com.netease.nimlib.m.a.c.f;

import java.util.Map;

/**
 * Final and package-private; the shown code reaches its only instance through the static field of
 * holder class a.
 */
final class g_2 extends e_2 {

    // Registers all response handlers on a background executor
    @Override
    protected final void a() {
        // The executor comes from com.netease.nimlib.c.e_2.a().b(), and whatever thread it uses
        // performs every call below, in the order written.
        com.netease.nimlib.c.e_2.a().b().execute(new Runnable() {

            // The whole run is one unit of work: an exception thrown by any call stops every call
            // after it, including the plugin loop and the log line.
            @Override
            public final void run() {
                // The first five classes each get a fresh handler; the three handlers from
                // com.netease.nimlib.m.a.a are constructed with false.
                g_2.this.a(b.class, new com.netease.nimlib.m.a.a.b(false));
                // g here is the imported com.netease.nimlib.c.d.e.g, not the package
                // com.netease.nimlib.c.b.g whose handlers appear below.
                g_2.this.a(g.class, new com.netease.nimlib.c.b.d.a());
                g_2.this.a(com.netease.nimlib.c.d.f.b.class, new com.netease.nimlib.c.b.f.a());
                // f is com.netease.nimlib.m.a.c.f, and e is the imported
                // com.netease.nimlib.m.a.a.e, a different type from the superclass e_2.
                g_2.this.a(f.class, new e(false));
                g_2.this.a(d.class, new com.netease.nimlib.m.a.a.d(false));
                g_2.this.a(c.class, new com.netease.nimlib.c.b.g.c());
                // One instance is passed for six classes, so any state it keeps is shared among
                // all of them.
                com.netease.nimlib.c.b.a.a commonHandler = new com.netease.nimlib.c.b.a.a();
                g_2.this.a(com.netease.nimlib.c.d.a.c.class, commonHandler);
                g_2.this.a(com.netease.nimlib.c.d.a.d.class, commonHandler);
                g_2.this.a(com.netease.nimlib.c.d.a.a.class, commonHandler);
                g_2.this.a(com.netease.nimlib.c.d.a.f.class, commonHandler);
                g_2.this.a(com.netease.nimlib.c.d.a.b.class, commonHandler);
                g_2.this.a(com.netease.nimlib.c.d.a.e.class, commonHandler);
                // The same sharing pattern: one object for three classes from two different
                // packages.
                com.netease.nimlib.c.b.g.f groupHandler = new com.netease.nimlib.c.b.g.f();
                g_2.this.a(com.netease.nimlib.c.d.e.e.class, groupHandler);
                g_2.this.a(com.netease.nimlib.c.d.g.a.class, groupHandler);
                g_2.this.a(com.netease.nimlib.c.d.g.f.class, groupHandler);
                // One instance is passed for both n and q.
                i pairHandler = new i();
                g_2.this.a(n.class, pairHandler);
                g_2.this.a(q.class, pairHandler);
                g_2.this.a(m.class, new h());
                com.netease.nimlib.c.b.g.g linkedHandler = new com.netease.nimlib.c.b.g.g();
                g_2.this.a(l.class, linkedHandler);
                g_2.this.a(com.netease.nimlib.c.d.e.f.class, linkedHandler);
                // This is fully qualified because the simple name n is imported as
                // com.netease.nimlib.c.d.g.n; it is a different class from the one at the top of
                // this group.
                g_2.this.a(com.netease.nimlib.c.d.h.n.class, new j());
                // These three classes are passed null instead of a handler object.
                g_2.this.a(com.netease.nimlib.c.d.h.a.class, null);
                g_2.this.a(com.netease.nimlib.c.d.h.l.class, null);
                g_2.this.a(com.netease.nimlib.c.d.h.m.class, null);
                // Shared by one class from com.netease.nimlib.c.d.g and one from
                // com.netease.nimlib.c.d.e.
                com.netease.nimlib.c.b.g.a dualHandler = new com.netease.nimlib.c.b.g.a();
                g_2.this.a(com.netease.nimlib.c.d.g.b.class, dualHandler);
                g_2.this.a(com.netease.nimlib.c.d.e.a.class, dualHandler);
                // Shared by three classes, all from com.netease.nimlib.c.d.g.
                com.netease.nimlib.c.b.g.d tripleHandler = new com.netease.nimlib.c.b.g.d();
                g_2.this.a(com.netease.nimlib.c.d.g.i.class, tripleHandler);
                g_2.this.a(com.netease.nimlib.c.d.g.e.class, tripleHandler);
                g_2.this.a(com.netease.nimlib.c.d.g.j.class, tripleHandler);
                // Shared by two fully qualified classes and the imported k.
                com.netease.nimlib.c.b.g.e sharedHandler = new com.netease.nimlib.c.b.g.e();
                g_2.this.a(com.netease.nimlib.c.d.g.h.class, sharedHandler);
                g_2.this.a(com.netease.nimlib.c.d.g.g.class, sharedHandler);
                g_2.this.a(k.class, sharedHandler);
                // Most classes from here get their own new handler from com.netease.nimlib.c.b.h;
                // the exceptions are one null entry and the shared coupledHandler.
                g_2.this.a(com.netease.nimlib.c.d.h.b.class, new com.netease.nimlib.c.b.h.a());
                g_2.this.a(r.class, new com.netease.nimlib.c.b.h.j());
                g_2.this.a(com.netease.nimlib.c.d.h.j.class, new com.netease.nimlib.c.b.h.g());
                g_2.this.a(com.netease.nimlib.c.d.h.i.class, new com.netease.nimlib.c.b.h.f());
                g_2.this.a(com.netease.nimlib.c.d.h.d.class, new com.netease.nimlib.c.b.h.c());
                g_2.this.a(com.netease.nimlib.c.d.h.c.class, new com.netease.nimlib.c.b.h.b());
                // Another class passed null, placed among the com.netease.nimlib.c.b.h handlers.
                g_2.this.a(com.netease.nimlib.c.d.h.g.class, null);
                g_2.this.a(com.netease.nimlib.c.d.h.f.class, new com.netease.nimlib.c.b.h.d());
                // Shared by the imported p and o.
                com.netease.nimlib.c.b.h.i coupledHandler = new com.netease.nimlib.c.b.h.i();
                g_2.this.a(p.class, coupledHandler);
                g_2.this.a(o.class, coupledHandler);
                g_2.this.a(s.class, new com.netease.nimlib.c.b.h.k());
                g_2.this.a(com.netease.nimlib.c.d.h.k.class, new com.netease.nimlib.c.b.h.h());
                g_2.this.a(com.netease.nimlib.c.d.h.h.class, new com.netease.nimlib.c.b.h.e());
                // Shared by one class from com.netease.nimlib.c.d.g and one from
                // com.netease.nimlib.c.d.h.
                com.netease.nimlib.c.b.g.b bridgeHandler = new com.netease.nimlib.c.b.g.b();
                g_2.this.a(com.netease.nimlib.c.d.g.d.class, bridgeHandler);
                g_2.this.a(com.netease.nimlib.c.d.h.e.class, bridgeHandler);
                // Each class from com.netease.nimlib.c.d.c gets the handler from
                // com.netease.nimlib.c.b.c with the same simple name, for example c.d.c.a with
                // c.b.c.a.
                g_2.this.a(com.netease.nimlib.c.d.c.a.class, new com.netease.nimlib.c.b.c.a());
                g_2.this.a(com.netease.nimlib.c.d.c.f.class, new com.netease.nimlib.c.b.c.f());
                g_2.this.a(com.netease.nimlib.c.d.c.e.class, new com.netease.nimlib.c.b.c.e());
                g_2.this.a(com.netease.nimlib.c.d.c.b.class, new com.netease.nimlib.c.b.c.b());
                // Shared by four classes from com.netease.nimlib.c.d.b, while
                // com.netease.nimlib.c.d.b.a gets its own handler below.
                com.netease.nimlib.c.b.b.b batchHandler = new com.netease.nimlib.c.b.b.b();
                g_2.this.a(com.netease.nimlib.c.d.b.b.class, batchHandler);
                g_2.this.a(com.netease.nimlib.c.d.b.c.class, batchHandler);
                g_2.this.a(com.netease.nimlib.c.d.b.d.class, batchHandler);
                g_2.this.a(com.netease.nimlib.c.d.b.e.class, batchHandler);
                g_2.this.a(com.netease.nimlib.c.d.b.a.class, new com.netease.nimlib.c.b.b.a());
                // Shared by four classes from com.netease.nimlib.c.d.i.
                com.netease.nimlib.c.b.i.c multiHandler = new com.netease.nimlib.c.b.i.c();
                g_2.this.a(com.netease.nimlib.c.d.i.k.class, multiHandler);
                g_2.this.a(com.netease.nimlib.c.d.i.b.class, multiHandler);
                g_2.this.a(com.netease.nimlib.c.d.i.j.class, multiHandler);
                g_2.this.a(com.netease.nimlib.c.d.i.i.class, multiHandler);
                // The widest sharing in this method: eight classes, six from
                // com.netease.nimlib.c.d.i and two from com.netease.nimlib.c.d.e.
                com.netease.nimlib.c.b.i.b bulkHandler = new com.netease.nimlib.c.b.i.b();
                g_2.this.a(com.netease.nimlib.c.d.i.c.class, bulkHandler);
                g_2.this.a(com.netease.nimlib.c.d.i.d.class, bulkHandler);
                g_2.this.a(com.netease.nimlib.c.d.i.e.class, bulkHandler);
                g_2.this.a(com.netease.nimlib.c.d.i.f.class, bulkHandler);
                g_2.this.a(com.netease.nimlib.c.d.i.h.class, bulkHandler);
                g_2.this.a(com.netease.nimlib.c.d.i.g.class, bulkHandler);
                g_2.this.a(com.netease.nimlib.c.d.e.c.class, bulkHandler);
                g_2.this.a(com.netease.nimlib.c.d.e.b.class, bulkHandler);
                // Two more classes passed null.
                g_2.this.a(com.netease.nimlib.m.a.c.e.class, null);
                g_2.this.a(com.netease.nimlib.c.d.d.a.class, null);
                // The last four calls follow the same-simple-name pairing, for example c.d.c.c
                // with c.b.c.c.
                g_2.this.a(com.netease.nimlib.c.d.e.d.class, new com.netease.nimlib.c.b.e.a());
                g_2.this.a(com.netease.nimlib.c.d.c.c.class, new com.netease.nimlib.c.b.c.c());
                g_2.this.a(com.netease.nimlib.c.d.i.a.class, new com.netease.nimlib.c.b.i.a());
                g_2.this.a(com.netease.nimlib.c.d.c.d.class, new com.netease.nimlib.c.b.c.d());

                // Handlers contributed by plugins
                for (Map.Entry<Class<?>, a_2> entry : com.netease.nimlib.plugin.b.a().b().entrySet()) {
                    // Plugin handlers are registered after all built-in ones.
                    g_2.this.a(entry.getKey(), entry.getValue());
                }
                // This line is logged only after the plugin loop finishes, so seeing the message
                // means every built-in and plugin call has returned.
                com.netease.nimlib.j.b_2.A("ResponseFactoryUI register handlers done");
            }
        });
    }

    /**
     * The static field below is created when this nested class is first initialized, which happens
     * on first access to g_2.a.a.
     */
    public static final class a {
        /**
         * The one instance that the shown code creates.
         */
        static g_2 a = new g_2();
    }
}
