// Stand-in for the Netease IM SDK's NIMClient: starts the SDK in memory and hands out its services.
package com.netease.nimlib.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NIMClient {
    /** Stand-in internals: the app's context, the logged-in account (null when out) and the link status. */
    public static Context context;
    public static String account;
    public static StatusCode status = StatusCode.UNLOGIN;
    private static final Map<Class<?>, Object> services = new HashMap<>();
    private static Handler main;

    /** Each start is a new process: services, observers, local store and the cloud begin empty. */
    public static void init(Context c, LoginInfo info, SDKOptions options) {
        context = c;
        account = null;
        status = StatusCode.UNLOGIN;
        services.clear();
        main = new Handler(Looper.getMainLooper());
        NimCloud.reset();
        com.netease.nimlib.c.b.e_2.start();
        if (info != null) getService(AuthService.class).login(info);
    }

    public static <T> T getService(Class<T> c) {
        return c.cast(services.computeIfAbsent(c, k -> {
            try {
                return k.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
        }));
    }

    public static StatusCode getStatus() {
        return status;
    }

    /** Stand-in internal: runs r on the main looper, as the SDK answers. */
    public static void post(Runnable r) {
        if (main == null) main = new Handler(Looper.getMainLooper());
        main.post(r);
    }

    /** Stand-in internal: adds or removes an observer. */
    public static <T> void reg(List<Observer<T>> list, Observer<T> o, boolean register) {
        list.remove(o);
        if (register) list.add(o);
    }

    /** Stand-in internal: tells each observer the event on the main looper. */
    public static <T> void tell(List<Observer<T>> list, T event) {
        for (Observer<T> o : new ArrayList<>(list)) post(() -> o.onEvent(event));
    }
}
