/*
 * Converts between IM messages and the JSON objects passed to the JavaScript side.
 * destructIMMessage flattens an IMMessage into common fields plus a type-specific "attach" object.
 * buildIMMessage goes the other way: it chooses a MessageBuilder factory by message type and then
 * applies push text, extensions, the message config and, for team @ messages, a forced-push member
 * option. SystemMessageToJson flattens system notifications such as friend requests and team
 * invites. Errors are not rethrown; they are logged and/or reported through
 * IMKitUtils.sendErrorToJs, and the caller gets whatever JSON was filled in before the failure.
 */
package com.elvadex.plugin.nim.util;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.elvadex.plugin.nim.extension.CustomAttachment;
import com.elvadex.plugin.nim.extension.DefaultCustomAttachment;
import com.netease.nimlib.sdk.friend.model.AddFriendNotify;
import com.netease.nimlib.sdk.friend.model.TeamInviteNotify;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MemberPushOption;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.MuteMemberAttachment;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.UpdateTeamAttachment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  MessageUtil
 *  消息对象及JSON的转换
 *  
 *  destructIMMessage   IMMessage =>  JSON
 *  buildIMMessage      JSON => IMMessage
 *  SystemMessageToJson SystemMessage => JSON
 */


public class MessageUtil {

    /**
     * Log tag used when destructIMMessage fails.
     */
    private static String TAG = "nim-MessageUtil";

