package com.VALREVIO.ChengHao.Device.Data;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Other.HexConver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One schedule slot of an aroma. As text it is the 24-character block writeWifiData writes: show 1,
 * on 1, start 4 hex (minutes), end 4 hex, repeat 2 hex (7 bits, Saturday first), fan 1, custom 1,
 * grade 2 hex, custom work 4 hex, custom stop 4 hex.
 */
public class DeviceTimeModel implements Serializable {
    public boolean show;
    public boolean timeOnOff;
    public int hourOn;
    public int minuteOn;
    public int hourOff;
    public int minuteOff;
    public String repeat;
    public boolean fan;
    public boolean customGrade;
    public int grade;
    public int customWork;
    public int customStop;
    /** 1-based aroma and slot numbers. */
    public int aroma;
    public int index;

    public DeviceTimeModel(String str) {
        show = str.charAt(0) == '1';
        timeOnOff = str.charAt(1) == '1';
        int start = Integer.parseInt(str.substring(2, 6), 16);
        int end = Integer.parseInt(str.substring(6, 10), 16);
        hourOn = start / 60;
        minuteOn = start % 60;
        hourOff = end / 60;
        minuteOff = end % 60;
        repeat = HexConver.hexadecimalToBinary(str.substring(10, 12), 7);
        fan = str.charAt(12) == '1';
        customGrade = str.charAt(13) == '1';
        grade = Integer.parseInt(str.substring(14, 16), 16);
        customWork = Integer.parseInt(str.substring(16, 20), 16);
        customStop = Integer.parseInt(str.substring(20, 24), 16);
    }

    /** The schedules of one aromaType entry (24 characters each), numbered 1 to 5. */
    public static List<DeviceTimeModel> deviceWorkTime(String str) {
        List<DeviceTimeModel> list = new ArrayList<>();
        for (int a = 0; 24 * (a + 1) <= str.length(); a++) {
            DeviceTimeModel timeModel = new DeviceTimeModel(str.substring(24 * a, 24 * (a + 1)));
            timeModel.index = a + 1;
            list.add(timeModel);
        }
        return list;
    }

    public void writeData() {
        BluetoothManager.getInstance().writeData(BtDataModel.writeTime(this));
    }
}
