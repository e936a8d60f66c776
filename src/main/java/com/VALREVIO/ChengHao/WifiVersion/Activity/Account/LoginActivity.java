/*
 * Password login screen. When the saved keep flag is set, the account and password from the
 * "UserData" preferences are filled in. Login sends the converted account and the password through
 * userLogin; on code 200 it stores the authorization, saves the account, password and keep flag,
 * finishes all tracked activities and opens HomeActivity. The forget and register buttons open
 * CodeActivity in modes 3 and 1.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Account;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.CustomView.EditViewLayout;
import com.VALREVIO.ChengHao.CustomView.SelectView;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Device.HomeActivity;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditViewLayout accountView, passwordView;
    private SelectView keepView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initializeAppearance();
        initializeDataSource();
    }

    private void initializeAppearance() {
        accountView = findViewById(R.id.user_account);
        passwordView = findViewById(R.id.user_password);
        keepView = findViewById(R.id.keep_password);
        findViewById(R.id.login_button).setOnClickListener(this);
        findViewById(R.id.forget_button).setOnClickListener(this);
        findViewById(R.id.button_reg).setOnClickListener(this);
    }

    private void initializeDataSource() {
        SharedPreferences sp = getSharedPreferences("UserData", MODE_PRIVATE);
        // The keep option is stored in the selected state of the view's image.
        keepView.imageView.setSelected(sp.getBoolean("keep", false));
        if (keepView.imageView.isSelected()) {
            // The account is restored as typed, without the area code, which getAccountType adds
            // again at login.
            accountView.editText.setText(sp.getString("account", ""));
            passwordView.editText.setText(sp.getString("password", ""));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.login_button) {
            // Both fields must be non-empty; otherwise a password_error toast appears and no
            // request is sent.
            if (accountView.editText.getText().toString().length() > 0
                    && passwordView.editText.getText().toString().length() > 0) {
                // Both callback paths dismiss the loading indicator.
                showLoading();
                Body body = new Body();
                body.add("mobile", Global.getAccountType(accountView.editText.getText().toString()));
                body.add("password", passwordView.editText.getText().toString());
                NetworkManager.getInstance().requestApi.userLogin(body, Body.headerLanguage()).enqueue(loginCallback);
            } else {
                Toast.makeText(this, R.string.password_error, Toast.LENGTH_LONG).show();
            }
        } else if (view.getId() == R.id.forget_button) {
            Intent intent = new Intent(this, CodeActivity.class);
            intent.putExtra("type", 3);
            startActivity(intent);
        } else if (view.getId() == R.id.button_reg) {
            Intent intent = new Intent(this, CodeActivity.class);
            intent.putExtra("type", 1);
            startActivity(intent);
        }
    }

    private final Callback<BackDataModel> loginCallback = new Callback<BackDataModel>() {
        @Override
        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
            dismissLoading();
            if (response.body() != null && response.body().code == 200) {
                // The whole response body is handed to setAuthorization.
                UserInfoModel.getInstance().setAuthorization(LoginActivity.this, response.body());
                SharedPreferences sp = getSharedPreferences("UserData", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // The raw typed account is saved, so the next login prefixes whatever area code is
                // current then.
                editor.putString("account", accountView.editText.getText().toString());
                // The password is kept only when the user asks for it.
                editor.putString("password", keepView.imageView.isSelected() ? passwordView.editText.getText().toString() : "");
                editor.putBoolean("keep", keepView.imageView.isSelected());
                editor.apply();
                // Count 0 finishes every tracked activity, leaving home as the only tracked
                // screen.
                Global.getInstance().removeForActivity(0);
                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                startActivity(intent);
            } else if (response.body() != null) {
                Toast.makeText(LoginActivity.this, response.body().message, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(LoginActivity.this, R.string.password_error, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFailure(Call<BackDataModel> call, Throwable t) {
            dismissLoading();
            Toast.makeText(LoginActivity.this, R.string.failed, Toast.LENGTH_LONG).show();
        }
    };
}
