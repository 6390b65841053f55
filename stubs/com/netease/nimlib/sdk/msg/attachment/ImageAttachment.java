// Stand-in for the Netease IM SDK's ImageAttachment: an image file with its width and height, read from the file.
package com.netease.nimlib.sdk.msg.attachment;

import android.graphics.BitmapFactory;

import java.io.File;
import java.util.Map;

public class ImageAttachment extends FileAttachment {
    private final int width;
    private final int height;

    public ImageAttachment(File file, String displayName) {
        super(file, displayName);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), o);
        width = o.outWidth;
        height = o.outHeight;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** No thumbnail is made: the image stands for its own. */
    public String getThumbPath() {
        return getPath();
    }

    @Override
    protected Map<String, Object> fields() {
        Map<String, Object> m = super.fields();
        m.put("w", width);
        m.put("h", height);
        return m;
    }
}
