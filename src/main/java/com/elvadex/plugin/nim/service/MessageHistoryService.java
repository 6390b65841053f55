/*
 * Reads, pulls, deletes and inserts chat messages through the SDK's MsgService and returns them to
 * Cordova callbacks as JSON built by MessageUtil.destructIMMessage. getMessageList first queries
 * the local store; its shared callback queryMessageCB falls back to a network pull when the local
 * result is empty or fails. That fallback reads the anchor, limit and callback fields set by
 * getMessageList, so a second getMessageList on the same instance before the first answers
 * replaces them for both. The JSON-based pullMessageList builds the same kind of anchor but keeps
 * it in locals.
 */
package com.elvadex.plugin.nim.service;

import android.content.Context;
import android.os.Environment;

import com.elvadex.plugin.nim.util.IMKitUtils;
import com.elvadex.plugin.nim.util.MessageUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class MessageHistoryService {
    /**
     * Set by getMessageList and read later inside queryMessageCB, which has no other way to learn
     * the request.
     */
    private CallbackContext getMessageListCB = null;
    private IMMessage anchor = null;
    private int limit;
    private RequestCallbackWrapper<List<IMMessage>> queryMessageCB = new RequestCallbackWrapper<List<IMMessage>>() {
        @Override
        public void onResult(int code, List<IMMessage> messages, Throwable e) {
            // A non-empty local page answers directly; an empty page or a non-200 code falls back
            // to the network with the same anchor, limit and callback. Example: limit 20 and no
            // local messages calls pullMessageList(anchor, 20, getMessageListCB).
            if (code == 200 && messages != null && messages.size() > 0) {
                JSONArray msgList = new JSONArray();

                for (IMMessage imMsg : messages) {
                    JSONObject retObj = MessageUtil.destructIMMessage(imMsg);
                    msgList.put(retObj);
                }
                getMessageListCB.success(msgList);
            } else {
                //从网络获取历史记录
                pullMessageList(anchor, limit, getMessageListCB);

                // Only failure codes are reported; an empty local result just falls through to the
                // pull.
                if (code != 200) {
                    IMKitUtils.sendErrorToJs("MessageHistoryService.queryMessageCB", String.valueOf(code), anchor != null ? anchor.getUuid() : null);
                }
            }
        }
    };

    public List<IMMessage> queryMessageListByUuid(List<String> uuids) {
        // The Block variant returns the list directly instead of through a callback.
        return NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(uuids);
    }

    public IMMessage queryMessageByUuid(String uuid) {
        List<String> uuids = new ArrayList<>();
        uuids.add(uuid);
        List<IMMessage> msgs = queryMessageListByUuid(uuids);
        // Only an exact single match is returned; no match, a null list or several matches give
        // null.
        if (msgs != null && msgs.size() == 1) {
            return msgs.get(0);
        }
        return null;
    }


    //查询锚点消息之前的消息，方向为QueryDirectionEnum.QUERY_OLD
    public void getMessageList(JSONObject params, final CallbackContext callbackcontext) {
        getMessageListCB = callbackcontext;
        // A missing limit reads as 0 through optInt.
        limit = params.optInt("limit");

        // params must hold a msg object; optJSONObject gives null otherwise and the next line
        // would throw.
        JSONObject msgParam = params.optJSONObject("msg");
        String uuid = msgParam.optString("id");
        // An empty id anchors on a new empty message for the to/scene session stamped now, so the
        // query starts from the newest message; otherwise the stored message is the anchor, which
        // is null if the uuid is not found.
        if (uuid.isEmpty()) {
            String sessionId = msgParam.optString("to");
            int sessionType = msgParam.optInt("scene");
            anchor = MessageBuilder.createEmptyMessage(sessionId, SessionTypeEnum.typeOfValue(sessionType), System.currentTimeMillis());
        } else {
            anchor = queryMessageByUuid(uuid);
        }

        // The reply arrives in queryMessageCB, not in this method.
        NIMClient.getService(MsgService.class).queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, limit, false)//从本地获取历史记录
                .setCallback(queryMessageCB);
    }


    //从网络拉取消息历史记录
    public void pullMessageList(IMMessage anchor, int limit, final CallbackContext callbackcontext) {
        // true stores the pulled messages locally, as the other overload does.
        NIMClient.getService(MsgService.class).pullMessageHistory(anchor, limit, true)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    // Used both as the fallback from queryMessageCB and directly; a 200 with a
                    // null list still answers with an empty array, and other codes answer with the
                    // code as error.
                    @Override
                    public void onResult(int code, List<IMMessage> messages, Throwable e) {
                        if (code == 200) {
                            JSONArray msgList = new JSONArray();
                            if (messages != null) {
                                for (IMMessage imMsg : messages) {
                                    JSONObject retObj = MessageUtil.destructIMMessage(imMsg);
                                    msgList.put(retObj);
                                }
                            }
                            callbackcontext.success(msgList);
                        } else {
                            callbackcontext.error(code);
                        }
                    }
                });
    }

    //从网络拉取消息历史记录
    public void pullMessageList(JSONObject params, final CallbackContext callbackcontext) {
        // Builds the anchor like getMessageList but in locals, so it never touches the fields
        // queryMessageCB reads.
        int limit = params.optInt("limit");

        JSONObject msgParam = params.optJSONObject("msg");
        String uuid = msgParam.optString("id");
        IMMessage anchor;
        if (uuid.isEmpty()) {
            String sessionId = msgParam.optString("to");
            int sessionType = msgParam.optInt("scene");
            anchor = MessageBuilder.createEmptyMessage(sessionId, SessionTypeEnum.typeOfValue(sessionType), System.currentTimeMillis());
        } else {
            anchor = queryMessageByUuid(uuid);
        }

        NIMClient.getService(MsgService.class).pullMessageHistory(anchor, limit, true)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> messages, Throwable e) {
                        if (code == 200) {
                            JSONArray msgList = new JSONArray();
                            if (messages != null) {
                                for (IMMessage imMsg : messages) {
                                    JSONObject retObj = MessageUtil.destructIMMessage(imMsg);
                                    msgList.put(retObj);
                                }
                            }
                            callbackcontext.success(msgList);
                        } else {
                            callbackcontext.error(code);
                        }
                    }
                });
    }

    //删除消息记录
    public void deleteChattingHistory(JSONObject params, final CallbackContext callbackcontext) {
        String uuid = params.optString("id");
        // The message must exist locally; an unknown uuid ends with an error and nothing is
        // deleted.
        IMMessage msg = queryMessageByUuid(uuid);
        if (msg == null) {
            callbackcontext.error("获取消息对象失败");
            return;
        }
        NIMClient.getService(MsgService.class).deleteChattingHistory(msg);
        callbackcontext.success();
    }


    //清除会话的消息记录
    public void clearChattingHistory(JSONObject params, CallbackContext callbackcontext) {
        // The session id is read from account here, where the other methods use to.
        String sessionId = params.optString("account");
        int sessionType = params.optInt("scene");
        SessionTypeEnum type = SessionTypeEnum.typeOfValue(sessionType);
        NIMClient.getService(MsgService.class).clearChattingHistory(sessionId, type);
    }

    //插入本地消息
    public void saveTipMessageToLocal(JSONObject params, final CallbackContext callbackcontext) {
        long time = params.optLong("time");
        // Built as a tip message, then set not to count as unread and marked successful before
        // saving.
        final IMMessage msg = MessageUtil.buildIMMessage(params, MsgTypeEnum.tip);

        CustomMessageConfig config = new CustomMessageConfig();
        config.enableUnreadCount = false;
        msg.setConfig(config);

        msg.setStatus(MsgStatusEnum.success);

        // A time of 0, which is also what a missing time reads as, uses saveMessageToLocal; any
        // other value is passed to saveMessageToLocalEx as reviseTime.
        if (time == 0) {
            saveMessageToLocal(msg, true, callbackcontext);
        } else {
            saveMessageToLocalEx(msg, true, time, callbackcontext);
        }
    }

    public void saveMessageToLocal(final IMMessage imMessage, boolean needNotify, final CallbackContext callbackcontext) {

        NIMClient.getService(MsgService.class).saveMessageToLocal(imMessage, needNotify).
                setCallback(new RequestCallbackWrapper<Void>() {
                    @Override
                    public void onResult(int code, Void aVoid, Throwable throwable) {
                        if (code == 200) {
                            // Both outcomes return the destructured message, so the caller tells
                            // success from failure only by which callback fires.
                            callbackcontext.success(MessageUtil.destructIMMessage(imMessage));
                        } else {
                            callbackcontext.error(MessageUtil.destructIMMessage(imMessage));
                        }
                    }
                });
    }

    public void saveMessageToLocalEx(final IMMessage imMessage, boolean needNotify, long reviseTime, final CallbackContext callbackcontext) {

        NIMClient.getService(MsgService.class).saveMessageToLocalEx(imMessage, needNotify, reviseTime).
                setCallback(new RequestCallbackWrapper<Void>() {
                    @Override
                    public void onResult(int code, Void aVoid, Throwable throwable) {
                        if (code == 200) {
                            callbackcontext.success(MessageUtil.destructIMMessage(imMessage));
                        } else {
                            callbackcontext.error(MessageUtil.destructIMMessage(imMessage));
                        }
                    }
                });
    }


    //清理消息数据库
    public void clearMessageData(Context context, CallbackContext callbackcontext) {
        //清理数据库
        NIMClient.getService(MsgService.class).clearMsgDatabase(false);
        //清理自定义SDK文件
        final String rootPath = Environment.getExternalStorageDirectory() + "/" + context.getPackageName() + "/nim";
        // The folder path is the external storage root, then the package name, then nim; for
        // package com.example.app that is <external>/com.example.app/nim.
        File rootFile = new File(rootPath);
        IMKitUtils.deleteFile(rootFile);
    }

}
