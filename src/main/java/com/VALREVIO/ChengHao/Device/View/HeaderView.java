/*
 * Header of the device screen: editable device name and label fields above the oil panel and the
 * master switch row. It reads DeviceInfoModel and registers Bluetooth callbacks that refresh the
 * fields and switches from that model. saveName compares the fields with the model, stores
 * accepted edits, and returns the packets BtDataModel builds for the caller to send. For version
 * above 1 it also makes one Wi-Fi write itself. The model's manyAroma, oil and battery flags, read
 * once at construction, choose which panel shows.
 */
package com.VALREVIO.ChengHao.Device.View;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothInterface;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Device.Data.BtDataModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.Device.Data.WifiDataModel;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class HeaderView extends LinearLayout{

    private final Context context;
    private final DeviceInfoModel deviceInfoModel;

    private EditText nameText;
    private EditText locationText;
    public OilView oilView;
    /**
     * initializeAppearance may replace this with the oil panel's own TotalControlView, so the
     * callbacks below always update the switches that are actually visible.
     */
    public TotalControlView totalControlView;

    public HeaderView(Context context) {
        super(context);
        this.context  = context;
        LayoutInflater.from(context).inflate(R.layout.view_header,this);

        deviceInfoModel = DeviceInfoModel.getInstance();

        // Appearance must come first, because initializeDataSource uses the edit fields it finds.
        initializeAppearance();
        initializeDataSource();
    }

    public List<byte[]> saveName() {
        // This stays empty unless an edit is accepted. Either accepted edit sets the same key, so
        // at most one Wi-Fi write goes out even when both the name and the label change.
        String wifiKey = "";
        List<byte[]> dataList = new ArrayList<>();

        if (!nameText.getText().toString().equals(deviceInfoModel.deviceName)) {
            // The limit is 16 UTF-8 bytes, not characters: six 3-byte characters make 18 bytes and
            // are refused with a toast. Only an accepted name reaches the model.
            if (nameText.getText().toString().getBytes(StandardCharsets.UTF_8).length <= 16) {
                deviceInfoModel.deviceName = nameText.getText().toString();
                byte[] temp = BtDataModel.writeDeviceName();
                // writeDeviceName may return null, and a null is left out of the list.
                if (temp != null) {
                    dataList.add(temp);
                }
                wifiKey = "B";

            } else {
                Toast.makeText(context,R.string.longer16,Toast.LENGTH_LONG).show();
            }
        }

        if (!locationText.getText().toString().equals(deviceInfoModel.deviceLabel)) {
            // The label may take up to 126 UTF-8 bytes and is written as a list of packets. An
            // over-long label stays out of the model, so an accepted name still goes out with the
            // old label.
            if (locationText.getText().toString().getBytes(StandardCharsets.UTF_8).length <= 126) {
                deviceInfoModel.deviceLabel = locationText.getText().toString();
                dataList.addAll(BtDataModel.writeDeviceLabel());
                wifiKey = "B";
            } else {
                Toast.makeText(context,R.string.tooLong,Toast.LENGTH_LONG).show();
            }
        }

        if (!wifiKey.isEmpty() && Global.getInstance().version > 1) {
            WifiDataModel.writeWifiData(wifiKey);
        }

        return dataList;
    }

    private void initializeAppearance() {
        LinearLayout totalConLayout = findViewById(R.id.total_switch);
        LinearLayout oilLayout = findViewById(R.id.oil_layout);

        nameText = findViewById(R.id.edit_device_name);
        locationText = findViewById(R.id.edit_device_label);

        oilView = new OilView(context,oilLayout);
        totalControlView = new TotalControlView(context,totalConLayout);

        // With manyAroma, only the oil panel is hidden. With neither oil nor a round battery, the
        // oil panel is hidden, and the switch row is hidden too if all three switches are gone.
        // Otherwise the oil panel shows, the header's switch row is hidden, and the oil panel's
        // switches take over.
        if (deviceInfoModel.manyAroma) {
            oilLayout.setVisibility(View.GONE);

        } else if (!deviceInfoModel.oil && !(deviceInfoModel.battery && deviceInfoModel.roundBattery)) {
            oilLayout.setVisibility(View.GONE);
            totalControlView.hidLayout();

        }else {
            totalConLayout.setVisibility(View.GONE);
            totalControlView = oilView.totalControlView;
        }
    }

    private void initializeDataSource() {
        nameText.setText(deviceInfoModel.deviceName);
        locationText.setText(deviceInfoModel.deviceLabel);

        // These callbacks ignore the received bytes and re-read DeviceInfoModel. They therefore
        // depend on the model being updated before the callback runs.
        BluetoothManager.getInstance().setDeviceNameData(new BluetoothInterface.DeviceNameData() {
            @Override
            public void deviceNameData(byte[] data) {
                nameText.setText(deviceInfoModel.deviceName);
            }

            @Override
            public void deviceLabelData(byte[] data) {
                locationText.setText(deviceInfoModel.deviceLabel);
            }
        });

        BluetoothManager.getInstance().setTotalControl(new BluetoothInterface.TotalControl() {
            @Override
            public void totalControl(byte[] data) {
                // This goes through whichever totalControlView was chosen in initializeAppearance.
                totalControlView.powerSwitch.setChecked(deviceInfoModel.controlModel.onOff);
            }
        });

        BluetoothManager.getInstance().setLampData(new BluetoothInterface.LampData() {
            @Override
            public void lampData(byte[] data) {
                // Any lamp state above 0 counts as on.
                totalControlView.lampSwitch.setChecked(deviceInfoModel.lampModel.state > 0);
            }
        });
    }
}
