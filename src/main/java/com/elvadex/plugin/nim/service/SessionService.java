/*
 * Cordova-facing session operations on the NIM MsgService: it tracks which chat page is open,
 * queries, deletes and clears recent contacts and unread counts, and keeps an atMsg list in a team
 * session's extension map. Parameters arrive as a JSONObject with keys such as sessionId, to and
 * scene, and the numbers in sessionType or scene are mapped with SessionTypeEnum.typeOfValue. Only
 * queryRecentContacts and getTotalUnreadCount report a result through a CallbackContext.
 */
package com.elvadex.plugin.nim.service;

import com.elvadex.plugin.nim.util.NimCache;
import com.elvadex.plugin.nim.util.SessionUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class SessionService {
    /**
     * Holds the context of the latest queryRecentContacts call; the shared callback answers
     * whichever context was set last.
     */
    private CallbackContext queryCallbackContext = null;

    public void setChattingAccount(JSONObject msgParams, CallbackContext callbackContext) {

        // Missing keys fall back to the opt defaults: false, "" and 0.
        boolean isIn = msgParams.optBoolean("isIn");
        String pageType = msgParams.optString("pageType");
        String account = msgParams.optString("sessionId");
        int type = msgParams.optInt("sessionType");
        SessionTypeEnum sessionType = SessionTypeEnum.typeOfValue(type);
        // Entering SESSION sets the SDK chatting account to "all" with type None, and entering
        // CHAT sets it to the given session; any other pageType changes no SDK state but is still
        // stored in NimCache.
        if (isIn) {
            if (pageType.equals("SESSION")) {
                NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
            } else if (pageType.equals("CHAT")) {
                NIMClient.getService(MsgService.class).setChattingAccount(account, sessionType);
            }
            NimCache.setCurPage(pageType);
            NimCache.setCurSessionType(sessionType);
            NimCache.setCurSessionId(account);
        } else {
            // Leaving clears the SDK chatting account and resets all three NimCache fields to
            // null.
            NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
            NimCache.setCurPage(null);
            NimCache.setCurSessionType(null);
            NimCache.setCurSessionId(null);
        }
    }

    // 查询最近联系人列表数据
    public void queryRecentContacts(CallbackContext queryCallbackContext) {
        // The context is stored before the request, because the callback field reads it when the
        // SDK answers.
        this.queryCallbackContext = queryCallbackContext;
        NIMClient.getService(MsgService.class).queryRecentContacts()
                .setCallback(queryRecentContactsCB);
    }

    private RequestCallbackWrapper<List<RecentContact>> queryRecentContactsCB = new RequestCallbackWrapper<List<RecentContact>>() {
        @Override
        public void onResult(int code, List<RecentContact> recents, Throwable e) {
            // Only code 200 counts as success, and a null array from destructRecentContactList
            // sends no callback; any other code passes the number to error.
            if (code == 200) {
                JSONArray contactList = SessionUtil.destructRecentContactList( recents);
                if (contactList != null) {
                    queryCallbackContext.success(contactList);
                }
            } else {
                queryCallbackContext.error(code);
            }
        }
    };

    /**
     * 删除会话
     * @param session Recent类型消息
     */
    public void deleteRecentContact(JSONObject session, CallbackContext callbackContext) {
        // Rebuilds a RecentContact from the JS session object and deletes it; deleteRecentContact2
        // below deletes by the to account and scene number instead.
        RecentContact recent = SessionUtil.buildRecentContact(session);
        NIMClient.getService(MsgService.class).deleteRecentContact(recent);
    }

    /**
     * 删除会话
     */
    public void deleteRecentContact2(JSONObject session, CallbackContext callbackContext){
        String account = session.optString("to");
        int scene = session.optInt("scene");
        NIMClient.getService(MsgService.class).deleteRecentContact2(account, SessionTypeEnum.typeOfValue(scene));
    }

    /**
     * 清除会话的未读数
     */
    public void clearUnreadCount(JSONObject params, CallbackContext callbackContext) {
        String account = params.optString("to");
        int scene = params.optInt("scene");
        NIMClient.getService(MsgService.class).clearUnreadCount(account, SessionTypeEnum.typeOfValue(scene));
    }

    /**
     * 获取所有未读数
     */
    public void getTotalUnreadCount(JSONObject params, CallbackContext callbackContext) {
        // Read from the SDK synchronously and returned at once through success.
        int unreadNum = NIMClient.getService(MsgService.class).getTotalUnreadCount();
        callbackContext.success(unreadNum);
    }

    /**
     * 获得会话的extension字段，并在atMsg数组中增加信息
     */
    public static void setRecentContactAited(final JSONObject params, CallbackContext callbackContext) {
        JSONArray atMsg = params.optJSONArray("atMsg");
        String contactId = params.optString("sessionId");
        // Nothing happens unless atMsg is a non-empty array and sessionId is a non-empty string.
        if (atMsg != null && atMsg.length() != 0 && contactId != null && !contactId.isEmpty()) {
            // Loads all recent contacts with a blocking call, then takes the first whose contact
            // id equals sessionId.
            List<RecentContact> recents = NIMClient.getService(MsgService.class).queryRecentContactsBlock();
            RecentContact recentContact = null;
            if (recents != null && recents.size() > 0) {
                for (RecentContact recent : recents) {
                    if (contactId.equals(recent.getContactId())) {
                        recentContact = recent;
                        break;
                    }
                }
            }
            // Only team sessions are updated; a session that is missing or not a team is left
            // untouched.
            if (recentContact != null && recentContact.getSessionType() == SessionTypeEnum.Team) {
                Map<String, Object> exts = recentContact.getExtension();
                List<String> mid = null;
                if (exts == null) {
                    exts = new HashMap<>();
                } else {
                    // An existing list is reused and extended in place; with no map or no list,
                    // new empty ones are made.
                    mid = (List<String>) exts.get("atMsg");
                }
                if (mid == null) {
                    mid = new ArrayList<>();
                }
                // Ids are merged without duplicates in arrival order, so an existing [a] plus
                // atMsg [a, b] gives [a, b].
                for (int i = 0; i < atMsg.length(); i++) {
                    if (!mid.contains(atMsg.optString(i))) {
                        mid.add(atMsg.optString(i));
                    }
                }
                // The merged list is put back into the map, and the contact is passed to
                // updateRecent.
                exts.put("atMsg", mid);
                recentContact.setExtension(exts);
                NIMClient.getService(MsgService.class).updateRecent(recentContact);
            }
        }
    }

    /**
     * 清空群会话的extension字段中的atMsg信息
     */
    public static void clearRecentContactAited(final JSONObject params, CallbackContext callbackContext) {
        // Same lookup as setRecentContactAited, but only sessionId is required.
        String contactId = params.optString("sessionId");
        if (contactId != null && !contactId.isEmpty()) {
            List<RecentContact> recents = NIMClient.getService(MsgService.class).queryRecentContactsBlock();
            RecentContact recentContact = null;
            if (recents != null && recents.size() > 0) {
                for (RecentContact recent : recents) {
                    if (contactId.equals(recent.getContactId())) {
                        recentContact = recent;
                        break;
                    }
                }
            }
            if (recentContact != null && recentContact.getSessionType() == SessionTypeEnum.Team) {
                Map<String, Object> exts = recentContact.getExtension();
                // A session with no extension map has nothing to clear, so no update is made.
                if (exts != null) {
                    // atMsg is set to null rather than removed, so the key stays in the map with a
                    // null value.
                    exts.put("atMsg", null);
                    recentContact.setExtension(exts);
                    NIMClient.getService(MsgService.class).updateRecent(recentContact);
                }
            }
        }
    }
}
