// Stand-in for the Netease IM SDK's MsgAttachmentParser: builds a custom message's attachment from its JSON text.
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachmentParser {
    MsgAttachment parse(String attach);
}
