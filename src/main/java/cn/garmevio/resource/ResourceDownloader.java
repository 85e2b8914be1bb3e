/*
 * Downloads batches of URLs to local files on one dedicated HandlerThread. enqueue posts a Task as
 * message 1, and the worker downloads each URL into one shared temp file and renames it to the
 * matching local path. Progress, completion and failure are sent through a CallbackHandler, which
 * delivers them on its own Looper. Tasks run one at a time in enqueue order, which the shared temp
 * file depends on; message 2 releases the network core and the thread.
 */
package cn.garmevio.resource;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import cn.garmevio.tianutils.NetCore2;

import java.io.File;

public class ResourceDownloader {

	protected static final Object lock = new Object();
	public static int fileIndex = 1;

	protected NetCore2 netCore;
	protected HandlerThread workThread;
	protected Handler workHandler;
	protected CallbackHandler callback;
	protected String tempFilePath;

	public ResourceDownloader(Context context, String filePath, CallbackHandler callback) {
		netCore = this.createNetCore(context);
		netCore.connectTimeout = 40000;
		netCore.readTimeout = 40000;
		this.callback = callback;
		// A null or empty folder falls back to the external storage root, and a trailing separator
		// is added so the temp name joins correctly.
		if(filePath == null || filePath.equals("")) filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		if(!filePath.endsWith(File.separator)) filePath = filePath + File.separator;
		// The static counter plus the creating thread's id gives each downloader its own temp
		// file, which every URL of every task reuses.
		tempFilePath = filePath + (fileIndex++) + "_" + Thread.currentThread().getId() + ".tmp";

		workThread = new HandlerThread("cn_garmevio_ResourceDownloader"+fileIndex);
		workThread.start();
		workHandler = new Handler(workThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
					case 1: {
						boolean complete = true;
						Task task = (Task)msg.obj;
						// Null arrays, an empty URL list or mismatched lengths fail the task
						// without downloading anything.
						if(task.urls != null && task.localPaths != null && task.urls.length > 0 && task.urls.length == task.localPaths.length) {
							NetCore2 n = getNetCore();
							if(n != null) {
								NetCore2.NetMsg result = null;
								// The range is split evenly per URL: with 4 URLs, URL i=1 reports
								// progress 25 to 50.
								float pStep = 100f / task.urls.length;
								for(int i = 0; i < task.urls.length; i++) {
									// Blank URLs are skipped without a range message, and result
									// keeps the previous URL's outcome.
									if(task.urls[i] != null && !task.urls[i].equals("")) {
										if(callback != null) callback.sendProgressRange(task, (int)(i * pStep), (int)((i + 1) * pStep));
										result = n.downloadFile(task.urls[i], null, tempFilePath, callback);
										if(result != null && result.statusCode == 200) {
											// The static lock serialises renames across all
											// downloader instances.
											synchronized(lock) {
												File temp = new File(tempFilePath);
												File target = new File(task.localPaths[i]);
												if(temp != null && target != null) {
													if(!temp.renameTo(target)) {
														result.statusCode = -1;
														break;
													}
												}else {
													result.statusCode = -1;
													break;
												}
											}
										}else {
											break;
										}
									}
								}
								// Success depends on the last attempted download ending with 200;
								// when every URL is blank, result stays null and the task fails.
								if(task.urls.length > 0 && (result == null || result.statusCode != 200)) complete = false;
							}else {
								complete = false;
							}
						}else {
							complete = false;
						}
						// Read once into a local so a single outcome callback is sent, even if
						// release clears the field meanwhile.
						CallbackHandler cb = callback;
						if(!complete) {
							if(cb != null) cb.sendFailed(task);
						}else {
							if(cb != null) cb.sendComplete(task);
						}
						break;
					}
					case 2: {
						release();
						break;
					}
				}
			}
		};
	}

	protected NetCore2 createNetCore(Context context) {
		return new NetCore2();
	}

	public void enqueue(Task task) {
		Handler h = workHandler;
		if(h != null && task != null) {
			Message msg = h.obtainMessage();
			msg.what = 1;
			msg.obj = task;
			h.sendMessage(msg);
		}
	}

	/**
	 * Shares the instance monitor with release, so the worker never sees netCore while it is being
	 * released.
	 */
	protected synchronized NetCore2 getNetCore() {
		return netCore;
	}

	public synchronized void release() {
		if(netCore != null) {
			netCore.release();
			netCore = null;
		}
		if(workThread != null) {
			workThread.quit();
			workThread = null;
		}
		// Clearing the handler makes enqueue drop any later tasks.
		workHandler = null;
		callback = null;
	}

	public static class Task {

		public static int idSeed = 1;

		public static int nextId() {
			// Pre-increments, so the first task id is 2.
			return ++idSeed;
		}

		public int taskId;
		public String[] urls;
		public String[] localPaths;
		public IDownload listener;

		public Task() {
			this.taskId = nextId();
		}
	}

	public static abstract class CallbackHandler extends Handler {

		protected int startProgress;
		protected int endProgress;
		protected Task currentTask;

		public CallbackHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
				case 1024 * 64: {	//开始下载
					startProgress = msg.arg1;
					endProgress = msg.arg2;
					currentTask = (Task)msg.obj;
					break;
				}
				case 1024 * 16: {	//下载完成
					onComplete((Task)msg.obj);
					// Clearing the task makes progress messages that arrive after completion get
					// ignored.
					currentTask = null;
					break;
				}
				case 1024 * 32: {	//下载失败
					onFailed((Task)msg.obj);
					currentTask = null;
					break;
				}
				case 1024 * 4: {	//下载进度
					if(currentTask != null) {
						// Maps a 0–100 percentage into the current range: with range 25–50 and
						// arg1 40, this gives 25 + 25 * 40 / 100 = 35.
						onProgress(currentTask, startProgress + (endProgress - startProgress) * msg.arg1 / 100);
					}
					break;
				}
			}
		}

		public void sendProgressRange(Task task, int start, int end) {
			Message msg = obtainMessage();
			msg.what = 1024 * 64;
			msg.arg1 = start;
			msg.arg2 = end;
			msg.obj = task;
			this.sendMessage(msg);
		}

		public void sendComplete(Task task) {
			Message msg = obtainMessage();
			msg.what = 1024 * 16;
			msg.obj = task;
			this.sendMessage(msg);
		}

		public void sendFailed(Task task) {
			Message msg = obtainMessage();
			msg.what = 1024 * 32;
			msg.obj = task;
			this.sendMessage(msg);
		}

		public abstract void onComplete(Task task);
		public abstract void onFailed(Task task);
		public abstract void onProgress(Task task, int progress);
	}
}
