package com.VALREVIO.ChengHao.Device.Data;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;

import java.util.ArrayList;
import java.util.List;

/**
 * One aroma (oil bottle) of the device: its switches, oil amounts and five schedules.
 */
public class AromaModel {
    /** 1-based. */
    public int index;
    public String name = "";
    public boolean totalFog;
    public boolean totalFan;
    /** Oil in ml. */
    public int total;
    public int remainder;
    /** Days the remainder lasts. */
    public int day;
    /** Oil used per hour of spraying, in ml. */
    public float fogAmount;
    /** The remainder at the last calibration. */
    public int oldOilAmount;
    public boolean save;
    public int workTime;
    /** The five schedule slots; showTimeList holds those in use. */
    public List<DeviceTimeModel> allTimeList = new ArrayList<>();
    public List<DeviceTimeModel> showTimeList = new ArrayList<>();

    public void writeTotalOnOff() {
        BluetoothManager.getInstance().writeData(BtDataModel.writeTotalOnOff(this));
    }
}
