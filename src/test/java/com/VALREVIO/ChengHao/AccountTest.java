/*
 * Drives the account screens under Robolectric against CloudServer: picking a country, registering
 * by phone, logging in with and without keeping the password, network failures, and resetting a
 * password by email. Each flow opens an activity, types into its EditViewLayout fields, clicks,
 * and takes the activity it started with next. The helpers open, click, next, toast, settle,
 * waitUntil and loading are inherited from CloudTestBase. The asserts read both the server's
 * records and the UserData preferences the app writes.
 */
package com.VALREVIO.ChengHao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.VALREVIO.ChengHao.Activity.StartActivity;
import com.VALREVIO.ChengHao.CustomView.EditViewLayout;
import com.VALREVIO.ChengHao.CustomView.MessageDialog;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Account.CodeActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Account.CountryActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Account.LoginActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Account.ResetPasswordActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Account.SingUpActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Device.HomeActivity;
import com.VALREVIO.ChengHao.WifiVersion.Adapter.CountryAdapter;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Country, register, login and forgotten password against the cloud stand-in. */
public class AccountTest extends CloudTestBase {

    /**
     * Each field is an EditViewLayout wrapper, and the text goes into its inner editText, which is
     * the view the activities read.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditViewLayout) activity.findViewById(id)).editText.setText(text);
    }

    /**
     * This is the same preferences file in which the app keeps AreaCode, authorization and
     * password, as the asserts below read them.
     */
    private static SharedPreferences userData() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserData", Context.MODE_PRIVATE);
    }

    /** Logs in on a new LoginActivity and answers it. */
    private static LoginActivity login(String account, String password) {
        // A fresh LoginActivity per call means no text left from an earlier attempt is in the
        // fields.
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.user_account, account);
        type(login, R.id.user_password, password);
        click(login, R.id.login_button);
        return login;
    }

    @Test
    public void countryPickedBeforeLogin() {
        Global.getInstance().version = 0;
        StartActivity start = open(StartActivity.class);
        click(start, R.id.wifi_button);
        CountryActivity country = next(start, CountryActivity.class);
        ListView list = country.findViewById(R.id.list_view_country);
        CountryAdapter adapter = (CountryAdapter) list.getAdapter();
        // China's position is found by ISO code, so the test does not depend on the list's order.
        int china = 0;
        while (!adapter.dataSourceList.get(china).isoCode.equals("CN")) china++;
        assertEquals("China", adapter.dataSourceList.get(china).name);

        // With no country picked, the right button must start nothing.
        country.rightButtonClick();
        assertNull(shadowOf(country).getNextStartedActivity());

        shadowOf(list).performItemClick(china);
        // A newly built row for the picked position gets line_color as its background, which shows
        // the adapter keeps the selection.
        ColorDrawable background = (ColorDrawable) adapter.getView(china, null, list).getBackground();
        assertEquals(ContextCompat.getColor(country, R.color.line_color), background.getColor());
        country.rightButtonClick();
        // China's pick stores its dialing code as 86, with no plus sign.
        assertEquals("86", userData().getString("AreaCode", ""));
        next(country, LoginActivity.class);
    }

    @Test
    public void registerByPhoneThenLogIn() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.button_reg);
        CodeActivity code = next(login, CodeActivity.class);
        type(code, R.id.edit_phone, "13900000000");
        click(code, R.id.button_sms);
        // The server keys codes by area code plus number, so 86 is followed by the digits typed.
        // No code exists until the VerifyDialog confirm is clicked.
        assertNull(CloudServer.code("8613900000000"));
        ShadowDialog.getLatestDialog().findViewById(R.id.verify_confirm).performClick();
        settle();
        String sms = CloudServer.code("8613900000000");
        assertNotNull(sms);
        Button smsButton = code.findViewById(R.id.button_sms);
        // After sending, the button counts down and cannot be clicked. The first tick shows 59s.
        waitUntil(() -> smsButton.getText().toString().equals("59s"));
        assertFalse(smsButton.isClickable());

        // This types a code that is sure to differ from the one sent: 111111 if the real code
        // happens to be 000000.
        type(code, R.id.edit_sms, sms.equals("000000") ? "111111" : "000000");
        click(code, R.id.button_confirm);
        SingUpActivity signUp = next(code, SingUpActivity.class);
        type(signUp, R.id.user_name, "bobby");
        type(signUp, R.id.password, "pass123");
        type(signUp, R.id.confirm_password, "pass123");
        click(signUp, R.id.button_submit);
        // A wrong code is rejected only when the sign-up is submitted, with the server's message,
        // so the sign-up screen still opened.
        assertEquals("Wrong verification code", toast());

        // The code screen is still alive, so a second try from it opens a new sign-up screen.
        type(code, R.id.edit_sms, sms);
        click(code, R.id.button_confirm);
        signUp = next(code, SingUpActivity.class);
        type(signUp, R.id.user_name, "bobby");
        type(signUp, R.id.password, "pass123");
        type(signUp, R.id.confirm_password, "pass123");
        click(signUp, R.id.button_submit);
        next(signUp, HomeActivity.class);
        assertEquals("bobby", CloudServer.user("8613900000000").getString("username"));
        // Registering also logs in: a token is held in memory and in UserData, and no password is
        // stored.
        assertFalse(UserInfoModel.getInstance().authorization.isEmpty());
        assertEquals(UserInfoModel.getInstance().authorization, userData().getString("authorization", ""));
        assertEquals("", userData().getString("password", ""));
    }

    @Test
    public void loginKeepsPasswordAndStartGoesHome() {
        CloudServer.addUser(ACCOUNT, "alice", PASSWORD);
        LoginActivity login = login("", "");
        // Empty fields fail before any request and show the app's own password_error string. A
        // wrong password shows the server's message.
        assertEquals(login.getString(R.string.password_error), toast());
        login = login(PHONE, "wrong1");
        assertEquals("Wrong account or password", toast());
        // Without the tick the password is not kept.
        next(login(PHONE, PASSWORD), HomeActivity.class);
        assertEquals("", userData().getString("password", ""));

        login = open(LoginActivity.class);
        type(login, R.id.user_account, PHONE);
        type(login, R.id.user_password, PASSWORD);
        // Ticking keep_password makes the login store the password, so the screen opened next
        // comes prefilled with both fields.
        login.findViewById(R.id.keep_password).performClick();
        click(login, R.id.login_button);
        next(login, HomeActivity.class);

        login = open(LoginActivity.class);
        assertEquals(PHONE, ((EditViewLayout) login.findViewById(R.id.user_account)).editText.getText().toString());
        assertEquals(PASSWORD, ((EditViewLayout) login.findViewById(R.id.user_password)).editText.getText().toString());

        // Once an area code is saved and a login is done, the wifi button on StartActivity skips
        // the country screen and goes straight home.
        userData().edit().putString("AreaCode", AREA).commit();
        Global.getInstance().version = 0;
        StartActivity start = open(StartActivity.class);
        click(start, R.id.wifi_button);
        next(start, HomeActivity.class);
    }

    @Test
    public void networkFailuresAreShown() {
        // With the server stopped, every request fails. Each screen must leave its loading state,
        // and login shows the failed string.
        CloudServer.stop();
        LoginActivity login = login(PHONE, PASSWORD);
        assertFalse(loading(login));
        assertEquals(login.getString(R.string.failed), toast());

        // The code screen is opened here with type 3 and given an email address. A failed send
        // leaves the send button clickable, so no countdown started.
        CodeActivity code = open(CodeActivity.class, new Intent().putExtra("type", 3));
        type(code, R.id.edit_phone, "carol@example.com");
        click(code, R.id.button_sms);
        assertTrue(code.findViewById(R.id.button_sms).isClickable());

        // The sign-up screen is opened directly with the account and sms extras that a code screen
        // would pass to it.
        SingUpActivity signUp = open(SingUpActivity.class, new Intent().putExtra("account", ACCOUNT).putExtra("sms", "123456"));
        type(signUp, R.id.user_name, "bobby");
        type(signUp, R.id.password, "pass123");
        type(signUp, R.id.confirm_password, "pass123");
        click(signUp, R.id.button_submit);
        assertFalse(loading(signUp));
    }

    @Test
    public void forgottenPasswordByEmail() {
        CloudServer.addUser("carol@example.com", "carol", PASSWORD);
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.forget_button);
        CodeActivity code = next(login, CodeActivity.class);
        type(code, R.id.edit_phone, "carol@example.com");
        click(code, R.id.button_sms);
        type(code, R.id.edit_sms, CloudServer.code("carol@example.com"));
        click(code, R.id.button_confirm);
        ResetPasswordActivity reset = next(code, ResetPasswordActivity.class);
        type(reset, R.id.password, "newpass1");
        type(reset, R.id.confirm_password, "newpass1");
        click(reset, R.id.button_submit);
        // Success is reported in a MessageDialog whose text is the done string.
        MessageDialog done = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals(reset.getString(R.string.done), done.textView.getText().toString());

        // After the reset the old password is refused, and the new one starts HomeActivity.
        login("carol@example.com", PASSWORD);
        assertEquals("Wrong account or password", toast());
        assertTrue(shadowOf(login("carol@example.com", "newpass1")).getNextStartedActivity().getComponent()
                .getClassName().endsWith("HomeActivity"));
    }
}
