/*
 * Turns a JSON array of rooms into group models. Gson fills the fields whose names match, then
 * deviceCount and id are copied in explicitly, with roomId stored as text.
 */
package com.VALREVIO.ChengHao.WifiVersion.Model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupModel implements Serializable {
    public String name = "";
    public String roomId = "";
    public int deviceCnt;

    public static List<GroupModel> deviceGroup (JSONArray jsonArray) {
        List<GroupModel> array = new ArrayList<>();
        for (Object o : jsonArray) {
            Gson gson = new Gson();
            String jsonStr = gson.toJson(o);
            JSONObject json = JSONObject.parseObject(jsonStr);
            GroupModel model = gson.fromJson(jsonStr, GroupModel.class);
            // getIntValue yields 0 when deviceCount or id is missing, so roomId can be "0".
            model.deviceCnt = json.getIntValue("deviceCount");
            model.roomId = String.valueOf(json.getIntValue("id"));
            array.add(model);
        }
        return array;
    }
}
