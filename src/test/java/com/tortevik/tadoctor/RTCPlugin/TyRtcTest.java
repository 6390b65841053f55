/*
 * Tests the TyRtc plugin: login, outgoing and incoming video calls, call collisions, group calls,
 * network loss and logout, all driven through page.exec and the page's fake cloud. Before each
 * test, the static singletons of RTCHelper and RTCCallHelper are cleared through reflection. A
 * receiver is registered that collects the mCListener extra of each com.tortevik.incall broadcast
 * into states. The receive channel is opened with receiveVideoMessage, and events later reads its
 * TyMessage payloads. Call screens are fetched with page.screen and checked through their views,
 * the audio mode and RTCHelper's current call.
 */
package com.tortevik.tadoctor.RTCPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.tortevik.tadoctor.R;
import com.tortevik.tadoctor.RTCPlugin.helper.RTCCallHelper;
import com.tortevik.tadoctor.RTCPlugin.helper.RTCHelper;
import com.tortevik.tadoctor.RTCPlugin.video.RTCVideoInActivity;
import com.tortevik.tadoctor.RTCPlugin.video.RTCVideoOutActivity;
import com.tortevik.tadoctor.example.Page;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import rtc.sdk.iface.Connection;

@RunWith(RobolectricTestRunner.class)
public class TyRtcTest {
    private Page page;
    private String channel;
    /**
     * Holds the extras in broadcast order. A broadcast without the extra adds -1.
     */
    private final List<Integer> states = new ArrayList<>();

