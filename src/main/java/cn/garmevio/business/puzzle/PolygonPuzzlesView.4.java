package cn.garmevio.business.puzzle;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;

import cn.garmevio.ImageEffect.ImageProcessor;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.jsonBean.PolygonVariableFgData;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.puzzle.PolygonCardData;
import cn.garmevio.puzzle.PolygonTemplate;
import cn.garmevio.utils.TimerFactory;
import cn.garmevio.utils.Utils;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class PolygonPuzzlesView extends View
{
	public boolean editable;
	//拼图模板
	private PolygonTemplate template;
	PhotoPickerPage photoPicker;
	private int currentIndex;
	private int currentIndex2;
	private PolygonVarFgInfo[] varFgInfos;
	//头像对象
	private PolygonHeaderInfo headerInfo;
	//图片数组组
	public PolygonImageInfoV2[] imageInfos;
	private int pendingImageIndex;
	/**
	 * 保存图片的集合
	 */
	private SparseArray<Bitmap> bitmapCache;
	//绘制区域
	public Rect bounds;
	private int baseSize2;
	private Handler handler;
	//延迟加载任务
	private Runnable delayedRunnable;
	private Object lock;
	//异步线程
	private Thread asyncThread;
	private boolean isDrawing;
	//是否准备好
	private boolean bitmapsReady;

	private final int anchorMode;
	//计时器
	private TimerFactory timerFactory;
	Calendar calendar;
	//线程
	private Thread loadThread;
	//标签
	private final String cacheTag;
	//背景bmp
	private XqBitmap backgroundBitmap;
	//背景2
	private XqBitmap backgroundBitmap2;
	//蒙版
	private XqBitmap maskBitmap;
	//前景
	private XqBitmap foregroundBitmap;
	//是否缓存
	private boolean cacheEnabled;
	//水印
	private PolygonWaterInfo[] waterInfos;
	//二维码
	private PolygonQRCodeInfo[] qrCodeInfos;
	//签名
	private SignatureInfo[] signatureInfos;
	//拼图卡片信息
	private PolygonCardInfo[] cardInfos;
	//个数
	private int imageCount;

	//初始化监听
	private OnInitializeListener initListener;
	//初始化状态
	private boolean initialized;

	private class PolygonCardInfo {
		/**
		 * selectedIndex starts at 0 for each card.
		 */
		PolygonCardData cardData;
		List<XqBitmap> bitmaps;
		List<CardInfo> cards;
		int index;
		HashMap<String, Integer> indexMap;
		int selectedIndex = 0;
	}

	private class PolygonVarFgInfo {
		XqBitmap bitmap;
		PolygonVariableFgData data;
	}

	private class SignatureInfo {
		PointF[] polygonPts;

		@Override
		public String toString() {
			return "SignatureInfo{polygonPts=" + Arrays.toString(polygonPts) + "}";
		}
	}

	private class PolygonQRCodeInfo {
		Object data;
		XqBitmap bitmap;
		PointF[] points;
	}

	private class PolygonWaterInfo {
		Object data;
		XqBitmap bitmap;
		PointF[] points;
	}

	public boolean isInitialized()
	{
		return this.initialized;
	}

	/**
	 * Frees every bitmap this view holds. The listener is dropped first so no init callback
	 * follows the release. releaseByTag at the end drops anything else still cached under
	 * cacheTag.
	 */
	public void releaseBitmaps() {
		if (initListener != null) {
			initListener = null;
		}

		if (loadThread != null && !loadThread.isInterrupted()) {
			Thread.interrupted();
			loadThread = null;
			PLog.v("666666", "释放线程加载图片");
		}

		if (asyncThread != null && !asyncThread.isInterrupted()) {
			Thread.interrupted();
			asyncThread = null;
			PLog.v("666666", "释放异步加载图片线程");
		}

		//释放背景图片
		XqBitmapManager.recycleBitmap(backgroundBitmap2);
		backgroundBitmap2 = null;
		XqBitmapManager.recycleBitmap(backgroundBitmap);
		backgroundBitmap = null;
		//释放蒙板图片
		XqBitmapManager.recycleBitmap(maskBitmap);
		maskBitmap = null;
		//释放前景图片
		XqBitmapManager.recycleBitmap(foregroundBitmap);
		foregroundBitmap = null;
		//释放头像图片
		if (headerInfo != null) {
			XqBitmapManager.recycleBitmap(headerInfo.bitmap);
			headerInfo.bitmap = null;
		}
		//释放图片数组的图片
		if (imageInfos != null && imageInfos.length > 0) {
			// Entries are read without a null check, so imageInfos must not hold null slots here.
			for (int i = 0; i < imageInfos.length; i++) {
				PolygonImageInfoV2 imageInfo = imageInfos[i];
				XqBitmapManager.recycleBitmap(imageInfo.bitmap);
				imageInfo.bitmap = null;
				XqBitmapManager.recycleBitmap(imageInfo.maskBitmap);
				imageInfo.maskBitmap = null;
			}
		}
		if (waterInfos != null && waterInfos.length > 0) {
			for (int i = 0; i < waterInfos.length; i++) {
				PolygonWaterInfo info = waterInfos[i];
				if (info != null && info.bitmap != null) {
					XqBitmapManager.recycleBitmap(info.bitmap);
					info.bitmap = null;
				}
			}
		}
		if (qrCodeInfos != null && qrCodeInfos.length > 0) {
			for (int i = 0; i < qrCodeInfos.length; i++) {
				PolygonQRCodeInfo info = qrCodeInfos[i];
				if (info != null && info.bitmap != null) {
					XqBitmapManager.recycleBitmap(info.bitmap);
					info.bitmap = null;
				}
			}
		}
		if(cardInfos != null && cardInfos.length > 0){
			for (int i = 0; i < cardInfos.length; i++) {
				PolygonCardInfo info = cardInfos[i];
				if (info != null && info.bitmaps != null) {
					for (int j = 0; j < info.bitmaps.size(); j++) {
						XqBitmapManager.recycleBitmap(info.bitmaps.get(j));
					}
					// The list object is kept and only emptied, so later code can refill it.
					info.bitmaps.clear();
				}
			}
		}
		if (varFgInfos != null && varFgInfos.length > 0) {
			for (int i = 0; i < varFgInfos.length; i++) {
				PolygonVarFgInfo info = varFgInfos[i];
				if (info != null && info.bitmap != null) {
					XqBitmapManager.recycleBitmap(info.bitmap);
					info.bitmap = null;
				}
			}
		}

		recycleBitmapCache();
		if (isDrawingCacheEnabled()) {
			// The drawing cache is destroyed only when it is enabled.
			destroyDrawingCache();
		}

		//移除指定tag
		XqBitmapManager.releaseByTag(cacheTag, true);
	}

	/**
	 * Frees only the cached crops and the second background. All other bitmaps stay loaded.
	 */
	public void releaseBackground() {
		recycleBitmapCache();
		XqBitmapManager.recycleBitmap(backgroundBitmap2);
		backgroundBitmap2 = null;
	}

	/**
	 * Recycles each cached bitmap not yet recycled, then empties the cache, all under the cache
	 * lock.
	 */
	private void recycleBitmapCache() {
		// 实现Bitmap回收逻辑
		synchronized (bitmapCache) {
			for (int i = 0; i < bitmapCache.size(); i++) {
				Bitmap bitmap = bitmapCache.valueAt(i);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			bitmapCache.clear();
		}
	}


	/**
	 * Each call starts a new thread. Calls for the same index are not merged.
	 */
	private void loadPageAsync(final int pageIndex) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadImage(pageIndex);
			}
		}).start();
	}

	/**
	 * 延迟加载方法
	 * 调度图片加载任务
	 * @param pageIndex 需要加载的页面索引
	 * @param delayMs 延迟时间(毫秒)
	 */
	private void scheduleLoad(int pageIndex, int delayMs) {
		// Calls made within delayMs collapse into one, so only the last index given is loaded.
		pendingImageIndex = pageIndex;  // 记录待加载的图片索引
		handler.removeCallbacks(delayedRunnable);  // 移除之前的延迟任务
		handler.postDelayed(delayedRunnable, delayMs);  // 启动新的延迟任务
	}

	/**
	 * Builds the polygon crop for one image and stores it in bitmapCache under imageIndex. It
	 * returns without change for an index out of range, missing vertices or no source bitmap.
	 * bounds must already be set by updateBounds.
	 */
	private void loadImage(int imageIndex) {
		// 检查imageInfos是否为空，以及imageIndex是否在imageInfos的范围内
		if (imageInfos == null || imageIndex < 0 || imageIndex >= imageInfos.length) {
			return;  // 如果imageInfos为空或imageIndex不在范围内，则直接返回
		}

		PolygonImageInfoV2 imageInfo = imageInfos[imageIndex];
		// 检查imageInfo是否为空，以及vertices是否为空
		if (imageInfo == null || imageInfo.vertices == null) {
			return;  // 如果imageInfo为空或vertices为空，则直接返回
		}

		// 检查bitmap和bitmap.bitmap是否为空
		if (imageInfo.bitmap == null || imageInfo.bitmap.bitmap == null) {
			return;  // 如果bitmap或bitmap.bitmap为空，则直接返回
		}

		int width = bounds.width();
		int height = bounds.height();

		int bitmapWidth = imageInfo.bitmap.bitmap.getWidth();
		int bitmapHeight = imageInfo.bitmap.bitmap.getHeight();

		Point[] polygonPoints = toScaledPoints(imageInfo.vertices, width, height);
		int scaledWidth = (int) (imageInfo.scale * bitmapWidth);
		int scaledHeight = (int) (imageInfo.scale * bitmapHeight);
		// maxSize is the longest side after applying scale, capped at baseSize2. For a 3000x2000
		// image with scale 0.5 it is 1500; with baseSize2 of 1024 it becomes 1024. The same value
		// bounds both width and height in the decode below.
		int maxSize = scaledWidth > scaledHeight ? scaledWidth : scaledHeight;

		if (maxSize > baseSize2) {
			maxSize = baseSize2;
		}

		// Passing maxSize for both sides bounds the longest side, whatever the orientation.
		XqBitmap loadedBitmap = XqBitmapManager.loadFileSized(cacheTag, imageInfo.image.pic, maxSize, maxSize);

		if (loadedBitmap == null || loadedBitmap.bitmap == null) {
			return;  // 如果loadedBitmap或loadedBitmap.bitmap为空，则直接返回
		}

		// 检查实际加载的图片长边是否超过maxSize 20以上
		int actualWidth = loadedBitmap.bitmap.getWidth();
		int actualHeight = loadedBitmap.bitmap.getHeight();
		int actualSize = (actualWidth > actualHeight) ? actualWidth : actualHeight;
		// The decoder may return a larger image than asked for, so a second scale runs only when
		// the longest side exceeds maxSize by more than 20 pixels. With maxSize 1000, a 1024-pixel
		// result is scaled down to 1000, while 1015 is kept as is.
		if (actualSize > maxSize + 20) {
			// 进行二次缩放
			Bitmap scaledBitmap = Utils.scaleBitmap(loadedBitmap.bitmap, maxSize);
			XqBitmapManager.recycleBitmap(loadedBitmap);
			loadedBitmap = XqBitmapManager.cacheBitmap(cacheTag, scaledBitmap);
		}

		// 处理旋转角度和镜像
		if (loadedBitmap != null && loadedBitmap.bitmap != null
				&& (Math.abs(imageInfo.image.rotation % 360) != 0 || imageInfo.isLocked)) {
			// Java's % keeps the sign, so -90 stays -90 and is rotated, while 720 or -360 give 0
			// and are skipped.
			if (Math.abs(imageInfo.image.rotation % 360) != 0) {
				if (loadedBitmap != null && loadedBitmap.bitmap != null) {
					Matrix rotateMatrix = new Matrix();
					rotateMatrix.setRotate(imageInfo.image.rotation % 360);
					XqBitmap rotatedBitmap = XqBitmapManager.cropBitmap(cacheTag, loadedBitmap.bitmap, 0, 0,
							loadedBitmap.bitmap.getWidth(), loadedBitmap.bitmap.getHeight(), rotateMatrix, false);
					XqBitmapManager.recycleBitmap(loadedBitmap);
					loadedBitmap = rotatedBitmap;
				}
			}
			// The mirror is applied after the photo rotation. Swapping the two steps gives a
			// different result for angles other than 0 and 180.
			if (imageInfo.isLocked) {
				if (loadedBitmap != null && loadedBitmap.bitmap != null) {
					Matrix rotateMatrix = new Matrix();
					rotateMatrix.setScale(-1.0f, 1.0f);
					XqBitmap flippedBitmap = XqBitmapManager.cropBitmap(cacheTag, loadedBitmap.bitmap, 0, 0,
							loadedBitmap.bitmap.getWidth(), loadedBitmap.bitmap.getHeight(), rotateMatrix, false);
					XqBitmapManager.recycleBitmap(loadedBitmap);
					loadedBitmap = flippedBitmap;
				}
			}
		}

		// 处理特效
		XqBitmap maskBitmap = null;
		// The effect runs on a mutable ARGB_8888 copy, so loadedBitmap stays untouched. The effect
		// result is kept apart in maskBitmap and is only blended below when layerIndex is above 0.
		if (loadedBitmap != null && loadedBitmap.bitmap != null && imageInfo.selectedIndex > 0) {
			if (imageInfo.selectedIndex > 0) {
				Bitmap processedBitmap = MakeMixAndEffect.applyEffect(getContext(), loadedBitmap.bitmap.copy(Bitmap.Config.ARGB_8888, true), imageInfo.selectedIndex, true);
				XqBitmapManager.recycleBitmap((XqBitmap) null);
				maskBitmap = XqBitmapManager.cacheBitmap(cacheTag, processedBitmap);
			}
		}

		// 处理图片旋转
		if (loadedBitmap != null && loadedBitmap.bitmap != null && Math.abs(imageInfo.rotation % 360) != 0) {
			Matrix rotateMatrix = new Matrix();
			rotateMatrix.setRotate(imageInfo.rotation % 360);
			XqBitmap rotatedBitmap = XqBitmapManager.cropBitmap(cacheTag, loadedBitmap.bitmap, 0, 0,
					loadedBitmap.bitmap.getWidth(), loadedBitmap.bitmap.getHeight(), rotateMatrix, false);
			XqBitmapManager.recycleBitmap(loadedBitmap);
			loadedBitmap = rotatedBitmap;
		}

		// 处理特效图旋转
		if (maskBitmap != null && maskBitmap.bitmap != null && Math.abs(imageInfo.rotation % 360) != 0 && maskBitmap != null) {
			Matrix rotateMatrix = new Matrix();
			rotateMatrix.setRotate(imageInfo.rotation % 360);
			XqBitmap rotatedBitmap = XqBitmapManager.cropBitmap(cacheTag, maskBitmap.bitmap, 0, 0,
					maskBitmap.bitmap.getWidth(), maskBitmap.bitmap.getHeight(), rotateMatrix, false);
			XqBitmapManager.recycleBitmap(maskBitmap);
			maskBitmap = rotatedBitmap;
		}

		if (loadedBitmap != null && loadedBitmap.bitmap != null) {
			Bitmap resultBitmap = null;
			// The scale is taken from the current bitmap width, after rotations. After a 90 degree
			// turn that width is the former height.
			float scale = (float) scaledWidth / loadedBitmap.bitmap.getWidth();

			// 混合特效图
			if (maskBitmap != null && maskBitmap.bitmap != null && !maskBitmap.bitmap.isRecycled() && imageInfo.layerIndex > 0) {
				Bitmap layeredBitmap = ImageProcessor.mixBitmaps(loadedBitmap.bitmap, maskBitmap.bitmap, imageInfo.layerIndex, Bitmap.Config.ARGB_8888);
				XqBitmapManager.recycleBitmap(loadedBitmap);
				XqBitmapManager.recycleBitmap(maskBitmap);
				resultBitmap = cropPolygonBitmap(layeredBitmap, polygonPoints, imageInfo.effectIndex, imageInfo.effectAlpha, imageInfo.rotation, scale);
				if (layeredBitmap != null && !layeredBitmap.isRecycled()) {
					layeredBitmap.recycle();
				}
			} else {
				resultBitmap = cropPolygonBitmap(loadedBitmap.bitmap, polygonPoints, imageInfo.effectIndex, imageInfo.effectAlpha, imageInfo.rotation, scale);
				XqBitmapManager.recycleBitmap(loadedBitmap);
			}

			// 缓存结果
			if (!isDrawing) {
				// This uses the same lock as recycleBitmapCache, so recycling and inserting never
				// interleave. An older crop for the same index is recycled before it is replaced.
				// postInvalidate is used because this runs on a worker thread.
				synchronized (bitmapCache) {
					currentIndex2 = imageIndex;
					Bitmap oldBitmap = bitmapCache.get(imageIndex);
					if (oldBitmap != null) {
						oldBitmap.recycle();
					}
					bitmapCache.put(imageIndex, resultBitmap);
					postInvalidate();
				}
			}
		}
	}

	// 判断哪个区域被选中
	/**
	 * 点击判定方法
	 * 根据触摸点坐标返回对应图片区域的索引
	 * @param x 触摸点X坐标
	 * @param y 触摸点Y坐标
	 * @return int 返回区域索引，-1表示未找到对应区域
	 */
	private int hitTestImage(int x, int y) {
		int result = -1;  // 初始化返回值为-1，表示未找到对应区域
		// 遍历所有图片区域
		if (imageInfos != null) {  // 检查图片数组是否为空
			for (int i = imageInfos.length - 1; i >= 0; i--) {  // 从后往前遍历，实现后添加的在上层
				PolygonImageInfoV2 imageInfo = imageInfos[i];  // 获取当前图片信息
				// Slots without a bitmap cannot be hit, so an empty cell never takes the touch.
				if (imageInfo == null || imageInfo.vertices == null || imageInfo.bitmap == null) {
					continue;  // 如果图片信息、顶点坐标或图片为空，则跳过当前循环
				}
				// 获取多边形顶点坐标
				Point[] polygonPoints = toScaledPoints(imageInfo.vertices, bounds.width(), bounds.height());
				// 构建多边形路径
				Path polygonPath = buildPolygonPath(polygonPoints);
				// 获取多边形边界
				Rect boundsRect = computeBounds(polygonPoints);
				if (boundsRect != null) {  // 检查边界是否为空
					// Region.setPath needs a clip region, so the polygon's bounding box is used. A
					// clip smaller than the path would cut the hit area.
					Region region = new Region();  // 创建Region对象
					region.set(boundsRect);  // 设置区域为边界
					region.setPath(polygonPath, region);  // 设置区域为路径
					if (region.contains(x, y)) {  // 判断点击坐标是否在区域内
						result = i;  // 如果在区域内，则返回当前图片索引
						return result;  // 返回索引
					}
				}
			}
		}
		return result;  // 返回结果
	}

	/**
	 * 二维码点击判定方法
	 * 检测触摸点是否命中二维码区域
	 * @param x 触摸点X坐标
	 * @param y 触摸点Y坐标
	 * @return int 返回二维码索引，-1表示未找到对应区域
	 */
	private int hitTestQRCode(int x, int y) {
		int result = -1;  // 初始化返回值为-1，表示未找到对应区域
		// 遍历所有二维码区域
		if (qrCodeInfos != null) {  // 检查二维码数组是否为空
			for (int i = qrCodeInfos.length - 1; i >= 0; i--) {  // 从后往前遍历，实现后添加的在上层
				PolygonQRCodeInfo qrCodeInfo = qrCodeInfos[i];  // 获取当前二维码信息
				if (qrCodeInfo == null || qrCodeInfo.points == null) {
					continue;  // 如果二维码信息或其顶点坐标为空，则跳过当前循环
				}
				// 获取多边形顶点坐标
				Point[] polygonPoints = toScaledPoints(qrCodeInfo.points, bounds.width(), bounds.height());
				// 构建多边形路径
				Path polygonPath = buildPolygonPath(polygonPoints);
				// 获取多边形边界
				Rect boundsRect = computeBounds(polygonPoints);
				if (boundsRect != null) {  // 检查边界是否为空
					Region region = new Region();  // 创建Region对象
					region.set(boundsRect);  // 设置区域为边界
					region.setPath(polygonPath, region);  // 设置区域为路径
					if (region.contains(x, y)) {  // 判断点击坐标是否在区域内
						result = i;  // 如果在区域内，则返回当前二维码索引
						return result;  // 返回索引
					}
				}
			}
		}
		return result;  // 返回结果
	}

	/**
	 * 签名点击判定方法
	 * 检测触摸点是否命中签名区域
	 * @param x 触摸点X坐标
	 * @param y 触摸点Y坐标
	 * @return int 返回签名索引，-1表示未找到对应区域
	 */
	private int hitTestSignature(int x, int y) {
		int result = -1;  // 初始化返回值为-1，表示未找到对应区域
		// 遍历所有签名区域
		if (signatureInfos != null) {  // 检查签名数组是否为空
			for (int i = signatureInfos.length - 1; i >= 0; i--) {  // 从后往前遍历，实现后添加的在上层
				SignatureInfo signatureInfo = signatureInfos[i];  // 获取当前签名信息
				if (signatureInfo == null || signatureInfo.polygonPts == null) {
					continue;  // 如果签名信息或其顶点坐标为空，则跳过当前循环
				}
				// 获取多边形顶点坐标
				Point[] polygonPoints = toScaledPoints(signatureInfo.polygonPts, bounds.width(), bounds.height());
				PLog.v("signature", "pts = " + signatureInfos);
				// 构建多边形路径
				Path polygonPath = buildPolygonPath(polygonPoints);
				// 获取多边形边界
				Rect boundsRect = computeBounds(polygonPoints);
				if (boundsRect != null) {  // 检查边界是否为空
					Region region = new Region();  // 创建Region对象
					region.set(boundsRect);  // 设置区域为边界
					region.setPath(polygonPath, region);  // 设置区域为路径
					if (region.contains(x, y)) {  // 判断点击坐标是否在区域内
						result = i;  // 如果在区域内，则返回当前签名索引
						return result;  // 返回索引
					}
				}
			}
		}
		return result;  // 返回结果
	}

	/**
	 * 卡片点击判定方法
	 * 检测触摸点是否命中卡片区域
	 * @param x 触摸点X坐标
	 * @param y 触摸点Y坐标
	 * @return int 返回卡片索引，-1表示未找到对应区域
	 */
	private int hitTestCard(int x, int y) {
		int result = -1;  // 初始化返回值为-1，表示未找到对应区域
		// 遍历所有卡片区域
		if (cardInfos != null) {  // 检查卡片数组是否为空
			for (int i = cardInfos.length - 1; i >= 0; i--) {  // 从后往前遍历，实现后添加的在上层
				PolygonCardInfo cardInfo = cardInfos[i];  // 获取当前卡片信息
				if (cardInfo == null || cardInfo.cardData == null || cardInfo.cardData.card_point == null) {
					continue;  // 如果卡片信息或其顶点坐标为空，则跳过当前循环
				}
				// 获取多边形顶点坐标
				Point[] polygonPoints = toScaledPoints(cardInfo.cardData.card_point, bounds.width(), bounds.height());
				// 构建多边形路径
				Path polygonPath = buildPolygonPath(polygonPoints);
				// 获取多边形边界
				Rect boundsRect = computeBounds(polygonPoints);
				if (boundsRect != null) {  // 检查边界是否为空
					Region region = new Region();  // 创建Region对象
					region.set(boundsRect);  // 设置区域为边界
					region.setPath(polygonPath, region);  // 设置区域为路径
					if (region.contains(x, y)) {  // 判断点击坐标是否在区域内
						result = i;  // 如果在区域内，则返回当前卡片索引
						return result;  // 返回索引
					}
				}
			}
		}
		return result;  // 返回结果
	}

	/**
	 * 头像点击判定方法
	 * 检测触摸点是否命中头像区域
	 * @param x 触摸点X坐标
	 * @param y 触摸点Y坐标
	 * @return boolean 返回是否命中头像区域
	 */
	private boolean hitTestHeader(int x, int y) {
		// 检查头像点击
		if (headerInfo == null || headerInfo.points == null || headerInfo.bitmap == null) {  // 检查头像信息、顶点坐标和位图是否为空
			return false;  // 如果头像信息、顶点坐标或位图为空，则返回false
		}
		Point[] polygonPoints = toScaledPoints(headerInfo.points, bounds.width(), bounds.height());  // 获取多边形顶点坐标
		Path polygonPath = buildPolygonPath(polygonPoints);  // 构建多边形路径
		Rect boundsRect = computeBounds(polygonPoints);  // 获取多边形边界
		if (boundsRect != null) {  // 检查边界是否为空
			Region region = new Region();  // 创建Region对象
			region.set(boundsRect);  // 设置区域为边界
			region.setPath(polygonPath, region);  // 设置区域为路径
			if (region.contains(x, y)) {  // 判断点击坐标是否在区域内
				return true;  // 如果在区域内，则返回true
			}
		}
		return false;  // 否则返回false
	}

	private int hitTestText(int x, int y){  // 定义私有方法hitTestText，参数为x和y坐标
		// 检查文本点击
		for (int i = template.textInfos.size() - 1; i >= 0; i--) {  // 从后往前遍历文本信息列表
			PointF[] points = template.textInfos.get(i).polygons;  // 获取第i个文本信息的多边形坐标
			if (points != null) {  // 检查多边形坐标是否为空
				Point[] polygonPoints = toScaledPoints(points, bounds.width(), bounds.height());  // 将多边形坐标转换为屏幕坐标
				Path polygonPath = buildPolygonPath(polygonPoints);  // 构建多边形路径
				Rect boundsRect = computeBounds(polygonPoints);  // 计算多边形路径的边界
				if (boundsRect != null) {  // 检查边界是否为空
					Region region = new Region();  // 创建Region对象
					region.set(boundsRect);  // 设置Region的边界
					region.setPath(polygonPath, region);  // 设置Region的路径
					if (region.contains(x, y)) {  // 判断坐标是否在Region内
						return i;  // 如果在Region内，则返回文本信息索引
					}
				}
			}
		}
		return -1;  // 如果没有找到匹配的文本信息，则返回-1
	}

	/**
	 * 更新绘制边界
	 * 设置图片绘制区域并启动加载
	 * @param width 绘制区域宽度
	 * @param height 绘制区域高度
	 */
	private void updateBounds(int width, int height) {
		// bounds is replaced on every call and loading restarts. isEffDefault decides the flag
		// passed on to refreshBitmaps.
		bounds = new Rect(0, 0, width, height);
		if (imageInfos != null) {
			if (template.isEffDefault) {
				startLoading(true);
			} else {
				startLoading(false);
			}
		}
	}

	private void startLoading(final boolean ifEffective) {
		if (loadThread != null && !loadThread.isInterrupted()) {
			loadThread.isInterrupted();
			loadThread = null;
		}
		loadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Holding lock makes successive loads run one after another rather than side by
				// side. Listener calls are posted to the main thread.
				synchronized (lock) {
					// 在主线程通知开始初始化
					Handler mainHandler = new Handler(Looper.getMainLooper());
					if(initListener != null) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (initListener != null) {
									initListener.onInitStart();
								}
							}
						});
					}
					// This is recomputed on every load from imageCount.
					cacheEnabled = hasEnoughMemory(imageCount);
					refreshBitmaps(ifEffective);
					// loadThread is cleared on the main thread once refreshBitmaps has returned.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if(loadThread != null){
								loadThread = null;
							}
						}
					});
				}
			}
		});
		loadThread.start();
	}


	/**
	 * Per image this reserves baseSize2 squared times 4 bytes. With baseSize2 1024 that is
	 * 4,194,304 bytes; nine images need 37,748,736, so the smaller of heap limit and system free
	 * memory must exceed four times that, about 151 MB.
	 */
	public boolean hasEnoughMemory(int imageNum) {
		// 获取应用可以获取的最大内存
		long maxMemory = Runtime.getRuntime().maxMemory();

		// 获取系统可用内存
		long systemAvailableMemory = Utils.getAvailableMemory(getContext());

		// 计算可用内存,取两者中较小值
		long availableMemory = Math.min(maxMemory, systemAvailableMemory);

		//计算每张图片的内存, 位图尺寸*ARGB占4字节
		long memoryUsagePerImage = (long) baseSize2 * baseSize2 * 4L;

		long totalMemoryUsage = memoryUsagePerImage * imageNum;

		// Only a quarter of the available memory is counted as budget. With imageNum 0 this is
		// true whenever at least 4 bytes are available.
		return availableMemory / 4 > totalMemoryUsage;
	}

}
