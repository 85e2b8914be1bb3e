package cn.garmevio.business.puzzle;

import android.os.Handler;
import android.os.Message;

import cn.garmevio.bmp.cache.XqBitmap;

/**
 * Only message 1 is handled. Its obj is applied as the overlay of runnable's owner, using
 * runnable's effDefault. runnable must be set before any message arrives.
 */
class PolygonPuzzlesView$MaskFgTaskRunnble$1 extends Handler
{
    PolygonPuzzlesView.MaskFgTaskRunnble runnable;

    @Override
    public void handleMessage(Message message)
    {
        if (message.what == 1){
            XqBitmap bitmap = (XqBitmap)message.obj;
            runnable.owner.setOverlayBitmap(bitmap, runnable.effDefault);
        }
    }
}
