package cn.garmevio.pageSignatureV2;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dims a pressed button to 0.5 on ACTION_DOWN (0) and restores it on ACTION_UP (1) or ACTION_CANCEL (3). Returning
 * false lets the click listener still fire.
 */
class PageTouchListener implements View.OnTouchListener
{
	SignaturePage page;

	public boolean onTouch(View v, MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			if (v == this.page.colorLayout) {
				this.page.colorLayout.setAlpha(0.5F);
			} else if (v == this.page.historyLayout) {
				this.page.historyLayout.setAlpha(0.5F);
			} else if (v == this.page.backLayout) {
				this.page.backLayout.setAlpha(0.5F);
			} else if (v == this.page.saveLayout) {
				this.page.saveLayout.setAlpha(0.5F);
			}
		}
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			if (v == this.page.colorLayout) {
				this.page.colorLayout.setAlpha(1.0F);
			} else if (v == this.page.historyLayout) {
				// An empty history goes back to its 0.4 dimmed look.
				if (this.page.historyPanel.hasItems()){
					this.page.historyLayout.setAlpha(1.0F);
				} else {
					this.page.historyLayout.setAlpha(0.4F);
				}
			} else if (v == this.page.backLayout) {
				this.page.backLayout.setAlpha(1.0F);
			} else if (v == this.page.saveLayout) {
				this.page.saveLayout.setAlpha(1.0F);
			}
		}
		return false;
	}
}
