// Stand-in for the Netease IM SDK's AuthService: login, logout and kicking another client, against the cloud stand-in.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimCloud;
import com.netease.nimlib.sdk.StatusCode;

public class AuthService {
    /** 200 for a non-empty account and token, else 302. */
    public InvocationFuture<LoginInfo> login(LoginInfo info) {
        boolean ok = info.getAccount() != null && !info.getAccount().isEmpty()
                && info.getToken() != null && !info.getToken().isEmpty();
        if (!ok) return InvocationFuture.of(302, null);
        NIMClient.account = info.getAccount();
        changed(StatusCode.LOGINED);
        return InvocationFuture.of(200, info);
    }

    public void logout() {
        NIMClient.account = null;
        changed(StatusCode.UNLOGIN);
    }

    public InvocationFuture<Void> kickOtherClient(OnlineClient client) {
        return InvocationFuture.of(NimCloud.clients.remove(client) ? 200 : 404, null);
    }

    /** Stand-in internal: sets the status and tells the online-status observers. */
    public static void changed(StatusCode s) {
        NIMClient.status = s;
        NIMClient.tell(NIMClient.getService(AuthServiceObserver.class).online, s);
    }
}
