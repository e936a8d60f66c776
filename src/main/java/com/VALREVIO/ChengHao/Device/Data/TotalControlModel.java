package com.VALREVIO.ChengHao.Device.Data;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;

/**
 * The device's main switches: power (onOff), fan, demo and lamp, and whether the row is shown.
 */
public class TotalControlModel {
    public boolean show;
    public boolean onOff;
    public boolean fan;
    public boolean demo;
    public boolean lamp;

    public void writeTotalControl() {
        BluetoothManager.getInstance().writeData(BtDataModel.writeTotalControl());
    }
}
