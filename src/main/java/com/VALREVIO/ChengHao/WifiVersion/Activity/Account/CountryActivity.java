/*
 * Lets the user pick a country from CountryAdapter's list and then makes its area code the one
 * prefixed to phone accounts. Tapping a row only marks it; the confirm title button applies it by
 * storing it in UserInfoModel, calling NetworkManager.initRequest, saving it as "AreaCode" in the
 * "UserData" preferences, finishing all tracked activities and opening LoginActivity.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Account;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Adapter.CountryAdapter;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;

public class CountryActivity extends BaseActivity {
    private CountryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country);
        initializeAppearance();
        initializeDataSource();
    }

    private void initializeAppearance() {
        adapter = new CountryAdapter(this);
        ListView listView = findViewById(R.id.list_view_country);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The selection lives on the adapter, and the list is redrawn to show it.
                adapter.selectItem = adapter.dataSourceList.get(i);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initializeDataSource() {
        titleView.setTitleText(R.string.country);
        titleView.setRightButtonText(R.string.confirm);
    }

    @Override
    public void rightButtonClick() {
        // Confirm does nothing until a row has been picked.
        if (adapter.selectItem != null) {
            UserInfoModel.getInstance().areaCode = adapter.selectItem.areaCode;
            // Runs after the new area code is already in UserInfoModel.
            NetworkManager.getInstance().initRequest();
            SharedPreferences sp = getSharedPreferences("UserData", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("AreaCode", UserInfoModel.getInstance().areaCode);
            editor.apply();
            // Count 0 finishes every tracked activity, this one included, so login opens as the
            // only tracked screen.
            Global.getInstance().removeForActivity(0);
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }
}
