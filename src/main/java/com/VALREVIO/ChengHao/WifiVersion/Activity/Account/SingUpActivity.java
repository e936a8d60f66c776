/*
 * Registers a new account for the mobile number passed in the "account" extra, then signs straight
 * in. onClick checks the name, password and confirmation locally, shows the loading view and sends
 * the register request with the "sms" extra under "message". The shared callback tells the
 * register and login replies apart by the end of the request URL. A successful register chains a
 * login with the same mobile and password, and a successful login stores the authorization and
 * account data before HomeActivity opens.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.CustomView.EditViewLayout;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Device.HomeActivity;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SingUpActivity extends BaseActivity implements View.OnClickListener {

    private EditViewLayout nameView;
    private EditViewLayout passwordView;
    private EditViewLayout confirmPasswordView;

    /**
     * Serves both the register and the login call. It reads the password field again rather than a
     * saved copy, so the login uses whatever the field holds when the reply arrives.
     */
    private final Callback<BackDataModel> callback = new Callback<BackDataModel>() {
        @Override
        public void onResponse(@NonNull Call<BackDataModel> call, @NonNull Response<BackDataModel> response) {
            if (response.body() != null){
                if (response.body().code == 200){
                    String path = call.request().url().toString();
                    // A successful register does not open the app yet; it chains a login request,
                    // whose reply comes back into this same callback and takes the "login" branch.
                    if (path.endsWith("register")){
                        Body body = new Body();
                        body.add("mobile",getIntent().getStringExtra("account"));
                        body.add("password",passwordView.editText.getText().toString());
                        NetworkManager.getInstance().requestApi.userLogin(body,Body.headerLanguage()).enqueue(callback);
                    }
                    else if (path.endsWith("login")) {
                        // The authorization is stored first; the account number then goes into the
                        // "UserData" preferences.
                        UserInfoModel.getInstance().setAuthorization(SingUpActivity.this,response.body());

                        SharedPreferences sp = getSharedPreferences("UserData", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("account",getIntent().getStringExtra("account"));
                        // As at login, the password is kept only while the user asks for it.
                        editor.putString("password",sp.getBoolean("keep", false) ? passwordView.editText.getText().toString() : "");
                        editor.apply();

                        Global.getInstance().removeForActivity(0);
                        Intent intent = new Intent(SingUpActivity.this, HomeActivity.class);
                        startActivity(intent);
                    }
                }
                else {
                    // A non-200 reply from either call ends the loading view and shows the
                    // server's own message.
                    dismissLoading();
                    Toast.makeText(SingUpActivity.this,response.body().message,Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onFailure(Call<BackDataModel> call, Throwable t) {
            dismissLoading();
            Toast.makeText(SingUpActivity.this,R.string.failed,Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sing_up);

        initializeAppearance();
        initializeDataSource();
    }

    private void initializeAppearance(){
        nameView = findViewById(R.id.user_name);
        passwordView = findViewById(R.id.password);
        confirmPasswordView = findViewById(R.id.confirm_password);

        findViewById(R.id.button_submit).setOnClickListener(this);
    }

    private void initializeDataSource(){
        titleView.setRightButtonText(R.string.login);
    }

    @Override
    public void rightButtonClick() {
        // The title's right button, labelled login in initializeDataSource, passes index 1 to
        // Global's removeForActivity instead of starting a new screen.
        Global.getInstance().removeForActivity(1);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_submit){
            String name = nameView.editText.getText().toString();
            // Accepted names are 4 to 16 characters long: "abc" (3) and any 17-character name are
            // rejected here, before the pattern is tried.
            if (name.length() <= 3 || name.length() >= 17){
                Toast.makeText(this,R.string.nameLength,Toast.LENGTH_LONG).show();
                return;
            }

            // The first character must be a letter, followed by 3 to 15 letters, digits or
            // underscores, so the pattern covers the same 4 to 16 range. With ^ and $, find()
            // needs the whole string to match: "a_b1" passes, while "1abc" and "ab-c" fail.
            Pattern pattern = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_]{3,15}$");
            Matcher matcher = pattern.matcher(name);
            if (!matcher.find()){
                Toast.makeText(this,R.string.name_limit,Toast.LENGTH_LONG).show();
                return;
            }

            String password = passwordView.editText.getText().toString();
            // Passwords must be 6 to 16 characters. The confirmation field is compared only after
            // that, so a too-short pair gets the length message, not the mismatch one.
            if (password.length() <= 5 || password.length() >= 17){
                Toast.makeText(this,R.string.password_limit,Toast.LENGTH_LONG).show();
                return;
            }
            else if (!password.equals(confirmPasswordView.editText.getText().toString())){
                Toast.makeText(this,R.string.notSame,Toast.LENGTH_LONG).show();
                return;
            }

            showLoading();
            Body body = new Body();
            body.add("mobile", getIntent().getStringExtra("account"));
            body.add("name",name);
            body.add("password",password);
            body.add("message", getIntent().getStringExtra("sms"));
            NetworkManager.getInstance().requestApi.userReg(body,Body.headerLanguage()).enqueue(callback);
        }
    }
}
