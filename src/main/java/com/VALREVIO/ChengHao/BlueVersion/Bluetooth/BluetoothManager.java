/*
 * Wraps Android's BLE stack as one shared object that scans, opens a single GATT connection and
 * writes packets to it. Setup is a chain of callbacks: connectGatt, a connected state,
 * discoverServices, onServicesDiscovered, the descriptor write, then onDescriptorWrite, which
 * posts connectionState(true). Each notification is copied, posted to the main thread, parsed into
 * the shared models by BtDataModel.readData and then routed by its command byte to the one
 * listener registered for that kind. The setters replace listeners, so only the latest screen to
 * register a kind receives it.
 */
package com.VALREVIO.ChengHao.BlueVersion.Bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.VALREVIO.ChengHao.Device.Data.BtDataModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;

import java.util.UUID;

/**
 * Scans for devices, holds the one GATT connection and writes packets to it. Every packet the
 * device notifies is read by BtDataModel into the models and then handed, on the main thread, to
 * the listener that names it.
 */
public class BluetoothManager {
    /** The device's service: the app writes to WRITE_UUID and gets notified on NOTIFY_UUID. */
    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    /**
     * The standard Client Characteristic Configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it makes the device push packets on NOTIFY_UUID.
     */
    public static final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static BluetoothManager instance;

    /**
     * All listener calls from gattCallback are posted here, so screens can update views directly;
     * the GATT callbacks themselves do not arrive on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Application context; bindBluetoothService, initBluetoothService or searchDevice must have
     * run before getAdapter or connectDevice, which both use it.
     */
    private Context context;
    /**
     * Non-null only while a connection is opening or open; disconnect and a remote disconnect both
     * clear it.
     */
    private BluetoothGatt gatt;
    /**
     * Set when services are discovered; writeData sends only while both this and gatt are set.
     */
    private BluetoothGattCharacteristic writeCharacteristic;

    private BluetoothInterface.BluetoothConnect bluetoothConnect;
    private BluetoothInterface.BindService bindService;
    private BluetoothInterface.DeviceNameData deviceNameData;
    private BluetoothInterface.TotalControl totalControl;
    private BluetoothInterface.LampData lampData;
    private BluetoothInterface.EssentialOilInfo essentialOilInfo;
    private BluetoothInterface.OilCalculate oilCalculate;
    private BluetoothInterface.DeviceNetworkState deviceNetworkState;
    private BluetoothInterface.DeviceTokenInfo deviceTokenInfo;
    private BluetoothInterface.PasswordData passwordData;

    /**
     * Creates the instance on first use and returns the same object afterwards, so listeners and
     * the connection are shared by every screen.
     */
    public static BluetoothManager getInstance() {
        if (instance == null) {
            synchronized (BluetoothManager.class) {
                instance = new BluetoothManager();
            }
        }
        return instance;
    }

    /**
     * bindService must be stored here before initBluetoothService runs, since that method calls it
     * without a null check.
     */
    public void bindBluetoothService(Context context, BluetoothInterface.BindService bindService) {
        this.context = context.getApplicationContext();
        this.bindService = bindService;
    }

    /** Reports bindService(true) when an adapter exists and is switched on. */
    public void initBluetoothService(Context context) {
        this.context = context.getApplicationContext();
        BluetoothAdapter adapter = getAdapter();
        // False covers both a device with no Bluetooth adapter and an adapter that is switched
        // off.
        bindService.bindService(adapter != null && adapter.isEnabled());
    }

    public void searchDevice(Context context, ScanCallback callback) {
        this.context = context.getApplicationContext();
        // The scanner is null while Bluetooth is off; then no scan starts and the callback never
        // fires.
        BluetoothLeScanner scanner = getAdapter().getBluetoothLeScanner();
        if (scanner != null) {
            // A callback that is still scanning is stopped first, so refresh starts a new scan.
            scanner.stopScan(callback);
            scanner.startScan(callback);
        }
    }

