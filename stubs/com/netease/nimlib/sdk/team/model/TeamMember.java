// Stand-in for the Netease IM SDK's TeamMember: a member at the cloud stand-in, its data kept with the keys TeamUtil
// writes (account, teamNick, type: Normal|Owner|Manager, mute, joinTime, inTeam).
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamMemberType;


import org.json.JSONObject;

public class TeamMember {
    private final String tid;
    private final JSONObject data = new JSONObject();
    private final long joined = System.currentTimeMillis();

    public TeamMember(String tid, JSONObject json) {
        this.tid = tid;
        set(json);
    }

    /** Stand-in internal: takes the keys json holds. */
    public void set(JSONObject json) {
        Team.merge(data, json);
    }

    public String getTid() {
        return tid;
    }

    public String getAccount() {
        return data.optString("account");
    }

    public String getTeamNick() {
        return data.optString("teamNick", null);
    }

    public TeamMemberType getType() {
        return TeamMemberType.valueOf(data.optString("type", "Normal"));
    }

    public boolean isInTeam() {
        return data.optBoolean("inTeam", true);
    }

    public boolean isMute() {
        return data.optBoolean("mute");
    }

    public long getJoinTime() {
        return data.optLong("joinTime", joined);
    }
}
