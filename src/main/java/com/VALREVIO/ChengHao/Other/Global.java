/*
 * Holds app-wide state in one lazily created instance: a stack of open activities that screens
 * push through addActivities, the current language model and version, and the last known device
 * location. The first activity added also supplies the LocationManager, so addActivities must run
 * before requestLocationUpdates or isGPS is used. Location reaches the location field either from
 * the last GPS fix or from updates on the first enabled provider, and getLocation turns it into a
 * JSON pair. When GPS is off, isGPS shows a dialog on the top activity whose button opens the
 * system location settings.
 */
package com.VALREVIO.ChengHao.Other;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.VALREVIO.ChengHao.CustomView.MessageDialog;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Model.LanguageModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class Global {
    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static Global instance;
    /**
     * Activities in the order they were added; the last element is treated as the top screen here
     * and in Permissions.
     */
    public List<AppCompatActivity> activities = new ArrayList<>();
    public LanguageModel languageModel;
    public int version;
    private LocationManager locationManager;
    private Location location;

    public static Global getInstance() {
        if (instance == null) {
            synchronized (Global.class) {
                instance = new Global();
            }
        }
        return instance;
    }

    // Finishes activities from the top of the stack until only `count` remain.
    public void removeForActivity(int count) {
        if (count < activities.size()) {
            // Number of activities to finish: with five tracked and count 2, size is 3, so the
            // last three are finished and the first two stay; count 0 finishes them all.
            int size = activities.size() - count;
            for (int i = 0; i < size; i++) {
                // Recomputed on each pass because the previous removal shrank the list.
                int index = activities.size() - 1;
                activities.get(index).finish();
                activities.remove(index);
            }
        }
    }

    public static String getAppVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            // A NameNotFoundException leaves info null, so an empty string is returned instead of
            // a version name.
            info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info != null ? info.versionName : "";
    }

    // Numeric accounts are phone numbers and get the area code prefixed.
    public static String getAccountType(String account) {
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        if (pattern.matcher(account).matches()) {
            account = UserInfoModel.getInstance().areaCode + account;
        }
        return account;
    }

    public void requestLocationUpdates() {
        // Also requires GPS to be on; when it is off or permissions are missing, a dialog or
        // permission request (request code 200) is shown instead and nothing is read.
        if (Permissions.locationPermissions(200)) {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            List<String> list = locationManager.getProviders(true);
            if (list.size() > 0) {
                // Listens on the first enabled provider, at most every 200 ms and 10 m, and writes
                // each fix into the singleton so getLocation returns the newest one.
                locationManager.requestLocationUpdates(list.get(0), 200, 10, new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        Global.getInstance().location = location;
                    }
                });
            }
        }
    }

    public void addActivities(AppCompatActivity activity) {
        activities.add(activity);
        // Only the first activity added provides the location service; later ones reuse it.
        if (locationManager == null) {
            locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        }
    }

    public JSONObject getLocation() {
        JSONObject obj = new JSONObject();
        // Both coordinates fall back to 0 while no fix is known.
        obj.put("longitude", location == null ? 0 : location.getLongitude());
        obj.put("latitude", location == null ? 0 : location.getLatitude());
        return obj;
    }

    public boolean isGPS() {
        boolean isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (isOpen) {
            return true;
        }
        // The reminder is attached to the top activity, and false is returned right away without
        // waiting for the user.
        AppCompatActivity activity = activities.get(activities.size() - 1);
        MessageDialog dialog = new MessageDialog(activity);
        dialog.show();
        dialog.imageView.setImageResource(R.drawable.reminder);
        dialog.textView.setText(R.string.open_gps);
        dialog.listener = new MessageDialog.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // NEW_TASK lets the settings screen start as its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        };
        return false;
    }
}
