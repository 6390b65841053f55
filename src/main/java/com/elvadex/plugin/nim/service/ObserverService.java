/*
 * Holds one NIM SDK observer for each kind of server push: message receipts, revokes, incoming
 * messages, recent contacts, team and member changes, online status, other logged-in clients,
 * system messages and message status. Each observer turns its event into JSON or a string and
 * hands it to IMKitUtils.callBackJS under a listener name. The observers are instance fields
 * created once, so the same object reaches the SDK on both register and unregister, and the
 * boolean passed by the register methods decides which. registerNimObserve groups the chat,
 * status, client, system-message and receipt observers, while team observers are added only
 * through registerTeamObserver. The status and client observers act only after NimCache holds a
 * nonzero login time, and may call the shared LoginHelper to log out or to kick other clients.
 */
package com.elvadex.plugin.nim.service;

import com.elvadex.plugin.nim.util.IMKitUtils;
import com.elvadex.plugin.nim.util.MessageUtil;
import com.elvadex.plugin.nim.util.NimCache;
import com.elvadex.plugin.nim.util.SessionUtil;
import com.elvadex.plugin.nim.util.TeamUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.OnlineClient;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.SystemMessageObserver;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObserverService {
    //送达推送
    private Observer<List<MessageReceipt>> messageReceiptObserver = new Observer<List<MessageReceipt>>() {
        @Override
        public void onEvent(List<MessageReceipt> messageReceipts) {
            try {
                // Each receipt is sent as its own callback with one {sessionId, time} object, so a
                // list of two receipts calls messageReceiptsListener twice.
                int len = messageReceipts.size();

                JSONObject receipt = new JSONObject();
                for (int i = 0; i < len; i++) {
                    String sessionId = messageReceipts.get(i).getSessionId();
                    long time = messageReceipts.get(i).getTime();
                    receipt.put("sessionId", sessionId).put("time", time);
                    IMKitUtils.callBackJS(receipt, "messageReceiptsListener");
                    // A new object is made after each callback, so the next iteration never
                    // modifies the object already passed to callBackJS.
                    receipt = new JSONObject();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // The error report uses the session id of the first receipt in the list as its
                // context.
                IMKitUtils.sendErrorToJs("ObserverService.messageReceiptObserver", e.getMessage(), messageReceipts.get(0).getSessionId());
            }
        }
    };

    //撤回消息
    private Observer<RevokeMsgNotification> revokeMessageObserver = new Observer<RevokeMsgNotification>() {
        @Override
        public void onEvent(RevokeMsgNotification notification) {
            System.out.print("撤回消息：" + notification.getMessage());
            // The revoked message is converted by MessageUtil.destructIMMessage and pushed to
            // revokeListener.
            IMKitUtils.callBackJS(MessageUtil.destructIMMessage(notification.getMessage()), "revokeListener");
        }
    };
    //聊天
    private Observer<List<IMMessage>> incomingMessageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> imMessages) {
            // A null batch is ignored; otherwise one MessageService serves the whole batch and
            // gets each message in list order.
            if (imMessages != null) {
                MessageService messageService = new MessageService();
                for (IMMessage imMessage : imMessages) {
                    System.out.print("收到消息：" + imMessage);
                    messageService.receiveIMMessage(imMessage);
                }
            }
        }
    };

    private Observer<List<RecentContact>> recentContactObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> messages) {
            // The whole changed-contact list is converted in one call and pushed as
            // receiveSession.
            IMKitUtils.callBackJS(SessionUtil.destructRecentContactList(messages), "receiveSession");
        }
    };

    // 注册群信息更新监听
    private Observer<List<Team>> teamUpdateObserver = new Observer<List<Team>>() {
        @Override
        public void onEvent(List<Team> teams) {
            try {
                JSONObject data = new JSONObject();
                // All four team observers share the receiveGroupNoticeMessage listener and are
                // told apart by the event field (teamUpdate, teamRemove, memberUpdate,
                // memberRemove), with data holding the converted teams or members.
                data.put("event", "teamUpdate");
                data.put("data", TeamUtil.teamsToJsonArray(teams));
                IMKitUtils.callBackJS(data, "receiveGroupNoticeMessage");
            } catch (JSONException e) {
                e.printStackTrace();
                IMKitUtils.sendErrorToJs("ObserverService.teamUpdateObserver", e.getMessage(), teams.get(0).getId());
            }
        }
    };

    /**
     * 注册群移除监听
     */
    private Observer<Team> teamRemoveObserver = new Observer<Team>() {
        @Override
        public void onEvent(Team team) {
            try {
                JSONObject data = new JSONObject();
                data.put("event", "teamRemove");
                // A removal delivers a single Team, so data here is one JSON object rather than an
                // array.
                data.put("data", TeamUtil.teamToJson(team));
                IMKitUtils.callBackJS(data, "receiveGroupNoticeMessage");
            } catch (JSONException e) {
                e.printStackTrace();
                IMKitUtils.sendErrorToJs("ObserverService.teamRemoveObserver", e.getMessage(), team.getId());
            }
        }
    };

    // 注册群成员更新监听
    private Observer<List<TeamMember>> memberUpdateObserver = new Observer<List<TeamMember>>() {
        @Override
        public void onEvent(List<TeamMember> members) {
            try {
                JSONObject data = new JSONObject();
                data.put("event", "memberUpdate");
                data.put("data", TeamUtil.teamMembersToJsonArray(members));
                IMKitUtils.callBackJS(data, "receiveGroupNoticeMessage");
            } catch (JSONException e) {
                e.printStackTrace();
                // A member list has no single id, so the error report passes null as its context.
                IMKitUtils.sendErrorToJs("ObserverService.memberUpdateObserver", e.getMessage(), null);
            }
        }
    };

    /**
     * 注册群成员移除监听
     */
    private Observer<List<TeamMember>> memberRemoveObserver = new Observer<List<TeamMember>>() {
        @Override
        public void onEvent(List<TeamMember> members) {
            try {
                JSONObject data = new JSONObject();
                data.put("event", "memberRemove");
                data.put("data", TeamUtil.teamMembersToJsonArray(members));
                IMKitUtils.callBackJS(data, "receiveGroupNoticeMessage");
            } catch (JSONException e) {
                e.printStackTrace();
                IMKitUtils.sendErrorToJs("ObserverService.memberRemoveObserver", e.getMessage(), null);
            }
        }
    };

    //监听在线状态变化
    private Observer<StatusCode> onlineStatusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode status) {
            // Status changes are dropped while NimCache's login time is still 0, that is, before a
            // login has been recorded.
            if (NimCache.getLoginTime() != 0) {
                // Being kicked by the server or by another client runs afterLogout before the
                // status is passed to JS.
                if (StatusCode.KICKOUT.equals(status) || StatusCode.KICK_BY_OTHER_CLIENT.equals(status)) {
                    ServiceProvider.getLoginHelperInstance().afterLogout();
                }
                // JS gets the numeric status value as a string, so a value of 1 is sent as "1".
                IMKitUtils.callBackJS(status.getValue() + "", "onConnectStateListener");
            }
        }
    };

    //监听登陆的设备
    private Observer<List<OnlineClient>> clientsObserver = new Observer<List<OnlineClient>>() {
        @Override
        public void onEvent(List<OnlineClient> onlineClients) {
            // Skipped when no login time is recorded or the list is null or empty, so
            // onlineClientsListener never receives an empty array.
            if (NimCache.getLoginTime() != 0 && onlineClients != null && onlineClients.size() != 0) {
                try {
                    JSONArray clientList = new JSONArray();
                    for (int i = 0; i < onlineClients.size(); i++) {
                        OnlineClient client = onlineClients.get(i);
                        //设备登录时间
                        JSONObject clientJson = new JSONObject();
                        // The login time is kept in a local because it is both reported and
                        // compared with this client's own login time below.
                        long lastLoginTime = client.getLoginTime();
                        clientJson.put("loginTime", lastLoginTime);
                        clientJson.put("os", client.getOs());
                        clientJson.put("clientIp", client.getClientIp());
                        clientJson.put("clientType", client.getClientType());
                        clientList.put(clientJson);
                        //其他端早于本端登录时, 踢掉其他端
                        if (lastLoginTime < NimCache.getLoginTime()) {
                            // With this client's login time at 2000, a client that logged in at
                            // 1500 is kicked, while one at 2000 or 2500 is kept; kicked clients
                            // still appear in the list sent to JS.
                            ServiceProvider.getLoginHelperInstance().kickOtherOut(client);
                        }
                    }

                    IMKitUtils.callBackJS(clientList, "onlineClientsListener");
                } catch (JSONException e) {
                    e.printStackTrace();
                    IMKitUtils.sendErrorToJs("ObserverService.clientsObserver", e.getMessage(), null);
                }
            }
        }
    };

    //系统消息
    private Observer<SystemMessage> systemMessageObserver = new Observer<SystemMessage>() {
        @Override
        public void onEvent(SystemMessage message) {
            JSONObject msg = MessageUtil.SystemMessageToJson(message);
            // Only non-empty JSON is forwarded, so a message that SystemMessageToJson turns into
            // null or {} is dropped.
            if (msg != null && msg.length() > 0) {
                IMKitUtils.callBackJS(msg, "receiveSysNotice");
            }
        }
    };

    //消息状态观察
    private Observer<IMMessage> messageStatusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage msg) {
            // A new MessageService is created for every status event, and the handling is left to
            // onMessageStatusChange.
            new MessageService().onMessageStatusChange(msg);
        }
    };

    /**
     * [注册聊天数据观察者用于监听聊天数据]
     *
     * @param register 代表注册还是注销
     */
    public void registerChatObserver(boolean register) {
        // Each call passes the same observer field, so calling again with false removes exactly
        // what true added.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, register);
        NIMClient.getService(MsgServiceObserve.class).observeRevokeMessage(revokeMessageObserver, register);
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(messageStatusObserver, register);
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentContactObserver, register);
    }


    /**
     * 注册群的相关监听
     * 注册群信息&群成员更新监听
     *
     * @param register 代表注册还是注销
     */
    public void registerTeamObserver(boolean register) {
        // These four are not part of registerNimObserve, so group notices arrive only after this
        // is called separately.
        NIMClient.getService(TeamServiceObserver.class).observeTeamUpdate(teamUpdateObserver, register);
        NIMClient.getService(TeamServiceObserver.class).observeTeamRemove(teamRemoveObserver, register);
        NIMClient.getService(TeamServiceObserver.class).observeMemberUpdate(memberUpdateObserver, register);
        NIMClient.getService(TeamServiceObserver.class).observeMemberRemove(memberRemoveObserver, register);
    }

    /**
     * [注册系统消息观察者用于监听系统数据（通告）]
     *
     * @param register 代表注册还是注销
     */
    public void observeReceiveSystemMsg(boolean register) {
        NIMClient.getService(SystemMessageObserver.class).observeReceiveSystemMsg(systemMessageObserver, register);
    }

    /**
     * [注册在线设备的观察，当用户多端登陆时有用]
     *
     * @param register 代表注册还是注销
     */
    public void observeOtherClients(boolean register) {
        NIMClient.getService(AuthServiceObserver.class).observeOtherClients(clientsObserver, register);
    }

    /**
     * [观察在线状态的变化，如被踢出或登出]
     *
     * @param register 代表注册还是注销
     */
    public void observeOnlineStatus(boolean register) {
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver, register);
    }

    /**
     * [常用的监听方法合到一起，注册服务器推送]
     *
     * @param register 代表注册还是注销
     */
    public void registerNimObserve(boolean register) {
        // Registers client and status observers first, then system messages, receipts and chat;
        // team observers are left out.
        observeOtherClients(register);
        observeOnlineStatus(register);
        observeReceiveSystemMsg(register);
        observeMessageReceipt(register);
        registerChatObserver(register);
    }

    /**
     * Adds or removes messageReceiptObserver for delivery receipts; registerNimObserve also calls
     * it.
     */
    public void observeMessageReceipt(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeMessageReceipt(messageReceiptObserver, register);
    }
}
