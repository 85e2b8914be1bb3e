/*
 * Shows an image from a file path behind a square dashed crop frame, and lets the user drag it
 * with one finger and zoom it with two. The first onDraw reads the canvas's maximum bitmap size
 * and starts a thread that decodes the file and lays it out. A Handler then sets loaded, notifies
 * the listener and redraws on the thread that created the view. The view size recorded in onLayout
 * fixes the crop square, the scale limits and the centred start position. Each touch move rebuilds
 * the matrix from currentScale and offsetX/offsetY. setImage must be called before the first draw,
 * since the loader reads imagePath then.
 */
package cn.garmevio.clipImagePage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.utils.Utils;

import java.lang.reflect.Method;

public class ClipView extends View {


	//Bitmap的矩阵对象
	private Matrix matrix;

	/**
	 * Turns on anti-aliasing and bitmap filtering for the canvas while the image is drawn.
	 */
	private PaintFlagsDrawFilter drawFilter;

	//要绘制的Bitmap
	private Bitmap bitmap;

	// 要加载的图片路径
	private String imagePath;

	// 裁剪框距离左边和上边的距离
	private int cropLeft, cropTop;

	// 裁剪框的边长
	private int cropSize;

	// 当前Bitmap缩放倍数
	private float currentScale = 1;

	// 双指缩放手势中的比例
	private float scale = 1;

	// 最小的缩放倍数
	private float minScale = 1;

	// 最大缩放倍数
	private float maxScale = 20;

	// 当前Bitmap需要在X轴和Y轴上进行偏移的像素值
	private float offsetX = 0, offsetY = 0;
	private float downX, downY;		// 手指按下时的坐标值

	private double pinchStartDistance;			// 初始双指之间距离
	private float preStartX, preStartY;			// 偏移前的原始X和Y轴坐标
	private float pinchRatioX, pinchRatioY;		// 双指中点坐标分别占Bitmap总宽度和高度的比例
	private float pinchWidth, pinchHeight;		// 双指缩放开始时Bitmap的宽和高
	private float pinchStartScale;				// 双指缩放开始时的缩放倍数

	// 记录ClipView的宽高
	private int viewWidth, viewHeight;
	// Bitmap最终需要绘制的宽高
	private float scaledWidth, scaledHeight;

	// Bitmap初始化完成后的宽高
	private int bitmapHeight, bitmapWidth;

	/**
	 * drawn makes the load start only once; touching is true only while a gesture that began
	 * inside the crop frame is in progress.
	 */
	private boolean drawn = false;
	private boolean touching = false;

	// 拖动开始时的位移
	private float startDisX, startDisY;
	// 是否已开始拖动或双指缩放
	private boolean dragStarted = false;
	private boolean pinchStarted = false;

	private boolean loaded = false;

	private float disX = 0, disY = 0;

	private Paint shadePaint;
	private Paint dashPaint;
	private Paint bitmapPaint;
	private Paint borderPaint;

	/**
	 * cropRect and cropPath stay null until layoutBitmap runs with a non-zero view height.
	 */
	private Rect cropRect;

	private final int origin = 0;

	private int saveFlags;
	private Path cropPath;
	private PorterDuffXfermode xfermode;
	/**
	 * Filled by readMaxBitmapSize. Zero when the limits could not be read, and decodeSampledBitmap
	 * then skips the canvas cap.
	 */
	private int maxBitmapWidth, maxBitmapHeight;
	/**
	 * Message 1 comes from loadRunnable after layoutBitmap. It is handled on the looper of the
	 * thread that created the view, so the listener call and invalidate run there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				loaded = true;
				if (loadFinishedListener != null) {
					loadFinishedListener.onLoadFinished();
				}
				invalidate();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Decodes with 40% of the heap as its budget. If decoding gives null, no message is sent, so
	 * loaded stays false and nothing is drawn.
	 */
	private Runnable loadRunnable = new Runnable() {
		public void run() {
			bitmap = decodeSampledBitmap(imagePath, 0.4f);
			if (bitmap == null) {
				return;
			}
			layoutBitmap();
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	};

	public ClipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	public ClipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public ClipView(Context context) {
		super(context);
		initPaints();
	}

	/**
	 * shadePaint is black at alpha 150 of 255. The dash effect alternates 5 px on and 5 px off,
	 * starting 1 px into the pattern.
	 */
	private void initPaints() {
		shadePaint = new Paint();
		shadePaint.setAntiAlias(true);
		shadePaint.setColor(Color.BLACK);
		shadePaint.setAlpha(150);

		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);

		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);

