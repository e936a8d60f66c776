package com.VALREVIO.ChengHao.Device.Data;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;

import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;

/**
 * A device found by a Bluetooth scan.
 */
public class DeviceModel {
    public BluetoothDevice device;
    public String name;
    public String address;
    public String image = "";

    @SuppressLint("MissingPermission")
    public DeviceModel(BluetoothDevice device) {
        this.device = device;
        address = device.getAddress();
        name = device.getName();
        // The SA_/SE_ prefix is dropped, as GroupDeviceModel drops it.
        if (name.startsWith("SA_") || name.startsWith("SE_")) {
            name = name.substring(3);
        }
    }

    /**
     * data is the advertised manufacturer data as hex (HexConver.bytesToString); its fourth byte
     * is the product image number, e.g. "0000001A" gives ".../productImage/26.png". 0 means none.
     */
    public void setImage(String data) {
        int count = Integer.parseInt(data.substring(6, 8), 16);
        if (count != 0) {
            image = NetworkManager.MAIN_HOST() + "/productImage/" + count + ".png";
        }
    }
}
