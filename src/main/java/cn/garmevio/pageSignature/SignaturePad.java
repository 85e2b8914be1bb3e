/*
 * A touch-driven signature pad that draws finger strokes into an off-screen, screen-sized bitmap
 * and shows that bitmap in onDraw. Touch events go through onTouchEvent, which decides when a
 * point is accepted and passes it to addPoint. addPoint keeps a small sliding window of points and
 * draws each cubic spline segment with drawCurve, using a width that shrinks as filtered speed
 * rises. signatureRect grows with every drawn sample. saveToFile crops that area to a PNG whose
 * file name encodes the rectangle and the ink color, and loadFromFile parses that name to redraw
 * the image at the same place.
 */
package cn.garmevio.pageSignature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SignaturePad extends View {
	private String TAG = "SinaturePad";
	private boolean signatureEnabled = true;
	/**
	 * These hold the last accepted point, not the last touch position, so the move thresholds
	 * measure distance from the last point actually added.
	 */
	private float lastX, lastY;
	private Paint paint = new Paint();
	private Bitmap bitmap = null;
	private String savePicPath = null;
	private Canvas canvas = null;
	/**
	 * Stays true from a lift until the first move at least 80 ms after the press, and moves before
	 * that add no points.
	 */
	private boolean strokeStarting = true;
	/**
	 * Time of the last accepted point, used by the 20 ms and 80 ms thresholds.
	 */
	private long lastEventTime;

	// Different stroke width parameters.
	private int minWidth;
	/**
	 * Widths are stored as ints, so the setters truncate: 7.9 becomes 7.
	 */
	private int maxWidth;
	private float velocityFilterWeight;

	private OnSignedListener listener;

	/**
	 * These carry over from one segment to the next: the filtered velocity feeds the smoothing,
	 * and lastWidth is the width the next segment starts from, which keeps the width continuous
	 * along a stroke.
	 */
	private float filteredVelocity, lastWidth;
	/**
	 * Sliding window of control points; once the first curve is drawn it holds three points
	 * between calls.
	 */
	private List<TimedPoint> points;
	/**
	 * dirtyRect bounds only the latest move and is used for partial invalidation, while
	 * signatureRect accumulates the whole inked area and is the region that gets saved.
	 */
	private RectF dirtyRect;
	private RectF signatureRect;
	private boolean empty;
	/**
	 * Decides whether saveToFile writes a new file or reuses savePicPath.
	 */
	private boolean modified;

	// The minimum number of points to cache before the first curve gets
	// generated,
	// after which a new curve gets generated each time a new point is added.
	private final int minPointCount = 3;
	/**
	 * Samples per segment; t runs from 0 to 0.99 because the point at t = 1 equals the next
	 * segment's start.
	 */
	private final int sampleCount = 100;

	/**
	 * These are read once at construction and used to clamp signatureRect and to size the recolor
	 * mask; initBitmap reads the screen size again itself.
	 */
	private int bitmapWidth = Utils.getScreenWidth();
	private int bitmapHeight = Utils.getScreenHeight();

	/**
	 * Order matters here: clear runs before any bitmap exists, so it only resets stroke state.
	 * loadFromFile may create the bitmap and call clear again, which nulls savePicPath and sets
	 * modified, so the two assignments after it must stay after it, leaving a loaded pad
	 * unmodified.
	 */
	public SignaturePad(Context context, String path) {
		super(context);
		setMinWidth(7);
		setMaxWidth(17);
		setVelocityFilterWeight(0.45f);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setColor(0xff000000);
		dirtyRect = new RectF();
		clear();
		loadFromFile(path);
		this.savePicPath = path;
		modified = false;
		PLog.verbose(TAG, "firstChange" + modified);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			// drawCurve needs the canvas, and this is where a touch creates it before any addPoint
			// call.
			initBitmap();
			lastX = x;
			lastY = y;
			if (signatureEnabled) {
				points.clear();
				// Two identical points leave the window at two points, so nothing is drawn yet.
				// The next accepted point triggers the first curve.
				addPoint(new TimedPoint(x, y));
				addPoint(new TimedPoint(x, y));
				lastEventTime = System.currentTimeMillis();
				extendSignatureRect(x, y);
				PLog.verbose(TAG, "beforeChange" + modified);
				modified = true;
			}
			// falls through to ACTION_MOVE

		case MotionEvent.ACTION_MOVE:
			// The dirty box restarts as the span between the last accepted point and this event;
			// curve samples drawn below extend it.
			resetDirtyRect(x, y);
			if (signatureEnabled) {
				long currentTimeMillis = System.currentTimeMillis();
				long deltaTime = currentTimeMillis - lastEventTime;

				if (strokeStarting) {
					// When falling through from the press, deltaTime is close to zero, so the
					// press normally returns here without invalidating.
					if (deltaTime < 80) {
						return true;
					}
					strokeStarting = false;
				}

				float deltaX = Math.abs(x - lastX);
				float deltaY = Math.abs(y - lastY);

				// A jump over 60 px on either axis is taken at once, while smaller moves need more
				// than 20 ms and more than 10 px. Example: a 15 px move 10 ms after the last point
				// is skipped, but the same move at 25 ms is added.
				if (deltaX > 60 || deltaY > 60) {
					// Add point
					addPoint(new TimedPoint(x, y));
					lastX = x;
					lastY = y;
					lastEventTime = currentTimeMillis;
				} else if (deltaTime > 20
						&& (deltaX > 10 || deltaY > 10)) {
					// Add point
					addPoint(new TimedPoint(x, y));
					lastX = x;
					lastY = y;
					lastEventTime = currentTimeMillis;
				}

			}
			break;

		case MotionEvent.ACTION_UP:
			strokeStarting = true;
			this.getParent().requestDisallowInterceptTouchEvent(true);
			if (signatureEnabled) {
				addPoint(new TimedPoint(x, y));
				// Adds a point 10 px past the lift point along the last direction. A spline
				// segment ends at a weighted average of its points rather than on them, so this
				// extra point pulls the last drawn segment toward where the finger left.
				addPointAtDistance(lastX, lastY, x, y, 10);
				// onSigned fires on every lift.
				setIsEmpty(false);
				invalidate((int) (dirtyRect.left - maxWidth),
						(int) (dirtyRect.top - maxWidth),
						(int) (dirtyRect.right + maxWidth),
						(int) (dirtyRect.bottom + maxWidth));
			}
			resetDirtyRect(x, y);

			break;

		// Other actions, cancel included, are not consumed.
		default:
			return false;
		}

		if (signatureEnabled) {
			invalidate((int) (dirtyRect.left - maxWidth),
					(int) (dirtyRect.top - maxWidth),
					(int) (dirtyRect.right + maxWidth),
					(int) (dirtyRect.bottom + maxWidth));
		}

		return true;
	}

	// 根据两个点的处理成一条直线,获取延长线上的一个点
	void addPointAtDistance(float ax, float ay, float bx, float by,
			float distance) {
		// With an undefined slope the point moves straight up or down by distance; if the two
		// points coincide, b itself is added.
		if (bx == ax) {
			float vy = by == ay ? by : (by > ay ? by + distance : by - distance);
			addPoint(new TimedPoint(bx, vy));
			extendDirtyRect(bx, vy);
			extendSignatureRect(bx, vy);
			return;
		}
		// Otherwise it steps distance along the line: cx = ±distance/sqrt(1+slope²), with the sign
		// of bx-ax, and cy = slope·cx. Example: a=(0,0), b=(3,4), distance 10 gives slope 4/3, cx
		// 6, cy 8, so the point is (9,12).
		float px = (by - ay) / (bx - ax);
		float dis = (float) (Math.sqrt(distance * distance / (px * px + 1)));
		float cx = 0;
		if (bx - ax > 0) {
			cx = (float) (Math.sqrt(distance * distance / (px * px + 1)));
		} else {
			cx = (float) (-Math.sqrt(distance * distance / (px * px + 1)));
		}
		float cy = (by - ay) / (bx - ax) * cx;

		cx = bx + cx;
		cy = by + cy;
		addPoint(new TimedPoint(cx, cy));
		extendDirtyRect(cx, cy);
		extendSignatureRect(cx, cy);
	}

	/**
	 * Faster strokes are thinner. With widths 7 and 17, v=0 gives 17 and v=1 gives 8.5, while v=2
	 * would give 5.67 and is raised to 7.
	 */
	private float calculateStrokeWidth(float velocity) {
		final float newWidth = Math.max(maxWidth / (velocity + 1), minWidth);
		return newWidth;
	}

	// Add a point to the signature.
	private void addPoint(TimedPoint newPoint) {
		points.add(newPoint);
		// When the window first reaches three points, its first point is duplicated to make four.
		// Each call then draws the segment for points 0 to 3 and drops point 0, leaving three.
		if (points.size() > minPointCount - 1) {
			if (points.size() == minPointCount) {
				points.add(0, points.get(0));
			}
			TimedPoint tmp = points.get(1);
			newPoint = points.get(2);
			// Velocity is measured between points 1 and 2, which bound the segment being drawn,
			// not at the newest point.
			float velocity = newPoint.velocityFrom(tmp);
			if (Float.isNaN(velocity)) {
				velocity = 0.0f;
			}
			// Exponential smoothing: with weight 0.45, a previous value of 0 and a raw 2 px/ms,
			// the filtered value is 0.9, giving a width of 17/1.9 ≈ 8.95.
			velocity = velocityFilterWeight * velocity + (1 - velocityFilterWeight)
					* filteredVelocity;
			float newWidth = calculateStrokeWidth(velocity);
			Log.i("test:", velocity + "\r\n" + "newWidth:" + newWidth);
			TimedPoint start = points.get(0);
			TimedPoint control1 = points.get(1);
			TimedPoint control2 = points.get(2);
			TimedPoint end = points.get(3);
			drawCurve(start, control1, control2, end, lastWidth, newWidth);
			filteredVelocity = velocity;
			lastWidth = newWidth;
			points.remove(0);
		}
	}

	/**
	 * The weights are the uniform cubic B-spline basis, so the curve approximates the points
	 * rather than passing through them and joins the next segment without a gap. Width goes from
	 * startWidth to endWidth by t³, so most of the change comes late. Each sample is a
	 * round-capped point, which is a disc of the current width.
	 */
	private void drawCurve(TimedPoint start, TimedPoint control1,
			TimedPoint control2, TimedPoint end, float startWidth, float endWidth) {
		float originWidth = paint.getStrokeWidth();
		float widthDelta = endWidth - startWidth;

		for (int i = 0; i != sampleCount; i++) {
			float t = i / (float) (sampleCount);
			float tt = t * t;
			float ttt = tt * t;
			float u = 1 - t;
			float uu = u * u;
			float uuu = uu * u;

			float x = uuu / 6 * start.x;
			x += (3 * ttt - 6 * tt + 4) / 6 * control1.x;
			x += (-3 * ttt + 3 * tt + 3 * t + 1) / 6 * control2.x;
			x += ttt / 6 * end.x;

			float y = uuu / 6 * start.y;
			y += (3 * ttt - 6 * tt + 4) / 6 * control1.y;
			y += (-3 * ttt + 3 * tt + 3 * t + 1) / 6 * control2.y;
			y += ttt / 6 * end.y;

			paint.setStrokeWidth((startWidth + ttt * widthDelta));
			canvas.drawPoint(x, y, paint);
			extendDirtyRect(x, y);
			extendSignatureRect(x, y);
		}

		paint.setStrokeWidth(originWidth);
	}

	/**
	 * SRC_IN with a single-color mask keeps each pixel's alpha but takes the mask color, so all
	 * existing ink is recolored and transparent areas stay transparent. Without a canvas, only the
	 * color of future strokes changes.
	 */
	public void fillWithColor(int color, boolean _invalidate) {
		if (canvas != null) {
			Bitmap mask = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
					Bitmap.Config.ARGB_4444);
			if (mask != null && !mask.isRecycled()) {
				mask.eraseColor(color);
				PorterDuffXfermode mode = new PorterDuffXfermode(
						PorterDuff.Mode.SRC_IN);
				paint.setXfermode(mode);
				canvas.drawBitmap(mask, 0, 0, paint);
				// The paint is shared with stroke drawing and onDraw, so the mode is cleared at
				// once.
				paint.setXfermode(null);
				mask.recycle();
				modified = true;
			}
		}
		paint.setColor(color);
		if (_invalidate)
			invalidate();
	}

	/**
	 * Pads each point by maxWidth so the rect covers the stroke's thickness, clamped to the
	 * bitmap. Example: x=5 with maxWidth 17 gives left 0 and right 22.
	 */
	public void extendSignatureRect(float x, float y) {
		if (signatureRect == null)
			signatureRect = new RectF(x, y, x, y);

		if ((x - maxWidth) < signatureRect.left) {
			if ((x - maxWidth) < 0) {
				signatureRect.left = 0;
			} else {
				signatureRect.left = x - maxWidth;
			}
		}
		if ((maxWidth + x) > signatureRect.right) {

			if ((maxWidth + x) > bitmapWidth) {
				signatureRect.right = bitmapWidth;
			} else {
				signatureRect.right = maxWidth + x;

			}
		}
		if ((y - maxWidth) < signatureRect.top) {
			if ((y - maxWidth) < 0) {
				signatureRect.top = 0;
			} else
				signatureRect.top = y - maxWidth;
		}
		if ((maxWidth + y) > signatureRect.bottom) {
			if ((maxWidth + y) > bitmapHeight) {
				signatureRect.bottom = bitmapHeight;
			} else {
				signatureRect.bottom = maxWidth + y;

			}
		}
	}

	/**
	 * The dirty box is not padded here; the invalidate calls add maxWidth on every side instead.
	 */
	private void extendDirtyRect(float x, float y) {
		if (x < dirtyRect.left) {
			dirtyRect.left = x;
		} else if (x > dirtyRect.right) {
			dirtyRect.right = x;
		}

		if (y < dirtyRect.top) {
			dirtyRect.top = y;
		} else if (y > dirtyRect.bottom) {
			dirtyRect.bottom = y;
		}
	}

	/**
	 * Each side shorter than 200 px is widened to 200 around its center and then clamped, so near
	 * an edge it can stay shorter. Example: width 50 centered at 60 becomes -40..160, clamped to
	 * 0..160.
	 */
	private void enforceMinimumRect() {
		if (signatureRect != null) {
			if (signatureRect.width() < 200) {
				float centerX = signatureRect.centerX();
				signatureRect.left = centerX - 100;
				signatureRect.right = centerX + 100;
				if (signatureRect.left < 0)
					signatureRect.left = 0;
				if (signatureRect.right > bitmapWidth) {
					signatureRect.right = bitmapWidth;
				}
			}
			if (signatureRect.height() < 200) {
				float centerY = signatureRect.centerY();
				signatureRect.top = centerY - 100;
				signatureRect.bottom = centerY + 100;
				if (signatureRect.top < 0)
					signatureRect.top = 0;
				if (signatureRect.bottom > bitmapHeight) {
					signatureRect.bottom = bitmapHeight;
				}
			}
		}
	}

	/**
	 * Creates a transparent bitmap only when none exists; after releaseBitmap the next call starts
	 * blank.
	 */
	private void initBitmap() {
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(Utils.getScreenWidth(), Utils.getScreenHeight(),
					Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
			PaintFlagsDrawFilter filter = new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			canvas.setDrawFilter(filter);
			canvas.drawColor(0x00000000);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Strokes reach the screen only through this copy of the off-screen bitmap, so the
		// invalidate calls after drawing are what make them visible.
		if (bitmap != null) {

			canvas.drawBitmap(bitmap, 0, 0, paint);
			float lineWidth = paint.getStrokeWidth();
			paint.setStrokeWidth(3);
			paint.setStrokeWidth(lineWidth);
		}
	}

	// Set the minimum width of a stroke in pixels.
	public void setMinWidth(float minWidth) {
		this.minWidth = (int) minWidth;
	}

	// Set the maximum width of a stroke in pixels.
	public void setMaxWidth(float maxWidth) {
		this.maxWidth = (int) maxWidth;
	}

	// Set the weight of the velocity filter.
	// The smaller the value, the more stable the stroke size, and vice versa.
	public void setVelocityFilterWeight(float velocityFilterWeight) {
		this.velocityFilterWeight = velocityFilterWeight;
	}

	public void setSignature(boolean enable) {
		signatureEnabled = enable;
	}

	public boolean getSignature() {
		return signatureEnabled;
	}

	// Erases the signature.
	public void clear() {
		points = new ArrayList<TimedPoint>();
		filteredVelocity = 0.0f;
		// Integer arithmetic: (7+17)/2 gives 12.
		lastWidth = (minWidth + maxWidth) / 2;
		if (bitmap != null) {
			bitmap.eraseColor(0x00000000);
			signatureRect = null;
			signatureEnabled = true;
			modified = true;
			savePicPath = null;
		}
		setIsEmpty(true);
		invalidate();
	}

	public RectF getSignatureRect() {
		return signatureRect;
	}

	// Set the callback for the signing event.
	public void setOnSignedListener(OnSignedListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns the pad's own bitmap, which later strokes, clear and releaseBitmap go on changing.
	 */
	public Bitmap getSignatureBitmap() {
		initBitmap();
		return bitmap;
	}

	public interface OnSignedListener {
		public void onSigned();

		public void onCleared();
	}

	public boolean saveToFile(String path, String name, boolean isSysCamera) {
		boolean ret = false;
		// If the pad is unmodified, nothing is written, and the result is true only if the last
		// saved or loaded file still exists. If it is modified, a bitmap and a signatureRect are
		// both required; with no ink since creation or clear, the result is false and no file is
		// made.
		if (modified == false) {
			if (this.savePicPath != null && FileUtils.isFileExist(this.savePicPath)) {
				ret = true;
			}
		} else if (bitmap != null) {
			File fpath = null;
			path = Utils.getStoragePath() + "/" + path;
			fpath = new File(path);
			if (fpath.exists() || fpath.mkdirs() || fpath.isDirectory()) {
				if (signatureRect != null) {
					enforceMinimumRect();

					// Example: name "sig", rect (100,200,400,500) and color 0xffff0000 give
					// "sig_100_200_400_500_-65536_.img", which loadFromFile splits into seven
					// parts.
					File target = new File(
							path,
							name
									+ "_"
									+ (int) (signatureRect.left)
									+ "_"
									+ (int) (signatureRect.top)
									+ "_"
									+ (int) signatureRect.right
									+ "_"
									+ (int) signatureRect.bottom
									+ "_"
									+ paint.getColor()
									+ "_" + ".img");
					this.savePicPath = target.toString();
					FileOutputStream stream = null;
					try {
						target.createNewFile();
						if (target.exists()) {
							stream = new FileOutputStream(
									target);

							PLog.verbose(
									TAG,
									"left: " + signatureRect.left + " top: "
											+ signatureRect.top + " right: "
											+ signatureRect.right + " bottom: "
											+ signatureRect.bottom);
							// Black ink is turned gray on the live bitmap and in the paint, so the
							// screen and later strokes change too. The name was already built with
							// black, so a load recolors the ink back to black.
							if (paint.getColor() == 0xff000000) {
								fillWithColor(0xff666666, false);
							}
							// result[0]: 1 = cropped, 0 = out of memory; result[1]: cropped bitmap
							Object[] temp = BitmapFactoryUtils
									.cropBitmapSafely(bitmap,
											new Rect(
													(int) signatureRect.left,
													(int) signatureRect.top,
													(int) signatureRect.right,
													(int) signatureRect.bottom));
							if ((Integer) temp[0] == 1) {
								Bitmap cropedBitmap = (Bitmap) temp[1];
								if (cropedBitmap != null
										&& !cropedBitmap.isRecycled()) {

									// rotateBitmap recycles the crop and returns a rotated copy,
									// so only the returned bitmap is used from here on.
									if(isSysCamera){
										cropedBitmap = rotateBitmap(cropedBitmap,-90);
									}
									cropedBitmap.compress(
											Bitmap.CompressFormat.PNG, 100,
											stream);
									stream.flush();
									stream.close();
									if (cropedBitmap != null
											&& !cropedBitmap.isRecycled()) {
										cropedBitmap.recycle();
									}
									ret = true;
								}
							} else if ((Integer) temp[0] == 0) {
								Toast.makeText(getContext(),
										"抱歉！内存不足，无法完成签名操作",
										Toast.LENGTH_SHORT).show();
							}

						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (stream != null) {
							try {
								stream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (!ret) {
							// A failed save removes the empty or partly written file.
							target.delete();
						}
					}
				}

			}
		}
		return ret;
	}

	/**
	 * Rotates by the given degrees (-90 turns counterclockwise). The input is recycled after
	 * copying, so callers must keep only the result.
	 */
	public Bitmap rotateBitmap(Bitmap bitmap,int degree){
		Matrix m = new Matrix();
		m.postScale(1, 1);
		m.postRotate(degree);
		Bitmap dstbmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),  
	            bitmap.getHeight(), m, true); 
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		return dstbmp;
	}
	
	public void loadFromFile(String path) {
		if (path != null) {
			// The whole path must split on "_" into exactly seven parts, so an underscore anywhere
			// in the folders or name breaks parsing, and such a file is deleted. A non-numeric
			// field makes parseInt throw NumberFormatException, which is not caught here.
			String[] split = path.split("_");

			if (split != null && split.length == 7) {
				initBitmap();
				clear();
				// The rect from the name places the crop back at its old offset and becomes
				// signatureRect again.
				signatureRect = new RectF(Integer.parseInt(split[1]),
						Integer.parseInt(split[2]), Integer.parseInt(split[3]),
						Integer.parseInt(split[4]));
				paint.setColor(Integer.parseInt(split[5]));
				PLog.verbose(TAG, "rleft: " + signatureRect.left + " rtop: "
						+ signatureRect.top + " rright: "
						+ signatureRect.right + " rbottom: "
						+ signatureRect.bottom);
				Bitmap bm = BitmapFactory.decodeFile(path);
				if (bm != null && !bm.isRecycled()) {
					canvas.drawBitmap(bm, signatureRect.left, signatureRect.top,
							null);
					bm.recycle();
				}
				setIsEmpty(false);
				// Recolors all ink to the stored color and invalidates.
				fillWithColor(paint.getColor(), true);
			} else {
				FileUtils.deleteFile(path);
			}
		}
	}

	public boolean isModified() {
		return modified;
	}

	public String getSavePicPath() {
		return savePicPath;
	}

	public int getPaintColor() {
		return paint.getColor();
	}

	/**
	 * The ink is lost; the next touch or getSignatureBitmap creates a new blank bitmap.
	 */
	public void releaseBitmap() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}


	/**
	 * On a press both corners are equal, so only the maxWidth padding in invalidate gives the box
	 * any area.
	 */
	private void resetDirtyRect(float eventX, float eventY) {
		dirtyRect.left = Math.min(lastX, eventX);
		dirtyRect.right = Math.max(lastX, eventX);
		dirtyRect.top = Math.min(lastY, eventY);
		dirtyRect.bottom = Math.max(lastY, eventY);
	}

	// Set the private empty variable and send callback events if needed
	private void setIsEmpty(boolean _empty) {
		this.empty = _empty;
		if (listener != null) {
			if (this.empty) {
				listener.onCleared();
			} else {
				listener.onSigned();
			}
		}
	}

	// Inner class Time Point (for Bezier drawing)
	public class TimedPoint {
		public final float x;
		public final float y;
		public final long timestamp;

		/**
		 * The timestamp is the wall-clock time at construction, not the event time.
		 */
		public TimedPoint(float x, float y) {
			this.x = x;
			this.y = y;
			this.timestamp = System.currentTimeMillis();
		}

		/**
		 * The result is pixels per millisecond: 30 px over 15 ms gives 2.0. Two equal points made
		 * in the same millisecond give 0/0, which is NaN and becomes 1.2, while a nonzero distance
		 * in the same millisecond gives infinity.
		 */
		public float velocityFrom(TimedPoint start) {
			final float velocity = distanceTo(start) / (this.timestamp - start.timestamp);
			if (velocity != velocity) {
				return 1.2f;
			}
			return velocity;
		}

		public float distanceTo(TimedPoint point) {
			return (float) Math.sqrt(Math.pow(point.x - this.x, 2) + Math.pow(point.y - this.y, 2));
		}
	}
}
