/*
 * Loads the devices of one group page by page into a recycler list. It then fills in each device's
 * name, signal strength and image, with one detail request per device. requestRoomDeviceQuery
 * starts the paging, and the shared callback appends each page and requests the next until the
 * total is reached. After the last page it starts getProperties at index 0, which walks the list
 * one request at a time. Rows show online state, a signal icon and an image, and clicks on a row
 * or its function button go to the listener with the row position.
 */
package com.VALREVIO.ChengHao.WifiVersion.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.VALREVIO.ChengHao.Device.Data.AliDeviceDataModel;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.GroupDeviceModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.TableModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GroupDeviceAdapter extends RecyclerView.Adapter<GroupDeviceAdapter.ViewHolder> {

    private final Context context;
    /**
     * Kept so the callback can request further pages for the same group.
     */
    private String roomId;
    public List<GroupDeviceModel> dataSourceList;
    /**
     * Optional; with null, clicks do nothing.
     */
    public OnItemClickListener listener;

    public GroupDeviceAdapter(Context context){
        this.context = context;
        this.dataSourceList = new ArrayList<>();
    }
    /**
     * Appends and never clears, so the caller must empty dataSourceList before loading page 1, or
     * a reload repeats devices. roomId must not be null. An empty roomId sends no query, so the
     * request has no group filter.
     */
    public void requestRoomDeviceQuery(int current,String roomId){
        this.roomId = roomId;
        Body body = new Body();
        body.add("current",current);
        // Page size is fixed at 10. The paging test in the callback uses the size the response
        // reports.
        body.add("size",10);
        if (!roomId.isEmpty()){
            JSONObject query = new JSONObject();
            query.put("groupId",roomId);
            body.add("query",query);
        }
        NetworkManager.getInstance().requestApi.groupDeviceList(body, Body.headerObject()).enqueue(callback);
    }
    // Loads the details of each device one after another, starting at index
    private void getProperties(int index){
        // Stops the chain once index passes the last row. Detail loading starts only after paging
        // has finished adding rows.
        if (this.dataSourceList.size() > index) {
            Body body = new Body();
            body.put("data", this.dataSourceList.get(index).iotId);
            NetworkManager.getInstance().requestApi.deviceDetail(body, Body.headerObject()).enqueue(new Callback<BackDataModel>() {
                @Override
                public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
                    if (response.body() != null && response.body().code == 200) {
                        AliDeviceDataModel model = AliDeviceDataModel.aliDeviceData(response.body().getJSONData());
                        if (model != null) {
                            // index is the parameter captured by this callback, so each response
                            // updates the row it was requested for.
                            GroupDeviceAdapter.this.dataSourceList.get(index).setDeviceName(model.deviceName);
                            GroupDeviceAdapter.this.dataSourceList.get(index).rssi = model.rssi;
                            GroupDeviceAdapter.this.dataSourceList.get(index).setImageUrl(model.imgId);
                            GroupDeviceAdapter.this.notifyDataSetChanged();
                        }
                        // The next request is sent only from a response or a failure, so at most
                        // one detail request is in flight. A non-200 response ends the chain.
                        GroupDeviceAdapter.this.getProperties(index + 1);
                    }
                }
                @Override
                public void onFailure(Call<BackDataModel> call, Throwable t) {
                    // A device whose details did not come keeps its row; the next one is loaded.
                    GroupDeviceAdapter.this.getProperties(index + 1);
                }
            });
        }
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_group_device, parent, false);
        return new ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GroupDeviceModel model = this.dataSourceList.get(position);
        holder.nameText.setText(model.deviceName);
        holder.stateText.setText(this.context.getString(model.status == 1?R.string.online:R.string.offline));
        holder.stateText.setTextColor(ContextCompat.getColor(this.context,model.status == 1 ? R.color.main_color: R.color.text_color));
        // Devices whose product is WIFI show no signal icon. Every other product shows the icon
        // chosen from its rssi.
        holder.signalImage.setVisibility(model.product.equals("WIFI")?View.GONE:View.VISIBLE);
        holder.signalImage.setImageResource(model.getRssiImage());
        // The placeholder follows the online state and is shown until the image at imageUrl loads.
        RequestOptions options = new RequestOptions().placeholder(model.status == 1? R.drawable.on_line_device: R.drawable.off_line_device);
        Glide.with(this.context).load(model.imageUrl).apply(options).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return this.dataSourceList.size();
    }
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private final ImageView imageView;
        private final TextView nameText;
        private final TextView stateText;
        private final ImageView signalImage;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.image_device_state);
            this.nameText = itemView.findViewById(R.id.text_device_name);
            this.stateText = itemView.findViewById(R.id.text_device_state);
            this.signalImage = itemView.findViewById(R.id.signal_image);

            // The row and its function button share one handler. The listener tells them apart by
            // the view it receives.
            itemView.findViewById(R.id.button_func).setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (GroupDeviceAdapter.this.listener != null) {
                // The position comes from getAdapterPosition, which is -1 while the row is not
                // bound to an up-to-date position.
                GroupDeviceAdapter.this.listener.onClick(view,this.getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {
        public void onClick(View view, int index);
    }
    private final Callback<BackDataModel> callback = new Callback<BackDataModel>() {
        @Override
        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
            if (response.body() != null && response.body().code == 200) {
                TableModel model = new Gson().fromJson(response.body().getJSONString(), TableModel.class);
                // A page without records adds nothing but still goes through the paging test
                // below.
                if (model.records != null) {
                    GroupDeviceAdapter.this.dataSourceList.addAll(GroupDeviceModel.groupDeviceList(model.records));
                    GroupDeviceAdapter.this.notifyDataSetChanged();
                }
                // Request the next page until all devices are loaded
                if (model.current * model.size < model.total) {
                    GroupDeviceAdapter.this.requestRoomDeviceQuery(model.current+1,roomId);
                } else {
                    GroupDeviceAdapter.this.getProperties(0);
                }

            }else {
                if (response.body() != null) {
                    Toast.makeText(GroupDeviceAdapter.this.context, response.body().message, Toast.LENGTH_LONG).show();
                }
                // The index of the last entry in the global activity list is passed, so the most
                // recently added activity is the one removed.
                Global.getInstance().removeForActivity(Global.getInstance().activities.size()-1);
            }
        }
        @Override
        public void onFailure(Call<BackDataModel> call, Throwable t) {
            // As on error: the list cannot be completed, so the screen closes.
            Toast.makeText(GroupDeviceAdapter.this.context, R.string.failed, Toast.LENGTH_LONG).show();
            Global.getInstance().removeForActivity(Global.getInstance().activities.size()-1);
        }
    };
}
