/*
 * A zoomable image view. setSource takes a file path or a Bitmap: a GIF (unless gifAsJpgOrPng) is
 * decoded into a looping Movie with hardware acceleration off, and anything else becomes a ShapeEx
 * bitmap fitted by fitShapeToView. The touch callbacks from BaseViewV3 drag and pinch the shape
 * from base values stored by setMoveBase and resetPinchBase. On release, onTouchUp works out a
 * clamped scale and position and either snaps to them or starts the tween, which onDraw advances
 * each frame through the start and delta fields. recycleResources frees the bitmap and clears
 * shape, movie and source.
 */
package cn.garmevio.ImageBrowserPage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Configure;
import cn.garmevio.config.ImageLoaderConfig;
import cn.garmevio.graphics.ShapeEx;
import cn.garmevio.transitions.TweenLite;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.DebugUtils;
import cn.garmevio.utils.ImageUtils;
import cn.garmevio.utils.MakeBmp;
import cn.garmevio.utils.Utils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

public class SimplePreviewV2 extends BaseViewV3
{
	/**
	 * Last value given to setSource. A bitmap that is this same object is never recycled here,
	 * because it belongs to the caller.
	 */
	public Object source;
	/**
	 * When true, GIF files take the static-bitmap path like JPG or PNG.
	 */
	public boolean gifAsJpgOrPng;
	/**
	 * animDuration is passed to tween.init and animDelay to tween.start for the settle animation
	 * after release.
	 */
	public int animDelay = 18;
	public int animDuration = 400;
	/**
	 * Margin in px kept on each side when fitting and clamping; (spaceSize << 1) is both sides
	 * together.
	 */
	public int spaceSize = 5;
	public int maxSize = 1;

