// Stand-in for Baidu auto-update (com.baidu.autoupdatesdk): the app's receiver of a check's outcome.
package com.baidu.autoupdatesdk;

public interface CPCheckUpdateCallback {
    void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall);
}
