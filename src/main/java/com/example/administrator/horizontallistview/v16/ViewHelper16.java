/*
 * Adds API 16 animation posting on top of ViewHelper14, so postAnimation runs the action on the
 * view's next animation frame.
 */
package com.example.administrator.horizontallistview.v16;

import android.annotation.TargetApi;
import android.view.View;

import com.example.administrator.horizontallistview.v14.ViewHelper14;

public class ViewHelper16 extends ViewHelper14{

	public ViewHelper16(View view) {
		super(view);
	}

	@TargetApi(value=16)
	@Override
	public void postAnimation(Runnable action)
	{
		view.postOnAnimation(action);
	}

}
