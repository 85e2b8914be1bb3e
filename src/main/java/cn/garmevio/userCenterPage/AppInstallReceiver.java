/*
 * On a package-added broadcast, logs the installed package name. When APIConfig.instance exists,
 * it then passes the installed app ids found by LoginBiz to UserIntegralManager.incomeByActionId.
 */
package cn.garmevio.userCenterPage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.login2.LoginBiz;

public class AppInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.getPackageManager();

        // Other actions are ignored. The package name is the scheme-specific part of the intent's
        // data URI.
        if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
            String installedPkg = intent.getData().getSchemeSpecificPart();
            Log.d("AppInstallReceiver", "onReceive: the pkg name -> " + installedPkg);
            if (APIConfig.instance != null) {
                String beautyAppIds = LoginBiz.getInstalledBeautyAppIds(context, "cn.garmevio.jane");
                UserIntegralManager.getInstance(context).incomeByActionId(beautyAppIds);
            }
        }
    }
}
