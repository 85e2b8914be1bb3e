/*
 * Plays a list of frames. start() decodes the first frame on the calling thread and draws it. Each
 * later frame is queued to ProcessThread, which decodes it on a background HandlerThread and hands
 * it to onFrameReady only after the frame's delay has also passed. onFrameReady swaps in the new
 * bitmap, recycles the old one and queues the next frame, unless the frame waits for a tap. A null
 * frame queued past the end produces onFinish, and stop() releases the thread and the bitmap.
 */
package cn.garmevio.tianutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import cn.garmevio.utils.MakeBmp;

import java.util.ArrayList;

/**
 * 逐帧动画播放
 * 用start()播放、用stop()停止
 */
public class AnimationView extends View
{
	public static class AnimFrameData
	{
		protected static int idCounter = 1;

		public boolean tap = false;
		/**
		 * Each new frame takes the next value of the shared counter, so the first frame created
		 * gets id 2.
		 */
		protected int id = ++idCounter;
		public Object src;
		public long duration;

		public AnimFrameData() {
			super();
		}
		public AnimFrameData(Object src, long duration, boolean tap) {
			super();
			this.src = src;
			this.duration = duration;
			this.tap = tap;
		}
	}

	protected interface ProcessThreadCallback
	{
		public void onFrameReady(AnimFrameData info, Bitmap bmp);
	}

	protected static class ThreadInfo
	{
		/**
		 * A null frame marks the end of playback; it is decoded to nothing and delivered as a null
		 * info.
		 */
		public AnimFrameData frame;
		public long delay;
		public Bitmap bitmap;

		public ThreadInfo(AnimFrameData info, long duration) {
			frame = info;
			delay = duration;
		}
	}

	protected static class  ProcessThread
	{
		protected HandlerThread thread;
		protected Handler workHandler;
		protected Handler uiHandler;
		protected boolean alive;
		protected Context context;
		protected boolean scaledDecode;
		protected ProcessThreadCallback callback;
		protected int pendingCount = 0;
		/**
		 * Frames waiting their turn; only current is in flight at any time.
		 */
		protected ArrayList<ThreadInfo> queue = new ArrayList<ThreadInfo>();
		protected ThreadInfo current;

		public ProcessThread(Context context, boolean scale, ProcessThreadCallback callback)
		{
			this.context = context;
			scaledDecode = scale;
			this.callback = callback;

			thread = new HandlerThread("my_anim_thread");
			thread.start();

			// 在后台线程解码图片，完成后通知UI线程
			workHandler = new Handler(thread.getLooper()) {
				@Override public void handleMessage(Message msg) {
					if (msg.obj != null) {
						Message msg2 = uiHandler.obtainMessage();
						msg2.obj = msg.obj;
						if (msg.obj instanceof ThreadInfo) {
							if (((ThreadInfo)msg.obj).frame != null) {
								((ThreadInfo)msg.obj).bitmap = makeBitmap(ProcessThread.this.context, ((ThreadInfo)msg.obj).frame.src, scaledDecode);
							}
						}
						uiHandler.sendMessage(msg2);
					}
				}
			};
			// Handler() binds to the looper of the constructing thread, so ProcessThread must be
			// built on the UI thread, as start() does.
			uiHandler = new Handler() {
				@Override public void handleMessage(Message msg) {
					if (msg.obj != null) {
						pendingCount--;
						deliverIfReady();
					}
				}
			};

			alive = true;
		}

		public void enqueue(AnimFrameData info, long duration)
		{
			queue.add(new ThreadInfo(info, duration));
			processNext();
		}

		// 等待两件事：延时结束与解码完成
		protected void processNext()
		{
			if (alive && pendingCount == 0 && queue.size() > 0)
			{
				// Example: with a 100 ms delay and a 150 ms decode, the delay runnable brings the
				// count to 1 and the decode message brings it to 0 at 150 ms, which is when the
				// frame is delivered. A 30 ms decode delivers at 100 ms.
				pendingCount = 2;
				current = queue.remove(0);
				uiHandler.postDelayed(new Runnable() {
					@Override public void run() {
						pendingCount--;
						deliverIfReady();
					}
				}, current.delay);
				Message msg = workHandler.obtainMessage();
				msg.obj = current;
				workHandler.sendMessage(msg);
			}
		}

		protected void deliverIfReady()
		{
			if (pendingCount <= 0)
			{
				// current is cleared and the count is zeroed before the callback, because the
				// callback usually calls enqueue. That call needs pendingCount == 0 to start the
				// next frame.
				ThreadInfo info = current;
				current = null;
				pendingCount = 0;
				if (info != null)
				{
					callback.onFrameReady(info.frame, info.bitmap);
				}
				processNext();
			}
		}

