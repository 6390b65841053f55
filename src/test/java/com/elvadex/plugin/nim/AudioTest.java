/*
 * Drives the plugin's voice recording and playback through imMethod on a started page with
 * simulated time. The recording tests count the answers kept under one call id to tell apart a
 * sent clip, a cancel, a too-short clip and a max-time stop. They also check the cloud history for
 * what was actually sent. The playback test plays a delivered clip, waits out its length, and
 * checks the reply and the read mark.
 */
package com.elvadex.plugin.nim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tortevik.tadoctor.example.Page;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Jobs 8 (recording and its outcomes) and 9 (playing). */
@RunWith(RobolectricTestRunner.class)
public class AudioTest extends ImBase {
    private static final String START = "{'to':'p1','scene':0}";

    /**
     * Reads recordStatus from the newest answer for the call; it throws if that answer has no such
     * key.
     */
    private Object status(String id) throws Exception {
        return ((JSONObject) page.last(id).payload).getString("recordStatus");
    }

    @Test
    public void recordingIsSentCancelledOrTooShort() throws Exception {
        login("doctor1");
        String id = im("startAudioRecording", START);
        // 2500 ms of simulated time becomes the clip's dur checked below.
        page.advance(2500);
        im("endAudioRecording", "{}");
        List<Page.Msg> r = page.results(id);
        // One answer carries the sent message, and a second with status 0 ends the call.
        assertEquals(2, r.size());
        assertEquals(2500, ((JSONObject) r.get(0).payload).getJSONObject("attach").getLong("dur"));
        assertEquals(0, r.get(1).status);
        assertEquals("audio", history("p1", 0).getJSONObject(0).getString("type"));

        id = im("startAudioRecording", START);
        page.advance(3000);
        im("cancelAudioRecording", "{}");
        assertEquals("recordCancel", status(id));

        id = im("startAudioRecording", START);
        // 1000 ms is rejected as too short while 2500 ms above was sent, so the minimum lies
        // between them. A history length of 1 shows that neither the cancelled clip nor the short
        // clip reached the cloud.
        page.advance(1000);
        im("endAudioRecording", "{}");
        assertEquals("recordBelowMinTime", status(id));
        assertEquals(1, history("p1", 0).length());
    }

    @Test
    public void maxTimeReportsTimeoutThenSendsTheClip() throws Exception {
        login("doctor1");
        String id = im("startAudioRecording", START);
        // There is no end call here: reaching 60000 ms makes the plugin stop on its own, report
        // the timeout as a kept answer, then send the clip.
        page.advance(60000);
        List<Page.Msg> r = page.results(id);
        assertEquals(3, r.size());
        assertEquals("recordTimeout", ((JSONObject) r.get(0).payload).getString("recordStatus"));
        assertTrue(r.get(0).keep);
        assertEquals(60000, ((JSONObject) r.get(1).payload).getJSONObject("attach").getLong("dur"));
        assertEquals(0, r.get(2).status);
        im("endAudioRecording", "{}");
        // Recording has already stopped, so the late end call adds no answer.
        assertEquals(3, page.results(id).size());
    }

    @Test
    public void playsMarksIncomingAudioReadAndStops() throws Exception {
        login("doctor1");
        page.cloud("deliverAudio", "p1", "doctor1", 0, file("in.amr", 6 + 32 * 100), 2000L);
        String msg = JSONObject.quote(last("receiveMsg").toString());
        String id = im("playAudio", "{'msg':" + msg + ",'audioStreamType':3}");
        // Playback has not finished, so the call has no answer yet; the answer comes once the
        // clip's 2000 ms have passed.
        assertNull(page.last(id));
        page.advance(2000);
        assertEquals(1, page.last(id).status);
        JSONArray list = (JSONArray) ok("getMessageList", "{'limit':1,'msg':{'to':'p1','scene':0}}");
        assertEquals("read", list.getJSONObject(0).getString("status"));

        // No audioStreamType is given this time, and stopping early still answers with status 1.
        id = im("playAudio", "{'msg':" + msg + "}");
        im("stopPlayAudio", "{}");
        assertEquals(1, page.last(id).status);

        // A msg that does not give a usable message returns the parse-failure text, and a message
        // whose file is missing returns an error naming that path.
        assertEquals("参数解析失败", err("playAudio", "{'msg':'{}'}"));
        assertTrue(String.valueOf(err("playAudio", "{'msg':" + JSONObject.quote(q("{'id':'x','attach':{'filePath':'/no.amr'}}"))
                + "}")).contains("/no.amr"));
    }
}
