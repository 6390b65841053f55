/*
 * Turns a custom message attachment's JSON text into a DefaultCustomAttachment and serializes a
 * JSON object back to text; parse failures go to IMKitUtils.sendErrorToJs and yield null.
 */
package com.elvadex.plugin.nim.extension;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elvadex.plugin.nim.util.IMKitUtils;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

public class CustomAttachParser implements MsgAttachmentParser {

    @Override
    public MsgAttachment parse(String json) {
        CustomAttachment attachment = null;
        try {
            // 解析json字符串
            JSONObject obj = JSON.parseObject(json);
            // 根据具体业务，构建自定义消息对象
            attachment = new DefaultCustomAttachment();
            attachment.fromJson(obj);
        } catch (Exception e) {
            IMKitUtils.sendErrorToJs("CustomAttachParser.parse", e.getMessage(), json);
        }
        return attachment;
    }


    /**
     * A null argument serializes as an empty object, "{}".
     */
    public static String packData(JSONObject data) {
        JSONObject create = new JSONObject();
        if (data != null) {
            create = data;
        }
        return create.toJSONString();
    }

}
