// Stand-in for the Netease IM SDK's MsgTypeEnum: kinds of messages.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    text, image, audio, file, tip, custom, notification
}
