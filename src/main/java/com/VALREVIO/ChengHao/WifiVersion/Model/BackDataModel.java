/*
 * Generic server response wrapper with a code, typed data and display payloads and a message; both
 * getters serialize only data through Gson.
 */
package com.VALREVIO.ChengHao.WifiVersion.Model;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

public class BackDataModel<T> {
    public int code;
    public T data;
    public T display;
    public String message = "";

    public void setMsg(String s) {
        message = s;
    }

    public JSONObject getJSONData() {
        return JSONObject.parseObject(new Gson().toJson(data));
    }

    public String getJSONString() {
        return new Gson().toJson(data);
    }


}
