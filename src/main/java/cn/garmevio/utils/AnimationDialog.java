/*
 * Plays a list of frames in a full-screen, non-cancelable dialog and calls back once the list runs
 * out. Show decodes the first frame at once. Each later frame goes through ProcessThread, which
 * decodes it on a worker thread while its delay runs and hands the bitmap to onFrameReady on the
 * calling thread. A frame with hold set waits for a tap. Dismiss stops playback, recycles the
 * shown bitmap and releases the worker.
 */
package cn.garmevio.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cn.garmevio.tianutils.FullScreenDlg;
import cn.garmevio.tianutils.ShareData;
import cn.pocoapp.R;

import java.util.ArrayList;

public class AnimationDialog extends FullScreenDlg
{
	/**
	 * loadFrameBitmap reads source as a file path String, a resource id Integer or a Bitmap.
	 * Duration is the delay in ms before the next frame is requested, and it is not used for hold
	 * frames.
	 */
	public static class AnimFrameData
	{
		protected static int idCounter = 1;

		public Object source;
		public long duration;
		public boolean hold = false;
		protected int id = ++idCounter;
		public AnimFrameData()
		{

		}
		public AnimFrameData(Object src, long duration, boolean hold)
		{
			this.source = src;
			this.duration = duration;
			this.hold = hold;
		}
	}
	public static interface Callback
	{
		public void onFinished();
	}
	public AnimationDialog(Activity activity, Callback callback)
	{
		super(activity, R.style.MyTheme_Dialog_Transparent_Fullscreen);
		this.callback = callback;
		this.setCancelable(false);
		ShareData.init(activity);
		animView = new AnimView(activity);
		this.addView(animView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		animView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only a holding frame reacts to taps. The next frame is requested with a 1 ms
				// delay, so it appears as soon as it is decoded.
				if(playing && animView.frame != null && animView.frame.hold)
				{
					int next = frameIndex + 1;
					if(frames != null && next < frames.size())
					{
						animView.frame = frames.get(next);
						_nextFrame(1);
					}
					else
					{
						AnimationDialog.this.dismiss();
						if(AnimationDialog.this.callback != null) AnimationDialog.this.callback.onFinished();
					}
				}
			}
		});
		processThreadCallback = new ProcessThreadCallback()
		{
			@Override
			public void onFrameReady(AnimFrameData frame, Bitmap bmp)
			{
				// After dismiss, active is false, so a late bitmap is recycled instead of shown.
				if(active)
				{
					// The old bitmap is recycled before the new one replaces it.
					if(animView.bitmap != null)
					{
						animView.bitmap.recycle();
						animView.bitmap = null;
					}
					if(frame != null)
					{
						animView.frame = frame;
						animView.bitmap = bmp;
						animView.invalidate();
						if(!animView.frame.hold)
						{
							_nextFrame(animView.frame.duration);
						}
					}
					else
					{
						// A null frame is the end marker that _nextFrame queues once the index
						// passes the end of the list.
						AnimationDialog.this.dismiss();
						if(AnimationDialog.this.callback != null) AnimationDialog.this.callback.onFinished();
					}
				}
				else
				{
					if(bmp != null) bmp.recycle();
				}
			}
		};
	}
	public void setFrames(ArrayList<AnimFrameData> frames)
	{
		this.frames = frames;
	}
	public void setAlignment(int alignment)
	{
		if(animView != null)
		{
			// These bits are read by onDraw; for example, 0x44 puts the bitmap at the bottom
			// right.
			animView.gravity = alignment;
			animView.invalidate();
		}
	}

	@Override
	public void show()
	{
		super.show();
		_startAnim();
	}
	protected void _startAnim()
	{
		playing = true;
		active = true;
		frameIndex = 0;
		// A null or empty list dismisses at once and still reports onFinished.
		if(frames != null && frameIndex < frames.size())
		{
			animView.frame = frames.get(frameIndex);
			// ProcessThread builds its result handler on this thread, so later frames come back on
			// the thread that calls show. The first frame is decoded right here.
			if(processThread == null) processThread = new ProcessThread((Activity)animView.getContext(), processThreadCallback);
			animView.bitmap = loadFrameBitmap(this.getContext(), animView.frame.source);
			animView.invalidate();
			if(!animView.frame.hold)
			{
				_nextFrame(animView.frame.duration);
			}
		}
		else
		{
			AnimationDialog.this.dismiss();
			if(AnimationDialog.this.callback != null) AnimationDialog.this.callback.onFinished();
		}
	}
	protected void _nextFrame(long delay)
	{
		// Example: with 3 frames, the call made while showing index 2 moves the index to 3 and
		// queues null, which ends playback after the delay.
		frameIndex ++;
		if(frames != null && frameIndex < frames.size())
		{
			processThread.enqueue(frames.get(frameIndex), delay);
		}
		else
		{
			processThread.enqueue(null, delay);
		}
	}
	@Override
	public void dismiss()
	{
		_stopAnim();
		super.dismiss();
	}
	protected void _stopAnim()
	{
		playing = false;
		active = false;
		if(animView != null && animView.bitmap != null)
		{
			animView.bitmap.recycle();
			animView.bitmap = null;
		}
		if(processThread != null)
		{
			// Released only once; processThread stays null until the next _startAnim.
			processThread.release();
			processThread = null;
		}
	}
	/**
	 * For a path, the bounds are read first and MakeBmp builds the image at its size times
	 * ShareData.resScale / 2, at least 1x1, so 800x600 with resScale 1.5 gives 600x450. A resource
	 * id goes through MakeBmp directly, a Bitmap is returned as is, and other types or an
	 * unreadable path give null.
	 */
	protected static Bitmap loadFrameBitmap(Context context, Object source)
	{
		Bitmap bmp = null;
		if(source instanceof String)
		{
			float scale = ShareData.resScale / 2;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile((String)source, options);
			if(options.outWidth >= 1 && options.outHeight >= 1)
			{
				float width = options.outWidth * scale;
				if(width < 1) width = 1;
				float height = options.outHeight * scale;
				if(height < 1) height = 1;
				Bitmap temp = MakeBmp.createBitmap(context, source, 0, -1, (int)width, (int)height, Bitmap.Config.ARGB_8888);
				if(temp != null)
				{
					bmp = MakeBmp.createBitmap(temp, (int)width, (int)height, 2, 0, Bitmap.Config.ARGB_8888);
					temp.recycle();
				}
			}
		}
		else if(source instanceof Integer)
		{
			bmp = MakeBmp.createBitmap(context, source, 0, -1, -1, -1, Bitmap.Config.ARGB_8888);
		}
		else if(source instanceof Bitmap)
		{
			bmp = (Bitmap)source;
		}
		return(bmp);
	}

	protected ArrayList<AnimFrameData> frames;
	/**
	 * Index of the frame last requested; onClick and _nextFrame step it by one.
	 */
	protected int frameIndex;
	protected Callback callback;
	protected boolean playing;
	protected boolean active;
	protected ProcessThread processThread;
	protected ProcessThreadCallback processThreadCallback;
	protected AnimView animView;

	protected static interface ProcessThreadCallback
	{
		public void onFrameReady(AnimFrameData frame, Bitmap bmp);
	}
	/**
	 * result is written on the worker thread and read on the result handler's thread after the
	 * message carrying this object arrives.
	 */
	protected static class ThreadInfo
	{
		public AnimFrameData frame;
		public long delay;
		public Bitmap result;

		public ThreadInfo(AnimFrameData frame, long delay)
		{
			this.frame = frame;
			this.delay = delay;
		}
	}
	protected static class ProcessThread
	{
		protected Activity activity;
		protected HandlerThread workThread;
		protected Handler workHandler;
		protected Handler resultHandler;
		protected ProcessThreadCallback callback;
		protected ArrayList<ThreadInfo> queue;
		protected ThreadInfo current;
		/**
		 * Each request waits for two events, its delay and its decode; a new request starts only
		 * when this is 0.
		 */
		protected int pending = 0;
		protected boolean running;

		public ProcessThread(Activity activity, ProcessThreadCallback callback)
		{
			this.activity = activity;
			this.callback = callback;
			queue = new ArrayList<ThreadInfo>();
			workThread = new HandlerThread("my_anim_thread");
			workThread.start();
			workHandler = new Handler(workThread.getLooper()){
				@Override
				public void handleMessage(Message msg)
				{
					// The same ThreadInfo is forwarded after decoding. A null frame is forwarded
					// undecoded, so the end marker still counts down.
					if(msg.obj != null)
					{
						Message temp = resultHandler.obtainMessage();
						temp.obj = msg.obj;
						if(msg.obj instanceof ThreadInfo && ((ThreadInfo)msg.obj).frame != null)
						{
							((ThreadInfo)msg.obj).result = loadFrameBitmap(ProcessThread.this.activity, ((ThreadInfo)msg.obj).frame.source);
						}
						resultHandler.sendMessage(temp);
					}
				}
			};
			// Built without a Looper argument, this handler uses the Looper of the thread running
			// this constructor.
			resultHandler = new Handler(){
				@Override
				public void handleMessage(Message msg)
				{
					if(msg.obj != null)
					{
						pending --;
						onFrameDone();
					}
				}
			};
			running = true;
		}
		public void enqueue(AnimFrameData frame, long delay)
		{
			queue.add(new ThreadInfo(frame, delay));
			processNext();
		}
		protected void processNext()
		{
			if(running && pending == 0 && queue.size() > 0)
			{
				// a frame is delivered once both the delay and the decoding have finished
				pending = 2;
				current = queue.remove(0);
				// Example: with a 100 ms delay and a 300 ms decode, the frame arrives after 300
				// ms; with a 50 ms decode, it arrives after 100 ms.
				resultHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						pending --;
						onFrameDone();
					}
				}, current.delay);
				Message msg = workHandler.obtainMessage();
				msg.obj = current;
				workHandler.sendMessage(msg);
			}
		}
		protected void onFrameDone()
		{
			// pending is reset before the callback, so a frame queued from inside onFrameReady
			// starts at once.
			if(pending <= 0)
			{
				ThreadInfo info = current;
				current = null;
				pending = 0;
				if(info != null)
				{
					callback.onFrameReady(info.frame, info.result);
				}
				processNext();
			}
		}
		public void release()
		{
			// Stops new requests and clears current, so delay or result messages that arrive
			// afterwards find no request and call nothing back.
			if(workThread != null)
			{
				workThread.quit();
				workThread = null;
			}
			current = null;
			running = false;
			queue.clear();
		}
	}
	protected static class AnimView extends View
	{
		public AnimFrameData frame;
		public Bitmap bitmap;
		public int gravity;

		public AnimView(Context context)
		{
			super(context);
		}
		public AnimView(Context context, AttributeSet attrs)
		{
			super(context, attrs);
		}
		public AnimView(Context context, AttributeSet attrs, int defStyle)
		{
			super(context, attrs, defStyle);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			if(bitmap != null && !bitmap.isRecycled())
			{
				int x = 0;
				int y = 0;
				// horizontal bits: 0 center, 2 left, 4 right
				switch(gravity & 0x6)
				{
					case 0:
						x = (this.getWidth() - bitmap.getWidth()) / 2;
						break;
					case 2:
						x = 0;
						break;
					case 4:
						x = this.getWidth() - bitmap.getWidth();
						break;
					default:
						x = 0;
						break;
				}
				// vertical bits: 0 center, 0x40 bottom, otherwise top
				switch(gravity & 0x60)
				{
					case 0:
						y = (this.getHeight() - bitmap.getHeight()) / 2;
						break;
					case 0x40:
						y = this.getHeight() - bitmap.getHeight();
						break;
					default:
						break;
				}
				System.out.println("x = " + x + ", y = " + y);
				canvas.drawBitmap(bitmap, x, y, null);
			}
		}
	}
}
