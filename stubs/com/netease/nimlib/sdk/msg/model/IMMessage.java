// Stand-in for the Netease IM SDK's IMMessage: one message, as built, sent, stored or received.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimCloud;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A concrete class with a public constructor here, unlike the SDK, where IMMessage is an interface
 * whose instances come from MessageBuilder.
 */
public class IMMessage implements Cloneable {
    private final String uuid = UUID.randomUUID().toString();
    private final MsgTypeEnum msgType;
    private final SessionTypeEnum sessionType;
    private String fromAccount;
    private String fromNick;
    private int fromClientType;
    private String sessionId;
    private String content;
    private String pushContent;
    private long time = System.currentTimeMillis();
    private MsgDirectionEnum direct = MsgDirectionEnum.Out;
    private MsgStatusEnum status = MsgStatusEnum.sending;
    private AttachStatusEnum attachStatus = AttachStatusEnum.def;
    private MsgAttachment attachment;
    private Map<String, Object> remoteExtension;
    private Map<String, Object> localExtension;
    private CustomMessageConfig config;
    private MemberPushOption memberPushOption;

    /** Stand-in internal: a message from an account to a session (an account or a team), as its sender sees it. */
    public IMMessage(String from, String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType, String content, MsgAttachment attachment) {
        setFromAccount(from);
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.msgType = msgType;
        this.content = content;
        this.attachment = attachment;
    }

    /** Stand-in internal: a copy with its own attachment file facts and extension maps. */
    public IMMessage copy() {
        try {
            IMMessage m = (IMMessage) super.clone();
            if (attachment instanceof FileAttachment) m.attachment = ((FileAttachment) attachment).copy();
            if (remoteExtension != null) m.remoteExtension = new HashMap<>(remoteExtension);
            if (localExtension != null) m.localExtension = new HashMap<>(localExtension);
            return m;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stand-in internal: a copy of a cloud message as the given account's client sees it. */
    public IMMessage copyFor(String account) {
        IMMessage m = copy();
        if (!fromAccount.equals(account)) {
            m.direct = MsgDirectionEnum.In;
            m.status = MsgStatusEnum.unread;
            if (sessionType == SessionTypeEnum.P2P) m.sessionId = fromAccount;
        }
        return m;
    }

    /** Stand-in internal: whether this cloud message belongs to the account's session with sessionId. */
    public boolean inSession(String account, String sessionId, SessionTypeEnum type) {
        if (type != sessionType) return false;
        if (type != SessionTypeEnum.P2P) return this.sessionId.equals(sessionId);
        return fromAccount.equals(account) ? this.sessionId.equals(sessionId)
                : fromAccount.equals(sessionId) && this.sessionId.equals(account);
    }

    public String getUuid() {
        return uuid;
    }

    public String getSessionId() {
        return sessionId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    /** The sender, with its nick at the cloud; client type 1 (Android) when it is this client's account. */
    public void setFromAccount(String from) {
        NimUserInfo user = from == null ? null : NimCloud.users.get(from);
        fromAccount = from;
        fromNick = user == null ? null : user.getName();
        // Gives 1 for this client's own account and 0 for every other sender, unlike the SDK,
        // which reports the client type the sender actually used.
        fromClientType = from != null && from.equals(NIMClient.account) ? 1 : 0;
    }

    public String getFromNick() {
        return fromNick;
    }

    public int getFromClientType() {
        return fromClientType;
    }

    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    public MsgDirectionEnum getDirect() {
        return direct;
    }

    public MsgStatusEnum getStatus() {
        return status;
    }

    public void setStatus(MsgStatusEnum status) {
        this.status = status;
    }

    public AttachStatusEnum getAttachStatus() {
        return attachStatus;
    }

    public void setAttachStatus(AttachStatusEnum attachStatus) {
        this.attachStatus = attachStatus;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPushContent() {
        return pushContent;
    }

    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    /** Nothing here sets a push payload. */
    public Map<String, Object> getPushPayload() {
        // Always null here, unlike the SDK, where it returns the payload stored with
        // setPushPayload, a setter this stub does not have.
        return null;
    }

    public MsgAttachment getAttachment() {
        return attachment;
    }

    public void setAttachment(MsgAttachment attachment) {
        this.attachment = attachment;
    }

    public Map<String, Object> getRemoteExtension() {
        return remoteExtension;
    }

    public void setRemoteExtension(Map<String, Object> remoteExtension) {
        this.remoteExtension = remoteExtension;
    }

    public Map<String, Object> getLocalExtension() {
        return localExtension;
    }

    public void setLocalExtension(Map<String, Object> localExtension) {
        this.localExtension = localExtension;
    }

    public CustomMessageConfig getConfig() {
        return config;
    }

    public void setConfig(CustomMessageConfig config) {
        this.config = config;
    }

    public MemberPushOption getMemberPushOption() {
        return memberPushOption;
    }

    public void setMemberPushOption(MemberPushOption memberPushOption) {
        this.memberPushOption = memberPushOption;
    }
}
