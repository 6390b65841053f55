/*
 * Converts team and team-member model objects, lists of them, and maps of changed team fields into
 * org.json objects for the JavaScript side. Each converter builds a new JSONObject or JSONArray
 * and fills it from the model getters. On a JSONException it prints the stack trace, passes the
 * method name, message and an identifier to IMKitUtils.sendErrorToJs, and still returns whatever
 * it had built. The two list converters call the single-object converters once per element in list
 * order, so they share the same keys and the same error reporting.
 */
package com.elvadex.plugin.nim.util;

import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no state; each call fills its own new JSON container.
 */
public class TeamUtil {

    /**
     * 将群组对象转换为json对象
     *
     * @param team 群组对象
     * @return json对象
     */
    public static JSONObject teamToJson(Team team) {

        // Created before the try so the caller always gets an object back when a put fails; a null
        // team instead throws NullPointerException at the first getter, which this catch does not
        // handle.
        JSONObject jsonObject = new JSONObject();

        // The puts run in the order written, and an exception from any one skips every later key.
        // For example, a failure at "joinMode" returns an object holding only "teamId" through
        // "isMyTeam".
        try {

            // 群id
            jsonObject.put("teamId", team.getId());

            // 群头像
            jsonObject.put("avatar", team.getIcon());

            // 群名字
            jsonObject.put("name", team.getName());

            // 群公告
            jsonObject.put("announcement", team.getAnnouncement());

            // 群介绍
            jsonObject.put("intro", team.getIntroduce());

            // 群人数
            jsonObject.put("memberCount", team.getMemberCount());

            // 群主
            jsonObject.put("owner", team.getCreator());

            // 群当前人数
            jsonObject.put("memberNum", team.getMemberCount());

            // 群创建时间
            jsonObject.put("createTime", team.getCreateTime());

            // 群自定义属性
            jsonObject.put("remoteExtension", team.getExtension());

            // 是否是我的群
            jsonObject.put("isMyTeam", team.isMyTeam());

            // 群加入方式
            VerifyTypeEnum joinMode = team.getVerifyType();
            // With no verify type the "joinMode" key is left out rather than written, so readers
            // must treat a missing key as unknown.
            if (joinMode != null) {
                jsonObject.put("joinMode", joinMode.getValue());
            }

            // 群被邀请人的加群方式
            jsonObject.put("beInviteMode", team.getTeamBeInviteMode());

            // 群邀请模式
            jsonObject.put("inviteMode", team.getTeamInviteMode());

            // 群信息修改权限
            jsonObject.put("updateTeamMode", team.getTeamUpdateMode());

            // 群自定义信息修改权限
            jsonObject.put("updateCustomMode", team.getTeamExtensionUpdateMode());

            // 群消息提醒
            TeamMessageNotifyTypeEnum messageNotifyType = team.getMessageNotifyType();
            // Same rule as joinMode: a null notify type means no "messageNotifyType" key at all.
            if (messageNotifyType != null) {
                jsonObject.put("messageNotifyType", messageNotifyType.getValue());
            }

        } catch (JSONException e) {
            // The team id is sent as context, and the partly filled object is still returned
            // below.
            e.printStackTrace();

            // 发送错误信息
            IMKitUtils.sendErrorToJs("TeamUtil.teamToJson", e.getMessage(), team.getId());
        }


        return jsonObject;

    }

