/*
 * Shows the new-version dialog and starts the background download when the user accepts.
 */
package com.tortevik.tadoctor.AppUpdate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 *功能描述:更新提示对话框及下载入口
 */
public class UpdateDialog {

    /**
     * The positive button starts the download; the negative one has no listener and just closes
     * the dialog.
     */
    static void show(final Context context, String content, final String downloadUrl) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage(content)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToDownload(context, downloadUrl);
                    }
                })
                .setNegativeButton("关闭", null)
                .show();
    }

    /**
     * 后台下载安装包, 完成后打开安装界面
     */
    public static void goToDownload(Context context, String downloadUrl) {
        // Starts DownloadService with the URL; the installer opens after the download ends.
        context.startService(DownloadService.intent(context, downloadUrl));
    }
}
