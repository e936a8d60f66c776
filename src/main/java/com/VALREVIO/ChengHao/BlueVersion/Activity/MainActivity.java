/*
 * Lists nearby Bluetooth LE devices and opens the password check screen for the tapped one.
 * onCreate binds the Bluetooth service; once it is bound and permissions are granted, scanning
 * starts with the shared callback, which adds matching results to the adapter. A 10-second timer
 * hides the loading dialog and shows the empty text if nothing was added; the refresh button
 * clears the list and restarts both the scan and the timer. Scanning stops in onStop, and
 * onRestart drops any connection and scans again.
 */
package com.VALREVIO.ChengHao.BlueVersion.Activity;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.BlueVersion.Adapter.DeviceAdapter;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothInterface;
import com.VALREVIO.ChengHao.Device.Data.DeviceModel;
import com.VALREVIO.ChengHao.Other.HexConver;
import com.VALREVIO.ChengHao.Other.Permissions;
import com.VALREVIO.ChengHao.R;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {

    private TextView emptyText;
    private DeviceAdapter deviceAdapter;
    /**
     * Created with the no-argument constructor, it binds to the looper of the thread that builds
     * the activity, the main thread.
     */
    private final Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initializeAppearance();
        initializeDataSource();
        emptyList();
        // The dialog hides either on the first matching scan result or when the 10-second timer
        // fires.
        showLoading();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Any current connection is dropped before scanning resumes; the adapter keeps the entries
        // it already has.
        bluetoothManager.disconnect();

        // When permissions are still missing, no scan starts here; request code 200 is handled in
        // onRequestPermissionsResult, which retries.
        if(Permissions.SearchDeviceRelatedPermissions(this, 200))
            bluetoothManager.searchDevice(this, callback);

    }

    @Override
    protected void onStop() {
        super.onStop();
        bluetoothManager.stopSearch(callback);
    }
    private void initializeAppearance(){
        emptyText = findViewById(R.id.device_empty_text);
        ListView listView = findViewById(R.id.list_device);
        deviceAdapter = new DeviceAdapter(this, new ArrayList<DeviceModel>());
        listView.setAdapter(deviceAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The model at position i supplies the device and name passed to the password
                // screen.
                DeviceModel model = deviceAdapter.selectItem(i);

                Intent intent = new Intent(MainActivity.this, CheckPasswordActivity.class);
                // BluetoothDevice is Parcelable, so it can travel as an Intent extra.
                intent.putExtra("device", model.device);
                intent.putExtra("name", model.name);
                startActivity(intent);
            }
        });
    }

    private void initializeDataSource(){
        titleView.setRightImage(R.drawable.refresh_device);
        titleView.setTitleText(R.string.device);
        bluetoothManager.bindBluetoothService(this, new BluetoothInterface.BindService() {
            @Override
            public void bindService(boolean bind) {
                    // Scanning needs both a bound service and granted permissions; a failed bind
                    // leaves the list empty until a refresh.
                    if(bind && Permissions.SearchDeviceRelatedPermissions(MainActivity.this, 200))
                        bluetoothManager.searchDevice(MainActivity.this, callback);

            }
        });

        bluetoothManager.initBluetoothService(this);
    }

    @Override
    public void rightButtonClick() {
        deviceAdapter.clearDevice();
        showLoading();
        emptyText.setVisibility(View.GONE);
        emptyList();

        if(Permissions.SearchDeviceRelatedPermissions(this, 200))
            bluetoothManager.searchDevice(this, callback);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is checked, and the permission helper is asked again before
        // scanning.
        if(requestCode == 200 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            if(Permissions.SearchDeviceRelatedPermissions(this, 200))
                bluetoothManager.searchDevice(this, callback);
        }
    }

    private final ScanCallback callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, @NonNull ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();
            // Results without a name or address are dropped.
            if(device.getName() != null && device.getAddress() != null){
                byte[] image = result.getScanRecord().getManufacturerSpecificData(22851);
                // A device qualifies when its scan record carries manufacturer data under that id,
                // or when its name starts with "SA_" or "SE_".
                if(image != null || device.getName().startsWith("SA_") || device.getName().startsWith("SE_")) {
                    dismissLoading();
                    emptyText.setVisibility(View.GONE);
                    DeviceModel model = new DeviceModel(device);
                    // Only manufacturer data longer than 3 bytes becomes the model's image string;
                    // for example, an "SA_" device without such data is listed with no image.
                    if(image != null && image.length > 3)
                        model.setImage(HexConver.bytesToString(image));

                    // Each qualifying callback adds a model, and scan results for one device can
                    // arrive more than once.
                    deviceAdapter.addDevice(model);
                }
            }
        }
    };

    private void emptyList(){
        // The Handler posts to the looper of the calling thread, which is the main thread here.
        // After 10000 ms the text reports an empty list if no device was added. A refresh drops
        // the timer still pending, so each scan gets its full 10 seconds.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                emptyText.setVisibility(deviceAdapter.getDeviceNumber() == 0 ? TextView.VISIBLE : TextView.GONE);
            }
        }, 10000);
    }
}
