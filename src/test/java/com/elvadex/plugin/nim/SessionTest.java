/*
 * Checks how the chatting account, the activity's pause and resume, and the page type decide
 * whether an incoming message counts as unread. It then covers the recent contact list, its unread
 * counts, and the @-message ids kept on team sessions. The unread helper delivers one message and
 * returns the new total, so each assertion shows whether that message was counted.
 */
package com.elvadex.plugin.nim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 10 (chatting account, onPause/onResume) and 11 (recent contacts, aited messages). */
@RunWith(RobolectricTestRunner.class)
public class SessionTest extends ImBase {

    /**
     * Delivers "hi" from the given account to doctor1 and returns the total unread count.
     */
    private int unread(String from) {
        page.cloud("deliverText", from, "doctor1", 0, "hi");
        return (Integer) ok("getTotalUnreadCount", "{}");
    }

    @Test
    public void chattingAccountFollowsThePageAndTheApp() {
        login("doctor1");
        im("setChattingAccount", "{'isIn':true,'pageType':'CHAT','sessionId':'p1','sessionType':0}");
        // The CHAT page of p1 is open, so p1's message is not counted.
        assertEquals(0, unread("p1"));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(page.activity);
        // While the activity is paused the open chat no longer holds back unread, so the same
        // message counts.
        assertEquals(1, unread("p1"));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(page.activity);
        page.settle();
        // Resuming inside the p1 chat clears p1's unread once the page settles.
        assertEquals(0, ok("getTotalUnreadCount", "{}"));
        assertEquals(1, unread("p2"));
        im("setChattingAccount", "{'isIn':false}");
        // After leaving the chat, p1's messages count again. The SESSION page type does not mark
        // any chat as open either.
        assertEquals(2, unread("p1"));
        im("setChattingAccount", "{'isIn':true,'pageType':'SESSION'}");
        assertEquals(3, unread("p1"));
    }

    @Test
    public void recentContactsAndUnreadCounts() throws Exception {
        login("doctor1");
        page.cloud("deliverText", "p1", "doctor1", 0, "a");
        page.cloud("deliverText", "p1", "doctor1", 0, "b");
        page.cloud("deliverText", "p2", "doctor1", 0, "c");
        send("sendTextMessage", "{'to':'p3','scene':0,'content':'d'}");
        JSONArray r = (JSONArray) ok("queryRecentContacts", "{}");
        // Contacts are listed most recently active first, and the message sent to p3 is the
        // latest.
        assertEquals("p3 p2 p1", r.getJSONObject(0).getString("id") + " " + r.getJSONObject(1).getString("id")
                + " " + r.getJSONObject(2).getString("id"));
        // p1 has two unread and its last message is "b". A sent message adds no unread, so the
        // total is 2 + 1 = 3.
        assertEquals(2, r.getJSONObject(2).getInt("unreadCount"));
        assertEquals("b", r.getJSONObject(2).getJSONObject("lastMsg").getString("content"));
        assertEquals(3, ok("getTotalUnreadCount", "{}"));
        im("clearUnreadCount", "{'to':'p1','scene':0}");
        assertEquals(1, ok("getTotalUnreadCount", "{}"));
        // Deleting p2's contact also drops its one unread from the total.
        im("deleteRecentContact", "{'to':'p2','scene':0}");
        assertEquals(2, ((JSONArray) ok("queryRecentContacts", "{}")).length());
        assertEquals(0, ok("getTotalUnreadCount", "{}"));
    }

    /**
     * Returns the recent contact with that id, or null if none is listed.
     */
    private JSONObject contact(String id) throws Exception {
        JSONArray r = (JSONArray) ok("queryRecentContacts", "{}");
        for (int i = 0; i < r.length(); i++) if (r.getJSONObject(i).getString("id").equals(id)) return r.getJSONObject(i);
        return null;
    }

    @Test
    public void aitedMessagesAreKeptForTeamSessionsOnly() throws Exception {
        login("doctor1");
        // t1 is a team session (scene 1), and p1 is a plain one.
        page.cloud("deliverText", "a", "t1", 1, "@doctor1");
        page.cloud("deliverText", "p1", "doctor1", 0, "hi");
        im("setRecentContactAited", "{'sessionId':'t1','atMsg':['m1','m2']}");
        im("setRecentContactAited", "{'sessionId':'t1','atMsg':['m2','m3']}");
        im("setRecentContactAited", "{'sessionId':'t1','atMsg':[]}");
        im("setRecentContactAited", "{'sessionId':'p1','atMsg':['m9']}");
        // The lists merge without duplicates in first-seen order, and an empty list changes
        // nothing. p1 gets no extension because it is not a team.
        assertEquals(arr("['m1','m2','m3']").toString(), contact("t1").getJSONObject("extension").getJSONArray("atMsg").toString());
        // The receiveSession event carries the same extension.
        assertEquals(contact("t1").getJSONObject("extension").toString(),
                ((JSONArray) last("receiveSession")).getJSONObject(0).getJSONObject("extension").toString());
        assertFalse(contact("p1").has("extension"));

        im("clearRecentContactAited", "{'sessionId':'t1'}");
        // Clearing removes atMsg but keeps the extension object, and a later set starts again with
        // just m4.
        assertFalse(contact("t1").optJSONObject("extension").has("atMsg"));
        im("setRecentContactAited", "{'sessionId':'t1','atMsg':['m4']}");
        assertEquals(arr("['m4']").toString(), contact("t1").getJSONObject("extension").getJSONArray("atMsg").toString());
    }
}
