/*
 * Drives the app-update flow against a local HttpServer on a free port. The server serves a fixed
 * APK body and a version JSON that each test sets, and CheckUpdateTask.UPDATE_URL points at that
 * JSON. The tests go through the update plugin action, the dialog and notification paths of
 * UpdateChecker, and UpdateDialog.goToDownload. They then count installer intents in page.started,
 * and each installer must read back exactly the served bytes through its FileProvider URI.
 * Notifications are looked up by DownloadService.NOTIFY_ID, and dialogs are picked by the update
 * message they show.
 */
package com.tortevik.tadoctor.AppUpdate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tortevik.tadoctor.example.Page;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    /**
     * Installers must read back these bytes exactly. Nothing else depends on their values.
     */
    private static final byte[] APK = {'P', 'K', 3, 4, 1, 2};
    private HttpServer server;
    private String base;
    private String updateJson;
    private Page page;

    @Before
    public void setUp() throws Exception {
        // FileProvider caches its roots statically; each Robolectric test has another files dir
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", ex -> reply(ex, APK));
        // updateJson is read on each request, so a test can change the answer between checks
        // without restarting the server.
        server.createContext("/update.json", ex -> reply(ex, updateJson.getBytes(StandardCharsets.UTF_8)));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The URL is static. The test at 317 points it elsewhere, and this line restores it before
        // every test.
        CheckUpdateTask.UPDATE_URL = base + "/update.json";
        page = Page.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void reply(HttpExchange ex, byte[] body) throws IOException {
        // The declared length equals the body length, so the client receives the whole body before
        // the stream closes.
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private void version(int code) {
        // The message is the text that dialog(false) and the notification checks match. The tests
        // expect versionCode 1 to get no offer and 2 to get one.
        updateJson = "{\"versionCode\":" + code + ",\"updateMessage\":\"修复若干问题\",\"url\":\"" + base + "/app.apk\"}";
    }

    /** The installers opened so far; each must read back the served APK through its content URI. */
    private int installers() throws Exception {
        int n = 0;
        for (Intent i : page.started) {
            if (!Intent.ACTION_VIEW.equals(i.getAction())) continue;
            assertEquals("application/vnd.android.package-archive", i.getType());
            assertEquals("com.tortevik.tadoctor.fileprovider", i.getData().getAuthority());
            assertTrue((i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            try (InputStream in = page.activity.getContentResolver().openInputStream(i.getData())) {
                assertArrayEquals(APK, in.readAllBytes());
            }
            n++;
        }
        return n;
    }

    private Notification notice() {
        // Returns null when nothing with that id has been posted.
        return shadowOf(page.activity.getSystemService(NotificationManager.class)).getNotification(DownloadService.NOTIFY_ID);
    }

    /** The shown dialog of that kind (Cordova's load-timeout error dialogs of earlier tests may show too). */
    private Dialog dialog(boolean progress) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // A progress dialog is returned even after dismissal. An alert is returned only while
            // it is showing and carries the update message.
            if (progress ? d instanceof ProgressDialog : d.isShowing() && d instanceof AlertDialog
                    && "修复若干问题".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) return d;
        }
        return null;
    }

    @Test
    public void updateDownloadsAndOpensInstaller() throws Exception {
        String id = page.exec("AppUpdatePlugin", "update", "[\"" + base + "/app.apk\"]");
        assertEquals(1, page.last(id).status);
        assertEquals(1, installers());
        // A direct update with a URL installs without posting any notification.
        assertNull(notice());

        id = page.exec("AppUpdatePlugin", "update", "[]");
        // Empty arguments fail with status 9 and the failure text.
        assertEquals(9, page.last(id).status);
        assertEquals("更新失败", page.last(id).payload);
    }

    @Test
    public void checkersOfferTheNewerVersionOnly() throws Exception {
        version(1);
        UpdateChecker.checkForDialog(page.activity);
        UpdateChecker.checkForNotification(page.activity);
        page.settle();
        // The dialog check showed and then dismissed its progress dialog, and version 1 produced
        // neither an offer alert nor a notification.
        assertFalse(dialog(true).isShowing());
        assertNull(dialog(false));
        assertNull(notice());

        version(2);
        UpdateChecker.checkForDialog(page.activity);
        page.settle();
        AlertDialog dialog = (AlertDialog) dialog(false);
        // Accepting the offer downloads and opens one installer.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        page.settle();
        assertEquals(1, installers());

        UpdateChecker.checkForNotification(page.activity);
        page.settle();
        Notification n = notice();
        assertEquals("修复若干问题", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification shows the update message, and sending its content intent opens a second
        // installer.
        n.contentIntent.send();
        page.settle();
        assertEquals(2, installers());
    }

    @Test
    public void olderVersionBadJsonOrNoAnswerShowNothing() {
        // An older versionCode and unparsable JSON are each fetched without leaving a
        // notification.
        for (String json : new String[]{"{\"versionCode\":0,\"updateMessage\":\"旧\",\"url\":\"x\"}", "not json"}) {
            updateJson = json;
            UpdateChecker.checkForNotification(page.activity);
            page.settle();
        }
        // The server has no context for /none, so this check gets no usable answer.
        CheckUpdateTask.UPDATE_URL = base + "/none";
        UpdateChecker.checkForNotification(page.activity);
        page.settle();
        assertNull(notice());
    }

    @Test
    public void failedDownloadSaysSoAndInstallsNothing() throws Exception {
        UpdateDialog.goToDownload(page.activity, base + "/missing.apk");
        page.settle();
        // A missing APK leaves a notification titled with the failure text and opens no installer.
        assertEquals("下载失败", notice().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(0, installers());
    }
}
