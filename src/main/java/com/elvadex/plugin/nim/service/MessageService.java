/*
 * Bridges JS calls from the Cordova plugin to the NIM SDK message service, and pushes SDK message
 * events back to JS. The calls cover sending, resending, forwarding, revoking, read receipts,
 * downloading attachments and updating a message's local status or extension. Most calls look a
 * message up by uuid through MessageHistoryService and answer a Cordova CallbackContext, failing
 * with a fixed error string when no message is found. Sending keeps the callback open: JS first
 * gets the serialized message, then one final result when the SDK reports the outcome.
 */
package com.elvadex.plugin.nim.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.elvadex.plugin.nim.util.IMKitUtils;
import com.elvadex.plugin.nim.util.MessageUtil;
import com.elvadex.plugin.nim.util.NimCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageService {

    private String TAG = "nim-MessageService";

    /**
     * Builds a message from the JS parameters, or on resend reuses the stored message whose uuid
     * is "id", and then sends it. The callback gets two results: the serialized message at once,
     * with the callback kept open, and later the final result from doSendMessage.
     */
    public void sendIMMessage(final JSONObject msgParams, MsgTypeEnum msgType, final CallbackContext callbackContext) {
        boolean resend = msgParams.optBoolean("resend");
        String uuid = msgParams.optString("id");
        String preMsgId = "";
        IMMessage message;

        if (resend) {
            message = new MessageHistoryService().queryMessageByUuid(uuid);
            if (message == null) {
                // A resend whose message is no longer stored is sent as a new message. For
                // example, resending id "a1" that is not found builds a new message, and the JSON
                // sent to JS carries preId "a1" so JS can link the new message to the old one.
                preMsgId = uuid;
                message = MessageUtil.buildIMMessage(msgParams, msgType);
            }
        } else {
            message = MessageUtil.buildIMMessage(msgParams, msgType);
        }

        if (message != null) {
            JSONObject msg = MessageUtil.destructIMMessage(message);
            // A message that serializes to null or to an empty object ends with an error before
            // anything is sent.
            if (msg != null && msg.length() > 0) {
                try {
                    if (!preMsgId.isEmpty()) {
                        msg.put("preId", preMsgId);
                    }

                    PluginResult result = new PluginResult(PluginResult.Status.OK, msg);
                    // The callback must stay open so that doSendMessage can answer the same
                    // context later.
                    result.setKeepCallback(true);
                    callbackContext.sendPluginResult(result);

                    // Sending starts only after JS has received the pending message, so the final
                    // result always follows it.
                    doSendMessage(message, resend, callbackContext);
                } catch (JSONException e) {
                    IMKitUtils.sendErrorToJs("MessageService.sendIMMessage", e.getMessage(), null);
                    callbackContext.error("发送消息出错");
                }
            } else {
                callbackContext.error("发送消息出错");
            }
        } else {
            callbackContext.error("发送消息出错");
        }
    }

    /**
     * Hands the message to the SDK, passing the resend flag through. Every outcome closes the
     * callback: success with NO_RESULT, failure with the serialized message plus errorCode and
     * statusCode, and an exception with its message.
     */
    private void doSendMessage(final IMMessage msg, boolean resend, final CallbackContext callbackcontext) {
        NIMClient.getService(MsgService.class).sendMessage(msg, resend).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                // NO_RESULT carries no data. For sendIMMessage, JS already holds the message JSON
                // from the earlier result.
                PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
                result.setKeepCallback(false);
                callbackcontext.sendPluginResult(result);
            }

            @Override
            public void onFailed(int code) {
                JSONObject params = MessageUtil.destructIMMessage(msg);
                try {
                    // If the message cannot be serialized, the error result still carries the
                    // codes in a fresh object.
                    if (params == null) {
                        params = new JSONObject();
                    }
                    params.put("errorCode", code);
                    params.put("statusCode", NIMClient.getStatus());
                } catch (JSONException e) {
                    IMKitUtils.sendErrorToJs("MessageService.doSendMessage.onFailed", e.getMessage(), msg.getUuid());
                } finally {
                    // Being in finally, the error result is sent even when a put fails. In that
                    // case params may lack errorCode or statusCode.
                    PluginResult result = new PluginResult(PluginResult.Status.ERROR, params);
                    result.setKeepCallback(false);
                    callbackcontext.sendPluginResult(result);
                }
            }

            @Override
            public void onException(Throwable exception) {
                IMKitUtils.sendErrorToJs("MessageService.doSendMessage.onException", exception.getMessage(), msg.getUuid());
                callbackcontext.error(exception.getMessage());
            }
        });
    }

    /**
     * Pushes an incoming message to the JS event "receiveMsg". Messages that serialize to null or
     * to an empty object are dropped.
     */
    public void receiveIMMessage(IMMessage msg) {
        JSONObject params = MessageUtil.destructIMMessage(msg);

        if (params != null && params.length() > 0) {
            IMKitUtils.callBackJS(params, "receiveMsg");
        }
    }

    /**
     * Downloads the full attachment, never the thumbnail because thumb is always false, of the
     * stored message "id". It then copies the file out through afterDownloadAttach.
     */
    public void downloadAttachment(JSONObject msgParams, final Context context, final CallbackContext callbackcontext) {
        final String id = msgParams.optString("id");
        final boolean thumb = false;

        IMMessage message = new MessageHistoryService().queryMessageByUuid(id);
        if (message == null) {
            callbackcontext.error("获取消息对象失败");
        } else {
            // An attachment that is already transferred and has a non-empty local path skips the
            // download and goes straight to the copy.
            if (message.getAttachment() != null && message.getAttachStatus() == AttachStatusEnum.transferred) {
                FileAttachment attachment = (FileAttachment) message.getAttachment();
                String downloadFilePath = attachment.getPath();

                if (downloadFilePath != null && !downloadFilePath.isEmpty()) {
                    afterDownloadAttach(id, context, callbackcontext);
                    return;
                }
            }

            NIMClient.getService(MsgService.class).downloadAttachment(message, thumb).setCallback(new RequestCallbackWrapper() {
                @Override
                public void onResult(int code, Object result, Throwable exception) {
                    // 200 is the SDK's success code. Any other code becomes the error value passed
                    // to JS.
                    if (code == 200) {
                        afterDownloadAttach(id, context, callbackcontext);
                    } else {
                        callbackcontext.error(code);
                    }
                }
            });
        }
    }

    /**
     * Queries the message again so the attachment path reflects a download that has just finished.
     * The file is copied under external storage into "kymh": images go to qy_image, audio to
     * qy_audio, and other types sit directly in that folder.
     */
    public void afterDownloadAttach(String msgId, Context context, CallbackContext callbackcontext) {
        IMMessage message = new MessageHistoryService().queryMessageByUuid(msgId);
        if (message == null) {
            callbackcontext.error("获取消息对象失败");
        } else {
            FileAttachment attachment = (FileAttachment) message.getAttachment();
            String ext = attachment.getExtension();
            String fileName = attachment.getFileName();
            String downloadFilePath = attachment.getPath();
            String savePath = Environment.getExternalStorageDirectory() + "/kymh";

            // The check matches the extension anywhere in the name. For example, fileName "photo"
            // with ext "jpg" becomes "photo.jpg", while "photo.jpg" is left unchanged.
            if (fileName.indexOf("." + ext) == -1) {
                fileName += "." + ext;
            }

            if (MsgTypeEnum.image.equals(message.getMsgType())) {
                savePath += "/qy_image/";
            } else if (MsgTypeEnum.audio.equals(message.getMsgType())) {
                savePath += "/qy_audio/";
            }

            boolean res = IMKitUtils.copyFile(downloadFilePath, savePath, fileName);

            if (res) {
                // The copied file is offered to the media scanner whatever its type, and the
                // success message names the target folder.
                saveImgToGallery(new File(savePath, fileName).getPath(), context);
                callbackcontext.success("文件已保存至" + savePath + "文件夹");
            } else {
                callbackcontext.error("下载失败");
            }
        }
    }

    /**
     * Asks the system media scanner, through an ACTION_MEDIA_SCANNER_SCAN_FILE broadcast, to index
     * the file so that it appears in gallery apps.
     */
    public void saveImgToGallery(String filePath, Context context) {
        if (-1 < filePath.indexOf("file://")) {
            filePath = filePath.substring(7);
        }
        File file = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    /**
     * Revokes the stored message "id". An SDK failure passes its code to JS, and an exception is
     * answered with 1000.
     */
    public void revokeMessage(JSONObject msgParams, final CallbackContext callbackContext) {
        String uuid = msgParams.optString("id");
        IMMessage message = new MessageHistoryService().queryMessageByUuid(uuid);
        if (message != null) {
            NIMClient.getService(MsgService.class).revokeMessage(message).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    callbackContext.success();
                }

                @Override
                public void onFailed(int i) {
                    callbackContext.error(i);
                }

                @Override
                public void onException(Throwable throwable) {
                    callbackContext.error(1000);
                }
            });
        } else {
            callbackContext.error("获取消息对象失败");
        }
    }

    /**
     * Forwards the stored message msg.id to "to", in the session type mapped from the integer
     * "scene". A missing "msg" object is answered with 509.
     */
    public void forwordMessage(JSONObject msgParams, CallbackContext callbackContext) {
        String account = msgParams.optString("to");
        int scene = msgParams.optInt("scene");
        SessionTypeEnum sessionType = SessionTypeEnum.typeOfValue(scene);
        JSONObject msg = msgParams.optJSONObject("msg");

        if (msg != null) {
            String uuid = msg.optString("id");// forword msg uuid
            IMMessage sourceMessage = new MessageHistoryService().queryMessageByUuid(uuid);// source msg
            if (sourceMessage == null) {
                callbackContext.error("获取消息对象失败");
                return;
            }
            IMMessage message = MessageBuilder.createForwardMessage(sourceMessage, account, sessionType);
            // Unlike sendIMMessage, no early OK result is sent, so the callback only receives
            // doSendMessage's final result.
            doSendMessage(message, false, callbackContext);
        } else {
            callbackContext.error(509);
        }
    }

    // 当前会话（或未打开会话时任意会话）的消息状态变化推送给 JS
    public void onMessageStatusChange(IMMessage msg) {
        // A null current session id means no session is open, and then every status change is
        // pushed to JS. Otherwise both the session id and the session type must match.
        String curSessionId = NimCache.getCurSessionId();
        SessionTypeEnum curSessionType = NimCache.getCurSessionType();

        if (curSessionId == null || (msg.getSessionId().equals(curSessionId) && msg.getSessionType().equals(curSessionType))) {
            JSONObject params = MessageUtil.destructIMMessage(msg);

            if (params != null && params.length() > 0) {
                IMKitUtils.callBackJS(params, "sendMsgDone");
            }
        }
    }

    /**
     * Sends a read receipt for the stored message "id" in that message's own session. On success
     * the code 200 is passed to JS.
     */
    public void sendMessageReceipt(JSONObject msg, final CallbackContext callbackcontext) {
        String uuid = msg.optString("id");
        IMMessage message = new MessageHistoryService().queryMessageByUuid(uuid);
        if (message == null) {
            callbackcontext.error("获取消息对象失败");
            return;
        }
        String sessionId = message.getSessionId();

        NIMClient.getService(MsgService.class).sendMessageReceipt(sessionId, message).setCallback(new RequestCallbackWrapper() {
            @Override
            public void onResult(int code, Object result, Throwable exception) {
                if (code == 200) {
                    callbackcontext.success(code);
                } else {
                    callbackcontext.error(code);
                }
            }
        });
    }

    /**
     * Only an unread incoming audio message whose attachment has transferred gets the new status.
     * Every other message, or an unknown id, is ignored without any result.
     */
    public void updateAudioMessageStatus(String msgId, MsgStatusEnum status) {
        IMMessage message = new MessageHistoryService().queryMessageByUuid(msgId);

        if (message != null) {
            if (isUnreadAudioMessage(message)) {
                message.setStatus(status);
                NIMClient.getService(MsgService.class).updateIMMessageStatus(message);
            }
        }
    }

    /**
     * Merges the "localExtension" object into the message's existing local extension, so
     * same-named keys are overwritten. Values are stored as strings through optString, so a number
     * 5 becomes "5".
     */
    public void updateMessageExt(JSONObject msgParams, final CallbackContext callbackcontext) {
        String msgId = msgParams.optString("msgId");
        JSONObject ext = msgParams.optJSONObject("localExtension");
        IMMessage message = new MessageHistoryService().queryMessageByUuid(msgId);

        if (message != null) {
            Map<String, Object> localExtension = message.getLocalExtension();
            if (localExtension == null) {
                localExtension = new HashMap<>();
            }

            if (ext != null && ext.length() > 0) {
                Iterator<String> keys = ext.keys();
                while(keys.hasNext()) {
                    String key = keys.next();
                    localExtension.put(key, ext.optString(key));
                }
            }

            // Even an empty or missing "localExtension" saves the message. Success is answered
            // right after the update call, without waiting for any SDK result.
            message.setLocalExtension(localExtension);
            NIMClient.getService(MsgService.class).updateIMMessage(message);
            callbackcontext.success();
        } else {
            callbackcontext.error("获取消息对象失败");
        }
    }

    /**
     * All four conditions must hold: audio type, incoming direction, transferred attachment, and a
     * status other than read.
     */
    public boolean isUnreadAudioMessage(IMMessage message) {
        return message.getMsgType() == MsgTypeEnum.audio && message.getDirect() == MsgDirectionEnum.In
                && message.getAttachStatus() == AttachStatusEnum.transferred && message.getStatus() != MsgStatusEnum.read;
    }

}
