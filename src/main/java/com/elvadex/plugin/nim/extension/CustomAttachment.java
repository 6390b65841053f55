package com.elvadex.plugin.nim.extension;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * 自定义消息附件的基类，由CustomAttachParser从json构建
 */
public abstract class CustomAttachment implements MsgAttachment {

    /**
     * 从附件json中读取数据
     */
    public abstract void fromJson(JSONObject data);
}
