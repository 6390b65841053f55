/*
 * Base for the plugin tests. Before each test it wipes the plugin's static session and recording
 * state and starts a fresh Page. Its helpers write requests as JSON with ' in place of " and send
 * each one as a single imMethod call. They read back answers, pushed document events and the
 * simulated cloud's history for doctor1, and they make small files on disk.
 */
package com.elvadex.plugin.nim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvadex.plugin.nim.service.ServiceProvider;
import com.elvadex.plugin.nim.util.NimCache;
import com.tortevik.tadoctor.example.Page;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** The started app and the page; calls take JSON written with ' for ". */
public abstract class ImBase {
    /**
     * Replaced before every test by startApp.
     */
    protected Page page;

    @Before
    public void startApp() {
        // The plugin's static state outlives a test; each test starts without it.
        NimCache.setCurPage(null);
        NimCache.setCurSessionId(null);
        NimCache.setCurSessionType(null);
        NimCache.setAccount(null);
        NimCache.setLoginTime(0);
        ServiceProvider.clearAudioRecordInstance();
        page = Page.start();
    }

    /**
     * Every ' becomes ", so text passed this way cannot contain an apostrophe; "{'a':1}" gives
     * {"a":1}.
     */
    protected static String q(String s) {
        return s.replace('\'', '"');
    }

    protected static JSONObject obj(String s) throws Exception {
        return new JSONObject(q(s));
    }

    protected static JSONArray arr(String s) throws Exception {
        return new JSONArray(q(s));
    }

    protected String im(String function, String params) {
        // params is pasted in as raw JSON, so it must be an object or a quoted string; im("x",
        // "{}") sends [{"function":"x","params":{}}]. Returns the id that page.last and
        // page.results look up.
        return page.exec("NeteaseIMPlugin", "imMethod", q("[{'function':'" + function + "','params':" + params + "}]"));
    }

    /** The call's last answer, which must be OK. */
    protected Object ok(String function, String params) {
        Page.Msg m = page.last(im(function, params));
        // Status 1 marks success, and the assertion message prints the whole answer. With no
        // answer yet the answer is null, so reading status throws.
        assertEquals(String.valueOf(m), 1, m.status);
        return m.payload;
    }

    /** The call's last answer, which must be an error. */
    protected Object err(String function, String params) {
        Page.Msg m = page.last(im(function, params));
        // Status 9 marks an error.
        assertEquals(String.valueOf(m), 9, m.status);
        return m.payload;
    }

    protected void login(String account) {
        // A successful login answers with 200.
        assertEquals(200, ok("loginNIM", "{'appKey':'k','account':'" + account + "','token':'t'}"));
    }

    /** A send: the message JSON kept open, then the final OK without payload. */
    protected JSONObject send(String function, String params) {
        List<Page.Msg> r = page.results(im(function, params));
        // Fails unless there are exactly two answers: the first kept open with the message, the
        // second with status 0.
        assertEquals(String.valueOf(r), 2, r.size());
        assertTrue(r.get(0).keep);
        assertEquals(0, r.get(1).status);
        return (JSONObject) r.get(0).payload;
    }

    protected JSONArray history(String peer, int scene) {
        // Always doctor1's side of the conversation with the peer in the given scene.
        return (JSONArray) page.cloud("historyOf", "doctor1", peer, scene);
    }

    /** The data of each pushed document event of that name. */
    protected List<Object> events(String name) throws Exception {
        String head = "cordova.fireDocumentEvent('" + name + "', ";
        List<Object> list = new ArrayList<>();
        for (String js : page.js()) {
            // Drops the call prefix and the last two characters, the closing ");":
            // cordova.fireDocumentEvent('x', {"a":1}); yields the object {"a":1}. nextValue can
            // also give an array, a string or a number.
            if (js.startsWith(head)) list.add(new JSONTokener(js.substring(head.length(), js.length() - 2)).nextValue());
        }
        return list;
    }

    protected Object last(String event) throws Exception {
        List<Object> list = events(event);
        // Returns the newest event of that name; with none, get(-1) throws.
        return list.get(list.size() - 1);
    }

    protected String file(String name, int bytes) throws Exception {
        File f = new File(page.activity.getFilesDir(), name);
        try (OutputStream o = new FileOutputStream(f)) {
            // Writes all zero bytes of the given length, overwriting any file with the same name.
            o.write(new byte[bytes]);
        }
        return f.getPath();
    }

    protected String image(String name, int width, int height) throws Exception {
        File f = new File(page.activity.getFilesDir(), name);
        // A blank RGB image of the given size, so tests can check the width and height read back
        // from it.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", f);
        return f.getPath();
    }
}
