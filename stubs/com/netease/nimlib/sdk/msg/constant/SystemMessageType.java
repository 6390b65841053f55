// Stand-in for the Netease IM SDK's SystemMessageType: kinds of system messages.
package com.netease.nimlib.sdk.msg.constant;

public enum SystemMessageType {
    undefined(-1), TeamInvite(1), RejectTeamApply(2), AddFriend(5);

    private final int value;

    SystemMessageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