    /**
     * 消息解构
     * @param   message   消息对象
     * @return  jsonObject
     */
    public static JSONObject destructIMMessage(IMMessage message){
        // A null message yields an empty object. If an exception is thrown partway, the keys
        // already put stay in this object and it is still returned.
        JSONObject msgJson = new JSONObject();
        if (message != null) {
            try {
                MsgTypeEnum type = message.getMsgType();
                msgJson.put("id", message.getUuid());
                if(type != null){
                    msgJson.put("type", type.toString()); //消息类型
                }
                msgJson.put("from", message.getFromAccount()); //发送方
                msgJson.put("fromNick", message.getFromNick()); //昵称
                SessionTypeEnum sessionType = message.getSessionType();
                if (sessionType != null) {
                    msgJson.put("scene", sessionType.getValue()); //会话类型
                }
                msgJson.put("sessionId", message.getSessionId()); //接收方ID
                // The session id is written under both "sessionId" and "to". buildIMMessage reads
                // "to" first and then "sessionId", so either key works on the way back in.
                msgJson.put("to", message.getSessionId());
                msgJson.put("status", message.getStatus()); //消息状态
                msgJson.put("attachStatus", message.getAttachStatus().getValue()); //附件上传/下载状态
                msgJson.put("time", message.getTime()); //时间戳
                msgJson.put("fromClientType", message.getFromClientType()); //客户端类型
                msgJson.put("content", message.getContent()); //消息文本
                msgJson.put("pushContent", message.getPushContent()); //推送文本
                msgJson.put("pushPayload", message.getPushPayload()); //推送payload
                MsgDirectionEnum flow = message.getDirect();
                if (flow != null) {
                    msgJson.put("flow", flow.getValue()); //消息流向
                }
                
                // The member push option is exported under "apns" with its text, target accounts
                // and force flag. These are the same three settings buildIMMessage sets for team
                // messages that carry an atList.
                MemberPushOption memberPushOption = message.getMemberPushOption();
                if (memberPushOption != null) {
                    JSONObject apns = new JSONObject();
                    apns.put("content", memberPushOption.getForcePushContent()); //群提醒文本
                    apns.put("accounts", IMKitUtils.getJSONArrayByList(memberPushOption.getForcePushList())); //群提醒目标
                    apns.put("forcePush", memberPushOption.isForcePush()); //群提醒类型
                    msgJson.put("apns", apns);
                }
                CustomMessageConfig config = message.getConfig();
                
                if (config != null) {
               
                    JSONObject  messageConfig = new JSONObject();
                    // These key names match the ones buildCustomMessageConfig reads, so a config
                    // exported here can be passed straight back when building a message.
                    messageConfig.put("isHistoryable", config.enableHistory);  //是否写入历史记录
                    messageConfig.put("isRoamingable", config.enableRoaming);  //是否支持漫游
                    messageConfig.put("isSyncable", config.enableSelfSync);    //是否支持多端同步
                    messageConfig.put("isPushable", config.enablePush);        //是否支持推送
                    messageConfig.put("isUnreadable", config.enableUnreadCount);//是否支持未读计数
                    
                    msgJson.put("customMessageConfig", messageConfig);
                }

                Map<String, Object> remoteExtension = message.getRemoteExtension();
        
                if (remoteExtension != null && remoteExtension.size() > 0) {
                    JSONObject re = IMKitUtils.getJsonFromMap(remoteExtension);
                    // getString returns the text form of the stored value, which is then reparsed
                    // so the output holds a real array. For example, a stored "[\"u1\",\"u2\"]"
                    // becomes a two-element array instead of a string. Text that is not a JSON
                    // array throws JSONException, which the catch below reports, and any keys not
                    // yet written are then missing from the result.
                    if (re.has("atList")) {
                        JSONArray atList = new JSONArray(re.getString("atList"));
                        re.put("atList", atList);
                    }
                    msgJson.put("remoteExtension", re); //自定义拓展
                }
                Map<String, Object> localExtension = message.getLocalExtension();
                if (localExtension != null && localExtension.size() > 0) {
                    JSONObject re = IMKitUtils.getJsonFromMap(localExtension);
                    // The "users" entry of the local extension gets the same string-to-array
                    // reparse as "atList" above.
                    if (re.has("users")) {
                        JSONArray atList = new JSONArray(re.getString("users"));
                        re.put("users", atList);
                    }
                    msgJson.put("localExtension", re); //自定义拓展
                }
                // The attach object depends on the message type. Types not handled below, such as
                // text or tip, get no "attach" key at all.
                if (type.equals(MsgTypeEnum.audio)) {
                    AudioAttachment audioAttachment = (AudioAttachment) message.getAttachment();
                    String filePath = audioAttachment.getPath();
                    // The SDK's own serialized attachment fields are kept, and the local file path
                    // is added under "filePath". That key is where buildIMMessage looks inside
                    // "attach".
                    JSONObject attachment = new JSONObject(audioAttachment.toJson(false));
                    attachment.put("filePath", filePath);
                    msgJson.put("attach", attachment); //附件
                }
                else if (type.equals(MsgTypeEnum.image)) {
                    ImageAttachment imgAttachment = (ImageAttachment) message.getAttachment();
                    int height = imgAttachment.getHeight(); //高
                    int width = imgAttachment.getWidth(); //宽
                    String thumbPath = imgAttachment.getThumbPath(); //缩略图路径
                    String filePath = imgAttachment.getPath(); //图片路径
                    // Height, width, local path and thumbnail path are written explicitly on top
                    // of the SDK's serialized image fields.
                    JSONObject attachment = new JSONObject(imgAttachment.toJson(false));
                    attachment.put("height", height);
                    attachment.put("width", width);
                    
                    attachment.put("filePath", filePath);
                    attachment.put("thumbPath", thumbPath);
                    msgJson.put("attach", attachment); //附件
                    
                }

                else if (type.equals(MsgTypeEnum.file)) {
                    FileAttachment fileAttachment = (FileAttachment) message.getAttachment();
                    // For file messages the save path is added, under "pathForSave" rather than
                    // "filePath".
                    String pathForSave = fileAttachment.getPathForSave(); //文件下载路径
                    JSONObject attachment = new JSONObject(fileAttachment.toJson(false));
                    attachment.put("pathForSave", pathForSave);
                    msgJson.put("attach", attachment); //附件
                }
                else if (type.equals(MsgTypeEnum.notification)) {
                    // The notification attach holds the numeric notification type plus, for the
                    // handled types, the affected accounts or data. Notification types not matched
                    // by any branch below add no "attach" to msgJson, even though the object is
                    // built.
                    NotificationAttachment notificationAttachment = (NotificationAttachment)message.getAttachment();
                    NotificationType notifyType = notificationAttachment.getType();
                    JSONObject attach = new JSONObject();
                    attach.put("type", notifyType.getValue()); //通知类型
                    // These seven types are treated as member-change notifications: their
                    // attachment is cast to MemberChangeAttachment and exported as {type,
                    // accounts}. indexOf != -1 serves as the membership test.
                    List<NotificationType> memberChangeTypes = new ArrayList<>();
                    memberChangeTypes.add(NotificationType.InviteMember);
                    memberChangeTypes.add(NotificationType.KickMember);
                    memberChangeTypes.add(NotificationType.PassTeamApply);
                    memberChangeTypes.add(NotificationType.AddTeamManager);
                    memberChangeTypes.add(NotificationType.RemoveTeamManager);
                    memberChangeTypes.add(NotificationType.AcceptInvite);
                    memberChangeTypes.add(NotificationType.TransferOwner);
                    if (memberChangeTypes.indexOf(notifyType) != -1) {
                        MemberChangeAttachment memberChangeAttachment = (MemberChangeAttachment) message.getAttachment();
                        if (memberChangeAttachment != null) {
                            JSONArray targets = IMKitUtils.getJSONArrayByList(memberChangeAttachment.getTargets());
                            attach.put("accounts", targets); //通知目标
                            msgJson.put("attach", attach); //附件
                        }

                    } else if (NotificationType.MuteTeamMember.equals(notifyType)) {
                        // A mute notification adds the mute flag alongside the affected accounts.
                        MuteMemberAttachment muteMemberAttachment = (MuteMemberAttachment) notificationAttachment;
                        if (muteMemberAttachment != null) {
                            attach.put("mute", muteMemberAttachment.isMute()); //通知禁言值
                            JSONArray targets = IMKitUtils.getJSONArrayByList(muteMemberAttachment.getTargets());
                            attach.put("accounts", targets); //通知目标
                            msgJson.put("attach", attach); //附件
                        }

                    } else if (NotificationType.UpdateTeam.equals(notifyType)) {
                        UpdateTeamAttachment updateTeamAttachment = (UpdateTeamAttachment) notificationAttachment;
                        if (updateTeamAttachment != null) {
                            // Only the changed team fields are exported, converted by
                            // TeamUtil.getUpdateFieldJson.
                            attach.put("team", TeamUtil.getUpdateFieldJson(updateTeamAttachment.getUpdatedFields())); //通知内容
                            msgJson.put("attach", attach); //附件
                        }

                    } else if (NotificationType.DismissTeam.equals(notifyType)) {
                        // A dismissal carries nothing but its type.
                        msgJson.put("attach", attach); //附件
                    } else if (NotificationType.LeaveTeam.equals(notifyType)) {
                        // For a leave notification, the leaving member is taken to be the message
                        // sender, so "accounts" holds just that one account.
                        String target = message.getFromAccount();
                        attach.put("accounts", new JSONArray().put(target)); //通知目标
                        msgJson.put("attach", attach); //附件
                    }

                }
                else if (type.equals(MsgTypeEnum.custom)) {
                    // The custom attachment's own JSON text is parsed into an object. A null
                    // attachment leaves "attach" out.
                    CustomAttachment customAttachment = (CustomAttachment) message.getAttachment();
                    if (customAttachment != null) {
                        String attach = customAttachment.toJson(false);
                        JSONObject json = new JSONObject(attach);
                        msgJson.put("attach", json); //自定义消息
                    }
                }
            } catch (Exception e) {
                // The failure is both logged and reported with the message uuid; the partly filled
                // msgJson is still returned below.
                Log.i(TAG, "解析消息失败：" + e.getMessage());
                IMKitUtils.sendErrorToJs("MessageUtil.destructIMMessage", e.getMessage(), message.getUuid());
            }
        }
        return msgJson;
    }
    
