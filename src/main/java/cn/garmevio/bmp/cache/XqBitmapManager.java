/*
 * Keeps a process-wide registry of Android bitmaps under a kilobyte budget of one third of the
 * maximum heap. Each public method that brings in a bitmap first works out the size it will take,
 * then loops. While the running total plus that size reaches the budget, it asks recycleIdleMemory
 * to evict one entry. Once the size fits, or nothing more can be evicted, it builds or accepts the
 * bitmap and passes it to addToManager, which wraps it as active and adds its size to the total.
 * The list and the total are static state guarded by one lock object. releaseBitmap, recycleBitmap
 * and releaseByTag take entries back off the list and subtract their size.
 */
package cn.garmevio.bmp.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class XqBitmapManager
{
	private static final String logTag = XqBitmapManager.class.getSimpleName();
	/**
	 * Holds every managed wrapper. Its order is rearranged by the sort in recycleIdleMemory.
	 * Entries leave only through eviction, releaseBitmap or clearAll, always under lock.
	 */
	private static List<XqBitmap> cacheList = new ArrayList<XqBitmap>();
	/**
	 * Running sum compared with memoryLimit. It is read and written under lock, and reset to zero
	 * when the list empties or clearAll runs.
	 */
	private static long totalMemory = 0l;
	/**
	 * Single monitor for cacheList and totalMemory. It stays held while wrapper monitors are taken
	 * inside recycleIdleMemory and the comparator.
	 */
	private static Object lock = new Object();
	/**
	 * When false, recycleIdleMemory returns false at once, so every budget loop stops after its
	 * first check and allocates even over the limit.
	 */
	private static boolean autoRecycle = true;
	/**
	 * One third of the maximum heap, in kilobytes to match bytesFor. For example, a 256 MB heap
	 * gives 268435456 / 3 / 1024 = 87381 KB. Fixed at class load.
	 */
	private static long memoryLimit = Runtime.getRuntime().maxMemory() / 3 / 1024l;

	static
	{
		Log.d(logTag, "最大限制内存=>" + memoryLimit + " kb");
	}

	/*********************************************************************************************
	 * 创建空白图片:注意没有填充初始颜色，要想填充初始颜色，请调用 bitmap.eraseColor(Color.WHITE); 或者自定义颜色
	 ********************************************************************************************/
	public static XqBitmap createBlankBitmap(Object tag, int width, int height, Bitmap.Config bitmapConfig)
	{
		Bitmap currentBitmap = null;
		// Kilobyte estimate from the requested size and config; a null config counts 4 bytes per
		// pixel.
		int createSize = bytesFor(width, height, bitmapConfig);
		boolean needRecycle = true;
		// Each pass either finds room, or evicts one idle entry and checks again. When eviction
		// fails it allocates anyway, so createBitmap runs exactly once, in the pass that sets
		// needRecycle to false.
		while (needRecycle)
		{
			long created = 0;
			synchronized (lock)
			{
				created = totalMemory + createSize;
			}
			if (created < memoryLimit)
			{
				needRecycle = false;
			}
			else
			{
				// True means one entry was freed and the sum must be rechecked. False means no
				// idle entry exists or autoRecycle is off.
				needRecycle = recycleIdleMemory();
			}
			if (!needRecycle)
			{
				currentBitmap = Bitmap.createBitmap(width, height, bitmapConfig);
			}
		}

		return addToManager(tag, currentBitmap);
	}

	/*********************************************************************************************
	 * 缓存图片
	 ********************************************************************************************/
	public static XqBitmap cacheBitmap(Object tag, Bitmap bitmap)
	{
		return cacheBitmapChecked(tag, bitmap, true);
	}

	public static XqBitmap cacheBitmapChecked(Object tag, Bitmap bitmap, boolean checked)
	{
		// Registers a bitmap the caller already made, without building a new one. A null or
		// recycled bitmap returns null and leaves the totals untouched. The checked flag is not
		// read here.
		XqBitmap currentBitmap = null;
		if (bitmap != null && !bitmap.isRecycled())
		{
			// Uses the bitmap's real config and size rather than an estimate, since the pixels
			// already exist.
			int create = bitmapSize(bitmap);
			boolean needRecycle = true;
			while (needRecycle)
			{
				long created = 0;
				synchronized (lock)
				{
					created = totalMemory + create;
				}
				if (created < memoryLimit)
				{
					needRecycle = false;
				}
				else
				{
					// Here the loop only evicts; there is nothing to allocate once it ends.
					needRecycle = recycleIdleMemory();
				}
			}
			// From here the manager counts this bitmap. It leaves the total only through
			// releaseBitmap, releaseByTag or eviction.
			currentBitmap = addToManager(tag, bitmap);
		}
		return currentBitmap;
	}

	/*********************************************************************************************
	 *
	 * @param sizePercent 1:保持原样，<1：缩小，>1：放大 <br>
	 *                    //scale = 2.0f:放大2倍<br>
	 *                    //scale = 1.0f:原样输出<br>
	 *                    //scale = 0.5f:缩小一半<br>
	 *                    //scale = 0:无图形<br>
	 ********************************************************************************************/
	public static XqBitmap scaleBitmapMatrix(Object tag, Bitmap bitmap, float sizePercent, Matrix matrix, Bitmap.Config bitmapConfig)
	{
		XqBitmap currentBitmap = null;
		// A zero factor, a null matrix or a null or recycled source returns null. The factor only
		// sizes the canvas, while the matrix alone places the pixels. For example, a 400x300
		// source with 0.5 gives a 200x150 canvas, and anything the matrix draws outside it is
		// clipped.
		if (bitmap != null && sizePercent != 0 && matrix != null && bitmap != null && !bitmap.isRecycled())
		{
			Bitmap resultBitmap = null;
			boolean needRecycle = true;

			int width = (int) (bitmap.getWidth() * sizePercent);
			int height = (int) (bitmap.getHeight() * sizePercent);

			int createSize = bytesFor(width, height, bitmapConfig);
			while (needRecycle)
			{
				long created = 0;
				synchronized (lock)
				{
					created = totalMemory + createSize;
				}
				if (created < memoryLimit)
				{
					needRecycle = false;
				}
				else
				{
					needRecycle = recycleIdleMemory();
				}
				if (!needRecycle)
				{
					resultBitmap = Bitmap.createBitmap(width, height, bitmapConfig);
					Canvas canvas = new Canvas(resultBitmap);
					Paint paint = new Paint();
					// The draw filter turns on anti-aliasing and bitmap filtering so the
					// transformed draw is smoothed.
					canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
					canvas.drawBitmap(bitmap, matrix, paint);
				}
			}
			currentBitmap = addToManager(tag, resultBitmap);

		}
		return currentBitmap;
	}

	/*********************************************************************************************
	 * 图片缩放
	 ********************************************************************************************/
	public static XqBitmap scaleBitmapToSize(Object tag, Bitmap bitmap, int w, int h, boolean keepAspectRatio)
	{
		XqBitmap currentBitmap = null;
		// Stretches to exactly w by h with independent factors per axis. For example, 800x600 to
		// 400x400 scales by 0.5 and 0.667, so the aspect ratio is not kept.
		if (bitmap != null && w > 0 && h > 0)
		{
			if (bitmap != null && !bitmap.isRecycled())
			{
				boolean needRecycle = true;
				// A null config makes the estimate 4 bytes per pixel, although the output takes
				// the source's config.
				long createSize = bytesFor(w, h, null);
				Bitmap resultBitmap = null;
				while (needRecycle)
				{
					long created = 0;
					synchronized (lock)
					{
						created = totalMemory + createSize;
					}
					if (created < memoryLimit)
					{
						needRecycle = false;
					}
					else
					{
						needRecycle = recycleIdleMemory();
					}
					if (!needRecycle)
					{
						Matrix matrix = new Matrix();
						matrix.setScale((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
						resultBitmap = Bitmap.createBitmap(w, h, bitmap.getConfig());
						if (resultBitmap != null)
						{
							Canvas canvas = new Canvas(resultBitmap);
							canvas.drawBitmap(bitmap, matrix, null);
						}
					}
				}
				currentBitmap = addToManager(tag, resultBitmap);
			}
		}
		return currentBitmap;
	}

	public static XqBitmap scaleCachedBitmap(XqBitmap xqBitmap, float sizePercent, Matrix matrix, Bitmap.Config bitmapConfig)
	{
		XqBitmap currentBitmap = null;
		// Same as scaleBitmapMatrix, but the source is a managed wrapper. The result is a new
		// entry with the same tag, so releaseByTag frees both; the source stays registered.
		if (xqBitmap != null && sizePercent != 0 && matrix != null && xqBitmap != null && xqBitmap.bitmap != null && !xqBitmap.bitmap.isRecycled())
		{
			Bitmap resultBitmap = null;
			boolean needRecycle = true;

			int width = (int) (xqBitmap.bitmap.getWidth() * sizePercent);
			int height = (int) (xqBitmap.bitmap.getHeight() * sizePercent);

			long createSize = bytesFor(width, height, bitmapConfig);
			while (needRecycle)
			{
				long created = 0;
				synchronized (lock)
				{
					created = totalMemory + createSize;
				}
				if (created < memoryLimit)
				{
					needRecycle = false;
				}
				else
				{
					needRecycle = recycleIdleMemory();
				}
				if (!needRecycle)
				{
					resultBitmap = Bitmap.createBitmap(width, height, bitmapConfig);
					Canvas canvas = new Canvas(resultBitmap);
					Paint paint = new Paint();
					canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
					canvas.drawBitmap(xqBitmap.bitmap, matrix, paint);
				}
			}
			currentBitmap = addToManager(xqBitmap.tag, resultBitmap);

		}
		return currentBitmap;
	}

	/**
	 * 按指定的配置复制一份图片
	 */
	public static XqBitmap copyBitmapConfig(Object tag, Bitmap bitmap, Bitmap.Config bitmapConfig, boolean isMutable)
	{
		XqBitmap currentBitmap = null;
		// The source is not checked for recycling here. If copy yields null, addToManager returns
		// null and nothing is counted.
		if (bitmap != null)
		{
			boolean needRecycle = true;

			int width = bitmap.getWidth();
			int height = bitmap.getHeight();

			// The estimate uses the target config, since copy converts pixels to it.
			int createSize = bytesFor(width, height, bitmapConfig);

			Bitmap resultBitmap = null;

			while (needRecycle)
			{
				long created = 0;
				synchronized (lock)
				{
					created = totalMemory + createSize;
				}
				if (created < memoryLimit)
				{
					needRecycle = false;
				}
				else
				{
					needRecycle = recycleIdleMemory();
				}
				if (!needRecycle)
				{
					resultBitmap = bitmap.copy(bitmapConfig, isMutable);
				}
			}
			currentBitmap = addToManager(tag, resultBitmap);
		}

		return currentBitmap;
	}

	/*********************************************************************************************
	 * 对图片进行裁剪
	 ********************************************************************************************/
	public static XqBitmap cropBitmap(Object tag, Bitmap bitmap, int x, int y, int width, int height, Matrix matrix, boolean filter)
	{
		Bitmap resultBitmap = null;
		if (bitmap != null && !bitmap.isRecycled())
		{
			boolean needRecycle = true;
			// The estimate covers only the cut region at 4 bytes per pixel, whatever the matrix
			// later does to its size.
			long createSize = bytesFor(width, height, null);
			while (needRecycle)
			{
				long created = 0;
				synchronized (lock)
				{
					created = totalMemory + createSize;
				}
				if (created < memoryLimit)
				{
					//不需要回收
					needRecycle = false;
				}
				else
				{
					needRecycle = recycleIdleMemory();
				}
				if (!needRecycle)
				{
					// Eviction inside this loop can recycle the source itself when it is an idle
					// managed entry, so the source is checked again just before it is read.
					if (!bitmap.isRecycled())
					{
						resultBitmap = Bitmap.createBitmap(bitmap, x, y, width, height, matrix, filter);
					}
					else
					{
						//在重复的情况下，bitmap 可能被回收（后果严重）
						return null;
					}
				}
			}
			return addToManager(tag, resultBitmap);
		}
		else
		{
			return null;
		}
	}

	/*********************************************************************************************
	 * 从文件加载为图片
	 ********************************************************************************************/
	public static XqBitmap loadFileSized(Object tag, String path, int width, int height)
	{
		// A null config leaves the decoder's default pixel format.
		return loadFileWithConfig(tag, path, width, height, null);
	}

	/*********************************************************************************************
	 * 从文件加载为图片，默认采用边的最大值Max（width,height）
	 ********************************************************************************************/
	public static XqBitmap loadFile(Object tag, String path, int maxEdge)
	{
		return loadFileScaled(tag, path, maxEdge, null);
	}

	/*********************************************************************************************
	 * 按指定的宽与高从文件加载
	 ********************************************************************************************/
	public static XqBitmap loadFileWithConfig(Object tag, String path, int width, int height, Bitmap.Config bitmapConfig)
	{
		XqBitmap currentBitmap = null;
		if (path != null)
		{
			File file = new File(path);
			// A null path, a missing file or a non-positive size gives null. A
			// FileNotFoundException between the exists check and the open is swallowed and also
			// gives null. readStream closes the stream once decoding reaches it.
			if (file.exists() && width > 0 && height > 0)
			{
				try
				{
					currentBitmap = decodeStreamSized(tag, new FileInputStream(file), width, height, bitmapConfig);
				}
				catch (FileNotFoundException e)
				{
				}
			}
		}
		return currentBitmap;
	}

	public static XqBitmap loadFileScaled(Object tag, String path, int maxEdge, Bitmap.Config bitmapConfig)
	{
		XqBitmap currentBitmap = null;
		if (path != null)
		{
			File file = new File(path);
			// Same guards as loadFileWithConfig, but only maxEdge must be positive.
			if (file.exists() && maxEdge > 0)
			{
				FileInputStream fis;
				try
				{
					fis = new FileInputStream(file);
					currentBitmap = decodeStreamScaled(tag, fis, maxEdge, bitmapConfig);
				}
				catch (FileNotFoundException e)
				{
				}
			}
		}

		return currentBitmap;
	}

	public static XqBitmap loadFileByAxis(Object tag, String path, int axisValue, boolean isXAxis)
	{
		return loadFileByAxisConfig(tag, path, axisValue, isXAxis, null);
	}

	/***************************************
	 * 按XY轴加载一张图片
	 ***************************************/
	public static XqBitmap loadFileByAxisConfig(Object tag, String path, int axisValue, boolean isXAxis, Bitmap.Config bitmapConfig)
	{
		XqBitmap currentBitmap = null;
		if (path != null)
		{
			File file = new File(path);
			// Same guards as loadFileWithConfig, with axisValue as the only size that must be
			// positive.
			if (file.exists() && axisValue > 0)
			{
				FileInputStream fis;
				try
				{
					fis = new FileInputStream(file);
					currentBitmap = decodeStreamByAxis(tag, fis, axisValue, isXAxis, bitmapConfig);
				}
				catch (FileNotFoundException e)
				{
				}
			}
		}
		return currentBitmap;
	}

	private static boolean recycleIdleMemory()
	{
		Log.i(logTag, "recycleIdleMemory 回收前totalMem = " + totalMemory + " kb");
		// Frees at most one entry per call. After sorting, active entries come first and idle ones
		// last, each group in descending whenTime, so the last element is the idle entry with the
		// smallest whenTime. If that last entry is active, all entries are active and nothing is
		// freed. For example, A(active,5), B(idle,9), C(idle,3) sorts to A, B, C, and C is
		// recycled.
		boolean recycled = false;
		XqBitmap xqBitmap = null;
		synchronized (lock)
		{
			if (autoRecycle && cacheList.size() > 0)
			{
				long start = System.currentTimeMillis();
				Log.i(logTag,"recycleIdleMemory 排序前");
				xqBitmap = cacheList.get(cacheList.size() - 1);
				if (xqBitmap.bitmap != null && !xqBitmap.bitmap.isRecycled())
				{
					Log.i(logTag,"recycleIdleMemory 排序前 " + xqBitmap.toString());
				}
				//对bimap进行 一次排序: sort 的问题
				System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
				// The property set just before selects the legacy merge sort for Collections.sort
				// across the whole process.
				Collections.sort(cacheList, new SortXqBitmap());
				Log.i(logTag, "recycleIdleMemory mMemCache.size() = " + cacheList.size() + " 使用时间 " + (System.currentTimeMillis() - start));
				xqBitmap = cacheList.get(cacheList.size() - 1);
				if (xqBitmap != null)
				{
					// The wrapper's monitor is held while its active flag is checked and its
					// bitmap recycled; the comparator takes the same monitor.
					synchronized (xqBitmap)
					{
						if (!xqBitmap.isActive())
						{
							long recycleMemory = 0;
							if (!xqBitmap.isRecycled())
							{
								// The size is read before recycle, while the pixels still exist.
								// An entry already recycled is still removed, with nothing
								// subtracted.
								recycleMemory = xqBitmap.getByteCount();
								Log.i(logTag, "recycleIdleMemory   回收前-->" + xqBitmap.toString());
								xqBitmap.recycle();
							}
							// Clearing the tag means releaseByTag can no longer match this
							// wrapper.
							xqBitmap.tag = null;
							synchronized (lock)
							{
								Log.i(logTag, "recycleIdleMemory   回收后-->" + xqBitmap.toString());
								totalMemory = totalMemory - recycleMemory;
								cacheList.remove(xqBitmap);
								recycled = true;
							}
						}
						else
						{
							Log.i(logTag, "不可回收其他的" + totalMemory + " kb");
						}
					}
				}
			}
		}
		Log.i(logTag, "recycleIdleMemory 回收后totalMem = " + totalMemory + " kb");
		return recycled;
	}

	private static XqBitmap addToManager(Object tag, Bitmap bitmap)
	{
		Log.i(logTag, "addToManager 添加前totalMem = " + totalMemory + " kb");
		XqBitmap xqBitmap = null;
		// A null bitmap returns null and changes nothing, which is how a failed decode, copy or
		// create ends up as a null result.
		if (bitmap != null)
		{
			xqBitmap = new XqBitmap();
			// New entries start active, so eviction cannot take them until their active flag is
			// turned off.
			xqBitmap.setActive(true);
			xqBitmap.bitmap = bitmap;
			xqBitmap.setTag(tag);
			// The size is computed outside the lock, and only the list add and total update run
			// under it.
			long _size = xqBitmap.getByteCount();
			synchronized (lock)
			{
				Log.i(logTag, "addToManager 添加 = " + xqBitmap.toString());
				cacheList.add(xqBitmap);
				totalMemory = _size + totalMemory;
			}
			Log.i(logTag, "addToManager 添加后totalMem = " + totalMemory + " kb");
		}
		return xqBitmap;
	}

	/**************************************************************************
	 * 调用指定的宽与高
	 **************************************************************************/
	public static XqBitmap decodeStreamSized(Object tag, InputStream is, int width, int height, Bitmap.Config bitmapConfig)
	{
		XqBitmap currentBitmap = null;
		Bitmap bitmap = null;
		if (is != null && width > 0 && height > 0)
		{
			// The estimate uses the requested size, not the image's real size, which is unknown
			// until the stream is read.
			long createSize = bytesFor(width, height, bitmapConfig);
			boolean needRecycle = true;
			while (needRecycle)
			{
				long created = 0;
				synchronized (lock)
				{
					created = totalMemory + createSize;
				}
				if (created < memoryLimit)
				{
					//不需要回收
					needRecycle = false;
				}
				else
				{
					needRecycle = recycleIdleMemory();
				}
				if (!needRecycle)
				{
					BitmapFactory.Options options = new BitmapFactory.Options();
					// The first decode reads only the dimensions into outWidth and outHeight,
					// without allocating pixels.
					options.inJustDecodeBounds = true;
					if (bitmapConfig != null)
					{
						options.inPreferredConfig = bitmapConfig;
					}
					byte[] raw = null;
					try
					{
						// The whole stream is buffered because it must be decoded twice.
						// readStream consumes and closes it, which works because this branch runs
						// only in the loop's final pass.
						raw = readStream(is);
					}
					catch (Exception e)
					{
						throw new RuntimeException("readInputStream == null");
					}
					if (raw != null)
					{
						BitmapFactory.decodeByteArray(raw, 0, raw.length, options);

						int w = options.outWidth;
						int h = options.outHeight;
						int max = w > h ? w : h;

						// The integer ratio of the long edges. For example, 4000x3000 with
						// 1000x800 requested gives 4000 / 1000 = 4, so about 1000x750. A request
						// larger than the image gives 0, which the decoder treats as 1, meaning
						// full size.
						options.inSampleSize = max / (width > height ? width : height);
						options.inJustDecodeBounds = false;
						bitmap = BitmapFactory.decodeByteArray(raw, 0, raw.length, options);
					}
				}
			}
			currentBitmap = addToManager(tag, bitmap);
		}
		return currentBitmap;
	}

	/**************************************************************************
	 * 按最长边加载
	 **************************************************************************/
	public static XqBitmap decodeStreamScaled(Object tag, InputStream inputStream, int maxEdge, Bitmap.Config bitmapConfig)
	{
		XqBitmap currentBitmap = null;
		if (inputStream != null && maxEdge > 0)
		{
			Bitmap bitmap = null;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			if (bitmapConfig != null)
			{
				options.inPreferredConfig = bitmapConfig;
			}
			byte[] raw = null;
			try
			{
				// Unlike decodeStreamSized, the stream is read before the budget check, because
				// the estimate needs the real dimensions.
				raw = readStream(inputStream);
			}
			catch (Exception e)
			{
				throw new RuntimeException("readInputStream == null");
			}
			if (raw != null)
			{
				BitmapFactory.decodeByteArray(raw, 0, raw.length, options);
				int w = options.outWidth;
				int h = options.outHeight;

				// Short edge over long edge, so the value is at most 1 whatever the orientation.
				float scale = (float) w / h;
				if (scale > 1)
				{
					scale = 1 / scale;
				}

				int width = w;
				int height = h;

				long _2_size_original = bytesFor(width, height, bitmapConfig);
				long _can_size = bytesFor(maxEdge, (int) (scale * maxEdge), bitmapConfig);
				// Reserves the smaller of twice the full-size cost and a maxEdge-long image of the
				// same shape. For example, 4000x2000 with maxEdge 1000 gives min(62500, 1953) =
				// 1953 KB, while 100x50 gives min(38, 1953) = 38 KB.
				_can_size = 2 * _2_size_original < _can_size ? 2 * _2_size_original : _can_size;

				boolean needRecycle = true;
				while (needRecycle)
				{
					long created = 0;
					synchronized (lock)
					{
						created = totalMemory + _can_size;
					}
					if (created < memoryLimit)
					{
						needRecycle = false;
					}
					else
					{
						needRecycle = recycleIdleMemory();
					}
					if (!needRecycle && raw != null)
					{
						int max = w > h ? w : h;
						// For example, a 4000 long edge with maxEdge 1000 samples by 4. An image
						// smaller than maxEdge gives 0 and is decoded at full size.
						options.inSampleSize = max / maxEdge;
						options.inJustDecodeBounds = false;
						bitmap = BitmapFactory.decodeByteArray(raw, 0, raw.length, options);
					}
				}

				currentBitmap = addToManager(tag, bitmap);
			}
		}
		return currentBitmap;
	}

	public static XqBitmap decodeStream(Object tag, InputStream is, int width, int height)
	{
		return decodeStreamSized(tag, is, width, height, null);
	}

	public static XqBitmap decodeStreamFixed(Object tag, InputStream inputStream, int maxEdge)
	{
		return decodeStreamScaled(tag, inputStream, maxEdge, null);
	}

	/**************************************************************************
	 * 按XY轴从流加载
	 **************************************************************************/
	public static XqBitmap decodeStreamByAxis(Object tag, InputStream is, int axisValue, boolean isXAxis, Bitmap.Config bitmapConfig)
	{
		XqBitmap currentBitmap = null;
		Bitmap bitmap = null;
		if (is != null && axisValue > 0)
		{

			// The estimate is a square of axisValue per side, since the other edge is unknown
			// before decoding.
			long _can_size = bytesFor(axisValue, axisValue, bitmapConfig);
			boolean needRecycled = true;
			while (needRecycled)
			{
				long created = 0;
				synchronized (lock)
				{
					created = totalMemory + _can_size;
				}
				if (created < memoryLimit)
				{
					//不需要回收
					needRecycled = false;
				}
				else
				{
					needRecycled = recycleIdleMemory();
				}
				if (!needRecycled)
				{
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					if (bitmapConfig != null)
					{
						options.inPreferredConfig = bitmapConfig;
					}
					byte[] raw = null;
					try
					{
						raw = readStream(is);
					}
					catch (Exception e)
					{
						throw new RuntimeException("readInputStream == null");
					}
					if (raw != null)
					{
						if (isXAxis)
						{
							BitmapFactory.decodeByteArray(raw, 0, raw.length, options);
							// Only the chosen axis sets the sample. For example, 3000 wide with
							// axisValue 720 gives 4, so about 750 wide.
							options.inSampleSize = options.outWidth / axisValue;
							options.inJustDecodeBounds = false;
							bitmap = BitmapFactory.decodeByteArray(raw, 0, raw.length, options);
						}
						else
						{
							BitmapFactory.decodeByteArray(raw, 0, raw.length, options);
							options.inSampleSize = options.outHeight / axisValue;
							options.inJustDecodeBounds = false;
							bitmap = BitmapFactory.decodeByteArray(raw, 0, raw.length, options);
						}
					}
				}
			}
			currentBitmap = addToManager(tag, bitmap);
		}
		return currentBitmap;
	}

	public static XqBitmap decodeStreamAxisDefault(Object tag, InputStream inputStream, int axisValue, boolean isXAxis)
	{
		return decodeStreamByAxis(tag, inputStream, axisValue, isXAxis, null);
	}

	//资源图片的处理
	/**
	 * 防止图片过大,基于当前手机的最大分辨率进行加载
	 */
	public static XqBitmap loadResource(Object tag, Context context, int resId)
	{
		return loadResourceDisplay(tag, context, resId, null);
	}

	public static XqBitmap loadResourceDisplay(Object tag, Context context, int resId, Bitmap.Config bitmapConfig)
	{
		// The context must be non-null here, since it is used before loadResourceFit checks it.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// The screen's pixel size bounds the decode, so the longer screen edge sets the sample.
		return loadResourceFit(tag, context, resId, dm.widthPixels, dm.heightPixels, bitmapConfig);
	}

	public static XqBitmap loadResourceSized(Object tag, Context context, int resId, int width, int height)
	{
		return loadResourceFit(tag, context, resId, width, height, null);
	}

	/**
	 * 默认采用边的最大值Max（width,height）
	 */
	public static XqBitmap loadResourceSizedDefault(Object tag, Context context, int resId, int maxEdge)
	{
		return loadResourceScaled(tag, context, resId, maxEdge, null);
	}

	/**************************************************************************
	 * 指定高与宽 加载
	 **************************************************************************/
	public static XqBitmap loadResourceFit(Object tag, Context context, int resId, int width, int height, Bitmap.Config bitmapConfig)
	{
		XqBitmap currentBitmap = null;
		if (context != null && width > 0 && height > 0)
		{
			long createSize = bytesFor(width, height, bitmapConfig);
			boolean needRecycle = true;
			Bitmap resultBitmap = null;
			while (needRecycle)
			{
				long created = 0;
				synchronized (lock)
				{
					created = totalMemory + createSize;
				}
				if (created < memoryLimit)
				{
					needRecycle = false;
				}
				else
				{
					needRecycle = recycleIdleMemory();
				}
				if (!needRecycle)
				{
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					if (bitmapConfig != null)
					{
						options.inPreferredConfig = bitmapConfig;
					}
					// Resources can be reopened, so the bounds pass and the real decode each open
					// the resource, with no buffering.
					BitmapFactory.decodeResource(context.getResources(), resId, options);
					int w = options.outWidth;
					int h = options.outHeight;
					int max = w > h ? w : h;

					// Same ratio as decodeStreamSized: the longer image edge over the longer
					// requested edge, truncated.
					options.inSampleSize = max / (width > height ? width : height);
					options.inJustDecodeBounds = false;
					resultBitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
				}
			}

			currentBitmap = addToManager(tag, resultBitmap);
		}
		return currentBitmap;
	}

	/**************************************************************************
	 * 按指定的边加载
	 **************************************************************************/
	public static XqBitmap loadResourceScaled(Object tag, Context context, int resId, int maxEdge, Bitmap.Config bitmapConfig)
	{
		XqBitmap currentBitmap = null;
		if (context != null && maxEdge > 0)
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			if (bitmapConfig != null)
			{
				options.inPreferredConfig = bitmapConfig;
			}
			// The bounds are read before the loop because the reservation below depends on them.
			BitmapFactory.decodeResource(context.getResources(), resId, options);
			int w = options.outWidth;
			int h = options.outHeight;

			float scale = (float) w / h;
			if (scale > 1)
			{
				scale = 1 / scale;
			}

			int width = w;
			int height = h;

			long _2_size_original = bytesFor(width, height, bitmapConfig);
			long _can_size = bytesFor(maxEdge, (int) (scale * maxEdge), bitmapConfig);
			// Same rule as decodeStreamScaled: the smaller of twice the full-size cost and a
			// maxEdge-long image of the same shape.
			_can_size = 2 * _2_size_original < _can_size ? 2 * _2_size_original : _can_size;
			boolean needRecycle = true;
			Bitmap resultBitmap = null;
			while (needRecycle)
			{
				long created = 0;
				synchronized (lock)
				{
					created = totalMemory + _can_size;
				}
				if (created < memoryLimit)
				{
					needRecycle = false;
				}
				else
				{
					needRecycle = recycleIdleMemory();
				}
				if (!needRecycle)
				{
					int max = w > h ? w : h;
					options.inSampleSize = max / maxEdge;
					options.inJustDecodeBounds = false;
					resultBitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
				}
			}
			currentBitmap = addToManager(tag, resultBitmap);
		}
		return currentBitmap;
	}

	public static XqBitmap loadResourceByAxis(Object tag, Context context, int resId, int axisValue, boolean isXAxis)
	{
		return loadResourceByAxisConfig(tag, context, resId, axisValue, isXAxis, null);
	}

	/**************************************************************************
	 * 按XY轴加载
	 **************************************************************************/
	public static XqBitmap loadResourceByAxisConfig(Object tag, Context context, int resId, int axisValue, boolean isXAxis, Bitmap.Config bitmapConfig)
	{
		XqBitmap currentBitmap = null;
		if (context != null && axisValue > 0)
		{
			// Same square estimate as decodeStreamByAxis.
			long _can_size = bytesFor(axisValue, axisValue, bitmapConfig);
			boolean needRecycle = true;
			Bitmap resultBitmap = null;
			while (needRecycle)
			{
				long created = 0;
				synchronized (lock)
				{
					created = totalMemory + _can_size;
				}
				if (created < memoryLimit)
				{
					needRecycle = false;
				}
				else
				{
					needRecycle = recycleIdleMemory();
				}
				if (!needRecycle)
				{
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					if (bitmapConfig != null)
					{
						options.inPreferredConfig = bitmapConfig;
					}
					if (isXAxis)
					{
						BitmapFactory.decodeResource(context.getResources(), resId, options);
						options.inSampleSize = options.outWidth / axisValue;
						options.inJustDecodeBounds = false;
						resultBitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
					}
					else
					{
						BitmapFactory.decodeResource(context.getResources(), resId, options);
						options.inSampleSize = options.outHeight / axisValue;
						options.inJustDecodeBounds = false;
						resultBitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
					}
				}
			}
			currentBitmap = addToManager(tag, resultBitmap);
		}
		return currentBitmap;
	}

	public static int bitmapSize(Bitmap bitmap)
	{
		// Kilobytes from the bitmap's own config. A null or unlisted config gives 0, so such a
		// bitmap adds nothing to the total. The product is taken in int before dividing. For
		// example, 1080x1920 ARGB_8888 is 4 * 1080 * 1920 / 1024 = 8100.
		int bitmapByte = 0;
		if (bitmap.getConfig() == Bitmap.Config.ARGB_8888)
		{
			bitmapByte = 4;
		}
		else if (bitmap.getConfig() == Bitmap.Config.RGB_565 || bitmap.getConfig() == Bitmap.Config.ARGB_4444)
		{
			bitmapByte = 2;
		}
		else if (bitmap.getConfig() == Bitmap.Config.ALPHA_8)
		{
			bitmapByte = 1;
		}
		return bitmapByte * bitmap.getWidth() * bitmap.getHeight() / 1024;
	}

	public static int bytesFor(int width, int height, Bitmap.Config config)
	{
		// A null config is counted as 4 bytes per pixel, while a non-null config outside the four
		// listed gives 0, so its budget check always passes. For example, 1000x500 RGB_565 is 2 *
		// 500000 / 1024 = 976.
		int bitmapByte = 0;
		if (config != null)
		{
			if (config == Bitmap.Config.ARGB_8888)
			{
				bitmapByte = 4;
			}
			else if (config == Bitmap.Config.RGB_565)
			{
				bitmapByte = 2;
			}
			else if (config == Bitmap.Config.ARGB_4444)
			{
				bitmapByte = 2;
			}
			else if (config == Bitmap.Config.ALPHA_8)
			{
				bitmapByte = 1;
			}
		}
		else
		{
			bitmapByte = 4;
		}
		return bitmapByte * width * height / 1024;
	}

	public static byte[] readStream(InputStream in) throws Exception
	{
		if (in == null)
		{
			throw new NullPointerException("erro:in == null");
		}
		// Copies to end of stream in 4 KB chunks and closes the input once it has been read to the
		// end. A null stream throws NullPointerException, which the decode methods turn into a
		// RuntimeException.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024 * 4];
		int len;
		while ((len = in.read(buffer)) != -1)
		{
			baos.write(buffer, 0, len);
		}
		in.close();
		return baos.toByteArray();
	}

	public static void recycleBitmap(XqBitmap xqBitmap)
	{
		releaseBitmap(xqBitmap, true);
	}

	public static Bitmap releaseBitmap(XqBitmap xqBitmap, boolean needRecycle)
	{
		// Returns the detached Bitmap, recycled when needRecycle is true. With false, the caller
		// gets back a live bitmap that is no longer counted. The wrapper keeps neither the bitmap
		// nor the tag afterwards.
		Bitmap bitmap = null;
		if (xqBitmap != null)
		{
			synchronized (lock)
			{
				boolean removed = cacheList.remove(xqBitmap);
				if (removed)
				{
					if (xqBitmap.bitmap != null && !xqBitmap.bitmap.isRecycled())
					{
						// Only a live bitmap is subtracted, measured by bitmapSize, so a recycled
						// one leaves the total unchanged.
						totalMemory = totalMemory - (long) bitmapSize(xqBitmap.bitmap);
						Log.d(logTag, "RecyleBitmap总内存=>" + totalMemory);
						if (needRecycle)
						{
							synchronized (xqBitmap.bitmap)
							{
								xqBitmap.bitmap.recycle();
							}
						}
					}
					bitmap = xqBitmap.bitmap;
					xqBitmap.bitmap = null;
					xqBitmap.tag = null;
				}
				else
				{
					// The wrapper is not in the list, for example after clearAll or a second
					// release. It can still be recycled, but the total is untouched.
					if (xqBitmap.bitmap != null && !xqBitmap.bitmap.isRecycled())
					{
						if (needRecycle)
						{
							synchronized (xqBitmap.bitmap)
							{
								xqBitmap.bitmap.recycle();
							}
						}
					}
					bitmap = xqBitmap.bitmap;
					xqBitmap.bitmap = null;
					xqBitmap.tag = null;
				}
				// Whenever the list is empty the counter is set to zero, so no leftover from
				// per-entry subtraction carries into later budgets.
				if (cacheList.size() <= 0)
				{
					cacheList.clear();
					totalMemory = 0;
				}
			}
		}
		return bitmap;
	}

	/**
	 * 回收此tag下处于空闲的图片，needRecycle为true时连同使用中的图片一起回收
	 */
	public static void releaseByTag(Object tag, boolean needRecycle)
	{
		if (tag != null)
		{
			synchronized (lock)
			{
				if (cacheList.size() > 0)
				{
					// 从后往前遍历，释放时会从列表中移除
					for (int i = cacheList.size() - 1; i >= 0; i--)
					{
						XqBitmap xqBitmap = cacheList.get(i);
						// Matched by equals; wrappers whose tag was cleared by eviction or release
						// never match. releaseBitmap takes the same lock again, which Java
						// monitors allow.
						if (tag.equals(xqBitmap.tag))
						{
							if (xqBitmap.isActive())
							{
								if (needRecycle)
								{
									releaseBitmap(xqBitmap, true);
								}
							}
							else
							{
								releaseBitmap(xqBitmap, true);
							}
						}
					}
				}
			}
		}
	}

	/***********************
	 * 清空管理列表及计数，不回收图片
	 */
	public static void clearAll()
	{
		synchronized (lock)
		{
			// The wrappers stay usable by the caller, but a later releaseBitmap on them takes the
			// not-in-list branch and subtracts nothing.
			if (cacheList.size() > 0)
			{
				cacheList.clear();
				totalMemory = 0l;
			}
		}
	}

	public static void listAllBitmaps(boolean debug)
	{
		Log.i(logTag, ":listAllXqBitmap ");
		// The size read outside the lock is only a quick check for an empty list. In debug mode
		// recycled entries are logged too; otherwise only live ones.
		if (cacheList.size() > 0)
		{
			XqBitmap xqBitmap;
			synchronized (lock)
			{
				for (Iterator<XqBitmap> it = cacheList.iterator(); it.hasNext(); )
				{
					xqBitmap = it.next();
					if (xqBitmap != null)
					{
						if (debug)
						{
							Log.i(logTag, ":listAllXqBitmap " + xqBitmap.toString());
						}
						else
						{
							if (xqBitmap.bitmap != null && !xqBitmap.bitmap.isRecycled())
							{
								Log.i(logTag, ":listAllXqBitmap " + xqBitmap.toString());
							}
						}
					}
				}
			}
		}
	}

	public static long getTotalMemory()
	{
		synchronized (lock)
		{
			return totalMemory;
		}
	}

	public static long getMemoryLimit()
	{
		return memoryLimit;
	}

	/**
	 * While false, idle bitmaps are no longer evicted to make room: a page that still draws
	 * idle ones turns it off, and the memory limit is then passed instead.
	 */
	public static void setAutoRecycle(boolean autoRecycle)
	{
		// A plain static write, taken without the lock.
		XqBitmapManager.autoRecycle = autoRecycle;
	}

	/**
	 * Raw comparator for cacheList: active entries sort before idle ones, then larger whenTime
	 * comes first, which leaves the eviction candidate last.
	 */
	public static class SortXqBitmap implements Comparator
	{
		@Override
		public int compare(Object lhs, Object rhs)
		{
			return compareBitmaps((XqBitmap) lhs, (XqBitmap) rhs);
		}

		public int compareBitmaps(XqBitmap a, XqBitmap b)
		{
			// A null on either side compares as equal.
			int bytesString = 0;
			if (a != null && b != null)
			{
				// Both wrappers are locked, a then b, while their active flags are compared.
				synchronized (a)
				{
					synchronized (b)
					{
						if (a.isActive() && !b.isActive())
						{
							bytesString = -1;
						}
						else if (!a.isActive() && b.isActive())
						{
							bytesString = 1;
						}
					}
				}
				if (bytesString == 0)
				{
					// Descending whenTime: a = 9 and b = 3 gives -1, putting a first; equal times
					// give 0.
					bytesString = a.getWhenTime() > b.getWhenTime() ? -1 : a.getWhenTime() == b.getWhenTime() ? 0 : 1;
				}
			}
			return bytesString;
		}
	}
}
