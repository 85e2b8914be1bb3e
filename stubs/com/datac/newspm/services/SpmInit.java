// Stand-in for the SPM statistics SDK (com.datac.newspm), which no registry serves. It accepts the
// app's start call and sends nothing anywhere.
package com.datac.newspm.services;

import android.content.Context;

public final class SpmInit {
    private static SpmInit instance;

    private SpmInit() {
    }

    public static synchronized SpmInit getInstance(Context context) {
        if (instance == null) {
            instance = new SpmInit();
        }
        return instance;
    }

    public void startSPM(String deviceId) {
    }
}
