/*
 * A two-page device settings screen in a ViewPager, kept in step with a radio group and the title
 * bar's save button. The first page is either the multi-aroma page or the single control page,
 * chosen by the inherited deviceInfo.manyAroma flag, and the second is the about page. Save
 * collects byte packets from whichever first page exists and sends them over Bluetooth on a
 * background thread. The back action removes an entry from the Global activity list, chosen by
 * Global's version.
 */
package com.VALREVIO.ChengHao.Device.Activity;

import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Device.Adapter.ControlAdapter;
import com.VALREVIO.ChengHao.Device.Data.WifiDataModel;
import com.VALREVIO.ChengHao.Device.Fragments.AboutFragment;
import com.VALREVIO.ChengHao.Device.Fragments.AromaFragment;
import com.VALREVIO.ChengHao.Device.Fragments.ControlFragment;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceControlActivity extends BaseActivity {

    /**
     * Exactly one of these two fields is created, matching manyAroma, and rightButtonClick reads
     * the same flag to pick the non-null one.
     */
    private AromaFragment aromaFragment;
    private ControlFragment controlFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_control);

        initializeAppearance();
        initializeDataSource();
    }

    private void initializeAppearance() {
        ViewPager viewPager = findViewById(R.id.view_pager);
        RadioGroup radioGroup = findViewById(R.id.control_radio_group);
        RadioButton setButton = findViewById(R.id.set_button);
        RadioButton aboutButton = findViewById(R.id.about_button);

        // Page 0 is the settings page and page 1 is the about page; the radio listener and
        // onPageSelected both hard-code these positions.
        List<Fragment> fragmentList = new ArrayList<>();
        if (deviceInfo.manyAroma) {
            aromaFragment = new AromaFragment();
            fragmentList.add(aromaFragment);
        } else {
            controlFragment = new ControlFragment();
            fragmentList.add(controlFragment);
        }
        fragmentList.add(new AboutFragment());
        // With this behavior only the visible fragment reaches the resumed state.
        viewPager.setAdapter(new ControlAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, fragmentList));

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int id) {
                if (id == R.id.set_button) {
                    viewPager.setCurrentItem(0);
                } else if (id == R.id.about_button) {
                    viewPager.setCurrentItem(1);
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping updates the radio buttons as well, and the save label is shown on page 0
                // and cleared to an empty string on the about page.
                if (position == 0) {
                    setButton.setChecked(true);
                    titleView.setRightButtonText(R.string.save);
                } else {
                    aboutButton.setChecked(true);
                    titleView.setRightButtonText("");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initializeDataSource() {
        titleView.setTitleText(R.string.control);
        titleView.setRightButtonText(R.string.save);
        // Only versions above 1 send the "U" key over Wi-Fi when the screen opens; version 1 sends
        // nothing here.
        if (Global.getInstance().version > 1) {
            WifiDataModel.writeWifiData("U");
        }
    }

    @Override
    public void rightButtonClick() {
        // The packets are read from the fragment views on the main thread, before the worker
        // thread starts.
        List<byte[]> saveList = new ArrayList<>();
        if (deviceInfo.manyAroma) {
            saveList.addAll(aromaFragment.headerView.saveName());
        } else {
            saveList.addAll(controlFragment.headerView.saveName());
            saveList.addAll(controlFragment.headerView.oilView.saveOilData());
        }
        // The writes run off the main thread so the sleeps between packets do not block the UI.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An interrupt ends the loop, so any packets still queued are not sent.
                try {
                    for (byte[] temp : saveList) {
                        BluetoothManager.getInstance().writeData(temp);
                        // Each packet is followed by a 200 ms pause; five packets take about one
                        // second.
                        Thread.sleep(200);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    @Override
    public void leftButtonClick() {
        // Version 1 removes the activity at index 1 of Global's list, while other versions remove
        // the last entry.
        if (Global.getInstance().version == 1) {
            Global.getInstance().removeForActivity(1);
        } else {
            Global.getInstance().removeForActivity(Global.getInstance().activities.size() - 1);
        }
    }
}
