// Stand-in for the Netease IM SDK's SystemMessage: a notice from the cloud (friend request, team invite).
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;

public class SystemMessage {
    private final long messageId;
    private final SystemMessageType type;
    private final String targetId;
    private final String fromAccount;
    private final String content;
    private final Object attachObject;
    private final long time = System.currentTimeMillis();

    public SystemMessage(long messageId, SystemMessageType type, String targetId, String fromAccount, String content, Object attachObject) {
        this.messageId = messageId;
        this.type = type;
        this.targetId = targetId;
        this.fromAccount = fromAccount;
        this.content = content;
        this.attachObject = attachObject;
    }

    public long getMessageId() {
        return messageId;
    }

    public SystemMessageType getType() {
        return type;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public long getTime() {
        return time;
    }

    /** A new notice is unread and not yet handled. */
    public boolean isUnread() {
        // Always true here, unlike the SDK, where setUnread changes it.
        return true;
    }

    public SystemMessageStatus getStatus() {
        // Always init here, unlike the SDK, where setStatus changes it.
        return SystemMessageStatus.init;
    }

    public String getContent() {
        return content;
    }

    public Object getAttachObject() {
        return attachObject;
    }
}