    @Before
    public void start() throws Exception {
        // RTCHelper and RTCCallHelper are singletons that outlive a test: each test starts without them
        // and without the context RTCHelper keeps statically.
        for (Field f : new Field[]{RTCHelper.class.getDeclaredField("sInstance"),
                RTCHelper.class.getDeclaredField("mContext"), RTCCallHelper.class.getDeclaredField("sInstance")}) {
            // The fields are private and static, so they must be made accessible and set with a
            // null receiver.
            f.setAccessible(true);
            f.set(null, null);
        }
        page = Page.start();
        page.activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getIntExtra("mCListener", -1));
            }
        }, new IntentFilter("com.tortevik.incall"), Context.RECEIVER_NOT_EXPORTED);
        // Every later TyMessage arrives as a kept result on this channel id.
        channel = page.exec("TyRtc", "receiveVideoMessage", "[]");
    }

    private String login(String user) {
        // Sends the user and a display name of "Dr " plus that user.
        return page.exec("TyRtc", "login", "[\"" + user + "\",\"Dr " + user + "\"]");
    }

    /** The TyMessage texts the receive channel got after initSuccess. */
    private List<String> events() throws Exception {
        List<String> list = new ArrayList<>();
        for (Page.Msg m : page.results(channel)) {
            // Results without TyMessage, such as initSuccess, are skipped.
            if (((JSONObject) m.payload).has("TyMessage")) list.add(((JSONObject) m.payload).getString("TyMessage"));
        }
        return list;
    }

    private RTCVideoOutActivity video(String remote) {
        String id = page.exec("TyRtc", "video", "[\"" + remote + "\",\"Dr A\",\"M\",\"a.png\",1]");
        assertEquals(1, page.last(id).status);
        return page.screen(RTCVideoOutActivity.class);
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private AudioManager audio() {
        return (AudioManager) page.activity.getSystemService(Context.AUDIO_SERVICE);
    }

    @Test
    public void receiveVideoMessageOpensTheChannel() throws Exception {
        Page.Msg m = page.last(channel);
        assertEquals(1, m.status);
        // keep is set, so the channel stays open for the events that follow.
        assertTrue(m.keep);
        assertEquals("initSuccess", ((JSONObject) m.payload).getString("result"));
    }

    @Test
    public void loginFetchesTokenAndCreatesDevice() throws Exception {
        login("doc1");
        assertEquals(List.of("{\"status\":\"LOGINSUCESS\"}"), events());
        // The fetched token is stored under rtc_token in the default preferences.
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(page.activity).getString("rtc_token", null));
    }

    @Test
    public void refusedTokenAnswersLoginErrorAndMissingDeviceDropsClient() throws Exception {
        // An empty user makes the token fetch fail, answering status 9 with the token error text.
        String id = login("");
        assertEquals(9, page.last(id).status);
        assertEquals("获取token错误", page.last(id).payload);
        // A token without a user finds no device, drops the client and sends no event. A later
        // login still succeeds.
        RTCHelper.getInstance().disposeSipRegister("token-without-user");
        assertNull(RTCHelper.getInstance().getRtcClient());
        assertTrue(events().isEmpty());
        login("doc1");
        assertEquals(List.of("{\"status\":\"LOGINSUCESS\"}"), events());
    }

    @Test
    public void refusedInitAnswersLoginErrorAndALaterLoginWorks() throws Exception {
        // refuseInit makes client init fail, and the flag is cleared so the next login goes
        // through.
        page.cloud("refuseInit", true);
        String id = login("doc1");
        assertEquals("RTCClient Init error", page.last(id).payload);
        page.cloud("refuseInit", false);
        login("doc1");
        assertEquals(List.of("{\"status\":\"LOGINSUCESS\"}"), events());
    }

    @Test
    public void videoPlacesCallShowsStateAndHangsUp() throws Exception {
        assertTrue(video("pat1").isFinishing());
        login("doc1");
        RTCVideoOutActivity screen = video("pat1");
        JSONObject info = new JSONObject(RTCHelper.getInstance().getMCall().info());
        assertTrue(info.getString("uri").contains("pat1"));
        // The three middle video arguments reach the call info joined by semicolons.
        assertEquals("Dr A;M;a.png", info.getString("ci"));
        assertEquals("正在呼叫…", text(screen, R.id.rtc_out_state));
        page.cloud("answerCall");
        assertEquals("通话中", text(screen, R.id.rtc_out_state));
        screen.findViewById(R.id.rtc_out_hangup).performClick();
        // settle lets the hang-up finish before the screen is checked.
        page.settle();
        assertTrue(screen.isDestroyed());
        assertNull(RTCHelper.getInstance().getMCall());
    }

    @Test
    public void placedCallEndsWhenTheCalleeHangsUp() {
        login("doc1");
        RTCVideoOutActivity screen = video("pat1");
        // A remote hang-up destroys the screen without any settle.
        page.cloud("hangUpCall");
        assertTrue(screen.isDestroyed());
        assertNull(RTCHelper.getInstance().getMCall());
    }

    private RTCVideoInActivity callIn(String user) {
        // Delivers an incoming call with the user, a nick, two profile values and a trailing 1.
        page.cloud("callIn", user, "Nick " + user, "F", "p.png", 1);
        return page.screen(RTCVideoInActivity.class);
    }

    @Test
    public void incomingCallRingsThroughReceiverServiceAndScreenAndIsAccepted() {
        login("doc1");
        RTCVideoInActivity screen = callIn("pat2");
        assertEquals("Nick pat2", text(screen, R.id.rtc_in_nick));
        // Ringing switches to ringtone mode with the speaker on, and accepting returns to normal
        // mode.
        assertEquals(AudioManager.MODE_RINGTONE, audio().getMode());
        assertTrue(audio().isSpeakerphoneOn());
        screen.findViewById(R.id.rtc_in_accept).performClick();
        page.settle();
        assertEquals(AudioManager.MODE_NORMAL, audio().getMode());
        assertEquals("通话中", text(screen, R.id.rtc_in_state));
        page.cloud("hangUpCall");
        assertTrue(screen.isDestroyed());
        // The receiver saw four broadcasts in this order over ringing, acceptance and the remote
        // hang-up.
        assertEquals(List.of(0, 1, 3, 2), states);
    }

    @Test
    public void incomingCallHungUpOnScreen() {
        login("doc1");
        RTCVideoInActivity screen = callIn("pat2");
        screen.findViewById(R.id.rtc_in_hangup).performClick();
        page.settle();
        assertEquals(AudioManager.MODE_NORMAL, audio().getMode());
        assertTrue(screen.isDestroyed());
        assertNull(RTCHelper.getInstance().getMCall());
    }

    @Test
    public void callDuringCallIsRejected() throws Exception {
        login("doc1");
        RTCVideoInActivity first = callIn("pat2");
        Connection call = RTCHelper.getInstance().getMCall();
        // A second incoming call leaves the first screen and call in place.
        assertSame(first, callIn("pat3"));
        assertSame(call, RTCHelper.getInstance().getMCall());
        assertTrue(call.info().contains("pat2"));
    }

    @Test
    public void reCallRequestRedialsOnlyForTheCalledUser() {
        login("doc1");
        RTCVideoOutActivity screen = video("pat1");
        Connection first = RTCHelper.getInstance().getMCall();
        // A reCallRequest from someone other than the callee changes nothing.
        page.cloud("sendIm", "pat9", "", "reCallRequest");
        assertSame(first, RTCHelper.getInstance().getMCall());
        page.cloud("sendIm", "pat1", "", "reCallRequest");
        Connection second = RTCHelper.getInstance().getMCall();
        // A request from the callee places a new Connection with the same info, and the screen
        // stays open.
        assertNotSame(first, second);
        assertEquals(first.info(), second.info());
        assertFalse(screen.isFinishing());
        page.cloud("answerCall");
        assertEquals("通话中", text(screen, R.id.rtc_out_state));
    }

    @Test
    public void groupCallTakenWhenFreeRejectedDuringCall() {
        login("doc1");
        // A group call is taken while idle and cleared by hangUpCall. During a video call, a new
        // one is not taken.
        page.cloud("startGroupCall", "g1", "Team", "pat3", 1, 1);
        assertNotNull(RTCHelper.getInstance().getMGroupCall());
        page.cloud("hangUpCall");
        assertNull(RTCHelper.getInstance().getMGroupCall());
        video("pat1");
        page.cloud("startGroupCall", "g2", "Team", "pat3", 1, 1);
        assertNull(RTCHelper.getInstance().getMGroupCall());
    }

    @Test
    public void noNetworkHangsUpAndLogoutFaultIsReported() throws Exception {
        login("doc1");
        RTCVideoOutActivity screen = video("pat1");
        page.cloud("loseNetwork");
        assertTrue(screen.isDestroyed());
        page.cloud("logoutFault");
        // Logout faults reach the channel as DEVICELOGOUT, the last event.
        assertEquals("{\"status\":\"DEVICELOGOUT\"}", events().get(events().size() - 1));
    }

    @Test
    public void logoutEndsCallAndLeavesTheCloud() {
        login("doc1");
        RTCVideoOutActivity screen = video("pat1");
        page.exec("TyRtc", "logout", "[]");
        assertTrue(screen.isDestroyed());
        // After logout, an incoming call opens no screen.
        assertNull(callIn("pat2"));
    }
}
