package com.elvadex.plugin.nim.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * Keeps the attachment JSON as given and writes it back unchanged.
 */
public class DefaultCustomAttachment extends CustomAttachment {

    private JSONObject data;

    @Override
    public void fromJson(JSONObject data) {
        this.data = data;
    }

    @Override
    public String toJson(boolean send) {
        return CustomAttachParser.packData(data);
    }
}
