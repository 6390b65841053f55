/*
 * Routes calls from the JavaScript bridge to the IM services, one public method per operation, and
 * is reached by reflection from NeteaseIMPlugin using the method name. Every routed method takes
 * the same pair, a JSONObject of request parameters and a Cordova CallbackContext. Most methods
 * hand both straight to a service, and that service sends the reply. Message, history, session,
 * group and user services are created fresh on each call, while login, audio recording and audio
 * playback go through shared ServiceProvider accessors. The static context is replaced on every
 * getInstance call, so callers must obtain the instance with a context before using any method
 * that reads it.
 */
package com.elvadex.plugin.nim;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.elvadex.plugin.nim.service.AudioPlayService;
import com.elvadex.plugin.nim.service.GroupService;
import com.elvadex.plugin.nim.service.MessageHistoryService;
import com.elvadex.plugin.nim.service.MessageService;
import com.elvadex.plugin.nim.service.NimUserService;
import com.elvadex.plugin.nim.service.ServiceProvider;
import com.elvadex.plugin.nim.service.SessionService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

public class IMKitController {
	/**
	 * Static and overwritten by each getInstance call, so it always holds the context from the
	 * most recent caller; downloadAttachment, saveImgToGallery, clearMessageData and the audio
	 * methods read it.
	 */
	private static Context mContext;

    /**
     * Created eagerly when the class loads; the private constructor below keeps this as the only
     * instance.
     */
    private static final IMKitController imKitSingle = new IMKitController();
    private IMKitController(){
    }
    /**
     * Returns the same instance whatever context is passed; its only side effect is replacing
     * mContext.
     */
    public static IMKitController getInstance(Context context){
    	mContext = context;
        return imKitSingle;
    }

    /**
     * 登录
     * @param loginParams  json参数
     * @param callbackcontext
     */
    public void loginNIM(JSONObject loginParams, CallbackContext callbackcontext){
        ServiceProvider.getLoginHelperInstance().doLogin(loginParams, callbackcontext);
    }

    /**
     * 获取联系人在线状态
     * @param msgParams
     * @param callbackcontext
     */
    public void getOnlineStatus(JSONObject msgParams, CallbackContext callbackcontext){
        ServiceProvider.getLoginHelperInstance().getOnlineStatus(msgParams,callbackcontext);
    }

    /**
     * 退出
     * @param msgParams  json参数
     * @param callbackcontext
     */
    public void logoutNIM(JSONObject msgParams, CallbackContext callbackcontext){
        ServiceProvider.getLoginHelperInstance().doLogout();
        // Success is sent as soon as doLogout returns, because no callback is passed to the login
        // helper.
        callbackcontext.success();
    }

	/**
	 * 发送文本消息
	 * @param msgParams  json参数
	 * @param callbackcontext
	 */
	public void sendTextMessage(JSONObject msgParams, CallbackContext callbackcontext) {

        // The six send methods differ only in the MsgTypeEnum they pass, so MessageService decides
        // how each type reads msgParams.
        new MessageService().sendIMMessage(msgParams, MsgTypeEnum.text, callbackcontext);
	}

    /**
     * 发送图片消息
     * @param msgParams  json参数
     * @param callbackcontext
     */
	public void sendImageMessage(JSONObject msgParams, CallbackContext callbackcontext) {


        new MessageService().sendIMMessage(msgParams, MsgTypeEnum.image, callbackcontext);
	}

    /**
     * 发送音频消息
     * @param msgParams  json参数
     * @param callbackcontext
     */
	public void sendAudioMessage(JSONObject msgParams, CallbackContext callbackcontext) {


        new MessageService().sendIMMessage(msgParams, MsgTypeEnum.audio, callbackcontext);
	}

    /**
     * 发送文件消息
     * @param msgParams  json参数
     * @param callbackcontext
     */
	public void sendFileMessage(JSONObject msgParams, CallbackContext callbackcontext) {


        new MessageService().sendIMMessage(msgParams, MsgTypeEnum.file, callbackcontext);
	}

    /**
     * 发送自定义消息
     * @param msgParams  json参数
     * @param callbackcontext
     */
	public void sendCustomMessage(JSONObject msgParams, CallbackContext callbackcontext) {

        new MessageService().sendIMMessage(msgParams, MsgTypeEnum.custom, callbackcontext);
	}

    /**
     * 发送tip消息
     * @param msgParams  json参数
     * @param callbackcontext
     */
    public void sendTipMessage(JSONObject msgParams, CallbackContext callbackcontext) {

        new MessageService().sendIMMessage(msgParams, MsgTypeEnum.tip, callbackcontext);
    }

    /**
     * 消息撤回
     * @param msgParams  json参数
     * @param callbackcontext
     */
    public void revokeMessage(JSONObject msgParams, CallbackContext callbackcontext){
        new MessageService().revokeMessage(msgParams, callbackcontext);
    }