    /**
     * 消息构建
     * @param   msgParams   消息JSON对象
     * @param   type        消息类型
     * @return  message
     */
    public static IMMessage buildIMMessage(JSONObject msgParams ,MsgTypeEnum type){
        // The destination comes from "to", falling back to "sessionId". If both are empty, no
        // message is built and null is returned. For example, {"sessionId":"u1"} yields session
        // "u1".
        String sessionId = msgParams.optString("to");
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = msgParams.optString("sessionId");
            if (TextUtils.isEmpty(sessionId)) {
                return null;
            }
        }
        IMMessage imMessage = null;
        // 收发者信息
        int scene = msgParams.optInt("scene");
        SessionTypeEnum sessionType = SessionTypeEnum.typeOfValue(scene);
        // A default-constructed config is used unless "customMessageConfig" is present. optString
        // returns "" for a missing key and the JSON text for an object value, which
        // buildCustomMessageConfig then parses.
        CustomMessageConfig customMessageConfig = new CustomMessageConfig();
        String config = msgParams.optString("customMessageConfig");
        if (config != null && !config.isEmpty()) {
            customMessageConfig = buildCustomMessageConfig(config);
        }
        
        // 文字消息
        if (type.equals(MsgTypeEnum.text)) {
            String text = msgParams.optString("content");
            imMessage = MessageBuilder.createTextMessage(sessionId, sessionType, text);
        }else if (type.equals(MsgTypeEnum.tip)) { //提示消息
            String text = msgParams.optString("content");
            // The tip factory takes no text, so the content is set after creation.
            imMessage = MessageBuilder.createTipMessage(sessionId, sessionType);
            imMessage.setContent(text);
        }
        else if (type.equals(MsgTypeEnum.image)) { //图片消息
                // The image path is read from a top-level "filePath" first, else from "filePath"
                // inside the "attach" JSON text (parsed with fastjson). An empty or missing path
                // returns null. The display name is the file's last path segment.
                String filePath = "";
                if (msgParams.has("filePath")) {
                    filePath = msgParams.optString("filePath");
                } else if (msgParams.has("attach")) {
                    String attachStr = msgParams.optString("attach");
                    com.alibaba.fastjson.JSONObject attach = JSON.parseObject(attachStr);
                    filePath = attach.getString("filePath");
                }
                if (filePath == null || filePath.isEmpty()) {
                    return null;
                }
                File file = new File(filePath);
                String displayName = file.getName(); //显示名称
                imMessage = MessageBuilder.createImageMessage(sessionId, sessionType, file, displayName);

        }
        else if (type.equals(MsgTypeEnum.audio)) { //语音消息
            String filePath = "";
            // The duration comes from top-level "duration" alongside "filePath", or from "dur"
            // inside "attach". A zero duration, including a missing one, leaves imMessage null, so
            // the method returns null below. For example, {"filePath":"/a.aac"} with no duration
            // builds nothing.
            long duration = 0L;
            if (msgParams.has("filePath")) {
                filePath = msgParams.optString("filePath");
                duration = msgParams.optLong("duration"); 
            } else if (msgParams.has("attach")) {
                String attachStr = msgParams.optString("attach");
                com.alibaba.fastjson.JSONObject attach = JSON.parseObject(attachStr);
                filePath = attach.getString("filePath");
                duration = attach.getLongValue("dur");
            }
            if (filePath == null || filePath.isEmpty()) {
                return null;
            }
            File audioFile = new File(filePath); //语音文件
            if(duration != 0L) {
                imMessage = MessageBuilder.createAudioMessage(sessionId, sessionType, audioFile, duration);
            }
        }
        else if (type.equals(MsgTypeEnum.file)) { //文件消息
            // File messages resolve their path the same way as images, and the file name becomes
            // the display name.
            String filePath = "";
            if (msgParams.has("filePath")) {
                filePath = msgParams.optString("filePath");
            } else if (msgParams.has("attach")) {
                String attachStr = msgParams.optString("attach");
                com.alibaba.fastjson.JSONObject attach = JSON.parseObject(attachStr);
                filePath = attach.getString("filePath");
            }
            if (filePath == null || filePath.isEmpty()) {
                return null;
            }
            File file = new File(filePath);
            String displayName = file.getName(); //显示名称
            imMessage = MessageBuilder.createFileMessage(sessionId, sessionType, file, displayName);
        }
        else if (type.equals(MsgTypeEnum.custom)) { //自定义消息
            // A custom message is the only type that receives the parsed config at creation. Every
            // built message also gets it through setConfig further down.
            String content = msgParams.optString("content");
            String attachStr = msgParams.optString("attach");
            com.alibaba.fastjson.JSONObject attach = JSON.parseObject(attachStr);
            DefaultCustomAttachment attachment = new DefaultCustomAttachment();
            attachment.fromJson(attach);
            imMessage = MessageBuilder.createCustomMessage(sessionId, sessionType, content, attachment, customMessageConfig);
        }
        // Types without a branch here, or branches that built nothing, end with null.
        if (imMessage == null) {
            return null;
        }
        // An empty push text is not applied, so the message keeps whatever push content the
        // builder gave it.
        String pushContent = msgParams.optString("pushContent");
        if(!pushContent.isEmpty()) {
        imMessage.setPushContent(pushContent);
        }
        
