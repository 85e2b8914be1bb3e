/*
 * Routes the share-lock page's clicks: the preview or its background exits the first view when
 * unlockState is 1 and starts the style download when it is 2; close sets exitRequested before
 * exiting; the second view's button returns to the first view.
 */
package cn.garmevio.business.share;

import android.view.View;

import cn.garmevio.apiManage.utils.log.PLog;

class UnlockClickListener implements View.OnClickListener {

    UnlockSharePage page;

    @Override
    public void onClick(View v) {
        if (v == page.unlockBgButton || v == page.unlockPreview) {
            PLog.verbose(page.logTag, "click ----mUnlockBg  or  mUnlockPre");
            if (page.unlockState == 1) {

                page.exitFirstView2();

            } else if (page.unlockState == 2) {
                PLog.verbose(page.logTag, "mUnlockState == NEEDDOWN ");
                page.downloadStyleRes(page.templatePreview, page.unlockPreview, true);
            }
        } else if (v == page.backButton) {
            PLog.verbose(page.logTag, "click ----mBack");
            page.exitRequested = true;
            page.exitFirstView2();
        } else if (v == page.secondButton) {
            page.exitSecondView(true);
        }
    }
}
