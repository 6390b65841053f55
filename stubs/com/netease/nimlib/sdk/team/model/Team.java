// Stand-in for the Netease IM SDK's Team: a team at the cloud stand-in, its data kept with the keys TeamUtil writes
// (teamId, avatar, name, announcement, intro, owner, createTime, remoteExtension, joinMode, ...Mode, messageNotifyType).
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimCloud;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Team {
    private final JSONObject data = new JSONObject();
    private final long created = System.currentTimeMillis();

    public Team(JSONObject json) {
        set(json);
    }

    /** Stand-in internal: takes the keys json holds. */
    public void set(JSONObject json) {
        merge(data, json);
    }

    /** Stand-in internal: copies the keys of json into data. */
    public static void merge(JSONObject data, JSONObject json) {
        for (Iterator<String> i = json.keys(); i.hasNext(); ) {
            String k = i.next();
            try {
                data.put(k, json.get(k));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    public String getId() {
        return data.optString("teamId");
    }

    public String getIcon() {
        return data.optString("avatar", null);
    }

    public String getName() {
        return data.optString("name", null);
    }

    public String getAnnouncement() {
        return data.optString("announcement", null);
    }

    public String getIntroduce() {
        return data.optString("intro", null);
    }

    public String getCreator() {
        return data.optString("owner", null);
    }

    public long getCreateTime() {
        return data.optLong("createTime", created);
    }

    public String getExtension() {
        return data.optString("remoteExtension", null);
    }

    public VerifyTypeEnum getVerifyType() {
        return VerifyTypeEnum.typeOfValue(data.optInt("joinMode"));
    }

    public int getTeamBeInviteMode() {
        return data.optInt("beInviteMode");
    }

    public int getTeamInviteMode() {
        return data.optInt("inviteMode");
    }

    public int getTeamUpdateMode() {
        return data.optInt("updateTeamMode");
    }

    public int getTeamExtensionUpdateMode() {
        return data.optInt("updateCustomMode");
    }

    public TeamMessageNotifyTypeEnum getMessageNotifyType() {
        return TeamMessageNotifyTypeEnum.typeOfValue(data.optInt("messageNotifyType"));
    }

    /** The members the cloud holds. */
    public int getMemberCount() {
        Map<String, TeamMember> m = NimCloud.members.get(getId());
        return m == null ? 0 : m.size();
    }

    /** Whether the logged-in account is a member. */
    public boolean isMyTeam() {
        Map<String, TeamMember> m = NimCloud.members.get(getId());
        return m != null && NIMClient.account != null && m.containsKey(NIMClient.account);
    }
}
