/*
 * Downloads the update package on IntentService's worker thread, one intent at a time. intent()
 * builds the request with the URL extra, and notice() gives the shared notification builder used
 * here and by CheckUpdateTask. The download streams into files/update/update.apk, refreshing a
 * progress notification each time the whole percent changes. A failure replaces it with a failure
 * notification and stops; success removes it and opens the system installer through a FileProvider
 * URI.
 */
package com.tortevik.tadoctor.AppUpdate;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 *功能描述:后台下载安装包到应用目录, 通知栏显示进度, 完成后打开系统安装界面
 */
public class DownloadService extends IntentService {
    private static final String TAG = "DownloadService";
    private static final String EXTRA_URL = "url";
    private static final String CHANNEL_ID = "app_update";
    /**
     * Shared with CheckUpdateTask so the offer, progress and failure notices use one slot.
     */
    static final int NOTIFY_ID = 1001;

    public DownloadService() {
        // The name given to IntentService is used for its worker thread.
        super(TAG);
    }

    static Intent intent(Context context, String url) {
        return new Intent(context, DownloadService.class).putExtra(EXTRA_URL, url);
    }

    /**
     * 更新通知(含通知渠道)
     */
    static NotificationCompat.Builder notice(Context context) {
        // Channels exist only from Android O; creating one again with the same id does not add a
        // second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "应用更新", NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(context, CHANNEL_ID).setSmallIcon(android.R.drawable.stat_sys_download);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra(EXTRA_URL);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = notice(this).setContentTitle("正在下载更新").setOngoing(true);
        manager.notify(NOTIFY_ID, builder.setProgress(100, 0, false).build());
        // A fixed path, so each download overwrites the previous package.
        File apk = new File(new File(getFilesDir(), "update"), "update.apk");
        HttpURLConnection http = null;
        try {
            apk.getParentFile().mkdirs();
            http = (HttpURLConnection) new URL(url).openConnection();
            // Returns -1 when the server sends no length; progress then stays at 0 until the end.
            int length = http.getContentLength();
            try (InputStream in = http.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buffer = new byte[8192];
                int n, done = 0, percent = 0;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Notifies only when the whole percent changes, e.g. with 1,000,000 bytes two
                    // 8192-byte reads reach 16384 bytes, 1%; the 100L keeps done*100 from
                    // overflowing int for large files.
                    if (length > 0 && done * 100L / length != percent) {
                        percent = (int) (done * 100L / length);
                        manager.notify(NOTIFY_ID, builder.setProgress(100, percent, false).build());
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "download error: " + url, e);
            // The notice stops being ongoing and loses its bar so the user can dismiss it.
            manager.notify(NOTIFY_ID, builder.setContentTitle("下载失败").setContentText(url)
                    .setOngoing(false).setProgress(0, 0, false).build());
            return;
        } finally {
            // Runs on success and failure, after the streams are closed.
            if (http != null) http.disconnect();
        }
        // The progress notice goes before the installer opens.
        manager.cancel(NOTIFY_ID);
        // The authority must match a FileProvider the app declares, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed to start an activity from a service; the read grant lets the
        // installer open the content URI.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(install);
    }
}
