// Stand-in for the Facebook SDK (com.facebook), a sign-in service: its start-up call, which
// the stand-in accepts; it needs no set-up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
