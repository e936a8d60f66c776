/*
 * Builds request bodies and headers. A body is itself a JSON object holding appKey, version and a
 * nested data object; add and addAll write into that nested object, which the body keeps by
 * reference.
 */
package com.VALREVIO.ChengHao.WifiVersion.Networking;

import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.alibaba.fastjson.JSONObject;

public class Body extends JSONObject {
    private final JSONObject jsonObject = new JSONObject();
    public Body() {

        put("appKey","YOUR_APP_KEY");

        put("version", "1.0");
        put("data", jsonObject);
    }

    public void add(String key, Object value) {
        jsonObject.put(key, value);
    }

    /**
     * Copies every key into data, overwriting any existing key of the same name.
     */
    public void addAll(JSONObject json) {
        for (String key : json.keySet()) {
            jsonObject.put(key, json.get(key));
        }
    }

    public static JSONObject headerObject() {
        JSONObject json = new JSONObject();
        json.put("lang", Global.getInstance().languageModel.fileName);
        String authorization = UserInfoModel.getInstance().authorization;
        // Authorization is sent only when a non-empty token is held; headerLanguage sends lang
        // alone.
        if (authorization != null && !authorization.isEmpty()) {
            json.put("Authorization", authorization);
        }
        return json;
    }

    public static JSONObject headerLanguage() {
        JSONObject json = new JSONObject();
        json.put("lang", Global.getInstance().languageModel.fileName);
        return json;
    }
}
