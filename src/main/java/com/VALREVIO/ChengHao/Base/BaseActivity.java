/*
 * Base for the app's screens. On creation it hides the window title, applies the saved or system
 * language, registers the activity with Global and routes Bluetooth connection changes to two
 * overridable hooks. setContentView wraps each layout under a TitleBarView whose buttons call
 * leftButtonClick and rightButtonClick, so subclasses must call setContentView before touching
 * titleView. Back press goes through leftButtonClick, which removes the last activity tracked by
 * Global or, when at most one remains, starts StartActivity. It also provides a shared,
 * non-cancelable loading dialog.
 */
package com.VALREVIO.ChengHao.Base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.VALREVIO.ChengHao.Activity.StartActivity;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothInterface;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.CustomView.TitleBarView;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Model.LanguageModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity {
    /**
     * Null until setContentView(int) has run.
     */
    public TitleBarView titleView;
    protected BluetoothManager bluetoothManager;
    protected DeviceInfoModel deviceInfo;

    protected AlertDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is added, so this precedes every
        // subclass's setContentView call.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // The locale is applied before any layout is inflated, so strings and resources resolve in
        // the chosen language.
        initLanguage();
        Global.getInstance().addActivities(this);
        bluetoothManager = BluetoothManager.getInstance();
        deviceInfo = DeviceInfoModel.getInstance();
        // The listener holds this activity, so connection changes reach its
        // bluetoothConnectSuccess and bluetoothDisconnect, which subclasses override.
        bluetoothManager.setBluetoothConnect(new BluetoothInterface.BluetoothConnect() {
            @Override
            public void connectionState(boolean connect) {
                if (connect){
                    bluetoothConnectSuccess();
                }else {
                    bluetoothDisconnect();
                }
            }
        });
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout is set directly first and then replaced by the wrapper built below, which
        // inflates it again; findViewById after this call returns views from the wrapped copy.
        super.setContentView(layoutResID);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewGroup.LayoutParams barParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleView = new TitleBarView(this);
        titleView.setClickListener(new TitleBarView.TitleBarButtonClickListener() {
            @Override
            public void leftButtonClick() {
                BaseActivity.this.leftButtonClick();
            }

            @Override
            public void rightButtonClick() {
                BaseActivity.this.rightButtonClick();
            }
        });
        linearLayout.addView(titleView, barParams);

        ViewGroup.LayoutParams viewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // With a null parent, the layout root's own layout attributes are not applied; viewParams
        // make it fill the space below the title bar.
        linearLayout.addView(inflater.inflate(layoutResID, null), viewParams);
        // This resolves to the View overload, not this int override, so there is no recursion.
        setContentView(linearLayout);
    }


    @Override
    public void onBackPressed() {
        leftButtonClick();
    }

    public void showLoading(){
        if(loadingDialog == null){
            // The dialog is built once and reused across calls.
            loadingDialog = new AlertDialog.Builder(this,R.style.TransparentBackgroundDialogStyle)
                    .setCancelable(false)
                    .create();
        }
        loadingDialog.show();
        // The content view is set after show() because AlertDialog installs its own content when
        // first shown, which would replace a view set earlier.
        loadingDialog.getWindow().setContentView(R.layout.dialog_loading);
    }

    public void dismissLoading(){
        // Does nothing if showLoading never ran.
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }

    }

    public void bluetoothConnectSuccess(){

    }

    public void bluetoothDisconnect(){
        // Only the Bluetooth version reacts to a disconnect, by calling removeForActivity(1).
        if(Global.getInstance().version == 1){
            Global.getInstance().removeForActivity(1);
        }
    }

    public void rightButtonClick(){

    }

    public void leftButtonClick(){
        // For example, with three tracked activities this calls removeForActivity(2); with one, a
        // fresh StartActivity is launched instead.
        if(Global.getInstance().activities.size() > 1)
            Global.getInstance().removeForActivity(Global.getInstance().activities.size() - 1);
        else {
            Intent intent = new Intent(this, StartActivity.class);
            startActivity(intent);
        }
    }

    private void initLanguage(){
        Global global = Global.getInstance();
        SharedPreferences preferences = getSharedPreferences("appData", Context.MODE_PRIVATE);
        String fileName = preferences.getString("language", "");
        Resources resources = this.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = configuration.locale;

        // The user's country is taken from the system locale only when none is set yet and the
        // locale has a country.
        if(UserInfoModel.getInstance().country.isEmpty() && !locale.getCountry().isEmpty())
            UserInfoModel.getInstance().country = locale.getCountry();

        // Without a saved "language" entry in "appData", the system language code is matched
        // against the list.
        if(fileName.length() == 0)
            fileName = locale.getLanguage();

        for(LanguageModel model : LanguageModel.getLanguageList()){
            if(model.fileName.equals(fileName)){
                global.languageModel = model;
                break;
            }
        }

        // English is used when nothing matched, and also whenever the locale's country is TW, even
        // if a saved language did match.
        if(global.languageModel == null || locale.getCountry().equals("TW")){
            LanguageModel languageModel = new LanguageModel();
            languageModel.name = "English";
            languageModel.fileName = "en";
            languageModel.iotName = "en-US";
            global.languageModel = languageModel;
        }

        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The locale is built from the language code alone with an empty country, then applied to
        // this activity's resources.
        configuration.setLocale(new Locale(global.languageModel.fileName, ""));
        resources.updateConfiguration(configuration, metrics);
    }
}
