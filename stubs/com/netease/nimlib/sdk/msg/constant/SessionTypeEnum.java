// Stand-in for the Netease IM SDK's SessionTypeEnum: P2P 0, Team 1 (the page's "scene"), None.
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    None(-1), P2P(0), Team(1);

    private final int value;

    SessionTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** None for a value no type has. */
    public static SessionTypeEnum typeOfValue(int value) {
        for (SessionTypeEnum t : values()) if (t.value == value) return t;
        return None;
    }
}
