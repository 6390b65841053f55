// Stand-in for the Netease IM SDK's TeamServiceObserver: team and member updates and removals.
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.List;

/**
 * Exposes its observer lists as public fields, unlike the SDK's TeamServiceObserver, an interface
 * with only the observe methods.
 */
public class TeamServiceObserver {
    public final List<Observer<List<Team>>> teamUpdate = new ArrayList<>();
    public final List<Observer<Team>> teamRemove = new ArrayList<>();
    public final List<Observer<List<TeamMember>>> memberUpdate = new ArrayList<>();
    public final List<Observer<List<TeamMember>>> memberRemove = new ArrayList<>();

    public void observeTeamUpdate(Observer<List<Team>> o, boolean register) {
        NIMClient.reg(teamUpdate, o, register);
    }

    public void observeTeamRemove(Observer<Team> o, boolean register) {
        NIMClient.reg(teamRemove, o, register);
    }

    public void observeMemberUpdate(Observer<List<TeamMember>> o, boolean register) {
        NIMClient.reg(memberUpdate, o, register);
    }

    public void observeMemberRemove(Observer<List<TeamMember>> o, boolean register) {
        NIMClient.reg(memberRemove, o, register);
    }
}
