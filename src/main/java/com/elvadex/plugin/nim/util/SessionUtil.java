/*
 * Converts recent-contact sessions between JSON and the SDK's RecentContact. buildRecentContact
 * snapshots JSON fields into a read-only anonymous RecentContact. destructRecentContact exports a
 * contact, looking up its last message by uuid through MessageHistoryService and using
 * MessageUtil.destructIMMessage when it is found. Otherwise it assembles a smaller lastMsg from
 * the contact's own fields. destructRecentContactList applies this to each contact in order.
 */
package com.elvadex.plugin.nim.util;

import com.elvadex.plugin.nim.service.MessageHistoryService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionUtil {
    
    public static RecentContact buildRecentContact(JSONObject session) {
        // Values are captured once, when the contact is built. Missing string keys become "" and
        // missing numbers become 0, so the getters never return null strings.
        final String contactId = session.optString("contactId");
        final String content = session.optString("content");
        final String fromAccount = session.optString("fromAccount");
        final String fromNick = session.optString("fromNick");
        final String msgStatus = session.optString("msgStatus");
        final String sessionType = session.optString("sessionType");
        final String msgType = session.optString("msgType");
        final String recentMsgId = session.optString("recentMsgId");
        final long tag = session.optLong("tag");
        final long time = session.optLong("time");
        final int unreadCount = session.optInt("unreadCount");
        RecentContact recent = new RecentContact() {
            
            @Override
            public String getContactId() {
                return contactId;
            }
            
            @Override
            public String getFromAccount() {
                return fromAccount;
            }
            
            @Override
            public String getFromNick() {
                return fromNick;
            }
            
            @Override
            public SessionTypeEnum getSessionType() {
                // valueOf expects the enum constant name, not its numeric value. A missing name
                // gives null; an unknown one throws IllegalArgumentException when this getter is
                // called, not when the contact is built.
                return sessionType.isEmpty() ? null : SessionTypeEnum.valueOf(sessionType);
            }
            
            @Override
            public String getRecentMessageId() {
                return recentMsgId;
            }
            
            @Override
            public MsgTypeEnum getMsgType() {
                // msgType is converted with the same rules as the session type: "" gives null, and
                // a value must be an enum constant name such as "text".
                return msgType.isEmpty() ? null : MsgTypeEnum.valueOf(msgType);
            }

            @Override
            public int getUnreadCount() {
                return unreadCount;
            }

            @Override
            public String getContent() {
                return content;
            }

            @Override
            public long getTime() {
                return time;
            }

            // The tag is fixed when the contact is built; this setter discards its argument.
            @Override
            public void setTag(long tag) {
            
            }

            @Override
            public long getTag() {
                return tag;
            }

            // The extension is always null and setExtension discards its argument, so
            // destructRecentContact writes no "extension" for contacts built here.
            @Override
            public Map<String, Object> getExtension() {
                return null;
            }

            @Override
            public void setExtension(Map<String, Object> extension) {
                
               
            }

            @Override
            public MsgAttachment getAttachment() {
              
                return null;
            }

            @Override
            public MsgStatusEnum getMsgStatus() {
                // msgStatus follows the same rule: empty gives null, and an unknown name throws only
                // when read.
                return msgStatus.isEmpty() ? null : MsgStatusEnum.valueOf(msgStatus);
            }

            // The status is fixed when the contact is built; this setter discards its argument.
            @Override
            public void setMsgStatus(MsgStatusEnum status) {
               
            }

        };
        
        return recent;
    }
    
    public static JSONObject destructRecentContact(RecentContact contact) {
        // On JSONException the object is returned with only the keys written so far. "lastMsg" is
        // added last, so any failure before then leaves it out.
        JSONObject contactJson = new JSONObject();
        try {
           
         JSONObject lastMsg = new JSONObject();
         String lastMsgId = contact.getRecentMessageId();
         
         // Every call creates a new MessageHistoryService and queries the message by uuid. A found
         // message is exported in full, with the same shape as other message JSON.
         IMMessage msg = new MessageHistoryService().queryMessageByUuid(lastMsgId);
         if (msg != null) {
        	 lastMsg = MessageUtil.destructIMMessage(msg);
         } else {
     
         // Fallback when the message is not found: only id, type, content, status (as the enum's
         // string form), sender and nickname are written.
         lastMsg.put("id", contact.getRecentMessageId());
         MsgTypeEnum msgType = contact.getMsgType();
         if(msgType != null){
             lastMsg.put("type", msgType.toString());
         }
         lastMsg.put("content", contact.getContent());
         MsgStatusEnum status = contact.getMsgStatus();
         if (status != null) {
             lastMsg.put("status", status.toString());
         }
         lastMsg.put("from", contact.getFromAccount());
         lastMsg.put("fromNick", contact.getFromNick());
        }
         SessionTypeEnum sessionType = contact.getSessionType();
         if (sessionType != null) {
             contactJson.put("scene", sessionType.getValue());
         }
         contactJson.put("id", contact.getContactId());
         contactJson.put("unreadCount", contact.getUnreadCount());
         contactJson.put("lastMsgTime", contact.getTime());
         Map<String, Object> extension = contact.getExtension();
         if (extension != null && extension.size() > 0) {
             JSONObject re = IMKitUtils.getJsonFromMap(extension);
             // "atMsg" is reparsed from its text form into a real array, in the same way as
             // "atList" in MessageUtil.
             if (re.has("atMsg")) {
                 JSONArray atList = new JSONArray(re.getString("atMsg"));
                 re.put("atMsg", atList);
             }
             contactJson.put("extension", re);  //{atMsg:JSONArray() }
         }
         contactJson.put("lastMsg", lastMsg);

        } catch (JSONException e) {
            e.printStackTrace();
            IMKitUtils.sendErrorToJs("SessionUtil.destructRecentContact", e.getMessage(), contact.getRecentMessageId());
           
        }
        
        return contactJson;
    }
    
    public static JSONArray destructRecentContactList(List<RecentContact> recents) {
        JSONArray msgList = new JSONArray();
        
        // A null or empty list gives an empty array. Otherwise the output has one object per
        // contact, in list order.
        if(recents != null && recents.size() > 0) {
            Iterator<RecentContact> iterator = recents.iterator();
			while (iterator.hasNext()) {
				RecentContact next = iterator.next();
				JSONObject contact = SessionUtil.destructRecentContact(next);
				msgList.put(contact);
			}
        }
        
        return msgList;
    }
}
