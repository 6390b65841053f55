/*
 * Sends one of every message kind through the plugin and checks both the returned message JSON and
 * what the cloud stores. It then covers failures, resending, and @-mention push settings in team
 * sessions. It also covers custom message config, building file messages from an attach object,
 * and parsing custom attachments that arrive from the cloud.
 */
package com.elvadex.plugin.nim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2 (sending), job 15 (custom messages from the cloud), resend and MessageUtil's build/destruct rules. */
@RunWith(RobolectricTestRunner.class)
public class MessageSendTest extends ImBase {

    @Test
    public void sendsEveryKindAndTheCloudHoldsThem() throws Exception {
        login("doctor1");
        // A 40x30 PNG, a 100-byte clip and a 10-byte pdf on disk, read back by the sends below.
        String img = image("scan.png", 40, 30), clip = file("clip.amr", 100), doc = file("report.pdf", 10);
        assertEquals("hello", send("sendTextMessage", "{'to':'p1','scene':0,'content':'hello'}").getString("content"));
        // A tip names the peer as sessionId instead of to.
        assertEquals("tip", send("sendTipMessage", "{'sessionId':'p1','scene':0,'content':'tip'}").getString("type"));
        send("sendCustomMessage", "{'to':'p1','scene':0,'content':'card','attach':{'kind':'card'}}");
        JSONObject i = send("sendImageMessage", "{'to':'p1','scene':0,'filePath':'" + img + "'}").getJSONObject("attach");
        // Width and height come from the image file itself.
        assertEquals(40, i.getInt("width"));
        assertEquals(30, i.getInt("height"));
        assertEquals(2000, send("sendAudioMessage", "{'to':'p1','scene':0,'filePath':'" + clip + "','duration':2000}")
                .getJSONObject("attach").getLong("dur"));
        assertEquals("pdf", send("sendFileMessage", "{'to':'p2','scene':0,'filePath':'" + doc + "'}")
                .getJSONObject("attach").getString("ext"));
        // Five of the six sends went to p1 and are kept oldest first, so the custom card sits at
        // index 2.
        assertEquals(5, history("p1", 0).length());
        assertEquals("card", history("p1", 0).getJSONObject(2).getJSONObject("attach").getString("kind"));
        assertEquals(1, history("p2", 0).length());

        // A missing to fails before sending, and a missing file fails with errorCode 414; neither
        // adds to the history.
        assertEquals("发送消息出错", err("sendTextMessage", "{'scene':0,'content':'no session'}"));
        JSONObject failed = (JSONObject) err("sendFileMessage", "{'to':'p1','scene':0,'filePath':'/no/such.pdf'}");
        assertEquals(414, failed.getInt("errorCode"));
        assertEquals(5, history("p1", 0).length());
    }

    @Test
    public void resendReusesTheStoredMessageElseReportsPreId() throws Exception {
        // Sent before login, the text fails with 408, but the answer still carries the id it was
        // given.
        JSONObject failed = (JSONObject) err("sendTextMessage", "{'to':'p1','scene':0,'content':'before login'}");
        assertEquals(408, failed.getInt("errorCode"));
        login("doctor1");
        String id = failed.getString("id");
        // With resend and a stored id, the same message is sent again, keeping its id and adding
        // no preId.
        JSONObject again = send("sendTextMessage", "{'to':'p1','scene':0,'content':'before login','resend':true,'id':'" + id + "'}");
        assertEquals(id, again.getString("id"));
        assertFalse(again.has("preId"));
        // An id that is not stored makes a fresh message with a new id, reporting the requested id
        // as preId. Both resends reach the cloud.
        JSONObject fresh = send("sendTextMessage", "{'to':'p1','scene':0,'content':'lost','resend':true,'id':'gone'}");
        assertEquals("gone", fresh.getString("preId"));
        assertNotEquals("gone", fresh.getString("id"));
        assertEquals(2, history("p1", 0).length());
    }

