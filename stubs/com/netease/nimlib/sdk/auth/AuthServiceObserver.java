// Stand-in for the Netease IM SDK's AuthServiceObserver: online status and other clients of the account.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

import java.util.ArrayList;
import java.util.List;

public class AuthServiceObserver {
    public final List<Observer<StatusCode>> online = new ArrayList<>();
    public final List<Observer<List<OnlineClient>>> clients = new ArrayList<>();

    public void observeOnlineStatus(Observer<StatusCode> o, boolean register) {
        NIMClient.reg(online, o, register);
    }

    public void observeOtherClients(Observer<List<OnlineClient>> o, boolean register) {
        NIMClient.reg(clients, o, register);
    }
}
