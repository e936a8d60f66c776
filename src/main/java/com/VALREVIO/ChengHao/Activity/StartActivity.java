/*
 * Shows a version picker whose three buttons mirror Global's version value 1, 2 or 3. Tapping an
 * unselected button calls Global.removeForActivity(0), loads saved values from the "UserData"
 * preferences into the UserInfoModel singleton, sets the version and opens the next screen.
 * Version 1 opens the Bluetooth device list. Versions 2 and 3 open a country picker when no area
 * code is stored, and otherwise the login or home screen, depending on whether an authorization
 * value is stored. Tapping the already selected button runs the base class's back step instead.
 */
package com.VALREVIO.ChengHao.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.BlueVersion.Activity.MainActivity;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Account.CountryActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Account.LoginActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Device.HomeActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Me.LanguageActivity;
import com.VALREVIO.ChengHao.WifiVersion.Model.CountryModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;

public class StartActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        initializeAppearance();
    }

    private void initializeAppearance(){
        titleView.setRightImage(R.drawable.language);
        titleView.hidLeftButton();
        titleView.setTitleText(R.string.select_version);
        Button bluetoothButton = findViewById(R.id.bluetooth_button);
        Button wifiButton = findViewById(R.id.wifi_button);
        Button simButton = findViewById(R.id.sim_button);
        bluetoothButton.setOnClickListener(this);
        wifiButton.setOnClickListener(this);
        simButton.setOnClickListener(this);
        // At most one button is selected, and only when version is 1, 2 or 3; for any other value
        // none is selected, so every tap takes the new-selection path.
        bluetoothButton.setSelected(Global.getInstance().version == 1);
        wifiButton.setSelected(Global.getInstance().version == 2);
        simButton.setSelected(Global.getInstance().version == 3);

    }

    @Override
    public void rightButtonClick() {
        Intent intent = new Intent(this, LanguageActivity.class);
        intent.putExtra("start", true);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back here skips BaseActivity's leftButtonClick: it calls removeForActivity(0) and then
        // ends the whole process with System.exit(0).
        Global.getInstance().removeForActivity(0);
        System.exit(0);
    }

    @Override
    public void onClick(View v) {
        // Tapping the version already in use calls leftButtonClick, which removes the last tracked
        // activity when more than one is tracked and otherwise starts StartActivity again.
        if(!v.isSelected()){
            Global.getInstance().removeForActivity(0);
            SharedPreferences preferences = getSharedPreferences("UserData", MODE_PRIVATE);
            UserInfoModel userInfoModel = UserInfoModel.getInstance();
            // A missing "AreaCode" key yields "", which both branches below test with isEmpty().
            userInfoModel.areaCode = preferences.getString("AreaCode", "");
            if(v.getId() == R.id.bluetooth_button){

                Global.getInstance().version = 1;
                // An empty area code is filled by matching each country's isoCode against
                // userInfoModel.country, which BaseActivity.initLanguage may set from the locale;
                // with no match it stays empty and the Bluetooth screen opens anyway.
                if(userInfoModel.areaCode.isEmpty()){
                    for (CountryModel model : CountryModel.getCountryList(this)){
                        if(model.isoCode.equals(userInfoModel.country)){
                            userInfoModel.areaCode = model.areaCode;
                            break;
                        }
                    }
                }
                Intent intent = new Intent(StartActivity.this, MainActivity.class);
                startActivity(intent);
            }else {
                // Every button other than Bluetooth lands here, so anything that is not the wifi
                // button counts as version 3.
                Global.getInstance().version = v.getId() == R.id.wifi_button ? 2 : 3;
                userInfoModel.authorization = preferences.getString("authorization", "");
                // sysUserId falls back to 0 when it was never stored.
                userInfoModel.sysUserId = preferences.getInt("sysUserId",0);

                if(userInfoModel.areaCode.isEmpty()){
                    Intent intent = new Intent(StartActivity.this, CountryActivity.class);
                    startActivity(intent);
                }else {
                    // initRequest runs only on the path that has an area code; the country-picker
                    // path skips it.
                    NetworkManager.getInstance().initRequest();
                    // An empty stored authorization leads to login; any stored value goes straight
                    // to home.
                    Intent intent = new Intent(StartActivity.this, userInfoModel.authorization.isEmpty() ? LoginActivity.class : HomeActivity.class);
                    startActivity(intent);
                }
            }
        }
        else
            leftButtonClick();

    }
}
