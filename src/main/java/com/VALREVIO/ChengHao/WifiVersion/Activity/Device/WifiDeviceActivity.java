/*
 * Lists nearby Bluetooth LE devices that advertise a matching manufacturer payload, and opens
 * BTAddDeviceActivity for the one tapped. onCreate binds the Bluetooth service, and scanning
 * starts from the bind callback once the permission check passes. onStop stops the scan and
 * onRestart resumes it, both using the same callback field. Each accepted result is added once,
 * keyed by address, to both addressList and the adapter's list. The refresh button empties both
 * lists and scans again.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ListView;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothInterface;
import com.VALREVIO.ChengHao.Device.Data.DeviceModel;
import com.VALREVIO.ChengHao.Other.HexConver;
import com.VALREVIO.ChengHao.Other.Permissions;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Adapter.WifiDeviceAdapter;

import java.util.ArrayList;
import java.util.List;

public class WifiDeviceActivity extends BaseActivity {

    /**
     * Addresses already shown. It is kept in step with deviceAdapter.dataSourceList so that a
     * device reported by many scan results appears only once.
     */
    private List<String> addressList;
    private WifiDeviceAdapter deviceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_device);

        initializeAppearance();
        initializeDataSource();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Resumes the scan that onStop stopped. Unlike the other places that start a scan, this
        // path does not run the permission check again.
        bluetoothManager.searchDevice(this, callback);
    }

    @Override
    protected void onStop() {
        super.onStop();
        bluetoothManager.stopSearch(callback);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 200 is the request code that SearchDeviceRelatedPermissions is called with in this
        // class. Only the first grant result is read, then the helper is called again and the scan
        // starts only if it returns true.
        if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (Permissions.SearchDeviceRelatedPermissions(this, 200)) {
                bluetoothManager.searchDevice(this, callback);
            }
        }
    }

    private void initializeAppearance() {
        deviceAdapter = new WifiDeviceAdapter(this);
        ListView listView = findViewById(R.id.list_device);
        listView.setAdapter(deviceAdapter);
        deviceAdapter.onClickListener = new WifiDeviceAdapter.OnClickListener() {

            @Override
            public void onClick(DeviceModel model) {
                Intent intent = new Intent(WifiDeviceActivity.this, BTAddDeviceActivity.class);
                // The tapped row's BluetoothDevice is passed to the next screen under the "device"
                // extra.
                intent.putExtra("device", model.device);
                startActivity(intent);
            }

        };
    }

    private void initializeDataSource() {
        titleView.setRightImage(R.drawable.refresh_device);
        titleView.setTitleText(R.string.device);
        this.addressList = new ArrayList<>();
        bluetoothManager.bindBluetoothService(this, new BluetoothInterface.BindService() {

            @Override
            public void bindService(boolean success) {
                if (success) {
                    // Scanning starts only after the bind reports success and the permission
                    // helper returns true. Otherwise no scan runs until a permission grant or the
                    // refresh button.
                    if (Permissions.SearchDeviceRelatedPermissions(WifiDeviceActivity.this, 200)) {
                        bluetoothManager.searchDevice(WifiDeviceActivity.this, callback);
                    }
                }
            }
            
        });
        bluetoothManager.initBluetoothService(this);
    }

    private final ScanCallback callback = new ScanCallback() {

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();
            if (device.getName() != null && device.getAddress() != null) {
                // A result is kept only if it has a non-null name and address and manufacturer
                // data under ID 0x5943 longer than four bytes, so that msg[4] exists.
                byte[] msg = result.getScanRecord().getManufacturerSpecificData(0x5943);
                if (msg != null && msg.length > 4) {
                    // Only devices whose fifth byte starts with bits "01" are listed.
                    String binary = HexConver.intToBinary(msg[4], 8);
                    if (binary.startsWith("01")) {
                        DeviceModel model = new DeviceModel(device);
                        // Repeated addresses are dropped here, so the adapter is notified only
                        // when a new device appears.
                        if (!addressList.contains(model.address)) {
                            addressList.add(model.address);

                            // The model's image is set from the string form of the whole
                            // manufacturer payload.
                            model.setImage(HexConver.bytesToString(msg));
                            deviceAdapter.dataSourceList.add(model);
                            deviceAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }

    };

    @Override
    public void rightButtonClick() {
        // Both lists are emptied together so that the duplicate check and the visible list stay in
        // step before the new scan.
        addressList.clear();
        deviceAdapter.dataSourceList.clear();
        deviceAdapter.notifyDataSetChanged();
        if (Permissions.SearchDeviceRelatedPermissions(this, 200)) {
            bluetoothManager.searchDevice(this, callback);
        }
    }

}
