/*
 * Drives the app from the page's side inside a Robolectric test. start() registers media info for
 * each raw resource, builds and resumes MainActivity, and the constructor finds the WebView's
 * exposed bridge object by reflection and trades a gap_init prompt for the secret every later
 * bridge call carries. exec() and cloud() act once, then call settle(), which repeats rounds of
 * idling the main looper, answering permission requests, launching started screens and services
 * and polling the message queue until fifteen rounds in a row do nothing or ten seconds pass.
 * Every decoded message lands in received, which results(), last(), js() and fresh() read.
 */
package com.tortevik.tadoctor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.tortevik.tadoctor.MainActivity;
import com.tortevik.tadoctor.R;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.ExposedJsApi;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The web page's part, played as cordova.js plays it: starts MainActivity under Robolectric, takes
 * the bridge secret with the gap_init: prompt, sends calls through the exposed _cordovaNative
 * interface and decodes what comes back (results and pushed JavaScript).
 */
public class Page {
    /** Where the cloud stand-ins live; a {"cloud": ...} line calls a public static method of one. */
    static final String[] CLOUDS = {"com.netease.nimlib.sdk.NimCloud", "rtc.sdk.RtcCloud"};

    /** One thing the page received: a plugin result (callbackId set) or a JavaScript statement. */
    public static class Msg {
        /**
         * For a pushed statement only js is set; for a plugin result callbackId, status, keep and
         * payload are filled and js stays null.
         */
        public String callbackId, js;
        public int status;
        public boolean keep;
        public Object payload;

        @Override
        public String toString() {
            // js being non-null is what tells the two kinds apart.
            return js != null ? "js " + js
                    : "result " + callbackId + " status=" + status + (keep ? " keep " : " ") + payload;
        }
    }

    public final MainActivity activity;
    /**
     * Appended by decode() in arrival order and never cleared, so it holds everything since
     * start().
     */
    public final List<Msg> received = new ArrayList<>();
    /**
     * Holds every intent taken from the shadow application, including implicit ones and ones for
     * other packages that are never launched.
     */
    public final List<Intent> started = new ArrayList<>();
    /**
     * Only screens whose class belongs to the app's own package and could be loaded; the newest is
     * last.
     */
    public final List<Activity> screens = new ArrayList<>();
    public final List<Service> services = new ArrayList<>();
    /** How the user answers the app's permission requests. */
    public boolean allowPermissions = true;
    /**
     * Kept so that launchStarted() can later drive finishing screens through pause, stop and
     * destroy.
     */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private final ExposedJsApi api;
    /**
     * Returned by the bridge for gap_init; exec() and drain() pass it on every call.
     */
    private final int secret;
    /**
     * One counter shared by all services, so ids run e.g. "Foo1", then "Bar2", then "Foo3".
     */
    private int nextCallback = 1;
    /**
     * Index into received where the next fresh() begins.
     */
    private int printed;
    /**
     * The shadow keeps returning the last request, so it is compared by identity to answer each
     * request once only.
     */
    private ShadowActivity.PermissionsRequest answered;

