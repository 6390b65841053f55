/*
 * Starts a CheckUpdateTask in one of two modes: checkForDialog passes 1 and true, and
 * checkForNotification passes 2 and false.
 */
package com.tortevik.tadoctor.AppUpdate;

import android.content.Context;
import android.util.Log;

/**
 *功能描述:更新版本
 */
public class UpdateChecker {
    /**
     * 用于显示提示更新对话框
     * @param context
     */
    public static void checkForDialog(Context context) {
        if(context != null) {
            new CheckUpdateTask(context, 1, true).execute();
        }
        else {
            // A null context starts no task; the problem is only logged.
            Log.e("UpdateChecker", "The arg context is null");
        }
    }
    public static void checkForNotification(Context context) {
        if(context != null) {
            new CheckUpdateTask(context, 2, false).execute();
        }
        else {
            Log.e("UpdateChecker", "The arg context is null");
        }
    }

}