    @Test
    public void atListForcesPushInTeamsOnly() throws Exception {
        login("doctor1");
        // Scene 1 with an atList turns on forcePush, uses pushContent as the push text and the
        // atList as the push accounts. The remoteExtension is sent unchanged.
        JSONObject t = send("sendTextMessage", "{'to':'t1','scene':1,'content':'@a @b','pushContent':'named',"
                + "'remoteExtension':{'atList':['a','b']}}");
        JSONObject apns = t.getJSONObject("apns");
        assertTrue(apns.getBoolean("forcePush"));
        assertEquals("named", apns.getString("content"));
        assertEquals("b", apns.getJSONArray("accounts").getString(1));
        assertEquals("b", t.getJSONObject("remoteExtension").getJSONArray("atList").getString(1));
        // In scene 0 the same atList adds no apns block.
        assertFalse(send("sendTextMessage", "{'to':'p1','scene':0,'content':'x','remoteExtension':{'atList':['a']}}").has("apns"));
    }

    @Test
    public void customMessageConfigAndExtensions() throws Exception {
        login("doctor1");
        JSONObject m = send("sendCustomMessage", "{'to':'p1','scene':0,'attach':{'n':1},'customMessageConfig':{'isPushable':false},"
                + "'localExtension':{'users':['u1','u2']}}");
        // Only isPushable was given; isHistoryable and isUnreadable come back true.
        JSONObject c = m.getJSONObject("customMessageConfig");
        assertFalse(c.getBoolean("isPushable"));
        assertTrue(c.getBoolean("isHistoryable") && c.getBoolean("isUnreadable"));
        assertEquals("u2", m.getJSONObject("localExtension").getJSONArray("users").getString(1));
        assertEquals(1, m.getJSONObject("attach").getInt("n"));
    }

    @Test
    public void attachFormsBuildFileMessages() throws Exception {
        login("doctor1");
        String img = image("x.png", 8, 6), clip = file("c.amr", 50), doc = file("d.txt", 5);
        // Instead of top-level filePath and duration, the attach object may carry filePath and,
        // for audio, dur.
        assertEquals(8, send("sendImageMessage", "{'to':'p1','scene':0,'attach':{'filePath':'" + img + "'}}")
                .getJSONObject("attach").getInt("width"));
        JSONObject a = send("sendAudioMessage", "{'to':'p1','scene':0,'attach':{'filePath':'" + clip + "','dur':1500}}")
                .getJSONObject("attach");
        assertEquals(1500, a.getLong("dur"));
        assertEquals(clip, a.getString("filePath"));
        assertEquals("d.txt", send("sendFileMessage", "{'to':'p1','scene':0,'attach':{'filePath':'" + doc + "'}}")
                .getJSONObject("attach").getString("name"));
        // An audio clip needs a non-zero length, so a duration of 0 fails, as does an attach
        // without dur. An image attach without filePath fails too.
        assertEquals("发送消息出错", err("sendAudioMessage", "{'to':'p1','scene':0,'filePath':'" + clip + "','duration':0}"));
        assertEquals("发送消息出错", err("sendAudioMessage", "{'to':'p1','scene':0,'attach':{'filePath':'" + clip + "'}}"));
        assertEquals("发送消息出错", err("sendImageMessage", "{'to':'p1','scene':0,'attach':{}}"));
    }

    @Test
    public void customMessageFromTheCloudArrivesParsed() throws Exception {
        login("doctor1");
        // A custom message from the cloud with valid JSON gets its attach parsed into an object.
        page.cloud("deliverCustom", "p1", "doctor1", 0, "card", q("{'kind':'card','n':2}"));
        JSONObject m = (JSONObject) last("receiveMsg");
        assertEquals("card", m.getJSONObject("attach").getString("kind"));
        assertEquals(2, m.getJSONObject("attach").getInt("n"));
        // Attach text that is not JSON leaves the message without attach and reports the parser in
        // an imError event.
        page.cloud("deliverCustom", "p1", "doctor1", 0, "bad", "not json");
        assertFalse(((JSONObject) last("receiveMsg")).has("attach"));
        assertEquals("CustomAttachParser.parse", ((JSONObject) last("imError")).getString("method"));
    }
}
