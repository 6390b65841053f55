// Stand-in for the Netease IM SDK's TeamService: teams and members, read from and written to the cloud stand-in.
// Failure codes: 803 no such team (or not the account's), 804 not a member.
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimCloud;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * A class here, unlike the SDK, where TeamService is an interface obtained through
 * NIMClient.getService.
 */
public class TeamService {
    public InvocationFuture<Team> queryTeam(String teamId) {
        Team t = NimCloud.teams.get(teamId);
        return t != null && t.isMyTeam() ? InvocationFuture.of(200, t) : InvocationFuture.of(803, null);
    }

    public InvocationFuture<List<Team>> queryTeamList() {
        return InvocationFuture.of(200, NimCloud.teams.values().stream().filter(Team::isMyTeam).collect(Collectors.toList()));
    }

    public InvocationFuture<List<TeamMember>> queryMemberList(String teamId) {
        Map<String, TeamMember> m = NimCloud.members.get(teamId);
        return m == null ? InvocationFuture.of(803, null) : InvocationFuture.of(200, new ArrayList<>(m.values()));
    }

    public InvocationFuture<TeamMember> queryTeamMember(String teamId, String account) {
        Map<String, TeamMember> m = NimCloud.members.get(teamId);
        if (m == null) return InvocationFuture.of(803, null);
        return m.containsKey(account) ? InvocationFuture.of(200, m.get(account)) : InvocationFuture.of(804, null);
    }

    public List<TeamMember> queryMutedTeamMembers(String teamId) {
        Map<String, TeamMember> m = NimCloud.members.getOrDefault(teamId, Collections.emptyMap());
        return m.values().stream().filter(TeamMember::isMute).collect(Collectors.toList());
    }

    /** Sets the logged-in account's nick in the team and tells the member-update observers. */
    public InvocationFuture<Void> updateMyTeamNick(String teamId, String nick) {
        Map<String, TeamMember> m = NimCloud.members.get(teamId);
        if (m == null) return InvocationFuture.of(803, null);
        TeamMember me = m.get(NIMClient.account);
        if (me == null) return InvocationFuture.of(804, null);
        me.set(new JSONObject(Collections.singletonMap("teamNick", nick)));
        NIMClient.tell(NIMClient.getService(TeamServiceObserver.class).memberUpdate, Collections.singletonList(me));
        return InvocationFuture.of(200, null);
    }
}
