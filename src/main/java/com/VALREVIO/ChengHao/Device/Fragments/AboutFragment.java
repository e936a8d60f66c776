/*
 * Builds the about screen by inflating its layout, filling the list from an AboutAdapter and
 * wiring a button that opens ChangePasswordActivity. The button is hidden unless Global's version
 * is 1 or less.
 */
package com.VALREVIO.ChengHao.Device.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.VALREVIO.ChengHao.Base.BaseFragment;
import com.VALREVIO.ChengHao.BlueVersion.Activity.ChangePasswordActivity;
import com.VALREVIO.ChengHao.Device.Adapter.AboutAdapter;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;

public class AboutFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about,null);

        Button changePasswordButton = view.findViewById(R.id.change_password_button);
        ListView listView = view.findViewById(R.id.about_list);

        // context is inherited from BaseFragment and must already be set when the view is created.
        listView.setAdapter(new AboutAdapter(context));

        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,ChangePasswordActivity.class);
                startActivity(intent);
            }
        });

        // The click listener is attached before this check, so hiding the button only removes it
        // from view; for version 1, the Bluetooth path in the other views, it stays visible.
        if (Global.getInstance().version > 1) {
            changePasswordButton.setVisibility(View.GONE);
        }

        return view;
    }
}
