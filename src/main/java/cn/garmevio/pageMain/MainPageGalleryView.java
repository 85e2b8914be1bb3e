/*
 * Draws a horizontal carousel of the pages in an index-keyed MainPageImageData map: the centered
 * page at full size and opacity, its neighbours shrunk and faded, and a row of indicator dots
 * below. Touch gestures and a SimpleTimer both start a scroll by setting direction and
 * scrollSteps, then drawFrame moves offsetX a little each frame and drawItems lays the visible
 * pages out from it, recording each page's rectangle in imageDataMap. updateItemPosition tracks
 * which page sits nearest the center line, applyPendingIndex makes it current and loadNearby
 * refreshes the decoded bitmaps around it. When the motion stops, the handler calls
 * settleToCenter, which tweens the current page onto the center.
 */
package cn.garmevio.pageMain;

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
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Configure;
import cn.garmevio.config.ImageLoaderConfig;
import cn.garmevio.jane.R;
import cn.garmevio.transitions.SimpleTimer;
import cn.garmevio.transitions.TweenLite;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.utils.UtilsIni;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * initialX, screenWidth and timerInterval are static, so every instance shares them and the last
 * measured or constructed instance sets them for all.
 */
public class MainPageGalleryView extends View {
	private final String tag = this.getClass().getName();

	// 当前索引
	private int currentIndex = 0;

	// 开始偏移量
	private int baseX;

	// 缩放系数
	private float scaleFactor = 0.62F;

	// 居中后item left边距
	private static int initialX = -1;

	/**
	 * The constructor's start page; updateItemPosition only queues a new current page while this
	 * is 0, and drawItems zeroes it after each frame, so the first frame cannot switch pages when
	 * the view starts on a nonzero index.
	 */
	private int initialIndex = 0;
	/**
	 * Pages are addressed by Integer keys 0 to count-1 in pageDataMap, bitmapCache and
	 * imageDataMap.
	 */
	private int count = 0;

	// 最小滚动下标
	private int minIndex = 0;

	// 向右滚动
	private static final int TO_RIGHT = 1;

	// 向左滚动
	private static final int TO_LEFT = -1;

	// 是否有虚拟按键
	private boolean hasNavBar = false;

	// item宽高
	private int itemWidth;
	/**
	 * Set in onMeasure from the width; drawItems replaces itemDisplayHeight for each bitmap from
	 * its aspect ratio, and onTouchEvent uses that last value for its vertical hit band.
	 */
	private float itemDisplayWidth;
	private float itemDisplayHeight;

	// 最后一个下标
	private int lastIndex;

	// 设备宽高
	private static float screenWidth;
	private float screenHeight;

	// 点图
	private Bitmap[] dotBitmaps = new Bitmap[2];

	// 定时器
	private SimpleTimer autoTimer;

	// 轮播时间间隔
	private static int timerInterval = 8000;

	// 动画通知
	private TweenLite tween;
	/**
	 * Tween value read in the previous frame; the difference between frames is the settle
	 * movement, and 0 means no value has been read yet.
	 */
	private float lastTweenValue;

	// 用于缩放/旋转/平移操作图片
	private Matrix matrix = new Matrix();

	// 画笔
	private Paint paint = new Paint();
	private Paint debugPaint;

	// 图片集合
	private List<Bitmap> pageBitmaps;
	/**
	 * Scratch list used only while loadNearby builds the next visible list.
	 */
	private List<Bitmap> tempBitmaps;

	// 缓存图片
	private HashMap<Integer, Bitmap> bitmapCache;

	// 记录图片数据集合
	private HashMap<Integer, ImageData> imageDataMap;
	private HashMap<Integer, MainPageImageData> pageDataMap;

	// 可见图片数量
	private int visibleCount = 0;

	// 查找图片第一个的起始下标
	private int firstVisibleIndex = 0;

	// 图片加载范围开始结束下标
	private int loadStart = 0;
	/**
	 * Inclusive index window kept decoded when there are more than five pages, clamped to
	 * 0..count-1.
	 */
	private int loadEnd = 0;

	// 图片间隔
	private int itemGap = 30;

	// 设备宽高中心坐标
	private float centerX;

	// 四分之一宽度
	private float quarterWidth;

	// 拖动方向
	private int direction = 0;

	// 当前图片数据对象
	private ImageData currentData;

	// 上次滑动 x
	private float lastMoveX;

	// 图片加载器
	private ImageLoader imageLoader;

	// 首次绘制
	private boolean firstDraw;

	private Resources resources;
	private OnTouchWhichListener touchListener;
	private Bitmap currentBitmap;

	/**
	 * Reference x from which dragOffset is measured: downX on the first move of a gesture, the
	 * previous accepted move afterwards.
	 */
	private float dragStartX = 0.0F;
	// 基础滑动速度
	private float baseSpeed = UtilsIni.scaleSize(20);

	// 处理向左 向右滑动速度
	private float currentSpeed = baseSpeed;

	// 目标偏移量
	private int targetX;

	// 初始x偏移量
	private int offsetX = -10000;

