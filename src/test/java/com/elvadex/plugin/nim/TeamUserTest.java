/*
 * Tests team queries, user profile reads and writes, and events pushed from the cloud to the page.
 * Each test seeds the fake cloud through page.cloud, logs in as doctor1, and then calls plugin
 * actions through ok, which returns the result, or err, which returns the error code. The teams
 * helper seeds three teams. t1 has three members: doctor1 is owner, a is muted and b is plain. t2
 * holds only doctor1, and t3 holds only a, so doctor1 is outside it. Event tests read the newest
 * payload a page callback received through last, so every check has to come straight after the
 * cloud call that fires it.
 */
package com.elvadex.plugin.nim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 12 (teams), 13 (users) and 14 (events the cloud pushes to the page). */
@RunWith(RobolectricTestRunner.class)
public class TeamUserTest extends ImBase {

    private void teams() throws Exception {
        page.cloud("putTeam", obj("{'teamId':'t1','name':'Ward 3','owner':'doctor1'}"),
                arr("[{'account':'doctor1','type':'Owner'},{'account':'a','mute':true},{'account':'b'}]"));
        page.cloud("putTeam", obj("{'teamId':'t2','name':'Night'}"), arr("[{'account':'doctor1'}]"));
        // t3 carries no name or owner, and doctor1 is not among its members, which is why requests
        // about t3 fail below.
        page.cloud("putTeam", obj("{'teamId':'t3'}"), arr("[{'account':'a'}]"));
    }

    @Test
    public void teamQueries() throws Exception {
        teams();
        login("doctor1");
        JSONObject t1 = (JSONObject) ok("getTeamInfoByTeamId", "{'teamId':'t1'}");
        assertEquals("Ward 3", t1.getString("name"));
        // memberCount counts all three seeded members of t1, the owner included.
        assertEquals(3, t1.getInt("memberCount"));
        // t3 exists but doctor1 is not in it, and that gives 803, the same code the unknown t9
        // gets further down.
        assertEquals(803, err("getTeamInfoByTeamId", "{'teamId':'t3'}"));
        JSONArray mine = (JSONArray) ok("getAllMyTeams", "{}");
        // Only t1 and t2 contain doctor1, and they come back in that order.
        assertEquals("t1 t2", mine.getJSONObject(0).getString("teamId") + " " + mine.getJSONObject(1).getString("teamId"));
        assertEquals(3, ((JSONArray) ok("fetchTeamMembers", "{'teamId':'t1'}")).length());
        assertEquals(803, err("fetchTeamMembers", "{'teamId':'t9'}"));
        assertTrue(((JSONObject) ok("queryTeamMember", "{'teamId':'t1','account':'a'}")).getBoolean("mute"));
        // An account missing from a known team gives 804, which is distinct from the 803 for a
        // team that can't be read.
        assertEquals(804, err("queryTeamMember", "{'teamId':'t1','account':'zz'}"));
        JSONArray muted = (JSONArray) ok("fetchTeamMutedMembers", "{'teamId':'t1'}");
        assertEquals(1, muted.length());
        assertEquals("a", muted.getJSONObject(0).getString("account"));
        // The call names no account, so the nick goes to the logged-in doctor1, and the next line
        // reads it back from that member.
        ok("updateNickInTeam", "{'teamId':'t1','nick':'Dr D'}");
        assertEquals("Dr D", ((JSONObject) ok("queryTeamMember", "{'teamId':'t1','account':'doctor1'}")).getString("teamNick"));
        // Setting a nick in a team doctor1 doesn't belong to answers 804 here, not 803.
        assertEquals(804, err("updateNickInTeam", "{'teamId':'t3','nick':'x'}"));
    }

    @Test
    public void users() throws Exception {
        page.cloud("putUsers", arr("[{'account':'u1','nick':'Ann','gender':2},{'account':'u2','nick':'Bo'}]"));
        login("doctor1");
        // The unknown account is left out, so three accounts yield two users.
        assertEquals(2, ((JSONArray) ok("getUsers", "{'accounts':['u1','u2','nobody']}")).length());
        assertEquals("Ann", ((JSONObject) ok("getUser", "{'account':'u1'}")).getString("nick"));
        // u3 is added after login and getUser still finds it.
        page.cloud("putUsers", arr("[{'account':'u3','nick':'Cy'}]"));
        assertEquals("Cy", ((JSONObject) ok("getUser", "{'account':'u3'}")).getString("nick"));
        // An unknown account yields an empty object rather than an error.
        assertEquals(0, ((JSONObject) ok("getUser", "{'account':'nobody'}")).length());
        ok("updateMyInfo", "{'nick':'Dr D','avatar':'d.png','gender':1,'custom':{'ward':3}}");
        // userAtCloud reads the cloud's stored record, so the checks below confirm that
        // updateMyInfo wrote every field through, the nested custom object included.
        JSONObject me = (JSONObject) page.cloud("userAtCloud", "doctor1");
        assertEquals("Dr D d.png 1", me.getString("nick") + " " + me.getString("avatar") + " " + me.getInt("gender"));
        assertEquals(3, me.getJSONObject("custom").getInt("ward"));
    }

