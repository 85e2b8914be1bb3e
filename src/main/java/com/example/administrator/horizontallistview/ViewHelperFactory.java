package com.example.administrator.horizontallistview;

import android.os.Build;
import android.view.View;

import com.example.administrator.horizontallistview.v14.ViewHelper14;
import com.example.administrator.horizontallistview.v16.ViewHelper16;

/**
 * Picks the helper for the running API level: the list scrolls and animates through it.
 */
public class ViewHelperFactory {

	public static ViewHelperDefault create(View view) {
		if (Build.VERSION.SDK_INT >= 16) {
			return new ViewHelper16(view);
		}
		if (Build.VERSION.SDK_INT >= 14) {
			return new ViewHelper14(view);
		}
		return new ViewHelperDefault(view);
	}

	/**
	 * What every API level has: scrollTo, post, and no hardware acceleration.
	 */
	public static class ViewHelperDefault {
		protected View view;

		public ViewHelperDefault(View view) {
			this.view = view;
		}

		public void setHorizontalScroll(int x) {
			view.scrollTo(x, view.getScrollY());
		}

		public boolean isHardwareAccelerated() {
			return false;
		}

		public void postAnimation(Runnable action) {
			view.post(action);
		}
	}
}
