/*
 * Covers what can be done with an existing message: revoking it, forwarding it and sending a read
 * receipt. It also covers downloading attachments into the kymh folder with one media-scanner
 * broadcast per file, saving a gallery image, and merging a local extension. Messages are reached
 * by the id taken from a send or from a receiveMsg event.
 */
package com.elvadex.plugin.nim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Jobs 3 (revoke, forward, receipt), 4 (download, gallery) and 5 (local extension). */
@RunWith(RobolectricTestRunner.class)
public class MessageOpsTest extends ImBase {

    @Test
    public void revokeForwardAndReceipt() throws Exception {
        login("doctor1");
        String mine = send("sendTextMessage", "{'to':'p1','scene':0,'content':'oops'}").getString("id");
        page.cloud("deliverText", "p1", "doctor1", 0, "hi doctor");
        JSONObject in = (JSONObject) last("receiveMsg");
        ok("revokeMessage", "{'id':'" + mine + "'}");
        // Only the doctor's own message may be revoked. Revoking the incoming one gives 403, and
        // the cloud then holds just the incoming message.
        assertEquals(403, err("revokeMessage", "{'id':'" + in.getString("id") + "'}"));
        assertEquals(1, history("p1", 0).length());

        // A forward answers only with the final status 0, and the copy shows up in p2's history.
        // Without msg it fails with 509.
        assertEquals(0, page.last(im("forwordMessage", "{'to':'p2','scene':0,'msg':{'id':'" + in.getString("id") + "'}}")).status);
        assertEquals("hi doctor", history("p2", 0).getJSONObject(0).getString("content"));
        assertEquals(509, err("forwordMessage", "{'to':'p2','scene':0}"));

        assertEquals(200, ok("sendMessageReceipt", "{'id':'" + in.getString("id") + "'}"));
        // The receipt records the acknowledged message's own time on the cloud.
        assertEquals(in.getLong("time"), page.cloud("receiptTime", "doctor1", "p1"));
        assertEquals("获取消息对象失败", err("sendMessageReceipt", "{'id':'none'}"));
    }

    @Test
    public void downloadsLandUnderKymhAndTheScannerIsTold() throws Exception {
        login("doctor1");
        page.cloud("deliverFile", "p1", "doctor1", 0, file("report.pdf", 100));
        page.cloud("deliverImage", "p1", "doctor1", 0, image("scan.png", 4, 4));
        page.cloud("deliverAudio", "p1", "doctor1", 0, file("voice.amr", 38), 20L);
        List<Object> got = events("receiveMsg");
        // Downloads each received attachment in arrival order.
        for (Object m : got) ok("downloadAttachment", "{'id':'" + ((JSONObject) m).getString("id") + "'}");
        File kymh = new File(Environment.getExternalStorageDirectory(), "kymh");
        // Files go straight into kymh, images into kymh/qy_image and audio into kymh/qy_audio,
        // each keeping its name.
        String[] paths = {new File(kymh, "report.pdf").getPath(), new File(kymh, "qy_image/scan.png").getPath(),
                new File(kymh, "qy_audio/voice.amr").getPath()};
        for (String p : paths) assertTrue(p, new File(p).isFile());
        // There is exactly one scan broadcast per download, in the same order as the paths.
        assertEquals(String.join(",", paths), String.join(",", scanned()));
        assertEquals("获取消息对象失败", err("downloadAttachment", "{'id':'none'}"));

        ok("saveImgToGallery", "{'imgUrl':'file:///sdcard/DCIM/a.jpg'}");
        // The file: scheme is stripped down to the plain path, which becomes the fourth scan.
        assertEquals("/sdcard/DCIM/a.jpg", scanned().get(3));
        assertEquals("imgUrl is null", err("saveImgToGallery", "{'imgUrl':''}"));
    }

    /**
     * Paths of all media-scanner broadcasts sent through the application so far, in broadcast
     * order.
     */
    private List<String> scanned() {
        List<String> paths = new ArrayList<>();
        for (Intent i : shadowOf(page.activity.getApplication()).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())) paths.add(i.getData().getPath());
        }
        return paths;
    }

    @Test
    public void updateMessageExtMergesTheLocalExtension() throws Exception {
        login("doctor1");
        String id = send("sendTextMessage", "{'to':'p1','scene':0,'content':'x','localExtension':{'a':'1'}}").getString("id");
        ok("updateMessageExt", "{'msgId':'" + id + "','localExtension':{'b':2}}");
        JSONObject ext = ((org.json.JSONArray) ok("getMessageList", "{'limit':5,'msg':{'to':'p1','scene':0}}"))
                .getJSONObject(0).getJSONObject("localExtension");
        assertEquals("1", ext.get("a"));
        // Key a survives the update and key b is added; the number 2 comes back as the string "2".
        assertEquals("2", ext.get("b"));
    }
}
