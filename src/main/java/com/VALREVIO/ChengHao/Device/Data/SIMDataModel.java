/*
 * Builds the shared DeviceInfoModel singleton from a structured AliDeviceDataModel, and sends
 * model changes back to the device as encoded strings. initSIMData resets the singleton's lists
 * and sub-models, then copies values across from the JSON maps in data. Versions, feature flags,
 * limits, grades and per-aroma settings, timers and oil counters are each read by key.
 * writeSIMData does the reverse for the keys it is given: it turns each one into a fixed-width
 * string, puts the strings in one JSON object and posts it through NetworkManager. It reuses
 * WifiDataModel.aromaKey to map timer keys to aromas.
 */
package com.VALREVIO.ChengHao.Device.Data;

import android.annotation.SuppressLint;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.Other.HexConver;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SIMDataModel {
    /** 设备数据生成 */
    public static void initSIMData(AliDeviceDataModel data){
        // The singleton's lists, lamp model and control model are cleared or replaced first, so
        // nothing from an earlier device carries over into them. Scalar fields such as PCBVersion
        // or maxGrade are not reset, so they keep their old values when data lacks the matching
        // key.
        DeviceInfoModel model = DeviceInfoModel.getInstance();
        model.blueVersion = 0;
        model.hidVersion = false;
        model.gradeModelList.clear();
        model.aromaModelList.clear();
        model.lampModel = new LampModel();
        model.controlModel = new TotalControlModel();

        model.deviceName = data.deviceName;
        model.deviceType = data.deviceType;
        model.deviceLabel = data.deivceLabel;

        // 设备版本
        if(data.version != null){
            // Keys are matched one by one inside the loop. A key that is missing leaves its field
            // untouched, and a key that is not recognised is ignored.
            for(String key : data.version.keySet()){
                if(key.equals("PcbVersion")){
                    model.PCBVersion = data.version.getString("PcbVersion");
                }else if(key.equals("EquipmentVersion")){
                    model.equipmentVersion = data.version.getString("EquipmentVersion");
                }
            }
        }

        // 功能选择
        if(data.funChoose != null){
            for(String key : data.funChoose.keySet()){
                if(key.equals("OilEn")){
                    model.oil = data.funChoose.getIntValue("OilEn") == 1;
                }else if(key.equals("CustomEn")){
                    model.custom = data.funChoose.getIntValue("CustomEn") == 1;
                }else if(key.equals("BitsEn1")){
                    // The code indexes the result as a bit string of at least four characters. For
                    // "1011", char 3 is '1' so fan is true, and the prefix "10" selects oilUI
                    // "010". A prefix of "11" gives "100", and anything else gives "000".
                    String str = HexConver.intToBinary(data.funChoose.getIntValue("BitsEn1"), 4);
                    model.fan = str.charAt(3) == '1';
                    if(str.startsWith("10")){
                        model.oilUI = "010";
                    }else if(str.startsWith("11")){
                        model.oilUI = "100";
                    }else{
                        model.oilUI = "000";
                    }
                }else if(key.equals("BitsEn2")){
                    // Char 2 sets whether the lamp is shown and char 0 sets whether the control
                    // panel is shown. Because powerSwitch is copied here, controlModel.onOff is
                    // set only when BitsEn2 is present.
                    String binary = HexConver.intToBinary(data.funChoose.getIntValue("BitsEn2"), 3);
                    model.lampModel.show = binary.charAt(2) == '1';
                    model.controlModel.show = binary.charAt(0) == '1';
                    model.controlModel.onOff = data.powerSwitch;
                }else if(key.equals("LightUI")){
                    model.lampModel.ui = data.funChoose.getIntValue("LightUI");
                }
            }
        }

        // 极限值
        int aromaNum = 0;
        if(data.limit != null){
            for(String key : data.limit.keySet()){
                if(key.equals("PauseMin")){
                    model.customOffMin = data.limit.getIntValue("PauseMin");
                }else if(key.equals("PauseMax")){
                    model.customOffMax = data.limit.getIntValue("PauseMax");
                }else if(key.equals("AromaMax")){
                    aromaNum = data.limit.getIntValue("AromaMax");
                }else if(key.equals("WorkingMin")){
                    model.customOnMin = data.limit.getIntValue("WorkingMin");
                }else if(key.equals("WorkingMax")){
                    model.customOnMax = data.limit.getIntValue("WorkingMax");
                }else if(key.equals("GradeMax")){
                    model.maxGrade= data.limit.getIntValue("GradeMax");
                }
            }
        }
        model.manyAroma = aromaNum > 1;

        // 档位选择
        if(data.gradeParameter != null){
            // Each grade is assumed to use one Working key and one Pause key. With keys G1Working,
            // G1Pause, G2Working and G2Pause, count is 2 and two GradeModels are added. A grade
            // number beyond count, or one that lacks either key, is skipped.
            int count = data.gradeParameter.keySet().size() / 2;
            for(int a = 1;a <= count;a++){
                String workKey = "G" + a + "Working";
                String pauseKey = "G" + a + "Pause";
                if(data.gradeParameter.containsKey(workKey) && data.gradeParameter.containsKey(pauseKey)){
                    GradeModel gradeModel = new GradeModel();
                    gradeModel.work = data.gradeParameter.getIntValue(workKey);
                    gradeModel.pause = data.gradeParameter.getIntValue(pauseKey);
                    model.gradeModelList.add(gradeModel);
                }
            }
        }

        // 香味配置
        for(int index = 1;index <= aromaNum;index++){
            AromaModel aromaModel = model.getAromaModel(index - 1);
            // Timers are added only when aromaType has an entry for this aroma, so a shorter list
            // leaves the later aromas without timers.
            if(data.aromaType.size() >= index){
                aromaModel.allTimeList.addAll(DeviceTimeModel.deviceWorkTime(data.aromaType.get(index - 1)));
                // Each timer is stamped with its 1-based aroma number. Only entries flagged show
                // are also added to showTimeList, which therefore holds a subset of allTimeList.
                for(DeviceTimeModel deviceTimeModel : aromaModel.allTimeList){
                    deviceTimeModel.aroma = index;
                    if(deviceTimeModel.show){
                        aromaModel.showTimeList.add(deviceTimeModel);
                    }
                }
            }
            if(data.aromaTypeName != null){
                String key = "Aroma" + index;
                if(data.aromaTypeName.containsKey(key)){
                    aromaModel.name = data.aromaTypeName.getString(key);
                }
            }
            if(data.aromaSwitch != null){
                String key = "Aro" + index + "OnOff";
                if(data.aromaSwitch.containsKey(key)){
                    // The two characters are read as two flags: char 0 sets totalFan and char 1
                    // sets totalFog. For the string "10", fan is true and fog is false.
                    String str = HexConver.intToBinary(data.aromaSwitch.getIntValue(key), 2);
                    aromaModel.totalFog = str.charAt(1) == '1';
                    aromaModel.totalFan = str.charAt(0) == '1';
                }
            }
            if(data.oilRemain != null){
                // The key is built exactly as written here, so it must match the incoming key
                // character for character.
                String keyTotal = "Oil" + index + "Tatol";
                String keyRemain = "Oil" + index + "Remain";
                if(data.oilRemain.containsKey(keyTotal)){
                    aromaModel.total = data.oilRemain.getIntValue(keyTotal);
                }
                if(data.oilRemain.containsKey(keyRemain)){
                    aromaModel.remainder = data.oilRemain.getIntValue(keyRemain);
                }
            }
            if(data.atomizationCount != null){
                String keyDay = "Oil" + index + "Duration";
                String keyConsumption = "Oil" + index + "Consumption";
                String keyOldOil = "Oil" + index + "LastRemain";
                String keySave = "Oil" + index + "Saved";
                if(data.atomizationCount.containsKey(keyDay)){
                    aromaModel.day = data.atomizationCount.getIntValue(keyDay);
                }
                if(data.atomizationCount.containsKey(keyConsumption)){
                    // Consumption is read as a float. The write path scales it by 100 and rounds
                    // it before hex-encoding it.
                    aromaModel.fogAmount = data.atomizationCount.getFloat(keyConsumption);
                }
                if(data.atomizationCount.containsKey(keyOldOil)){
                    aromaModel.oldOilAmount = data.atomizationCount.getIntValue(keyOldOil);
                }
                if(data.atomizationCount.containsKey(keySave)){
                    aromaModel.save = data.atomizationCount.getIntValue(keySave) == 1;
                }
                // This runs after day, fogAmount, oldOilAmount and save are set, so the
                // calculation uses this aroma's fresh values. It is skipped entirely when
                // atomizationCount is null.
                CalculateModel.dayCalculate(index - 1);
            }
        }
    }

    /** 设备数据写入 */
    public static void writeSIMData(String key){
        // The key lists the properties to send, joined by "~". For example, "A~E" sends only the
        // control and lamp strings.
        String[] keys = key.split("~");
        DeviceInfoModel model = DeviceInfoModel.getInstance();
        // Gathers one encoded string per requested key. These become the attrs object of the
        // request.
        JSONObject sendData = new JSONObject();
        for(String subKey : keys){
            StringBuilder sendStr = new StringBuilder();
            if(subKey.equals("A")){
                TotalControlModel controlModel = model.controlModel;
                // Three flags are appended in the order lamp, demo, fan and packed into one hex
                // digit after the on/off digit. This is the same bit order that
                // WifiDataModel.initializeWifiData reads back from A.
                StringBuffer binary = new StringBuffer().append(controlModel.lamp ? 1 : 0).append(controlModel.demo ? 1 : 0).append(controlModel.fan ? 1 : 0);
                sendStr.append(controlModel.onOff ? 1 : 0).append(HexConver.binaryToHexadecimal(binary.toString(), 1));
            }else if (subKey.equals("B")){
                // appendName is written directly in front of deviceName inside the middle "~"
                // field, so both end up in one name segment.
                sendStr.append(model.deviceType).append("~").append(model.appendName).append(model.deviceName).append("~").append(model.deviceLabel);
            }else if(subKey.equals("E")){
                LampModel lampModel = model.lampModel;
                // The lamp state starts at offset 4, after the two ui characters and the literal
                // "00". The Wi-Fi reader parses state from substring(4).
                sendStr.append(HexConver.intToHexadecimal(lampModel.ui, 2)).append("00").append(HexConver.intToHexadecimal(lampModel.state, 0));
            }else if(subKey.equals("J")){
                // Eight characters are written per aroma, in list order: four for total and four
                // for remainder. The reader slices J in 8-character blocks by aroma index.
                for(int a = 0;a < model.aromaModelList.size();a++){
                    AromaModel aromaModel = model.aromaModelList.get(a);
                    sendStr.append(HexConver.intToHexadecimal(aromaModel.total, 4)).append(HexConver.intToHexadecimal(aromaModel.remainder, 4));
                }
            }else if(subKey.equals("L")){
                for(int a = 0;a < model.aromaModelList.size();a++){
                    AromaModel aromaModel = model.aromaModelList.get(a);
                    // One character is written per aroma, packing the fan flag and then the fog
                    // flag.
                    sendStr.append(HexConver.binaryToHexadecimal((aromaModel.totalFan ? "1" : "0") + (aromaModel.totalFog ? "1" : "0"), 1));
                }
            }else if(subKey.equals("N")||subKey.equals("O")||subKey.equals("P")||subKey.equals("Q")){
                // The position in aromaKey picks the aroma, so "O" encodes aromaModelList.get(1).
                // The list must therefore hold at least that many aromas.
                for(int a = 0;a < WifiDataModel.aromaKey.length;a++){
                    if(WifiDataModel.aromaKey[a].equals(subKey)){
                        AromaModel aromaModel = model.aromaModelList.get(a);
                        for(DeviceTimeModel timeModel : aromaModel.allTimeList){
                            // Each timer produces 24 characters: 1+1+4+4+2+1+1+2+4+4. On and off
                            // times are sent as minutes since midnight, so 8:30 becomes 510 before
                            // being hex-encoded.
                            sendStr.append(timeModel.show ? 1 : 0).append(timeModel.timeOnOff ? 1 : 0).append(HexConver.intToHexadecimal(timeModel.hourOn * 60 + timeModel.minuteOn, 4)).append(HexConver.intToHexadecimal(timeModel.hourOff * 60 + timeModel.minuteOff, 4)).append(HexConver.binaryToHexadecimal(timeModel.repeat, 2)).append(timeModel.fan ? 1 : 0).append(timeModel.customGrade ? 1 : 0).append(HexConver.intToHexadecimal(timeModel.grade, 2)).append(HexConver.intToHexadecimal(timeModel.customWork, 4)).append(HexConver.intToHexadecimal(timeModel.customStop, 4));
                        }
                        break;
                    }
                }
            }else if(subKey.equals("S")){
                for(AromaModel aromaModel : model.aromaModelList){
                    // A "~" separator goes before every aroma whose index field exceeds 1, which
                    // joins the names in list order.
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
                // The weekday is shifted so that Calendar's SUNDAY (1) becomes 0. After it come
                // the year in three characters, the month in one character (1 to 12 fits in a
                // single hex digit), then day, hour, minute and second in two characters each.
                sendStr.append(HexConver.intToHexadecimal(calendar.get(Calendar.DAY_OF_WEEK) - 1,1)).append(HexConver.intToHexadecimal(Integer.parseInt(str.substring(0,4)),3)).append(HexConver.intToHexadecimal(Integer.parseInt(str.substring(4,6)),1)).append(HexConver.intToHexadecimal(Integer.parseInt(str.substring(6,8)),2)).append(HexConver.intToHexadecimal(Integer.parseInt(str.substring(8,10)),2)).append(HexConver.intToHexadecimal(Integer.parseInt(str.substring(10,12)),2)).append(HexConver.intToHexadecimal(Integer.parseInt(str.substring(12,14)),2));
            }else if(subKey.equals("a")){
                for(AromaModel aromaModel : model.aromaModelList){
                    // Thirteen characters are written per aroma. fogAmount is scaled by 100 and
                    // rounded, so 1.25 is sent as 125. The last four characters are always "0000".
                    sendStr.append(aromaModel.save ? 1 : 0).append(HexConver.intToHexadecimal(Math.round(aromaModel.fogAmount * 100),4)).append(HexConver.intToHexadecimal(aromaModel.day,4)).append("0000");
                }
            }
            // A key that is not recognised, or that produced an empty string, is left out of the
            // payload rather than sent as empty.
            if(sendStr.length() > 0){
                sendData.put(subKey, sendStr.toString());
            }
        }
        // The most recently added activity is used for every toast, including the one in the
        // callback, which uses this same instance even if the screen has changed since.
        AppCompatActivity activity = Global.getInstance().activities.get(Global.getInstance().activities.size() - 1);
        // The payload is built before this check and then discarded when the device is offline.
        // The user sees only the offline toast and no request is made.
        if(!model.state){
            Toast.makeText(activity, R.string.offline, Toast.LENGTH_SHORT).show();
            return;
        }
        Body body = new Body();
        body.add("sno",model.iotId);
        body.add("attrs",sendData);
        // The request runs asynchronously, so this method returns before the device acknowledges
        // anything.
        NetworkManager.getInstance().requestApi.deviceControl(body,Body.headerObject()).enqueue(new Callback<BackDataModel>() {
            @Override
            public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
                if(response.body() != null){
                    // Code 200 shows the local success string. Any other code shows the server's
                    // own message.
                    String message = response.body().code == 200 ? activity.getString(R.string.set_success) : response.body().message;
                    // Feedback is suppressed while the top activity's class name ends with
                    // AddSuccessActivity.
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
