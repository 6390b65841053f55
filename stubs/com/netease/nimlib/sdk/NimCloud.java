// Stand-in for the IM cloud: Netease's servers with the other users and devices. Keeps history, files, receipts,
// teams, users and other clients in memory; its public static methods play the other side. scene: 0 P2P, 1 Team.
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.OnlineClient;
import com.netease.nimlib.sdk.friend.model.AddFriendNotify;
import com.netease.nimlib.sdk.friend.model.TeamInviteNotify;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.SystemMessageObserver;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.MuteMemberAttachment;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.team.model.UpdateTeamAttachment;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NimCloud {
    /** Stand-in internals, used by the SDK stand-in: messages as their senders sent them, file copies by key,
     * receipts by "reader|peer", teams, members by team and account, users, the account's other clients. */
    public static final List<IMMessage> history = new ArrayList<>();
    public static final Map<String, File> files = new HashMap<>();
    public static final Map<String, Long> receipts = new HashMap<>();
    public static final Map<String, Team> teams = new LinkedHashMap<>();
    public static final Map<String, Map<String, TeamMember>> members = new HashMap<>();
    public static final Map<String, NimUserInfo> users = new HashMap<>();
    public static final List<OnlineClient> clients = new ArrayList<>();
    private static long sysMsgId;

    static void reset() {
        history.clear();
        files.clear();
        receipts.clear();
        teams.clear();
        members.clear();
        users.clear();
        clients.clear();
        sysMsgId = 0;
    }

    private static boolean online() {
        return NIMClient.account != null;
    }

    private static boolean forMe(IMMessage m) {
        return online() && (m.getSessionType() == SessionTypeEnum.Team || NIMClient.account.equals(m.getSessionId())
                || NIMClient.account.equals(m.getFromAccount()));
    }

    private static void deliver(String from, String to, int scene, MsgTypeEnum type, String content, MsgAttachment a) {
        IMMessage m = new IMMessage(from, to, SessionTypeEnum.typeOfValue(scene), type, content, a);
        m.setStatus(MsgStatusEnum.success);
        history.add(m);
        if (forMe(m)) NIMClient.getService(MsgService.class).receive(m);
    }

    private static FileAttachment uploaded(FileAttachment a) {
        a.upload();
        a.setPath(null); // the receiving client has no local copy yet
        return a;
    }

    /** Account from sends text to session to (the receiving account for P2P, the team id for Team). */
    public static void deliverText(String from, String to, int scene, String text) {
        deliver(from, to, scene, MsgTypeEnum.text, text, null);
    }

    /** Account from sends the file at path; the cloud keeps a copy, so it can be downloaded. */
    public static void deliverFile(String from, String to, int scene, String path) {
        deliver(from, to, scene, MsgTypeEnum.file, null, uploaded(new FileAttachment(new File(path), new File(path).getName())));
    }

    /** Account from sends the image at path (width and height read from it); the cloud keeps a copy. */
    public static void deliverImage(String from, String to, int scene, String path) {
        deliver(from, to, scene, MsgTypeEnum.image, null, uploaded(new ImageAttachment(new File(path), new File(path).getName())));
    }

    /** Account from sends the audio clip at path, durationMs long; the client fetches its file with the message. */
    public static void deliverAudio(String from, String to, int scene, String path, long durationMs) {
        deliver(from, to, scene, MsgTypeEnum.audio, null, uploaded(new AudioAttachment(new File(path), durationMs)));
    }

    /** Account from sends a custom message; the client's registered parser builds its attachment from attachJson. */
    public static void deliverCustom(String from, String to, int scene, String content, String attachJson) {
        deliver(from, to, scene, MsgTypeEnum.custom, content, send -> attachJson);
    }

    /** A team notification from account from: attach {"type": NotificationType name, "accounts", "mute", "fields": {TeamFieldEnum name: value}}. */
    public static void deliverTeamNotice(String teamId, String from, JSONObject attach) {
        NotificationType t = NotificationType.valueOf(attach.optString("type"));
        List<String> accounts = new ArrayList<>();
        JSONArray a = attach.optJSONArray("accounts");
        for (int i = 0; a != null && i < a.length(); i++) accounts.add(a.optString(i));
        Map<TeamFieldEnum, Object> fields = new HashMap<>();
        JSONObject f = attach.optJSONObject("fields");
        for (Iterator<String> i = f == null ? Collections.emptyIterator() : f.keys(); i.hasNext(); ) {
            String k = i.next();
            fields.put(TeamFieldEnum.valueOf(k), f.opt(k));
        }
        NotificationAttachment n = t == NotificationType.MuteTeamMember ? new MuteMemberAttachment(accounts, attach.optBoolean("mute"))
                : t == NotificationType.UpdateTeam ? new UpdateTeamAttachment(fields)
                : t == NotificationType.DismissTeam || t == NotificationType.LeaveTeam ? new NotificationAttachment(t)
                : new MemberChangeAttachment(t, accounts);
        deliver(from, teamId, SessionTypeEnum.Team.getValue(), MsgTypeEnum.notification, null, n);
    }

    /** The sender revokes message uuid: gone from the cloud; the client drops it and tells its revoke observers. */
    public static void revokeIncoming(String uuid) {
        for (IMMessage m : history) {
            if (m.getUuid().equals(uuid)) {
                history.remove(m);
                if (forMe(m)) NIMClient.getService(MsgService.class).revoked(m);
                return;
            }
        }
    }

    /** Account from has read its P2P session with the logged-in account up to time; the receipt observers are told. */
    public static void deliverReceipt(String from, long time) {
        if (!online()) return;
        receipts.put(from + "|" + NIMClient.account, time);
        NIMClient.tell(NIMClient.getService(MsgServiceObserve.class).receipt, Collections.singletonList(new MessageReceipt(from, time)));
    }

    private static void system(SystemMessage m) {
        if (online()) NIMClient.tell(NIMClient.getService(SystemMessageObserver.class).receive, m);
    }

    /** A friend notice from account from, event an AddFriendNotify.Event name (e.g. RECV_ADD_FRIEND_VERIFY_REQUEST). */
    public static void deliverFriendNotice(String from, String event, String content) {
        system(new SystemMessage(++sysMsgId, SystemMessageType.AddFriend, NIMClient.account, from, content,
                new AddFriendNotify(AddFriendNotify.Event.valueOf(event))));
    }

    /** A team invite from account from to the cloud's team teamId. */
    public static void deliverTeamInvite(String from, String teamId, String content) {
        system(new SystemMessage(++sysMsgId, SystemMessageType.TeamInvite, teamId, from, content, new TeamInviteNotify(teams.get(teamId))));
    }

    /** Puts a team with its members at the cloud (TeamUtil's keys: team needs "teamId", each member "account"). */
    public static void putTeam(JSONObject team, JSONArray memberList) {
        Team t = new Team(team);
        Map<String, TeamMember> ms = new LinkedHashMap<>();
        for (int i = 0; i < memberList.length(); i++) {
            TeamMember m = new TeamMember(t.getId(), memberList.optJSONObject(i));
            ms.put(m.getAccount(), m);
        }
        teams.put(t.getId(), t);
        members.put(t.getId(), ms);
    }

    private static TeamServiceObserver teamObservers() {
        return NIMClient.getService(TeamServiceObserver.class);
    }

    /** Changes a team's fields (TeamUtil's keys); the team-update observers are told. */
    public static void updateTeam(String teamId, JSONObject fields) {
        Team t = teams.get(teamId);
        t.set(fields);
        if (online()) NIMClient.tell(teamObservers().teamUpdate, Collections.singletonList(t));
    }

    /** Dismisses a team; the team-remove observers are told. */
    public static void removeTeam(String teamId) {
        Team t = teams.remove(teamId);
        members.remove(teamId);
        if (online()) NIMClient.tell(teamObservers().teamRemove, t);
    }

    /** Adds or changes a member of a team (TeamUtil's keys, "account" required); the member-update observers are told. */
    public static void updateMember(String teamId, JSONObject member) {
        Map<String, TeamMember> ms = members.get(teamId);
        TeamMember m = ms.get(member.optString("account"));
        if (m == null) ms.put(member.optString("account"), m = new TeamMember(teamId, member));
        else m.set(member);
        if (online()) NIMClient.tell(teamObservers().memberUpdate, Collections.singletonList(m));
    }

    /** Removes account from a team; the member-remove observers are told. */
    public static void removeMember(String teamId, String account) {
        TeamMember m = members.get(teamId).remove(account);
        m.set(new JSONObject(Collections.singletonMap("inTeam", false)));
        if (online()) NIMClient.tell(teamObservers().memberRemove, Collections.singletonList(m));
    }

    /** Puts users at the cloud: objects with account, nick, avatar, gender (0-2), custom. */
    public static void putUsers(JSONArray userList) throws JSONException {
        for (int i = 0; i < userList.length(); i++) {
            JSONObject u = new JSONObject(userList.getJSONObject(i).toString());
            users.put(u.optString("account"), new NimUserInfo(u));
        }
    }

    /** Another client logs in with the same account; the other-clients observers get the list with login times. */
    public static void loginOtherClient(String os, String clientIp, int clientType, long loginTime) {
        clients.add(new OnlineClient(os, clientIp, clientType, loginTime));
        if (online()) NIMClient.tell(NIMClient.getService(AuthServiceObserver.class).clients, new ArrayList<>(clients));
    }

    /** Kicks this client with status KICKOUT or KICK_BY_OTHER_CLIENT; the online-status observers are told. */
    public static void kickThisClient(String status) {
        NIMClient.account = null;
        AuthService.changed(StatusCode.valueOf(status));
    }

    /** The cloud's messages of account's session with sessionId (P2P) or of team sessionId (Team), oldest first. */
    public static JSONArray historyOf(String account, String sessionId, int scene) throws JSONException {
        JSONArray a = new JSONArray();
        for (IMMessage m : history) {
            if (!m.inSession(account, sessionId, SessionTypeEnum.typeOfValue(scene))) continue;
            MsgAttachment at = m.getAttachment();
            a.put(new JSONObject().put("id", m.getUuid()).put("from", m.getFromAccount()).put("to", m.getSessionId())
                    .put("scene", scene).put("type", m.getMsgType().toString()).put("content", m.getContent()).put("time", m.getTime())
                    .put("pushContent", m.getPushContent()).put("attach", at == null ? null : new JSONObject(at.toJson(false)))
                    .put("remoteExtension", m.getRemoteExtension() == null ? null : new JSONObject(m.getRemoteExtension())));
        }
        return a;
    }

    /** The time up to which reader has read its P2P session with peer (0: no receipt). */
    public static long receiptTime(String reader, String peer) {
        return receipts.getOrDefault(reader + "|" + peer, 0L);
    }

    /** The account's other clients that the cloud holds (os, clientIp, clientType, loginTime). */
    public static JSONArray otherClients() throws JSONException {
        JSONArray a = new JSONArray();
        for (OnlineClient c : clients) {
            a.put(new JSONObject().put("os", c.getOs()).put("clientIp", c.getClientIp()).put("clientType", c.getClientType())
                    .put("loginTime", c.getLoginTime()));
        }
        return a;
    }

    /** A user's profile at the cloud (null: none). */
    public static JSONObject userAtCloud(String account) {
        NimUserInfo u = users.get(account);
        return u == null ? null : u.getData();
    }
}
