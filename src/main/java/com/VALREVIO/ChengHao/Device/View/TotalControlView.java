/*
 * Drives the power, fan and lamp switches inside a given layout, hiding those the DeviceInfoModel
 * does not enable. Each click writes the new state into the model and sends it, through the model
 * over Bluetooth for version 1 or as a Wi-Fi write otherwise. The fan switch writes into the
 * aroma, so setAromaModel must come first. hidLayout hides the whole row once its children are
 * gone.
 */
package com.VALREVIO.ChengHao.Device.View;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.VALREVIO.ChengHao.Device.Data.AromaModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.Device.Data.WifiDataModel;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;

public class TotalControlView implements View.OnClickListener {
    private final DeviceInfoModel deviceInfoModel;

    private AromaModel aromaModel;
    private LinearLayout view;
    /**
     * This holds the last lamp level. It starts from the model when the lamp is shown and stays 0
     * otherwise, then cycles through 1 to 9 on each switch-on.
     */
    private int lampState;

    public CheckBox powerSwitch;
    public CheckBox fanSwitch;
    public CheckBox lampSwitch;


    public TotalControlView(Context context, LinearLayout linearLayout) {
        view = linearLayout;
        deviceInfoModel = DeviceInfoModel.getInstance();
        initializeAppearance();
    }

    private void initializeAppearance() {
        powerSwitch = view.findViewById(R.id.power_on_off);
        fanSwitch = view.findViewById(R.id.fan_on_off);
        lampSwitch = view.findViewById(R.id.lamp_on_off);

        if (deviceInfoModel.controlModel.show) {
            powerSwitch.setChecked(deviceInfoModel.controlModel.onOff);

        } else {
            powerSwitch.setVisibility(View.GONE);
        }

        if (deviceInfoModel.lampModel.show) {
            lampState = deviceInfoModel.lampModel.state;
            lampSwitch.setChecked(lampState > 0);

        } else {
            lampSwitch.setVisibility(View.GONE);
        }

        // The fan switch is hidden when the device has no fan and also whenever it has many
        // aromas.
        if (!deviceInfoModel.fan || deviceInfoModel.manyAroma) {
            fanSwitch.setVisibility(View.GONE);
        }

        powerSwitch.setOnClickListener(this);
        fanSwitch.setOnClickListener(this);
        lampSwitch.setOnClickListener(this);
    }

    public void hidLayout() {
        // This counts gone children and hides the row only when exactly three are gone, the three
        // switches. It must run after initializeAppearance has set their visibility.
        int goneCount = 0;

        for (int i = 0; i < view.getChildCount(); i++) {
            View childView = view.getChildAt(i);

            if (childView.getVisibility() == View.GONE) {
                goneCount++;
            }
        }

        if (goneCount == 3) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.power_on_off) {
            deviceInfoModel.controlModel.onOff = powerSwitch.isChecked();

            if (Global.getInstance().version == 1) {
                deviceInfoModel.controlModel.writeTotalControl();

            } else {
                WifiDataModel.writeWifiData("A");
            }

        } else if (view.getId() == R.id.fan_on_off) {
            // This needs setAromaModel to have been called, since the fan state is stored on the
            // aroma.
            aromaModel.totalFan = fanSwitch.isChecked();

            if (Global.getInstance().version == 1) {
                aromaModel.writeTotalOnOff();

            } else {
                WifiDataModel.writeWifiData("L");
            }

        } else if (view.getId() == R.id.lamp_on_off) {
            // Each switch-on steps to the next level and wraps 9 back to 1, so 9 gives 1 and 0
            // gives 1. Switching off stores 0 in the model but keeps lampState, so the next
            // switch-on continues from the last level.
            if (lampSwitch.isChecked()) {
                lampState++;

                if (lampState > 9) {
                    lampState = 1;
                }

                deviceInfoModel.lampModel.state = lampState;

            } else {
                deviceInfoModel.lampModel.state = 0;
            }

            if (Global.getInstance().version == 1) {
                deviceInfoModel.lampModel.writeLamp();

            } else {
                WifiDataModel.writeWifiData("E");
            }
        }
    }

    public void setAromaModel(AromaModel aromaModel) {
        this.aromaModel = aromaModel;

        // The fan switch is set from the aroma even when it is hidden.
        fanSwitch.setChecked(aromaModel.totalFan);
    }
}
