package com.VALREVIO.ChengHao.WifiVersion.Model;

import com.alibaba.fastjson.JSONObject;

/**
 * Login answer: the user's id and the token under jwtAuthenticationDto.
 */
public class LoginModel {
    public int sysUserId;
    public JSONObject jwtAuthenticationDto = new JSONObject();
}
