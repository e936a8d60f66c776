/*
 * Supplies four title/value rows: the titles are fixed string resources, and the values are taken
 * once in the constructor from DeviceInfoModel and the app version.
 */
package com.VALREVIO.ChengHao.Device.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;

/**
 * The About page rows: device type, PCB version, equipment version and the app's version.
 */
public class AboutAdapter extends BaseAdapter {
    private final Context context;
    /**
     * titleIds and values must keep the same length and order; getCount uses titleIds.length and
     * getView indexes both arrays with the same position.
     */
    private final int[] titleIds = new int[]{R.string.device_type, R.string.pcb_version, R.string.equipment_version, R.string.app_version};
    private final String[] values;

    public AboutAdapter(Context context) {
        this.context = context;
        DeviceInfoModel deviceInfoModel = DeviceInfoModel.getInstance();
        // The values are read at construction, so a later change to DeviceInfoModel shows only in
        // a new adapter.
        values = new String[]{deviceInfoModel.deviceType, deviceInfoModel.PCBVersion, deviceInfoModel.equipmentVersion, Global.getAppVersion(context)};
    }

    @Override
    public int getCount() {
        return titleIds.length;
    }

    @Override
    public Object getItem(int position) {
        return values[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_about, viewGroup, false);
        }
        ((TextView) convertView.findViewById(R.id.text_about_title)).setText(titleIds[i]);
        ((TextView) convertView.findViewById(R.id.text_about_value)).setText(values[i]);
        return convertView;
    }
}
