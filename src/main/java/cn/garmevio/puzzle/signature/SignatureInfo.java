/*
 * Holds one signature image placed on a puzzle canvas, and keeps its bitmap, drawing matrix, four
 * screen corners, border path and icon positions in step. loadBackground picks the image from the
 * signature back folder, a draft, saved page parameters or a bundled asset, rotates file images by
 * -90 degrees and fits them into the boundary. applyTransform is where scale, degree and center
 * are committed, and it commits only when all four corners stay inside clipRect; onTouchEvent and
 * setImage both go through it. The static initialized flag is shared by every instance: initLayout
 * does nothing while it is set, and release or setClipRect clears it. saveDraft/restoreFromDraft
 * and saveToPage/restoreFromPage persist the same set of fields.
 */
package cn.garmevio.puzzle.signature;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.DraftBox.DraftBoxData;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.config.Constant;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.puzzle.TextTempInfo;
import cn.garmevio.puzzle.utils.BitmapUtils;
import cn.garmevio.puzzle.utils.ShapeUtils;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.utils.AssertManagerUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SignatureInfo {
	private Context context;

	// 可移动边框的图片素材
	private Bitmap bitmap;
	/**
	 * Cache wrapper last returned by loadBitmap, rotateBitmap or setImage; each of them replaces
	 * it, and release recycles whichever one is current.
	 */
	public XqBitmap xqBitmap;// 缓存的图片
	/**
	 * When true, isDraftBoxEnter returns false, so loadBackground never restores from the draft
	 * box.
	 */
	public boolean skipDraft=false;//是否跳过草稿恢复

	//图片路径
	public String bitmapPath = null;
	/**
	 * Target size for loading. The constructor and the restore methods set it, and applyTransform
	 * overwrites it with the real pixel size of the current bitmap, which setImage later uses to
	 * size a replacement.
	 */
	private int bitmapWidth = 0;
	private int bitmapHeight = 0;

	// 恢复路径
	private String restorePath = null;

	// 可移动区域
	private Rect clipRect;

	// 左上角，右上角，右下角，左下角
	private PointF[] corners;

	// 左上角，右上角，右下角，左下角
	private Point topLeft;
	private Point topRight;
	private Point bottomRight;
	private Point bottomLeft;

	// 控制按钮
	private Point rotatePoint = new Point();
	private Point deletePoint = new Point();

	// 旋转按钮的坐标边
	private int rotateCorner = 3;
	private int deleteCorner = 1;

	// 缩放和旋转时坐标便宜的X和Y
	private int offsetX;
	private int offsetY;

	// 触摸模式
	private static final int TOUCH_MOVE = 1;
	private static final int TOUCH_ROTATE = 2;
	/**
	 * 0 means no gesture; it is set on a selected ACTION_DOWN and reset on ACTION_UP.
	 */
	private int touchMode = 0;
	// 缩放和移动
	private float maxScale = 2f;
	private float minScale = 0.2f;
	/**
	 * Screen point the image is centred on. applyTransform stores the reference passed to it, so
	 * callers pass a new PointF for moves.
	 */
	private PointF center = new PointF(); // 中心点
	private int strokeColor = 0xFFF5808E; // 边框线颜色
	private int strokeWidth = 2;
	private float scale = 1.0f;
	private float degree = 0;
	private PointF touchDown = new PointF();
	private PointF touchMove = new PointF();

	// 可移动边框的框架边界
	public Rect boundary = null;
	private int rotateIconWidth;
	private int rotateIconHeight;
	private int deleteIconWidth;
	private int deleteIconHeight;
	/**
	 * showBorder is true only inside the flashBorder window, and draw prefers it over the
	 * selection frame. moved works as the selected flag: draw shows the frame and icons only while
	 * it is true. dragged is true after a press on the selected image and is cleared once the
	 * finger moves past the 5 px slop, so ACTION_UP calls notifyChanged only for a tap without
	 * drag.
	 */
	public boolean showBorder = false;
	public boolean moved = false;
	public boolean dragged = false;

	// paint
	private Paint borderPaint;
	private Paint bitmapPaint;

	// 旋转按钮
	private Drawable rotateIcon;
	private Drawable deleteIcon;
	private Matrix matrix = new Matrix();
	private Path path = new Path();
	/**
	 * Static, so every SignatureInfo shares one flag.
	 */
	public static boolean initialized = false;

	// 回调
	public SignatureCallback callback;

	/**
	 * Module key given to XqBitmapManager for every bitmap this class caches.
	 */
	private final String moduleName = "PuzzlesPage";

	// 调试
	private String className = getClass().getName();
	public SignatureInfo(Context context) {
		this.context = context;
	}

	/**
	 * Builds a default placement: the x span is 0.5 to 0.75 of the frame width, and the height is
	 * half that span. For an 800x1200 frame, boundF_width = 200 and the half is 100, so y1 = 0.5
	 * and y2 = 0.5 + 100/1200 ≈ 0.583. It also sets initialized to true without loading a bitmap,
	 * so a later initLayout returns false until release or setClipRect clears the flag.
	 */
	public SignatureInfo(Context context, Rect frame, int topHeight, PointF[] percent, SignatureCallback callback) {
		this.context = context;
		this.clipRect = frame;
		this.callback = callback;
		if (this.corners == null) {
			float boundF_width = frame.width() * (0.75f - 0.5f);
			float boundF_halfWidth = boundF_width / 2.0f;//获取的半径
			// The cast requires the context to be an Activity; any other Context throws
			// ClassCastException here.
			Utils.init((Activity) context);
			float y1 = 0.5f;
			float y2 = 0.5f + boundF_halfWidth / frame.height();
			// With a top bar, the top edge moves to topHeight plus half of Utils.getTopSpace(),
			// and the bottom edge sits half a box width below it.
			if (topHeight > 0) {
				y1 = (topHeight + Utils.getTopSpace() / 2.0f) / frame.height();
				y2 = (topHeight + Utils.getTopSpace() / 2.0f + boundF_halfWidth) / frame.height();
			}
			// The corners are not in clockwise order here, but boundary only uses the extreme
			// values, so the order does not change it.
			this.corners = new PointF[4];
			this.corners[0] = new PointF(0.5f, y1);
			this.corners[1] = new PointF(0.75f, y1);
			this.corners[2] = new PointF(0.5f, y2);
			this.corners[3] = new PointF(0.75f, y2);

			// These become the load size in loadBackground's first branches; applyTransform
			// replaces them once a bitmap exists.
			this.bitmapWidth = (int) boundF_width;
			this.bitmapHeight = (int) boundF_halfWidth;
		}
		this.boundary = ShapeUtils.getBoundingRect(ShapeUtils.toPoints(this.corners, frame.width(), frame.height()));

		this.strokeWidth = 2;
		this.scale = 1.0f;
		this.degree = 0;
		this.rotateCorner = 3;

		this.borderPaint = new Paint();
		this.borderPaint.setFilterBitmap(true);
		this.borderPaint.setAntiAlias(true);
		this.borderPaint.setColor(this.strokeColor);
		this.borderPaint.setStrokeWidth(this.strokeWidth);
		this.borderPaint.setStyle(Paint.Style.STROKE);

		this.bitmapPaint = new Paint();
		this.bitmapPaint.setFilterBitmap(true);
		this.bitmapPaint.setAntiAlias(true);
		this.bitmapPaint.setStrokeWidth(this.strokeWidth);
		this.bitmapPaint.setStyle(Paint.Style.STROKE);

		if (this.rotateIcon == null) {
			this.rotateIcon = context.getResources().getDrawable(R.drawable.rotatezoom);
		}
		this.rotateIconWidth = this.rotateIcon.getIntrinsicWidth();
		this.rotateIconHeight = this.rotateIcon.getIntrinsicHeight();
		if (this.deleteIcon == null) {
			this.deleteIcon = context.getResources().getDrawable(R.drawable.red_delete_btn);
		}
		this.deleteIconWidth = this.deleteIcon.getIntrinsicWidth();
		this.deleteIconHeight = this.deleteIcon.getIntrinsicHeight();
		if (boundary != null) {
			this.center.x = boundary.centerX();
			this.center.y = boundary.centerY();
		} else {
			this.center.x = 0;
			this.center.y = 0;
		}
		SignatureInfo.initialized = true;

	}
	public float getDegree(){
		return degree;
	}

	public int getRotateIconWidth() {
		return rotateIconWidth;
	}

	public int getRotateIconHeight() {
		return rotateIconHeight;
	}

	public void setCallback(SignatureCallback callback) {
		this.callback = callback;
	}

	/**
	 * If the committed corners are not all inside the new frame, the image is released. This
	 * includes the case where corners were never committed, because isPointInside treats null as
	 * outside.
	 */
	public void setClipRect(Rect frame) {
		this.clipRect = frame;
		if (!isInside(frame)) {
			release();
			SignatureInfo.initialized = false;
		}
	}


	/**
	 * 初始化
	 *
	 * @return 是否初始化成功
	 */
	public boolean initLayout(Rect clipRect, Rect boundary) {
		// Runs only while no instance is initialized. The result is whether loadBackground
		// produced a bitmap, and that same value becomes the shared flag.
		if (!SignatureInfo.initialized) {
			this.clipRect = clipRect;
			this.boundary = boundary;
			this.corners = normalizeRect(this.clipRect, this.boundary);

			this.strokeWidth = 2;
			this.scale = 1.0f;
			this.degree = 0;
			this.rotateCorner = 3;

			this.borderPaint = new Paint();
			this.borderPaint.setFilterBitmap(true);
			this.borderPaint.setAntiAlias(true);
			this.borderPaint.setColor(this.strokeColor);
			this.borderPaint.setStrokeWidth(this.strokeWidth);
			this.borderPaint.setStyle(Paint.Style.STROKE);

			this.bitmapPaint = new Paint();
			this.bitmapPaint.setFilterBitmap(true);
			this.bitmapPaint.setAntiAlias(true);
			this.bitmapPaint.setStrokeWidth(this.strokeWidth);
			this.bitmapPaint.setStyle(Paint.Style.STROKE);

			if (this.rotateIcon == null) {
				this.rotateIcon = context.getResources().getDrawable(R.drawable.rotatezoom);
			}
			this.rotateIconWidth = this.rotateIcon.getIntrinsicWidth();
			this.rotateIconHeight = this.rotateIcon.getIntrinsicHeight();
			if (this.deleteIcon == null) {
				this.deleteIcon = context.getResources().getDrawable(R.drawable.red_delete_btn);
			}
			this.deleteIconWidth = this.deleteIcon.getIntrinsicWidth();
			this.deleteIconHeight = this.deleteIcon.getIntrinsicHeight();


			if (boundary != null) {
				this.center.x = boundary.centerX();
				this.center.y = boundary.centerY();
			} else {
				this.center.x = 0;
				this.center.y = 0;
			}
			SignatureInfo.initialized = this.loadBackground();

			return SignatureInfo.initialized;
		}
		return false;
	}

	/**
	 * Divides the boundary edges by the clip size in clockwise order, ignoring the clip's own
	 * left/top offset. For example, with boundary.left 100 in a clip 400 wide, x = 0.25. Returns
	 * null if either rectangle is null.
	 */
	public static PointF[] normalizeRect(Rect clipRect, Rect boundary) {
		PointF[] corners = null;

		if (clipRect != null && boundary != null) {
			corners = new PointF[4];

			corners[0] = new PointF();
			corners[0].x = (float) (boundary.left) / clipRect.width();
			corners[0].y = (float) (boundary.top) / clipRect.height();

			corners[1] = new PointF();
			corners[1].x = (float) (boundary.right) / clipRect.width();
			corners[1].y = (float) (boundary.top) / clipRect.height();

			corners[2] = new PointF();
			corners[2].x = (float) (boundary.right) / clipRect.width();
			corners[2].y = (float) (boundary.bottom) / clipRect.height();

			corners[3] = new PointF();
			corners[3].x = (float) (boundary.left) / clipRect.width();
			corners[3].y = (float) (boundary.bottom) / clipRect.height();
		}
		return corners;
	}

	/**
	 * 加载背景图片
	 */
	public boolean loadBackground() {
		// Tries sources in order: an existing TextTempInfo signature, then the draft box, then
		// saved page parameters. If none of them yields a bitmap, the first-entry path loads the
		// back folder or the asset and fits it to the boundary. The draft and page branches keep
		// their restored scale, degree and center, while the fallback recomputes them.
		if (this.bitmap != null && !this.bitmap.isRecycled()) {
			this.bitmap.recycle();
		}
		this.bitmap = null;

		// This branch keeps the current scale, degree and center and only reloads the pixels.
		if(TextTempInfo.signatureInfo!=null){
			Log.i(className, "Init:  TextTempInfo.mSignatureInfo!=null");
			if(this.bitmap==null || this.bitmap.isRecycled()){
				String path = FileUtils.getSdcardPath() + "PocoJane/appdata/signature/back/";//路径
				File directory = new File(path);
				if (!directory.exists()) {
				} else {//有目录
					File file = new File(path);
					String[] sub = file.list();
					if (sub != null && sub.length > 0) {
						// File.list gives no ordering guarantee; copyToBack keeps this folder to a
						// single file, which makes sub[0] the current image.
						bitmapPath = path + sub[0];
						this.bitmap = loadBitmap(bitmapPath, this.bitmapWidth, this.bitmapHeight);
						// rotateBitmap recycles the bitmap just loaded and returns a copy turned
						// by -90 degrees, or null.
						this.bitmap = rotateBitmap(bitmap);
					}
				}
			}
			if (this.bitmap == null || this.bitmap.isRecycled()) {
				this.bitmap = null;
				// A relative path, so loadBitmap reads it through the asset loader, and it is not
				// rotated.
				this.bitmapPath = "signature/signature.png";
				this.bitmap = loadBitmap(bitmapPath, this.bitmapWidth, this.bitmapHeight);
			}

		}else if(isDraftBoxEnter()){
			TongJi.trackEvent("添加----编辑签名----历史签名");
			Log.i(className, "Init: isDraftBoxEnter");
			// restoreFromDraft copies the draft image into the back folder, sets bitmapPath, and
			// restores the transform and load size used on the next line.
			restoreFromDraft();
			this.bitmap = loadBitmap(bitmapPath, this.bitmapWidth, this.bitmapHeight);
			this.bitmap = rotateBitmap(bitmap);
		}else if(hasSavedState()){
			Log.i(className, "Init: isSavePageBackEnter");
			restoreFromPage();
			this.bitmap = loadBitmap(bitmapPath, this.bitmapWidth, this.bitmapHeight);
			this.bitmap = rotateBitmap(bitmap);
		}

		// Also reached when a draft or page restore produced no bitmap.
		if (this.bitmap == null || this.bitmap.isRecycled()) {
			Log.i(className, "Init: 一般首次选模板进入");
			String path = FileUtils.getSdcardPath() + "PocoJane/appdata/signature/back/";//路径
			File directory = new File(path);
			if (!directory.exists()) {
			} else {//有目录
				File file = new File(path);
				String[] sub = file.list();
				if (sub != null && sub.length > 0) {
					bitmapPath = path + sub[0];
					this.bitmap = loadBitmap(bitmapPath, this.boundary != null ? this.boundary.width() : -1, this.boundary != null ? this.boundary.height() : -1);
					this.bitmap = rotateBitmap(bitmap);
				}
			}
			if (this.bitmap == null || this.bitmap.isRecycled()) {
				this.bitmap = null;
				this.bitmapPath = "signature/signature.png";
				this.bitmap = loadBitmap(bitmapPath, -1, -1);
			}
			// Fits the image inside the boundary while keeping its aspect ratio. For a 300x150
			// boundary and a 600x200 bitmap: xRatio 0.5 and yRatio 0.75, so scale 0.5, maxScale
			// 1.5 and minScale 0.1. This needs a non-null boundary.
			if (this.bitmap != null && !this.bitmap.isRecycled()) {
				float xRatio = (float) this.boundary.width() / (float) this.bitmap.getWidth();
				float yRatio = (float) this.boundary.height() / (float) this.bitmap.getHeight();

				this.scale = (xRatio < yRatio) ? xRatio : yRatio;
				this.degree = 0f;
				this.maxScale = 3f * this.scale;
				this.minScale = 0.2f * this.scale;
			}
		}

		// Returns true whenever a bitmap exists, even if applyTransform declined the placement and
		// left the matrix as it was.
		if (this.bitmap != null && !this.bitmap.isRecycled()) {
			applyTransform(this.scale, this.degree, this.center);
			return true;
		}
		return false;
	}


	/**
	 * 绘图
	 */
	public void draw(Canvas canvas) {
		// Draws the bitmap through the committed matrix. It then draws either the red dashed
		// outline during a flash, or, when selected, the solid frame with the two icons centred on
		// their corner points.
		if (canvas != null && this.bitmap != null && !this.bitmap.isRecycled()) {
			canvas.drawBitmap(this.bitmap, this.matrix, this.bitmapPaint);

			if (this.showBorder) {
				// 绘图#FF0000
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(0xFFFF0000);
				paint.setStrokeWidth(1.0f);
				PathEffect effects = new DashPathEffect(new float[]{10, 10, 10, 10}, 1.0f);
				paint.setPathEffect(effects);
				canvas.drawPath(this.path, paint);
			} else if (this.moved) {
				if (this.rotatePoint != null && deletePoint != null) {
					this.borderPaint.setColor(this.strokeColor);
					canvas.drawPath(this.path, this.borderPaint);
					this.rotateIcon.setBounds(this.rotatePoint.x - this.rotateIconWidth / 2, this.rotatePoint.y - this.rotateIconHeight / 2, this.rotatePoint.x + this.rotateIconWidth / 2, this.rotatePoint.y + this.rotateIconHeight / 2);
					this.rotateIcon.draw(canvas);

					this.deleteIcon.setBounds(this.deletePoint.x - this.deleteIconWidth / 2, this.deletePoint.y - this.deleteIconHeight / 2, this.deletePoint.x + this.deleteIconWidth / 2, this.deletePoint.y + this.deleteIconHeight / 2);
					this.deleteIcon.draw(canvas);
				}
			}
		}
	}

	/**
	 * Index mapping is 0 topRight, 1 topLeft, 2 bottomLeft, 3 bottomRight, and anything else
	 * topLeft. The result is null until applyTransform first commits.
	 */
	private Point getCorner(final int corner) {
		Point point = null;
		switch (corner) {
			case 0:
				point = this.topRight;
				break;
			case 1:
				point = this.topLeft;
				break;
			case 2:
				point = this.bottomLeft;
				break;
			case 3:
				point = this.bottomRight;
				break;
			default:
				point = this.topLeft;
				break;
		}
		return point;
	}

	/**
	 * True when the rotate corner is missing or lies outside clipRect.
	 */
	private boolean isRotateOutside() {
		Point point = getCorner(this.rotateCorner);
		if (point == null || !ShapeUtils.isInsideRect(this.clipRect, point.x, point.y)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 应用变换
	 */
	private void applyTransform(final float scale, final float degree, final PointF center) {
		// Works in two steps. First, the scaled bitmap's corners are rotated about its own centre
		// and their bounding-box centre is found. Then all four corners are shifted so that centre
		// lands on the requested center. Example: a 200x100 bitmap at scale 0.5, 0 degrees, center
		// (300,400) and a 40 px icon gives a box centre of (50,25), offsetX = 300-50-20 = 230 and
		// offsetY = 355. That puts topLeft at (250,375) and bottomRight at (350,425).
		if (this.bitmap == null) {
			return;
		}

		// Updated before the inside check, so even a rejected call refreshes the stored size.
		this.bitmapWidth = this.bitmap.getWidth();
		this.bitmapHeight = this.bitmap.getHeight();
		int oldBmpWidth = (int) (this.bitmap.getWidth() * scale);
		int oldBmpHeight = (int) (this.bitmap.getHeight() * scale);

		Point topLeft = new Point(0, 0);
		Point topRight = new Point(oldBmpWidth, 0);
		Point bottomRight = new Point(oldBmpWidth, oldBmpHeight);
		Point bottomLeft = new Point(0, oldBmpHeight);

		// 边框中心点
		Point boundCenter = new Point((topLeft.x + bottomRight.x) / 2, (topLeft.y + bottomRight.y) / 2);

		Point roTaTopLeft = SingleTouchUtils.rotatePoint(boundCenter, topLeft, degree);
		Point roTaTopRight = SingleTouchUtils.rotatePoint(boundCenter, topRight, degree);
		Point roTaBottomRight = SingleTouchUtils.rotatePoint(boundCenter, bottomRight, degree);
		Point roTaBottomLeft = SingleTouchUtils.rotatePoint(boundCenter, bottomLeft, degree);

		// 找出最大值和最小值
		int maxX = SingleTouchUtils.max(roTaTopLeft.x, roTaTopRight.x, roTaBottomRight.x, roTaBottomLeft.x);
		int minX = SingleTouchUtils.min(roTaTopLeft.x, roTaTopRight.x, roTaBottomRight.x, roTaBottomLeft.x);
		int maxY = SingleTouchUtils.max(roTaTopLeft.y, roTaTopRight.y, roTaBottomRight.y, roTaBottomLeft.y);
		int minY = SingleTouchUtils.min(roTaTopLeft.y, roTaTopRight.y, roTaBottomRight.y, roTaBottomLeft.y);
		// 边框的{因旋转后宽高变化}
		Point rotateBoundCenter = new Point((maxX + minX) / 2, (maxY + minY) / 2);
		// 旋转ICON宽高的一半
		int rWidth = this.rotateIconWidth / 2;
		int rHeight = this.rotateIconHeight / 2;
		// 缩放和旋转需要平移
		int offsetX = (int) (center.x - rotateBoundCenter.x - rWidth);
		// The half-icon term is added back to the corners and to the matrix translation, so it
		// cancels there and survives only in the stored offsetX/offsetY.
		int offsetY = (int) (center.y - rotateBoundCenter.y - rHeight);
		// 最终坐标
		roTaTopLeft.x += (offsetX + rWidth);
		roTaTopRight.x += (offsetX + rWidth);
		roTaBottomRight.x += (offsetX + rWidth);
		roTaBottomLeft.x += (offsetX + rWidth);
		roTaTopLeft.y += (offsetY + rHeight);
		roTaTopRight.y += (offsetY + rHeight);
		roTaBottomRight.y += (offsetY + rHeight);
		roTaBottomLeft.y += (offsetY + rHeight);

		// 只有四个角都在可移动区域内才应用
		if (this.isPointInside(this.clipRect, roTaTopLeft) && this.isPointInside(this.clipRect, roTaTopRight)
				&& this.isPointInside(this.clipRect, roTaBottomRight) && this.isPointInside(this.clipRect, roTaBottomLeft)) {
			this.scale = scale;
			this.degree = degree;
			this.center = center;
			this.offsetX = offsetX;
			this.offsetY = offsetY;
			this.topLeft = roTaTopLeft;
			this.topRight = roTaTopRight;
			this.bottomRight = roTaBottomRight;
			this.bottomLeft = roTaBottomLeft;

			// 旋转的位置
			this.rotatePoint = this.getCorner(this.rotateCorner);
			// 删除的位置
			this.deletePoint = this.getCorner(this.deleteCorner);

			this.path.reset();
			this.path.moveTo(roTaTopLeft.x, roTaTopLeft.y);
			this.path.lineTo(roTaTopRight.x, roTaTopRight.y);
			this.path.lineTo(roTaBottomRight.x, roTaBottomRight.y);
			this.path.lineTo(roTaBottomLeft.x, roTaBottomLeft.y);
			this.path.close();

			// Same order as the corner math: scale from the origin, rotate about the scaled
			// bitmap's centre, then translate by the net offset, so the drawn image matches path.
			this.matrix.setScale(this.scale, this.scale);
			this.matrix.postRotate(this.degree % 360, oldBmpWidth / 2, oldBmpHeight / 2);

			// 最终平移的位置
			int finalOffsetX = this.offsetX + this.rotateIconWidth / 2;
			int finalOffsetY = this.offsetY + this.rotateIconHeight / 2;
			this.matrix.postTranslate(finalOffsetX, finalOffsetY);
		}
	}

	/**
	 * False if any corner is null, which is the case before the first committed transform.
	 */
	public boolean isInside(Rect rect) {
		return this.isPointInside(rect, this.topLeft) && this.isPointInside(rect, this.topRight) && this.isPointInside(rect, this.bottomRight) && this.isPointInside(rect, this.bottomLeft);
	}

	/**
	 * 检测点是否都在矩形内
	 *
	 * @param rect 矩形坐标
	 * @param pt   待测点坐标
	 * @return true 表示都在内，false表示不是
	 */
	private boolean isPointInside(final Rect rect, final Point pt) {
		if (rect != null && pt != null) {
			if (pt.x < rect.left || pt.x > rect.right || pt.y < rect.top || pt.y > rect.bottom) {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * The first tap on the image selects it on ACTION_UP, and later presses move or rotate it. A
	 * touch outside it while selected deselects it, and the event is consumed only in that case.
	 * The handle checks only pass while selected, so an unselected image is hit only through
	 * containsPoint.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed = false;
		int x = (int) event.getX();
		int y = (int) event.getY();
		if ((SignatureInfo.initialized && this.containsPoint(x, y)) || this.isOnRotateHandle(x, y) || this.isOnDeleteHandle(x, y)) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) { // 多点触屏

				case MotionEvent.ACTION_DOWN:
					this.touchDown.set(event.getX(), event.getY()); // 记录当前的坐标
					// Returns early so that an unselected image only records the press; selection
					// happens on ACTION_UP.
					if (!this.moved) {
						return true;
					}

					this.dragged = true;
					this.touchMode = this.getTouchMode(event.getX(), event.getY());
					break;

				case MotionEvent.ACTION_MOVE: {
					this.touchMove.set(event.getX(), event.getY());

					// Movement under 5 px on both axes is ignored. After each step touchDown moves
					// to the current point, so moves and rotations apply in increments.
					if (Math.abs(this.touchDown.x - this.touchMove.x) > 5.0f || Math.abs(this.touchDown.y - this.touchMove.y) > 5.0f) {
						this.moved = true;
						this.dragged = false;
						// Rotation continues only while the finger stays inside the rotate handle
						// area around the last committed icon position.
						if (this.touchMode == TOUCH_ROTATE && this.isOnRotateHandle((int) event.getX(), (int) event.getY())) {// 缩放和旋转
							// The scale is the finger's distance from the center divided by half
							// the bitmap diagonal in raw pixels, so it is absolute rather than
							// relative. Example: a 200x100 bitmap has a half diagonal of about
							// 111.8, so a finger 223.6 px away gives 2.0, which is then clamped to
							// minScale..maxScale.
							int bitmapWidth = bitmap.getWidth() / 2;
							int bitmapHeight = bitmap.getHeight() / 2;
							float bitmapCenterDistance = (float) Math.sqrt(bitmapWidth * bitmapWidth + bitmapHeight * bitmapHeight);
							float distance = SingleTouchUtils.distance(this.center, this.touchMove);
							float scale = distance / bitmapCenterDistance;
							scale = scale <= minScale ? minScale : scale >= maxScale ? maxScale : scale;

							double centerToDown = SingleTouchUtils.distance(this.center, this.touchDown);
							double downToMove = SingleTouchUtils.distance(this.touchDown, this.touchMove);
							double centerToMove = SingleTouchUtils.distance(this.center, this.touchMove);
							// Law of cosines for the angle at the center between the press and the
							// current point. Rounding can push cosb slightly above 1, so it is
							// clamped to keep acos from returning NaN.
							double cosb = (centerToDown * centerToDown + centerToMove * centerToMove - downToMove * downToMove) / (2 * centerToDown * centerToMove);
							if (cosb >= 1) {
								cosb = 1f;
							}
							double radian = Math.acos(cosb);
							float newDegree = (float) SingleTouchUtils.radiansToDegrees(radian);

							PointF centerToProre = new PointF(this.touchDown.x - this.center.x, this.touchDown.y - this.center.y);
							PointF centerToCurrt = new PointF(this.touchMove.x - this.center.x, this.touchMove.y - this.center.y);
							// The sign of the 2D cross product of the two center-relative vectors
							// sets the direction of the step, and the step is then added to the
							// committed degree.
							if (centerToProre.x * centerToCurrt.y - centerToProre.y * centerToCurrt.x < 0) {// 顺时针
								newDegree = -newDegree;
							}
							newDegree += this.degree;
							this.applyTransform(scale, newDegree, this.center);
						} else if (this.touchMode == TOUCH_MOVE) {
							// A fresh PointF, so a rejected move leaves the stored center
							// untouched.
							PointF move = new PointF();
							move.x = this.center.x + (this.touchMove.x - this.touchDown.x);
							move.y = this.center.y + (this.touchMove.y - this.touchDown.y);
							this.applyTransform(this.scale, this.degree, move);
						}
						this.touchDown.set(this.touchMove);
					}
				}

				return true;

				case MotionEvent.ACTION_UP: {
					// A release on the delete handle only reports completion through the callback.
					// Any other release selects the image if needed, or reports a tap on an
					// already selected image.
					if (!this.isOnDeleteHandle((int) event.getX(), (int) event.getY())) {

						if (this.isRotateOutside()) {
							// Reloads both icon positions from the committed corners.
							this.rotatePoint = this.getCorner(this.rotateCorner);
							this.deletePoint = this.getCorner(this.deleteCorner);
						}
						if (!this.moved) {
							this.moved = true;
							return true;
						}

						if (this.dragged) {
							this.notifyChanged(true);
						}
						this.dragged = false;
						this.touchMode = 0;
					} else {//删除
						if (this.callback != null) {
							TongJi.trackEvent("添加----删除签名");
							this.callback.onComplete();

						}
					}

				}
				break;
				default:
					break;
			}
			consumed = true;
		} else if (this.moved) {
			this.moved = false;
			consumed = true;
		}

		return consumed;
	}

	public int getBitmapWidth() {
		return bitmapWidth;
	}

	public int getBitmapHeight() {
		return bitmapHeight;
	}

	/**
	 * Copies the single back-folder image into the history folder under the same name unless it is
	 * already there, and points restorePath at that history file. It then reports selected and
	 * restorePath. If the back folder is missing or empty, the previous restorePath is reported. A
	 * failed copy is only logged, and restorePath still names the history path.
	 */
	public void notifyChanged(final boolean selected) {
		if (this.callback != null) {
			String path = FileUtils.getSdcardPath() + "PocoJane/appdata/signature/back/";//路径
			File directory = new File(path);
			if (!directory.exists()) {
			} else {//有目录
				File file = new File(path);
				String[] sub = file.list();
				if (sub != null && sub.length > 0) {
					this.restorePath = FileUtils.getSdcardPath() + "PocoJane/appdata/signature/history/" + sub[0];
					PLog.debug("20170120", "22222 mSignatureRestorePath->" + this.restorePath);
					try {
						File pathFile = new File(this.restorePath);
						if (!pathFile.exists()) {
							FileUtils.copyFile(FileUtils.getSdcardPath() + "PocoJane/appdata/signature/back/" + sub[0], this.restorePath);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			this.callback.onResult(selected, this.restorePath);
		}
	}

	//旋转-90
	private Bitmap rotateBitmap(Bitmap origin) {
		if (null == origin || origin.isRecycled()) {
			return null;
		}
		Bitmap bitmap = null;
		Matrix matrix = new Matrix();
		matrix.setRotate(-90);
		xqBitmap = XqBitmapManager.cropBitmap(moduleName, origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, false);
		if (origin != null && !origin.isRecycled()) {
			origin.recycle();
		}
		if (xqBitmap != null) {
			bitmap = xqBitmap.bitmap;
		}
		return bitmap;
	}

	//恢复draft
	private void restoreFromDraft() {
		// Draft folders sit under DraftBox/<id>, with a tempDraft/ level added when
		// Constant.draftEnabled is set.
		String id = DraftBoxData.currentDraftId;
		if (null != id) {
			String draftPrefix = Constant.draftEnabled ? "tempDraft/" : "";
			String path = FileUtils.getSdcardPath() + "PocoJane/appdata/DraftBox" + File.separator + draftPrefix + id+ File.separator
					+ "signature/";
			File file = new File(path);
			if (file.exists()) {
				File jsonFile = new File(path + "signature.json");
				if (jsonFile.exists()) {
					String json = FileUtils.readFile(path + "signature.json");
					try {
						// Each key is optional, and a missing key keeps the current value. A JSON
						// error stops at the failing key and leaves the keys read before it
						// applied.
						JSONObject jsonObject = new JSONObject(json);
						if (jsonObject.has("mDraftSignatureBitmapPath")) {
							String tempPath = jsonObject.getString("mDraftSignatureBitmapPath");
							// Empties the back folder, copies the draft image in, and sets
							// bitmapPath only if the copy succeeds.
							copyToBack(tempPath);//path->this.bitmapPath
						}
						if (jsonObject.has("mCenterPointx")) {
							this.center.x = (float) jsonObject.getDouble("mCenterPointx");
						}
						if (jsonObject.has("mCenterPointy")) {
							this.center.y = (float) jsonObject.getDouble("mCenterPointy");
						}
						if (jsonObject.has("mDegree")) {
							this.degree = (float) jsonObject.getDouble("mDegree");
						}
						if (jsonObject.has("mScale")) {
							this.scale = (float) jsonObject.getDouble("mScale");
						}
						if (jsonObject.has("mMaxScale")) {
							this.maxScale = (float) jsonObject.getDouble("mMaxScale");
						}
						if (jsonObject.has("mMinScale")) {
							this.minScale = (float) jsonObject.getDouble("mMinScale");
						}
						if (jsonObject.has("mSignatureRestorePath")) {
							this.restorePath = jsonObject.getString("mSignatureRestorePath");
						}
						if (jsonObject.has("mBitmapWidth")) {
							this.bitmapWidth = jsonObject.getInt("mBitmapWidth");
						}
						if (jsonObject.has("mBitmapHeight")) {
							this.bitmapHeight = jsonObject.getInt("mBitmapHeight");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		}
	}

	public String getBitmapPath() {
		return this.bitmapPath;
	}

	public synchronized void setImage(final String pic) {
		// Any exception, including a null pic, is logged and clears restorePath, leaving whatever
		// other fields were already changed.
		try {
			if (pic.isEmpty()) {
				this.restorePath = null;
				return;
			}
			Bitmap bitmap = null;
			// Limits decoding to the longer side of clipRect, so clipRect must be set before this
			// is called.
			int length = (this.clipRect.width() > this.clipRect.height()) ? this.clipRect.width() : this.clipRect.height();
			XqBitmap loaded = XqBitmapManager.loadFile(moduleName, pic, length);
			if (loaded!=null){
				bitmap = loaded.bitmap;
			}
			if (bitmap != null && !bitmap.isRecycled()) {
				// The back folder now holds only pic, even if the rotate below fails.
				this.copyToBack(pic);
				Matrix matrix = new Matrix();
				matrix.setRotate(-90);
				if (!bitmap.isRecycled()) {
					xqBitmap = XqBitmapManager.cropBitmap(moduleName, bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);//pic
				}
				if (xqBitmap == null || xqBitmap.bitmap == null || xqBitmap.bitmap.isRecycled()) {
					Log.e(className, "setImage: rotated crop failed for " + pic);
					this.restorePath = null;
					return;
				}
				if (this.bitmap != null && !this.bitmap.isRecycled()) {
					this.bitmap.recycle();
				}
				this.bitmap = null;
				if (xqBitmap != null) {
					this.bitmap = xqBitmap.bitmap;
				}
				// bitmapWidth/bitmapHeight still hold the previous bitmap's pixel size from
				// applyTransform, so the new image is scaled to fit inside the old one's on-screen
				// box. Example: old 400x200, new 800x800 gives ratios 0.5 and 0.25, so scale is
				// multiplied by 0.25.
				float xRatio = (float) this.bitmapWidth / (float) this.bitmap.getWidth();
				float yRatio = (float) this.bitmapHeight / (float) this.bitmap.getHeight();

				this.scale *= (xRatio < yRatio) ? xRatio : yRatio;
				this.maxScale = 3f * this.scale;
				this.minScale = 0.2f * this.scale;
				this.restorePath = pic;

				if (this.bitmap != null && !this.bitmap.isRecycled()) {
					applyTransform(this.scale, this.degree, this.center);
				}
			} else {
				this.restorePath = null;
			}
		} catch (Exception e) {
			Log.e(className, "setImage failed", e);
			this.restorePath = null;
		}
	}

	/**
	 * 加载图片
	 *
	 * @return 图片
	 */
	private Bitmap loadBitmap(final String pic, int width, int height) {
		// An absolute path with non-negative sizes is decoded from file as ARGB_8888 at that size.
		// Any other case goes through the asset loader and is wrapped in the cache. Both branches
		// replace xqBitmap, and a null pic returns null.
		Bitmap bitmap = null;
		if (pic != null) {

			Log.i(className, "bitmap 使用默认的图片 pic= " + pic);


			if (pic.startsWith(File.separator) && width >= 0 && height >= 0) {
				xqBitmap = XqBitmapManager.loadFileWithConfig(moduleName, pic, width, height, Bitmap.Config.ARGB_8888);
				if (xqBitmap!=null){
					bitmap = xqBitmap.bitmap;
				}
			} else {
				bitmap = AssertManagerUtils.loadAssetBitmap(this.context, pic);
				xqBitmap = XqBitmapManager.cacheBitmap(moduleName, bitmap);//bitmap
			}
		}
		return bitmap;
	}

	//先删除
	private void copyToBack(String tempPath) {
		//tempPath  外部路径 history
		if (tempPath != null && !tempPath.isEmpty()) {
			// The file keeps its name and goes into an emptied back folder, so the folder holds
			// one file for the sub[0] lookups. If the copy throws, bitmapPath is left unchanged.
			String name = tempPath.substring(tempPath.lastIndexOf(File.separator) + 1, tempPath.length());
			String path = FileUtils.getSdcardPath() + "PocoJane/appdata/signature/back/";//路径
			File directory = new File(path);
			if (!directory.exists()) {//无目录
			} else {//有目录
				FileUtils.deleteDir(path);//删除目录
			}
			String finalPath = FileUtils.getSdcardPath() + "PocoJane/appdata/signature/back/" + name;
			try {
				FileUtils.copyFile(tempPath, finalPath);//tempPath  外部路径 finalPath 内部路径
				this.bitmapPath = finalPath;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	//草稿箱进入
	private boolean isDraftBoxEnter() {
		// True for a non-null draft id whose lowercase form does not contain "temp", unless
		// skipDraft is set.
		return !skipDraft && DraftBoxData.currentDraftId!=null&&!DraftBoxData.currentDraftId.toLowerCase().contains("temp");
	}

	//保存页进入->回到编辑页
	private boolean hasSavedState() {
		// Page parameters of page 6 are treated as a saved state when slots 9 to 13 are all
		// filled.
		Object[] objs = MainActivity.instance.getPageParams(6);
		if (objs != null && objs.length >= 14) {
			if (objs[9]!=null&&objs[10]!=null&&objs[11]!=null&&objs[12]!=null&&objs[13]!=null){
				return true;
			}
		}
		return false;
	}

	private void restoreFromPage() {
		// Slots 9 to 18 hold the fields saveToPage writes, with autoboxed Float, Integer and
		// String values matching these casts. A null slot keeps the current value.
		Object[] objects = MainActivity.instance.getPageParams(6);
		if (objects != null && objects.length >= 18) {
			PLog.info(className, "保存页返回到编辑页恢复一下参数 ");
			if (objects[9] !=null) {
				this.bitmapPath = (String) objects[9];
			}
			if (objects[10] !=null) {
				this.center.x = (Float) objects[10];
			}
			if (objects[11] !=null) {
				this.center.y = (Float) objects[11];
			}
			if (objects[12] !=null) {
				this.degree = (Float) objects[12];
			}
			if (objects[13] !=null) {
				this.scale = (Float) objects[13];
			}
			if (objects[14] !=null) {
				this.maxScale =(Float)objects[14];
			}
			if (objects[15] !=null) {
				this.minScale = (Float)objects[15];
			}
			if (objects[16] != null) {
				this.restorePath = (String) objects[16];
			}
			if (objects[17] !=null) {
				this.bitmapWidth =(Integer)objects[17];
			}
			if (objects[18] !=null) {
				this.bitmapHeight = (Integer)objects[18];
			}
		}
	}

	public void saveToPage() {
		Object[] objects = MainActivity.instance.getPageParams(6);
		// Writes into the shared parameter array in place, and only when it has at least 19 slots.
		if (objects != null && objects.length >= 19) {
			objects[9] = this.bitmapPath;
			objects[10] = this.center.x;
			objects[11] = this.center.y;
			objects[12] = this.degree;
			objects[13] = this.scale;
			objects[14] = this.maxScale;
			objects[15] = this.minScale;
			objects[16] = this.restorePath;
			objects[17] = this.bitmapWidth;
			objects[18] = this.bitmapHeight;
		}
	}

	/**
	 * 旋转ICON的可点击区域内
	 */
	public boolean isOnRotateHandle(int x, int y) {
		// The hit box reaches a full icon width and height on each side of rotatePoint, which is
		// twice the drawn icon; a 40 px icon gives an 80x80 area.
		if (!this.moved) {
			return false;
		}
		Rect rotateHandle = null;

		if (this.moved && this.rotatePoint != null) {
			rotateHandle = new Rect(rotatePoint.x - this.rotateIconWidth, rotatePoint.y - this.rotateIconHeight, rotatePoint.x + this.rotateIconWidth, rotatePoint.y + this.rotateIconHeight);
		}
		return ShapeUtils.isInsideRect(rotateHandle, x, y);
	}

	/**
	 * 删除的可点击区域内
	 */
	public boolean isOnDeleteHandle(int x, int y) {
		// Same doubled box as the rotate handle, around deletePoint, and only while selected.
		if (!this.moved) {
			return false;
		}
		if (this.moved && this.deletePoint != null) {
			Rect deleteHandle;
			deleteHandle = new Rect(deletePoint.x - this.deleteIconWidth, deletePoint.y - this.deleteIconHeight, deletePoint.x + this.deleteIconWidth, deletePoint.y + this.deleteIconHeight);
			return ShapeUtils.isInsideRect(deleteHandle, x, y);
		}
		return false;
	}

	public void saveDraft(String id) {
		// Saves only when initialized, with a non-empty id and a restorePath. It copies the
		// restorePath image into DraftBox/<id>/signature/ and writes signature.json with the keys
		// restoreFromDraft reads.
		if (SignatureInfo.initialized && id != null && !id.isEmpty() && this.restorePath != null && !this.restorePath.isEmpty()) {
			JSONObject jsonObject = new JSONObject();
			String path = FileUtils.getSdcardPath() + "PocoJane/appdata/DraftBox" + File.separator + id + File.separator + "signature/";
			boolean exist = FileUtils.isFileExists(path);
			if (!exist) {
				new File(path).mkdirs();
			}

			String draftBitmapPath = null;
			try {
				String name = this.restorePath.substring(this.restorePath.lastIndexOf(File.separator) + 1, this.restorePath.length());
				// Set before the copy, so the JSON names the draft copy even if copying fails.
				draftBitmapPath = path + name;
				FileUtils.copyFile(this.restorePath, path + name);
			} catch (Exception e) {
				PLog.debug("20170120", "e->" + e);
				e.printStackTrace();
			}


			try {
				jsonObject.put("mDraftSignatureBitmapPath", draftBitmapPath);
				jsonObject.put("mCenterPointx",this.center.x);
				jsonObject.put("mCenterPointy", this.center.y);
				jsonObject.put("mDegree", this.degree);
				jsonObject.put("mScale", this.scale);
				jsonObject.put("mMaxScale", this.maxScale);
				jsonObject.put("mMinScale", this.minScale);
				jsonObject.put("mSignatureRestorePath", this.restorePath);
				jsonObject.put("mBitmapWidth", this.bitmapWidth);
				jsonObject.put("mBitmapHeight", this.bitmapHeight);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (jsonObject.toString() != null && !jsonObject.toString().isEmpty()) {
				FileUtils.writeFile(jsonObject.toString(), path + "signature.json");

			}
		}
	}

	/**
	 * A press counts as rotate only within a circle of half the smaller icon side around
	 * rotatePoint (20 px for a 40x48 icon), which is tighter than isOnRotateHandle's box.
	 */
	private int getTouchMode(float touchX, float touchY) {
		PointF touch = new PointF(touchX, touchY);

		if (this.rotatePoint != null && SingleTouchUtils.distance(touch, new PointF(this.rotatePoint)) < Math.min(this.rotateIconWidth / 2, this.rotateIconHeight / 2)) {
			return TOUCH_ROTATE;
		}
		return TOUCH_MOVE;
	}

	/**
	 * 释放控件
	 */
	public void release() {
		// Recycles both the bitmap and its cache wrapper; draw and loadBackground check isRecycled
		// before using the bitmap again.
		BitmapUtils.recycleBitmap(bitmap);
		XqBitmapManager.recycleBitmap(xqBitmap);
		SignatureInfo.initialized = false;
	}

	/**
	 * @return true: 包含，false：不包含
	 */
	public boolean containsPoint(float x, float y) {
		// Matrix.mapRect returns the axis-aligned bounds of the transformed bitmap, so for a
		// rotated image the hit area also covers the empty corners of that box.
		boolean flag = false;
		if (this.bitmap != null) {
			if (this.matrix != null) {
				RectF rectF = new RectF(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
				this.matrix.mapRect(rectF);
				if (rectF.contains(x, y)) {
					flag = true;
				}
			}
		}
		return flag;
	}

	/**
	 * 闪烁边框
	 */
	public void flashBorder(final View view, final Handler handler) {
		// Sends message 25 at once, then posts two runnables from the same moment: the dashed
		// border shows after 256 ms and hides at 2000 ms. Both run on the handler's thread.
		if (handler != null && view != null) {
			handler.obtainMessage(25).sendToTarget();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showBorder = true;
					view.invalidate();
				}
			}, 256);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showBorder = false;
					view.invalidate();
				}
			}, 2000);
		}
	}

	public float getScale() {
		return scale;
	}

	public int getOffsetX() {
		return offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	/**
	 * Returns the internal array itself, so callers share it.
	 */
	public PointF[] getCorners() {
		return corners;
	}

}