	// 是否在滚动
	private boolean isScrolling;

	// 滚动步长
	private int scrollSteps;
	private int stepCounter = 0; // 慢滑计数

	// 是否需要布局
	private boolean needsLayout;

	// 是否正在动画
	private boolean isAnimating;

	// 指示点的 y
	private int dotY;

	private DrawFilter drawFilter;

	/**
	 * True only for a measured 1440x2560 view; it raises baseSpeed and posts redraws with small
	 * delays instead of invalidating at once.
	 */
	private boolean isLargeScreen;

	private Bitmap badgeBitmap;

	/**
	 * what 0 continues a scroll or settle frame, 1 runs settleToCenter once motion has stopped, 2
	 * redraws a finger drag.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				if (isLargeScreen) {
					postInvalidateDelayed(10);
				} else {
					invalidate();
				}
			} else if (msg.what == 1) {
				settleToCenter();
			} else if (msg.what == 2) {
				if (isLargeScreen) {
					postInvalidateDelayed(20);
				} else {
					invalidate();
				}
			}
		};
	};

	private Bitmap shadowBitmap;
	private float upTime;
	private float downTime;

	/**
	 * During a drag (scrollSteps 0) it lets exactly one frame apply dragOffset before the step
	 * logic clears isScrolling.
	 */
	private int frameCounter = 0; // 帧计数器 处理回弹

	private float downX;
	private float upX;

	private float moveX;
	private float downY;

	// 手指拖动虚拟距离感
	private float dragOffset;
	private float dragDistance;

	/**
	 * When nonzero it replaces the current page's alpha for one frame and is then cleared.
	 */
	private int alphaOverride = 0;

	private int lastAlpha = -1;

	/**
	 * Copy of currentIndex taken at the start of each drawItems; loadNearby compares the new index
	 * against it to pick the bitmap to evict.
	 */
	private int midIndex = 0;

	private boolean debugMode = false;
	/**
	 * Scale reduction for side pages: 0 at the center line, growing linearly to this full amount
	 * at centerX away.
	 */
	private float shrinkRatioDefault = 0.1F;

	private float dotWidth = 0.0F;

	private float dotStartX = 0.0F;

	private float dotOffset;

	private Context context;

	public MainPageGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The first two arguments are the page map and start index; when model1 is 1 and model2 is 0
	 * the first auto-scroll waits 5000 ms and auto-scrolling never goes back below index 1.
	 */
	public MainPageGalleryView(Context context, HashMap<Integer, MainPageImageData> imgIds, int imgId, int model1, int model2) {
		super(context);

		this.context = context;
		pageDataMap = imgIds;
		count = imgIds.size();

		// Clamps a start index past the end to the last page.
		imgId = imgId >= count ? count - 1 : imgId;

		currentIndex = imgId;
		initialIndex = imgId;

		if (model1 == 1 && model2 == 0) {
			timerInterval = 5000;
			minIndex = 1;
		}

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfig.getLoaderConfig(context));

