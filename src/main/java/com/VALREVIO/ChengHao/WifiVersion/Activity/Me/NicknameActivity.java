/*
 * Lets the user edit their nickname, prefilled from UserInfoModel, and submits it through
 * updateNickNameSIM. The text is copied into a field at submit time, so the callback can store
 * exactly what was sent. On code 200 the callback writes that value into the model and leaves
 * through leftButtonClick, and MeInfoActivity and PersonalActivity redraw it on resume. Other
 * codes show the server message as a toast.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Me;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NicknameActivity extends BaseActivity implements View.OnClickListener {

    // 控件
    private EditText nicknameEdit;
    // The nickname last sent
    private String nickName;

    // 当view载入完成后执行的方法
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nickname);
        // Order matters: initializeDataSource writes into nicknameEdit, which is null until
        // initializeAppearance has looked it up.
        initializeAppearance();
        initializeDataSource();
    }

    // 初始化外观
    private void initializeAppearance() {
        // 控件
        nicknameEdit = findViewById(R.id.edit_nickname);
        // 事件
        findViewById(R.id.button_confirm).setOnClickListener(this);
    }

    // 初始化数据源
    private void initializeDataSource() {
        // 标题
        titleView.setTitleText(R.string.nickname);
        // 赋值
        if (!UserInfoModel.getInstance().nickName.isEmpty()) {
            // An empty model nickname leaves the field as the layout defines it.
            nicknameEdit.setText(UserInfoModel.getInstance().nickName);
        }
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_confirm) {
            // 判断文本
            nickName = nicknameEdit.getText().toString();
            // 访问接口
            if (!nickName.isEmpty()) {
                // Only the empty string is rejected; text such as "  " is not trimmed and is sent
                // as typed.
                Body body = new Body();
                body.add("nickname", nickName);
                NetworkManager.getInstance().requestApi.updateNickNameSIM(body, Body.headerObject()).enqueue(callback);
            } else {
                // Empty input sends no request and only prompts for a nickname.
                Toast.makeText(this, R.string.input_nickname, Toast.LENGTH_LONG).show();
            }
        }
    }

    // 数据回调
    private final Callback<BackDataModel> callback = new Callback<BackDataModel>() {
        @Override
        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
            // A null body, as Retrofit gives for a non-2xx HTTP status, produces no toast and no
            // change.
            if (response.body() != null) {
                // The model takes the nickname that was sent, even if the field changed since.
                if (response.body().code == 200) {
                    // 保存数据到用户模型
                    UserInfoModel.getInstance().nickName = nickName;
                    // 返回上页面
                    leftButtonClick();
                } else {
                    // 显示错误信息
                    Toast.makeText(NicknameActivity.this, response.body().message, Toast.LENGTH_LONG).show();
                }
            }
        }

        // A failure is shown. The screen stays open, and the model is not changed.
        @Override
        public void onFailure(Call<BackDataModel> call, Throwable t) {
            Toast.makeText(NicknameActivity.this, R.string.failed, Toast.LENGTH_LONG).show();
        }
    };
}