		dashPaint = new Paint();
		dashPaint.setStyle(Paint.Style.STROKE);
		dashPaint.setColor(Color.WHITE);
		dashPaint.setStrokeWidth(4);

		// 创建PathEffect并将Paint与之关联
		DashPathEffect de = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
		dashPaint.setPathEffect(de);

		xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

		saveFlags = Canvas.MATRIX_SAVE_FLAG |
				Canvas.CLIP_SAVE_FLAG |
				Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
				Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
				Canvas.CLIP_TO_LAYER_SAVE_FLAG
		;

		matrix = new Matrix();
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
	}

	/**
	 * The first call starts loading. The image and the crop frame are drawn only once loaded is
	 * true.
	 */
	protected void onDraw(Canvas canvas) {
		canvas.save();

		if (!drawn) {
			drawn = true;
			readMaxBitmapSize(canvas);
			//子线程中加载图片
			new Thread(loadRunnable).start();
		}
		if (loaded) {
			canvas.setDrawFilter(drawFilter);
			bitmapPaint.reset();
			bitmapPaint.setAntiAlias(true);
			//绘制Bitmap
			canvas.drawBitmap(bitmap, matrix, bitmapPaint);
			//绘制裁剪框虚线
			canvas.drawPath(cropPath, dashPaint);
			canvas.restore();
			super.onDraw(canvas);
		}
	}

	/**
	 * Consumes every event. A gesture starts only when a finger goes down inside the crop frame.
	 * One finger moves the image; two fingers scale it around their midpoint. Each move rebuilds
	 * the matrix as scale first, then translate, so the offsets are in view pixels.
	 */
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		int currentX = (int) event.getX();
		int currentY = (int) event.getY();

		PLog.verbose("ClipView", "X==>" + currentX);
		PLog.verbose("ClipView", "Y==>" + currentY);

		switch (action) {

		case MotionEvent.ACTION_DOWN:
			PLog.verbose("ClipView", "MotionEvent==>ACTION_DOWN");
		// ACTION_DOWN falls through to share the pointer-down handling.
		case MotionEvent.ACTION_POINTER_DOWN:
			if (isPointInCrop(currentX, currentY)) {
				touching = true;
				downX = event.getX();
				downY = event.getY();
				dragStarted = false;
				pinchStarted = false;
				
				PLog.verbose("ClipView", "downX==>" + downX);
				PLog.verbose("ClipView", "downY==>" + downY);
			}
			break;

		case MotionEvent.ACTION_UP:
			PLog.verbose("ClipView", "MotionEvent.ACTION_UP");
		// Both up actions fall through to the same reset of the gesture flags.
		case MotionEvent.ACTION_POINTER_UP:
			PLog.verbose("ClipView", "MotionEvent.ACTION_POINTER_UP");
			dragStarted = false;
			pinchStarted = false;
			touching = false;

			// On release, the image's left and top edges are pulled back to at most the crop
			// frame's left and top; for example, offsetX 300 with cropLeft 135 becomes 135.
			if (offsetX > cropLeft) {
				offsetX = cropLeft;
			}
			if (offsetY > cropTop) {
				offsetY = cropTop;
			}
			postInvalidate();
			break;

		case MotionEvent.ACTION_MOVE:
			if (touching) {
				float currentXMove = event.getX();
				float currentYMove = event.getY();
				
				PLog.verbose("ClipView", "currentX==>" + currentXMove);
				PLog.verbose("ClipView", "currentY==>" + currentYMove);
				
				if (event.getPointerCount() == 1) {
					disX = currentXMove - downX;
					disY = currentYMove - downY;
					
					PLog.verbose("ClipView", "disX==>" + disX);
					PLog.verbose("ClipView", "disY==>" + disY);

					// The first move only records baselines. The image moves from the second move
					// on, by the distance travelled since that first move, added to the offset it
					// had then.
					if (!dragStarted) {
						dragStarted = true;
						startDisX = disX;
						startDisY = disY;
						preStartX = offsetX;
						preStartY = offsetY;

						PLog.verbose("ClipView", "preStartX==>" + preStartX);
						PLog.verbose("ClipView", "preStartY==>" + preStartY);
					}
					else {
						matrix.reset();
						
						float calcX = disX - startDisX;
						float calcY = disY - startDisY;
						
						offsetX = calcX + preStartX;
						offsetY = calcY + preStartY;

						matrix.postScale(currentScale, currentScale); // 先缩放
						matrix.postTranslate(offsetX, offsetY); // 再平移
						invalidate();
					}
				}
				// 双指缩放
				else if (event.getPointerCount() == 2) {
					int x1 = (int) event.getX(0);
					int y1 = (int) event.getY(0);
					int x2 = (int) event.getX(1);
					int y2 = (int) event.getY(1);
					float width = Math.abs(x1 - x2);
					float height = Math.abs(y1 - y2);
					double dis = getPinchDistance(event);
					if (!pinchStarted) {
						pinchStarted = true;
						startPinch(x1, x2, y1, y2, width, height, dis);
					} 
					else {
						// The scale follows the finger spacing relative to its value at pinch
						// start, clamped to minScale..maxScale; for example, starting at 1.5 as
						// the spacing grows from 200 to 300 gives 1.5 x 1.5 = 2.25.
						scale = (float) (dis / pinchStartDistance);
						currentScale = pinchStartScale * scale;

						if (currentScale > maxScale) {
							currentScale = maxScale;
						} 
						else if (currentScale < minScale) {
							currentScale = minScale;
						}

						scaledHeight = bitmapHeight * currentScale;
						float temWidth = bitmapWidth * currentScale;
						scaledWidth = temWidth;
						// The offset shifts by the change in size times the midpoint's fractional
						// position, so the image point under the midpoint stays put; for example,
						// width growing from 400 to 600 with pinchRatioX 0.25 moves offsetX by
						// -50.
						offsetX = preStartX + (int) ((pinchWidth - temWidth) * pinchRatioX);
						offsetY = preStartY + (int) ((pinchHeight - scaledHeight) * pinchRatioY);

						matrix.reset();
						matrix.postScale(currentScale, currentScale);
						matrix.postTranslate(offsetX, offsetY);
						invalidate();
					}
				}
			}
			break;
		}

		return true;
	}

	/**
	 * Returns false before loading or before layout. The region is the crop path clipped to
	 * cropRect, which gives the square frame.
	 */
	private boolean isPointInCrop(int x, int y) {
		if (!loaded || cropRect == null) {
			return false;
		}
		Region cropRegion = new Region();
		cropRegion.set(cropRect);
		cropRegion.setPath(cropPath, cropRegion);
		return cropRegion.contains(x, y);
	}

	// 初始化双指缩放手势
	private void startPinch(float pix1x, float pix2x, float pix1y, float pix2y,
			float width, float height, double distance) {
		// Records the offset, scale and scaled size at pinch start, plus the midpoint as a
		// fraction of the scaled image; for example, a midpoint at x 300 with offsetX 100 and
		// scaledWidth 800 gives pinchRatioX 0.25.
		preStartX = offsetX;
		preStartY = offsetY;
		// 双指中点相对图片的位置
		float relativeX = 0.0f;
		float relativeY = 0.0f;
		// Both hold the smaller coordinate of the two fingers, so adding half of the span gives
		// the midpoint.
		float maxY = pix1y < pix2y ? pix1y : pix2y;
		float mixX = pix1x < pix2x ? pix1x : pix2x;

		relativeX = mixX + width / 2 - offsetX;
		relativeY = maxY + height / 2 - offsetY;

		pinchRatioX = relativeX / scaledWidth;
		pinchRatioY = relativeY / scaledHeight;

		pinchStartDistance = distance;

		pinchStartScale = currentScale;

		pinchHeight = scaledHeight;
		pinchWidth = scaledWidth;
	}

	/**
	 * Only the path is stored here; decoding begins at the first onDraw.
	 */
	public void setImage(String path) {
		imagePath = path;
	}

	/**
	 * Does nothing until onLayout has recorded a non-zero height. The crop square is 75% of the
	 * shorter view side, centred; for example, a 1080 x 1440 view gives cropSize 810 at (135,
	 * 315).
	 */
	private void layoutBitmap() {
		
		if (viewHeight != 0) {
			scaledHeight = (float) bitmap.getHeight();
			scaledWidth = (float) bitmap.getWidth();
			bitmapWidth = (int) scaledWidth;
			bitmapHeight = (int) scaledHeight;

			// 剪切区域边长
			cropSize = (int) ((viewWidth < viewHeight ? viewWidth : viewHeight) * 0.75f);
			float ratio = bitmap.getWidth() * 1.0f / bitmap.getHeight();

			int w, h;
			
			// w is the image width at which the shorter image side equals cropSize, and minScale
			// follows from it; for example, a 1600 x 800 image with cropSize 810 gives ratio 2, w
			// 1620 and minScale 1.0125.
			if (ratio < 1) {
				w = cropSize;
				h = (int) (w / ratio);
			} else {
				w = (int) (cropSize * ratio);
			}

			// 剪切区域的坐标
			cropLeft = (viewWidth - cropSize) / 2;
			cropTop = (viewHeight - cropSize) / 2;

			//裁减区域path
			cropPath = new Path();
	        cropPath.moveTo(cropLeft, cropTop);
	        cropPath.lineTo(cropLeft+cropSize, cropTop);
	        cropPath.lineTo(cropLeft+cropSize, cropTop+cropSize);
	        cropPath.lineTo(cropLeft, cropTop+cropSize);
	        cropPath.lineTo(cropLeft, cropTop);

			cropRect = new Rect(cropLeft, cropTop, cropLeft + cropSize, cropTop + cropSize);

			// 最小缩放倍数，以保证Bitmap的宽高至少不能小于剪切区域的宽高
			minScale = w * 1.0f / bitmap.getWidth();
			currentScale = minScale;
			// Bitmap的宽高
			scaledHeight = bitmapHeight * currentScale;
			scaledWidth = bitmapWidth * currentScale;
			// 居中显示Bitmap
			offsetY = (viewHeight - scaledHeight) / 2;
			offsetX = viewWidth / 2 - scaledWidth / 2;

			// Zoom is allowed up to six times the fitting scale.
			maxScale = minScale * 6;

			matrix.reset();
			matrix.postScale(currentScale, currentScale);
			matrix.postTranslate(offsetX, offsetY);
		}
	}

	// 两手指之间的距离
	private double getPinchDistance(MotionEvent event) {
		float x = Math.abs(event.getX(0) - event.getX(1));
		float y = Math.abs(event.getY(0) - event.getY(1));
		float s = x * x + y * y;
		return Math.sqrt(s);
	}

	/**
	 * Stores the current size for layoutBitmap, which skips its work while the height is zero.
	 */
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		viewWidth = getWidth();
		viewHeight = getHeight();
	}

	// 通过反射读取Canvas支持的最大Bitmap尺寸
	private void readMaxBitmapSize(Canvas canvas) {
		// The canvas limits are looked up by name. If lookup or invocation throws, both fields
		// keep their earlier values, which are zero by default.
		try {
			Method m1 = Canvas.class.getMethod("getMaximumBitmapHeight");
			Method m2 = Canvas.class.getMethod("getMaximumBitmapWidth");
			int hei = 0;
			int wih = 0;
			if (m1 != null) {
				Object o = m1.invoke(canvas);
				if (o != null) {
					hei = (Integer) o;
				}
			}
			if (m2 != null) {
				Object o = m2.invoke(canvas);
				if (o != null) {
					wih = (Integer) o;
				}
			}
			maxBitmapWidth = wih;
			maxBitmapHeight = hei;
		} catch (Exception e) {
		}
	}

	// 将图片解码并缩放到适当尺寸，并旋转到正确角度
	public Bitmap decodeSampledBitmap(String imgPath, float usedMemory) {

		// The heap share at 4 bytes per pixel gives the side of a square that fits, and half of
		// that side is the largest one allowed; for example, a 256 MiB heap at 0.4 gives about
		// 26.8 million pixels, a 5181 px side and a maxSize of 2590. It is then capped at the
		// smaller canvas limit when one is known.
		int maxNum = (int) Math.sqrt(((int) (usedMemory * Runtime.getRuntime().maxMemory())) / 4);
		int maxSize = (int) ((maxNum * 1.0) / 2);

		int scanfW = ((maxBitmapWidth < maxBitmapHeight) ? maxBitmapWidth : maxBitmapHeight);

		if (scanfW > 0 && maxSize > scanfW) {
			maxSize = scanfW;
		}

		System.out.println("maxSize:" + maxSize);

		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first decode only reads the dimensions and the MIME type.
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		BitmapFactory.decodeFile(imgPath, options);

		options.inJustDecodeBounds = false;
		int max = 0;
		if (options.outWidth > options.outHeight) {
			max = options.outWidth;
		} else {
			max = options.outHeight;
		}
		// The sample size is the integer ratio of the longer side to maxSize, at least 1; for
		// example, 6000 px over 2590 gives 2.
		options.inSampleSize = max / maxSize;
		if (options.inSampleSize == 0) {
			options.inSampleSize = 1;
		}
		Bitmap secBitmap = null;
		// Tries the decode up to three times, raising the sample size by one after each
		// out-of-memory error; if all three fail, secBitmap stays null.
		for (int i = 0; i < 3; i++) {
			try {
				secBitmap = BitmapFactory.decodeFile(imgPath, options);
				break;
			} catch (OutOfMemoryError e) {
				options.inSampleSize += 1;
			}
		}

		if (secBitmap != null) {
			int width = secBitmap.getWidth();
			int height = secBitmap.getHeight();
			System.out.println("bitmap width:" + width);
			System.out.println("bitmap height:" + height);
			max = 0;
			if (width > height) {
				max = width;
			} else {
				max = height;
			}
			// When the decoded image still exceeds the canvas limit, scaleToMaxSize is called
			// three times, and the target is halved after any out-of-memory error.
			if (scanfW > 0 && max > scanfW) {
				for (int i = 0; i < 3; i++) {
					try {
						secBitmap = Utils.scaleToMaxSize(secBitmap, scanfW);
					} catch (OutOfMemoryError e) {
						scanfW = scanfW / 2;
					}
				}
			}
		}

		// Rotation is applied only to JPEG images or when the MIME type is unknown. A non-zero
		// angle produces a rotated copy, and the unrotated bitmap is recycled.
		if (secBitmap != null && (options.outMimeType == null || options.outMimeType.equals("image/jpeg"))) {
			int degree = Utils.getImageRotation(imgPath);
			if (degree != 0) {
				Matrix m = new Matrix();
				m.setRotate(degree);
				Bitmap res = Bitmap.createBitmap(secBitmap, 0, 0, secBitmap.getWidth(), secBitmap.getHeight(), m, false);
				secBitmap.recycle();
				secBitmap = res;
			}
		}
		return secBitmap;
	}

	/**
	 * The listener is called from the handler once the bitmap has been decoded and laid out.
	 */
	public void setOnBitmapLoadFinishedListener(OnLoadFinished onLoadFinished) {
		this.loadFinishedListener = onLoadFinished;
	}

	private OnLoadFinished loadFinishedListener;

	public interface OnLoadFinished {
		void onLoadFinished();
	}

}