		public void release()
		{
			if (thread != null)
			{
				thread.quit();
				thread = null;
			}
			current = null;
			// With alive false, processNext starts nothing more, even if a timer or decode result
			// still arrives afterwards.
			alive = false;
			queue.clear();
		}
	}

	public static interface Callback
	{
		/**
		 * 播放中点击画面时回调
		 */
		public void onNext();

		/**
		 * 所有帧播放完毕
		 */
		public void onFinish();
	}

	protected ArrayList<? extends AnimFrameData> frames;
	protected boolean scaledDecode;
	protected Callback callback;
	protected ProcessThread processThread;
	protected ProcessThreadCallback processThreadCallback;
	protected int frameIndex;
    protected boolean loop = false;
	protected boolean running;
	protected boolean active;
	public AnimFrameData frame;
	public Bitmap frameBitmap;
    public int gravity;
    Matrix matrix = new Matrix();

	public AnimationView(Context context) {super(context);init();}
	public AnimationView(Context context, AttributeSet attrs) {super(context, attrs);init();}
	public AnimationView(Context context, AttributeSet attrs, int defStyle) {super(context, attrs, defStyle);init();}

	protected void init() {
		setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				// While playing, every click reports onNext. Only a tap frame advances. For
				// example, on frame 3 of 5 the click enqueues frame 4 with a 1 ms delay, and on
				// the last frame the click reports onFinish.
				if (running) {
					if (callback != null) callback.onNext();
					if (frame != null && frame.tap) {
						int i = frameIndex + 1;
						if (frames == null || i >= frames.size()) {
							if (callback != null) callback.onFinish();
						}
						else {
							frame = frames.get(i);
							nextFrame(1);
						}
					}
				}
			}
		});

		processThreadCallback = new ProcessThreadCallback() {
			@Override public void onFrameReady(AnimFrameData info, Bitmap bmp) {
				// Once stopped, late results are recycled here instead of being shown. Bitmap
				// sources are returned unchanged by the decoders, so the bitmap recycled here can
				// be the caller's own object.
				if(active) {
                    if (frameBitmap != null) {
                        frameBitmap.recycle();
                        frameBitmap = null;
                    }
					if (info != null) {
						frame = info;
						frameBitmap = bmp;
                        invalidate();
						// A frame with tap set is not followed automatically; playback waits for a
						// click.
						if (!frame.tap) nextFrame(frame.duration);
					}
					else {
						if (callback != null) callback.onFinish();
					}
				}
				else {
					if (bmp != null) bmp.recycle();
				}
			}
		};
	}

    @Override protected void onDraw(Canvas canvas) {
        if (frameBitmap != null && !frameBitmap.isRecycled())
        {
            float sx = 1;
            float sy = 1;
            int tx = 0;
            int ty = 0;

            // With gravity 0, neither mask matches, so the bitmap is drawn unscaled at the
            // top-left corner.
            switch(gravity & Gravity.HORIZONTAL_GRAVITY_MASK)
            {
                case Gravity.FILL_HORIZONTAL:
                    int bw = frameBitmap.getWidth();
                    if (bw > 0) sx = (float)getWidth() / (float)bw;
                    break;
                case Gravity.CENTER_HORIZONTAL:
                    tx = (getWidth() - frameBitmap.getWidth()) / 2;
                    break;
                case Gravity.LEFT:
                    tx = 0;
                    break;
                case Gravity.RIGHT:
                    tx = getWidth() - frameBitmap.getWidth();
                    break;
            }

            switch(gravity & Gravity.VERTICAL_GRAVITY_MASK)
            {
                case Gravity.FILL_VERTICAL:
                    int bh = frameBitmap.getHeight();
                    if (bh > 0) sy = (float)getHeight() / (float)bh;
                    break;
                case Gravity.CENTER_VERTICAL:
                    ty = (getHeight() - frameBitmap.getHeight()) / 2;
                    break;
                case Gravity.TOP:
                    ty = 0;
                    break;
                case Gravity.BOTTOM:
                    ty = getHeight() - frameBitmap.getHeight();
                    break;
            }

            // 只在一个方向上拉伸时，另一方向按同样比例缩放
            if (sx == 1 && sy != 1) {
                sx = sy;
                switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                    case Gravity.CENTER_HORIZONTAL:
                        tx = (getWidth() - (int)(frameBitmap.getWidth() * sx)) / 2;
                        break;
                    case Gravity.RIGHT:
                        tx = getWidth() - (int) (frameBitmap.getWidth() * sx);
                        break;
                }
            }
            else if (sx != 1 && sy == 1) {
                sy = sx;
                switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                    case Gravity.CENTER_VERTICAL:
                        ty = (getHeight() - (int)(frameBitmap.getHeight() * sy)) / 2;
                        break;
                    case Gravity.BOTTOM:
                        ty = getHeight() - (int)(frameBitmap.getHeight() * sy);
                        break;
                }
            }

            matrix.reset();
            matrix.postScale(sx, sy);
            matrix.postTranslate(tx, ty);
            canvas.drawBitmap(frameBitmap, matrix, null);
        }
    }

	public void setFrames(ArrayList<? extends AnimFrameData> frames, Callback callback)
	{
		this.frames = frames;
		// scaledDecode is forced false here and in any running ProcessThread, so frames are
		// decoded through decodeScaled.
		scaledDecode = false;
		this.callback = callback;
		if (processThread != null) processThread.scaledDecode = false;
	}

    public void setGravity(int mode)
    {
        gravity = mode;
        invalidate();
    }

	public void start()
	{
		running = true;
		active = true;
		frameIndex = 0;

		// An empty or null frame list finishes at once without creating the decoder thread.
		if(frames == null || frameIndex >= frames.size()){
			if (callback != null) callback.onFinish();
		} else {
            frame = frames.get(frameIndex);
            if (processThread == null) processThread = new ProcessThread(getContext(), scaledDecode, processThreadCallback);
            // The first frame is decoded on the calling thread so it appears immediately; only
            // later frames go through the background thread.
            frameBitmap = makeBitmap(getContext(), frame.src, scaledDecode);
            invalidate();
			if (!frame.tap) nextFrame(frame.duration);
		}
	}

	protected void nextFrame(long delay)
	{
		frameIndex++;
        // With loop set, the index wraps to 0 and a null end marker is never queued.
        if (loop && frameIndex >= frames.size()) frameIndex = 0;

        if (frames == null || frameIndex >= frames.size())
        {
            // The end marker still waits out delay, so onFinish comes one frame duration after the
            // last frame is shown.
            processThread.enqueue(null, delay);
        }
        else
        {
            processThread.enqueue(frames.get(frameIndex), delay);
        }
	}

	public void stop()
	{
		running = false;
		active = false;
		if(frameBitmap != null) {
			frameBitmap.recycle();
			frameBitmap = null;
		}
		if (processThread != null)
		{
			processThread.release();
			processThread = null;
		}
	}

	protected static Bitmap makeBitmap(Context context, Object src, boolean scale)
	{
		// A true flag decodes at full size through decodeSource; false goes through decodeScaled.
		if (scale)
		{
			return decodeSource(context, src);
		}
		else
		{
			return decodeScaled(context, src);
		}
	}

	protected static Bitmap decodeSource(Context context, Object src)
	{
		// Integer and String sources go through MakeBmpV2 with -1 sizes; a Bitmap is returned as
		// the same object, and any other type yields null.
		if (src instanceof String || src instanceof Integer)
		{
			return MakeBmpV2.createBitmap(context, src, 0, -1, -1, -1, Bitmap.Config.ARGB_8888);
		}
		else if (src instanceof Bitmap)
		{
			return (Bitmap)src;
		}
		return null;
	}

	protected static Bitmap decodeScaled(Context context, Object src)
	{
		if (src instanceof String)
		{
			// The bounds-only pass reads the image size without loading pixels. With resScale 1,
			// the scale is 0.5, so an 800x600 file gives 400x300, and each side is kept at 1 or
			// more.
			float scale =  ShareData.resScale / 2F;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile((String)src, opts);
			// A path whose bounds cannot be read gives null.
			if (opts.outWidth >= 1 && opts.outHeight >= 1)
			{
				float w = (float)opts.outWidth * scale;
				if (w < 1) w = 1;
				float h = (float)opts.outHeight * scale;
				if (h < 1) h = 1;
				Bitmap b1 = MakeBmpV2.createBitmap(context, src, 0, -1, (int)w, (int)h, Bitmap.Config.ARGB_8888);
				if (b1 != null)
				{
					// The intermediate b1 is recycled and b2 is returned in its place.
					Bitmap b2 = MakeBmp.createBitmap(b1, (int)w, (int)h, (byte)2, 0, Bitmap.Config.ARGB_8888);
					b1.recycle();
					return b2;
				}
			}
		}
		else if (src instanceof Integer)
		{
			// Resource ids are not reduced by resScale; they decode as decodeSource would.
			return MakeBmpV2.createBitmap(context, src, 0, -1, -1, -1, Bitmap.Config.ARGB_8888);
		}
		else if (src instanceof Bitmap)
		{
			return (Bitmap)src;
		}
		return null;
	}

}
