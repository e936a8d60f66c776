/*
 * Shows the result of adding a device, chosen by whether the "sno" extra is present. With it, the
 * screen fetches the device detail, loads it into the SIM data model and prefills the editable
 * name. Without it, the screen switches to a failure layout showing the "message" extra, and the
 * button becomes retry. Both the confirm button and the back button end by handing an index to
 * Global's removeForActivity or by deferring to the base back behaviour.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Device;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.CustomView.EditViewLayout;
import com.VALREVIO.ChengHao.Device.Data.AliDeviceDataModel;
import com.VALREVIO.ChengHao.Device.Data.SIMDataModel;
import com.VALREVIO.ChengHao.Device.Data.WifiDataModel;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddSuccessActivity extends BaseActivity {

    private EditText deviceNameEdit;
    private AliDeviceDataModel dataModel;
    private String sno;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_success);

        // Read before initializeAppearance, which picks the success or failure layout from it.
        sno = getIntent().getStringExtra("sno");
        initializeAppearance();
        if (sno != null){
            initializeDataSource();
        }
    }

    private void initializeAppearance() {
        Button button = findViewById(R.id.button_confirm);
        EditViewLayout layout = findViewById(R.id.device_name);

        if (sno == null){
            titleView.setTitleText(R.string.add_failed);
            ImageView imageState = findViewById(R.id.image_state);
            TextView textView = findViewById(R.id.state_text);
            button.setText(R.string.retry);
            layout.setVisibility(View.GONE);
            imageState.setImageResource(R.drawable.add_failure);
            textView.setText(getIntent().getStringExtra("message"));
        }
        else {
            titleView.setTitleText(R.string.add_done);
        }
        deviceNameEdit = layout.editText;

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sno == null){
                    leftButtonClick();
                }
                else {
                    // Only a changed name is written to deviceInfo. An emptied field still
                    // replaces the stored name, but it skips WifiDataModel.writeWifiData.
                    if (!deviceInfo.deviceName.equals(deviceNameEdit.getText().toString())){
                        deviceInfo.deviceName = deviceNameEdit.getText().toString();
                        if (!deviceInfo.deviceName.isEmpty()) {
                            WifiDataModel.writeWifiData("B");
                        }
                    }
                    Global.getInstance().removeForActivity(1);
                }
            }
        });
    }

    private void initializeDataSource(){
        // Set before the request, so deviceInfo holds the new serial whether or not the detail
        // call succeeds.
        deviceInfo.iotId = sno;
        Body body = new Body();
        body.put("data",sno);
        NetworkManager.getInstance().requestApi.deviceDetail(body,Body.headerObject()).enqueue(new Callback<BackDataModel>() {
            @Override
            public void onResponse(@NonNull Call<BackDataModel> call, @NonNull Response<BackDataModel> response) {
                if (response.body() != null) {
                    if (response.body().code == 200)
                    {
                        dataModel = AliDeviceDataModel.aliDeviceData(response.body().getJSONData()) ;
                        // Only a parsed model marks deviceInfo.state true and fills the name
                        // field; a failed parse or a non-200 reply leaves the field as it was.
                        if (dataModel != null){
                            deviceInfo.state = true;
                            SIMDataModel.initSIMData(dataModel);
                            deviceNameEdit.setText(dataModel.deviceName);
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<BackDataModel> call, @NonNull Throwable t) {
                Toast.makeText(AddSuccessActivity.this,R.string.failed,Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void leftButtonClick() {
        // Uses the base back behaviour only on success outside version 2. Otherwise it passes the
        // index two below the stack size to removeForActivity: for example, 5 tracked activities
        // give index 3.
        if (Global.getInstance().version != 2 && sno != null)
        {
            super.leftButtonClick();
        }
        else {
            Global.getInstance().removeForActivity(Global.getInstance().activities.size() - 2);
        }
    }
}
