/*
 * Checks how getMessageList and pullMessageList order and page messages. It also checks how
 * deletes, local tips, clears and clearMessageData change what the local store returns compared
 * with what the cloud keeps. Results are compared through contents, which joins their content
 * fields in the returned order, newest first.
 */
package com.elvadex.plugin.nim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Jobs 6 (history, local first then the cloud) and 7 (deleting, clearing, local tips). */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends ImBase {
    private static final String P1 = "{'limit':10,'msg':{'to':'p1','scene':0}}";

    /**
     * Joins each entry's content, space-separated, in list order; a list of [four, three] gives
     * "four three".
     */
    private String contents(Object list) throws Exception {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < ((JSONArray) list).length(); i++) s.append(((JSONArray) list).getJSONObject(i).optString("content")).append(' ');
        return s.toString().trim();
    }

    @Test
    public void localHistoryFallsBackToTheCloud() throws Exception {
        page.cloud("deliverText", "p1", "doctor1", 0, "one");
        page.cloud("deliverText", "p1", "doctor1", 0, "two");
        // Both messages were delivered before login, so the first query has to find them in the
        // cloud.
        login("doctor1");
        assertEquals("two one", contents(ok("getMessageList", P1)));
        send("sendTextMessage", "{'to':'p1','scene':0,'content':'three'}");
        page.cloud("deliverText", "p1", "doctor1", 0, "four");
        assertEquals("four three two one", contents(ok("getMessageList", P1)));
        JSONArray two = (JSONArray) ok("getMessageList", "{'limit':1,'msg':{'to':'p1','scene':0}}");
        String anchor = two.getJSONObject(0).getString("id");
        // With a message id as anchor, limit 2 gives the two messages older than "four", not the
        // anchor itself.
        assertEquals("three two", contents(ok("getMessageList", "{'limit':2,'msg':{'id':'" + anchor + "'}}")));
        // pullMessageList with a session and limit 2 gives the two newest messages.
        assertEquals("four three", contents(ok("pullMessageList", "{'limit':2,'msg':{'to':'p1','scene':0}}")));
        // An anchor id that matches nothing gives 414 and an imError event naming the callback
        // method.
        assertEquals(414, err("getMessageList", "{'limit':2,'msg':{'id':'none'}}"));
        assertEquals("MessageHistoryService.queryMessageCB", ((JSONObject) last("imError")).getString("method"));
    }

    @Test
    public void deleteClearTipsAndClearData() throws Exception {
        login("doctor1");
        String a = send("sendTextMessage", "{'to':'p1','scene':0,'content':'a'}").getString("id");
        send("sendTextMessage", "{'to':'p1','scene':0,'content':'b'}");
        // This only deletes locally: the cloud history still holds both messages below.
        im("deleteChattingHistory", "{'id':'" + a + "'}");
        assertEquals("b", contents(ok("getMessageList", P1)));

        JSONObject tip = (JSONObject) ok("saveTipMessageToLocal", "{'to':'p1','scene':0,'content':'note','time':1000}");
        // The tip keeps the given time 1000, older than the sent messages, so it sorts after "b".
        // It is local only, since the cloud still has just 2 messages.
        assertEquals(1000, tip.getLong("time"));
        assertEquals("b note", contents(ok("getMessageList", P1)));
        assertEquals(2, history("p1", 0).length());

        im("clearChattingHistory", "{'account':'p1','scene':0}");
        // After the local clear, the list is refilled from the cloud: "a" returns and the tip is
        // gone.
        assertEquals("b a", contents(ok("getMessageList", P1)));

        ok("saveTipMessageToLocal", "{'to':'p1','scene':0,'content':'note','time':1000}");
        assertEquals("b a note", contents(ok("getMessageList", P1)));
        page.cloud("deliverFile", "p2", "doctor1", 0, file("r.pdf", 10));
        ok("downloadAttachment", "{'id':'" + ((JSONObject) last("receiveMsg")).getString("id") + "'}");
        // After the download the package's nim folder exists on external storage. clearMessageData
        // removes it, and afterwards the tip is gone again while the cloud messages remain.
        File nim = new File(android.os.Environment.getExternalStorageDirectory(), page.activity.getPackageName() + "/nim");
        assertTrue(nim.isDirectory());
        im("clearMessageData", "{}");
        assertFalse(nim.exists());
        assertEquals("b a", contents(ok("getMessageList", P1)));
    }
}
