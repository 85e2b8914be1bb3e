/*
 * Draws a horizontal carousel: the current page sits centered between its neighbours, each shrunk
 * and faded by its distance from the view's center, with a shadow under the current page and a row
 * of dots below. setImages must run first, since it builds the caches, loads bitmaps and creates
 * the auto-scroll timer. Timer ticks, drags and flings set a scroll amount. Each onDraw moves the
 * pages one step and posts handler message 0 or 2 for the next frame, and once scrolling stops,
 * message 1 tweens the current page back to center. Whichever page ends nearest the center becomes
 * current.
 */
package cn.garmevio.business.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.R;
import cn.garmevio.pageAbout.PhoneTools;
import cn.garmevio.transitions.SimpleTimer;
import cn.garmevio.transitions.TweenLite;
import cn.garmevio.utils.Utils;
import cn.garmevio.utils.UtilsIni;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PageGalleryView extends View {

	private float screenHeight;

	private float pageWidth;

	private float pageHeight;

	/**
	 * Static, so it is shared by all instances. It is set once, on the first frame any instance
	 * lays out, to the first page's left edge, and startScroll measures scroll lengths from it.
	 */
	private static float baseX = -1.0F;

	private float centerX;

	private Context context;

	private HashMap<Integer, PageImageData> pageImages;

	private Bitmap currentBitmap;

	private float quarterWidth;

	/**
	 * Left edge of the first visible page, carried between frames: each frame sets currentX to it
	 * plus that frame's delta, and drawPages stores the result back here.
	 */
	private float pageX;

	private Matrix matrix = new Matrix();

	private Paint paint = new Paint();

	/**
	 * Width reserved for the page before the current one. It is set on the first layout and
	 * subtracted from the first page's x while that page's offset still equals the default.
	 */
	private float itemOffset;

	/**
	 * -10000 marks that no frame has laid out pages yet, so drawPages computes the starting
	 * positions.
	 */
	private float currentX = -10000.0F;

	private Resources resources;

	private Bitmap[] indicatorBitmaps = new Bitmap[2];

	private int indicatorY;

	private float scaleStep = 0.1F;

	private int midIndex = 0;

	private float indicatorWidth = 0;

	private float indicatorStart = 0;

	private float indicatorX = 0;

	/**
	 * Number of fixed steps the current automatic scroll runs for, counted by frameCounter; 0
	 * while a drag is followed.
	 */
	private int scrollDistance;

	private boolean scrolling;

	private boolean animating;

	/**
	 * Tween value seen on the previous frame; 0 means none yet, so the first animating frame
	 * shifts by zero.
	 */
	private float lastTweenValue = 0;

	private float targetX;

	private TweenLite tween;

	private int startIndex;

	private Bitmap blurBitmap;

	/**
	 * Release sets it to null.
	 */
	private List<Bitmap> currentBitmaps;

	private ImageData tempImageData;

	private int frameCounter = 0;

	// 每帧滚动的步长
	private float indicatorMargin = UtilsIni.toRealPixel(20);

	/**
	 * Horizontal shift for this frame: the fixed step while scrolling, or the tween's change since
	 * the last frame while snapping.
	 */
	private float scrollOffset = indicatorMargin;

	private int lastIndex;

	private Bitmap shadowBitmap;

	private float dragDelta;

	/**
	 * Static, so every instance shares the same auto-scroll period.
	 */
	private static int timerInterval = 8000;

	private SimpleTimer timer;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				if (largeScreen) {
					PageGalleryView.this.postInvalidateDelayed(10L);
				} else {
					PageGalleryView.this.invalidate();
				}
			} else if (msg.what == 1) {
				animateToCenter();
			} else if (msg.what == 2) {
				if (largeScreen) {
					PageGalleryView.this.postInvalidateDelayed(20L);
				} else {
					PageGalleryView.this.invalidate();
				}
			}
		}
	};

	/**
	 * Lets a drag delta be applied for only one frame before drawFrame falls back to stepping.
	 */
	private int idleFrameCount = 0;

	private float upX;

	/**
	 * Set when a gesture or scroll ends, so that drawFrame sends message 1 once motion stops;
	 * animateToCenter clears it when the page is already centered.
	 */
	private boolean snapPending;

	/**
	 * Non-zero alpha forced on the current page for a single frame, then reset to 0 by drawPages.
	 */
	private int alphaOverride = 0;

	private Paint maskPaint;

	public PageGalleryView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Expects images keyed 0 to size-1, since loadBitmaps looks them up by position. location also
	 * becomes startIndex, which keeps the first draw pass from switching pages.
	 */
	public void setImages(Drawable bg, HashMap<Integer, PageImageData> images, int location) {
		pageImages = images;
		currentIndex = location;
		startIndex = location;
		pageCount = images.size();
		if (bg != null) {
			this.setBackgroundDrawable(bg);
		}

		initView();
	}

	/**
	 * Left empty: the view has no children to place.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Example on a 720x1280 view: centerX 360, quarterWidth 180, pageWidth 446.4, and 401.76
		// once the 0.9 factor for a missing permanent menu key applies.
		screenWidth = MeasureSpec.getSize(widthMeasureSpec);
		centerX = screenWidth / 2;
		quarterWidth = screenWidth / 4;
		pageWidth = screenWidth * scaleFactor;
		screenHeight = MeasureSpec.getSize(heightMeasureSpec);
		pageHeight = screenHeight * scaleFactor;
		// 按钮常驻时宽度等比缩小
		if (noPermanentMenuKey) {
			pageWidth *= 0.9F;
		}
		// Only exact resolution matches narrow the page further; any other size keeps the width
		// computed above.
		if (((screenHeight == 800) && (screenWidth == 480)) || ((screenHeight == 1280) && (screenWidth == 800)) || ((screenHeight == 1800) && (screenWidth == 1080)) || (screenHeight == 1920) && (screenWidth == 1152) || (screenHeight == 2560) && (screenWidth == 1536)) {
			pageWidth *= 0.9F;
		} else if ((screenHeight == 2048) && (screenWidth == 1536)) {
			pageWidth *= 0.8F;
		}

		// Only 1440x2560 counts as a large screen. That delays redraws in the handler and raises
		// the per-frame step to toRealPixel(28).
		if ((screenHeight == 2560) && (screenWidth == 1440)) {
			largeScreen = true;
			indicatorMargin = UtilsIni.toRealPixel(28);
		}
		PLog.verbose(logTag, "screenH=" + screenHeight + ",screenW=" + screenWidth + ",disW=" + pageWidth);
	}

	/**
	 * Calls hasPermanentMenuKey through reflection only on SDK 14 and above; on older versions, or
	 * when the call fails, it reports no key.
	 */
	private boolean hasMenuKey() {
		boolean hasKey = false;
		if (new PhoneTools().getSdkVersion() >= 14) {
			ViewConfiguration conf = ViewConfiguration.get(context);
			try {
				Method method = ViewConfiguration.get(context).getClass().getMethod("hasPermanentMenuKey");
				try {
					hasKey = (Boolean) (method.invoke(conf));
				} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
					// 反射失败时视为没有菜单键
				}
			} catch (NoSuchMethodException e1) {
				// 反射失败时视为没有菜单键
			}
		}
		return hasKey;
	}

	/**
	 * Must run after pageImages and pageCount are set, since loadBitmaps reads them. It creates
	 * the caches and tween that drawFrame relies on, then creates the timer, which only starts on
	 * the first onDraw.
	 */
	private void initView() {
		noPermanentMenuKey = !hasMenuKey();
		bitmapCache = new LinkedHashMap<Integer, Bitmap>();
		imageDataCache = new LinkedHashMap<Integer, ImageData>();
		resources = context.getResources();
		indicatorBitmaps[0] = loadBitmap(resources, R.drawable.dot);
		indicatorBitmaps[1] = loadBitmap(resources, R.drawable.dot2);
		shadowBitmap = loadBitmap(resources, R.drawable.img_shadow);
		tween = new TweenLite();
		currentBitmaps = new ArrayList<Bitmap>();
		lastIndex = pageCount - 1;

		loadBitmaps(currentIndex);

		firstDraw = true;
		// {-1, 0} means no pending page switch; updatePageBounds fills in {index, left x} when
		// another page gets closest to center.
		scrollTarget = new int[] { -1, 0 };
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		// 开启定时滚屏任务
		startTimer();
	}

	private int currentIndex = 0;

	private int pageCount = 0;

	private float scaleFactor = 0.62F;

	private final String logTag = getClass().getName();

	private int visibleCount = 0;

	private int firstVisibleIndex = 0;

	private DrawFilter drawFilter;

	private int rangeStart = 0;

	private int rangeEnd = 0;

	private int pageGap = 30;

	private int direction = 0;

	private HashMap<Integer, Bitmap> bitmapCache;

	private List<Bitmap> tempBitmaps;

	private int firstIndex = 0;

	private static float screenWidth;

	private boolean largeScreen = false;

	private boolean noPermanentMenuKey  = false;

	private HashMap<Integer, ImageData> imageDataCache;

	private boolean firstDraw;

	private OnTouchWhichListener touchListener;

	/**
	 * Scales a length designed for a 720-pixel-wide screen to the measured width, e.g. 100 on a
	 * 1080-wide view gives 150. It reads the static screenWidth, so it returns 0 before any
	 * measure.
	 */
	public static int toScreenPx(int px) {
		return (int) (px / 720f * screenWidth);
	}

	/**
	 * 启动自动切换屏幕
	 * 
	 * @param dir
	 *            滚动方向
	 * @param distance
	 *            从滚动距离中扣除的距离
	 * @param switchPages
	 *            切过的屏数
	 */
	private void startScroll(int dir, float distance, int switchPages) {
		direction = dir;
		scrollOffset = indicatorMargin;
		// Converts the pixel distance into a number of steps of scrollOffset each. Example:
		// centerX 360, baseX 90, pageGap 30, itemOffset 200, one page, distance 75 gives (400 -
		// 75) / 20 = 16.25, truncated to 16.
		scrollDistance = (int) ((((centerX - PageGalleryView.baseX + (pageGap + itemOffset / 2)) * switchPages) - distance) / scrollOffset);
		scrolling = true;
		snapPending = true;
		handler.sendEmptyMessage(0);
	}

	/**
	 * 开启轮播图定时滚屏任务
	 */
	public void startTimer() {
		if (pageCount >= 2) {
			if (timer != null) {
				timer.stop();
			}
			timer = null;
			timer = new SimpleTimer(timerInterval, new SimpleTimer.TimerEventListener() {

				private int timerDirection = -1;

				@Override
				public void onTimer(int timerId) {
					if (timerInterval == 5000) {
						timerInterval = 8000;
					}
					// Bounces between the ends: from the first page it scrolls with direction -1,
					// moving pages left toward later ones, and from the last page with 1, back
					// toward earlier ones.
					if (currentIndex <= firstIndex) {
						timerDirection = -1;
					}
					if (currentIndex == lastIndex) {
						timerDirection = 1;
					}
					// Deducts a smaller distance on the large screen, so each tick scrolls further
					// there.
					if (largeScreen) {
						startScroll(timerDirection, toScreenPx(25), 1);
					} else {
						startScroll(timerDirection, toScreenPx(75), 1);
					}
				}
			});
		}
	}

	private int[] scrollTarget;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		boolean result = true;

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {

			// 触摸事件同样只在高度正中区域有效
			downX = ev.getX();
			downY = ev.getY();
			// A press outside the vertical band covered by the pages returns false, so, by
			// Android's touch dispatch, the rest of that gesture is not delivered here. Inside the
			// band, the timer is recreated but left stopped until the finger lifts.
			if (!(downY < ((screenHeight - pageHeight) / 2) || downY > ((screenHeight + pageHeight) / 2))) {
				downTime = System.nanoTime();
				if (timer != null) {
					timer.stop();
				}
				startTimer();
			} else {
				result = false;
			}

		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {

			// Moves are ignored for 300 ms after a tap opens a page.
			if (clickBlocked) {
				return false;
			}

			moveX = ev.getX();

			// lastMoveX is 0 between gestures, so the first move measures from the press point.
			if (lastMoveX == 0) {
				lastMoveX = moveX;
				dragStartX = downX;
			} else {
				dragStartX = lastMoveX;
			}

			if ((moveX - lastMoveX) > 0) {
				direction = 1;
			} else {
				direction = -1;
			}

			// Only moves of more than 5 px from the last recorded point count. The drag is ignored
			// when the first page is already pulled to the right edge or the last page to the left
			// edge.
			if (Math.abs(lastMoveX - moveX) > 5) {

				lastMoveX = moveX;

				if (imageDataCache != null && !imageDataCache.isEmpty() && imageDataCache.containsKey(currentIndex) && !((currentIndex == 0) && (imageDataCache.get(currentIndex).getRight() >= screenWidth)) && !((currentIndex == lastIndex) && (imageDataCache.get(currentIndex).getLeft() <= 0))) {

					scrollDistance = 0;
					scrolling = true;

					snapPending = false;

					// The 1.5 factor makes pages travel faster than the finger; drawFrame applies
					// this delta for one frame.
					dragDelta = 1.5F * (moveX - dragStartX);

					handler.sendEmptyMessage(2);

				}
			}

		} else if (ev.getAction() == MotionEvent.ACTION_UP) {

			upX = (int) ev.getX();

			upTime = System.nanoTime();

			moveDistance = Math.abs(upX - downX);

			lastMoveX = 0;

			// 判断是否是左右触摸事件，屏蔽了第一张向右和最后一张向左的事件
			if (moveDistance > 5 && ((upTime - downTime) <= 5.0E8) && !((currentIndex == 0) && (direction == 1)) && !((currentIndex == lastIndex) && (direction == -1))) {
				// Short flings switch one page. The deduction is toScreenPx(100) minus the signed
				// finger movement, except that a rightward move beyond toScreenPx(100) counts as
				// -50; on a 720 view a leftward move of 120 deducts 220.
				if (moveDistance < screenWidth / 3) {
					float scrollDistanceCaculate = 0;

					if ((upX - downX) > 0 && direction == 1) {
						if ((upX - downX) > toScreenPx(100)) {
							scrollDistanceCaculate = toScreenPx(-50);
						} else {
							scrollDistanceCaculate = (upX - downX);
						}
					} else {
						scrollDistanceCaculate = (upX - downX);
					}
					startScroll(direction, toScreenPx(100) - scrollDistanceCaculate, 1);
				} else {
					// switchPages值代表切过几屏的距离，1代表一屏，2代表两屏以此类推，主要是在往左划有可能切两屏请注意
					startScroll(direction, toScreenPx(100) - (upX - downX), (direction == 1) ? 1 : 2);
				}
			}

			// The timer restarts after every gesture, tap included.
			if (timer != null) {
				timer.start();
			}
			// A tap inside the current page's last drawn bounds reports it to the listener, which
			// must be set by then, and blocks moves for 300 ms.
			if (moveDistance < 5) {
				if (imageDataCache.containsKey(currentIndex)) {
					ImageData imgData = imageDataCache.get(currentIndex);
					if (downX > imgData.getLeft() && downX < imgData.getRight() && downY > imgData.getTop() && downY < imgData.getBottom()) {
						clickBlocked = true;

						this.handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								clickBlocked = false;
							}
						}, 300);

						touchListener.onPageClick(currentIndex, imgData.getLeft(), imgData.getTop(), imgData.getRight() - imgData.getLeft(), imgData.getBottom() - imgData.getTop());
					}
				}
			} else {
				snapPending = true;
				handler.sendEmptyMessage(0);
			}

		} else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
			// Cancel resets drag tracking and snaps the pages back to center.
			lastMoveX = 0;
			if (timer != null) {
				timer.start();
			}
			snapPending = true;
			handler.sendEmptyMessage(0);
		}
		return result;
	}

	private float upTime;

	private float moveDistance;

	private boolean clickBlocked;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawFrame(canvas);

		if (firstDraw) {
			firstDraw = false;
			if (timer != null) {
				timer.start();
			}
		}
	}

	/**
	 * Decides this frame's x for the first visible page and draws. It then keeps the frame loop
	 * going: while scrolling or tweening it posts message 0, and once both stop it posts message 1
	 * if a snap is pending. After release nulls the tween, it draws nothing.
	 */
	private void drawFrame(Canvas canvas) {
		if (tween != null) {

			if (!firstDraw) {
				if (animating) {
					if (lastTweenValue == centerX) {
						animating = false;
					}
					if (lastTweenValue == 0) {
						lastTweenValue = tween.getValue();
					}
					// Forces the current page fully opaque once the tween value is within
					// quarterWidth / 2 of center.
					if (Math.abs(centerX - tween.getValue()) < (quarterWidth / 2)) {
						alphaOverride = 255;
					}
					scrollOffset = tween.getValue() - lastTweenValue;
					currentX = (int) (pageX + scrollOffset);
					lastTweenValue = tween.getValue();
				} else {
					scrollOffset = indicatorMargin;
					// After a drag update (scrollDistance 0), the drag delta is applied for
					// exactly one frame; the next frame falls through and ends the scroll.
					if (scrollDistance == 0 && idleFrameCount < 1) {
						idleFrameCount++;
						currentX = (int) (pageX + dragDelta);
					} else {

						if (idleFrameCount == 1) {
							idleFrameCount = 0;
						}

						// Runs scrollDistance + 1 steps, then clears the scroll state so the snap
						// can follow.
						if (frameCounter <= scrollDistance && scrollDistance != 0) {
							frameCounter++;
						} else {
							scrolling = false;
							scrollDistance = 0;
							frameCounter = 0;
						}

						currentX = (int) (pageX + (scrollOffset * direction));
					}
				}
			}
			drawPages(canvas);

			if (!scrolling && tween.isFinished()) {
				if (snapPending) {
					handler.sendEmptyMessage(1);
				}
			} else {
				handler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Tweens from the current page's center x to the view center with a duration of 80 in the
	 * tween's units, and drawFrame turns each change of the tween value into a page shift. If the
	 * page is already centered, or its bounds are unknown, the pending snap is simply cleared.
	 */
	private void animateToCenter() {
		lastTweenValue = 0;
		if (imageDataCache == null) {
			targetX = centerX;
		} else {
			tempImageData = imageDataCache.get(currentIndex);
		}

		if (tempImageData != null) {
			targetX = (tempImageData.getLeft() + tempImageData.getRight()) / 2;
		} else {
			targetX = centerX;
		}

		if (targetX != centerX) {
			tween.init(targetX, centerX, 80L);
			tween.setEaseType(516);
			animating = true;
			if (largeScreen) {
				this.postInvalidateDelayed(3L);
			} else {
				this.invalidate();
			}
		} else {
			snapPending = false;
			scrollOffset = indicatorMargin;
		}

		tempImageData = null;

	}

	public int getMidIndex() {
		return midIndex;
	}

	/**
	 * Lays out the visible pages left to right from currentX, each placed pageGap after the
	 * previous one's width. Size and alpha come from the offset measured on the previous frame.
	 * After drawing, updatePageBounds stores the new offset and commitPageChange may switch the
	 * current page. A missing or recycled bitmap ends the pass before the dots.
	 */
	private void drawPages(Canvas canvas) {

		if (drawFilter == null) {
			drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		}

		canvas.setDrawFilter(drawFilter);
		canvas.save();

		midIndex = currentIndex;

		for (int i = 0; (visibleCount != 0) && (i < visibleCount); i++) {

			currentBitmap = null;

			if (currentBitmaps != null && currentBitmaps.size() > i) {
				currentBitmap = currentBitmaps.get(i);
			} else {
				return;
			}

			if (currentBitmap != null && !currentBitmap.isRecycled()) {

				paint.reset();
				int index = firstVisibleIndex + i;
				if (!imageDataCache.containsKey(index)) {
					imageDataCache.put(index, new ImageData(Utils.getDefaultOffset()));
				}

				int tempCurrentOffset = imageDataCache.get(index).getOffset();

				// On the first frame no offsets exist yet, so the current page is drawn at full
				// size.
				if (firstDraw && (i == 0) && (currentIndex == 0)) {
					tempCurrentOffset = 0;
				}

				if (firstDraw && (i == 1) && (currentIndex != 0)) {
					tempCurrentOffset = 0;
				}

				int alpha = 255;

				if ((i == 0) && (tempCurrentOffset == Utils.getDefaultOffset())) {
					currentX -= itemOffset;
				}

				// Example with quarterWidth 180: offset 135 gives 255 - 155 × 45/90 = 177. An
				// offset of 90 or less stays 255, and one over 180 drops to 100.
				if (tempCurrentOffset <= (quarterWidth / 2)) {
					alpha = 255;
				} else if (tempCurrentOffset > quarterWidth) {
					alpha = 100;
				} else {
					alpha = (int) (255 - (155 * ((tempCurrentOffset - (quarterWidth / 2)) / (quarterWidth / 2))));
				}

				if (firstDraw && currentIndex == 0 && i == 1) {
					tempCurrentOffset = (int) screenWidth;
					alpha = 100;
				}

				if (index == currentIndex && alphaOverride != 0) {
					alpha = alphaOverride;
					alphaOverride = 0;
				}

				paint.setAlpha(alpha);

				// pageHeight is recomputed from each bitmap's aspect ratio, so it ends up matching
				// the last page drawn.
				pageHeight = pageWidth * currentBitmap.getHeight() / currentBitmap.getWidth();

				float dwScale = pageWidth / currentBitmap.getWidth();

				float dhScale = pageHeight / currentBitmap.getHeight();

				// Scale drops by up to scaleStep as the page center moves away, linearly until
				// centerX and flat beyond it.
				if (tempCurrentOffset > centerX) {
					dwScale = dwScale - scaleStep;
					dhScale = dhScale - scaleStep;
				} else {
					dwScale = dwScale - (tempCurrentOffset / centerX * scaleStep);
					dhScale = dhScale - (tempCurrentOffset / centerX * scaleStep);
				}

				float dwidth = dwScale * currentBitmap.getWidth();
				float dheight = dhScale * currentBitmap.getHeight();
				float marginTop1 = (screenHeight - dheight) / 2;

				// First layout centers page 0 when it is current; otherwise it starts one page
				// plus a gap to the left, so the second, current page is centered.
				if (currentX == -10000) {

					itemOffset = currentBitmap.getWidth() * (dwScale - scaleStep);

					currentX = (screenWidth - dwidth) / 2;

					if (baseX == -1) {
						baseX = currentX;
					}

					if (currentIndex != 0) {
						itemOffset = dwidth;
						currentX = centerX - pageWidth / 2 - pageGap - dwidth;
					}

					// Example: view height 1280 and page height 500 put the dots at (3456 + 500) /
					// 4 = 989.
					indicatorY = (int) ((screenHeight * 2.7F + pageHeight) / 4);

				}

				if (index == (currentIndex - 1 < 0 ? 0 : currentIndex - 1)) {
					pageX = currentX;
				}

				if (index == currentIndex) {
					matrix.reset();

					// The shadow is stretched to 1.5× the page width and 1.48× its height, then
					// moved up-left by a quarter of each, so it spills a quarter width past both
					// sides.
					matrix.postScale(dwidth / 2F * 3 / shadowBitmap.getWidth(), dheight / 2F * 2.96F / shadowBitmap.getHeight());

					matrix.postTranslate(currentX - (dwidth / 4F), marginTop1 - (dheight / 4F));

					canvas.drawBitmap(shadowBitmap, matrix, paint);
				}

				matrix.reset();
				matrix.postScale(dwScale, dhScale);
				matrix.postTranslate(currentX, marginTop1);
				if (!paused) {
					matrix.preSkew(0, 0);
				}
				canvas.drawBitmap(currentBitmap, matrix, paint);

				// While paused, a black overlay at alpha 128 is rebuilt every frame at the
				// bitmap's size and drawn over the current page with the same transform.
				if (paused && (index == currentIndex)) {
					recycleBlurBitmap();
					if (blurBitmap == null) {
						if (maskPaint == null) {
							maskPaint = new Paint();
							maskPaint.setColor(Color.BLACK);
							maskPaint.setAlpha(128);
						}
						blurBitmap = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(), Bitmap.Config.ARGB_8888);
						new Canvas(blurBitmap).drawPaint(maskPaint);
					}

					matrix.reset();
					matrix.postScale(dwScale, dhScale);
					matrix.postTranslate(currentX, marginTop1);
					matrix.preSkew(0, 0);
					canvas.drawBitmap(blurBitmap, matrix, null);

				}

				// Bounds recorded here drive tap hits, snap targets and the pageX rebuild in
				// commitPageChange.
				imageDataCache.get(index).setBounds(index, currentX, marginTop1, currentX + dwidth, marginTop1 + dheight, scrollOffset);
				updatePageBounds(index, currentX, dwidth);
				currentX += pageGap + dwidth;
			} else {
				return;
			}
		}

		drawIndicators(canvas);
		commitPageChange();
		// Cleared after the first pass, so page switches are recorded from the next frame on.
		startIndex = 0;
		canvas.restore();
	}

	/**
	 * Dots are spaced two dot widths apart and centered: n dots span (2n - 1) widths, so 4 dots of
	 * width 10 on a 720 view start at (720 - 70) / 2 = 325. The start is computed once and kept.
	 */
	private void drawIndicators(Canvas canvas) {
		if (indicatorWidth == 0) {
			indicatorWidth = indicatorBitmaps[0].getWidth();
		}
		if (indicatorStart == 0) {
			indicatorStart = (screenWidth - ((2 * pageCount) - 1) * indicatorWidth) / 2;
		}

		indicatorX = indicatorStart;
		for (int i = 0; i < pageCount; i++) {
			if (i == currentIndex) {
				canvas.drawBitmap(indicatorBitmaps[0], indicatorX, indicatorY, null);
			} else {
				canvas.drawBitmap(indicatorBitmaps[1], indicatorX, indicatorY, null);
			}
			indicatorX += 2 * indicatorWidth;
		}

	}

	private float dragStartX;

	private float downX;
	private float downTime;
	private float downY;
	private float lastMoveX;
	private float moveX;
	private int minDistance = 10000;
	private boolean paused = false;

	/**
	 * Stores the distance from the page center to the view center as the offset used next frame.
	 * The closest page so far, if it is not current and the first pass is over, goes into
	 * scrollTarget. The record resets to 10000 once the current page drifts more than quarterWidth
	 * - 30 from center.
	 */
	private void updatePageBounds(int index, float startX, float disW) {
		int position = (int) Math.abs((int) (startX + (disW / 2)) - centerX);
		imageDataCache.get(index).setOffset(position);
		if (index == currentIndex) {
			if (position > quarterWidth - 30) {
				minDistance = 10000;
			}
		}
		if (position < minDistance) {
			minDistance = position;
			if ((index != currentIndex) && (startIndex == 0)) {
				scrollTarget[0] = index;
				scrollTarget[1] = (int) startX;
			}
		}
	}

	/**
	 * Makes the recorded page current and rebuilds pageX as the left edge of its first visible
	 * neighbour: the recorded x itself for index 0, otherwise that x minus pageGap and the
	 * neighbour's last drawn width. Then it reloads the bitmap window.
	 */
	private void commitPageChange() {
		if (scrollTarget[0] != -1) {
			// 还原图片位置
			currentIndex = scrollTarget[0];
			int tempCurrentIndex = currentIndex - 1 < 0 ? 0 : currentIndex - 1;
			if (!imageDataCache.containsKey(tempCurrentIndex)) {
				imageDataCache.put(tempCurrentIndex, new ImageData(Utils.getDefaultOffset()));
			}
			tempImageData = imageDataCache.get(tempCurrentIndex);
			if (currentIndex - 1 < 0) {
				pageX = scrollTarget[1];
			} else {
				pageX = scrollTarget[1] - pageGap - tempImageData.getRight() + tempImageData.getLeft();
			}
			loadBitmaps(currentIndex);
			tempImageData = null;
			scrollTarget[0] = -1;
		}
	}

	/**
	 * Stops and drops the timer. resumeGallery only removes the overlay, so auto-scroll comes back
	 * through restartTimer.
	 */
	public void pauseGallery() {
		stopTimer();
		paused = true;
		this.invalidate();
	}

	public void resumeGallery() {
		recycleBlurBitmap();
		paused = false;
		this.invalidate();
	}

	private void recycleBlurBitmap() {
		if (blurBitmap != null && !blurBitmap.isRecycled()) {
			blurBitmap.recycle();
			blurBitmap = null;
		}
	}

	/**
	 * Recycles every bitmap it holds and nulls the fields; afterwards the view cannot draw again.
	 */
	public void release() {
		if (pageImages != null) {
			pageImages = null;
		}

		if (bitmapCache != null) {
			for (Map.Entry<Integer, Bitmap> entry : bitmapCache.entrySet()) {
				if (entry.getValue() != null && !entry.getValue().isRecycled()) {
					entry.getValue().recycle();
				}
			}
			bitmapCache = null;
		}

		if (tween != null) {
			tween = null;
		}

		if (currentBitmaps != null) {
			for (Bitmap bitmap : currentBitmaps) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			currentBitmaps = null;
		}

		if (imageDataCache != null) {
			imageDataCache = null;
		}

		if (indicatorBitmaps != null) {
			for (Bitmap bitmap : indicatorBitmaps) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			indicatorBitmaps = null;
		}

		if (shadowBitmap != null && !shadowBitmap.isRecycled()) {
			shadowBitmap.recycle();
			shadowBitmap = null;
		}

		if (tempBitmaps != null) {
			for (Bitmap bitmap : tempBitmaps) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			tempBitmaps = null;
		}

		if (timer != null) {
			if (!timer.isStopped()) {
				timer.stop();
			}
			timer = null;
		}

		if (tempImageData != null) {
			tempImageData = null;
		}

		if (currentBitmap != null && !currentBitmap.isRecycled()) {
			currentBitmap.recycle();
			currentBitmap = null;
		}

		if (resources != null) {
			resources = null;
		}
		if (matrix != null) {
			matrix = null;
		}
		if (paint != null) {
			paint = null;
		}

	}

	/**
	 * With five or fewer pages, all bitmaps are decoded once. Otherwise a window of location ± 2
	 * is kept, recycling the bitmap that leaves it: with 8 pages, moving from 3 to 4 recycles 1
	 * and keeps 2 to 6. It then picks 2 visible pages at either end or 3 in the middle, starting
	 * one before location except at 0.
	 */
	private void loadBitmaps(int location) {
		if (pageCount <= 5) {
			if (bitmapCache.isEmpty()) {
				for (int i = 0; i < pageCount; i++) {
					Bitmap bitmapTemp = loadBitmap(resources, pageImages.get(i).getPic());
					if (bitmapTemp != null) {
						bitmapCache.put(i, bitmapTemp);
					}
				}
			}
		} else {
			if (location > 1 && location < pageCount - 2) {
				int bitmapToRecycleIndex = -1;
				if (location > midIndex) {
					bitmapToRecycleIndex = midIndex - 2;
				} else if (location < midIndex) {
					bitmapToRecycleIndex = midIndex + 2;
				}
				if (bitmapCache.containsKey(bitmapToRecycleIndex)) {
					bitmapCache.get(bitmapToRecycleIndex).recycle();
					bitmapCache.remove(bitmapToRecycleIndex);
				}
			}
			rangeStart = location - 2;
			rangeEnd = location + 2;
			if (rangeStart < 0) {
				rangeStart = 0;
			}
			if (rangeEnd > pageCount - 1) {
				rangeEnd = pageCount - 1;
			}
			for (int i = rangeStart; i <= rangeEnd; i++) {
				if (!bitmapCache.containsKey(i)) {
					Bitmap bitmapTemp = loadBitmap(resources, pageImages.get(i).getPic());
					if (bitmapTemp != null) {
						bitmapCache.put(i, bitmapTemp);
					}
				}
			}
		}
		if (location == 0) {
			visibleCount = 2;
			firstVisibleIndex = location;
		} else if (location == pageCount - 1) {
			visibleCount = 2;
			firstVisibleIndex = location - 1;
		} else {
			visibleCount = 3;
			firstVisibleIndex = location - 1;
		}
		tempBitmaps = new ArrayList<Bitmap>();
		for (int i = 0; i < visibleCount; i++) {
			PLog.verbose(logTag, "index:" + (firstVisibleIndex + i));
			tempBitmaps.add(i, bitmapCache.get(firstVisibleIndex + i));
		}
		// The visible list is swapped in whole. Slots for pages that failed to decode hold null,
		// which ends drawPages early.
		currentBitmaps = null;
		currentBitmaps = tempBitmaps;
		tempBitmaps = null;
	}

	/**
	 * Chooses the source by type: an Integer is a drawable resource id, a String starting with '/'
	 * is a file path, and any other non-empty String is an asset name. Anything else yields null.
	 */
	private Bitmap loadBitmap(Resources res, Object content) {
		Bitmap result = null;
		if (content != null) {
			if (content instanceof Integer) {
				result = loadResourceBitmap(res, (Integer) content);
			} else if (content instanceof String && !content.toString().equals("")) {
				if (((String) content).startsWith("/")) {
					result = loadFileBitmap((String) content);
				} else {
					result = loadAssetBitmap(res, (String) content);
				}
			}
		}
		return result;
	}

	/**
	 * An I/O error gives null, and the stream is closed whenever it was opened.
	 */
	private Bitmap loadAssetBitmap(Resources res, String fileName) {
		Bitmap result = null;
		InputStream is = null;
		try {
			is = res.getAssets().open(fileName);
			if (is != null) {
				result = BitmapFactory.decodeStream(is);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	private Bitmap loadResourceBitmap(Resources res, int id) {
		return BitmapFactory.decodeResource(res, id);
	}

	private Bitmap loadFileBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Overloads View.setOnTouchListener, since the parameter type differs, so View's own touch
	 * listener is left unchanged.
	 */
	public void setOnTouchListener(OnTouchWhichListener listener) {
		this.touchListener = listener;
	}

	/**
	 * Unlike startTimer, it also starts the new timer; with fewer than two pages there is none to
	 * start.
	 */
	public void restartTimer() {
		startTimer();
		if (timer != null) {
			timer.start();
		}
	}

	public void stopTimer() {
		if (timer != null) {
			timer.stop();
			timer = null;
		}
	}

	/**
	 * Per-page layout record. offset is the distance from the page center to the view center, or
	 * Utils.getDefaultOffset() before the first layout, and the bounds are from the last frame the
	 * page was drawn.
	 */
	class ImageData {

		private int offset;

		private int index;

		private float left;

		private float top;

		private float right;

		private float bottom;

		private int distance;

		public ImageData(int offset) {
			this.offset = offset;
		}

		public void setBounds(int index, float left, float top, float right, float bottom, float offset) {
			this.index = index;
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
			this.distance = (int) Math.rint(Math.abs(offset));
		}

		public float getLeft() {
			return left;
		}

		public float getTop() {
			return top;
		}

		public float getRight() {
			return right;
		}

		public float getBottom() {
			return bottom;
		}

		public int getOffset() {
			return offset;
		}

		public void setOffset(int offset) {
			this.offset = offset;
		}

	}

	/**
	 * Receives the tapped page's index with its on-screen left, top, width and height.
	 */
	public interface OnTouchWhichListener {

		void onPageClick(int index, float left, float top, float width, float height);

	}

}
