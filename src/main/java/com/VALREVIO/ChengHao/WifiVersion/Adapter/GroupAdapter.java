/*
 * Shows device groups in a recycler list, with a fixed first row for devices that belong to no
 * group, and applies the results of group requests to that list. One shared Retrofit callback
 * tells the requests apart by the end of the request URL. A list load rebuilds the rows and the
 * device total, and an add appends the new group. Any other successful request acts on the row
 * whose roomId equals groupId: a delete removes it and a rename changes its name. The adapter must
 * be built with a HomeActivity, since it drives that activity's device total view and loading
 * dialog.
 */
package com.VALREVIO.ChengHao.WifiVersion.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Account.LoginActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Device.HomeActivity;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.GroupModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.TableModel;
import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GroupAdapter extends RecyclerView.Adapter {

    private final Context context;
    private TextView totalNumberText;
    public ArrayList<GroupModel> dataSourceList;
    /**
     * Set by the caller before a delete or rename request is sent. The callback uses it to find
     * the row to change.
     */
    public String groupId;
    /**
     * The new name put on the matching row when a rename succeeds.
     */
    public String groupName;

    public GroupAdapter(Context context) {
        this.context = context;
        this.dataSourceList = new ArrayList<>();
        // The cast means the adapter can only be created from a HomeActivity; any other Context
        // throws ClassCastException here.
        this.totalNumberText = ((HomeActivity)context).findViewById(R.id.text_device_number);
    }

    // The first entry always holds the devices without a group
    private void clearData() {
        this.dataSourceList.clear();
        GroupModel model = new GroupModel();
        model.name =this.context.getString(R.string.not_grouped);
        this.dataSourceList.add(model);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_group, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder)holder;
        GroupModel model = this.dataSourceList.get(position);
        viewHolder.groupNameText.setText(model.name);
        viewHolder.numberText.setText(String.valueOf(model.deviceCnt));
    }

    @Override
    public int getItemCount() {
        return this.dataSourceList.size();
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView groupNameText;
        private final TextView numberText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.groupNameText = itemView.findViewById(R.id.text_group_name);
            this.numberText = itemView.findViewById(R.id.text_number);
        }
    }

    public final Callback<BackDataModel> callback = new Callback<BackDataModel>() {
        @Override
        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
            String url = call.request().url().toString();
            if (response.body() != null && response.body().code == 200) {
                if (url.endsWith("addCGroup")) {
                    GroupModel model = new Gson().fromJson(response.body().getJSONString(),GroupModel.class);
                    // The group id is read from the response's id field and stored as a string, so
                    // it can be compared with groupId on later deletes and renames.
                    model.roomId = String.valueOf(response.body().getJSONData().getIntValue("id"));
                    GroupAdapter.this.dataSourceList.add(model);
                    GroupAdapter.this.notifyDataSetChanged();
                }else if (url.endsWith("appForCList")) {
                    ((HomeActivity) GroupAdapter.this.context).dismissLoading();
                    // The list is rebuilt from scratch, so reloading does not duplicate rows. The
                    // not-grouped row is recreated first and then given its count.
                    GroupAdapter.this.clearData();
                    GroupAdapter.this.dataSourceList.get(0).deviceCnt = response.body().getJSONData().getIntValue("deviceNoGroupCount");
                    TableModel model = new Gson().fromJson(response.body().getJSONString(), TableModel.class);
                    if (model.list != null) {
                        GroupAdapter.this.dataSourceList.addAll(GroupModel.deviceGroup(model.list));
                    }
                    GroupAdapter.this.totalNumberText.setText(String.valueOf(response.body().getJSONData().getIntValue("deviceCount")));
                    GroupAdapter.this.notifyDataSetChanged();
                } else {
                    for (GroupModel m : GroupAdapter.this.dataSourceList) {
                        if (m.roomId.equals(GroupAdapter.this.groupId)) {
                            if (url.endsWith("deletedGroup")) {
                                // Devices of a deleted group count as ungrouped afterwards. With 3
                                // ungrouped devices and 2 in the deleted group, the first row
                                // shows 5.
                                GroupAdapter.this.dataSourceList.get(0).deviceCnt += m.deviceCnt;
                                // Removing while iterating works only because the loop breaks
                                // right after. Going on with the loop would throw
                                // ConcurrentModificationException.
                                GroupAdapter.this.dataSourceList.remove(m);
                            } else {
                                m.name = GroupAdapter.this.groupName;
                            }
                            GroupAdapter.this.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            } else {
                if (response.body() != null && !response.body().message.isEmpty()) {
                    Toast.makeText(GroupAdapter.this.context, response.body().message, Toast.LENGTH_LONG).show();
                }
                // A rejected list load leaves the screen without data. The activity at index 0 of
                // the global list is removed and the login screen is opened.
                if (url.endsWith("appForCList")) {
                    Global.getInstance().removeForActivity(0);
                    context.startActivity(new Intent(GroupAdapter.this.context, LoginActivity.class));
                }
            }
        }

        @Override
        public void onFailure(Call<BackDataModel> call, Throwable t) {
            ((HomeActivity) GroupAdapter.this.context).dismissLoading();
            Toast.makeText(GroupAdapter.this.context, R.string.failed, Toast.LENGTH_LONG).show();
        }
    };
}
