/*
 * Lets a screen report the view it returns to when going back.
 */
package cn.garmevio.pageSetting;

import android.view.View;

public interface ViewRecordInterface
{
	public View getPreView();
}
