package cn.garmevio.pageModelList;

import android.os.Handler;
import android.os.HandlerThread;

public class ThreadUtils {
	private ThreadUtils(){}
	
	private static final Object sLock = new Object();
	public static final String TAG = ThreadUtils.class.getSimpleName();
	private static Handler sHandler;
	/**
	 * Lazily starts one shared background HandlerThread; the lock and second null check keep
	 * concurrent first callers from starting two.
	 */
	public static Handler getHandler(){
		if(sHandler == null){
			synchronized (sLock){
				if(sHandler == null){
					HandlerThread ht = new HandlerThread(TAG);
					ht.start();
					sHandler = new Handler(ht.getLooper());
				}
			}
		}
		return sHandler;
	}
	public static void release(){
		if(sHandler != null){
			// Passing null drops every pending callback and message, whatever its token.
			sHandler.removeCallbacksAndMessages(null);
			sHandler = null;
		}
	}
}
