/*
 * Lazily starts one shared background HandlerThread and hands out its Handler. release() drops
 * queued work and quits the looper, so a later getHandler() builds a fresh thread.
 */
package cn.garmevio.pageModelList;

import android.os.Handler;
import android.os.HandlerThread;

public class ThreadUtils {
	private ThreadUtils(){}
	
	private static final Object sLock = new Object();
	public static final String TAG = ThreadUtils.class.getSimpleName();
	private static volatile Handler sHandler;
	public static Handler getHandler(){
		// The volatile field is read once into a local, so no lock is taken once the handler
		// exists.
		Handler h = sHandler;
		if(h == null){
			synchronized (sLock){
				h = sHandler;
				if(h == null){
					HandlerThread ht = new HandlerThread(TAG);
					ht.start();
					h = new Handler(ht.getLooper());
					sHandler = h;
				}
			}
		}
		return h;
	}
	public static void release(){
		synchronized (sLock){
			if(sHandler != null){
				sHandler.removeCallbacksAndMessages(null);
				sHandler.getLooper().quit();
				sHandler = null;
			}
		}
	}
}