    /**
     * 消息转发
     * @param msgParams  json参数
     * @param callbackcontext
     */
    public void forwordMessage(JSONObject msgParams, CallbackContext callbackcontext){
        new MessageService().forwordMessage(msgParams, callbackcontext);
    }

    /**
     * 发送消息已读回执
     * @param msgParams  json参数
     * @param callbackcontext
     */
    public void sendMessageReceipt(JSONObject msgParams, CallbackContext callbackcontext){
        new MessageService().sendMessageReceipt(msgParams, callbackcontext);
    }

    /**
     * 附件下载
     * @param msgParams  json参数
     * @param callbackcontext
     */
    public void downloadAttachment(JSONObject msgParams, CallbackContext callbackcontext){


        // The only message operation here that also needs the Android context.
        new MessageService().downloadAttachment(msgParams, mContext, callbackcontext);
    }
    public void saveImgToGallery(JSONObject msgParams, CallbackContext callbackcontext){
        // optString gives an empty string for a missing key, so the isEmpty test is what catches
        // an absent imgUrl.
        String imgUrl = msgParams.optString("imgUrl");
        if(imgUrl != null && !imgUrl.isEmpty()){
            new MessageService().saveImgToGallery(imgUrl, mContext);
            // Success is reported as soon as saveImgToGallery returns, because the callback is not
            // passed on, so the caller learns nothing of how the save turned out.
            callbackcontext.success();
        }else{
            callbackcontext.error("imgUrl is null");
        }
    }
    /**
     * 更新消息的拓展字段
     * @param msgParams  json参数
     * @param callbackcontext
     */
    public void updateMessageExt(JSONObject msgParams, CallbackContext callbackcontext){
        new MessageService().updateMessageExt(msgParams, callbackcontext);
    }

    /**
     * 加载本地历史聊天记录
     * @param msgParams  json参数
     * @param callbackcontext
     */
    public void getMessageList(JSONObject msgParams, CallbackContext callbackcontext){
        new MessageHistoryService().getMessageList(msgParams, callbackcontext);
    }

    /**
     * 拉取历史聊天记录
     * @param msgParams  json参数
     * @param callbackcontext
     */
    public void pullMessageList(JSONObject msgParams, CallbackContext callbackcontext){
        new MessageHistoryService().pullMessageList(msgParams, callbackcontext);
    }

    /**
     * 删除会话消息
     * @param msgParams  json参数
     * @param callbackcontext
     */
    public void deleteChattingHistory(JSONObject msgParams, CallbackContext callbackcontext){
        new MessageHistoryService().deleteChattingHistory(msgParams, callbackcontext);
    }

    /**
     * 清空某个会话下的消息
     * @param msgParams  json参数
     * @param callbackcontext
     */
    public void clearChattingHistory(JSONObject msgParams, CallbackContext callbackcontext){
        new MessageHistoryService().clearChattingHistory(msgParams, callbackcontext);
    }

    /**
     * 插入提示消息到本地
     * @param msgParams  json参数
     * @param callbackcontext
     */
    public void saveTipMessageToLocal(JSONObject msgParams, CallbackContext callbackcontext){
        new MessageHistoryService().saveTipMessageToLocal(msgParams, callbackcontext);
    }

    /**
     * 清空所有聊天记录
     * @param msgParams  json参数
     * @param callbackcontext
     */
    public void clearMessageData(JSONObject msgParams, CallbackContext callbackcontext){
        // msgParams is ignored; only the context and the callback are used.
        new MessageHistoryService().clearMessageData(mContext, callbackcontext);
    }

    public void startAudioRecording(JSONObject msgParams, CallbackContext callbackContext){
        // The recorder comes from ServiceProvider with the current context, unlike the per-call
        // services, so start, end and cancel act on the same shared recorder.
        ServiceProvider.getAudioRecordInstance(mContext).startRecord(msgParams, callbackContext);
    }

    /**
     * 结束语音录制
     * @param msgParams
     * @param callbackContext
     */
    public void endAudioRecording(JSONObject msgParams, CallbackContext callbackContext){
        // End passes false and cancel passes true to completeRecord; both then call
        // clearAudioRecordInstance, and neither replies through callbackContext.
        ServiceProvider.getAudioRecordInstance(mContext).completeRecord(false);
        ServiceProvider.clearAudioRecordInstance();
    }

    /**
     * 取消语音录制
     * @param msgParams
     * @param callbackContext
     */
    public void cancelAudioRecording(JSONObject msgParams, CallbackContext callbackContext){
        ServiceProvider.getAudioRecordInstance(mContext).completeRecord(true);
        ServiceProvider.clearAudioRecordInstance();
    }