    /**
     * 将群成员转换为json对象
     *
     * @param teamMember 群成员对象
     * @return json对象
     */
    public static JSONObject teamMemberToJson(TeamMember teamMember) {

        // 账号
        String account = teamMember.getAccount();

        // 群昵称
        String teamNick = teamMember.getTeamNick();

        // 群Id
        String teamId = teamMember.getTid();

        // 在群内的身份
        TeamMemberType type = teamMember.getType();

        // 是否在群内
        boolean isInTeam = teamMember.isInTeam();

        // 群禁言
        boolean isMute = teamMember.isMute();

        // 加入群时间
        long joinTime = teamMember.getJoinTime();

        // 组成Json对象
        JSONObject jsonObject = new JSONObject();

        // All values were read into locals before the try, so a failing getter throws out of the
        // method instead of reaching this catch; only the puts can land here.
        try {
            jsonObject.put("account", account);
            jsonObject.put("teamNick", teamNick);
            jsonObject.put("teamId", teamId);
            // Unlike joinMode in teamToJson, the member type is stored as the TeamMemberType
            // object itself, not through getValue().
            jsonObject.put("type", type);
            jsonObject.put("inTeam", isInTeam);
            jsonObject.put("mute", isMute);
            jsonObject.put("joinTime", joinTime);
        } catch (JSONException e) {
            // The member's account is sent as context, and keys put before the failure remain in
            // the returned object.
            e.printStackTrace();

            // 发送错误信息
            IMKitUtils.sendErrorToJs("TeamUtil.teamMemberToJson", e.getMessage(), teamMember.getAccount());
        }

        return jsonObject;

    }

    /**
     * 将群成员集合转换为JSONArray
     *
     * @param teamMemberList 群成员集合
     * @return JSONArray数组
     */
    public static JSONArray teamMembersToJsonArray(List<TeamMember> teamMemberList) {
        JSONArray jsonArray = new JSONArray();
        // A null or empty list gives an empty array, never null; each element must be non-null
        // because teamMemberToJson calls getters on it.
        if (teamMemberList != null && teamMemberList.size() > 0) {
            for (TeamMember teamMember : teamMemberList) {
                jsonArray.put(teamMemberToJson(teamMember));
            }
        }
        return jsonArray;
    }


    /**
     * 将群集合转换为JSONArray
     *
     * @param teamList 群集合
     * @return JSONArray数组
     */
    public static JSONArray teamsToJsonArray(List<Team> teamList) {
        JSONArray jsonArray = new JSONArray();
        // As with members, null or empty input yields an empty array, and each team becomes one
        // entry in list order.
        if (teamList != null && teamList.size() > 0) {
            for (Team team : teamList) {
                jsonArray.put(teamToJson(team));
            }
        }

        return jsonArray;
    }

    /**
     * 将修改信息转换为JSONObject
     *
     * @param field 群信息
     * @return JSONObject对象
     */
    public static JSONObject getUpdateFieldJson(Map<TeamFieldEnum, Object> field) {

        // A null or empty map returns this empty object before the lookup table is built.
        JSONObject jsonObj = new JSONObject();

        if (field == null || field.size() == 0) {
            return jsonObj;
        }

        // The lookup table is keyed by the decimal string of TeamFieldEnum.getValue() and rebuilt
        // on every call. For example, a key whose getValue() is 3 becomes "3" and is written under
        // "name"; one whose value is 100 goes under "mute".
        Map<String, String> teamFieldMap = new HashMap<>();
        teamFieldMap.put("-1", "undefined");
        teamFieldMap.put("3", "name");
        teamFieldMap.put("20", "avatar");
        teamFieldMap.put("14", "intro");
        teamFieldMap.put("15", "announcement");
        teamFieldMap.put("18", "custom");
        teamFieldMap.put("19", "serverCustom");
        teamFieldMap.put("16", "joinMode");
        teamFieldMap.put("22", "inviteMode");
        teamFieldMap.put("21", "beInviteMode");
        teamFieldMap.put("23", "updateTeamMode");
        teamFieldMap.put("24", "updateCustomMode");
        teamFieldMap.put("100", "mute");

        try {
            for (Map.Entry<TeamFieldEnum, Object> entry : field.entrySet()) {
                // The int is turned into a String because the table's keys are strings.
                int key = entry.getKey().getValue();
                String fieldName = teamFieldMap.get(String.valueOf(key));
                // The changed value is copied as given, under the name found in the table.
                jsonObj.put(fieldName, entry.getValue());
            }
        } catch (JSONException e) {
            // Iteration stops at the first failure, so entries later in the map's iteration order
            // are not written; the whole map's toString() is sent as context.
            e.printStackTrace();

            // 发送错误信息
            IMKitUtils.sendErrorToJs("TeamUtil.getUpdateFieldJson", e.getMessage(), field.toString());
        }

        return jsonObj;
    }
}
