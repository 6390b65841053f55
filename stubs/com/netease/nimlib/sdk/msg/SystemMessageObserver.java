// Stand-in for the Netease IM SDK's SystemMessageObserver: system messages from the cloud.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.SystemMessage;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageObserver {
    public final List<Observer<SystemMessage>> receive = new ArrayList<>();

    public void observeReceiveSystemMsg(Observer<SystemMessage> o, boolean register) {
        NIMClient.reg(receive, o, register);
    }
}
