package com.tortevik.tadoctor.example;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the app and plays a calls file (-Dcalls=FILE, default example/calls.json), one call a
 * line: {"service", "action", "args"} through the bridge, or {"cloud": METHOD, "args"} to play the
 * other side. After each line it prints what the page received.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayCalls {
    @Test
    public void play() throws Exception {
        Page page = Page.start();
        print(page);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.json")))) {
            if (line.trim().isEmpty()) continue;
            JSONObject call = new JSONObject(line);
            JSONArray args = call.optJSONArray("args");
            System.out.println("> " + line);
            if (call.has("cloud")) {
                Object[] values = new Object[args == null ? 0 : args.length()];
                for (int i = 0; i < values.length; i++) values[i] = args.get(i);
                page.cloud(call.getString("cloud"), values);
            } else {
                page.exec(call.getString("service"), call.getString("action"),
                        args == null ? "[]" : args.toString());
            }
            print(page);
        }
    }

    private static void print(Page page) {
        for (Page.Msg m : page.fresh()) System.out.println("  " + m);
    }
}
