package com.VALREVIO.ChengHao.WifiVersion.Activity.Device;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.Other.Permissions;
import com.VALREVIO.ChengHao.R;

/**
 * The two ways to add a SIM device: scan its QR code or find it over Bluetooth.
 */
public class AddWayActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_way);

        titleView.setTitleText(R.string.add_device);
        findViewById(R.id.button_scan).setOnClickListener(this);
        findViewById(R.id.button_bluetooth).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_scan) {
            // Request code 300 must match the check in onRequestPermissionsResult.
            if (Permissions.requestCameraPermissions(this, 300)) {
                startActivity(new Intent(this, ScanActivity.class));
            }
        } else {
            startActivity(new Intent(this, SIMDeviceActivity.class));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The check runs again, since the camera grant may be followed by the phone state request.
        if (requestCode == 300 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (Permissions.requestCameraPermissions(this, 300)) {
                startActivity(new Intent(this, ScanActivity.class));
            }
        }
    }
}
