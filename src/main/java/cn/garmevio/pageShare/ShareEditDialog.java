package cn.garmevio.pageShare;

import android.app.Dialog;
import android.content.Context;

public class ShareEditDialog extends Dialog 
{
	/**
	 * Passes the given context to Dialog, which reads its theme from it.
	 */
	protected ShareEditDialog(Context context)
	{
		super(context);
	}
}
