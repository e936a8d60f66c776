/*
 * Runtime permission checks that ask the top activity of Global's stack to request whatever is
 * missing and then return false, returning true only when the needed permissions are already
 * granted. The request's outcome arrives later through the activity's permission callback with the
 * given requestCode. Checks are chained: device search first needs location, location first needs
 * GPS enabled through Global.isGPS, and the camera on mobile data also needs phone-state access.
 */
package com.VALREVIO.ChengHao.Other;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

public class Permissions {
    public static boolean SearchDeviceRelatedPermissions(Context context, int requestCode) {
        // Requests go through the top activity, while the grant check uses the passed context.
        AppCompatActivity activity = Global.getInstance().activities.get(Global.getInstance().activities.size() - 1);
        if (locationPermissions(requestCode)) {
            // Bluetooth connect and scan are runtime permissions only from Android 12; earlier
            // versions pass with location alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED ||
                        context.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                    activity.requestPermissions(new String[] {Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, requestCode);
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public static boolean locationPermissions(int requestCode) {
        AppCompatActivity activity = Global.getInstance().activities.get(Global.getInstance().activities.size() - 1);
        // With GPS off, isGPS has already shown its dialog, and no permission request is made.
        if (Global.getInstance().isGPS()) {
            // If either location permission is missing, both are requested together.
            if (activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                        activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    activity.requestPermissions(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                            requestCode);
                    return false;
                }
            return true;
        }
        return false;
    }

    public static boolean requestCameraPermissions(Context context, int requestCode) {
        AppCompatActivity activity = Global.getInstance().activities.get(Global.getInstance().activities.size() - 1);
        if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[] {Manifest.permission.CAMERA}, requestCode);
            return false;
        }
        // Once the camera is granted, mobile data also requires READ_PHONE_STATE, while Wi-Fi or
        // no active network returns true.
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return requestReadPhonePermissions(requestCode);
        } else {
            return true;
        }
    }

    public static boolean requestReadPhonePermissions(int requestCode) {
        AppCompatActivity activity = Global.getInstance().activities.get(Global.getInstance().activities.size() - 1);
        if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[] {Manifest.permission.READ_PHONE_STATE}, requestCode);
            return false;
        }
        return true;
    }

}
