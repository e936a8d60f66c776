/*
 * Shows the "my" page: the avatar and nickname from UserInfoModel above a list of entries from
 * PersonalAdapter. onCreate requests fresh user info; on code 200 the model is reloaded through
 * initData and the header is redrawn. onResume also redraws from the model each time the page
 * returns. Tapping an entry opens its activityClass. An entry without a class logs out by removing
 * the stored authorization, calling removeForActivity(0) on Global and opening the login screen.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Me;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Account.LoginActivity;
import com.VALREVIO.ChengHao.WifiVersion.Adapter.PersonalAdapter;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PersonalActivity extends BaseActivity {

    // 控件
    private ImageView photoImageView;
    private TextView nickNameText;

    // 生命周期
    @Override
    protected void onResume() {
        super.onResume();

        // 头像
        RequestOptions options = new RequestOptions().placeholder(R.drawable.photo);
        // The first resume draws the cached model before the userInfo request answers; later
        // resumes show what child screens such as PhotoActivity or NicknameActivity stored in the
        // model.
        Glide.with(this).load(UserInfoModel.getInstance().headPic).apply(options).circleCrop().into(photoImageView);
        // 昵称
        nickNameText.setText(UserInfoModel.getInstance().nickName);
    }

    // 当view载入完成后执行的方法
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        initializeAppearance();
        // initializeAppearance must run first because the userInfo callback draws into
        // nickNameText and photoImageView.
        initializeDataSource();
    }

    // 初始化外观
    private void initializeAppearance() {
        // 控件
        nickNameText = findViewById(R.id.text_nick_name);
        photoImageView = findViewById(R.id.image_photo);

        // 列表
        final PersonalAdapter adapter = new PersonalAdapter(this);
        ListView listView = findViewById(R.id.me_list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null activityClass marks the log-out entry; every other entry opens its own
                // screen.
                if (adapter.dataSourceList.get(position).activityClass != null) {
                    Intent intent = new Intent(PersonalActivity.this, adapter.dataSourceList.get(position).activityClass);
                    startActivity(intent);
                } else {
                    // authorization
                    SharedPreferences preferences = getSharedPreferences("UserData", MODE_PRIVATE);
                    // The same logout steps as the delete-account path in MeInfoActivity, but no
                    // server call is made here.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.remove("authorization");
                    editor.apply();
                    // activity
                    Global.getInstance().removeForActivity(0);
                    // 跳转
                    startActivity(new Intent(PersonalActivity.this, LoginActivity.class));
                }
            }
        });
    }

    // 初始化数据源
    private void initializeDataSource() {
        // 标题
        titleView.setTitleText(R.string.my);
        // 更新用户信息
        JSONObject object = new JSONObject();
        // The user id is sent under "data" in a fastjson JSONObject, with headers from
        // Body.headerObject().
        object.put("data", UserInfoModel.getInstance().sysUserId);
        NetworkManager.getInstance().requestApi.userInfo(object, Body.headerObject()).enqueue(new Callback<BackDataModel>() {
            @Override
            public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
                if (response.body() != null) {
                    if (response.body().code == 200) {
                        // The model is refreshed before the destroyed check, so other screens
                        // still get the new data after this page has closed.
                        UserInfoModel.getInstance().initData(response.body().getJSONString());
                        // A page already left draws nothing: Glide refuses a destroyed activity.
                        if (isDestroyed()) return;

                        // 头像
                        RequestOptions options = new RequestOptions().placeholder(R.drawable.photo);
                        Glide.with(PersonalActivity.this).load(UserInfoModel.getInstance().headPic).apply(options).circleCrop().into(photoImageView);
                        // 昵称
                        nickNameText.setText(UserInfoModel.getInstance().nickName);
                    }
                }
            }

            // A failed refresh is ignored, and the page keeps showing the cached model values.
            @Override
            public void onFailure(Call<BackDataModel> call, Throwable t) {

            }
        });
    }
}
