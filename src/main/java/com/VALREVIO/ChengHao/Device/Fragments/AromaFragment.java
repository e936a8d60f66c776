/*
 * Builds the page for a device with several aromas: onCreateView inflates the layout and adds a
 * HeaderView, and each onResume clears and rebuilds one row per entry of DeviceInfoModel's
 * aromaModelList. Each row's schedule list and add button are handled by ControlFragment's static
 * showTimeList and addTime, so both pages open SetWorkActivity the same way. The fog switch writes
 * the aroma's totalFog to the device.
 */
package com.VALREVIO.ChengHao.Device.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.VALREVIO.ChengHao.Base.BaseFragment;
import com.VALREVIO.ChengHao.Device.Data.AromaModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.Device.Data.WifiDataModel;
import com.VALREVIO.ChengHao.Device.View.HeaderView;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;

/**
 * Control page of a device with several aromas: the header, then a row per aroma with its name,
 * fog switch, remaining oil and schedules.
 */
public class AromaFragment extends BaseFragment {

    public HeaderView headerView;
    private LinearLayout aromaLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_aroma, container, false);

        headerView = new HeaderView(context);
        ((LinearLayout) view.findViewById(R.id.header_layout)).addView(headerView);
        aromaLayout = view.findViewById(R.id.aroma_layout);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding here rather than in onCreateView lets the rows show names, oil and schedules
        // changed while another screen was on top.
        showAromaList();
    }

    private void showAromaList() {
        // Clearing first keeps repeated resumes from stacking duplicate rows.
        aromaLayout.removeAllViews();
        for (AromaModel aromaModel : DeviceInfoModel.getInstance().aromaModelList) {
            View row = LayoutInflater.from(context).inflate(R.layout.item_aroma, aromaLayout, false);
            ((TextView) row.findViewById(R.id.text_aroma_name)).setText(aromaModel.name);
            ((TextView) row.findViewById(R.id.text_oil_remain)).setText(aromaModel.remainder + "ml");

            CheckBox fogSwitch = row.findViewById(R.id.aroma_fog_switch);
            fogSwitch.setChecked(aromaModel.totalFog);
            // The listener captures this row's own aromaModel and fogSwitch, so each switch
            // changes only its aroma.
            fogSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The checkbox has already toggled when onClick runs, so isChecked gives the
                    // new state.
                    aromaModel.totalFog = fogSwitch.isChecked();
                    // With Global version 1 the aroma writes its own switch; otherwise
                    // WifiDataModel.writeWifiData is called with "L".
                    if (Global.getInstance().version == 1) {
                        aromaModel.writeTotalOnOff();
                    } else {
                        WifiDataModel.writeWifiData("L");
                    }
                }
            });

            View addButton = row.findViewById(R.id.button_add_time);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ControlFragment.addTime(context, aromaModel);
                }
            });
            // This also hides the row's add button once every slot of the aroma is shown.
            ControlFragment.showTimeList(context, row.findViewById(R.id.time_layout), addButton, aromaModel);
            aromaLayout.addView(row);
        }
    }
}
