// Stand-in for the Netease IM SDK's TeamInviteNotify: the team a team notice is about.
package com.netease.nimlib.sdk.friend.model;

import com.netease.nimlib.sdk.team.model.Team;

public class TeamInviteNotify {
    private final Team team;

    public TeamInviteNotify(Team team) {
        this.team = team;
    }

    public Team getTeam() {
        return team;
    }
}
