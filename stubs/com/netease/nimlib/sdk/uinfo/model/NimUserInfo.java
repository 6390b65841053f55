// Stand-in for the Netease IM SDK's NimUserInfo: a user's profile, kept with the keys NimUserService writes
// (account, nick, avatar, gender, custom).
package com.netease.nimlib.sdk.uinfo.model;

import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;

import org.json.JSONObject;

public class NimUserInfo {
    private final JSONObject data;

    public NimUserInfo(JSONObject data) {
        this.data = data;
    }

    /** Stand-in internal: the profile's data. */
    public JSONObject getData() {
        return data;
    }

    public String getAccount() {
        return data.optString("account");
    }

    public String getName() {
        return data.optString("nick", null);
    }

    public String getAvatar() {
        return data.optString("avatar", null);
    }

    public GenderEnum getGenderEnum() {
        return GenderEnum.typeOfValue(data.optInt("gender"));
    }

    /** The custom data as JSON text. */
    public String getExtension() {
        return data.optString("custom", null);
    }
}
