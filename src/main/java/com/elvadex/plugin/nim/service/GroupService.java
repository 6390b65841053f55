/*
 * Answers team queries and nickname changes from the page through NIM's TeamService. Each method
 * reads its keys from params with optString, so a missing key is passed on as an empty string,
 * then finishes the Cordova callback exactly once. Asynchronous SDK calls report through a
 * RequestCallbackWrapper whose code alone picks success or error; only success carries
 * TeamUtil-converted JSON. fetchTeamMutedMembers differs: the SDK returns its list directly and it
 * always answers success.
 */
package com.elvadex.plugin.nim.service;

import com.elvadex.plugin.nim.util.TeamUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

/**
 * 群操作：查询群、群成员，修改群昵称。Results use TeamUtil's JSON; a failing SDK call
 * (e.g. no such team or member) answers its code as the error.
 */
public class GroupService {

    /**
     * 获取群信息
     * @param params eg: {teamId:}
     */
    public void getTeamInfoByTeamId(JSONObject params, final CallbackContext callbackContext) {
        // A missing teamId becomes "" and the query still runs.
        String teamId = params.optString("teamId");
        NIMClient.getService(TeamService.class).queryTeam(teamId).setCallback(new RequestCallbackWrapper<Team>() {
            @Override
            public void onResult(int code, Team team, Throwable throwable) {
                // Only code 200 counts as success; every other code goes to error.
                if (code == 200) {
                    callbackContext.success(TeamUtil.teamToJson(team));
                } else {
                    // error(int) sends the bare number as the error payload.
                    callbackContext.error(code);
                }
            }
        });
    }

    /**
     * 获取我所在的所有群
     */
    public void getAllMyTeams(JSONObject params, final CallbackContext callbackContext) {
        // Takes no parameters; params is not read.
        NIMClient.getService(TeamService.class).queryTeamList().setCallback(new RequestCallbackWrapper<List<Team>>() {
            @Override
            public void onResult(int code, List<Team> teams, Throwable throwable) {
                if (code == 200) {
                    // The whole list is converted with TeamUtil into a JSON array.
                    callbackContext.success(TeamUtil.teamsToJsonArray(teams));
                } else {
                    callbackContext.error(code);
                }
            }
        });
    }

    /**
     * 获取群成员列表
     * @param params eg: {teamId:}
     */
    public void fetchTeamMembers(JSONObject params, final CallbackContext callbackContext) {
        String teamId = params.optString("teamId");
        // Members come back as a list, converted into one JSON array.
        NIMClient.getService(TeamService.class).queryMemberList(teamId).setCallback(new RequestCallbackWrapper<List<TeamMember>>() {
            @Override
            public void onResult(int code, List<TeamMember> members, Throwable throwable) {
                if (code == 200) {
                    callbackContext.success(TeamUtil.teamMembersToJsonArray(members));
                } else {
                    callbackContext.error(code);
                }
            }
        });
    }

    /**
     * 查询单个群成员
     * @param params eg: {teamId:, account:}
     */
    public void queryTeamMember(JSONObject params, final CallbackContext callbackContext) {
        String teamId = params.optString("teamId");
        // Both keys are needed to find the member; either missing becomes "".
        String account = params.optString("account");
        NIMClient.getService(TeamService.class).queryTeamMember(teamId, account).setCallback(new RequestCallbackWrapper<TeamMember>() {
            @Override
            public void onResult(int code, TeamMember member, Throwable throwable) {
                if (code == 200) {
                    callbackContext.success(TeamUtil.teamMemberToJson(member));
                } else {
                    callbackContext.error(code);
                }
            }
        });
    }

    /**
     * 获取群内被禁言的成员，SDK同步返回
     * @param params eg: {teamId:}
     */
    public void fetchTeamMutedMembers(JSONObject params, CallbackContext callbackContext) {
        String teamId = params.optString("teamId");
        // Returns synchronously, with no result code to check.
        List<TeamMember> members = NIMClient.getService(TeamService.class).queryMutedTeamMembers(teamId);
        // The list goes straight to success; no error path exists here.
        callbackContext.success(TeamUtil.teamMembersToJsonArray(members));
    }

    /**
     * 修改自己的群昵称
     * @param params eg: {teamId:, nick:}
     */
    public void updateNickInTeam(JSONObject params, final CallbackContext callbackContext) {
        String teamId = params.optString("teamId");
        // A missing nick sends "" as the new nickname.
        String nick = params.optString("nick");
        NIMClient.getService(TeamService.class).updateMyTeamNick(teamId, nick).setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void aVoid, Throwable throwable) {
                if (code == 200) {
                    // Success carries no payload; the page only learns that the change went
                    // through.
                    callbackContext.success();
                } else {
                    callbackContext.error(code);
                }
            }
        });
    }
}
