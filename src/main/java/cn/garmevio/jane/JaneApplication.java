/*
 * Application entry point that runs one-time setup before any activity starts. It stores a static
 * instance, then configures the API layer for the build environment, the crash handler, phone
 * tools, the image loader, share keys and user info, and last installs leak watching. sInstance is
 * set first because the later steps get their context through getAppContext.
 */
package cn.garmevio.jane;

import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.ConfigIni;
import cn.garmevio.config.ImageLoaderConfig;
import cn.garmevio.config.ShareConfig;
import cn.garmevio.exception.CaughtExceptionHandler;
import cn.garmevio.exception.LeakWatcher;
import cn.garmevio.myShare.ShareManager2;
import cn.garmevio.pageAbout.PhoneTools;
import cn.garmevio.userCenterPage.UserInfoLoader;
import cn.garmevio.utils.Utils;

import com.nostra13.universalimageloader.core.ImageLoader;

public class JaneApplication extends MultiDexApplication {
    private static JaneApplication sInstance;
    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        Log.i("JaneApplication","JaneApplication onCreate: ");
        initApi();
        initExceptionHandler();
        PhoneTools.init(getAppContext());
        initImageLoader();
        ShareConfig.refreshShareKeys(getAppContext());
        ShareManager2.initBlogConfig();

        UserInfoLoader.getInstance(getAppContext());
        LeakWatcher.install(this);
    }

    private void initExceptionHandler() {
        new CaughtExceptionHandler().init(getAppContext());
    }

    private void initApi(){
        PLog.enabled = false;
        APIConfig.initForEnvironment(this, Utils.getAppChannel(this), ConfigIni.buildEnv);
    }

    private void initImageLoader(){
        ImageLoader.getInstance().init(ImageLoaderConfig.getLoaderConfig(getAppContext()));
    }

    public static Context getAppContext() {
        // Throws NullPointerException if called before onCreate has run, because sInstance is
        // still null then.
        return sInstance.getApplicationContext();
    }
}
