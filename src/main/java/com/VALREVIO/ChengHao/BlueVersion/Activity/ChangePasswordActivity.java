/*
 * Lets the user change the connected device's password and shows the device's verdict. Submit
 * checks the two new fields locally, builds the packet with BtDataModel.writeChangePassword and
 * writes it through the shared bluetoothManager. The device answers later, on the main thread,
 * through the PasswordData listener registered in onCreate.
 */
package com.VALREVIO.ChengHao.BlueVersion.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothInterface;
import com.VALREVIO.ChengHao.Device.Data.BtDataModel;
import com.VALREVIO.ChengHao.R;

/**
 * Changes the connected diffuser's password. The device checks the old one; a new one that differs
 * from its confirmation is refused here.
 */
public class ChangePasswordActivity extends BaseActivity {

    private EditText passwordEdit, newPasswordEdit, confirmPasswordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        titleView.setTitleText(R.string.change_password);
        passwordEdit = findViewById(R.id.edit_password);
        newPasswordEdit = findViewById(R.id.edit_new_password);
        confirmPasswordEdit = findViewById(R.id.edit_confirm_password);

        findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newPassword = newPasswordEdit.getText().toString();
                // An empty new password also shows the notSame message, so nothing is sent until
                // both fields hold the same non-empty text.
                if (newPassword.isEmpty() || !newPassword.equals(confirmPasswordEdit.getText().toString())) {
                    Toast.makeText(ChangePasswordActivity.this, R.string.notSame, Toast.LENGTH_LONG).show();
                } else {
                    // The old password is prefixed by its UTF-8 byte length so the device can
                    // split old from new; e.g. "1234" and "abcd" give 02 04 '1' '2' '3' '4' 'a'
                    // 'b' 'c' 'd'.
                    bluetoothManager.writeData(BtDataModel.writeChangePassword(passwordEdit.getText().toString(), newPassword));
                }
            }
        });

        // The manager holds one PasswordData listener, so this replaces the one the previous
        // screen set; an answer 02 01 shows set_success and calls leftButtonClick, and any other
        // second byte shows old_wrong.
        bluetoothManager.setPasswordData(new BluetoothInterface.PasswordData() {
            @Override
            public void passwordData(byte[] data) {
                if (data[1] == 1) {
                    Toast.makeText(ChangePasswordActivity.this, R.string.set_success, Toast.LENGTH_LONG).show();
                    leftButtonClick();
                } else {
                    Toast.makeText(ChangePasswordActivity.this, R.string.old_wrong, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
