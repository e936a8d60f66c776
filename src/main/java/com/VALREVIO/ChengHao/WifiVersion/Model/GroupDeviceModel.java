/*
 * Represents one device in a group, as built from a server JSON array. Helpers normalize its
 * display name, choose a signal icon from rssi and build a product image URL from a hex code.
 */
package com.VALREVIO.ChengHao.WifiVersion.Model;

import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class GroupDeviceModel {

    public String iotId;
    public String mac;
    public String deviceName = "";
    public String product = "WIFI";
    public int status;
    public int rssi;
    public String imageUrl = "";
    public String roomId;

    public void setDeviceName(String name) {
        // Drops a three-character SA_ or SE_ prefix, so SA_Lamp becomes Lamp; other names are kept
        // whole.
        if(name.startsWith("SA_") || name.startsWith("SE_")){
            deviceName = name.substring(3);
        } else {
            deviceName = name;
        }
    }
    public PropertiesModel propertiesModel;

    public static List<GroupDeviceModel> groupDeviceList (JSONArray jsonArray) {
        List<GroupDeviceModel> list = new ArrayList<>();
        for (Object o : jsonArray) {
            // Each element is re-serialized with Gson and parsed by fastjson so it can be read as
            // a JSONObject whatever type the array holds; a missing onlineStatus reads as 0, and
            // product may become null, replacing the WIFI default.
            JSONObject json = JSONObject.parseObject(new Gson().toJson(o));
            GroupDeviceModel model = new GroupDeviceModel();
            model.iotId = json.getString("sno");
            model.mac = json.getString("mac");
            model.status = json.getIntValue("onlineStatus");
            model.product = json.getString("product");
            list.add(model);
        }

        return list;
    }

    public int getRssiImage() {
        // Two rssi scales map to the same four icons: 10 and 130 both give signal2, while 50, or
        // anything above 168, falls to signal4.
        if (rssi <= 7 || (rssi >= 100 && rssi <= 122)) {
            return R.drawable.signal1;
        } else if ((rssi >= 8 && rssi <= 15) || (rssi >= 123 && rssi <= 145)) {
            return R.drawable.signal2;
        }  else if ((rssi >= 16 && rssi <= 23) || (rssi >= 146 && rssi <= 168)) {
            return R.drawable.signal3;
        } else {
            return R.drawable.signal4;
        }
    }

    public void setImageUrl(String imageUrl) {
        if (imageUrl == null || imageUrl.isEmpty()) {
            return;
        }
        // Only the part before the first dot is kept and read as hexadecimal: 1a.png gives 1a,
        // which is 26, so the URL ends /productImage/26.png; empty or 0 keeps the previous URL.
        if (imageUrl.contains(".")) {
            imageUrl = imageUrl.substring(0, imageUrl.indexOf("."));
        }
        if (imageUrl.equals("0")) {
            return;
        }
        int count = Integer.parseInt(imageUrl, 16);

        this.imageUrl = NetworkManager.MAIN_HOST() + "/productImage/" + count + ".png";
    }
}
