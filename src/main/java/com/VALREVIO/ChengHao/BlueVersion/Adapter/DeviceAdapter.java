/*
 * Backs the scan list with a caller-supplied ArrayList of DeviceModel. addDevice appends devices
 * with unseen addresses and refreshes the list, clearDevice empties it, and selectItem returns the
 * entry at a tapped position. getView binds each row's name and either loads the image with Glide
 * or falls back to the drip drawable.
 */
package com.VALREVIO.ChengHao.BlueVersion.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.VALREVIO.ChengHao.Device.Data.DeviceModel;
import com.VALREVIO.ChengHao.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

/**
 * The diffusers found by the scan, one row per address, with the product image when the
 * advertisement carried one.
 */
public class DeviceAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<DeviceModel> dataSourceList;

    public DeviceAdapter(Context context, ArrayList<DeviceModel> dataSourceList) {
        this.context = context;
        // The list is kept by reference, so adds and clears here change the caller's list too, and
        // changes made from outside show only after notifyDataSetChanged.
        this.dataSourceList = dataSourceList;
    }

    public DeviceModel selectItem(int i) {
        return dataSourceList.get(i);
    }

    public void clearDevice() {
        dataSourceList.clear();
        notifyDataSetChanged();
    }

    /** Scans report a device again on every advertisement; an address already listed is skipped. */
    public void addDevice(DeviceModel model) {
        // Each call walks the whole list; a repeated address returns before the list is refreshed,
        // so a stream of repeat advertisements causes no redraws.
        for (DeviceModel temp : dataSourceList) {
            if (temp.address.equals(model.address)) {
                return;
            }
        }
        dataSourceList.add(model);
        notifyDataSetChanged();
    }

    public int getDeviceNumber() {
        return dataSourceList.size();
    }

    @Override
    public int getCount() {
        return dataSourceList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataSourceList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids change after clearDevice and a new scan.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // Rows are recycled, which is why both branches below set the image: a reused row would
        // otherwise keep the previous device's picture.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device, viewGroup, false);
        }
        DeviceModel model = dataSourceList.get(i);
        ((TextView) convertView.findViewById(R.id.text_device_name)).setText(model.name);
        ImageView imageView = convertView.findViewById(R.id.device_image);
        // model.image must be non-null; empty means no image was advertised, and the placeholder
        // also covers the time until Glide's load finishes.
        if (!model.image.isEmpty()) {
            Glide.with(context).load(model.image).apply(new RequestOptions().placeholder(R.drawable.drip)).into(imageView);
        } else {
            imageView.setImageResource(R.drawable.drip);
        }
        return convertView;
    }
}
