// Stand-in for the Netease IM SDK's OnlineClient: another client logged in with the same account.
package com.netease.nimlib.sdk.auth;

public class OnlineClient {
    private final String os;
    private final String clientIp;
    private final int clientType;
    private final long loginTime;

    public OnlineClient(String os, String clientIp, int clientType, long loginTime) {
        this.os = os;
        this.clientIp = clientIp;
        this.clientType = clientType;
        this.loginTime = loginTime;
    }

    public String getOs() {
        return os;
    }

    public String getClientIp() {
        return clientIp;
    }

    public int getClientType() {
        return clientType;
    }

    public long getLoginTime() {
        return loginTime;
    }
}
