/*
 * Keeps the signed-in user's profile and credentials in one shared instance. initData fills the
 * profile from user JSON; setAuthorization takes the login response, keeps the token and user id,
 * and persists both to the UserData preferences.
 */
package com.VALREVIO.ChengHao.WifiVersion.Model;

import android.content.Context;
import android.content.SharedPreferences;

import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

import java.util.regex.Pattern;

public class UserInfoModel {
    private static UserInfoModel instance;
    public String name;
    public String nickName = ""; // 用户昵称
    public String email = ""; // 邮箱
    public String mobile = "";
    public String areaCode = ""; // 电话国家/地区码
    public String headPic = ""; // 头像 url
    public String country = "";
    public int sysUserId;
    public String authorization;

    public String token;
    public String homeId;

    public static UserInfoModel getInstance() {
        if (instance == null) {
            synchronized (UserInfoModel.class) {
                instance = new UserInfoModel();
            }
        }
        return instance;
    }

    public void initData(String jsonString) {
        JSONObject json = JSONObject.parseObject(jsonString);
        name = json.getString("username");
        // Without a nickname key, the username is shown instead.
        nickName = json.containsKey("nickname") ? json.getString("nickname") : name;
        if (json.containsKey("mobile")) {
            String mobile = json.getString("mobile");
            // Accepts an optional sign followed by digits, including the empty string; any other
            // mobile value is treated as an email address.
            Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
            if (pattern.matcher(mobile).matches()) {
                // With areaCode 86, 8613800000000 becomes 13800000000; with the default empty
                // areaCode, the number is kept whole.
                this.mobile = mobile.startsWith(areaCode) ? mobile.substring(areaCode.length()) : mobile;
                email = "";
            } else {
                email = mobile;
                this.mobile = "";
            }
        }
        // An explicit email key overrides whatever the mobile branch set.
        if (json.containsKey("email")) {
            email  = json.getString("email");
        }
        headPic = "";
        if (json.containsKey("avatar")) {
            headPic = NetworkManager.MAIN_HOST() + "/" + json.getString("avatar");
        }
    }

    public void setAuthorization(Context context, BackDataModel model) {
        Gson gson = new Gson();
        LoginModel loginModel = gson.fromJson(model.getJSONString(), LoginModel.class);
        sysUserId = loginModel.sysUserId;
        // Without a token key, the previous authorization is kept and written back unchanged.
        if (loginModel.jwtAuthenticationDto.containsKey("token")) {
            authorization = loginModel.jwtAuthenticationDto.getString("token");
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("UserData", Context.MODE_PRIVATE).edit();
        editor.putString("authorization", authorization);
        editor.putInt("sysUserId", sysUserId);
        editor.apply();
    }
}
