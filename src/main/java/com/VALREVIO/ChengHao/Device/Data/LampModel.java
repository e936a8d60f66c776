package com.VALREVIO.ChengHao.Device.Data;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;

/**
 * The device's lamp: shown or not, its UI type and its state (0 off, 1 to 9 the level).
 */
public class LampModel {
    public boolean show;
    public int ui;
    public int state;

    public void writeLamp() {
        BluetoothManager.getInstance().writeData(BtDataModel.writeLamp());
    }
}
