/*
 * When a popup closes, fades the stored activity's window from 0.3 back to full opacity, so the
 * activity field must be set before dismissal.
 */
package com.elnenor.missionhall.views;

import android.app.Activity;
import android.widget.PopupWindow;

final class CustomPopupWindowDismissListener implements PopupWindow.OnDismissListener
{
	Activity activity;
	@Override
	public void onDismiss()
	{
		CustomPopupWindow.animateWindowAlpha(0.3f,1.0f,activity);
	}
}
