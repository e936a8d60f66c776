/*
 * Shows the home's device groups in a swipe list and lets the user open, rename, delete or create
 * a group, or start adding a device. The list is fetched in onResume with deviceGroup. The create,
 * rename and delete requests are all enqueued with the same groupAdapter.callback, so the
 * adapter's callback handles every response, not this class. Tapping a row passes the whole group
 * list and the tapped index to GroupDeviceActivity. Adding a device needs location permission, and
 * the target screen is chosen the same way on an immediate grant and in the result for request
 * code 200.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Device;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.VALREVIO.ChengHao.Activity.StartActivity;
import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.CustomView.MessageDialog;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.Other.Permissions;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Me.PersonalActivity;
import com.VALREVIO.ChengHao.WifiVersion.Adapter.GroupAdapter;
import com.VALREVIO.ChengHao.WifiVersion.Dialog.EditGroupDialog;
import com.VALREVIO.ChengHao.WifiVersion.Model.GroupModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.alibaba.fastjson.JSONObject;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.HashMap;
import java.util.Map;

public class HomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in initializeAppearance, which onCreate runs before onResume. This order matters
     * because onResume enqueues with this adapter's callback and would fail on a null adapter.
     */
    private GroupAdapter groupAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        initializeAppearance();
        initializeDataSource();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to this screen, such as after GroupDeviceActivity or the personal
        // page, so the group list is reloaded each time. The request sends an empty JSON body with
        // the header from Body.headerObject().
        NetworkManager.getInstance().requestApi.deviceGroup(new JSONObject(), Body.headerObject()).enqueue(groupAdapter.callback);
    }

    private void initializeAppearance() {

        groupAdapter = new GroupAdapter(this);

        SwipeRecyclerView recyclerView = findViewById(R.id.recyclerView_group);

        // Every row gets the same right-hand menu of two square buttons: index 0 uses the edit
        // icon and index 1 the delete icon. The menu click listener below tells them apart with
        // swipeMenuBridge.getPosition().
        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                rightMenu.setOrientation(SwipeMenu.HORIZONTAL);
                float scale = getResources().getDisplayMetrics().density;
                for (int i = 0; i < 2; i++) {
                    SwipeMenuItem item = new SwipeMenuItem(HomeActivity.this);
                    item.setBackground(i == 0 ? R.drawable.edit_group : R.drawable.group_delete);
                    // 44 dp converted to pixels and truncated; at density 3.0 this gives 132 px
                    // for both width and height.
                    int length = (int) (44 * scale);
                    item.setWidth(length);
                    item.setHeight(length);
                    rightMenu.addMenuItem(item);

                }
            }
        };

        // If a setter here throws IllegalStateException, it is only printed, and the setup after
        // the block still runs with whatever listeners were attached before the throw.
        try {
            recyclerView.setSwipeMenuCreator(swipeMenuCreator);

            recyclerView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position) {
                    Intent intent = new Intent(HomeActivity.this, GroupDeviceActivity.class);
                    // The full list is sent, so the next screen gets every group and picks the
                    // tapped one by index.
                    intent.putExtra("groupList", groupAdapter.dataSourceList);
                    intent.putExtra("index", position);
                    startActivity(intent);
                }
            });

            recyclerView.setOnItemMenuClickListener(new OnItemMenuClickListener() {
                @Override
                public void onItemClick(SwipeMenuBridge swipeMenuBridge, int position) {
                    // Closes the swiped row first, so the row is back in place when the dialog
                    // appears.
                    swipeMenuBridge.closeMenu();

                    GroupModel model = groupAdapter.dataSourceList.get(position);
                    // The target group's id is stored on the adapter before either request is
                    // sent.
                    groupAdapter.groupId = model.roomId;
                    Map<String, Object> map = new HashMap<>();
                    map.put("homeId", UserInfoModel.getInstance().homeId);
                    map.put("roomId", model.roomId);

                    // Menu index 1 is delete and asks for confirmation first; any other index,
                    // that is index 0, opens the rename dialog prefilled with the current name.
                    if (swipeMenuBridge.getPosition() == 1) {
                        MessageDialog dialog = new MessageDialog(HomeActivity.this);
                        dialog.show();
                        dialog.imageView.setImageResource(R.drawable.doubt);
                        dialog.textView.setText(R.string.delete_doubt);
                        dialog.listener = new MessageDialog.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Body body = new Body();
                                // The delete body carries the room id under "data", while the
                                // rename body uses "id".
                                body.put("data", model.roomId);
                                NetworkManager.getInstance().requestApi.deletedGroup(body, Body.headerObject()).enqueue(groupAdapter.callback);
                            }
                        };
                    } else {
                        final EditGroupDialog dialog = new EditGroupDialog(HomeActivity.this);
                        dialog.show();
                        dialog.titleText.setText(R.string.edit_name);
                        dialog.editText.setText(model.name);

                        dialog.findViewById(R.id.button_confirm).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The new name is also stored on the adapter before the request;
                                // an empty field is sent as an empty name.
                                groupAdapter.groupName = dialog.editText.getText().toString();
                                Body body = new Body();
                                body.add("name", groupAdapter.groupName);
                                body.add("id", model.roomId);
                                NetworkManager.getInstance().requestApi.editGroup(body, Body.headerObject()).enqueue(groupAdapter.callback);
                                dialog.dismiss();
                            }
                        });
                    }
                }
            });

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // Position 0 gets no swipe menu, so the first group in the list can't be edited or deleted
        // from here.
        recyclerView.setSwipeItemMenuEnabled(0, false);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(groupAdapter);

        findViewById(R.id.button_add_group).setOnClickListener(this);
        findViewById(R.id.button_add_device).setOnClickListener(this);
    }

    private void initializeDataSource() {
        titleView.setTitleText(R.string.home);
        titleView.setRightButtonText(R.string.my);

        // Loading is shown at creation; nothing in this class hides it again.
        showLoading();
    }

    @Override
    public void rightButtonClick() {
        startActivity(new Intent(this, PersonalActivity.class));
    }

    @Override
    public void leftButtonClick() {
        // The left title button opens StartActivity with a plain intent that sets no flags.
        startActivity(new Intent(this, StartActivity.class));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_add_group) {
            final EditGroupDialog dialog = new EditGroupDialog(this);
            dialog.show();
            dialog.titleText.setText(R.string.add_group);
            dialog.findViewById(R.id.button_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The create body carries only the name; no id is sent for a new group.
                    Body body = new Body();
                    body.add("name", dialog.editText.getText().toString());
                    NetworkManager.getInstance().requestApi.createGroup(body, Body.headerObject()).enqueue(groupAdapter.callback);
                    dialog.dismiss();
                }
            });

        } else if (v.getId() == R.id.button_add_device) {

            // Request code 200 matches the check in onRequestPermissionsResult. When this returns
            // true, the add screen opens at once; otherwise it opens only through that handler,
            // once the first result is a grant.
            if (Permissions.locationPermissions(200)) {
                // A Global version of 2 goes straight to WifiDeviceActivity; any other value goes
                // to AddWayActivity.
                Intent addWay = new Intent(HomeActivity.this, Global.getInstance().version == 2 ? WifiDeviceActivity.class : AddWayActivity.class);
                startActivity(addWay);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked; on a grant for code 200 it repeats the same
        // version-based choice as onClick.
        if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent addWay = new Intent(HomeActivity.this, Global.getInstance().version == 2 ? WifiDeviceActivity.class : AddWayActivity.class);
            startActivity(addWay);
        }
    }
}
