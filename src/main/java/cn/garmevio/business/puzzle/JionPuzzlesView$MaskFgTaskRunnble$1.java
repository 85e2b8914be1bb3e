/*
 * On message code 1, passes the message's XqBitmap and the task's refresh flag to the task owner's
 * setForegroundBitmap; other codes are ignored.
 */
package cn.garmevio.business.puzzle;

import android.os.Handler;
import android.os.Message;

import cn.garmevio.bmp.cache.XqBitmap;

class JionPuzzlesView$MaskFgTaskRunnble$1 extends Handler
	{
		JionPuzzlesView.MaskFgTaskRunnble task;

		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what == 1)
			{
				XqBitmap bmp = (XqBitmap)msg.obj;
				task.owner.setForegroundBitmap(bmp, task.needRefresh);
			}
		}
	}
