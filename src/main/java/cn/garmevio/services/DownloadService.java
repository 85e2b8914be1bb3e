package cn.garmevio.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.utils.DebugUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadService extends Service {

    private static String TAG = "DownloadService";

    private static Context context;
    private static boolean debugEnabled = true;
    private Handler handler = new Handler();
    private List<String> pendingNames = null;
    private int counter = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        initialize(this, null);
    }

    public interface Listener {
    }

    public void initialize(Context context, Intent intent) {
        DownloadService.context = context;
        pendingNames = new ArrayList<String>();
        PLog.verbose("model", " 开启服务下载 ");
        PLog.verbose(TAG, " onCreate() ");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PLog.verbose(TAG, " onActivityStarted(Intent intent, int startId) ");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return false;
    }

    @Override
    public void onRebind(Intent intent) {

    }

    @Override
    public void onDestroy() {
        DebugUtils.sendDebugBroadcast(context, debugEnabled, "退出下载服务");
        PLog.verbose(TAG, "onActivityDestroyed() ");
        DownloadService.context = null;

    }


}
