package com.elnenor.missionhall.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a wallet banner's page: the "data" bundle holds its address ("AdvertiseBanner") and its
 * description ("BannerDesc"), which becomes the title.
 */
public class AdvertiseActivity extends HallBaseActivity {

    private WebView webView;

    @Override
    protected void initViews() {
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
    }

    @Override
    protected void initData() {
        Bundle data = getIntent().getBundleExtra("data");
        if (data == null) {
            return;
        }
        String desc = data.getString("BannerDesc");
        if (!TextUtils.isEmpty(desc)) {
            setTitle(desc);
        }
        String link = data.getString("AdvertiseBanner");
        if (!TextUtils.isEmpty(link)) {
            webView.loadUrl(link);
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
