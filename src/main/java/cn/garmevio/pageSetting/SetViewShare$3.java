/*
 * Dialog button handler that only writes a verbose log line with shareView's qqBound flag, so
 * shareView must be set before any click.
 */
package cn.garmevio.pageSetting;

import android.content.DialogInterface;

import cn.garmevio.apiManage.utils.log.PLog;

class SetViewShare$3 implements DialogInterface.OnClickListener
{
    SetViewShare shareView;

    public void onClick(DialogInterface dialog, int which)
    {
        PLog.verbose("settingqq", "解除QQ空间绑定  qqBtn2 ---> isQQBind = " + shareView.qqBound);
    }
}
