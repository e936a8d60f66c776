/*
 * Last step of a password reset, opened from CodeActivity with "account" and "sms" extras. The new
 * password must be 6 to 16 characters and equal its confirmation; forgetPassword is then sent with
 * the account, the code and the new password. The result appears in a dialog whose button, like
 * the login title button, finishes every tracked activity except the first.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Account;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.CustomView.EditViewLayout;
import com.VALREVIO.ChengHao.CustomView.MessageDialog;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditViewLayout passwordView, confirmPasswordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        initializeAppearance();
        initializeDataSource();
    }

    private void initializeAppearance() {
        passwordView = findViewById(R.id.password);
        confirmPasswordView = findViewById(R.id.confirm_password);
        findViewById(R.id.button_submit).setOnClickListener(this);
    }

    private void initializeDataSource() {
        titleView.setRightButtonText(R.string.login);
    }

    @Override
    public void rightButtonClick() {
        // Count 1 keeps only the first tracked activity: with login, code and reset tracked, the
        // last two are finished and login remains.
        Global.getInstance().removeForActivity(1);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_submit) {
            String value = passwordView.editText.getText().toString();
            // Length 6 to 16 inclusive: "12345" is rejected and a 16-character password is
            // accepted.
            if (value.length() > 5 && value.length() < 17) {
                if (value.equals(confirmPasswordView.editText.getText().toString())) {
                    Body body = new Body();
                    // This account already has the area code added by CodeActivity.
                    body.add("mobile", getIntent().getStringExtra("account"));
                    body.add("message", getIntent().getStringExtra("sms"));
                    body.add("newPassword", value);
                    NetworkManager.getInstance().requestApi.forgetPassword(body, Body.headerLanguage()).enqueue(callback);
                } else {
                    Toast.makeText(this, R.string.notSame, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.password_limit, Toast.LENGTH_LONG).show();
            }
        }
    }

    private final Callback<BackDataModel> callback = new Callback<BackDataModel>() {
        @Override
        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
            // Success needs both a body and code 200; anything else shows the failure dialog.
            boolean success = response.body() != null && response.body().code == 200;
            MessageDialog dialog = new MessageDialog(ResetPasswordActivity.this);
            dialog.show();
            // Not cancelable, so the back key cannot dismiss it; the dialog button is the way out.
            dialog.setCancelable(false);
            dialog.imageView.setImageResource(success ? R.drawable.pop_success : R.drawable.pop_error);
            dialog.textView.setText(success ? R.string.done : R.string.failed);
            dialog.listener = new MessageDialog.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Global.getInstance().removeForActivity(1);
                }
            };
        }

        @Override
        public void onFailure(Call<BackDataModel> call, Throwable t) {
            // A network failure only shows a toast, and the screen stays open for another try.
            Toast.makeText(ResetPasswordActivity.this, R.string.failed, Toast.LENGTH_LONG).show();
        }
    };
}
