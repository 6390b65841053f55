/*
 * Checks for a newer build in the background and offers it. onPreExecute on the UI thread may show
 * a progress dialog, doInBackground fetches UPDATE_URL through HttpUtils, and onPostExecute closes
 * the dialog, reads the reply's versionCode, updateMessage and url, and compares versionCode with
 * the installed one. Only when the remote number is higher does type 2 post a notification whose
 * tap starts DownloadService, or type 1 open UpdateDialog; other types do nothing. Any failure
 * while reading the reply is logged and nothing is shown.
 */
package com.tortevik.tadoctor.AppUpdate;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

/**
 *功能描述:检查更新, type 1 弹出对话框, type 2 发通知
 */
public class CheckUpdateTask extends AsyncTask<Void, Void, String> {
    private static final String TAG = "CheckUpdateTask";

    // 更新信息地址, 返回 {"versionCode":2,"updateMessage":"更新内容","url":"安装包地址"}
    public static String UPDATE_URL = "YOUR_UPDATE_URL";

    /**
     * Only set when showProgressDialog was true; onPostExecute checks for null.
     */
    private ProgressDialog dialog;
    private Context mContext;
    private int mType;
    private boolean mShowProgressDialog;

    CheckUpdateTask(Context context, int type, boolean showProgressDialog) {
        this.mContext = context;
        this.mType = type;
        this.mShowProgressDialog = showProgressDialog;
    }

    @Override
    protected void onPreExecute() {
        if (mShowProgressDialog) {
            dialog = new ProgressDialog(mContext);
            dialog.setMessage("正在检查更新...");
            dialog.show();
        }
    }

    @Override
    protected String doInBackground(Void... args) {
        return HttpUtils.get(UPDATE_URL);
    }

    @Override
    protected void onPostExecute(String result) {
        // Closed before parsing, so the dialog goes away even when the reply is bad.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        try {
            // A null or malformed reply throws here and lands in the catch below.
            JSONObject obj = new JSONObject(result);
            int versionCode = obj.getInt("versionCode");
            String updateMessage = obj.getString("updateMessage");
            String apkUrl = obj.getString("url");
            int myVersionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
            // Strictly greater only: e.g. remote 2 against installed 1 offers the update, while 2
            // against 2 does nothing.
            if (versionCode > myVersionCode) {
                if (mType == 2) {
                    showNotification(updateMessage, apkUrl);
                } else if (mType == 1) {
                    UpdateDialog.show(mContext, updateMessage, apkUrl);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "check update error: " + result, e);
        }
    }

    /**
     * 新版本通知, 点击开始下载
     */
    private void showNotification(String updateMessage, String apkUrl) {
        // FLAG_UPDATE_CURRENT with request code 0 lets a later check replace the URL extra; newer
        // Android versions require FLAG_IMMUTABLE or FLAG_MUTABLE.
        PendingIntent pendingIntent = PendingIntent.getService(mContext, 0, DownloadService.intent(mContext, apkUrl),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Shares NOTIFY_ID with the download, so its progress notification takes this one's place.
        manager.notify(DownloadService.NOTIFY_ID, DownloadService.notice(mContext)
                .setContentTitle("发现新版本")
                .setContentText(updateMessage)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }
}
