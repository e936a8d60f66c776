/*
 * Finds nearby Bluetooth devices, lets the user pick one, reads a token from it and binds it to
 * the account through the server. The flow is: bind the Bluetooth service, scan into the adapter
 * list, connect on a tap, write the TOKEN request once connected, then turn the reply into IMEI
 * and send bindDevice with the location. netCallback then disconnects and either opens
 * AddSuccessActivity or shows an error dialog. IMEI is shared state: empty means no token was
 * read, which bluetoothDisconnect reports as a timeout. A non-empty IMEI is reset to empty on
 * disconnect. The same ScanCallback instance starts and stops each search.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothInterface;
import com.VALREVIO.ChengHao.CustomView.MessageDialog;
import com.VALREVIO.ChengHao.Device.Data.BtDataModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceModel;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.Other.HexConver;
import com.VALREVIO.ChengHao.Other.Permissions;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Adapter.WifiDeviceAdapter;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SIMDeviceActivity extends BaseActivity {

    private WifiDeviceAdapter deviceAdapter;            //设备适配器
    /**
     * Kept alongside the adapter list so that each address is added only once per search; refresh
     * clears both together.
     */
    private List<String> addressList;                   //存放已加入链表的mac地址

    /**
     * Set to "" before any connection, so bluetoothDisconnect can call isEmpty on it.
     */
    private String IMEI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simdevice);

        initializeAppearance();

        initializeDataSource();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping needs the same callback object that started the search, which is why that
        // callback is a final field.
        bluetoothManager.stopSearch(callback);
    }

    private void initializeAppearance() {

        titleView.setRightImage(R.drawable.refresh_device);
        titleView.setTitleText(R.string.device);
        deviceAdapter = new WifiDeviceAdapter(this);
        ListView listView = findViewById(R.id.sim_device_list);
        listView.setAdapter(deviceAdapter);

        deviceAdapter.onClickListener = new WifiDeviceAdapter.OnClickListener() {
            @Override
            public void onClick(DeviceModel model) {
                // The loading shown here is hidden in bluetoothDisconnect.
                SIMDeviceActivity.this.showLoading();
                bluetoothManager.connectDevice(model.device);
            }
        };
    }

    private void initializeDataSource() {

        // Location tracking starts here; the bind body later adds Global's current location.
        Global.getInstance().requestLocationUpdates();

        IMEI = "";
        addressList = new ArrayList<>();
        bluetoothManager.bindBluetoothService(this, new BluetoothInterface.BindService() {
            @Override
            public void bindService(boolean success) {
                // Searching needs both a bound service and the search permissions. If the
                // permissions are missing, onRequestPermissionsResult with request code 200
                // retries the search.
                if (success && Permissions.SearchDeviceRelatedPermissions(SIMDeviceActivity.this, 200)) {
                    bluetoothManager.searchDevice(SIMDeviceActivity.this, callback);
                }
            }
        });
        bluetoothManager.initBluetoothService(this);

        bluetoothManager.setDeviceTokenInfo(new BluetoothInterface.DeviceTokenInfo() {
            @Override
            public void deviceTokenInfo(byte[] bytes) {
                // The first byte is dropped and the rest is decoded as UTF-8. For example, 16
                // bytes give a 15-character IMEI. One byte or none counts as a device error and
                // ends the connection.
                if (bytes.length > 1) {

                    IMEI = new String(Arrays.copyOfRange(bytes, 1, bytes.length), StandardCharsets.UTF_8);

                    Body body = new Body();
                    // The token text goes under "mac", the same field the QR scan screen fills
                    // with the first field of a scanned code.
                    body.add("mac", IMEI);
                    body.addAll(Global.getInstance().getLocation());
                    NetworkManager.getInstance().requestApi.bindDevice(body, Body.headerObject()).enqueue(netCallback);

                } else {
                    // A token did come, so the disconnect is no timeout; it hides the loading and
                    // clears IMEI again.
                    IMEI = getString(R.string.device_err);
                    bluetoothManager.disconnect();
                    addFailure(getString(R.string.device_err));
                }
            }
        });
    }

    /**
     * 设备添加失败
     */
    private void addFailure(String str) {
        // Shows an error dialog with the given text, which is empty when the server response has
        // no body.
        MessageDialog dialog = new MessageDialog(this);
        dialog.show();
        dialog.imageView.setImageResource(R.drawable.pop_error);
        dialog.textView.setText(str);
    }

    /**
     * 蓝牙连接成功
     */
    @Override
    public void bluetoothConnectSuccess() {
        // The token request, sent on every successful connection.
        byte[] bytes = {BtDataModel.TOKEN};
        bluetoothManager.writeData(bytes);
    }

    /**
     * 蓝牙连接断开
     */
    @Override
    public void bluetoothDisconnect() {
        dismissLoading();

        // An empty IMEI means no token arrived during this connection, so the drop is reported as
        // a timeout.
        if (IMEI.isEmpty()) {
            Toast.makeText(this, R.string.time_out, Toast.LENGTH_LONG).show();
        } else {
            // The reset prepares for the next connection; without it, a later attempt that gets no
            // token would not be reported as a timeout.
            IMEI = "";
        }
    }

    @Override
    public void rightButtonClick() {

        // Clearing both lists lets devices already seen appear again in the new search.
        addressList.clear();
        deviceAdapter.dataSourceList.clear();
        deviceAdapter.notifyDataSetChanged();

        if (Permissions.SearchDeviceRelatedPermissions(this, 200)) {
            bluetoothManager.searchDevice(this, callback);
        }
    }

    private final ScanCallback callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);

            BluetoothDevice device = result.getDevice();
            String mac = device.getAddress();
            String name = device.getName();

            if (name != null && mac != null) {
                // Only records with manufacturer data under this fixed id are considered; null
                // data or a missing fifth byte rejects the device.
                byte[] bytes = result.getScanRecord().getManufacturerSpecificData(22851);
                // bytes[4] is rendered by HexConver.intToBinary at width 8, and that string must
                // start with "10"; other devices are ignored even if they have a name.
                if (bytes != null && bytes.length > 4 && HexConver.intToBinary(bytes[4], 8).startsWith("10")) {

                    DeviceModel model = new DeviceModel(device);

                    // Devices are deduplicated by the model's address, since a scan reports the
                    // same device many times.
                    if (!addressList.contains(model.address)) {
                        addressList.add(model.address);
                        // The row's image is set from the manufacturer bytes as converted by
                        // HexConver.bytesToString.
                        model.setImage(HexConver.bytesToString(bytes));
                        deviceAdapter.dataSourceList.add(model);
                        deviceAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, and the search still goes through
        // SearchDeviceRelatedPermissions again before it starts.
        if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (Permissions.SearchDeviceRelatedPermissions(this, 200)) {
                bluetoothManager.searchDevice(this, callback);
            }
        }
    }

    private final Callback<BackDataModel> netCallback = new Callback<BackDataModel>() {
        @Override
        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {

            // Disconnects on every server response; IMEI is still set at that point, so
            // bluetoothDisconnect hides the loading without a timeout toast.
            bluetoothManager.disconnect();

            if (response.body() != null && response.body().code == 200) {
                Intent intent = new Intent(SIMDeviceActivity.this, AddSuccessActivity.class);
                // The "sno" value from the response data is handed to the success screen.
                intent.putExtra("sno", response.body().getJSONData().getString("sno"));
                startActivity(intent);
            } else {
                // A code other than 200 shows the server's message; a missing body shows empty
                // dialog text.
                addFailure(response.body() != null ? response.body().message : "");
            }
        }

        @Override
        public void onFailure(Call<BackDataModel> call, Throwable t) {
            // A network failure also ends the Bluetooth link before the generic failure text is
            // shown.
            bluetoothManager.disconnect();
            addFailure(getString(R.string.failed));
        }
    };
}
