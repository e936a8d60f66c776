/*
 * Lets the user pick an app language from LanguageAdapter's list, then saves it and restarts the
 * flow after a MessageDialog confirmation. The chosen row's fileName is stored in the "appData"
 * preferences under "language", and the model is stored in Global. Then
 * Global.removeForActivity(0) runs and a new entry screen opens.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Me;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.VALREVIO.ChengHao.Activity.StartActivity;
import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.CustomView.MessageDialog;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Account.LoginActivity;
import com.VALREVIO.ChengHao.WifiVersion.Adapter.LanguageAdapter;

public class LanguageActivity extends BaseActivity {

    private LanguageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        initializeAppearance();
    }

    private void initializeAppearance() {
        titleView.setTitleText(R.string.change_language);
        adapter = new LanguageAdapter(this);
        ListView listView = findViewById(R.id.list_view_language);
        listView.setAdapter(adapter);
        // Click.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                MessageDialog dialog = new MessageDialog(LanguageActivity.this);
                dialog.show();
                dialog.imageView.setImageResource(R.drawable.doubt);
                dialog.textView.setText(R.string.confirm_language);
                dialog.listener = new MessageDialog.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // apply writes to disk in the background but updates the in-memory
                        // preferences at once.
                        SharedPreferences.Editor editor = getSharedPreferences("appData", MODE_PRIVATE).edit();
                        editor.putString("language", adapter.dataSourceList.get(position).fileName);
                        editor.apply();
                        Global.getInstance().languageModel = adapter.dataSourceList.get(position);
                        // When opened with "start" set to true, the choice resets Global's version
                        // to 0 and goes back to StartActivity. Otherwise the user goes to
                        // LoginActivity.
                        boolean isStart = getIntent().getBooleanExtra("start", false);
                        Global.getInstance().removeForActivity(0);
                        if (isStart) {
                            Global.getInstance().version = 0;
                            startActivity(new Intent(LanguageActivity.this, StartActivity.class));
                        } else {
                            startActivity(new Intent(LanguageActivity.this, LoginActivity.class));
                        }
                    }

                };
            }

        });
    }

}
