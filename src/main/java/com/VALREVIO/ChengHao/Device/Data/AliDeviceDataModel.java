package com.VALREVIO.ChengHao.Device.Data;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A cloud device's detail (appYDetail), field names as the cloud sends them.
 */
public class AliDeviceDataModel {
    public String deviceName;
    public String deviceType;
    public String deivceLabel;
    public JSONObject version;
    public JSONObject funChoose;
    public boolean powerSwitch;
    public JSONObject limit;
    public JSONObject gradeParameter;
    /** Per aroma its five schedules, each a 24-character DeviceTimeModel block, 120 in all. */
    public List<String> aromaType = new ArrayList<>();
    public JSONObject aromaTypeName;
    public JSONObject aromaSwitch;
    public JSONObject oilRemain;
    public JSONObject atomizationCount;
    public int rssi;
    public String imgId;

    /** Null when the answer cannot be read. */
    public static AliDeviceDataModel aliDeviceData(JSONObject data) {
        try {
            return data.toJavaObject(AliDeviceDataModel.class);
        } catch (Exception e) {
            return null;
        }
    }
}
