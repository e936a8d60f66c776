/*
 * Shows two fields for a wifi name and password, and exposes their current text through
 * getWifiName and getWifiPassword for the host to read when the user moves on. Each change to the
 * name uses the whole name as a key into the appData preferences, and a hit fills in the password
 * stored there. The getters read the fields directly, so onCreateView must have run first.
 */
package com.VALREVIO.ChengHao.WifiVersion.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.VALREVIO.ChengHao.Base.BaseFragment;
import com.VALREVIO.ChengHao.R;

/**
 * Step 1 of adding a wifi device: the wifi name and password. A name set up before brings back the
 * password BTAddDeviceActivity stored under it in appData.
 */
public class Next2Fragment extends BaseFragment {

    private EditText nameEdit;
    private EditText passwordEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with a null parent, so the layout params on the root of the layout
        // are not applied from any container.
        View view = inflater.inflate(R.layout.fragment_next2, null);

        nameEdit = view.findViewById(R.id.edit_wifi_name);
        passwordEdit = view.findViewById(R.id.edit_wifi_password);

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each keystroke looks up the full current text. A miss leaves the password field
                // as it is, so a password filled from an earlier match stays.
                String password = context.getSharedPreferences("appData", Context.MODE_PRIVATE).getString(s.toString(), null);
                // A name with no stored entry gives null, and the field keeps whatever the user
                // typed.
                if (password != null) {
                    passwordEdit.setText(password);
                }
            }
        });

        return view;
    }

    public String getWifiName() {
        return nameEdit.getText().toString();
    }

    public String getWifiPassword() {
        return passwordEdit.getText().toString();
    }
}
