/*
 * Shows the policy page in a WebView, picking one of two hosted pages depending on whether
 * Global's languageModel fileName equals "zh". A loading indicator is shown before loading starts
 * and dismissed when the WebView reports that the page has finished.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Me;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;

public class PolicyActivity extends BaseActivity {

    //生命周期
    //当view载入完成后执行的方法
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        titleView.setTitleText(R.string.policy);
        showLoading();
        WebView webView = findViewById(R.id.web_view);
        // Setting a WebViewClient keeps navigation inside this WebView and supplies the
        // onPageFinished hook that hides the loading indicator.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissLoading();
            }
        });
        // Any fileName other than exactly "zh" gets the second page.
        if (Global.getInstance().languageModel.fileName.equals("zh")) {
            webView.loadUrl("https://policy-host.example/gdpr/f96f1e522a6b41aa8699aae77a7d67fa_1_1.html");
        } else {
            webView.loadUrl("https://policy-host.example/gdpr/2776132a87124c8e9d0d6860bf8410a8_1_2.html");
        }
    }
}
