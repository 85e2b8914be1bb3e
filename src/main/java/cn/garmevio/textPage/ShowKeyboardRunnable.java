/*
 * Toggles the soft keyboard with SHOW_FORCED through the input method service of layout's context;
 * layout must be set before run.
 */
package cn.garmevio.textPage;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * toggle soft keyboard.
 */
class ShowKeyboardRunnable implements Runnable
{
	TextAddLayout layout;
	
	@Override
	public void run()
	{
		InputMethodManager imm = (InputMethodManager) layout.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		if(imm != null)
		{
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
	}
}
