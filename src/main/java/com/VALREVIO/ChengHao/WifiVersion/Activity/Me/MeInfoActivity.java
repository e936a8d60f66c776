/*
 * Shows the signed-in user's profile from the shared UserInfoModel singleton and sends each row
 * tap to the screen that edits that value. Views are wired once in onCreate. onResume refills the
 * texts and avatar every time the screen comes back, so changes that child screens write into the
 * model show up on return. The log-off button opens a confirmation dialog whose confirm sends a
 * delete-user request. On code 200 the callback removes the stored authorization, calls
 * removeForActivity(0) on Global and opens the login screen.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Me;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.CustomView.MessageDialog;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Account.LoginActivity;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MeInfoActivity extends BaseActivity implements View.OnClickListener {

    // 控件
    private ImageView photoImageView;
    /**
     * Set in initializeAppearance during onCreate, which Android always runs before the first
     * onResume, so initializeDataSource can write into these fields.
     */
    private TextView nickNameText;
    private TextView phoneText;
    private TextView emailText;

    // 生命周期
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and again after each child screen closes, so edits stored in
        // UserInfoModel are shown without re-creating the activity.
        initializeDataSource();
    }

    // 当view载入完成后执行的方法
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_info);
        // Only the views are built here; filling them with data is left to onResume.
        initializeAppearance();
    }

    // 初始化外观
    private void initializeAppearance() {
        // 标题
        titleView.setTitleText(R.string.profile);

        // 子view
        LinearLayout photoLayout = findViewById(R.id.view_photo);
        LinearLayout nickNameLayout = findViewById(R.id.view_nick_name);
        LinearLayout mobileLayout = findViewById(R.id.view_mobile);
        LinearLayout emailLayout = findViewById(R.id.view_email);
        LinearLayout passwordLayout  = findViewById(R.id.view_password);

        // Every row reuses the same text_title and text_view ids, so each lookup is scoped to its
        // row layout; an activity-wide findViewById would return the first row's view.
        TextView photoTitle = photoLayout.findViewById(R.id.text_title);
        TextView nickNameTitle = nickNameLayout.findViewById(R.id.text_title);
        TextView mobileTitle = mobileLayout.findViewById(R.id.text_title);
        TextView emailTitle = emailLayout.findViewById(R.id.text_title);
        TextView passwordTitle = passwordLayout.findViewById(R.id.text_title);

        photoTitle.setText(R.string.photo);
        nickNameTitle.setText(R.string.nickname);
        mobileTitle.setText(R.string.phone_number);
        emailTitle.setText(R.string.email);
        passwordTitle.setText(R.string.login_password);

        photoImageView = photoLayout.findViewById(R.id.image_photo);
        nickNameText = nickNameLayout.findViewById(R.id.text_view);
        phoneText = mobileLayout.findViewById(R.id.text_view);
        emailText = emailLayout.findViewById(R.id.text_view);

        photoImageView.setVisibility(View.VISIBLE);

        // 事件
        photoLayout.setOnClickListener(this);
        nickNameLayout.setOnClickListener(this);
        mobileLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
        // The five rows and the log-off button share this activity as their listener, and onClick
        // tells them apart by view id.
        findViewById(R.id.button_log_off).setOnClickListener(this);

        // 更改
        if (UserInfoModel.getInstance().mobile.isEmpty()) {
            // The mobile and email rows are hidden when the model value is empty. This runs only
            // in onCreate, so a value added later shows its row only after the activity is created
            // again.
            mobileLayout.setVisibility(View.GONE);
        }
        if (UserInfoModel.getInstance().email.isEmpty()) {
            emailLayout.setVisibility(View.GONE);
        }
    }

    // 初始化数据源
    private void initializeDataSource() {
        UserInfoModel model = UserInfoModel.getInstance();
        // 文本
        nickNameText.setText(model.nickName);
        phoneText.setText(model.mobile);
        emailText.setText(model.email);
        // 头像
        RequestOptions options = new RequestOptions().placeholder(R.drawable.photo);
        // Glide shows the photo placeholder while loading and crops the result to a circle; a
        // changed headPic in the model loads on the next resume.
        Glide.with(this).load(model.headPic).apply(options).circleCrop().into(photoImageView);
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_photo) { // 头像
            startActivity(new Intent(this, PhotoActivity.class));
        } else if (v.getId() == R.id.view_nick_name) { // 昵称
            startActivity(new Intent(this, NicknameActivity.class));
        } else if (v.getId() == R.id.view_mobile || v.getId() == R.id.view_email) { // 手机 | 邮箱
            Intent intent = new Intent(this, ChangeContactActivity.class);
            // One ChangeContactActivity handles both rows; the "phone" extra is true for the
            // mobile row and false for the email row.
            intent.putExtra("phone", v.getId() == R.id.view_mobile);
            startActivity(intent);
        } else if (v.getId() == R.id.view_password) { // 密码
            startActivity(new Intent(this, LoginPasswordActivity.class));
        } else if (v.getId() == R.id.button_log_off) { // 注销
            // 弹窗
            final MessageDialog dialog = new MessageDialog(this);
            dialog.show();
            dialog.imageView.setImageResource(R.drawable.pop_error);
            dialog.textView.setText(R.string.delete_account);
            // The delete request is sent only when the dialog reports a click through this
            // listener; opening the dialog alone changes nothing.
            dialog.listener = new MessageDialog.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Body body = new Body();
                    // The user id goes under the "data" key, and Body.headerObject() supplies the
                    // request headers.
                    body.put("data", UserInfoModel.getInstance().sysUserId);
                    NetworkManager.getInstance().requestApi.deleteUser(body, Body.headerObject()).enqueue(callback);
                }
            };
        }
    }

    // 数据回调
    private final Callback<BackDataModel> callback = new Callback<BackDataModel>() {
        @Override
        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
            if (response.body() != null) {
                // Only code 200 clears the session. A non-200 code shows the server message, a
                // network failure a toast. A null body gives the user no feedback.
                if (response.body().code == 200) {
                    // authorization
                    SharedPreferences preferences = getSharedPreferences("UserData", MODE_PRIVATE);
                    // The token is removed from the "UserData" preferences before navigating;
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.remove("authorization");
                    editor.apply();
                    // activity
                    Global.getInstance().removeForActivity(0);
                    // 跳转
                    startActivity(new Intent(MeInfoActivity.this, LoginActivity.class));
                } else {
                    // 显示错误信息
                    Toast.makeText(MeInfoActivity.this, response.body().message, Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onFailure(Call<BackDataModel> call, Throwable t) {
            // Covers transport and conversion failures; the generic failed text is shown and the
            // session stays as it was.
            Toast.makeText(MeInfoActivity.this, R.string.failed, Toast.LENGTH_LONG).show();
        }
    };
}
