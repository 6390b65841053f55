// Stand-in for the Netease IM SDK's MsgAttachment: a message's attachment, as JSON text.
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachment {
    String toJson(boolean send);
}
