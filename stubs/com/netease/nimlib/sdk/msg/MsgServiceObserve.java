// Stand-in for the Netease IM SDK's MsgServiceObserve: incoming messages, revokes, status changes, recent contacts, receipts.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;

import java.util.ArrayList;
import java.util.List;

public class MsgServiceObserve {
    public final List<Observer<List<IMMessage>>> receive = new ArrayList<>();
    public final List<Observer<RevokeMsgNotification>> revoke = new ArrayList<>();
    public final List<Observer<IMMessage>> status = new ArrayList<>();
    public final List<Observer<List<RecentContact>>> recent = new ArrayList<>();
    public final List<Observer<List<MessageReceipt>>> receipt = new ArrayList<>();

    public void observeReceiveMessage(Observer<List<IMMessage>> o, boolean register) {
        NIMClient.reg(receive, o, register);
    }

    public void observeRevokeMessage(Observer<RevokeMsgNotification> o, boolean register) {
        NIMClient.reg(revoke, o, register);
    }

    public void observeMsgStatus(Observer<IMMessage> o, boolean register) {
        NIMClient.reg(status, o, register);
    }

    public void observeRecentContact(Observer<List<RecentContact>> o, boolean register) {
        NIMClient.reg(recent, o, register);
    }

    public void observeMessageReceipt(Observer<List<MessageReceipt>> o, boolean register) {
        NIMClient.reg(receipt, o, register);
    }
}
