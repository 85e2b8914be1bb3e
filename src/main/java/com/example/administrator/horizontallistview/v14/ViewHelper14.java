/*
 * Overrides the base helper to call the view's own setScrollX (API 14) and isHardwareAccelerated
 * (API 11) directly on the view held by the base class.
 */
package com.example.administrator.horizontallistview.v14;

import android.annotation.TargetApi;
import android.view.View;

import com.example.administrator.horizontallistview.ViewHelperFactory;

public class ViewHelper14 extends ViewHelperFactory.ViewHelperDefault {

	public ViewHelper14(View view) {
		super(view);
	}

	@TargetApi(value=14)
	@Override
	public void setHorizontalScroll(int pX) {
		view.setScrollX(pX);
	}
	
	@TargetApi(value=11)
	@Override
	public boolean isHardwareAccelerated() {
		return view.isHardwareAccelerated();
	}

}
