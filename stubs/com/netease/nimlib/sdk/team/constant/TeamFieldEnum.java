// Stand-in for the Netease IM SDK's TeamFieldEnum: the team fields an update can name (values as TeamUtil's table).
package com.netease.nimlib.sdk.team.constant;

public enum TeamFieldEnum {
    undefined(-1), Name(3), Introduce(14), Announcement(15), VerifyType(16), Extension(18), Ext_Server(19),
    ICON(20), BeInviteMode(21), InviteMode(22), TeamUpdateMode(23), TeamExtensionUpdateMode(24), AllMute(100);

    private final int value;

    TeamFieldEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
