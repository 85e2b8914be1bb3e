// Stand-in for the iResearch app tracker (cn.com.iresearch.mapptracker), which no registry serves.
// It accepts the app's set-up and session events and sends nothing anywhere.
package cn.com.iresearch.mapptracker;

import android.content.Context;

public final class IRMonitor {
    private static final IRMonitor INSTANCE = new IRMonitor();

    private IRMonitor() {
    }

    public static IRMonitor getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appKey, String uid, boolean debug, String extra) {
    }

    public void setAppChannel(Context context, String channel) {
    }

    public void onResume(Context context) {
    }

    public void onPause(Context context) {
    }
}
