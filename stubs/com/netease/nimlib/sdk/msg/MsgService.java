// Stand-in for the Netease IM SDK's MsgService: sending through the cloud stand-in, the local message store (apart
// from the cloud's history), recent contacts and unread counts.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimCloud;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** Failure codes: 408 not logged in, 414 no file to send or no anchor, 403 not one's own message, 404 the cloud has no such file. */
public class MsgService {
    public static final String MSG_CHATTING_ACCOUNT_NONE = null;
    /**
     * Held in memory only and shared by every account that logs in here, while the SDK keeps its
     * messages in a local database for each account that survives a restart.
     */
    private final List<IMMessage> store = new ArrayList<>();
    private final List<Recent> recents = new ArrayList<>();
    private MsgAttachmentParser parser;
    private String chatting;
    private SessionTypeEnum chattingType;

    private static MsgServiceObserve obs() {
        return NIMClient.getService(MsgServiceObserve.class);
    }

    private static <T> InvocationFuture<T> code(int code) {
        return InvocationFuture.of(code, null);
    }

    public void registerCustomAttachmentParser(MsgAttachmentParser p) {
        parser = p;
    }

    /** The cloud keeps the message (and a copy of its file); the local store keeps it, sent or failed. */
    public InvocationFuture<Void> sendMessage(IMMessage msg, boolean resend) {
        MsgAttachment a = msg.getAttachment();
        int code = NIMClient.account == null ? 408 : a instanceof FileAttachment && !((FileAttachment) a).upload() ? 414 : 200;
        msg.setStatus(code == 200 ? MsgStatusEnum.success : MsgStatusEnum.fail);
        if (code == 200) {
            msg.setFromAccount(NIMClient.account); // a message built before login is sent by the account now in
            if (a instanceof FileAttachment) msg.setAttachStatus(AttachStatusEnum.transferred);
            IMMessage c = msg.copy();
            if (msg.getMsgType() == MsgTypeEnum.custom && a != null) {
                String text = a.toJson(true); // the cloud keeps a custom attach as its JSON text
                c.setAttachment(send -> text);
            }
            NimCloud.history.removeIf(m -> m.getUuid().equals(msg.getUuid()));
            NimCloud.history.add(c);
        }
        keep(msg);
        NIMClient.tell(obs().status, msg.copy());
        return code(code);
    }

    /** Copies the cloud's copy of the file to the attachment's save path and marks it transferred. */
    public InvocationFuture<Void> downloadAttachment(IMMessage msg, boolean thumb) {
        if (NIMClient.account == null) return code(408);
        try {
            if (!fetch(msg)) return code(404);
        } catch (IOException e) {
            return new InvocationFuture<>(1000, null, e);
        }
        update(msg);
        NIMClient.tell(obs().status, msg.copy());
        return code(200);
    }

    private boolean fetch(IMMessage m) throws IOException {
        FileAttachment a = m.getAttachment() instanceof FileAttachment ? (FileAttachment) m.getAttachment() : null;
        File src = a == null ? null : NimCloud.files.get(a.getUrl());
        if (src == null) return false;
        File dst = new File(a.getPathForSave());
        dst.getParentFile().mkdirs();
        Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
        a.setPath(dst.getPath());
        m.setAttachStatus(AttachStatusEnum.transferred);
        return true;
    }

    /** Own messages only: gone from the cloud and the local store. */
    public InvocationFuture<Void> revokeMessage(IMMessage msg) {
        String me = NIMClient.account;
        if (me == null) return code(408);
        if (!me.equals(msg.getFromAccount())) return code(403);
        NimCloud.history.removeIf(m -> m.getUuid().equals(msg.getUuid()));
        store.removeIf(m -> m.getUuid().equals(msg.getUuid()));
        return code(200);
    }

    /** The cloud records that the account read the session up to the message's time. */
    public InvocationFuture<Void> sendMessageReceipt(String sessionId, IMMessage msg) {
        if (NIMClient.account == null) return code(408);
        NimCloud.receipts.put(NIMClient.account + "|" + sessionId, msg.getTime());
        return code(200);
    }

    public void updateIMMessageStatus(IMMessage msg) {
        IMMessage s = find(msg.getUuid());
        if (s != null) s.setStatus(msg.getStatus());
    }

    public void updateIMMessage(IMMessage msg) {
        update(msg);
    }

