/*
 * Binds devices to list rows showing a name, an image and an add button, and hands the tapped
 * row's device to onClickListener. The image is loaded from the device's image URL when one is
 * given; otherwise a fixed drawable is shown.
 */
package com.VALREVIO.ChengHao.WifiVersion.Adapter;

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
import java.util.List;

public class WifiDeviceAdapter extends BaseAdapter {

    public List<DeviceModel> dataSourceList;
    private final Context context;
    /**
     * Optional; with null, taps on the add button do nothing.
     */
    public OnClickListener onClickListener;

    public WifiDeviceAdapter(Context context) {
        this.context = context;
        this.dataSourceList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return this.dataSourceList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_device_wifi, viewGroup, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DeviceModel model = this.dataSourceList.get(i);
        holder.nameText.setText(model.name);
        // model.image must not be null, since isEmpty is called on it. An empty string sets the
        // fallback drawable directly, which also replaces an image left on a recycled row.
        if (!model.image.isEmpty()) {
            RequestOptions options = new RequestOptions().placeholder(R.drawable.drip);
            Glide.with(this.context).load(model.image).apply(options).into(holder.deviceImageView);
        }else {
            holder.deviceImageView.setImageResource(R.drawable.drip);
        }
        // A new listener is set on every bind, because a recycled row must report the device it
        // now shows. model is captured for this position and is not read again at click time.
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (WifiDeviceAdapter.this.onClickListener != null) {
                    // The listener is read at click time, so a listener set after the rows were
                    // drawn still receives the tap.
                    WifiDeviceAdapter.this.onClickListener.onClick(model);
                }
            }
        });

        return convertView;
    }

    public interface OnClickListener {
        public void onClick(DeviceModel model);
    }

    private static class ViewHolder {
        private final TextView nameText;
        private final TextView addButton;
        private final ImageView deviceImageView;

        public ViewHolder(View view) {
            this.nameText = view.findViewById(R.id.text_device_name);
            this.addButton = view.findViewById(R.id.button_add);
            this.deviceImageView = view.findViewById(R.id.device_image);
        }
    }
}