    /**
     * 播放录音
     * @param requestParams
     * @param callbackcontext
     */
    public void playAudio(JSONObject requestParams, CallbackContext callbackcontext){
        // The request carries the message as a JSON string under "msg", parsed with fastjson; e.g.
        // {"id":"a1","attach":{"filePath":"/a/b.aac"}} gives msgId "a1" and audioPath "/a/b.aac".
        com.alibaba.fastjson.JSONObject msg = JSON.parseObject(requestParams.optString("msg"));
        if(msg !=null){
            String msgId = msg.getString("id");
            com.alibaba.fastjson.JSONObject attach = msg.getJSONObject("attach");
            if(attach !=null){
                String audioPath = attach.getString("filePath");
                if(audioPath != null && !audioPath.isEmpty()){
                    // optInt yields 0 when audioStreamType is absent, and that 0 is passed on to
                    // startPlay.
                    int audioStreamType = requestParams.optInt("audioStreamType");
                    // The player is set up through ServiceProvider, which is where stopPlayAudio
                    // later looks it up with getAudioPlayInstance.
                    AudioPlayService playService = ServiceProvider.initAudioPlayService(mContext, audioPath);
                    playService.startPlay(audioStreamType, callbackcontext);
                    // The message is marked read right after startPlay is called, without waiting
                    // for what startPlay reports.
                    new MessageService().updateAudioMessageStatus(msgId, MsgStatusEnum.read);
                }else{
                    // The same error text is sent for each of the three missing pieces: msg,
                    // attach, or filePath.
                    callbackcontext.error("参数解析失败");
                }
            }else{
                callbackcontext.error("参数解析失败");
            }
        }else{
            callbackcontext.error("参数解析失败");
        }

    }

    /**
     * 停止播放录音
     * @param requestParams
     * @param callbackcontext
     */
    public void stopPlayAudio(JSONObject requestParams, CallbackContext callbackcontext){
        AudioPlayService playService = ServiceProvider.getAudioPlayInstance();
        // When ServiceProvider holds no player, the method returns without calling
        // callbackcontext.
        if(playService!=null) {
            playService.stopPlay(callbackcontext);
        }
    }

    public void setChattingAccount(JSONObject params, CallbackContext callbackContext){
        new SessionService().setChattingAccount(params, callbackContext);
    }

    public void queryRecentContacts(JSONObject params, CallbackContext callbackContext){
        // params is unused; queryRecentContacts takes only the callback.
        new SessionService().queryRecentContacts(callbackContext);
    }

    public void deleteRecentContact(JSONObject params, CallbackContext callbackContext){
        // Routed to deleteRecentContact2, so JavaScript callers use the controller's name
        // deleteRecentContact.
        new SessionService().deleteRecentContact2(params, callbackContext);
    }
    public void clearUnreadCount(JSONObject params, CallbackContext callbackContext){
        new SessionService().clearUnreadCount(params, callbackContext);
    }

    public void getTotalUnreadCount(JSONObject params, CallbackContext callbackContext){
        new SessionService().getTotalUnreadCount(params, callbackContext);
    }

    public void setRecentContactAited(JSONObject params, CallbackContext callbackContext){
        // Static calls on SessionService; unlike the other session methods, no instance is
        // created.
        SessionService.setRecentContactAited(params, callbackContext);
    }

    public void clearRecentContactAited(JSONObject params, CallbackContext callbackContext){
        SessionService.clearRecentContactAited(params, callbackContext);
    }

    //群主动操作接口

    public void getTeamInfoByTeamId(JSONObject params, CallbackContext callbackContext){
        // Each group method builds its own GroupService and passes the request through unchanged.
        new GroupService().getTeamInfoByTeamId(params, callbackContext);
    }

    public void getAllMyTeams(JSONObject params, CallbackContext callbackContext){
        new GroupService().getAllMyTeams(params, callbackContext);
    }

    public void fetchTeamMembers(JSONObject params, CallbackContext callbackContext){
        new GroupService().fetchTeamMembers(params, callbackContext);
    }

    public void queryTeamMember(JSONObject params, CallbackContext callbackContext){
        new GroupService().queryTeamMember(params, callbackContext);
    }

    public void fetchTeamMutedMembers(JSONObject params, CallbackContext callbackContext){
        new GroupService().fetchTeamMutedMembers(params, callbackContext);
    }

    public void updateNickInTeam(JSONObject params, CallbackContext callbackContext){
        new GroupService().updateNickInTeam(params, callbackContext);
    }



    //下面是用户操作

    public void getUser(JSONObject params, CallbackContext callbackContext){
        // JavaScript callers must use the controller names getUser and getUsers, because dispatch
        // looks methods up by their name in this class, not in NimUserService.
        new NimUserService().getUserInfo(params, callbackContext);
    }

    public void getUsers(JSONObject params, CallbackContext callbackContext){
        new NimUserService().getUserInfoList(params, callbackContext);
    }
    public void updateMyInfo(JSONObject params, CallbackContext callbackContext){
        new NimUserService().updateMyInfo(params, callbackContext);
    }
}
