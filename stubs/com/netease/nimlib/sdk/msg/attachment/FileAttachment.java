// Stand-in for the Netease IM SDK's FileAttachment: a file sent with a message (local path, size, name,
// extension, and the key of the cloud stand-in's copy).
package com.netease.nimlib.sdk.msg.attachment;

import android.os.Environment;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimCloud;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class FileAttachment implements MsgAttachment, Cloneable {
    private String path;
    private String url;
    private final String fileName;
    private final String extension;
    private final long size;

    public FileAttachment(File file, String displayName) {
        String n = file.getName();
        path = file.getPath();
        size = file.length();
        fileName = displayName;
        extension = n.lastIndexOf('.') < 0 ? "" : n.substring(n.lastIndexOf('.') + 1);
    }

    /** The local file; null until a received file is downloaded. */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getExtension() {
        return extension;
    }

    /** Where a download puts the file: the SDK's folder under external storage. */
    public String getPathForSave() {
        return url == null ? null : Environment.getExternalStorageDirectory() + "/" + NIMClient.context.getPackageName()
                + "/nim/" + url + (extension.isEmpty() ? "" : "." + extension);
    }

    /** Stand-in internal: puts a copy of the local file at the cloud once; false when there is no file. */
    public boolean upload() {
        if (url != null) return true;
        File src = new File(path == null ? "" : path);
        if (!src.isFile()) return false;
        String key = UUID.randomUUID().toString();
        File dst = new File(NIMClient.context.getCacheDir(), "nim-cloud/" + key);
        try {
            dst.getParentFile().mkdirs();
            Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            return false;
        }
        NimCloud.files.put(key, dst);
        url = key;
        return true;
    }

    /** Stand-in internal: a copy of these file facts. */
    public FileAttachment copy() {
        try {
            return (FileAttachment) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    protected Map<String, Object> fields() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", fileName);
        m.put("size", size);
        m.put("ext", extension);
        m.put("url", url);
        return m;
    }

    @Override
    public String toJson(boolean send) {
        return new JSONObject(fields()).toString();
    }
}
