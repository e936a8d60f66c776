/*
 * Shows the about-us screen, built from two rows that reuse one layout. The policy row opens
 * PolicyActivity when tapped. The update row shows the app version from Global.getAppVersion.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;

public class AboutUsActivity extends BaseActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        initializeAppearance();
    }

    private void initializeAppearance() {
        titleView.setTitleText(R.string.about_us);
        LinearLayout policyLayout = findViewById(R.id.view_policy);
        LinearLayout updateLayout = findViewById(R.id.view_update);
        // Both rows use the same child IDs, so each lookup is scoped to its own row rather than to
        // the whole activity.
        TextView policyText = policyLayout.findViewById(R.id.text_title);
        TextView updateText = updateLayout.findViewById(R.id.text_title);
        TextView version = updateLayout.findViewById(R.id.text_view);
        policyText.setText(R.string.policy);
        updateText.setText(R.string.version3);
        version.setText(Global.getAppVersion(this));
        // Only the policy row gets a click listener, so the version row's arrow is hidden.
        updateLayout.findViewById(R.id.image_right_arrow).setVisibility(View.GONE);
        // Click.
        policyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AboutUsActivity.this, PolicyActivity.class);
                startActivity(intent);
            }

        });
    }

}
