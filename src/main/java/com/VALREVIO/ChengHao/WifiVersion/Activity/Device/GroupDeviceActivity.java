/*
 * Lists the devices of one group in a two-column grid and lets the user open, move or delete each
 * one. Tapping an item or its function button records it in selectModel, which the shared callback
 * and onRestart read later. A tap on the card requests the device detail and opens
 * DeviceControlActivity. The function button opens FuncListDialog: choosing a room moves the
 * device, and a null choice asks for confirmation and then deletes it. The group list from the
 * intent, minus the current group, feeds that dialog.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.CustomView.MessageDialog;
import com.VALREVIO.ChengHao.Device.Activity.DeviceControlActivity;
import com.VALREVIO.ChengHao.Device.Data.AliDeviceDataModel;
import com.VALREVIO.ChengHao.Device.Data.SIMDataModel;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Adapter.GroupDeviceAdapter;
import com.VALREVIO.ChengHao.WifiVersion.Dialog.FuncListDialog;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.GroupDeviceModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.GroupModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GroupDeviceActivity extends BaseActivity {

    private GroupDeviceAdapter deviceAdapter;
    private FuncListDialog dialog;
    private GroupDeviceModel selectModel;

    /**
     * One callback handles detail, move and delete replies. A URL ending in "appYDetail" marks the
     * detail call; every other 200 reply removes selectModel from the grid.
     */
    private final Callback<BackDataModel> callback = new Callback<BackDataModel>() {
        @Override
        public void onResponse(@NonNull Call<BackDataModel> call, @NonNull Response<BackDataModel> response) {
            dismissLoading();
            if (response.body() != null){
                if (response.body().code == 200){
                    if (call.request().url().toString().endsWith("appYDetail")){
                        AliDeviceDataModel dataModel = AliDeviceDataModel.aliDeviceData(response.body().getJSONData());
                        if (dataModel != null){
                            SIMDataModel.initSIMData(dataModel);
                            Intent intent = new Intent(GroupDeviceActivity.this,DeviceControlActivity.class);
                            startActivity(intent);
                        }
                    }
                    else {
                        deviceAdapter.dataSourceList.remove(selectModel);
                        deviceAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(GroupDeviceActivity.this,response.body().message,Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onFailure(@NonNull Call<BackDataModel> call, @NonNull Throwable t) {
            dismissLoading();
            Toast.makeText(GroupDeviceActivity.this,R.string.failed,Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_device);

        initializeAppearance();
        initializeDataSource();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // On return to this screen, a selected device with status 1 picks up
        // deviceInfo.deviceName, and the grid is redrawn.
        if (selectModel != null && selectModel.status == 1)
        {
            selectModel.setDeviceName(deviceInfo.deviceName);
            deviceAdapter.notifyDataSetChanged();
        }
    }

    private void initializeAppearance(){
        dialog = new FuncListDialog(this);
        deviceAdapter = new GroupDeviceAdapter(this);

        RecyclerView recyclerView = findViewById(R.id.device_list);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(deviceAdapter);

        deviceAdapter.listener = new GroupDeviceAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Recorded for every kind of click, so the shared callback and onRestart both act
                // on whatever was clicked last.
                selectModel = deviceAdapter.dataSourceList.get(position);
                if (view.getId() == R.id.button_func){
                    dialog.show();
                    dialog.listener = new FuncListDialog.OnClickListener() {
                        @Override
                        public void selectRoomId(String roomId) {
                            JSONArray sno = new JSONArray();
                            // A move identifies the device by iotId and sends it in the snos
                            // array; a delete puts the MAC in the same one-element array under
                            // "data".
                            sno.add(roomId != null ? selectModel.iotId:selectModel.mac);

                            Body body = new Body();
                            if (roomId != null){
                                body.add("groupId",roomId);
                                body.add("snos",sno);
                                NetworkManager.getInstance().requestApi.moveDevice(body,Body.headerObject()).enqueue(callback);
                            }
                            else {
                                MessageDialog messageDialog = new MessageDialog(GroupDeviceActivity.this);
                                messageDialog.show();
                                messageDialog.imageView.setImageResource(R.drawable.doubt);
                                messageDialog.textView.setText(R.string.sure_delete_device);
                                messageDialog.listener = new MessageDialog.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Deletion is sent only from the confirmation dialog's
                                        // listener, reusing the body and array built above.
                                        body.put("data",sno);
                                        NetworkManager.getInstance().requestApi.deletedDevice(body,Body.headerObject()).enqueue(callback);
                                    }
                                };
                            }
                        }
                    };
                }
                else if (view.getId() == R.id.device_item){
                    showLoading();
                    // deviceInfo gets the state (true only for status 1) and the iotId before the
                    // detail request is sent.
                    deviceInfo.state = selectModel.status == 1;
                    deviceInfo.iotId = selectModel.iotId;

                    Body body = new Body();
                    body.put("data",selectModel.iotId);
                    NetworkManager.getInstance().requestApi.deviceDetail(body,Body.headerObject()).enqueue(callback);
                }
            }
        };
    }

    private void initializeDataSource(){
        ArrayList<GroupModel> groupList = (ArrayList<GroupModel>) getIntent().getSerializableExtra("groupList");
        // The group shown is chosen by the "index" extra, or 0 when that extra is absent.
        GroupModel groupModel = groupList.get(getIntent().getIntExtra("index",0));
        titleView.setTitleText(groupModel.name);

        // The current group is removed so the dialog offers only other targets. When its roomId is
        // not empty, the first remaining entry is dropped too: [A, B, C] with index 2 and a
        // non-empty roomId leaves [B].
        groupList.remove(groupModel);
        if (!groupModel.roomId.isEmpty()){
            groupList.remove(0);
        }
        dialog.setGroupList(groupList);
        // Passes 1 and this group's roomId to the adapter's room query, which fills the grid.
        deviceAdapter.requestRoomDeviceQuery(1,groupModel.roomId);
    }
}
