/*
 * Changes the account's phone number or email, chosen by the boolean "phone" extra. The send-code
 * button requests a verification code and disables itself; for phones the request goes through
 * VerifyDialog first. The submit button sends the six-digit code together with the stored password
 * and the old and new contact. One Retrofit callback handles every request and tells them apart by
 * URL. A successful code request starts a 60-second countdown on the shared Timer, while a
 * successful update opens LoginActivity.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Me;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.CustomView.EditViewLayout;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Account.LoginActivity;
import com.VALREVIO.ChengHao.WifiVersion.Dialog.VerifyDialog;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangeContactActivity extends BaseActivity implements View.OnClickListener {

    /**
     * True when editing the phone number and false for email. It is set from the intent in
     * initializeDataSource and read by the title, the hint and both buttons.
     */
    private boolean phone;
    private EditViewLayout phoneEdit;
    private EditText codeEdit;
    private Button smsButton;
    /**
     * Created in onCreate after the views are set up, and cancelled in onDestroy. Every countdown
     * task runs on it.
     */
    private Timer timer;
    /**
     * Seconds left in the countdown. It changes only on the UI thread, inside the timer task.
     */
    private int seconds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_contact);

        initializeAppearance();
        initializeDataSource();
        timer = new Timer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    private void initializeAppearance() {
        phoneEdit = findViewById(R.id.edit_phone);
        EditViewLayout sms = findViewById(R.id.edit_code);
        codeEdit = sms.editText;
        smsButton = findViewById(R.id.button_sms);
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Click.
        smsButton.setOnClickListener(this);
        findViewById(R.id.button_submit).setOnClickListener(this);
    }

    private void initializeDataSource() {
        phone = getIntent().getBooleanExtra("phone", false);
        titleView.setTitleText(phone ? R.string.phone_number : R.string.email);
        phoneEdit.editText.setHint(phone ? R.string.new_phone : R.string.new_email);
    }

    @Override
    public void onClick(View view) {
        // Depending on phone, this one field holds either a phone number or an email. It is read
        // once per click and used by both buttons.
        String phoneText = phoneEdit.editText.getText().toString();
        if (view.getId() == R.id.button_sms) {
            if (phoneText.isEmpty()) {
                Toast.makeText(this, phone ? R.string.wrong_phone : R.string.wrong_email, Toast.LENGTH_LONG).show();
            } else {
                // Phone numbers go through the verify dialog first.
                if (phone) {
                    VerifyDialog alert = new VerifyDialog(this, new VerifyDialog.VerifyDialogListener() {

                        @Override
                        public void onVerifyListener(Body body) {
                            // The button stays disabled until the countdown ends or a code request
                            // is refused.
                            smsButton.setClickable(false);
                            // The number is passed through Global.getAccountType before sending,
                            // and the body comes from the dialog.
                            body.add("mobile", Global.getAccountType(phoneText));
                            NetworkManager.getInstance().requestApi.regPhoneSMS(body, Body.headerObject()).enqueue(callback);
                        }

                    });
                    alert.show();
                } else {
                    smsButton.setClickable(false);
                    Body body = new Body();
                    body.put("data", phoneText);
                    NetworkManager.getInstance().requestApi.regEmailSMS(body, Body.headerObject()).enqueue(callback);
                }
            }
        } else if (view.getId() == R.id.button_submit) {
            // Submit needs exactly six code characters and a non-empty contact. For example, a
            // five-digit code shows sms_mistake and sends nothing.
            if (codeEdit.getText().toString().length() == 6 && !phoneText.isEmpty()) {
                SharedPreferences preferences = getSharedPreferences("UserDataSim", MODE_PRIVATE);
                Body body = new Body();
                // The password comes from the "UserDataSim" preferences and falls back to an empty
                // string when none is stored.
                body.add("password", preferences.getString("password", ""));
                body.add("newCode", codeEdit.getText().toString());
                if (phone) {
                    body.add("oldMobile", Global.getAccountType(UserInfoModel.getInstance().mobile));
                    body.add("newMobile", Global.getAccountType(phoneText));
                    NetworkManager.getInstance().requestApi.updatePhone(body, Body.headerObject()).enqueue(callback);
                } else {
                    body.add("oldEmail", UserInfoModel.getInstance().email);
                    body.add("newEmail", phoneText);
                    NetworkManager.getInstance().requestApi.updateEmail(body, Body.headerObject()).enqueue(callback);
                }
            } else {
                Toast.makeText(this, R.string.sms_mistake, Toast.LENGTH_LONG).show();
            }
        }
    }

    private final Callback<BackDataModel> callback = new Callback<BackDataModel>() {

        @Override
        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
            // A response with no body is ignored and no message is shown.
            if (response.body() == null) return;
            String url = call.request().url().toString();
            if (response.body().code == 200) {
                // URLs ending in "message" or "mailResetPwdCode" are treated as code requests. Any
                // other success is taken to be a completed update.
                if (url.endsWith("message") || url.endsWith("mailResetPwdCode")) {
                    // The timer is cancelled once the screen is gone.
                    if (isDestroyed()) return;
                    // Scheduling on a cancelled Timer throws IllegalStateException, which the
                    // isDestroyed check above avoids.
                    seconds = 60;
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            // Timer threads cannot touch views, so each tick moves to the UI
                            // thread. With a delay of 0 and a period of 1000, the first tick shows
                            // "59s" at once. The 60th tick, about 59 seconds later, takes seconds
                            // to 0.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    seconds--;
                                    if (seconds > 0) {
                                        smsButton.setText(seconds + "s");
                                    } else {
                                        smsButton.setClickable(true);
                                        smsButton.setText(R.string.sms_code);
                                        // Inside the Runnable this call resolves to the enclosing
                                        // TimerTask's cancel. It ends only this countdown, and the
                                        // Timer stays usable.
                                        cancel();
                                    }
                                }

                            });
                        }

                    }, 0, 1000);
                } else {
                    Global.getInstance().removeForActivity(0);
                    startActivity(new Intent(ChangeContactActivity.this, LoginActivity.class));
                }
            } else {
                if (url.endsWith("message") || url.endsWith("mailResetPwdCode")) {
                    // A refused code request re-enables the button so the user can try again. A
                    // refused update only shows the server's message.
                    smsButton.setClickable(true);
                }
                Toast.makeText(ChangeContactActivity.this, response.body().message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFailure(Call<BackDataModel> call, Throwable t) {
            String url = call.request().url().toString();
            // After a network failure, code requests re-enable the button in the same way.
            if (url.endsWith("message") || url.endsWith("mailResetPwdCode")) {
                smsButton.setClickable(true);
            }
            Toast.makeText(ChangeContactActivity.this, R.string.failed, Toast.LENGTH_LONG).show();
        }

    };

}
