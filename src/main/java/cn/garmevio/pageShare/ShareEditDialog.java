package cn.garmevio.pageShare;

import android.app.Dialog;

public class ShareEditDialog extends Dialog 
{
	/**
	 * Passes a null context to Dialog.
	 */
	protected ShareEditDialog()
	{
		super(null);
	}
}
