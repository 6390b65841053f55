/*
 * Exercises login, online status and logout, and the permission request that must be granted
 * before an imMethod call runs. It also covers the rejection of unknown or malformed calls, and
 * what the plugin does when other clients of the same account log in or kick this one.
 */
package com.elvadex.plugin.nim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 1 and 14 (link events), and the permission gate in front of every call. */
@RunWith(RobolectricTestRunner.class)
public class LoginGateTest extends ImBase {

    @Test
    public void loginStatusAndLogout() {
        // An empty token fails with 302 and leaves the status at 0.
        assertEquals(302, err("loginNIM", "{'appKey':'k','account':'doctor1','token':''}"));
        assertEquals(0, ok("getOnlineStatus", "{}"));
        login("doctor1");
        assertEquals(1, ok("getOnlineStatus", "{}"));
        ok("logoutNIM", "{}");
        assertEquals(0, ok("getOnlineStatus", "{}"));
    }

    @Test
    public void deniedPermissionAnswersErrorAndGrantedOnesReplayTheCall() {
        page.allowPermissions = false;
        assertEquals("permission denied", err("getTotalUnreadCount", "{}"));
        // The refused call asked for four permissions at once.
        assertEquals(4, shadowOf(page.activity).getLastRequestedPermission().requestedPermissions.length);
        page.allowPermissions = true;
        // Once granted, the call goes through. A second call finds the permissions already held
        // and asks nothing, so the last request stays the same object.
        assertEquals(0, ok("getTotalUnreadCount", "{}"));
        ShadowActivity.PermissionsRequest asked = shadowOf(page.activity).getLastRequestedPermission();
        assertEquals(0, ok("getTotalUnreadCount", "{}"));
        assertSame(asked, shadowOf(page.activity).getLastRequestedPermission());
    }

    @Test
    public void unknownOrMalformedFunctionAnswersAnError() {
        assertTrue(String.valueOf(err("noSuchFunction", "{}")).contains("noSuchFunction"));
        // The argument is a bare string instead of a function object, which must also get status
        // 9.
        String id = page.exec("NeteaseIMPlugin", "imMethod", "[\"loginNIM\"]");
        assertEquals(9, page.last(id).status);
    }

    @Test
    public void olderClientsAreKickedAndAKickLogsOutLocally() throws Exception {
        login("doctor1");
        long now = System.currentTimeMillis();
        // The timestamps are one minute before and after now. Only the client that logged in
        // before this one is reported and then kicked, which leaves the newer one online.
        page.cloud("loginOtherClient", "iOS", "client-old", 2, now - 60000);
        page.cloud("loginOtherClient", "PC", "client-new", 4, now + 60000);
        assertEquals("client-old", ((JSONArray) events("onlineClientsListener").get(0)).getJSONObject(0).getString("clientIp"));
        JSONArray left = (JSONArray) page.cloud("otherClients");
        assertEquals(1, left.length());
        assertEquals("client-new", left.getJSONObject(0).getString("clientIp"));

        page.cloud("kickThisClient", "KICK_BY_OTHER_CLIENT");
        // A kick pushes connect state "3", and after the web client logs in the event list holds
        // two entries in all.
        assertEquals("3", last("onConnectStateListener"));
        page.cloud("loginOtherClient", "Web", "client-web", 16, now);
        assertEquals(2, events("onlineClientsListener").size());
    }
}
