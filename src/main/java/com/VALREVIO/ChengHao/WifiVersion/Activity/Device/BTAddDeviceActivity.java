/*
 * Walks the user through Wi-Fi provisioning of a Bluetooth device on two pager pages. Page 0
 * collects the SSID and password; selecting page 1 starts a countdown and connects to the "device"
 * extra, and on connection the credentials are written as JSON. When a network-state notification
 * carries 4 in its second byte, the activity disconnects, saves the password and asks the server
 * to bind the device's MAC. The bind reply or a timeout then opens AddSuccessActivity. The
 * timeOut, isConnect and state fields are shared by these callbacks and decide whether a
 * disconnect also leaves the page.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Device;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothInterface;
import com.VALREVIO.ChengHao.CustomView.NoScrollViewPager;
import com.VALREVIO.ChengHao.Device.Adapter.ControlAdapter;
import com.VALREVIO.ChengHao.Device.Data.BtDataModel;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Fragments.Next2Fragment;
import com.VALREVIO.ChengHao.WifiVersion.Fragments.Next3Fragment;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BTAddDeviceActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private TextView next1Text;
    private TextView next2Text;
    private NoScrollViewPager viewPager;
    private Next2Fragment wifiFragment;
    private Next3Fragment timeFragment;
    private Button nextButton;
    /**
     * Set once the countdown reaches 60 without state 4, so the disconnect that follows does not
     * also close the page.
     */
    private boolean timeOut;
    /**
     * True from bluetoothConnectSuccess on; while it is set, the back button disconnects instead
     * of leaving.
     */
    private boolean isConnect;
    /**
     * Second byte of the latest network-state notification. The value 4 starts the bind, and it
     * also suppresses both the timeout and the leave-on-disconnect.
     */
    private int state;

    /**
     * Both outcomes open AddSuccessActivity. A 200 reply passes the new "sno"; anything else
     * passes a "message", which makes that screen show its failure layout.
     */
    private final Callback<BackDataModel> callback = new Callback<BackDataModel>() {

        @Override
        public void onResponse(@NonNull Call<BackDataModel> call, @NonNull Response<BackDataModel> response) {
            Intent intent = new Intent(BTAddDeviceActivity.this, AddSuccessActivity.class);

            if (response.body() != null){
                if (response.body().code == 200)
                {
                    intent.putExtra("sno",response.body().getJSONData().getString("sno"));
                }
                else
                {
                    intent.putExtra("message",response.body().message);
                }
            }
            else {
                intent.putExtra("message",getString(R.string.time_out));
            }
            startActivity(intent);
        }

        @Override
        public void onFailure(@NonNull Call<BackDataModel> call, @NonNull Throwable t) {
            Intent intent = new Intent(BTAddDeviceActivity.this, AddSuccessActivity.class);
            intent.putExtra("message",getString(R.string.failed));
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);

        initializeAppearance();
        initializeDataSource();
    }

    private void initializeAppearance(){
        next1Text = findViewById(R.id.text_number2);
        next2Text = findViewById(R.id.text_number3);
        viewPager = findViewById(R.id.view_pager);
        nextButton = findViewById(R.id.button_next);

        wifiFragment = new Next2Fragment();
        timeFragment = new Next3Fragment();

        viewPager.addOnPageChangeListener(this);
        next1Text.setSelected(true);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's role is read from its label, which onPageSelected changes to cancel
                // on page 1.
                if (nextButton.getText().toString().equals(getString(R.string.next)))
                {
                    // An empty SSID keeps the user on page 0; the password itself may be empty.
                    if (wifiFragment.getWifiName().length() > 0){
                        viewPager.setCurrentItem(1);
                    }
                    else {
                        Toast.makeText(BTAddDeviceActivity.this,R.string.password_error,Toast.LENGTH_LONG).show();
                    }
                }
                else if (nextButton.getText().toString().equals(getString(R.string.cancel)))
                {
                    leftButtonClick();
                }
            }
        });
    }

    private void initializeDataSource(){
        Global.getInstance().requestLocationUpdates();

        titleView.setTitleText(R.string.add_device);
        next1Text.setText("1");
        next2Text.setText("2");

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(wifiFragment);
        fragments.add(timeFragment);

        ControlAdapter adapter = new ControlAdapter(getSupportFragmentManager(),FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,fragments);
        viewPager.setAdapter(adapter);

        bluetoothManager.setDeviceNetworkState(new BluetoothInterface.DeviceNetworkState() {
            @Override
            public void deviceNetworkState(byte[] data) {
                // Reads the second byte, so data must hold at least two; any value other than 4 is
                // only stored.
                state = data[1];
                if (state == 0x04){
                    bluetoothManager.disconnect();

                    // Saved in "appData" under the SSID before the bind request, whatever the
                    // bind's outcome.
                    SharedPreferences.Editor editor = getSharedPreferences("appData", MODE_PRIVATE).edit();
                    editor.putString(wifiFragment.getWifiName(),wifiFragment.getWifiPassword());
                    editor.apply();


                    Body body = new Body();
                    body.add("mac",deviceInfo.mac);
                    // Adds the entries from Global.getLocation(), whose updates were started at
                    // the top of this method.
                    body.addAll(Global.getInstance().getLocation());
                    NetworkManager.getInstance().requestApi.bindDevice(body,Body.headerObject()).enqueue(callback);
                }
            }
        });
    }

    @Override
    public void bluetoothConnectSuccess() {
        isConnect = true;

        JSONObject json = new JSONObject();
        json.put("ssid",wifiFragment.getWifiName());
        // An open network sends only ssid, e.g. {"ssid":"Home"}; otherwise the JSON is
        // {"ssid":"Home","pwd":"12345678"}.
        if (wifiFragment.getWifiPassword().length() > 0){
            json.put("pwd",wifiFragment.getWifiPassword());
        }
        BtDataModel.writeWiFiInfo(json.toJSONString());
    }

    @Override
    public void bluetoothDisconnect() {
        // Leave the page only when the disconnect came neither after success nor after a timeout
        if (state != 4 && !timeOut){
            // Calls the base version directly, because this class's override would only disconnect
            // again while isConnect is true.
            super.leftButtonClick();
        }
    }

    @Override
    public void leftButtonClick() {
       // Once connected, back only disconnects. Leaving then happens in bluetoothDisconnect,
       // provided neither state 4 nor the timeout was reached.
       if (isConnect){
           bluetoothManager.disconnect();
       }
       else {
           super.leftButtonClick();
       }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        next2Text.setSelected(position == 1);
        next1Text.setSelected(position == 0);

        if (position == 1){
            nextButton.setText(R.string.cancel);

            timeFragment.startTime(new Next3Fragment.TimeCallback() {
                @Override
                public void timeCallback(int time) {
                    // At a reported time of 60 without state 4, the attempt is abandoned and the
                    // failure screen opens with the time-out message.
                    if (time == 60 && state != 4){
                        timeOut = true;
                        bluetoothManager.disconnect();

                        Intent intent = new Intent(BTAddDeviceActivity.this, AddSuccessActivity.class);
                        intent.putExtra("message",getString(R.string.time_out));
                        startActivity(intent);
                    }
                }
            });
            timeFragment.setSteps(1);

            // Connecting starts only when page 1 is shown, after the timer has been started.
            bluetoothManager.connectDevice(getIntent().getParcelableExtra("device"));
        }
    }

    /**
     * This parameter shadows the state field; it holds the pager's scroll state, not the device
     * state.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
