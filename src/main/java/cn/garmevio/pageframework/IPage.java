/*
 * Contract between a page view and the activity hosting it: restore and close hooks, plus
 * forwarded lifecycle, back, key and result events that report back a boolean.
 */
package cn.garmevio.pageframework;

import android.content.Intent;
import android.view.KeyEvent;

public interface IPage {
	void onRestore();
	void onClose();

	boolean handleBack();
	boolean onActivityResumed();
	boolean onActivityPaused();
	boolean onActivityStarted();
	boolean onActivityStopped();
	boolean onActivityDestroyed();
	boolean onActivityKeyDown(int keycode, KeyEvent event);
	boolean onActivityKeyUp(int keyCode, KeyEvent event);
	boolean onActivityResult_2(int requestCode, int resultCode, Intent data);
}
