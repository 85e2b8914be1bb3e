package com.elnenor.missionhall.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Shows a wallet banner's page in the agreement page's web view: the "data" bundle holds its
 * address ("AdvertiseBanner") and its description ("BannerDesc"), which becomes the title.
 */
public class AdvertiseActivity extends AgreementActivity {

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
}
