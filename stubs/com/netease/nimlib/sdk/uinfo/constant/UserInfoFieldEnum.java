// Stand-in for the Netease IM SDK's UserInfoFieldEnum: the user fields updateUserInfo can set.
package com.netease.nimlib.sdk.uinfo.constant;

public enum UserInfoFieldEnum {
    Name, AVATAR, GENDER, EXTEND
}
