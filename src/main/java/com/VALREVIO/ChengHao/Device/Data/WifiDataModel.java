/*
 * Decodes a device's property strings, which have fixed-position hex fields, into the shared
 * DeviceInfoModel singleton, and encodes model changes back into those formats for sending.
 * initializeWifiData clears the singleton's lists and rebuilds them by slicing each property value
 * at set offsets. That includes 8-character grade and oil blocks, 24-character timer blocks and
 * 13-character consumption blocks per aroma. writeWifiData uses the same layouts and posts the
 * encoded strings through NetworkManager. aromaKey links the timer properties to aroma positions,
 * and SIMDataModel reads it too.
 */
package com.VALREVIO.ChengHao.Device.Data;

import android.annotation.SuppressLint;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.Other.HexConver;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.PropertiesModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WifiDataModel {
    /**
     * The position of each key is the zero-based aroma index. The same N, O, P, Q order is used
     * for the timer strings in initializeWifiData.
     */
    public static String[] aromaKey = new String[]{"N", "O", "P", "Q"};

    /** 设备数据生成 */
    public static void initializeWifiData(PropertiesModel data){
        // Lists and sub-models are cleared before any parsing. A parse exception partway through
        // therefore leaves the singleton only partly filled.
        DeviceInfoModel model = DeviceInfoModel.getInstance();
        model.blueVersion = 0;
        model.hidVersion = false;
        model.gradeModelList.clear();
        model.aromaModelList.clear();
        model.lampModel = new LampModel();
        model.controlModel = new TotalControlModel();

        // 总控数据
        model.controlModel.onOff = data.A.value.charAt(0) == '1';
        // The second character is expanded into three bits, read in the order lamp, demo, fan.
        // This mirrors how writeWifiData packs the A property.
        if (data.A.value.length() > 1){
            String str = data.A.value.substring(1,2);
            String binary = HexConver.hexadecimalToBinary(str, 3);
            model.controlModel.fan = binary.charAt(2) == '1';
            model.controlModel.demo = binary.charAt(1) == '1';
            model.controlModel.lamp = binary.charAt(0) == '1';
        }

        // 设备类型名称机身编号
        String str = data.B.value;
        // At least two "~"-separated parts are required, because types[1] is read unconditionally.
        // The label is optional and defaults to an empty string.
        String[] types = str.split("~");
        model.deviceType = types[0];
        model.setDeviceName(types[1]);
        model.deviceLabel = types.length > 2 ? types[2] : "";

        // 灯数据
        Log.d("Scent","initializeWifiData: " + data.C.value);
        // The state is everything from offset 4 onward, parsed as hex. It is left unchanged when
        // the value has four characters or fewer.
        if(data.E.value.length() > 4){
            model.lampModel.state = Integer.parseInt(data.E.value.substring(4), 16);
        }

        // 定制值
        model.maxGrade = Integer.parseInt(data.G.value.substring(0, 2), 16);
        model.customOnMin = Integer.parseInt(data.G.value.substring(2, 6), 16);
        model.customOnMax = Integer.parseInt(data.G.value.substring(6, 10), 16);
        model.customOffMin = Integer.parseInt(data.G.value.substring(10, 14), 16);
        model.customOffMax = Integer.parseInt(data.G.value.substring(14, 18), 16);
        // A single hex digit allows up to 15 aromas. However, the keys array below holds four
        // strings, so aromaNum must not exceed 4.
        int aromaNum = Integer.parseInt(data.G.value.substring(18, 19), 16);
        model.manyAroma = aromaNum > 1;

        // 版本
        str = data.H.value;
        String[] versions = str.split("~");
        model.PCBVersion = versions[0];
        model.equipmentVersion = versions[1];

        // 状态
        str = data.I.value.substring(3, 4);
        String panelStr = data.I.value.substring(4, 5);
        String binary = HexConver.hexadecimalToBinary(str, 4);
        String panelBinary = HexConver.hexadecimalToBinary(panelStr, 3);
        model.oil = data.I.value.charAt(0) == '1';
        model.custom = data.I.value.charAt(1) == '1';
        model.fan = binary.charAt(3) == '1';
        // For status bits "1101", fan is true because char 3 is '1', and the prefix "11" selects
        // oilUI "100".
        if(binary.startsWith("10")){
            model.oilUI = "010";
        }else if(binary.startsWith("11")){
            model.oilUI = "100";
        }else{
            model.oilUI = "000";
        }
        model.controlModel.show = panelBinary.charAt(0) == '1';
        if(data.I.value.length() > 6){
            model.lampModel.show = panelBinary.charAt(2) == '1';
            model.lampModel.ui = Integer.parseInt(data.I.value.substring(6, 8), 16);
        }

        // 档位数据
        for(int a = 0;a < model.maxGrade;a++){
            GradeModel gradeModel = new GradeModel();
            str = data.K.value.substring(8 * a, 8 * (a + 1));
            gradeModel.work = Integer.parseInt(str.substring(0,4), 16);
            gradeModel.pause = Integer.parseInt(str.substring(4), 16);
            model.gradeModelList.add(gradeModel);
        }

        // 定时数据
        String[] keys = new String[]{data.N.value,data.O.value,data.P.value,data.Q.value};
        String[] totalStr = data.S.value.split("~");
        for(int index = 0;index < aromaNum;index++){
            // Each aroma takes an 8-character block from J and a single character from L, both
            // located by its index.
            str = data.J.value.substring(8 * index, 8 * (index + 1));
            AromaModel aromaModel = model.getAromaModel(index);
            aromaModel.total = Integer.parseInt(str.substring(0,4), 16);
            aromaModel.remainder = Integer.parseInt(str.substring(4), 16);
            str = data.L.value.substring(index,index + 1);
            binary = HexConver.hexadecimalToBinary(str, 2);
            aromaModel.totalFog = binary.charAt(1) == '1';
            aromaModel.totalFan = binary.charAt(0) == '1';

            // Each timer string holds exactly five 24-character slots, so it needs at least 120
            // characters. Slot numbers are stored 1-based in index.
            for(int a = 0;a < 5;a++){
                str = keys[index].substring(24 * a, 24 * (a + 1));
                DeviceTimeModel timeModel = new DeviceTimeModel(str);
                timeModel.aroma = index + 1;
                timeModel.index = a + 1;
                aromaModel.allTimeList.add(timeModel);
                if(timeModel.show){
                    aromaModel.showTimeList.add(timeModel);
                }
            }
            // R holds one hex digit per aroma for its work time. S supplies the names by their
            // position in the "~" split.
            aromaModel.workTime = Integer.parseInt(data.R.value.substring(index,index + 1), 16);
            aromaModel.name = totalStr[index];

            // The consumption block is parsed only when its length is exactly 13 characters per
            // aroma. Otherwise the block is skipped, and dayCalculate is skipped with it.
            if(data.a != null && data.a.value.length() == aromaNum * 13){
                str = data.a.value.substring(13 * index, 13 * (index + 1));
                aromaModel.save = str.charAt(0) == '1';
                // The stored value is a hundredfold integer, so 125 becomes 1.25. This inverts the
                // scaling used in writeWifiData.
                aromaModel.fogAmount = (float) Integer.parseInt(str.substring(1,5), 16) / 100;
                aromaModel.day = Integer.parseInt(str.substring(5,9),16);
                aromaModel.oldOilAmount = Integer.parseInt(str.substring(9,13),16);
                CalculateModel.dayCalculate(index);
            }
        }
    }

    /** 设备数据写入 */
    public static void writeWifiData(String key){
        // Each "~"-separated key produces at most one entry in the JSON payload.
        String[] keys = key.split("~");
        DeviceInfoModel model = DeviceInfoModel.getInstance();
        JSONObject sendData = new JSONObject();
        for(String subKey : keys){
            StringBuilder sendStr = new StringBuilder();
            if(subKey.equals("A")){
                TotalControlModel controlModel = model.controlModel;
                StringBuffer binary = new StringBuffer().append(controlModel.lamp ? 1 : 0).append(controlModel.demo ? 1 : 0).append(controlModel.fan ? 1 : 0);
                // The on/off digit is followed by one hex digit holding lamp, demo and fan, which
                // is the layout initializeWifiData decodes.
                sendStr.append(controlModel.onOff ? 1 : 0).append(HexConver.binaryToHexadecimal(binary.toString(), 1));
            }else if (subKey.equals("B")){
                sendStr.append(model.deviceType).append("~").append(model.appendName).append(model.deviceName).append("~").append(model.deviceLabel);
            }else if(subKey.equals("E")){
                LampModel lampModel = model.lampModel;
                // Writing the literal "00" keeps the state at offset 4, where initializeWifiData
                // reads it.
                sendStr.append(HexConver.intToHexadecimal(lampModel.ui, 2)).append("00").append(HexConver.intToHexadecimal(lampModel.state, 0));
            }else if(subKey.equals("J")){
                for(int a = 0;a < model.aromaModelList.size();a++){
                    AromaModel aromaModel = model.aromaModelList.get(a);
                    sendStr.append(HexConver.intToHexadecimal(aromaModel.total, 4)).append(HexConver.intToHexadecimal(aromaModel.remainder, 4));
                }
            }else if(subKey.equals("L")){
                for(int a = 0;a < model.aromaModelList.size();a++){
                    AromaModel aromaModel = model.aromaModelList.get(a);
                    sendStr.append(HexConver.binaryToHexadecimal((aromaModel.totalFan ? "1" : "0") + (aromaModel.totalFog ? "1" : "0"), 1));
                }
            }else if(subKey.equals("N")||subKey.equals("O")||subKey.equals("P")||subKey.equals("Q")){
                for(int a = 0;a < aromaKey.length;a++){
                    if(aromaKey[a].equals(subKey)){
                        // The matching position in aromaKey selects the aroma. The list must
                        // contain that many aromas, or get throws.
                        AromaModel aromaModel = model.aromaModelList.get(a);
                        for(DeviceTimeModel timeModel : aromaModel.allTimeList){
                            // Each timer becomes a 24-character block, which is the slot width
                            // initializeWifiData passes to DeviceTimeModel. On and off times are
                            // encoded as total minutes.
                            sendStr.append(timeModel.show ? 1 : 0).append(timeModel.timeOnOff ? 1 : 0).append(HexConver.intToHexadecimal(timeModel.hourOn * 60 + timeModel.minuteOn, 4)).append(HexConver.intToHexadecimal(timeModel.hourOff * 60 + timeModel.minuteOff, 4)).append(HexConver.binaryToHexadecimal(timeModel.repeat, 2)).append(timeModel.fan ? 1 : 0).append(timeModel.customGrade ? 1 : 0).append(HexConver.intToHexadecimal(timeModel.grade, 2)).append(HexConver.intToHexadecimal(timeModel.customWork, 4)).append(HexConver.intToHexadecimal(timeModel.customStop, 4));
                        }
                        break;
                    }
                }
            }else if(subKey.equals("S")){
                for(AromaModel aromaModel : model.aromaModelList){
                    // Names are joined with "~" in list order, which matches how
                    // initializeWifiData splits S by position.
                    if(aromaModel.index > 1){
                        sendStr.append("~");
                    }
                    sendStr.append(aromaModel.name);
                }
            }else if(subKey.equals("U")){
                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                Date curDate = new Date(System.currentTimeMillis());
                String str = formatter.format(curDate);
                Calendar calendar = Calendar.getInstance();
                // The layout is the weekday from 0 (Sunday) to 6, then year, month, day, hour,
                // minute and second in hex widths 3, 1, 2, 2, 2 and 2.
                sendStr.append(HexConver.intToHexadecimal(calendar.get(Calendar.DAY_OF_WEEK) - 1,1)).append(HexConver.intToHexadecimal(Integer.parseInt(str.substring(0,4)),3)).append(HexConver.intToHexadecimal(Integer.parseInt(str.substring(4,6)),1)).append(HexConver.intToHexadecimal(Integer.parseInt(str.substring(6,8)),2)).append(HexConver.intToHexadecimal(Integer.parseInt(str.substring(8,10)),2)).append(HexConver.intToHexadecimal(Integer.parseInt(str.substring(10,12)),2)).append(HexConver.intToHexadecimal(Integer.parseInt(str.substring(12,14)),2));
            }else if(subKey.equals("a")){
                for(AromaModel aromaModel : model.aromaModelList){
                    // Thirteen characters are written per aroma, which meets the aromaNum * 13
                    // length check in initializeWifiData. The trailing "0000" sits where that
                    // method reads oldOilAmount.
                    sendStr.append(aromaModel.save ? 1 : 0).append(HexConver.intToHexadecimal(Math.round(aromaModel.fogAmount * 100),4)).append(HexConver.intToHexadecimal(aromaModel.day,4)).append("0000");
                }
            }
            // Keys that are not recognised are omitted instead of being sent as empty strings.
            if(sendStr.length() > 0){
                sendData.put(subKey, sendStr.toString());
            }
        }
        AppCompatActivity activity = Global.getInstance().activities.get(Global.getInstance().activities.size() - 1);
        // When the device is offline, nothing is sent and the encoded data is discarded.
        if(!model.state){
            Toast.makeText(activity, R.string.offline, Toast.LENGTH_SHORT).show();
            return;
        }
        Body body = new Body();
        body.add("sno",model.iotId);
        body.add("attrs",sendData);
        NetworkManager.getInstance().requestApi.deviceControl(body,Body.headerObject()).enqueue(new Callback<BackDataModel>() {
            @Override
            public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
                if(response.body() != null){
                    // A 200 code maps to the success string, and any other code shows the server's
                    // message. The toast is hidden while AddSuccessActivity is on top.
                    String message = response.body().code == 200 ? activity.getString(R.string.set_success) : response.body().message;
                    if(!activity.getClass().toString().endsWith("AddSuccessActivity")){
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<BackDataModel> call, Throwable t) {}
        });
    }
}