    /**
     * Stops only the scan started with this same callback object.
     */
    public void stopSearch(ScanCallback callback) {
        BluetoothLeScanner scanner = getAdapter().getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(callback);
        }
    }

    public void connectDevice(BluetoothDevice device) {
        // The address is stored as DeviceInfoModel.mac before the attempt, even if the connection
        // later fails.
        DeviceInfoModel.getInstance().mac = device.getAddress();
        // autoConnect is false, so this is a direct connection attempt; its progress arrives in
        // gattCallback.
        gatt = device.connectGatt(context, false, gattCallback);
    }

    /** Ends the connection and reports connectionState(false) at once. */
    public void disconnect() {
        if (gatt != null) {
            // gatt is cleared first so the STATE_DISCONNECTED callback that follows sees
            // bluetoothGatt != gatt and neither closes it again nor reports a second false.
            BluetoothGatt temp = gatt;
            gatt = null;
            temp.disconnect();
            temp.close();
            if (bluetoothConnect != null) {
                // Unlike the posted reports from gattCallback, this call runs on the caller's
                // thread.
                bluetoothConnect.connectionState(false);
            }
        }
    }

    public void writeData(byte[] data) {
        // Writes also come from worker threads, so gatt is read once.
        BluetoothGatt temp = gatt;
        // Nothing is queued: packets written before services are found or after a disconnect are
        // dropped.
        if (temp != null && writeCharacteristic != null) {
            writeCharacteristic.setValue(data);
            temp.writeCharacteristic(writeCharacteristic);
        }
    }

    private BluetoothAdapter getAdapter() {
        return ((android.bluetooth.BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
            // Other states, and a disconnect of a gatt no longer current, are ignored.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                bluetoothGatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && bluetoothGatt == gatt) {
                // The device went away; a disconnect of the app's own has already cleared gatt.
                gatt = null;
                bluetoothGatt.close();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bluetoothConnect != null) {
                            bluetoothConnect.connectionState(false);
                        }
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
            // The device must offer SERVICE_UUID with the write and notify characteristics and the
            // descriptor, or these lookups yield null.
            BluetoothGattService service = bluetoothGatt.getService(SERVICE_UUID);
            writeCharacteristic = service.getCharacteristic(WRITE_UUID);
            BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY_UUID);
            // Enabling notification locally is not enough on its own; the descriptor write below
            // also tells the device to send them.
            bluetoothGatt.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor descriptor = notify.getDescriptor(DESCRIPTOR_UUID);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            bluetoothGatt.writeDescriptor(descriptor);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor descriptor, int status) {
            // Notifications are on: the device can be talked to now.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (bluetoothConnect != null) {
                        bluetoothConnect.connectionState(true);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic) {
            // Copied because the characteristic's value can change with the next notification
            // before the posted parse runs on the main thread.
            final byte[] data = characteristic.getValue().clone();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The models are updated before the listener runs, so a listener can read
                    // fresh values from DeviceInfoModel instead of decoding data.
                    BtDataModel.readData(data);
                    dispatch(data);
                }
            });
        }
    };

    /** Hands a packet, already read into the models, to the listener of its command byte. */
    private void dispatch(byte[] data) {
        // Commands not listed here, such as FLAGS, LIMITS, GRADE, SCHEDULE and VERSIONS, update
        // the models but reach no listener.
        switch (data[0]) {
            case BtDataModel.CHECK_PASSWORD:
            case BtDataModel.CHANGE_PASSWORD:
                if (passwordData != null) passwordData.passwordData(data);
                break;
            case BtDataModel.NAME:
                if (deviceNameData != null) deviceNameData.deviceNameData(data);
                break;
            case BtDataModel.LABEL:
                if (deviceNameData != null) deviceNameData.deviceLabelData(data);
                break;
            case BtDataModel.POWER:
                if (totalControl != null) totalControl.totalControl(data);
                break;
            case BtDataModel.LAMP:
                if (lampData != null) lampData.lampData(data);
                break;
            case BtDataModel.OIL_AMOUNT:
            case BtDataModel.OIL_NAME:
            case BtDataModel.AROMA_SWITCH:
            case BtDataModel.BATTERY:
                // Four packet kinds share one listener that gets no packet; e.g. 1D 50 first sets
                // batteryAmount to 80, and the listener must read that from DeviceInfoModel.
                if (essentialOilInfo != null) essentialOilInfo.essentialOilInfo();
                break;
            case BtDataModel.OIL_CALCULATE:
                if (oilCalculate != null) oilCalculate.oilCalculate(data);
                break;
            case BtDataModel.NETWORK_STATE:
                if (deviceNetworkState != null) deviceNetworkState.deviceNetworkState(data);
                break;
            case BtDataModel.TOKEN:
                if (deviceTokenInfo != null) deviceTokenInfo.deviceTokenInfo(data);
                break;
        }
    }

    /**
     * Passing null removes a listener; dispatch and the posted reports skip null listeners.
     */
    public void setBluetoothConnect(BluetoothInterface.BluetoothConnect bluetoothConnect) {
        this.bluetoothConnect = bluetoothConnect;
    }

    public void setDeviceNameData(BluetoothInterface.DeviceNameData deviceNameData) {
        this.deviceNameData = deviceNameData;
    }

    public void setTotalControl(BluetoothInterface.TotalControl totalControl) {
        this.totalControl = totalControl;
    }

    public void setLampData(BluetoothInterface.LampData lampData) {
        this.lampData = lampData;
    }

    public void setEssentialOilInfo(BluetoothInterface.EssentialOilInfo essentialOilInfo) {
        this.essentialOilInfo = essentialOilInfo;
    }

    public void setOilCalculate(BluetoothInterface.OilCalculate oilCalculate) {
        this.oilCalculate = oilCalculate;
    }

    public void setDeviceNetworkState(BluetoothInterface.DeviceNetworkState deviceNetworkState) {
        this.deviceNetworkState = deviceNetworkState;
    }

    public void setDeviceTokenInfo(BluetoothInterface.DeviceTokenInfo deviceTokenInfo) {
        this.deviceTokenInfo = deviceTokenInfo;
    }

    public void setPasswordData(BluetoothInterface.PasswordData passwordData) {
        this.passwordData = passwordData;
    }
}
