/*
 * Serves JS requests for NIM user profiles and updates the current user's profile. Reads go first
 * to the SDK's local user cache and fall back to a remote fetch through fetchUserInfo, where the
 * single flag picks an object or an array as the answer. userToJson gives every user the same
 * keys: account, nick, avatar, gender and custom.
 */
package com.elvadex.plugin.nim.service;

import com.elvadex.plugin.nim.util.IMKitUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NimUserService {

    /**
     * get cached userInfo by account; if it is not cached, fetch it from remote
     *
     * @param params   eg: {account:}
     */
    public void getUserInfo(JSONObject params, final CallbackContext callbackContext) {
        // A missing "account" becomes an empty string.
        String account = params.optString("account");

        // A cache hit answers with a single JSON object. A miss is passed to fetchUserInfo, which
        // answers with the single fetched user as well.
        NimUserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(account);
        if (userInfo != null) {
            callbackContext.success(userToJson(userInfo));
        } else {
            List<String> accounts = new ArrayList<>();
            accounts.add(account);

            fetchUserInfo(accounts, true, callbackContext);
        }
    }

    /**
     * get cached userInfo list by accounts; if none is cached, fetch them from remote
     *
     * @param params   eg: {accounts:[], }
     */
    public void getUserInfoList(JSONObject params, final CallbackContext callbackContext) {
        JSONArray accounts = params.optJSONArray("accounts");
        List<String> accountList = new ArrayList<>();

        // Each entry is read with optString, so a non-string entry is turned into its string form.
        for(int i = 0; i < accounts.length(); i++) {
            accountList.add(accounts.optString(i));
        }

        List<NimUserInfo> userInfoList = NIMClient.getService(UserService.class).getUserInfoList(accountList);
        JSONArray users = new JSONArray();

        // The fetch happens only when the cache returns nothing. A partial hit answers with just
        // the users the cache returned.
        if (userInfoList != null && userInfoList.size() > 0) {
            for (int i = 0; i < userInfoList.size(); i++) {
                JSONObject user = userToJson(userInfoList.get(i));
                users.put(user);
            }
            callbackContext.success(users);
        } else {
            fetchUserInfo(accountList, false, callbackContext);
        }
    }

    // get userInfo from remote; single answers with the first user's object instead of an array
    public void fetchUserInfo(List<String> accountList, final boolean single, final CallbackContext callbackContext) {
        NIMClient.getService(UserService.class).fetchUserInfo(accountList).setCallback(new RequestCallbackWrapper<List<NimUserInfo>>() {
            @Override
            public void onResult(int code, List<NimUserInfo> nimUserInfos, Throwable throwable) {
                // On 200, a null or empty result still resolves with an empty array, or an empty
                // object when single.
                if (code == 200) {
                    JSONArray users = new JSONArray();

                    if (nimUserInfos != null && nimUserInfos.size() > 0) {
                        for (int i = 0; i < nimUserInfos.size(); i++) {
                            JSONObject user = userToJson(nimUserInfos.get(i));
                            users.put(user);
                        }
                    }
                    if (single) {
                        callbackContext.success(users.length() > 0 ? users.optJSONObject(0) : new JSONObject());
                    } else {
                        callbackContext.success(users);
                    }
                } else {
                    // Any non-200 code is passed to JS unchanged as the error value.
                    callbackContext.error(code);
                }
            }
        });
    }

    /**
     * A null user yields an empty object. gender falls back to 0 when the SDK has no gender enum,
     * and custom is the extension exactly as the SDK returns it.
     */
    private JSONObject userToJson(NimUserInfo userInfo) {
        JSONObject user = new JSONObject();

        if (userInfo != null) {
            try {
                user.put("account", userInfo.getAccount());
                user.put("nick", userInfo.getName());
                user.put("avatar", userInfo.getAvatar());
                user.put("gender", (userInfo.getGenderEnum() != null ? userInfo.getGenderEnum().getValue() : 0));
                user.put("custom", userInfo.getExtension());
            } catch (JSONException e) {
                // After a JSONException the error is logged and reported, and the partly filled
                // object is still returned.
                e.printStackTrace();
                IMKitUtils.sendErrorToJs("NimUserService.userToJson", e.getMessage(), userInfo.getAccount());
            }
        }
        return user;
    }

    /**
     * gender, nick, avatar, custom
     */
    public void updateMyInfo(JSONObject params, final CallbackContext callbackContext) {
        try {
            // Only keys present in params are added to fields. An empty params object sends an
            // empty map.
            Map<UserInfoFieldEnum, Object> fields = new HashMap<>();

            if (params.has("nick")) {
                String name = params.optString("nick");
                fields.put(UserInfoFieldEnum.Name, name);
            }

            if (params.has("avatar")) {
                String avatar = params.optString("avatar");
                fields.put(UserInfoFieldEnum.AVATAR, avatar);
            }

            if (params.has("gender")) {
                // optInt yields 0 for a non-numeric gender.
                int gender = params.optInt("gender");
                fields.put(UserInfoFieldEnum.GENDER, gender);
            }

            if (params.has("custom")) {
                // getJSONObject throws if "custom" is not an object. That exception lands in the
                // outer catch, which reports it and answers the error.
                JSONObject custom = params.getJSONObject("custom");
                Map<String, Object> data = new HashMap<>();

                Iterator<String> keys = custom.keys();
                while(keys.hasNext()) {
                    String key = keys.next();
                    // opt keeps each value's JSON type, unlike updateMessageExt in MessageService,
                    // which stores strings.
                    data.put(key, custom.opt(key));
                }

                fields.put(UserInfoFieldEnum.EXTEND, data);
            }

            // The SDK result arrives later, outside this try. A 200 code answers success, and any
            // other code is passed to JS as the error.
            NIMClient.getService(UserService.class).updateUserInfo(fields).setCallback(new RequestCallbackWrapper<Void>() {
                @Override
                public void onResult(int code, Void aVoid, Throwable throwable) {
                    if (code == 200) {
                        callbackContext.success();
                    } else {
                        callbackContext.error(code);
                    }
                }
            });
        } catch (Exception e) {
            // Only failures while building fields reach here. They are reported to JS and answered
            // with the exception message.
            IMKitUtils.sendErrorToJs("NimUserService.updateMyInfo", e.getMessage(), null);
            callbackContext.error(e.getMessage());
        }
    }

}