    private JSONObject group() throws Exception {
        // Each call re-reads the latest payload, so a call placed after the next cloud event sees
        // that event.
        return (JSONObject) last("receiveGroupNoticeMessage");
    }

    @Test
    public void cloudEventsReachThePage() throws Exception {
        teams();
        login("doctor1");
        page.cloud("updateTeam", "t1", obj("{'name':'Ward 4'}"));
        assertEquals("teamUpdate", group().getString("event"));
        assertEquals("Ward 4", group().getJSONArray("data").getJSONObject(0).getString("name"));
        page.cloud("updateMember", "t1", obj("{'account':'b','mute':true}"));
        assertEquals("memberUpdate", group().getString("event"));
        page.cloud("removeMember", "t1", "b");
        assertEquals("memberRemove", group().getString("event"));
        // After b is removed, the first entry of data reports inTeam false.
        assertEquals(false, group().getJSONArray("data").getJSONObject(0).getBoolean("inTeam"));
        page.cloud("removeTeam", "t2");
        // For a removed team, data is a single object carrying the teamId, not an array.
        assertEquals("t2", group().getJSONObject("data").getString("teamId"));

        page.cloud("deliverFriendNotice", "p1", "RECV_ADD_FRIEND_VERIFY_REQUEST", "add me");
        assertEquals(7, ((JSONObject) last("receiveSysNotice")).getInt("type"));
        page.cloud("deliverTeamInvite", "a", "t3", "join");
        assertEquals("t3", ((JSONObject) last("receiveSysNotice")).getJSONObject("attach").getString("teamId"));

        page.cloud("deliverReceipt", "p1", 1234L);
        assertEquals(1234, ((JSONObject) last("messageReceiptsListener")).getLong("time"));
        page.cloud("deliverText", "p1", "doctor1", 0, "typo");
        String id = ((JSONObject) last("receiveMsg")).getString("id");
        // Revoking needs the id the page saw on receiveMsg, so the text has to be delivered first,
        // and revokeListener echoes that same id.
        page.cloud("revokeIncoming", id);
        assertEquals(id, ((JSONObject) last("revokeListener")).getString("id"));
    }

    @Test
    public void teamNoticesArriveWithTheirTargets() throws Exception {
        teams();
        login("doctor1");
        page.cloud("deliverTeamNotice", "t1", "doctor1", obj("{'type':'InviteMember','accounts':['c','d']}"));
        // Team notices reach receiveMsg, and their details sit under attach. Here the invited
        // accounts come through in order.
        assertEquals("[\"c\",\"d\"]", attach().getJSONArray("accounts").toString());
        page.cloud("deliverTeamNotice", "t1", "doctor1", obj("{'type':'MuteTeamMember','accounts':['a'],'mute':true}"));
        assertTrue(attach().getBoolean("mute"));
        // The field key Announcement arrives as announcement under attach.team.
        page.cloud("deliverTeamNotice", "t1", "doctor1", obj("{'type':'UpdateTeam','fields':{'Announcement':'rounds at 9'}}"));
        assertEquals("rounds at 9", attach().getJSONObject("team").getString("announcement"));
        page.cloud("deliverTeamNotice", "t1", "b", obj("{'type':'LeaveTeam'}"));
        // LeaveTeam lists no accounts, so the sender b becomes the single entry in accounts.
        assertEquals("b", attach().getJSONArray("accounts").getString(0));
        page.cloud("deliverTeamNotice", "t1", "doctor1", obj("{'type':'DismissTeam'}"));
        assertEquals(4, attach().getInt("type"));
    }

    private JSONObject attach() throws Exception {
        return ((JSONObject) last("receiveMsg")).getJSONObject("attach");
    }
}
