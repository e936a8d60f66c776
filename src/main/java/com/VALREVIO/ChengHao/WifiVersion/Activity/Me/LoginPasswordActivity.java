/*
 * Changes the login password. onClick checks the three fields locally and only then sends the old
 * and new passwords with updatePasswordSIM. On success, the "authorization" entry is removed from
 * the "UserData" preferences, Global.removeForActivity(0) runs and LoginActivity opens. Any other
 * outcome shows a toast.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Me;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.CustomView.EditViewLayout;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Account.LoginActivity;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Inner EditTexts taken from the three EditViewLayout wrappers in initializeAppearance, which
     * has to run before any click.
     */
    private EditText passwordEdit, newPasswordEdit, confirmPasswordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_password);
        titleView.setTitleText(R.string.change_password);

        initializeAppearance();
    }

    private void initializeAppearance() {
        EditViewLayout passwordLayout = findViewById(R.id.edit_password);
        EditViewLayout newPasswordLayout = findViewById(R.id.edit_new_password);
        EditViewLayout confirmPasswordLayout = findViewById(R.id.edit_confirm_password);
        passwordEdit = passwordLayout.editText;
        newPasswordEdit = newPasswordLayout.editText;
        confirmPasswordEdit = confirmPasswordLayout.editText;
        findViewById(R.id.button_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.button_submit) return;
        String passwordText = passwordEdit.getText().toString();
        String newPasswordText = newPasswordEdit.getText().toString();
        String confirmPasswordText = confirmPasswordEdit.getText().toString();
        // Accepted lengths are 6 to 16 characters, so "abcde" (5) and any 17-character string both
        // fail. The new password is checked first, so when both are bad only password_limit is
        // shown.
        if (newPasswordText.length() <= 5 || newPasswordText.length() >= 17) {
            Toast.makeText(this, R.string.password_limit, Toast.LENGTH_LONG).show();
        } else if (passwordText.length() <= 5 || passwordText.length() >= 17) {
            Toast.makeText(this, R.string.old_wrong, Toast.LENGTH_LONG).show();
        } else if (passwordText.equals(newPasswordText)) {
            Toast.makeText(this, R.string.password_not_same, Toast.LENGTH_LONG).show();
        } else if (!newPasswordText.equals(confirmPasswordText)) {
            Toast.makeText(this, R.string.notSame, Toast.LENGTH_LONG).show();
        } else {
            Body body = new Body();
            body.add("oldPassword", passwordText);
            body.add("newPassword", newPasswordText);
            NetworkManager.getInstance().requestApi.updatePasswordSIM(body, Body.headerObject()).enqueue(callback);
        }
    }

    private final Callback<BackDataModel> callback = new Callback<BackDataModel>() {

        @Override
        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
            // Success needs a body with code 200. The stored authorization is removed before
            // LoginActivity opens.
            if (response.body() != null && response.body().code == 200) {
                SharedPreferences.Editor editor = getSharedPreferences("UserData", MODE_PRIVATE).edit();
                editor.remove("authorization");
                editor.apply();
                Global.getInstance().removeForActivity(0);
                startActivity(new Intent(LoginPasswordActivity.this, LoginActivity.class));
            } else {
                // When the body is missing, the message falls back to old_wrong. Otherwise the
                // server's own message is shown.
                String message = response.body() != null ? response.body().message : getString(R.string.old_wrong);
                Toast.makeText(LoginPasswordActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFailure(Call<BackDataModel> call, Throwable t) {
            // Network errors show the generic failed text and leave the fields as typed.
            Toast.makeText(LoginPasswordActivity.this, R.string.failed, Toast.LENGTH_LONG).show();
        }

    };

}
