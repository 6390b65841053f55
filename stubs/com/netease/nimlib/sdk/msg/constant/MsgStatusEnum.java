// Stand-in for the Netease IM SDK's MsgStatusEnum: state of a message.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgStatusEnum {
    sending, success, fail, read, unread
}
