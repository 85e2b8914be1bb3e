package com.elnenor.missionhall.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnenor.missionhall.Constant.KeyConstant;

/**
 * Shows the mission hall's agreement (help) page, whose address comes in the "data" bundle under
 * KeyConstant.agreementKey.
 */
public class AgreementActivity extends HallBaseActivity {

    protected WebView webView;

    @Override
    protected void initViews() {
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
    }

    @Override
    protected void initData() {
        Bundle data = getIntent().getBundleExtra("data");
        String url = data != null ? data.getString(KeyConstant.agreementKey) : null;
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
            applyBackTransition();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