        String remoteExt = msgParams.optString("remoteExtension");

        // The remote extension string is parsed into a map and set only when it has entries. The
        // atList cast holds only when the map stores that entry as an org.json JSONArray.
        Map<String, Object> extMap = IMKitUtils.getMapFromString(remoteExt);
        JSONArray atList = new JSONArray();
        if (extMap != null && extMap.size() > 0) {
            imMessage.setRemoteExtension(extMap);   //远程扩展
            if (extMap.containsKey("atList")) {
                atList = (JSONArray) extMap.get("atList");
            }
        } 
        String localExt = msgParams.optString("localExtension");
        Map<String, Object> localExtMap = IMKitUtils.getMapFromString(localExt);
        if (localExtMap != null && localExtMap.size() > 0) { 
            imMessage.setLocalExtension(localExtMap);  //本地扩展
        }
        // customMessageConfig is never null at this point, because both the initial value and
        // buildCustomMessageConfig produce an object. So every built message gets a config: the
        // default one when none was passed.
        if (customMessageConfig != null) { //消息的配置
            imMessage.setConfig(customMessageConfig);
        }
        // A team message with a non-empty atList forces a push to the listed accounts, using the
        // push text if one was given. For example, atList ["u1","u2"] produces the force-push list
        // [u1, u2].
        if (imMessage.getSessionType() == SessionTypeEnum.Team && atList != null && atList.length()>0) { //群@消息
            MemberPushOption memberPushOption = new MemberPushOption(); //群消息推送配置，AIT消息
            memberPushOption.setForcePush(true);
            if(!pushContent.isEmpty()) {
                memberPushOption.setForcePushContent(pushContent);
            }
            List<String> pushList = new ArrayList<>();
            
            for (int i = 0; i < atList.length(); i ++) {
                pushList.add(atList.optString(i));
            }
            memberPushOption.setForcePushList(pushList);
            imMessage.setMemberPushOption(memberPushOption);  //设置消息推送配置，针对成员
        }
        return imMessage;
    }
    
   
    /**
     * Parses the config JSON text. Each flag missing from the text defaults to true. Text that
     * fails to parse is reported, and the default-constructed config is returned unchanged, since
     * no flag was assigned before the parse threw.
     */
    private static CustomMessageConfig buildCustomMessageConfig(String customConfig) {
        CustomMessageConfig customMessageConfig = new CustomMessageConfig();
        try {
             JSONObject config = new JSONObject(customConfig);
             customMessageConfig.enableHistory = config.optBoolean("isHistoryable",true);
             customMessageConfig.enableRoaming = config.optBoolean("isRoamingable",true);
             customMessageConfig.enableSelfSync = config.optBoolean("isSyncable",true);
             customMessageConfig.enablePush = config.optBoolean("isPushable",true);
             customMessageConfig.enableUnreadCount = config.optBoolean("isUnreadable",true);
        } catch (JSONException e) {
            IMKitUtils.sendErrorToJs("MessageUtil.buildCustomMessageConfig", e.getMessage(), customConfig);
        }
        return customMessageConfig;
    }
    
   
    /**
     * A null message or one of type undefined yields an empty object. Otherwise the common fields
     * are written, "read" is the inverse of isUnread, and type-specific data may override or
     * extend them.
     */
    public static JSONObject SystemMessageToJson(SystemMessage message) {
        JSONObject result = new JSONObject();
        if (message != null && message.getType() != SystemMessageType.undefined) {
       
            try {
                result.put("id", message.getMessageId()); //消息 uuid
                    result.put("type", message.getType().getValue()); //消息类型
                    result.put("to", message.getTargetId()); //接收方
                    result.put("from", message.getFromAccount()); //发送方
                    result.put("time", message.getTime()); //时间戳
                    result.put("read", !message.isUnread()); //是否已读
                    result.put("status", message.getStatus().getValue()); //消息状态
                    result.put("content", message.getContent());
                    // For friend notifications, the SystemMessageType value already written under
                    // "type" is overwritten with 6 to 9 according to the event. An event outside
                    // these four keeps the original value.
                    if (message.getType().equals(SystemMessageType.AddFriend)) { //添加好友消息
                        AddFriendNotify attachData = (AddFriendNotify)message.getAttachObject();
                        if (attachData != null) {
                            if (attachData.getEvent().equals(AddFriendNotify.Event.RECV_ADD_FRIEND_DIRECT)) {
                                result.put("type", 6);    //收到对方添加好友的通知
                            } else if (attachData.getEvent().equals(AddFriendNotify.Event.RECV_ADD_FRIEND_VERIFY_REQUEST)) {
                                result.put("type", 7);    //收到添加好友的申请
                            } else if (attachData.getEvent().equals(AddFriendNotify.Event.RECV_AGREE_ADD_FRIEND)) {
                                result.put("type", 8);    //发送方同意接收方的好友申请
                            } else if (attachData.getEvent().equals(AddFriendNotify.Event.RECV_REJECT_ADD_FRIEND)) {
                                result.put("type", 9);    //发送方拒绝接收方的好友申请
                            }
                        }
                    } else if (message.getType().equals(SystemMessageType.RejectTeamApply) || message.getType().equals(SystemMessageType.TeamInvite)) {
                         // Both team-apply rejections and team invites carry a TeamInviteNotify,
                         // and its team, when present, is exported as "attach" via
                         // TeamUtil.teamToJson.
                         TeamInviteNotify teamInviteNotify = (TeamInviteNotify)message.getAttachObject();
                        if (teamInviteNotify != null) {
                            Team team = teamInviteNotify.getTeam();
                            if (team != null) {
                                JSONObject teamJson = TeamUtil.teamToJson(team);
                                result.put("attach", teamJson); //附件
                            }
                         }
                    }
            } catch (JSONException e) {
                // The error report uses the message id, and the partly filled result is still
                // returned.
                IMKitUtils.sendErrorToJs("MessageUtil.SystemMessageToJson", e.getMessage(), String.valueOf(message.getMessageId()));
            }

        }
        return result;
    }
}
