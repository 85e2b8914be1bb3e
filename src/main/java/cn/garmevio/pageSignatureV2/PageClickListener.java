/*
 * Routes clicks on the signature page's toolbar, mask and close button to page actions, tracking
 * an event for most of them first.
 */
package cn.garmevio.pageSignatureV2;

import android.view.View;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.statistics.TongJi;

class PageClickListener implements View.OnClickListener {
	SignaturePage page;

	public void onClick(View v) {
		if (v == this.page.eraserLayout) {
			TongJi.trackEvent("添加----编辑签名----橡皮擦");
			this.page.playEraserAnimation();
			this.page.aSignaturePadv.clear();
		} else if (v == this.page.colorLayout) {
			TongJi.trackEvent("添加----编辑签名----签名颜色");
			this.page.colorMode = true;
			this.page.showPanel();
		} else if (v == this.page.historyLayout) {
			// History opens only when the panel has items; otherwise the tap does nothing.
			if (this.page.historyPanel.hasItems()){
				TongJi.trackEvent("添加----编辑签名----历史签名");
				this.page.colorMode = false;
				this.page.showPanel();
			}
		} else if (v == this.page.backLayout) {
			TongJi.trackEvent("添加----编辑签名----返回");
			this.page.release();
			MainActivity.instance.onBackPressed();
		} else if (v == this.page.saveLayout) {
			TongJi.trackEvent("添加----编辑签名----保存签名");
			this.page.historyPanel.recycleBitmaps();
			// The current time in milliseconds names the saved entity inside a fixed relative
			// history folder.
			String name = String.valueOf(System.currentTimeMillis());
			LineEntity entity = this.page.aSignaturePadv.toLineEntity("PocoJane/appdata/signature/history/", name, false);
			this.page.aSignaturePadv.getSavePicPath();
			// The listener is called before release(), because release() clears it.
			this.page.notifyFinish(entity);
			this.page.colorMode = false;
			this.page.release();
			MainActivity.instance.onBackPressed();

		} else if ((v == this.page.maskLayout) || (v == this.page.closeButton)) {
			this.page.hidePanel();
		}
	}
}
