package com.VALREVIO.ChengHao.BlueVersion.Bluetooth;

/**
 * Listeners of BluetoothManager. Each packet the device sends is handed, on the main thread, to the
 * listener named after it; the models already hold its content.
 */
public interface BluetoothInterface {

    interface BluetoothConnect {
        void connectionState(boolean connect);
    }

    interface BindService {
        void bindService(boolean bind);
    }

    interface DeviceNameData {
        void deviceNameData(byte[] data);

        void deviceLabelData(byte[] data);
    }

    interface TotalControl {
        void totalControl(byte[] data);
    }

    interface LampData {
        void lampData(byte[] data);
    }

    interface EssentialOilInfo {
        void essentialOilInfo();
    }

    interface OilCalculate {
        void oilCalculate(byte[] data);
    }

    interface DeviceNetworkState {
        void deviceNetworkState(byte[] data);
    }

    interface DeviceTokenInfo {
        void deviceTokenInfo(byte[] bytes);
    }

    /** Answer to the password check or change: data[1] is 1 when accepted. */
    interface PasswordData {
        void passwordData(byte[] data);
    }
}