    private Page(ActivityController<MainActivity> controller) throws Exception {
        activity = controller.get();
        // appView is not reachable from outside CordovaActivity, so it is read by reflection and
        // its view cast to the WebView.
        Field f = CordovaActivity.class.getDeclaredField("appView");
        f.setAccessible(true);
        WebView webView = (WebView) ((CordovaWebView) f.get(activity)).getView();
        // Robolectric's shadow WebView remembers interfaces added with addJavascriptInterface;
        // Cordova registers its bridge under this name.
        api = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
        // The page loads, as the WebView would report it, so Cordova's load timeout stays quiet.
        webView.getWebViewClient().onPageStarted(webView, webView.getUrl(), null);
        webView.getWebViewClient().onPageFinished(webView, webView.getUrl());
        // A one-element array because the lambda below cannot assign a local variable.
        final String[] answer = new String[1];
        // The callback runs when the chrome client confirms the prompt, and captures the string it
        // answered with.
        JsPromptResult prompt = new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult());
        webView.getWebChromeClient().onJsPrompt(webView, "https://localhost/", "", "gap_init:0", prompt);
        // If the prompt was never answered, answer[0] is null and parseInt throws, which start()
        // turns into IllegalStateException.
        secret = Integer.parseInt(answer[0]);
    }

    /** Starts the app as a user does and joins the page to its bridge. */
    public static Page start() {
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Each field of R.raw is a static int resource id, read with a null receiver.
            for (Field raw : R.raw.class.getFields()) {
                // Each raw resource URI gets info of 1000 ms duration and no preparation delay, so
                // the shadow media player can prepare and play those sources.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, android.net.Uri.parse(
                        "android.resource://" + app.getPackageName() + "/" + raw.getInt(null))),
                        new ShadowMediaPlayer.MediaInfo(1000, 0));
            }
            // setup() carries the activity through create, start, resume and making it visible
            // before the bridge is joined.
            Page page = new Page(Robolectric.buildActivity(MainActivity.class).setup());
            // Lets startup work finish so the first exec() starts from a quiet app.
            page.settle();
            return page;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** cordova.exec(service, action, args): returns the callback id. */
    public String exec(String service, String action, String argsJson) {
        // The callback id is the service name plus the counter, e.g. the first call to service
        // "Device" gets "Device1".
        String id = service + nextCallback++;
        try {
            // exec may hand back messages already queued; decode() ignores null and an empty
            // string.
            decode(api.exec(secret, service, action, id, argsJson));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Results that arrive later, from the main looper or background threads, are gathered
        // before the id is returned.
        settle();
        return id;
    }

    /** Plays the other side: a public static method of a cloud stand-in, args as JSON values. */
    public Object cloud(String method, Object... args) {
        // Classes are tried in CLOUDS order; one that cannot be loaded is skipped.
        for (String name : CLOUDS) {
            Class<?> cloud;
            try {
                cloud = Class.forName(name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            for (Method m : cloud.getMethods()) {
                // A method is picked by name and parameter count only, so among overloads with the
                // same count the first one getMethods() returns is used.
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    try {
                        Object[] values = new Object[args.length];
                        for (int i = 0; i < args.length; i++) {
                            values[i] = convert(args[i], m.getParameterTypes()[i]);
                        }
                        // Invoked with a null receiver, as a static method; settle() then gathers
                        // what the call set off.
                        Object ret = m.invoke(null, values);
                        settle();
                        return ret;
                    } catch (Exception e) {
                        // Any conversion or invocation failure is wrapped with the method name as
                        // its message.
                        throw new IllegalStateException(method, e);
                    }
                }
            }
        }
        // Reached when no loaded class has a public method of that name and count.
        throw new IllegalArgumentException("no cloud method " + method + " taking " + args.length);
    }

    private static Object convert(Object v, Class<?> type) throws Exception {
        // JSONObject.NULL becomes Java null whatever the parameter type.
        if (v == JSONObject.NULL) return null;
        // A JSON array fills a String[] parameter element by element; other array parameter types
        // get the value unchanged.
        if (type == String[].class && v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            String[] s = new String[a.length()];
            for (int i = 0; i < s.length; i++) s[i] = a.getString(i);
            return s;
        }
        // JSON numbers arrive as Integer, Long or Double, so the Number cast lets e.g. an Integer
        // fill a long parameter; a non-number throws ClassCastException, wrapped by cloud().
        if (type == int.class) return ((Number) v).intValue();
        if (type == long.class) return ((Number) v).longValue();
        // Any value fills a String parameter by its text, e.g. 42 becomes "42".
        if (type == String.class) return v.toString();
        return v;
    }

    /** Moves the main looper's clock on, then lets the app settle. */
    public void advance(long ms) {
        // idleFor moves the looper clock forward and runs tasks due within that span; settle()
        // then handles what they started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    /** Lets the app run until it is quiet: main looper idled, background work waited for. */
    public void settle() {
        // Ten seconds of wall time bound the loop even if the app never goes quiet.
        long end = System.currentTimeMillis() + 10000;
        int quiet = 0;
        // Fifteen quiet rounds with a 20 ms sleep each give background threads at least about 300
        // ms to post more work before returning.
        while (quiet < 15 && System.currentTimeMillis() < end) {
            boolean busy = false;
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                // idle() runs everything already due without moving the clock.
                shadowOf(Looper.getMainLooper()).idle();
                busy = true;
            }
            // The non-short-circuit | makes all three steps run every round; with || a granted
            // permission would skip launches and draining for that round.
            busy |= answerPermissions() | launchStarted() | drain();
            // Any work resets the count, so quiet must be consecutive.
            quiet = busy ? 0 : quiet + 1;
            if (!busy) sleep(20);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is restored; later sleeps in the loop then return at once.
            Thread.currentThread().interrupt();
        }
    }

    private boolean answerPermissions() {
        ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
        if (req == null || req == answered) return false;
        answered = req;
        int[] grants = new int[req.requestedPermissions.length];
        // Every permission of a request gets the same answer, all granted or all denied.
        Arrays.fill(grants, allowPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Granting on the application shadow too makes later permission checks agree with the
        // answer.
        if (allowPermissions) shadowOf(activity.getApplication()).grantPermissions(req.requestedPermissions);
        // The answer goes straight to MainActivity even if another screen asked.
        activity.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, grants);
        return true;
    }

    @SuppressWarnings("unchecked")
    private boolean launchStarted() {
        boolean busy = false;
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Each started activity is taken once from the shadow application; own-package ones are
        // built and resumed with their intent.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            started.add(intent);
            Class<?> cls = ownClass(intent);
            if (cls != null) {
                ActivityController<? extends Activity> c =
                        Robolectric.buildActivity((Class<? extends Activity>) cls, intent).setup();
                controllers.add(c);
                screens.add(c.get());
            }
            busy = true;
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            started.add(intent);
            Class<?> cls = ownClass(intent);
            if (cls != null) {
                // Each own service is created and sent one start command with flags 0 and a start
                // id equal to its place in the list, e.g. 1 for the first.
                services.add(Robolectric.buildService((Class<? extends Service>) cls, intent)
                        .create().startCommand(0, services.size() + 1).get());
            }
            busy = true;
        }
        for (ActivityController<? extends Activity> c : controllers) {
            // Checking isDestroyed stops a finished screen from being torn down twice in later
            // rounds.
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                c.pause().stop().destroy();
                busy = true;
            }
        }
        return busy;
    }

    private Class<?> ownClass(Intent intent) {
        // Implicit intents and those aimed at other packages give null, so they are recorded but
        // not launched.
        if (intent.getComponent() == null
                || !intent.getComponent().getPackageName().equals(activity.getPackageName())) return null;
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** The screen of that class the app started last, or null. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T screen(Class<T> cls) {
        // Searching from the end returns the newest matching screen.
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (cls.isInstance(screens.get(i))) return (T) screens.get(i);
        }
        return null;
    }

    private boolean drain() {
        boolean busy = false;
        try {
            String s;
            // One call may return only part of the queue, so polling repeats until it yields null
            // or an empty string.
            while ((s = api.retrieveJsMessages(secret, false)) != null && !s.isEmpty()) {
                decode(s);
                busy = true;
            }
        } catch (IllegalAccessException e) {
            // The bridge throws IllegalAccessException when the secret does not match.
            throw new IllegalStateException(e);
        }
        return busy;
    }

    /** Decodes NativeToJsMessageQueue's packed messages as cordova.js does. */
    private void decode(String s) {
        int i = 0;
        while (s != null && i < s.length()) {
            // A '*' carries no message and is skipped.
            if (s.charAt(i) == '*') {
                i++;
                continue;
            }
            // Each entry is its length, a space, then that many characters, e.g. "5 Jfoo;" yields
            // "Jfoo;" and moves i past it.
            int sp = s.indexOf(' ', i);
            int len = Integer.parseInt(s.substring(i, sp));
            String m = s.substring(sp + 1, sp + 1 + len);
            i = sp + 1 + len;
            Msg msg = new Msg();
            // A leading 'J' marks a JavaScript statement; the rest is the statement.
            if (m.charAt(0) == 'J') {
                msg.js = m.substring(1);
            } else {
                // Otherwise a result: e.g. "S11 Foo1 sOK" gives keep true from the second
                // character, status 1, callbackId "Foo1" and payload "OK".
                msg.keep = m.charAt(1) == '1';
                int a = m.indexOf(' ', 2), b = m.indexOf(' ', a + 1);
                msg.status = Integer.parseInt(m.substring(2, a));
                msg.callbackId = m.substring(a + 1, b);
                msg.payload = payload(m.substring(b + 1));
            }
            received.add(msg);
        }
    }

    private static Object payload(String p) {
        // The first character tags the payload type; an empty payload goes to the default branch.
        switch (p.isEmpty() ? ' ' : p.charAt(0)) {
            case 's': return p.substring(1);
            case 't': return true;
            case 'f': return false;
            case 'N': return null;
            case 'n': return number(p.substring(1));
            // 'A' and 'S' payloads are kept as the undecoded text after the tag.
            case 'A': case 'S': return p.substring(1);
            default:
                try {
                    // Untagged text is read as one JSON value, e.g. {"a":1} becomes a JSONObject;
                    // text that does not parse is returned as it is.
                    return new JSONTokener(p).nextValue();
                } catch (Exception e) {
                    return p;
                }
        }
    }

    /**
     * The smallest fitting type wins: "5" gives Integer, "5000000000" Long, "1.5" Double.
     */
    private static Number number(String n) {
        try {
            return Integer.valueOf(n);
        } catch (NumberFormatException e) {
            try {
                return Long.valueOf(n);
            } catch (NumberFormatException e2) {
                return Double.valueOf(n);
            }
        }
    }

    /** Every result of that call, in order. */
    public List<Msg> results(String callbackId) {
        List<Msg> list = new ArrayList<>();
        // Pushed statements have a null callbackId, so they never match.
        for (Msg m : received) if (callbackId.equals(m.callbackId)) list.add(m);
        return list;
    }

    /** The last result of that call, or null. */
    public Msg last(String callbackId) {
        List<Msg> list = results(callbackId);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** Every JavaScript statement pushed to the page, in order. */
    public List<String> js() {
        List<String> list = new ArrayList<>();
        for (Msg m : received) if (m.js != null) list.add(m.js);
        return list;
    }

    /** What arrived since the last call of this method. */
    public List<Msg> fresh() {
        // Copied because received keeps growing and a live subList view would no longer be usable
        // after it changes.
        List<Msg> list = new ArrayList<>(received.subList(printed, received.size()));
        printed = received.size();
        return list;
    }
}
