package com.VALREVIO.ChengHao.BlueVersion.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothInterface;
import com.VALREVIO.ChengHao.Device.Activity.DeviceControlActivity;
import com.VALREVIO.ChengHao.Device.Data.BtDataModel;
import com.VALREVIO.ChengHao.R;

/**
 * Connects to the tapped diffuser and asks for its password. The device answers a right password
 * with its whole state, which is read into DeviceInfoModel before the control screen opens.
 */
public class CheckPasswordActivity extends BaseActivity {

    private EditText passwordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_password);
        titleView.setTitleText(getIntent().getStringExtra("name"));
        passwordEdit = findViewById(R.id.edit_password);

        findViewById(R.id.button_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading();
                bluetoothManager.writeData(BtDataModel.writeCheckPassword(passwordEdit.getText().toString()));
            }
        });

        bluetoothManager.setPasswordData(new BluetoothInterface.PasswordData() {
            @Override
            public void passwordData(byte[] data) {
                dismissLoading();
                if (data[1] == 1) {
                    startActivity(new Intent(CheckPasswordActivity.this, DeviceControlActivity.class));
                } else {
                    Toast.makeText(CheckPasswordActivity.this, R.string.bt_wrong_password, Toast.LENGTH_LONG).show();
                }
            }
        });

        // The password can be sent once the connection stands (bluetoothConnectSuccess).
        showLoading();
        bluetoothManager.connectDevice(getIntent().getParcelableExtra("device"));
    }

    @Override
    public void bluetoothConnectSuccess() {
        dismissLoading();
    }
}
