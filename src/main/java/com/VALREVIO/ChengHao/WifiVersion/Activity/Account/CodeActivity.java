/*
 * Screen for getting a verification code and moving on, in a mode read from the "type" extra: 1
 * uses the sign_up title, 2 sms_login and 3 forget. The typed account is passed through
 * Global.getAccountType; a result containing '@' asks for a code by email directly, and any other
 * account first goes through VerifyDialog. A successful code request starts a 60-second countdown
 * on the send button using the activity's Timer, which onDestroy cancels. Confirm with a
 * six-character code passes the converted account and the code to the sign-up or reset screen.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Account;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.CustomView.EditViewLayout;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Dialog.VerifyDialog;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.alibaba.fastjson.JSONObject;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CodeActivity extends BaseActivity implements View.OnClickListener {
    private EditViewLayout phoneEditView, smsEditView;
    private Button smsButton;
    /**
     * type holds the current mode; seconds is the countdown shown on the send button.
     */
    private int type, seconds;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code);
        initializeAppearance();
        // A missing extra gives 0, which sets no title and hides the register layout.
        initializeDataSource(getIntent().getIntExtra("type", 0));
        timer = new Timer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    private void initializeAppearance() {
        phoneEditView = findViewById(R.id.edit_phone);
        smsEditView = findViewById(R.id.edit_sms);
        smsButton = findViewById(R.id.button_sms);
        smsEditView.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        smsButton.setOnClickListener(this);
        findViewById(R.id.button_reg).setOnClickListener(this);
        findViewById(R.id.button_confirm).setOnClickListener(this);
    }

    private void initializeDataSource(int type) {
        TextView textView = findViewById(R.id.title_text);
        Button button = findViewById(R.id.button_confirm);
        this.type = type;
        // The right title button only goes back (see rightButtonClick); its label depends on the
        // mode.
        titleView.setRightButtonText(type == 2 ? R.string.password_login : R.string.login);
        button.setText(type == 2 ?  R.string.login : R.string.next);
        // The register link is shown only in mode 2.
        if (type != 2) {
            findViewById(R.id.reg_layout).setVisibility(View.GONE);
        }
        if (type == 1) {
            textView.setText(R.string.sign_up);
        } else if (type == 2) {
            textView.setText(R.string.sms_login);
        } else if (type == 3) {
            textView.setText(R.string.forget);
        }
    }

    @Override
    public void rightButtonClick() {
        leftButtonClick();
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.button_reg) {
            // Switches this screen to mode 1 in place, retitling it and hiding the link, without
            // starting a new activity.
            initializeDataSource(1);
            return;
        }
        String account = phoneEditView.editText.getText().toString();
        JSONObject object = new JSONObject();
        object.put("account", Global.getAccountType(account));
        object.put("type", type);
        if (view.getId() == R.id.button_confirm) {
            String sms = smsEditView.editText.getText().toString();
            // The code must be exactly six characters long; every mode other than 1 opens
            // ResetPasswordActivity.
            if (sms.length() == 6 && account.length() > 0) {
                Intent intent = new Intent(this,
                        type == 1 ? SingUpActivity.class : ResetPasswordActivity.class);
                intent.putExtra("account", Global.getAccountType(account));
                intent.putExtra("sms", sms);
                startActivity(intent);
            } else {
                Toast.makeText(this, R.string.sms_mistake, Toast.LENGTH_LONG).show();
            }
        } else if (view.getId() == R.id.button_sms) {
            if (!account.isEmpty()) {
                if (Global.getAccountType(account).contains("@")) {
                    // The button is disabled before sending; the callback enables it again on an
                    // error code, an empty body or a failure.
                    smsButton.setClickable(false);
                    Body body = new Body();
                    body.put("data", account);
                    // Only modes 1 and 3 send a code request.
                    if (type == 1) {
                        NetworkManager.getInstance().requestApi.regEmailSMS(body, Body.headerLanguage()).enqueue(callback);
                    } else if (type == 3) {
                        NetworkManager.getInstance().requestApi.passwordEmailSMS(body, Body.headerLanguage()).enqueue(callback);
                    }
                } else {
                    // The dialog builds the request body, and the converted phone number is added
                    // to it before sending.
                    new VerifyDialog(this, new VerifyDialog.VerifyDialogListener() {
                        @Override
                        public void onVerifyListener(Body body) {
                            smsButton.setClickable(false);
                            body.add("mobile", Global.getAccountType(account));
                            if (type == 1) {
                                NetworkManager.getInstance().requestApi.regPhoneSMS(body, Body.headerLanguage()).enqueue(callback);
                            } else if (type == 3) {
                                NetworkManager.getInstance().requestApi.passwordPhoneSMS(body, Body.headerLanguage()).enqueue(callback);
                            }
                        }
                    }).show();
                }
            } else {
                Toast.makeText(this, R.string.email_phone_mistake, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shared by all four code requests.
     */
    private final Callback<BackDataModel> callback = new Callback<BackDataModel>() {
        @Override
        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
            if (response.body() != null) {
                if (response.body().code == 200) {
                    // The timer is cancelled once the screen is gone.
                    if (isDestroyed()) return;
                    // The task first runs with no delay, so the button shows "59s" at once; after
                    // 59 one-second ticks seconds reaches 0, the label resets and the task stops.
                    seconds = 60;
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    seconds--;
                                    if (seconds > 0) {
                                        smsButton.setText(seconds + "s");
                                    } else {
                                        smsButton.setClickable(true);
                                        smsButton.setText(R.string.sms_code);
                                        // Resolves to the enclosing TimerTask, so only this
                                        // countdown stops and the Timer stays usable for the next
                                        // request.
                                        cancel();
                                    }
                                }
                            });
                        }
                    }, 0, 1000);
                } else {
                    // A non-200 code enables the button again and shows the server's message.
                    smsButton.setClickable(true);
                    Toast.makeText(CodeActivity.this, response.body().message, Toast.LENGTH_LONG).show();
                }
            } else {
                // An empty body is handled the same as a network failure.
                onFailure(call, null);
            }
        }

        @Override
        public void onFailure(Call<BackDataModel> call, Throwable t) {
            smsButton.setClickable(true);
            Toast.makeText(CodeActivity.this, R.string.failed, Toast.LENGTH_LONG).show();
        }
    };
}
