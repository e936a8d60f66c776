/*
 * Scans QR codes with the HMS scan kit and binds the scanned device to the account. A RemoteView
 * is built over a centered 250 dp box and placed in the camera layout, and each activity lifecycle
 * step is forwarded to it. A readable result pauses the scanner. A code with two or three
 * ";"-separated fields then sends its first field as "mac" to bindDevice, together with Global's
 * location. Success opens AddSuccessActivity with the returned "sno"; any failure shows a dialog
 * whose click resumes scanning.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Device;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.CustomView.MessageDialog;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScanActivity extends BaseActivity {

    /**
     * Built in initializeAppearance, which has to run before remoteView.onCreate in onCreate.
     */
    private RemoteView remoteView;

    private Body body;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        initializeAppearance();
        // Needs the view built just above; with the two calls swapped, onCreate would be called on
        // null.
        remoteView.onCreate(savedInstanceState);
    }

    private void initializeAppearance() {

        Global.getInstance().requestLocationUpdates();

        titleView.setTitleText(R.string.scan_add);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float scale = displayMetrics.density;
        // 250 dp in pixels, rounded; at density 3.0 this is 750.
        int scanSize = Math.round(250 * scale);
        Rect rect = new Rect();
        // Centers the box on the screen. On a 1080×1920 display at density 3.0, scanSize / 2 is
        // 375, giving left 165, right 915, top 585 and bottom 1335.
        rect.left = displayMetrics.widthPixels / 2 - scanSize / 2;
        rect.right = displayMetrics.widthPixels / 2 + scanSize / 2;
        rect.top = displayMetrics.heightPixels / 2 - scanSize / 2;
        rect.bottom = displayMetrics.heightPixels / 2 + scanSize / 2;

        remoteView = new RemoteView.Builder().setContext(this).setBoundingBox(rect).setFormat(HmsScan.QRCODE_SCAN_TYPE).build();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout cameraLayout = findViewById(R.id.camera_layout);

        cameraLayout.addView(remoteView, params);
        remoteView.setOnResultCallback(resultCallback);

        // The scan line moves from one quarter to three quarters of the height less 50 dp. At 1920
        // px and density 3.0, margin is (1920 − 150) / 4 = 442.5, so the line runs from 442.5 to
        // 1327.5 px.
        float margin = (displayMetrics.heightPixels - scale * 50) / 4;
        ImageView imageView = findViewById(R.id.scanner_image);
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, margin, Animation.ABSOLUTE, margin * 3);

        translateAnimation.setDuration(2000);
        translateAnimation.setInterpolator(new LinearInterpolator());
        // Loops forever, jumping back to the start after each 2-second pass.
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setRepeatMode(Animation.RESTART);
        translateAnimation.setFillAfter(true);
        imageView.startAnimation(translateAnimation);
    }

    private final OnResultCallback resultCallback = new OnResultCallback() {
        @Override
        public void onResult(HmsScan[] hmsScans) {
            // Only the first result is used, and only when its original value is non-empty.
            if (hmsScans != null && hmsScans.length > 0 && hmsScans[0] != null) {
                if (!TextUtils.isEmpty(hmsScans[0].getOriginalValue())) {
                    // The fields are split from showResult, not from the original value checked
                    // just above.
                    String[] array = hmsScans[0].showResult.split(";");

                    // Scanning stops before any request, so the same code isn't sent again while a
                    // request or dialog is pending. It resumes through the failure dialog or
                    // through the activity's onResume.
                    remoteView.onPause();

                    // Two or three fields are accepted, but only the first is sent. Any other
                    // count, such as a code with no ";", is rejected as a device error.
                    if (array.length == 2 || array.length == 3) {

                        ScanActivity.this.showLoading();

                        body = new Body();
                        body.add("mac", array[0]);
                        body.addAll(Global.getInstance().getLocation());
                        NetworkManager.getInstance().requestApi.bindDevice(body, Body.headerObject()).enqueue(callback);
                    } else {
                        addFailure(getString(R.string.device_err));
                    }
                }
            }
        }
    };

    private void addFailure(String str) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.show();
        // Not cancelable, so back presses and outside taps don't close it; the listener set below
        // resumes the scanner on a click.
        dialog.setCancelable(false);
        dialog.imageView.setImageResource(R.drawable.pop_error);
        dialog.textView.setText(str);
        dialog.listener = new MessageDialog.OnClickListener() {
            @Override
            public void onClick(View view) {
                remoteView.onResume();
            }
        };
    }

    private final Callback<BackDataModel> callback = new Callback<BackDataModel>() {
        @Override
        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
            // Loading is hidden first, on both success and failure.
            ScanActivity.this.dismissLoading();
            if (response.body() != null && response.body().code == 200) {
                Intent intent = new Intent(ScanActivity.this, AddSuccessActivity.class);
                intent.putExtra("sno", response.body().getJSONData().getString("sno"));
                startActivity(intent);
            } else {
                // An empty string is shown when the body is null, as Retrofit returns for an HTTP
                // error response.
                addFailure(response.body() != null ? response.body().message : "");
            }
        }

        @Override
        public void onFailure(Call<BackDataModel> call, Throwable t) {
            ScanActivity.this.dismissLoading();
            addFailure(getString(R.string.failed));
        }
    };

    /**
     * 生命周期
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Each activity lifecycle step is forwarded to the RemoteView so the camera follows the
        // screen's state. onResume also restarts scanning after the user returns from
        // AddSuccessActivity.
        remoteView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        remoteView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        remoteView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        remoteView.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        remoteView.onDestroy();
    }
}
