/*
 * Shows an Android toast built from the context, text and duration fields each time it runs.
 */
package cn.garmevio.blogcore;

import android.content.Context;
import android.widget.Toast;

final class ToastRunnable implements Runnable
{
	int duration;
	String text;
	Context context;
	
	@Override
	public void run() 
	{
		Toast.makeText(context, text, duration).show();
	}
	
}
