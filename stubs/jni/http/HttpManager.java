// Stand-in for the RTC SDK's HTTP manager and the token service behind it, in memory.
package jni.http;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager {
    private static final HttpManager sInstance = new HttpManager();

    public static HttpManager getInstance() {
        return sInstance;
    }

    public JSONObject CreateTokenJson(int accType, String user, String capability, String callbackUrl) {
        JSONObject json = new JSONObject();
        try {
            json.put("accType", accType).put("user", user).put("capability", capability).put("callbackUrl", callbackUrl);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /** The token service: code "0" and a token made from appId, appKey and user, else a code and reason. */
    public HttpResult getCapabilityToken(JSONObject request, String appId, String appKey) {
        String user = request.optString("user");
        JSONObject rsp = new JSONObject();
        try {
            if (appId.isEmpty() || appKey.isEmpty() || user.isEmpty()) {
                rsp.put("code", "403").put("reason", "appId, appKey and user are required");
                return new HttpResult(rsp, rsp.getString("reason"));
            }
            String token = Integer.toHexString((appId + ":" + appKey + ":" + user).hashCode());
            rsp.put("code", "0").put("reason", "ok").put("capabilityToken", token);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new HttpResult(rsp, null);
    }
}