    public List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
        return store.stream().filter(m -> uuids.contains(m.getUuid())).map(IMMessage::copy).collect(Collectors.toList());
    }

    /** The local store's messages of the anchor's session before it, at most limit, newest first unless asc. */
    public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc) {
        if (anchor == null) return code(414);
        Stream<IMMessage> s = store.stream().filter(m -> m.getSessionId().equals(anchor.getSessionId()) && m.getSessionType() == anchor.getSessionType());
        return InvocationFuture.of(200, older(s, anchor, limit, asc).stream().map(IMMessage::copy).collect(Collectors.toList()));
    }

    /** The cloud's history of the anchor's session before it, newest first; persist copies it into the local store. */
    public InvocationFuture<List<IMMessage>> pullMessageHistory(IMMessage anchor, int limit, boolean persist) {
        if (anchor == null) return code(414);
        String me = NIMClient.account;
        if (me == null) return code(408);
        Stream<IMMessage> s = NimCloud.history.stream().filter(m -> m.inSession(me, anchor.getSessionId(), anchor.getSessionType()));
        List<IMMessage> l = older(s, anchor, limit, false).stream().map(this::view).collect(Collectors.toList());
        if (persist) for (IMMessage m : l) if (find(m.getUuid()) == null) store.add(m.copy());
        return InvocationFuture.of(200, l);
    }

    private static List<IMMessage> older(Stream<IMMessage> s, IMMessage anchor, int limit, boolean asc) {
        List<IMMessage> l = s.filter(m -> m.getTime() <= anchor.getTime() && !m.getUuid().equals(anchor.getUuid()))
                .sorted(Comparator.comparingLong(IMMessage::getTime)).collect(Collectors.toList());
        l = new ArrayList<>(l.subList(Math.max(0, l.size() - limit), l.size()));
        if (!asc) Collections.reverse(l);
        return l;
    }

    public void deleteChattingHistory(IMMessage msg) {
        if (msg != null) store.removeIf(m -> m.getUuid().equals(msg.getUuid()));
    }

    public void clearChattingHistory(String account, SessionTypeEnum type) {
        store.removeIf(m -> m.getSessionId().equals(account) && m.getSessionType() == type);
    }

    /** Keeps the message locally only; notify tells the incoming-message observers. */
    public InvocationFuture<Void> saveMessageToLocal(IMMessage msg, boolean notify) {
        keep(msg);
        if (notify) NIMClient.tell(obs().receive, Collections.singletonList(msg.copy()));
        return code(200);
    }

    public InvocationFuture<Void> saveMessageToLocalEx(IMMessage msg, boolean notify, long time) {
        msg.setTime(time);
        return saveMessageToLocal(msg, notify);
    }

    public void clearMsgDatabase(boolean clearRecent) {
        store.clear();
        if (clearRecent) recents.clear();
    }

    /** Incoming messages of the named session add no unread count; naming it clears its count. */
    public void setChattingAccount(String account, SessionTypeEnum type) {
        chatting = account;
        chattingType = type;
        clearUnreadCount(account, type);
    }

    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        return InvocationFuture.of(200, queryRecentContactsBlock());
    }

    /** Copies, latest first. */
    public List<RecentContact> queryRecentContactsBlock() {
        return recents.stream().sorted(Comparator.comparingLong((Recent r) -> r.time).reversed()).map(Recent::copy).collect(Collectors.toList());
    }

    /** Keeps the contact's extension and tag. */
    public void updateRecent(RecentContact c) {
        Recent r = recent(c.getContactId(), c.getSessionType(), false);
        if (r == null) return;
        r.extension = c.getExtension() == null ? null : new HashMap<>(c.getExtension());
        r.tag = c.getTag();
        tellRecent(r);
    }

    public void deleteRecentContact(RecentContact c) {
        deleteRecentContact2(c.getContactId(), c.getSessionType());
    }

    public void deleteRecentContact2(String account, SessionTypeEnum type) {
        recents.removeIf(r -> r.contactId.equals(account) && r.sessionType == type);
    }

    public void clearUnreadCount(String account, SessionTypeEnum type) {
        Recent r = recent(account, type, false);
        if (r == null || r.unread == 0) return;
        r.unread = 0;
        tellRecent(r);
    }

    public int getTotalUnreadCount() {
        return recents.stream().mapToInt(r -> r.unread).sum();
    }

    /** Stand-in internal: a message the cloud delivers to this client (an audio one comes with its file). */
    public void receive(IMMessage cloudMsg) {
        IMMessage m = view(cloudMsg);
        try {
            if (m.getMsgType() == MsgTypeEnum.audio) fetch(m);
        } catch (IOException e) {
            m.setAttachStatus(AttachStatusEnum.fail);
        }
        keep(m);
        NIMClient.tell(obs().receive, Collections.singletonList(m));
    }

    /** Stand-in internal: the cloud revoked a message of this client's sessions. */
    public void revoked(IMMessage cloudMsg) {
        IMMessage local = find(cloudMsg.getUuid());
        store.remove(local);
        NIMClient.tell(obs().revoke, new RevokeMsgNotification(local != null ? local : view(cloudMsg), cloudMsg.getFromAccount()));
    }

    /** A cloud message as this client sees it; a custom attach is parsed by the registered parser. */
    private IMMessage view(IMMessage c) {
        IMMessage m = c.copyFor(NIMClient.account);
        if (m.getMsgType() == MsgTypeEnum.custom && m.getAttachment() != null) {
            m.setAttachment(parser == null ? null : parser.parse(m.getAttachment().toJson(false)));
        }
        return m;
    }

    private IMMessage find(String uuid) {
        for (IMMessage m : store) if (m.getUuid().equals(uuid)) return m;
        return null;
    }

    private void update(IMMessage msg) {
        store.replaceAll(m -> m.getUuid().equals(msg.getUuid()) ? msg.copy() : m);
    }

    /** Stores the message and makes it its session's last message. */
    private void keep(IMMessage m) {
        store.removeIf(s -> s.getUuid().equals(m.getUuid()));
        store.add(m.copy());
        Recent r = recent(m.getSessionId(), m.getSessionType(), true);
        if (m.getTime() >= r.time) r.last(m);
        if (m.getDirect() == MsgDirectionEnum.In && !(r.contactId.equals(chatting) && r.sessionType == chattingType)) r.unread++;
        tellRecent(r);
    }

    private Recent recent(String id, SessionTypeEnum type, boolean make) {
        for (Recent r : recents) if (r.contactId.equals(id) && r.sessionType == type) return r;
        if (!make) return null;
        Recent r = new Recent();
        r.contactId = id;
        r.sessionType = type;
        recents.add(r);
        return r;
    }

    private void tellRecent(Recent r) {
        NIMClient.tell(obs().recent, Collections.singletonList(r.copy()));
    }

    private static class Recent implements RecentContact, Cloneable {
        String contactId, fromAccount, fromNick, recentMessageId, content;
        SessionTypeEnum sessionType;
        MsgTypeEnum msgType;
        MsgStatusEnum msgStatus;
        MsgAttachment attachment;
        long time, tag;
        int unread;
        Map<String, Object> extension;

        void last(IMMessage m) {
            fromAccount = m.getFromAccount();
            fromNick = m.getFromNick();
            recentMessageId = m.getUuid();
            content = m.getContent();
            msgType = m.getMsgType();
            msgStatus = m.getStatus();
            attachment = m.getAttachment();
            time = m.getTime();
        }

        RecentContact copy() {
            try {
                Recent r = (Recent) clone();
                if (extension != null) r.extension = new HashMap<>(extension);
                return r;
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }

        public String getContactId() {
            return contactId;
        }

        public String getFromAccount() {
            return fromAccount;
        }

        public String getFromNick() {
            return fromNick;
        }

        public SessionTypeEnum getSessionType() {
            return sessionType;
        }

        public String getRecentMessageId() {
            return recentMessageId;
        }

        public MsgTypeEnum getMsgType() {
            return msgType;
        }

        public int getUnreadCount() {
            return unread;
        }

        public String getContent() {
            return content;
        }

        public long getTime() {
            return time;
        }

        public void setTag(long tag) {
            this.tag = tag;
        }

        public long getTag() {
            return tag;
        }

        public Map<String, Object> getExtension() {
            return extension;
        }

        public void setExtension(Map<String, Object> extension) {
            this.extension = extension;
        }

        public MsgAttachment getAttachment() {
            return attachment;
        }

        public MsgStatusEnum getMsgStatus() {
            return msgStatus;
        }

        public void setMsgStatus(MsgStatusEnum status) {
            msgStatus = status;
        }
    }
}