		// init reads count, pageDataMap and context, so it must run after they are set.
		init();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

	}

	/**
	 * Derives all layout sizes from the measured spec sizes: the page width is 0.62 of the view
	 * width, scaled by 0.9 when a navigation bar is assumed and by fixed factors for a few exact
	 * resolutions; for example 1080x1800 with a bar gives 1080*0.62*0.9*0.9, about 542 px.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		screenWidth = MeasureSpec.getSize(widthMeasureSpec);

		// 设备宽高中心点
		centerX = screenWidth / 2;
		quarterWidth = screenWidth / 4.0F;
		itemDisplayWidth = screenWidth * scaleFactor;

		screenHeight = MeasureSpec.getSize(heightMeasureSpec);

		// A first value only; drawItems recomputes it per bitmap.
		itemDisplayHeight = screenHeight * scaleFactor;

		if (hasNavBar) {
			itemDisplayWidth = itemDisplayWidth * 0.9F;
		}

		if ((screenHeight == 800.0F && screenWidth == 480.0F) || (screenHeight == 1280.0F && screenWidth == 800.0F)) {
			itemDisplayWidth = itemDisplayWidth * 0.9F;
		} else if ((screenHeight == 1800.0F && screenWidth == 1080.0F) || (screenHeight == 1920.0F && screenWidth == 1152.0F)
				|| (screenHeight == 2560.0F && screenWidth == 1536.0F)) {
			itemDisplayWidth = itemDisplayWidth * 0.90F;
		} else if (screenHeight == 2048.0F && screenWidth == 1536.0F) {
			itemDisplayWidth = itemDisplayWidth * 0.8F;
		}

		// Exact match on both sizes, so any other large resolution keeps the normal speed and
		// immediate redraws.
		if (screenHeight == 2560 && screenWidth == 1440) {
			isLargeScreen = true;
			baseSpeed = UtilsIni.scaleSize(28);
		}

		PLog.verbose(tag, "screenH=" + screenHeight + ",screenW=" + screenWidth + ",disW=" + itemDisplayWidth);
	}

	/**
	 * Reads ViewConfiguration.hasPermanentMenuKey through reflection; on older SDKs or any
	 * reflection failure it returns false, which makes init assume a navigation bar is present.
	 */
	private boolean hasPermanentMenu() {
		boolean result = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
			boolean hasPermanentMenuKey;
			try {
				Method method = ViewConfiguration.get(context).getClass().getMethod("hasPermanentMenuKey");
				hasPermanentMenuKey = (boolean) method.invoke(viewConfiguration);
				return hasPermanentMenuKey;
			} catch (NoSuchMethodException e) {
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
		return result;
	}

	/**
	 * Sets the background, loads the dot and shadow images, decodes the pages around the start
	 * index and builds the auto-scroll timer; the timer itself is started by the first onDraw.
	 */
	private void init() {
		setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.intro_page_bg)); // 设置背景
		hasNavBar = !hasPermanentMenu();
		bitmapCache = new LinkedHashMap<Integer, Bitmap>();
		imageDataMap = new LinkedHashMap<Integer, ImageData>();
		resources = context.getResources();
		dotBitmaps[0] = loadResourceBitmap(resources, R.drawable.dot); // 当前下标点图
		dotBitmaps[1] = loadResourceBitmap(resources, R.drawable.dot2); // 点图
		shadowBitmap = loadResourceBitmap(resources, R.drawable.img_shadow); // 图片阴影
		tween = new TweenLite();
		pageBitmaps = new ArrayList<Bitmap>();
		// Must follow the constructor's count assignment, since the timer and touch edge checks
		// compare currentIndex with it.
		lastIndex = count - 1;
		loadNearby(currentIndex);
		firstDraw = true;
		pendingTarget = new int[] { -1, 0 };
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

		startTimer();
	}

	/**
	 * 附近图片处理
	 * 
	 * @param currentIndex
	 *            当前图片下标
	 */
	private void loadNearby(int currentIndex) {
		// 不超过5张图片时全部加载，否则回收远离中间的图片并加载附近的图片
		if (count <= 5) {
			// With five or fewer pages everything is decoded on the first call and kept; a null
			// image or failed decode leaves that key absent and the page is skipped when drawn.
			if (bitmapCache.isEmpty()) {
				for (int i = 0; i < count; i++) {
					Bitmap b = loadBitmap(resources, pageDataMap.get(i) == null ? null : pageDataMap.get(i).getImage());
					if (b != null) {
						bitmapCache.put(i, b);
					}
				}
			}
		} else {
			// Evicts the page two steps behind on the side being left: moving from midIndex 3 to
			// index 4 recycles index 1, while the new window becomes 2..6.
			if (currentIndex > 1 && currentIndex < (count - 2)) {
				int removeIndex = -1;
				if (currentIndex > midIndex) {
					removeIndex = midIndex - 2;
				} else if (currentIndex < midIndex) {
					removeIndex = midIndex + 2;
				}
				if (bitmapCache.containsKey(removeIndex)) {
					bitmapCache.get(removeIndex).recycle(); // 回收不要了的图片
					bitmapCache.remove(removeIndex); // 释放不需要的缓存
				}
			}

			loadStart = currentIndex - 2;
			loadEnd = currentIndex + 2;

			if (loadStart < 0) {
				loadStart = 0;
			}

			if (loadEnd > (count - 1)) {
				loadEnd = count - 1;
			}

			for (int i = loadStart; i <= loadEnd; i++) {
				if (!bitmapCache.containsKey(i)) {
					Bitmap b = loadBitmap(resources, pageDataMap.get(i) == null ? null : pageDataMap.get(i).getImage());

					if (b != null) {
						bitmapCache.put(i, b);
					}
				}
			}
		}

		// The first page shows itself and the next, the last shows the previous and itself, any
		// other shows three pages starting with its predecessor.
		if (currentIndex == 0) {
			visibleCount = 2;
			firstVisibleIndex = currentIndex;
		} else if (currentIndex == count - 1) {
			visibleCount = 2;
			firstVisibleIndex = currentIndex - 1;
		} else {
			visibleCount = 3;
			firstVisibleIndex = currentIndex - 1;
		}

		// Entries are null for indexes missing from bitmapCache; drawItems skips them.
		tempBitmaps = new ArrayList<Bitmap>();

		for (int i = 0; i < visibleCount; i++) {
			tempBitmaps.add(i, bitmapCache.get(firstVisibleIndex + i));
		}

		// pageBitmaps holds the last list built here. Its bitmaps
		// are the same objects as in bitmapCache.
		pageBitmaps = null;
		pageBitmaps = tempBitmaps;
		tempBitmaps = null;
	}

	/**
	 * Each call replaces autoTimer; with fewer than two pages nothing is built.
	 */
	public void startTimer() {
		if (count >= 2) {// 不足两张图片不滚动
			autoTimer = null;
			autoTimer = new SimpleTimer(timerInterval, new SimpleTimer.TimerEventListener() {
				// Kept by the listener across ticks, so auto-scrolling runs back and forth:
				// TO_LEFT moves pages left and brings the next index in.
				private int direction = TO_LEFT;

				@Override
				public void onTimer(int count) {
					if (timerInterval == 5000) {
						timerInterval = 8000;
					}

					// Reversal points: at minIndex or below it goes forward again, at lastIndex it
					// goes back.
					if (currentIndex <= minIndex) {
						direction = TO_LEFT;
					}

					if (currentIndex == lastIndex) {
						direction = TO_RIGHT;
					}

					if (isLargeScreen) {
						startScroll(direction, scaleByScreen(25), 1);
					} else {
						startScroll(direction, scaleByScreen(75), 1);
					}

				}

			});
		}
	}

	// 开始滚动 ：（滚动方向，惯性距离，滚动页数系数）
	private void startScroll(int to, float inertium, int index) {
		direction = to;
		// Reset first because a settle tween leaves a per-frame delta in currentSpeed. The step
		// count is the distance to travel divided by the speed: with centerX 360, initialX 137,
		// itemGap 30 and itemWidth 400 one page is 360-137+230 = 453 px; minus an inertia of 75
		// and at 20 px per frame that gives 18 frames, and settleToCenter closes the rest.
		currentSpeed = baseSpeed;

		// 需要注意图片左右宽度
		scrollSteps = (int) ((((centerX - initialX + (itemGap + itemWidth / 2)) * index) - inertium) / currentSpeed);
		isScrolling = true;
		needsLayout = true;
		// Starts the frame loop; each drawFrame posts the next message until the steps run out.
		handler.sendEmptyMessage(0);
	}

	/**
	 * Converts a length designed for a 720 px width to the measured width, e.g. 75 becomes 112 at
	 * 1080 px; it returns 0 before any instance has been measured.
	 */
	public static int scaleByScreen(int prevValue) {
		return (int) (prevValue / 720.0F * screenWidth);
	}

	/**
	 * A press outside the vertical band of the page image is rejected by returning false. Inside
	 * it, moves drag the pages, a quick release longer than 5 px flings to a neighbouring page,
	 * and a release under 5 px is a tap on the current page.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean confirm = true;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();

			// For screenHeight 1280 and itemDisplayHeight 600 only y between 340 and 940 is
			// accepted.
			if ((downY < ((screenHeight - itemDisplayHeight) / 2.0F)) || (downY > ((screenHeight + itemDisplayHeight) / 2.0F))) {
				confirm = false;
			} else {
				downTime = System.nanoTime();
				if (autoTimer != null) {
					autoTimer.stop();
				}
				// A fresh timer restarts the full interval; it is started on ACTION_UP or
				// ACTION_CANCEL.
				startTimer();
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			moveX = event.getX();

			// 如果第一次滑动 按下X
			if (lastMoveX == 0) {
				// lastMoveX is 0 only on the first move of a gesture, because ACTION_UP and
				// ACTION_CANCEL reset it.
				lastMoveX = moveX;
				dragStartX = downX;
			} else {
				dragStartX = lastMoveX;
			}

			if (moveX - lastMoveX > 0) {
				direction = TO_RIGHT;
			} else {
				direction = TO_LEFT;
			}

			// 与上次滑动的距离
			if (Math.abs((lastMoveX - moveX)) > 5) {
				// Updated only after a move of more than 5 px, so small jitter accumulates until
				// it crosses that threshold.
				lastMoveX = moveX;
				// 判断起始边缘左右滑动限制
				if (imageDataMap != null && !imageDataMap.isEmpty() && imageDataMap.containsKey(currentIndex)
						&& !(currentIndex == 0 && imageDataMap.get(currentIndex).getRight() > screenWidth)
						&& !(currentIndex == lastIndex && imageDataMap.get(currentIndex).getLeft() < 0)) {
					// Dragging is refused once page 0's right edge has passed the view's right
					// side or the last page's left edge has passed 0. scrollSteps 0 puts drawFrame
					// into drag mode.
					scrollSteps = 0;
					isScrolling = true;
					needsLayout = false;

					// The finger movement is amplified 1.5 times, so a 20 px move shifts the pages
					// 30 px from baseX.
					dragOffset = ((moveX - dragStartX)) * 1.5F;
					handler.sendEmptyMessage(2);
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			upX = (int) event.getX();
			upTime = System.nanoTime();

			dragDistance = Math.abs(upX - downX);

			lastMoveX = 0;

			// 滑动距离大于5像素且按下到抬起不超过0.5秒
			if (dragDistance > 5 && (upTime - downTime) <= 500000000) {
				// No fling past the ends: page 0 cannot move right and the last page cannot move
				// left.
				if (!((currentIndex == 0 && direction == TO_RIGHT) || (currentIndex == lastIndex && direction == TO_LEFT))) {

					// 滑动距离不足屏幕宽度三分之一
					if (dragDistance < this.screenWidth / 3.0F) {
						// Inertia is subtracted from the scroll distance. At 720 px width, a 150
						// px left swipe gives disX -150 and inertia 250; a right swipe over 100 px
						// has disX replaced by -50, giving inertia 150.
						float disX = upX - downX;
						if (direction == TO_RIGHT && disX > scaleByScreen(100)) {
							disX = scaleByScreen(-50);
						}
						startScroll(direction, (scaleByScreen(100) - disX), 1);
					} else {

						// A swipe of a third of the width or more scrolls two pages when moving
						// left and one when moving right.
						startScroll(direction, scaleByScreen(100) - (upX - downX), (direction == TO_RIGHT ? 1 : 2));
					}
				}
			}

			if (autoTimer != null) {
				autoTimer.start();
			}

			// 小于5px视为点击
			if (dragDistance < 5.0F) {
				// Hit-tested against the rectangle the current page had in the last drawn frame;
				// setOnTouchListener must have been called before a tap lands on the page.
				if (imageDataMap.containsKey(currentIndex)) {
					ImageData imageData = imageDataMap.get(currentIndex);

					if ((downX > imageData.getLeft() && downX < imageData.getRight()) && (downY > imageData.getTop() && downY < imageData.getBottom())) {
						touchListener.onTouchWhich(currentIndex, imageData.getRight() - imageData.getLeft(), imageData.getBottom() - imageData.getTop());
					}
				}
			} else {
				// After any drag, this starts the loop that ends in settleToCenter.
				needsLayout = true;
				handler.sendEmptyMessage(0);
			}
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			lastMoveX = 0;

			if (autoTimer != null) {
				autoTimer.start();
			}
		}
		return confirm;
	}

	/**
	 * firstDraw is still true while drawFrame runs, so the first frame keeps the offset drawItems
	 * computes; only then is the timer started.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawFrame(canvas);
		if (firstDraw) {
			firstDraw = false;

			if (autoTimer != null) {
				autoTimer.start();
			}
		}
	}

	// Draw (onDraw 内容)
	private void drawFrame(Canvas canvas) {
		// Becomes true after release, so nothing is drawn from then on.
		if (tween == null) {
			return;
		}

		if (!firstDraw) {
			// Settle mode: offsetX moves from baseX by the difference between consecutive tween
			// values and stops once the tween reaches centerX.
			if (isAnimating) {
				if (lastTweenValue == centerX) {
					isAnimating = false;
				}
				// Tween to the center
				if (lastTweenValue == 0) {
					lastTweenValue = tween.getValue();
				}

				// Within an eighth of the width from the center the current page is forced to full
				// opacity.
				if (Math.abs((centerX - tween.getValue())) < quarterWidth / 2) {

					alphaOverride = 255;
				}
				currentSpeed = tween.getValue() - lastTweenValue;

				offsetX = (int) (baseX + currentSpeed);
				lastTweenValue = tween.getValue();
			} else {
				currentSpeed = baseSpeed;
				// Drag mode applies dragOffset for one frame; the following frame falls through to
				// the step logic, where scrollSteps 0 ends the scroll.
				if (scrollSteps == 0 && firstDraw == false && frameCounter < 1) {
					frameCounter += 1;
					offsetX = (int) (baseX + dragOffset);
				} else {
					if (frameCounter == 1) {
						frameCounter = 0;
					}

					// A scroll ends once stepCounter exceeds scrollSteps; each frame moves the
					// pages baseSpeed pixels in direction.
					if (stepCounter > scrollSteps || scrollSteps == 0) {
						isScrolling = false;
						scrollSteps = 0;
						stepCounter = 0;
					} else {
						stepCounter += 1;
					}

					// Always relative to baseX, which drawItems sets to the previous page's left
					// edge (page 0's own edge when it is current), so each frame moves one step
					// from the last layout.
					offsetX = (int) (baseX + currentSpeed * direction);
				}

			}
		}

		drawItems(canvas);
		// Motion continues frame by frame; once stopped, needsLayout makes the handler run
		// settleToCenter, which clears needsLayout when the page is already centered.
		if (isScrolling || !tween.isFinished()) {
			handler.sendEmptyMessage(0);
		} else {
			if (needsLayout) {
				handler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * 居中并播放动画
	 */
	private void settleToCenter() {
		// Lets drawFrame take its first tween reading as the new baseline.
		lastTweenValue = 0;

		// 得到当前下标数据
		if (imageDataMap == null) {
			targetX = (int) centerX;
		} else {
			currentData = imageDataMap.get(currentIndex);
		}

		// 图片处于中心位置则不做动画
		if (currentData != null) {
			// Horizontal center of the current page's last drawn rectangle.
			targetX = (currentData.getLeft() + currentData.getRight()) / 2;
		} else {
			targetX = (int) centerX;
		}
		// Off by more than 2 px, the tween runs from the page center to centerX: a page centered
		// at 400 with centerX 360 is moved 40 px left in total.
		if (targetX < (centerX - 2) || targetX > (centerX + 2)) {
			tween.init(targetX, centerX, 80);
			tween.start(500 + 16);
			isAnimating = true;
			if (isLargeScreen) {
				postInvalidateDelayed(3);
			} else {
				invalidate();
			}
		} else {
			needsLayout = false;
			currentSpeed = baseSpeed;
		}
		currentData = null;
	}

	public void setDebug(boolean needDebug) {
		this.debugMode = needDebug;
	}

	/**
	 * The index that was current at the start of the last drawItems.
	 */
	public int getMidIndex() {
		return midIndex;
	}

	/**
	 * Draw the image items
	 * 
	 * @param canvas
	 */
	private void drawItems(Canvas canvas) {
		if (drawFilter == null) {
			drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		}
		canvas.setDrawFilter(drawFilter);
		canvas.save();
		// Pages are placed left to right from offsetX, each one its width plus itemGap after the
		// previous.
		midIndex = currentIndex;

		for (int i = 0; visibleCount != 0 && i < visibleCount; i++) {
			int id = firstVisibleIndex + i;
			currentBitmap = null;
			if ((pageBitmaps == null) || (i >= pageBitmaps.size())) {
				return;
			}
			currentBitmap = pageBitmaps.get(i);

			if (currentBitmap == null || currentBitmap.isRecycled()) {
				continue;
			}

			// 重置画笔
			paint.reset();
			int imgPreX = 0;
			// 没有下标点击数据存下数据
			if (!imageDataMap.containsKey(id)) {
				// New entries start at Utils.getDefaultDistance() until their first real distance
				// is recorded.
				imageDataMap.put(id, new ImageData(Utils.getDefaultDistance()));
			}

			// Distance from the center line measured in the previous frame; it drives alpha and
			// shrink.
			imgPreX = imageDataMap.get(id).getPosition();

			// 首次绘制时当前页与中线的距离视为0
			if (firstDraw) {
				if (i == 0 && currentIndex == 0) {
					imgPreX = 0;
				}

				if (i == 1 && currentIndex != 0) {
					imgPreX = 0;
				}
			}

			// 第一页还没有位置数据时左移一个图片宽度
			if (i == 0 && imgPreX == Utils.getDefaultDistance()) {
				// Shifts the whole row one page width left while the first page still has no
				// measured distance.
				offsetX -= itemWidth;
			}

			// 根据与中线的距离计算透明度
			int alpha = (imgPreX <= (quarterWidth / 2)) ? 0xFF
					: (imgPreX > quarterWidth) ? 0x64 : (int) (0xFF + (((imgPreX - quarterWidth / 2) / (quarterWidth / 2)) * (0x64 - 0xFF)));

			// The alpha just computed is 255 within quarterWidth/2 of the center, 100 beyond
			// quarterWidth and linear between: for quarterWidth 180 a distance of 135 gives 177.
			// On the first frame with page 0 current, the second page is forced far right and dim.
			if (firstDraw && currentIndex == 0 && i == 1) {
				imgPreX = (int) screenWidth;
				alpha = 0x64;
			}

			if (id == currentIndex && alphaOverride != 0) {
				alpha = alphaOverride;
				alphaOverride = 0;
			}

			paint.setAlpha(alpha);

			itemDisplayHeight = (((itemDisplayWidth * currentBitmap.getHeight()) / currentBitmap.getWidth())); // 缩放高度

			// 计算宽高比
			float ratio_x = itemDisplayWidth / currentBitmap.getWidth();
			// Both ratios start equal because the height was derived from the aspect ratio; each
			// then loses up to 0.1, e.g. 0.619 at distance 180 with centerX 360 becomes 0.569.
			float ratio_y = itemDisplayHeight / currentBitmap.getHeight();

			// 区分左页，居中页缩放比
			if (imgPreX > centerX) {
				ratio_x = ratio_x - shrinkRatioDefault;
				ratio_y = ratio_y - shrinkRatioDefault;
			} else {
				ratio_x = ratio_x - (imgPreX / centerX) * shrinkRatioDefault;
				ratio_y = ratio_y - (imgPreX / centerX) * shrinkRatioDefault;
			}

			// new 宽度、 高度， top
			int item_w = (int) (currentBitmap.getWidth() * (ratio_x));
			int item_h = (int) (currentBitmap.getHeight() * (ratio_y));
			// Centers the page vertically.
			int new_top = (int) ((screenHeight - item_h) / 2);

			// -10000 marks that no layout exists yet: the current page is centered, initialX keeps
			// its left edge once per process, and for a nonzero start index the row begins one
			// page and gap to its left.
			if (offsetX == -10000) {
				itemWidth = (int) (currentBitmap.getWidth() * (ratio_x - shrinkRatioDefault));
				offsetX = (int) ((screenWidth - item_w) / 2);

				// 默认居中
				if (initialX == -1) {
					initialX = offsetX;
				}

				// 非首页时从左一页开始绘制
				if (currentIndex != 0) {
					itemWidth = item_w;
					offsetX = (int) ((centerX - (itemDisplayWidth / 2) - itemGap - item_w));
				}
				// For itemDisplayHeight 600 and screenHeight 1280 the dots sit at (600+3456)/4 =
				// 1014.
				dotY = (int) ((itemDisplayHeight + 2.7F * screenHeight) / 4.0F);
			}

			if (id == (currentIndex - 1 < 0 ? 0 : currentIndex - 1)) {
				// This anchor is what drawFrame moves from in the next frame.
				baseX = offsetX;
				// 上一个
			}

			// 画阴影
			if (id == currentIndex) {
				matrix.reset();
				// The shadow is stretched to 1.5 times the page width and 1.48 times its height
				// and shifted up and left by a quarter of the page size, so it surrounds the
				// image.
				matrix.postScale(item_w / 2.0F * 3.0F / shadowBitmap.getWidth(), item_h / 2.0F * 2.96F / shadowBitmap.getHeight());
				matrix.postTranslate(offsetX - (item_w / 4), new_top - (item_h / 4));
				canvas.drawBitmap(shadowBitmap, matrix, paint);
			}

			matrix.reset();
			matrix.postScale(ratio_x, ratio_y);
			matrix.postTranslate(offsetX, new_top);
			matrix.preSkew(0, 0);

			canvas.drawBitmap(currentBitmap, matrix, paint);

			// Requires a pageDataMap entry for every visible index; the badge is drawn at the
			// page's top right and decoded again if recycled.
			if (pageDataMap.get(id).isDownloaded()) {// 绘制角标
				if (badgeBitmap == null || badgeBitmap.isRecycled()) {
					badgeBitmap = loadResourceBitmap(resources, R.drawable.materail_downed_success_new);
				}
				canvas.drawBitmap(badgeBitmap, offsetX + (item_w - badgeBitmap.getWidth()), new_top, paint);
			}

			if (debugMode) {
				if (debugPaint == null) {
					debugPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
					debugPaint.setTextSize(30F);
					debugPaint.setColor(Color.RED);
				}
				debugPaint.setAlpha(alpha);
				String curMD5, tempMd5 = pageDataMap.get(id).getLabel();
				// Labels longer than five characters are replaced with an empty string.
				curMD5 = tempMd5 == null || tempMd5.length() > 5 ? "" : tempMd5;
				canvas.drawText((id) + ":" + curMD5, offsetX, new_top + 30, debugPaint);
			}
			// Stored rectangles serve the tap hit test, the drag edge limits and settleToCenter.
			imageDataMap.get(id).setBounds(id, offsetX, new_top, offsetX + item_w, new_top + item_h, currentSpeed);
			updateItemPosition(id, offsetX, item_w);
			// Advances to the next page's left edge.
			offsetX += itemGap + item_w;
		}

		drawIndicators(canvas);
		// Runs after all pages are drawn, so one frame never mixes two current indexes.
		applyPendingIndex();

		initialIndex = 0;

		canvas.restore();
	}

	/**
	 * Smallest center distance seen since the last reset; it resets only when the current page
	 * drifts beyond quarterWidth-30 from the center.
	 */
	private int minDistance = 10000;
	/**
	 * Index and left edge of a page that came closer than minDistance; index -1 means nothing is
	 * pending.
	 */
	private int[] pendingTarget;

	/**
	 * Draw the indicators
	 * 
	 * @param canvas
	 */
	private void drawIndicators(Canvas canvas) {
		// Width and start are cached on the first call; dots are spaced two widths apart and
		// centered, e.g. 5 dots 10 px wide on 720 px start at (720-90)/2 = 315.
		if (dotWidth == 0) {
			dotWidth = dotBitmaps[0].getWidth();
		}

		if (dotStartX == 0) {
			dotStartX = (screenWidth - ((count * 2) - 1) * dotWidth) / 2.0F;
		}

		dotOffset = dotStartX;

		for (int i = 0; i < count; i++) {
			// 绘制当前下标
			if (i == currentIndex) {
				canvas.drawBitmap(dotBitmaps[0], dotOffset, dotY, null);
			} else {
				// 绘制其他下标
				canvas.drawBitmap(dotBitmaps[1], dotOffset, dotY, null);
			}

			dotOffset += dotWidth * 2.0F;
		}
	}

	private void updateItemPosition(int index, int left, int width) {
		// Distance between this page's center and the view center.
		int curCube = (int) Math.abs((left + width / 2) - centerX);
		imageDataMap.get(index).setPosition(curCube);

		// 当前页偏离中线过远时重新查找最近的页
		if (index == currentIndex) {
			// With quarterWidth 180 the current page is released past 150 px, letting a neighbour
			// win.
			if (curCube > (quarterWidth - 30.0F)) {
				minDistance = 10000;
			}
		}

		if (curCube < minDistance) {
			minDistance = curCube;

			// Only other pages become pending, and never in the first frame of a view that started
			// on a nonzero index.
			if (index != currentIndex && initialIndex == 0) {
				pendingTarget[0] = index;
				pendingTarget[1] = left;
			}
		}
	}

	/**
	 * Makes the pending page current and rebases baseX onto its predecessor's left edge: a new
	 * page at 500 with gap 30 and a 400 px predecessor gives 70; a new page 0 uses its own edge.
	 */
	private void applyPendingIndex() {
		if (pendingTarget[0] != -1) {
			currentIndex = pendingTarget[0];

			int newBaseX = -1;
			int newuselessIndex = (currentIndex - 1 < 0) ? 0 : currentIndex - 1;

			if (!imageDataMap.containsKey(newuselessIndex)) {
				imageDataMap.put(newuselessIndex, new ImageData(Utils.getDefaultDistance()));
			}

			currentData = imageDataMap.get(newuselessIndex);

			if (currentIndex - 1 < 0) {
				newBaseX = pendingTarget[1];
			} else {
				newBaseX = pendingTarget[1] - itemGap - currentData.getRight() + currentData.getLeft();
			}
			baseX = newBaseX;

			// 预加载图片
			loadNearby(currentIndex);
			currentData = null;
			pendingTarget[0] = -1;
		}
	}

	/**
	 * 添加点击监听
	 * 
	 * @param touchListener
	 */
	public void setOnTouchListener(OnTouchWhichListener touchListener) {
		// Overloads View.setOnTouchListener by parameter type; it only stores the tap callback
		// used on ACTION_UP and registers no platform listener.
		this.touchListener = touchListener;
	}

	/**
	 * 图片点击事件接口
	 */
	public interface OnTouchWhichListener {
		/**
		 * Width and height are those of the tapped page's last drawn rectangle.
		 */
		void onTouchWhich(int currentindex, int width, int height);
	}

	/**
	 * Per-index record of a page's last drawn rectangle and its distance from the center line.
	 */
	class ImageData {
		private int id;
		private int left;
		private int top;
		private int right;
		private int bottom;
		private int distance;
		/**
		 * 与中线的距离
		 */
		private int position;

		/**
		 * ImageData
		 * 
		 * @param position
		 */
		public ImageData(int position) {
			this.position = position;
		}

		/**
		 * @param id
		 * @param left
		 * @param top
		 * @param right
		 * @param bottom
		 * @param speed
		 */
		public void setBounds(int id, int left, int top, int right, int bottom, float speed) {
			// Overwritten every frame the page is drawn; a page that leaves the visible range
			// keeps its last rectangle.
			this.id = id;
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;

			this.distance = (int) Math.rint(Math.abs(speed));
		}

		/**
		 * @return the left
		 */
		public int getLeft() {
			return left;
		}

		/**
		 * @return the top
		 */
		public int getTop() {
			return top;
		}

		/**
		 * @return the right
		 */
		public int getRight() {
			return right;
		}

		/**
		 * @return the bottom
		 */
		public int getBottom() {
			return bottom;
		}

		/**
		 * @return the position
		 */
		public int getPosition() {
			return position;
		}

		/**
		 * @param position
		 *            the position to set
		 */
		public void setPosition(int position) {
			this.position = position;
		}
	}

	/**
	 * Recycles every decoded bitmap, stops the timer and drops references; because tween becomes
	 * null, later drawFrame calls draw nothing.
	 */
	public void release() {
		if (pageDataMap != null) {
			pageDataMap = null;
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

		if (pageBitmaps != null) {
			// pageBitmaps shares its bitmaps with bitmapCache, so the isRecycled check skips those
			// already recycled above.
			for (Bitmap b : pageBitmaps) {
				if (b != null && !b.isRecycled()) {
					b.recycle();
					PLog.verbose("recycleBmb", "回收首页浏览图 draw");
				}
			}

			pageBitmaps = null;
		}

		if (imageDataMap != null) {
			imageDataMap = null;
		}

		if (dotBitmaps != null) {
			for (Bitmap b : dotBitmaps) {
				if (b != null && !b.isRecycled()) {
					b.recycle();
				}
			}
			dotBitmaps = null;
		}

		if (shadowBitmap != null && !shadowBitmap.isRecycled()) {
			shadowBitmap.recycle();
			shadowBitmap = null;
		}

		if (tempBitmaps != null) {
			for (Bitmap b : tempBitmaps) {
				if (b != null && !b.isRecycled()) {
					b.recycle();
					PLog.verbose("recycleBmb", "回收首页浏览图 b_temp");
				}
			}

			tempBitmaps = null;
		}

		if (autoTimer != null) {
			// Stopped only if still running, then dropped.
			if (!autoTimer.isStopped()) {
				autoTimer.stop();
			}
			autoTimer = null;
		}

		if (currentData != null) {
			currentData = null;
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
	 * 读取网络或者本地图片
	 * 
	 * @param o
	 * @return
	 */
	private Bitmap loadBitmap(Resources resources, Object o) {
		// A null source yields null; when Configure reports low memory, RGB_565 is used, taking
		// two bytes per pixel instead of ARGB_8888's four.
		return o == null ? null : Configure.isEasyOutOfMemory() ? BitmapFactoryUtils.loadBitmapWithSampling(context, o, 3, Bitmap.Config.RGB_565, false, 0, true) : BitmapFactoryUtils
				.loadBitmapWithSampling(context, o, 3, Bitmap.Config.ARGB_8888, false, 0, true);
	}

	/**
	 * 读取本地图片
	 * 
	 * @param resources
	 * @param resId
	 * @return
	 */
	private Bitmap loadResourceBitmap(Resources resources, int resId) {
		// Decoded with the resource's density scaling; these images are not cached between calls.
		return BitmapFactory.decodeResource(resources, resId);
	}
}
