// Stand-in for the Netease IM SDK's AudioAttachment: an audio file with its duration in ms ("dur").
package com.netease.nimlib.sdk.msg.attachment;

import java.io.File;
import java.util.Map;

public class AudioAttachment extends FileAttachment {
    private final long duration;

    public AudioAttachment(File file, long duration) {
        super(file, file.getName());
        this.duration = duration;
    }

    @Override
    protected Map<String, Object> fields() {
        Map<String, Object> m = super.fields();
        m.put("dur", duration);
        return m;
    }
}
