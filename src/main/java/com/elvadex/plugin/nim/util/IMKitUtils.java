/*
 * Shared helpers: pushing document events into the page, converting between org.json values and
 * maps, and deleting or copying files. Events go through one static CordovaWebView, so setWebView
 * must run before callBackJS or sendErrorToJs, or the push fails on the null view. Conversion and
 * copy failures are not thrown; they are reported to the page as an imError event built by
 * sendErrorToJs, and the caller gets whatever was built so far or false.
 */
package com.elvadex.plugin.nim.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件公用工具：向JS推送事件，JSON与Map的转换，文件操作
 */
public class IMKitUtils {

    /**
     * Set by NeteaseIMPlugin.initialize; every event goes through it.
     */
    private static CordovaWebView webView;

    public static void setWebView(CordovaWebView view) {
        webView = view;
    }

    /**
     * 向JS推送事件：触发名为name的document事件，data为事件携带的数据
     *
     * @param data JSONObject、JSONArray或字符串
     * @param name 事件名
     */
    public static void callBackJS(Object data, String name) {
        // Strings are quoted as JSON string literals, e.g. ab"c becomes "ab\"c"; other objects use
        // their text, so a JSONObject yields JSON and null yields null.
        String value = data instanceof String ? JSONObject.quote((String) data) : String.valueOf(data);
        // The name is placed between single quotes as given.
        webView.sendJavascript("cordova.fireDocumentEvent('" + name + "', " + value + ");");
    }

    /**
     * 向JS报告错误，事件名imError
     *
     * @param method  出错的位置
     * @param message 错误信息
     * @param data    相关的数据（消息id、账号等），可为null
     */
    public static void sendErrorToJs(String method, String message, String data) {
        JSONObject error = new JSONObject();
        try {
            error.put("method", method);
            error.put("message", message);
            // org.json's put with a null value leaves the key out, so a null data gives an event
            // without a data field.
            error.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callBackJS(error, "imError");
    }

    /**
     * Lists and maps become JSON arrays and objects; a null value leaves its key out.
     */
    public static JSONObject getJsonFromMap(Map<String, Object> map) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                Object value = entry.getValue();
                // JSONObject.wrap turns lists, maps and arrays into their JSON forms.
                json.put(entry.getKey(), value == null ? null : JSONObject.wrap(value));
            }
        } catch (JSONException e) {
            // The error is reported and the entries put before the failure are still returned.
            sendErrorToJs("IMKitUtils.getJsonFromMap", e.getMessage(), map.toString());
        }
        return json;
    }

    public static JSONArray getJSONArrayByList(List<String> list) {
        // Each string becomes one array element, in list order.
        return new JSONArray(list);
    }

    /**
     * JSON文本转为Map，嵌套的数组保留为org.json的JSONArray；空文本得到空Map
     */
    public static Map<String, Object> getMapFromString(String json) {
        Map<String, Object> map = new HashMap<>();
        // Null or empty text gives an empty map without parsing.
        if (json == null || json.isEmpty()) {
            return map;
        }
        try {
            JSONObject obj = new JSONObject(json);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values keep their org.json types, so nested objects stay JSONObject as well.
                map.put(key, obj.get(key));
            }
        } catch (JSONException e) {
            // Text that does not parse gives an imError event and an empty map.
            sendErrorToJs("IMKitUtils.getMapFromString", e.getMessage(), json);
        }
        return map;
    }

    /**
     * 删除文件，文件夹连同其内容一起删除
     */
    public static void deleteFile(File file) {
        // listFiles returns null for a plain file or an unreadable folder; then only the file
        // itself is deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children go first because a folder can only be deleted once it is empty.
                deleteFile(child);
            }
        }
        // The result of delete is not checked, so a failure stays silent.
        file.delete();
    }

    /**
     * 复制文件到destDir/fileName，文件夹不存在时创建
     *
     * @return 失败时为false
     */
    public static boolean copyFile(String srcPath, String destDir, String fileName) {
        File dir = new File(destDir);
        // An existing folder is used as is; otherwise it is created, and failing to create it
        // returns false before any stream is opened.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        // Both streams close on every path, including when a read or write throws.
        try (InputStream in = new FileInputStream(srcPath);
             OutputStream out = new FileOutputStream(new File(dir, fileName))) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            sendErrorToJs("IMKitUtils.copyFile", e.getMessage(), srcPath);
            return false;
        }
    }
}