	/**
	 * True from touch down until release; while set, onDraw does not advance the tween.
	 */
	protected boolean touching;
	protected PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);//为绘制区域添加抗锯齿
	protected Paint paint = new Paint();
	protected Matrix matrix = new Matrix();

	protected ShapeEx shape;
	protected TweenLite tween;
	/**
	 * Snapshot taken at release; each frame onDraw sets value = start + percent * delta. Example:
	 * startScale 3 and deltaScale -1 give scale 2.5 at percent 0.5.
	 */
	protected float startScale;
	protected float startX;
	protected float startY;
	protected float deltaScale;
	protected float deltaX;
	protected float deltaY;
	/**
	 * 1, 2 or 3 as accepted by setFitMode; it decides the fit scale in fitShapeToView and when a
	 * GIF is scaled.
	 */
	protected int fitMode;

	protected Movie movie;
	/**
	 * Zero means the current movie has not been drawn yet; the first frame stamps the uptime here.
	 */
	protected long gifStartTime;

	private Context context;

	public SimplePreviewV2(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public SimplePreviewV2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		init();
	}

	public SimplePreviewV2(Context context)
	{
		super(context);
		this.context = context;
		init();
	}

	public int getDef_space_size() {
		return spaceSize;
	}

	public void setDef_space_size(int def_space_size) {
		this.spaceSize = def_space_size;
	}

	public int getDef_max_size() {
		return maxSize;
	}

	public void setDef_max_size(int def_max_size) {
		this.maxSize = def_max_size;
	}

	/**
	 * Defaults: fit mode 2 and touch on. The shared ImageLoader is set up from the loader config
	 * only when context is non-null.
	 */
	@Override
	protected void init()
	{
		setFitMode(2);
		tween = new TweenLite();
		touchEnabled = true;

		if (context != null){
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfig.getLoaderConfig(context));
		}
	}

	public void setGifAsJpgOrPng(boolean gifAsJpgOrPng)
	{
		this.gifAsJpgOrPng = gifAsJpgOrPng;
	}

	private ImageLoader imageLoader;
	/**
	 * A null path is ignored. A String is probed for its MIME type, a Bitmap is used as is, and an
	 * Integer only triggers a redraw. source is replaced before decoding even when nothing loads.
	 */
	public void setSource(Object path)
	{
		if (path != null)
		{
			// The old source is kept so that a caller-supplied Bitmap from an earlier call is not
			// recycled below.
			Object oldSource = this.source;
			this.source = path;

			if (path instanceof String)
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
				if (options == null)
				{
					return;
				}
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile((String)path, options);
				// No MIME type (for example an unreadable path): nothing is loaded, and the
				// previous shape or movie remains.
				if (options.outMimeType == null || options.outMimeType.equals(""))
				{
				}
				else if (!gifAsJpgOrPng && options.outMimeType.equals("image/gif"))
				{
					// A null shape makes onDraw take the movie path.
					if (shape != null && shape.bmp != null && shape.bmp != oldSource && !shape.bmp.isRecycled())
					{
						shape.bmp.recycle();
					}
					shape = null;
					// Acceleration is turned off here for the Movie path and turned back on by
					// both bitmap paths.
					CommonUtils.disableHardwareAcceleration(this);
					InputStream is = null;
					try
					{
						is = new FileInputStream((String)path);
						// The whole file is read into memory and then decoded. If reading throws,
						// the error is only printed and movie keeps its previous value.
						byte[] data = readStream(is);
						movie = Movie.decodeByteArray(data, 0, data.length);
					}
					catch (Throwable t)
					{
						t.printStackTrace();
					}
					finally
					{
						if (is != null)
						{
							try
							{
								is.close();
							}
							catch (Throwable t)
							{
								t.printStackTrace();
							}
						}
					}
				}
				else
				{
					// movie is not cleared on this path, but onDraw prefers shape whenever it is
					// non-null.
					CommonUtils.enableHardwareAcceleration(this);
					shape = new ShapeEx();
					// The JPEG rotation read here is applied when MakeBmp.createBitmap builds
					// shape.bmp.
					int angle = Utils.getJpgRotation((String) path);

					int effect = 4;
					Bitmap src = null;
					// RGB_565 halves the memory of the sampled decode when Configure reports easy
					// out-of-memory; the final bitmap is requested as ARGB_8888 either way.
					if (Configure.isEasyOutOfMemory()) {
						src = BitmapFactoryUtils.loadBitmapWithSampling(getContext(), path, effect, Bitmap.Config.RGB_565, false, 0, true);
					} else {
						src = BitmapFactoryUtils.loadBitmapWithSampling(getContext(), path, effect, Bitmap.Config.ARGB_8888, false, 0, true);
					}


					if (src != null)
					{
						Bitmap b = MakeBmp.createBitmap(src, -1, -1, -1, angle, Bitmap.Config.ARGB_8888);
						if(b != null) {
							shape.bmp = b;
						}
					}
					if (src != null && !src.isRecycled())
					{
						src.recycle();
					}

					// If decoding failed, width and height keep ShapeEx's values and onDraw draws
					// no bitmap because bmp is null.
					if (shape.bmp != null)
					{
						shape.width = shape.bmp.getWidth();
						shape.height = shape.bmp.getHeight();
					}else {
						PLog.verbose("bitmap err","m_img.m_bmp != null ");
					}
					// The centre is the pivot for scale and rotation in onDraw and the anchor used
					// in zoomShape.
					shape.centerX = shape.width / 2.0f;
					shape.centerY = shape.height / 2.0f;
					if (this != null)
					{
						// Before layout getWidth and getHeight are 0 and fitShapeToView does
						// nothing; onSizeChanged fits the shape later.
						fitShapeToView(getWidth(), getHeight());
					}
				}
			}else if (path instanceof Bitmap)
			{
					CommonUtils.enableHardwareAcceleration(this);
					shape = new ShapeEx();
					shape.bmp = (Bitmap)path;

					if (shape.bmp != null)
					{
						shape.width = shape.bmp.getWidth();
						shape.height = shape.bmp.getHeight();
					}
					shape.centerX = shape.width / 2.0f;
					shape.centerY = shape.height / 2.0f;
				fitShapeToView(getWidth(), getHeight());
			}else if( path instanceof Integer)
			{
			}

			invalidate();
		}
	}

	/**
	 * Values other than 1, 2 or 3 are ignored, leaving the fit mode unchanged.
	 */
	public void setFitMode(int mode)
	{
		switch (mode){
			case 1:
			case 2:
			case 3:
				this.fitMode = mode;
				break;
			}
		}

	/**
	 * Centres the shape and sets minScale, defScale and the current scale from the view size minus
	 * margins. Modes 1 and 2 contain the image (smaller ratio) and mode 3 covers (larger ratio);
	 * mode 1 never enlarges past 1. Example: a 1080x1920 view with spaceSize 5 and a 2000x1000
	 * bitmap gives scaleX = 1070/2000 = 0.535 and scaleY = 1910/1000 = 1.91, so mode 2 uses 0.535
	 * and mode 3 uses 1.91.
	 */
	protected void fitShapeToView(int w, int h)
		{
			if (w > 0 && h > 0)
			{
				if (shape != null)
				{
					shape.x = w / 2.0f - shape.centerX;
					shape.y = h / 2.0f - shape.centerY;
	
	
					float scale;
	
					float scaleX = (float)(w - (spaceSize << 1)) / shape.width;

					float scaleY = (float)(h - (spaceSize << 1)) / shape.height;
					if (fitMode == 1)
					{
						if(scaleX > scaleY)
						{
							scale = scaleY;
						}else{
							scale = scaleX;
						}
					}else if (fitMode == 3)
					{
						if(scaleX > scaleY)
						{
							scale = scaleX;
						}else{
							scale = scaleY;
						}
	
					}else{
						if(scaleX > scaleY)
						{
							scale = scaleY;
						}else{
							scale = scaleX;
						}
					}
					if (fitMode == 1 && scale > 1.0f)
					{
						scale = 1.0f;
					}
	
					shape.minScale = scale;
					shape.scaleX = shape.minScale;
					shape.scaleY = shape.scaleX;
					shape.defScale = shape.scaleX;

					// maxScale lets the image reach twice the view size on its looser axis. In the
					// example that is max(2160/2000, 3840/1000) = 3.84.
					float scalex = (float)(w << 1) / shape.width;
					float scalely = (float)(h << 1) / shape.height;
					if(scalex > scalely)
					{
						shape.maxScale = scalex;
					}else{
						shape.maxScale = scalely;
					}
					// A maxScale of at least 1 lets any image be zoomed to its natural size.
					if (shape.maxScale < 1.0f)
					{
						shape.maxScale = 1.0f;
					}
					// A cover scale above maxScale would leave no room to zoom, so all scales are
					// pinned to maxScale.
					if (fitMode == 3 && scale > shape.maxScale)
					{
						shape.minScale = shape.maxScale;
						shape.scaleX = shape.minScale;
						shape.scaleY = shape.scaleX;
						shape.defScale = shape.scaleX;
					}
				}
			}
		}

	/**
	 * Reads in 1 KB chunks until read returns a negative value. On an error it prints the trace
	 * and returns what was read so far; closing the stream is the caller's job.
	 */
	private static byte[] readStream(InputStream inStream)
	{
		ByteArrayOutputStream outStream = new ByteArrayOutputStream(1024);
		byte[] buffer = new byte[1024];
		try
		{
			int len = -1;
			while ((len = inStream.read(buffer)) >= 0)
			{
				outStream.write(buffer, 0, len);
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
		return outStream.toByteArray();
	}

	/**
	 * Scale is the finger distance over oldDistance times oldScaleX; below 10 px the scale is kept
	 * and the shape only pans. Because onDraw scales about the shape centre, deltaX and deltaY
	 * shift the shape so the point under the pinch base stays put. Example: distance going from
	 * 200 to 300 gives scale 1.5, and a shape centre 100 px right of the base moves a further
	 * 0.5*100 = 50 px right. The midpoint's movement then pans the shape.
	 */
	protected void zoomShape(ShapeEx shape, float cx1, float cy1, float cx2, float cy2)
	{
		float deltaX = 0;
		float deltaY = 0;
		float dis = ImageUtils.hypot(cx1 - cx2, cy1 - cy2);
		if (dis > 10)
		{
			float scale = dis / oldDistance;
			deltaX = (scale - 1) * (oldShapeX + shape.centerX - oldTouchX);
			deltaY = (scale - 1) * (oldShapeY + shape.centerY - oldTouchY);
			shape.scaleX = scale * oldScaleX;
			shape.scaleY = shape.scaleX;
		}
		shape.x = deltaX + (cx1 + cx2) / 2 - oldTouchX + oldShapeX;
		shape.y = deltaY + (cy1 + cy2) / 2 - oldTouchY + oldShapeY;
	}

	/**
	 * Stopping the tween lets a finger catch the image mid-animation. touchX and touchY come from
	 * BaseViewV3 and form the drag base.
	 */
	@Override
	protected void onTouchDown(MotionEvent event)
	{
		touching = true;
		if (shape != null)
		{
			tween.stop();
			setMoveBase(shape, touchX, touchY);
			invalidate();//重新绘制
		}
	}

	@Override
	protected void onTouchMove(MotionEvent event)
	{
		if (touching && shape != null)
		{
			moveShape(shape, event.getX(), event.getY());
			invalidate();
		}
	}

	/**
	 * Scale above maxScale settles at maxScale, between the bounds it stays, and at or below
	 * minScale it returns to defScale.
	 */
	@Override
	protected void onTouchUp(MotionEvent event)
	{
		if (touching && shape != null)
		{
			float scale;
			if(shape.scaleX > shape.maxScale)
			{
				scale = shape.maxScale;
			}else if(shape.scaleX > shape.minScale)
			{
				scale = shape.scaleX;
			}else
			{
				scale = shape.defScale;
			}


			float targetX;
			float targetY;
			float imgWidth = shape.width * scale;
			float imgHeight = shape.height * scale;
			// If the image is wider than the view minus margins, its centre is clamped to [W, E]
			// so no gap opens at either edge; otherwise it is centred. Example: view width 1080,
			// spaceSize 5 and imgWidth 2000 give W = 75 and E = 1005, so a centre at 1200 moves to
			// 1005.
			if(imgWidth > getWidth() - (spaceSize << 1))
			{
				float W = getWidth() - spaceSize - imgWidth / 2.0f;
				float E = imgWidth / 2.0f + spaceSize;
				if (shape.x + shape.centerX < W)
				{
					targetX = W - shape.centerX;
				}else if (shape.x + shape.centerX > E)
				{
					targetX = E - shape.centerX;
				}else
				{
					targetX = shape.x;
				}
			}else{
				targetX = getWidth() / 2.0f - shape.centerX;
			}

			if(imgHeight > getHeight() - (spaceSize << 1))
			{
				float N = getHeight() - spaceSize - imgHeight / 2.0f;
				float S = imgHeight / 2.0f + spaceSize;
				if (shape.y + shape.centerY < N)
				{
					targetY = N - shape.centerY;
				}else if (shape.y + shape.centerY > S)
				{
					targetY = S - shape.centerY;
				}else
				{
					targetY = shape.y;
				}
			}else{
				targetY = getHeight() / 2.0f - shape.centerY;
			}


			// Differences above 0.1 in scale or 5 px in position animate from 0 to 1; smaller ones
			// snap at once.
			if (Math.abs(shape.scaleX - scale) > 0.1 || Math.abs(shape.x - targetX) > 5 || Math.abs(shape.y - targetY) > 5)
			{
				startScale = shape.scaleX;
				startX = shape.x;
				startY = shape.y;
				deltaScale = (scale - startScale);
				deltaX = targetX - startX;
				deltaY = targetY - startY;
				tween.init(0, 1, animDuration);
				tween.start(animDelay);
			}else {
				shape.x = targetX;
				shape.y = targetY;
				shape.scaleX = scale;
				shape.scaleY = scale;
			}
			invalidate();
		}
		// Cleared even without a shape, so a later move does nothing until the next down.
		touching = false;
	}

	/**
	 * Base for zoomShape: the midpoint becomes the move base, and the distance and current scales
	 * are stored.
	 */
	protected void resetPinchBase(ShapeEx shape, float cx1, float cy1, float cx2, float cy2)
	{
		setMoveBase(shape, (cx1 + cx2) / 2, (cy1 + cy2) / 2);
		oldDistance = ImageUtils.hypot(cx1 - cx2, cy1 - cy2);
		oldScaleX = shape.scaleX;
		oldScaleY = shape.scaleY;
	}

	@Override
	protected void onPointerDown(MotionEvent event)
	{
		touching = true;
		if (shape != null)
		{
			tween.stop();
			// touchX1 through touchY2 are the two finger positions supplied by BaseViewV3.
			resetPinchBase(shape, touchX1, touchY1, touchX2, touchY2);
			invalidate();
		}
	}

	@Override
	protected void onPinchMove(MotionEvent event)
	{
		if (touching && shape != null)
		{
			zoomShape(shape, event.getX(0), event.getY(0), event.getX(1), event.getY(1));
			invalidate();
		}
	}

	/**
	 * Rebases the gesture on the pointers other than the one at the action index, so the image
	 * does not jump. With two pointers, the remaining one becomes the drag base. With three or
	 * more, two others become the pinch base: index 0 uses pointers 1 and 2, index 1 uses 0 and 2,
	 * and any higher index uses 0 and 1.
	 */
	@Override
	protected void onMultiTouchMove(MotionEvent event)
	{
		if (touching && shape != null)
		{
			if(event.getPointerCount() == 2){
				int id = event.getActionIndex() == 0 ? 1 : 0;
				touchX = event.getX(id);
				touchY = event.getY(id);
				setMoveBase(shape, touchX, touchY);
				invalidate();
			}else if(event.getPointerCount() > 2){
				int id = 0;
				int id2 = 1;
				if(event.getActionIndex() == 0)
				{
					id = 1;
					id2 = 2;
				}else if(event.getActionIndex() == 1)
				{
					id = 0;
					id2 = 2;
				}

				touchX1 = event.getX(id);
				touchY1 = event.getY(id);
				touchX2 = event.getX(id2);
				touchY2 = event.getY(id2);
				resetPinchBase(shape, touchX1, touchY1, touchX2, touchY2);
				invalidate();
			}
		}
	}

	/**
	 * The shape path translates the bitmap and then scales and rotates it about its centre in view
	 * coordinates, while the tween advances one step per frame after drawing. The movie path runs
	 * only when shape is null and redraws every frame, so the GIF keeps looping.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		if (this.shape != null)
		{
			canvas.save();
			canvas.setDrawFilter(drawFilter);
			paint.reset();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);

			matrix.reset();
			matrix.postTranslate(shape.x, shape.y);
			matrix.postScale(shape.scaleX, shape.scaleY, shape.x + shape.centerX, shape.y + shape.centerY);
			matrix.postRotate(shape.degree, shape.x + shape.centerX, shape.y + shape.centerY);
			if (this.shape.bmp != null && !this.shape.bmp.isRecycled())
			{
				canvas.drawBitmap(shape.bmp, matrix, paint);
			}
			canvas.restore();
			if (!touching && !tween.isFinished())
			{
				float percent = tween.getValue();
				this.shape.scaleX = startScale + percent * deltaScale;
				this.shape.scaleY = this.shape.scaleX;
				this.shape.x = startX + percent * deltaX;
				this.shape.y = startY + percent * deltaY;
				invalidate();
			}
		}else if (movie != null){
			float w = getWidth();
			float h = getHeight();
			if (w > 0 && h > 0)
			{
				canvas.save();
				canvas.setDrawFilter(drawFilter);

				long time = SystemClock.uptimeMillis();
				if (gifStartTime == 0)
				{
					gifStartTime = time;
				}
				int dt = movie.duration();
				if(dt == 0)
				{
					dt = 1000;
				}
				// Elapsed time modulo the duration loops the GIF; a duration of 0 is treated as
				// 1000 so the modulo never divides by zero.
				int timeDelta = (int)((time - gifStartTime) % dt);
				movie.setTime(timeDelta);

				// The movie is fitted by the smaller ratio about the view centre in fit mode 2, or
				// in any mode when it is larger than the view. Example: a 540x540 movie in a
				// 1080x1920 view gives min(2, 3.56) = 2, so it fills the width.
				if(fitMode == 2 || w < movie.width() || h < movie.height())
				{
					float scaleX = w / movie.width();
					float scaleY = h / movie.height();
					float scale;
					float pivotX = w / 2.0f;
					float pivotY = h / 2.0f;
					if(scaleX < scaleY)
					{
						scale = scaleX;
					}else{
						scale = scaleY;

					}
					canvas.scale(scale, scale,pivotX,pivotY);
				}

				movie.draw(canvas, (w - movie.width()) / 2, (h - movie.height()) / 2);
				canvas.restore();

				invalidate();
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// Refits on every size change, including the first layout after setSource.
		fitShapeToView(w, h);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * The memory size divided by 1024 twice is labelled M in a debug broadcast. The shape's bitmap
	 * is recycled unless it is the source object itself, then all state is cleared; resetting
	 * gifStartTime restarts the next movie from its first frame.
	 */
	public void recycleResources()
	{
		long memorySise = Utils.getMemorySize(context) / 1024 / 1024;
		String list = memorySise + " M ";
		DebugUtils.sendDebugBroadcast(context, Configure.isDebugMode(), "回收页面SimplePreviewV2后前" + list);
		if (shape != null && shape.bmp != null && source != shape.bmp)
		{
			if(shape.bmp != null && !shape.bmp.isRecycled())
			{
				shape.bmp.recycle();
			}
			shape.bmp = null;
			if (source instanceof String)
			{
				String path = (String) source;
			}
		}
		source = null;
		shape = null;
		movie = null;
		gifStartTime = 0;
	}
}
