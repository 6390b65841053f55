// Stand-in for the Netease IM SDK's UserService: a local cache of profiles, filled from the cloud stand-in.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimCloud;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class here, unlike the SDK's UserService, an interface obtained through NIMClient.getService.
 */
public class UserService {
    private final Map<String, NimUserInfo> cache = new HashMap<>();

    public NimUserInfo getUserInfo(String account) {
        return cache.get(account);
    }

    /** The cached ones among accounts. */
    public List<NimUserInfo> getUserInfoList(List<String> accounts) {
        List<NimUserInfo> l = new ArrayList<>();
        for (String a : accounts) if (cache.containsKey(a)) l.add(cache.get(a));
        return l;
    }

    /** The cloud's profiles of accounts (those it has), kept in the cache. */
    public InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        if (NIMClient.account == null) return InvocationFuture.of(408, null);
        List<NimUserInfo> l = new ArrayList<>();
        for (String a : accounts) {
            NimUserInfo u = NimCloud.users.get(a);
            if (u != null) {
                cache.put(a, u);
                l.add(u);
            }
        }
        return InvocationFuture.of(200, l);
    }

    /** Updates the logged-in account's profile at the cloud and in the cache. */
    public InvocationFuture<Void> updateUserInfo(Map<UserInfoFieldEnum, Object> fields) {
        String me = NIMClient.account;
        if (me == null) return InvocationFuture.of(408, null);
        NimUserInfo old = NimCloud.users.get(me);
        try {
            JSONObject d = new JSONObject(old == null ? "{}" : old.getData().toString()).put("account", me);
            for (Map.Entry<UserInfoFieldEnum, Object> e : fields.entrySet()) {
                UserInfoFieldEnum f = e.getKey();
                Object v = e.getValue();
                // Any field besides Name, AVATAR and GENDER goes under custom; the SDK's
                // UserInfoFieldEnum also has fields such as SIGNATURE and EMAIL.
                d.put(f == UserInfoFieldEnum.Name ? "nick" : f == UserInfoFieldEnum.AVATAR ? "avatar" : f == UserInfoFieldEnum.GENDER
                        ? "gender" : "custom", v instanceof Map ? new JSONObject((Map<?, ?>) v) : v);
            }
            NimUserInfo u = new NimUserInfo(d);
            NimCloud.users.put(me, u);
            cache.put(me, u);
            return InvocationFuture.of(200, null);
        } catch (JSONException e) {
            return new InvocationFuture<>(1000, null, e);
        }
    }
}
