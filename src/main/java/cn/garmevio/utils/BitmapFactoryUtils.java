/*
 * Static Android bitmap helpers that scale, crop, composite, load and decode images. The scaling
 * methods build a scale-and-translate Matrix and draw the source onto a new Canvas-backed bitmap
 * with anti-aliasing and bitmap filtering. The loaders decode once with inJustDecodeBounds to read
 * the size, choose an inSampleSize, then decode for real and shrink or center the result.
 * loadBitmap and decodeFile only delegate to loadBitmapWithSampling and
 * decodeBitmapFileWithOptions. No method reads or writes shared state, so calls can come in any
 * order.
 */
package cn.garmevio.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.imagecore.ImageUtils2Java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds no fields; the only nested type is the BimapCutMode enum used by cutBitmapByMode.
 */
public class BitmapFactoryUtils
{

	/**
	 * The destination size is the source size times scale, truncated to int, so 1000x600 at 0.5
	 * gives 500x300. The matrix is applied as given, so it must carry the matching transform
	 * itself. A scale that truncates a side to 0 makes Bitmap.createBitmap throw. Returns null
	 * when source is null.
	 */
	public static Bitmap createScaledBitmap(Bitmap source, float scale, Matrix matrix, Bitmap.Config config)
	{
		Bitmap dstBitmap = null;

		if (source != null)
		{
			float bWidth = source.getWidth();
			float bHeight = source.getHeight();

			int nWidth = (int) (bWidth * scale);
			int nHeight = (int) (bHeight * scale);
			dstBitmap = Bitmap.createBitmap(nWidth, nHeight, config);
			Canvas canvas = new Canvas(dstBitmap);
			Paint paint = new Paint();
			// The draw filter sets ANTI_ALIAS and FILTER_BITMAP on every draw through this canvas,
			// whatever flags the paint has, which smooths the resampled pixels.
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			canvas.drawBitmap(source, matrix, paint);
		}

		return dstBitmap;
	}

	/**
	 * Same drawing as createScaledBitmap, but the caller fixes the destination size instead of
	 * deriving it from a scale factor.
	 */
	public static Bitmap createBitmapWithMatrix(Bitmap source, int dstWidth, int dstHeight, Matrix matrix, Bitmap.Config config)
	{
		Bitmap dstBitmap = null;

		if (source != null)
		{
			dstBitmap = Bitmap.createBitmap(dstWidth, dstHeight, config);
			Canvas canvas = new Canvas(dstBitmap);
			Paint paint = new Paint();
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			canvas.drawBitmap(source, matrix, paint);
		}

		return dstBitmap;
	}

	/**
	 * 安全的裁剪图片
	 *
	 * @param bitmap
	 * @param cropRect
	 * @return result[0]: (1)成功 (0)内存不足 (-1)裁剪框非法 (-2)bitmap为null或者已经回收; result[1]: 裁剪后的图片
	 */
	public static Object[] cropBitmapSafely(Bitmap bitmap, Rect cropRect)
	{
		// result[0] holds a boxed Integer status code; result[1] stays null for every status other
		// than 1.
		Object[] result = new Object[2];
		if (bitmap != null && !bitmap.isRecycled())
		{
			// 确保在图片范围内切图
			if (cropRect != null && cropRect.left >= 0 && cropRect.top >= 0
					&& cropRect.width() > 0 && cropRect.height() > 0
					&& cropRect.left + cropRect.width() <= bitmap.getWidth() && cropRect.top + cropRect.height() <= bitmap.getHeight())
			{
				// The free figure is the room the heap can still grow (maxMemory minus
				// totalMemory). Memory that is free inside the current heap is not counted.
				long freeMemory = Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory();
				// Stays at 4 when getConfig returns null or returns a config the switch does not
				// list.
				int bitmapPerPixel = 4;
				Bitmap.Config bmpConfig = bitmap.getConfig();
				if (bmpConfig != null)
				{
					switch (bmpConfig)
					{
						case ARGB_8888:
							bitmapPerPixel = 4;
							break;
						case RGB_565:
						case ARGB_4444:
							bitmapPerPixel = 2;
							break;
						case ALPHA_8:
							bitmapPerPixel = 1;
							break;
					}
				}

				// Worked example: a 200x100 crop of an ARGB_8888 bitmap needs 4*200*100 = 80,000
				// bytes of headroom, or status 0 is returned.
				if (freeMemory < bitmapPerPixel * cropRect.width() * cropRect.height())
				{
					result[0] = 0;
				}
				else
				{
					result[0] = 1;
					// A crop that covers the whole of an immutable bitmap may come back as the
					// same object, so callers should check before recycling the input.
					result[1] = Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
				}
			}
			else//裁剪框非法
			{
				// Also reached when cropRect is null, or when the rectangle spills past the right
				// or bottom edge.
				result[0] = -1;
			}
		}
		else
		{
			result[0] = -2;
		}

		return result;
	}

	/**
	 * 加载资源图片,使图片居中,最大缩放边超出容器大小
	 *
	 * @param resId
	 * @param areaWidth
	 * @param areaHeight
	 * @return
	 */
	public static Bitmap loadBitmapFitCanvas(Context context, Object resId, int areaWidth, int areaHeight)
	{
		// Dispatches on the runtime type of resId. An Integer is a resource id. A String that
		// contains the storage path and is readable is a file. Any other String is an asset path.
		// Other types return null. On success the result is always areaWidth x areaHeight
		// ARGB_8888, and the decoded intermediate bitmap is recycled.
		Bitmap sourceBitmap = null;
		Bitmap tempBitmap = null;
		if (resId instanceof Integer)
		{
			sourceBitmap = BitmapFactory.decodeResource(context.getResources(), (Integer) resId);
			Matrix matrix = null;
			if (sourceBitmap != null)
			{
				int dWith = sourceBitmap.getWidth();
				int dHeight = sourceBitmap.getHeight();
				float aspectRatioW = 0;
				float aspectRatioH = 0;
				// Takes the larger of the two ratios, so the image covers the whole area and
				// overflows on one axis. Example: 400x200 into 100x100 gives ratios 0.25 and 0.5;
				// 0.5 is chosen, so the image becomes 200x100.
				if ((float) areaWidth / (float) dWith > (float) areaHeight / (float) dHeight)
				{
					aspectRatioW = (float) areaWidth / (float) dWith;
				}
				else
				{
					aspectRatioW = (float) areaHeight / (float) dHeight;
				}
				aspectRatioH = aspectRatioW;

				int areaX = 0;
				int areaY = 0;

				// 图片缩放到指定大小后居中
				float[] floatMatrix = new float[9];
				floatMatrix[Matrix.MSCALE_X] = aspectRatioW;
				floatMatrix[Matrix.MSKEW_X] = 0;
				// The translation centers the overflow. In the example, (100 - 200*0.5)/2 = -50,
				// so 50 pixels are cut from each side.
				floatMatrix[Matrix.MTRANS_X] = areaX + (areaWidth - dWith * aspectRatioW) / 2;
				floatMatrix[Matrix.MSCALE_Y] = aspectRatioH;
				floatMatrix[Matrix.MSKEW_Y] = 0;
				floatMatrix[Matrix.MTRANS_Y] = areaY + (areaHeight - dHeight * aspectRatioH) / 2;
				floatMatrix[Matrix.MPERSP_0] = 0;
				floatMatrix[Matrix.MPERSP_1] = 0;
				floatMatrix[Matrix.MPERSP_2] = 1;

				matrix = new Matrix();
				matrix.setValues(floatMatrix);
			}

			// 绘制图片
			if (sourceBitmap != null && matrix != null)
			{
				tempBitmap = Bitmap.createBitmap(areaWidth, areaHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(tempBitmap);
				canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
				canvas.drawBitmap(sourceBitmap, matrix, null);

				// 回收位图
				if (sourceBitmap != null && !sourceBitmap.isRecycled()
						&& tempBitmap != null && !sourceBitmap.equals(tempBitmap))
				{
					// Once drawn, the decoded source is no longer needed and is recycled. The
					// equals check keeps the returned bitmap from being recycled.
					sourceBitmap.recycle();
					sourceBitmap = null;
				}
			}
			else if (sourceBitmap != null && !sourceBitmap.isRecycled())
			{
				sourceBitmap.recycle();
				sourceBitmap = null;
			}
		}
		else if (resId instanceof String)
		{
			String imgPath = (String) resId;
			Matrix matrix = null;
			// A storage path that is not readable falls into the asset branch below, not into a
			// failure.
			if (imgPath.contains(FileUtils.getStoragePath()) && FileUtils.isFileReadable(imgPath))
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				// The bounds-only decode fills outWidth and outHeight without allocating pixels.
				BitmapFactory.decodeFile(imgPath, options);
				int dWith = options.outWidth;
				int dHeight = options.outHeight;
				int tmpMax = (dWith > dHeight) ? dWith : dHeight;
				float aspectRatioW = 0;
				float aspectRatioH = 0;
				int realWidth = 0;
				int realHeight = 0;
				if ((float) areaWidth / (float) dWith > (float) areaHeight / (float) dHeight)
				{
					aspectRatioW = (float) areaWidth / (float) dWith;
				}
				else
				{
					aspectRatioW = (float) areaHeight / (float) dHeight;
				}
				aspectRatioH = aspectRatioW;
				// realWidth/realHeight are the cover size. The sample size is the longer source
				// side divided by the longer cover side. Example: 4000x3000 into 500x500 gives
				// ratio 0.1667, cover 666x500, and 4000/666 = 6. The decoder rounds that down to a
				// power of two (4), so it yields 1000x750. When the area is larger than the image
				// the quotient is 0, which the decoder treats as 1.
				realWidth = (int) (dWith * aspectRatioW);
				realHeight = (int) (dHeight * aspectRatioH);

				//计算合理的压缩比例
				options.inSampleSize = tmpMax / ((realWidth > realHeight) ? realWidth : realHeight);
				options.inJustDecodeBounds = false;
				sourceBitmap = BitmapFactory.decodeFile(imgPath, options);

				//缩放至合适大小
				if (sourceBitmap != null)
				{
					int areaX = 0;
					int areaY = 0;

					// The ratio is recomputed from the actually decoded size, because sampling
					// changed it. In the example, 1000x750 gives max(0.5, 0.667) = 0.667, which
					// scales to about 667x500, shifted left by about 83 pixels.
					dWith = sourceBitmap.getWidth();
					dHeight = sourceBitmap.getHeight();
					if ((float) areaWidth / (float) dWith > (float) areaHeight / (float) dHeight)
					{
						aspectRatioW = (float) areaWidth / (float) dWith;
					}
					else
					{
						aspectRatioW = (float) areaHeight / (float) dHeight;
					}
					aspectRatioH = aspectRatioW;

					// 图片缩放到指定大小后居中
					float[] floatMatrix = new float[9];
					floatMatrix[Matrix.MSCALE_X] = aspectRatioW;
					floatMatrix[Matrix.MSKEW_X] = 0;
					floatMatrix[Matrix.MTRANS_X] = areaX + (areaWidth - dWith * aspectRatioW) / 2;
					floatMatrix[Matrix.MSCALE_Y] = aspectRatioH;
					floatMatrix[Matrix.MSKEW_Y] = 0;
					floatMatrix[Matrix.MTRANS_Y] = areaY + (areaHeight - dHeight * aspectRatioH) / 2;
					floatMatrix[Matrix.MPERSP_0] = 0;
					floatMatrix[Matrix.MPERSP_1] = 0;
					floatMatrix[Matrix.MPERSP_2] = 1;

					matrix = new Matrix();
					matrix.setValues(floatMatrix);

					// 绘制图片
					if (sourceBitmap != null && matrix != null)
					{
						tempBitmap = Bitmap.createBitmap(areaWidth, areaHeight, Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(tempBitmap);
						canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
						canvas.drawBitmap(sourceBitmap, matrix, null);

						// 回收位图
						if (sourceBitmap != null && !sourceBitmap.isRecycled()
								&& tempBitmap != null && !sourceBitmap.equals(tempBitmap))
						{
							sourceBitmap.recycle();
							sourceBitmap = null;
						}
					}
					else if (sourceBitmap != null && !sourceBitmap.isRecycled())
					{
						sourceBitmap.recycle();
						sourceBitmap = null;
					}
				}
			}
			else
			{
				// Asset branch. It repeats the file logic on an AssetManager stream, which is read
				// twice.
				AssetManager am = context.getAssets();
				try
				{
					InputStream is = am.open(imgPath);
					if (is != null)
					{
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeStream(is, null, options);
						int dWith = options.outWidth;
						int dHeight = options.outHeight;
						int tmpMax = (dWith > dHeight) ? dWith : dHeight;
						float aspectRatioW = 0;
						float aspectRatioH = 0;
						int realWidth = 0;
						int realHeight = 0;
						if ((float) areaWidth / (float) dWith > (float) areaHeight / (float) dHeight)
						{
							aspectRatioW = (float) areaWidth / (float) dWith;
						}
						else
						{
							aspectRatioW = (float) areaHeight / (float) dHeight;
						}
						aspectRatioH = aspectRatioW;
						realWidth = (int) (dWith * aspectRatioW);
						realHeight = (int) (dHeight * aspectRatioH);

						//计算合理的压缩比例
						options.inSampleSize = tmpMax / ((realWidth > realHeight) ? realWidth : realHeight);
						options.inJustDecodeBounds = false;
						// Rewinds the stream after the bounds pass so the second decode starts
						// from the first byte. If reset throws, the catch below logs it and the
						// method returns null.
						is.reset();
						sourceBitmap = BitmapFactory.decodeStream(is, null, options);
						if (is != null)
						{
							is.close();
							is = null;
						}

						//缩放至合适大小
						if (sourceBitmap != null)
						{
							int areaX = 0;
							int areaY = 0;

							dWith = sourceBitmap.getWidth();
							dHeight = sourceBitmap.getHeight();
							if ((float) areaWidth / (float) dWith > (float) areaHeight / (float) dHeight)
							{
								aspectRatioW = (float) areaWidth / (float) dWith;
							}
							else
							{
								aspectRatioW = (float) areaHeight / (float) dHeight;
							}
							aspectRatioH = aspectRatioW;

							// 图片缩放到指定大小后居中
							float[] floatMatrix = new float[9];
							floatMatrix[Matrix.MSCALE_X] = aspectRatioW;
							floatMatrix[Matrix.MSKEW_X] = 0;
							floatMatrix[Matrix.MTRANS_X] = areaX + (areaWidth - dWith * aspectRatioW) / 2;
							floatMatrix[Matrix.MSCALE_Y] = aspectRatioH;
							floatMatrix[Matrix.MSKEW_Y] = 0;
							floatMatrix[Matrix.MTRANS_Y] = areaY + (areaHeight - dHeight * aspectRatioH) / 2;
							floatMatrix[Matrix.MPERSP_0] = 0;
							floatMatrix[Matrix.MPERSP_1] = 0;
							floatMatrix[Matrix.MPERSP_2] = 1;

							matrix = new Matrix();
							matrix.setValues(floatMatrix);

							// 绘制图片
							if (sourceBitmap != null && matrix != null)
							{
								tempBitmap = Bitmap.createBitmap(areaWidth, areaHeight, Bitmap.Config.ARGB_8888);
								Canvas canvas = new Canvas(tempBitmap);
								canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
								canvas.drawBitmap(sourceBitmap, matrix, null);

								// 回收位图
								if (sourceBitmap != null && !sourceBitmap.isRecycled()
										&& tempBitmap != null && !sourceBitmap.equals(tempBitmap))
								{
									sourceBitmap.recycle();
									sourceBitmap = null;
								}
							}
							else if (sourceBitmap != null && !sourceBitmap.isRecycled())
							{
								sourceBitmap.recycle();
								sourceBitmap = null;
							}
						}
					}
				}
				catch (IOException e)
				{
					// An asset that cannot be opened or rewound is only logged, and the method
					// returns null.
					e.printStackTrace();
				}
			}
		}
		// Null when resId is neither Integer nor String, or when decoding failed.
		return tempBitmap;
	}


	/**
	 * 缩放使图片始终位于输入图片区域,短边距离进行居中缩放
	 *
	 * @param source
	 * @param areaWidth
	 * @param areaHeight
	 * @return
	 */
	public static Bitmap scaleToFitCenter(Bitmap source, int areaWidth, int areaHeight, Bitmap.Config config)
	{
		// Applies the same cover scaling as loadBitmapFitCanvas to an in-memory bitmap. The source
		// is left untouched and is not recycled. Returns null for a null or recycled source.
		Bitmap currentBitmap = null;
		if (source != null && !source.isRecycled())
		{
			// 图片缩放到指定大小后居中
			float[] matrixValues = new float[9];

			float srcWidth = (float) source.getWidth();
			float srcHeight = (float) source.getHeight();

			int areaX = 0;
			int areaY = 0;

			float aspectRatioW = 0;
			float aspectRatioH = 0;
			// Example: 300x600 into 300x300 gives ratios 1.0 and 0.5. 1.0 is chosen, so the image
			// stays 300x600 and TRANS_Y = (300-600)/2 = -150 keeps the middle half.
			if ((float) areaWidth / srcWidth > (float) areaHeight / srcHeight)
			{
				aspectRatioW = (float) areaWidth / srcWidth;
			}
			else
			{
				aspectRatioW = (float) areaHeight / srcHeight;
			}
			aspectRatioH = aspectRatioW;

			matrixValues[Matrix.MSCALE_X] = aspectRatioW;
			matrixValues[Matrix.MSKEW_X] = 0;
			matrixValues[Matrix.MTRANS_X] = areaX + (areaWidth - source.getWidth() * aspectRatioW) / 2;//居中
			matrixValues[Matrix.MSCALE_Y] = aspectRatioH;
			matrixValues[Matrix.MSKEW_Y] = 0;
			matrixValues[Matrix.MTRANS_Y] = areaY + (areaHeight - source.getHeight() * aspectRatioH) / 2;//居中
			matrixValues[Matrix.MPERSP_0] = 0;
			matrixValues[Matrix.MPERSP_1] = 0;
			matrixValues[Matrix.MPERSP_2] = 1;

			Matrix matrix = new Matrix();
			matrix.setValues(matrixValues);

			// 绘制图片
			currentBitmap = Bitmap.createBitmap(areaWidth, areaHeight, config);
			Canvas canvas = new Canvas(currentBitmap);
			PaintFlagsDrawFilter pfdf = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			canvas.setDrawFilter(pfdf);
			canvas.drawBitmap(source, matrix, null);
		}

		return currentBitmap;
	}


	/**
	 * 缩放使图片位于输入图片区域,进行裁剪
	 *
	 * @param source
	 * @param targetW
	 * @param targetH
	 * @return
	 */
	public static Bitmap cutBitmapByMode(Bitmap source, BimapCutMode cutMode, int targetW, int targetH, Bitmap.Config config)
	{
		// Uses the same cover scale as scaleToFitCenter; cutMode only decides which part of the
		// overflowing axis stays visible.
		Bitmap currentBitmap = null;
		if (source != null && !source.isRecycled())
		{
			// 图片缩放到指定大小后裁剪
			float[] matrixValues = new float[9];

			float srcWidth = (float) source.getWidth();
			float srcHeight = (float) source.getHeight();

			float aspectRatioW = 0;
			float aspectRatioH = 0;
			if ((float) targetW / srcWidth > (float) targetH / srcHeight)
			{
				aspectRatioW = (float) targetW / srcWidth;
			}
			else
			{
				aspectRatioW = (float) targetH / srcHeight;
			}
			aspectRatioH = aspectRatioW;

			matrixValues[Matrix.MSCALE_X] = aspectRatioW;
			matrixValues[Matrix.MSKEW_X] = 0;
			matrixValues[Matrix.MSCALE_Y] = aspectRatioH;
			matrixValues[Matrix.MSKEW_Y] = 0;
			// A null cutMode makes this enum switch throw NullPointerException.
			switch (cutMode)
			{
				// START pins the top-left corner, so the overflow is cut from the right or bottom.
				case START:
					matrixValues[Matrix.MTRANS_X] = 0;
					matrixValues[Matrix.MTRANS_Y] = 0;
					break;
				case CENTER:
					matrixValues[Matrix.MTRANS_X] = (targetW - source.getWidth() * aspectRatioW) / 2;
					matrixValues[Matrix.MTRANS_Y] = (targetH - source.getHeight() * aspectRatioH) / 2;
					break;
				// END pins the bottom-right corner. Example: 400x200 into 100x100 scales by 0.5 to
				// 200x100, and TRANS_X = 100 - 200 = -100 keeps the right half.
				case END:
					matrixValues[Matrix.MTRANS_X] = targetW - source.getWidth() * aspectRatioW;
					matrixValues[Matrix.MTRANS_Y] = targetH - source.getHeight() * aspectRatioH;
					break;
			}
			matrixValues[Matrix.MPERSP_0] = 0;
			matrixValues[Matrix.MPERSP_1] = 0;
			matrixValues[Matrix.MPERSP_2] = 1;

			Matrix matrix = new Matrix();
			matrix.setValues(matrixValues);

			// 绘制图片
			currentBitmap = Bitmap.createBitmap(targetW, targetH, config);
			Canvas canvas = new Canvas(currentBitmap);
			PaintFlagsDrawFilter pfdf = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			canvas.setDrawFilter(pfdf);
			canvas.drawBitmap(source, matrix, null);
		}

		return currentBitmap;
	}

	/**
	 * Alignment choices read by cutBitmapByMode for where the scaled image sits when it overflows
	 * the target.
	 */
	public enum BimapCutMode
	{
		START, CENTER, END
	}

	/**
	 * 缩放使图片始终位于输入图片区域,短边距离进行居中缩放,宽度以外缩放
	 *
	 * @param source
	 * @param areaWidth
	 * @param areaHeight
	 * @return
	 */
	public static Bitmap scaleToFitHorizontalCenter(Bitmap source, int areaWidth, int areaHeight, Bitmap.Config config)
	{
		// Same cover scale and horizontal centering as scaleToFitCenter, but the image is not
		// centered vertically.
		Bitmap currentBitmap = null;
		if (source != null && !source.isRecycled())
		{
			// 图片缩放到指定大小后水平居中
			float[] matrixValues = new float[9];

			float srcWidth = (float) source.getWidth();
			float srcHeight = (float) source.getHeight();

			int areaX = 0;
			int areaY = 0;

			float aspectRatioW = 0;
			float aspectRatioH = 0;
			if ((float) areaWidth / srcWidth > (float) areaHeight / srcHeight)
			{
				aspectRatioW = (float) areaWidth / srcWidth;
			}
			else
			{
				aspectRatioW = (float) areaHeight / srcHeight;
			}
			aspectRatioH = aspectRatioW;

			matrixValues[Matrix.MSCALE_X] = aspectRatioW;
			matrixValues[Matrix.MSKEW_X] = 0;
			matrixValues[Matrix.MTRANS_X] = areaX + (areaWidth - source.getWidth() * aspectRatioW) / 2;//居中
			matrixValues[Matrix.MSCALE_Y] = aspectRatioH;
			matrixValues[Matrix.MSKEW_Y] = 0;
			// Zero vertical translation pins the top edge, so any vertical overflow is cut from
			// the bottom only.
			matrixValues[Matrix.MTRANS_Y] = 0;
			matrixValues[Matrix.MPERSP_0] = 0;
			matrixValues[Matrix.MPERSP_1] = 0;
			matrixValues[Matrix.MPERSP_2] = 1;

			Matrix matrix = new Matrix();
			matrix.setValues(matrixValues);

			// 绘制图片
			currentBitmap = Bitmap.createBitmap(areaWidth, areaHeight, config);
			Canvas canvas = new Canvas(currentBitmap);
			PaintFlagsDrawFilter pfdf = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			canvas.setDrawFilter(pfdf);
			canvas.drawBitmap(source, matrix, null);
		}

		return currentBitmap;
	}

	/**
	 * The output takes the background's size and is always ARGB_8888. The icon is drawn at the
	 * origin and is clipped if it is larger than the background. Returns null if either bitmap is
	 * null.
	 */
	public static Bitmap overlayBitmapWithAlpha(Bitmap backgroud, Bitmap icon, int percent)       //percent透明度(0-100),生成一个水印图片
	{
		Bitmap compoundImage = null;
		if (backgroud != null && icon != null)
		{
			int w = backgroud.getWidth();
			int h = backgroud.getHeight();

			compoundImage = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas cv = new Canvas(compoundImage);
			cv.drawBitmap(backgroud, 0, 0, null);//在 0，0坐标开始画入bg

			Paint paint = new Paint();
			// Example: percent 50 gives 255*0.5 = 127.5, truncated to alpha 127.
			paint.setAlpha((int) (255 * (percent / 100f)));//设置透明度值（0到255）

			cv.drawBitmap(icon, 0, 0, paint);
			// The save is restored at once, so the canvas state is left as it was.
			cv.save(Canvas.ALL_SAVE_FLAG);
			cv.restore();
		}

		return compoundImage;
	}

	/**
	 * 根据可用内存加载图片,内存不足时降低图片格式或增大采样率
	 *
	 * @param context           context
	 * @param source            {String path | int id | byte[] data}
	 * @param size              内存系数参数
	 * @param inPreferredConfig
	 * @param isDowngrade
	 * @return
	 */
	public static Bitmap loadBitmap(Context context, Object source, int size, Bitmap.Config inPreferredConfig, boolean isDowngrade)
	{
		// Uses no caller sample size (1) and the now flag, so the free-memory loop can still raise
		// sampling.
		return loadBitmapWithSampling(context, source, size, inPreferredConfig, isDowngrade, 1, true);
	}

	/**
	 * Decodes in two passes that share one Options object. The first, bounds-only pass reads the
	 * size and MIME type. The method then estimates the memory the decode needs, may lower the
	 * config, and with now set raises inSampleSize until memory suffices. The second pass decodes
	 * the pixels. A source may be an Integer resource id, a String (a file when it starts with
	 * "/", otherwise an asset) or a byte[]. Any other type, or sampling that passes 25, returns
	 * null.
	 */
	public static Bitmap loadBitmapWithSampling(Context context, Object source, int size, Bitmap.Config inPreferredConfig, boolean isDowngrade, int inSampleSize, boolean now)
	{

		Bitmap bitmap = null;

		if (source != null)
		{
			// size 1 or less gives 4, size 2 gives 6, size 3 gives 8; this factor scales the
			// estimate in the downgrade test.
			int memoryFactor = (Math.max(size, 1) - 1) * 2 + 4;//内存系数

			// 可用内存
			long freeMemory = Utils.getFreeMemory(context);

			// 加载图片需要的内存
			long needMemory;

			// The bounds pass and the real decode share this object, so the config and sample
			// changes made below carry into the second decode.
			BitmapFactory.Options io = new BitmapFactory.Options();
			io.inJustDecodeBounds = true;
			io.inPreferredConfig = inPreferredConfig;
			io.inDither = true;//启用抖动处理,增加显示效果
			io.inPurgeable = true; // 内存不足时允许回收像素内存
			io.inInputShareable = true; // 设置引用内存是否共享

			if (source instanceof Integer)
			{
				BitmapFactory.decodeResource(context.getResources(), (Integer) source, io);
			}
			else if (source instanceof String)
			{
				String path = (String) source;
				if (path.startsWith("/"))
				{
					BitmapFactory.decodeFile(path, io);
				}
				else
				{
					AssetManager am = context.getResources().getAssets();
					try
					{
						InputStream is = am.open(path);
						BitmapFactory.decodeStream(is, null, io);
						is.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
			else if (source instanceof byte[])
			{
				byte[] buffer = (byte[]) source;
				BitmapFactory.decodeByteArray(buffer, 0, buffer.length, io);
			}

			io.inJustDecodeBounds = false;
			// A PNG requested as RGB_565 is switched to a config with alpha: ARGB_4444 when
			// downgrading is allowed, otherwise ARGB_8888.
			if (io.outMimeType != null && io.outMimeType.toLowerCase().contains("png") &&
					inPreferredConfig == Bitmap.Config.RGB_565)
			{
				if (isDowngrade)
				{
					PLog.verbose("/png图片要使用RGB_565得纠正为ARGB_4444 ", new Object[0]);
					inPreferredConfig = Bitmap.Config.ARGB_4444;
					io.inPreferredConfig = inPreferredConfig;
				}
				else
				{
					inPreferredConfig = Bitmap.Config.ARGB_8888;
					io.inPreferredConfig = inPreferredConfig;
				}
			}

			//计算需要申请的内存,有inSampleSize时按采样后的尺寸计算
			if (inSampleSize < 2)
			{
				// The estimate counts 4 bytes per pixel for ARGB_8888 and 2 bytes for any other
				// config. Example: 3000x2000 ARGB_8888 gives 24,000,000 bytes.
				if (inPreferredConfig == Bitmap.Config.ARGB_8888)
				{
					needMemory = (io.outWidth * io.outHeight * 4);
				}
				else
				{
					needMemory = (io.outWidth * io.outHeight * 2);
				}
			}
			else
			{
				// The caller's sample size divides the estimate by its square. Example: 4000x3000
				// ARGB_8888 at sample 2 gives 48,000,000/4 = 12,000,000.
				io.inSampleSize = inSampleSize;
				if (inPreferredConfig == Bitmap.Config.ARGB_8888)
				{
					needMemory = (io.outWidth * io.outHeight * 4 / (io.inSampleSize * io.inSampleSize));
				}
				else
				{
					needMemory = (io.outWidth * io.outHeight * 2 / (io.inSampleSize * io.inSampleSize));
				}
			}

			// 内存不足时降低图片格式
			if (isDowngrade && freeMemory < memoryFactor * needMemory && inPreferredConfig == Bitmap.Config.ARGB_8888)
			{
				// Reached when free memory is below factor times the estimate. For example,
				// 24,000,000 bytes at factor 4 needs 96,000,000 free. PNG keeps alpha with
				// ARGB_4444, other formats drop to RGB_565. Only io changes here; the local
				// inPreferredConfig stays ARGB_8888.
				if (io.outMimeType.toLowerCase().contains("png"))
				{
					io.inPreferredConfig = Bitmap.Config.ARGB_4444;
				}
				else
				{
					io.inPreferredConfig = Bitmap.Config.RGB_565;
				}

				// Both fallback configs use 2 bytes per pixel instead of 4, so the estimate
				// halves.
				needMemory = needMemory / 2;
			}

			long requestMemory = needMemory;
			// With now set, decoding waits until free memory is at least four times the estimate.
			// Each pass raises the sample size (1 becomes 2, then +1) and rescales requestMemory
			// from the starting sample size to s. For example, needMemory 48,000,000 and freeMemory 100,000,000:
			// 192,000,000 is too much, so s becomes 2, the request becomes 12,000,000, and the
			// decode runs at 1/2.
			while (true)
			{
				// freeMemory is read once, before the loop; each pass only lowers requestMemory.
				// Without now, the first pass decodes at once.
				if (now && freeMemory < requestMemory * 4)
				{
					// 空余内存不够,增大采样率后重新计算需要的内存
					if (io.inSampleSize < 2)
					{
						io.inSampleSize = 2;
					}
					else
					{
						io.inSampleSize = io.inSampleSize + 1;
					}

					// needMemory already reflects the starting sample s0, so the formula
					// multiplies by s0 squared and divides by the new sample squared. Example: s0
					// = 2, need 12,000,000 and a new sample of 3 give 12,000,000*4/9 = 5,333,333.
					requestMemory = needMemory * Math.max(inSampleSize, 1) * Math.max(inSampleSize, 1) / (io.inSampleSize * io.inSampleSize);

					// When the sample reaches 26 the loop stops without decoding, so the method
					// returns null.
					if (!(io.inSampleSize <= 25))
					{
						break;
					}
				}
				else
				{
					// Repeats the dispatch of the bounds pass, now decoding pixels with the
					// adjusted options.
					if (source instanceof Integer)
					{
						int resId = (Integer) source;
						bitmap = BitmapFactory.decodeResource(context.getResources(), resId, io);
					}
					else if (source instanceof String)
					{
						String imgPath = (String) source;

						if (imgPath.startsWith(File.separator))
						{
							bitmap = BitmapFactory.decodeFile(imgPath, io);
						}
						else
						{
							AssetManager am = context.getResources().getAssets();
							try
							{
								InputStream is = am.open(imgPath);
								bitmap = BitmapFactory.decodeStream(is, null, io);
								is.close();
							}
							catch (IOException e)
							{
								e.printStackTrace();
							}
						}
					}
					else if (source instanceof byte[])
					{
						byte[] buffer = (byte[]) source;
						bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, io);
					}
					break;
				}
			}
		}
		return bitmap;
	}

	/**
	 * 将传入的图片按边长@size等比例缩小
	 *
	 * @param context
	 * @param source
	 * @param size
	 * @return
	 */
	public static Bitmap loadBitmapFitScaled(Context context, Object source, int size)
	{
		// Shrinks only: the longer side is brought down to size, and an image already within size
		// is returned unchanged. For a String source, a bounds pass picks a power-of-two sample
		// first, then a matrix scale makes the exact size. Returns null for types other than
		// Integer and String.
		Bitmap bitmap = null;
		if (source instanceof Integer)
		{
			int resId = (Integer) source;
			Matrix matrix = null;
			bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			if (bitmap != null)
			{
				int dWith = bitmap.getWidth();
				int dHeight = bitmap.getHeight();
				float aspectRatioW = 0;
				float aspectRatioH = 0;
				// Picks the smaller ratio, so the longer side fits. Example: 800x400 with size 200
				// gives 0.25 and 0.5; 0.25 is chosen, giving 200x100.
				if ((float) size / (float) dWith < (float) size / (float) dHeight)
				{
					aspectRatioW = (float) size / (float) dWith;
				}
				else
				{
					aspectRatioW = (float) size / (float) dHeight;
				}
				aspectRatioH = aspectRatioW;

				int areaX = 0;
				int areaY = 0;

				if (aspectRatioW < 1)//按比例缩放显示
				{
					matrix = new Matrix();
					matrix.setScale(aspectRatioW, aspectRatioH);

					// 绘制图片
					if (bitmap != null && matrix != null)
					{
						Bitmap tempBitmap = Bitmap.createBitmap(bitmap, areaX, areaY, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

						// 回收位图
						if (bitmap != null && !bitmap.isRecycled()
								&& tempBitmap != null && !bitmap.equals(tempBitmap))
						{
							// Recycles the full-size decode once the scaled copy exists and is a
							// separate object.
							bitmap.recycle();
							bitmap = tempBitmap;
						}
						else
						{
							// Reached when createBitmap returned null or the same object; the
							// reference is taken as it is.
							bitmap = tempBitmap;
						}
					}
					else if (bitmap != null && !bitmap.isRecycled())
					{
						bitmap.recycle();
						bitmap = null;
					}
				}
			}
		}
		else if (source instanceof String)
		{
			String path = (String) source;

			Matrix matrix = null;
			// A path starting with the separator is a file and must exist, or the result is null;
			// any other string is an asset path.
			if (path.startsWith(File.separator))
			{
				if (FileUtils.isFileExists(path))
				{
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, options);
					int dWith = options.outWidth;
					int dHeight = options.outHeight;
					int tmpMax = (dWith > dHeight) ? dWith : dHeight;
					float aspectRatioW = 0;
					float aspectRatioH = 0;
					int realWidth = 0;
					int realHeight = 0;
					// At the sampling stage the larger ratio is used, so the decoded image stays
					// at least as large as the final fit. Example: 4000x3000 with size 500 gives
					// 0.1667, cover 666x500, sample 4000/666 = 6, and the decoder uses 4, giving
					// 1000x750.
					if ((float) size / (float) dWith > (float) size / (float) dHeight)
					{
						aspectRatioW = (float) size / (float) dWith;
					}
					else
					{
						aspectRatioW = (float) size / (float) dHeight;
					}
					aspectRatioH = aspectRatioW;

					if (aspectRatioW < 1)//按比例缩放显示
					{
						realWidth = (int) (dWith * aspectRatioW);
						realHeight = (int) (dHeight * aspectRatioH);

						//计算合理的压缩比例
						options.inSampleSize = tmpMax / ((realWidth > realHeight) ? realWidth : realHeight);
					}
					options.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeFile(path, options);

					//缩放至合适大小
					if (bitmap != null)
					{
						int areaX = 0;
						int areaY = 0;

						dWith = bitmap.getWidth();
						dHeight = bitmap.getHeight();
						// The final stage switches to the smaller ratio. In the example, 1000x750
						// gives 0.5, so the result is 500x375.
						if ((float) size / (float) dWith < (float) size / (float) dHeight)
						{
							aspectRatioW = (float) size / (float) dWith;
						}
						else
						{
							aspectRatioW = (float) size / (float) dHeight;
						}
						aspectRatioH = aspectRatioW;

						if (aspectRatioW < 1)//按比例缩放显示
						{
							matrix = new Matrix();
							matrix.setScale(aspectRatioW, aspectRatioH);

							// 绘制图片
							if (bitmap != null && matrix != null)
							{
								Bitmap tempBitmap = Bitmap.createBitmap(bitmap, areaX, areaY, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
								// 回收位图
								if (bitmap != null && !bitmap.isRecycled()
										&& tempBitmap != null && !bitmap.equals(tempBitmap))
								{
									bitmap.recycle();
									bitmap = tempBitmap;
								}
							}
							else if (bitmap != null && !bitmap.isRecycled())
							{
								bitmap.recycle();
							}
						}
					}
				}
			}
			else
			{
				AssetManager am = context.getAssets();
				try
				{
					InputStream is = am.open(path);
					if (is != null)
					{
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeStream(is, null, options);
						int dWith = options.outWidth;
						int dHeight = options.outHeight;
						int tmpMax = (dWith > dHeight) ? dWith : dHeight;
						float aspectRatioW = 0;
						float aspectRatioH = 0;
						int realWidth = 0;
						int realHeight = 0;
						if ((float) size / (float) dWith > (float) size / (float) dHeight)
						{
							aspectRatioW = (float) size / (float) dWith;
						}
						else
						{
							aspectRatioW = (float) size / (float) dHeight;
						}
						aspectRatioH = aspectRatioW;

						if (aspectRatioW < 1)//按比例缩放显示
						{
							realWidth = (int) (dWith * aspectRatioW);
							realHeight = (int) (dHeight * aspectRatioH);

							//计算合理的压缩比例
							options.inSampleSize = tmpMax / ((realWidth > realHeight) ? realWidth : realHeight);
						}
						options.inJustDecodeBounds = false;
						// Rewinds the asset stream for the second decode, as in
						// loadBitmapFitCanvas; an IOException lands in the catch and yields null.
						is.reset();
						bitmap = BitmapFactory.decodeStream(is, null, options);
						if (is != null)
						{
							is.close();
							is = null;
						}

						//缩放至合适大小
						if (bitmap != null)
						{
							int areaX = 0;
							int areaY = 0;

							dWith = bitmap.getWidth();
							dHeight = bitmap.getHeight();
							if ((float) size / (float) dWith < (float) size / (float) dHeight)
							{
								aspectRatioW = (float) size / (float) dWith;
							}
							else
							{
								aspectRatioW = (float) size / (float) dHeight;
							}
							aspectRatioH = aspectRatioW;

							if (aspectRatioW < 1)//按比例缩放显示
							{
								matrix = new Matrix();
								matrix.setScale(aspectRatioW, aspectRatioH);

								// 绘制图片
								if (bitmap != null && matrix != null)
								{
									Bitmap tempBitmap = Bitmap.createBitmap(bitmap, areaX, areaY, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
									// 回收位图
									if (bitmap != null && !bitmap.isRecycled()
											&& tempBitmap != null && !bitmap.equals(tempBitmap))
									{
										bitmap.recycle();
										bitmap = tempBitmap;
									}
								}
								else if (bitmap != null && !bitmap.isRecycled())
								{
									bitmap.recycle();
								}
							}
						}
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		// Either the decoded bitmap, its scaled copy, or null.
		return bitmap;
	}

	/**
	 * File names that do not end in one of four JPEG spellings first go through a custom path. In
	 * bounds mode that path reads width and height from a BMP header; otherwise it asks
	 * JniUtils.readAlphaBitmap for pixels. If neither worked, it tries ImageUtils2Java.decodeImage
	 * and then BitmapFactory.decodeFile. With isDecode, a JPEG or .dat result is rotated by the
	 * angle from Utils.getImageRotation.
	 */
	public static Bitmap decodeBitmapFileWithOptions(String path, BitmapFactory.Options options, boolean isDecode)
	{
		Bitmap bitmap = null;
		boolean isGetAlphaBitmap = false;
		// The suffix test is case-sensitive and lists four spellings only, so ".Jpg" takes the
		// custom path.
		if (path.endsWith(".jpg") || path.endsWith(".JPG") || path.endsWith(".JPEG") || path.endsWith(".jpeg"))
		{
		}
		else
		{
			if (options != null && options.inJustDecodeBounds)
			{
				try
				{
					byte[] buffer = new byte[1024 * 10];
					FileInputStream in = new FileInputStream(path);
					// "BM"文件头,从偏移18处读取宽高
					if (66 == in.read() && 77 == in.read())
					{
						// After the two magic bytes, reading 16 more puts the stream at offset 18.
						// Two little-endian 32-bit integers follow, width then height. For
						// example, bytes 20 03 00 00 give 800.
						in.read(buffer, 0, 16);
						{
							int value = (in.read() | (in.read() << 8) | (in.read() << 16) | (in.read() << 24));
							options.outHeight = (in.read() | (in.read() << 8) | (in.read() << 16) | (in.read() << 24));
							options.outWidth = value;
							// Marks the bounds as known, which skips the BitmapFactory fallback
							// below.
							isGetAlphaBitmap = true;
						}
					}
					in.close();
				}
				catch (Exception ex)
				{
				}
			}
			else
			{
				// The sample size is clamped to at least 1 before the native reader; the path is
				// passed as bytes in the platform default charset.
				if (options.inSampleSize < 1)
				{
					options.inSampleSize = 1;
				}
				bitmap = JniUtils.readAlphaBitmap(path.getBytes(), options.inSampleSize);
				if (bitmap != null)
				{
					isGetAlphaBitmap = true;
				}
			}
		}

		// Fallback chain when the custom path found nothing: the native decoder for a full decode,
		// then BitmapFactory, which also serves a bounds-only request.
		if (!isGetAlphaBitmap)
		{
			if (!options.inJustDecodeBounds)
			{
				bitmap = ImageUtils2Java.decodeImage(path, options.inSampleSize);
			}

			if (bitmap == null)
			{
				bitmap = BitmapFactory.decodeFile(path, options);
			}

			// Rotation is applied only on this fallback path, so bitmaps from readAlphaBitmap are
			// returned unrotated.
			if (isDecode && bitmap != null && ((path.endsWith(".jpg") || path.endsWith(".JPG") || path.endsWith(".jpeg") || path.endsWith(".JPEG"))
					|| path.endsWith(".dat")))
			{
				int deg = Utils.getImageRotation(path);
				if (deg != 0)
				{
					Bitmap temp = MakeBmp.createBitmap(bitmap, -1, -1, -1.0f, deg, Bitmap.Config.ARGB_8888);
					// The unrotated bitmap is recycled and replaced by the rotated copy from
					// MakeBmp.createBitmap.
					bitmap.recycle();
					bitmap = temp;
				}
			}
		}
		return bitmap;
	}

	/**
	 * Tries JniUtils.readAlphaBitmap first for every file type, then ImageUtils2Java.decodeImage,
	 * then BitmapFactory as ARGB_8888. It applies no rotation and has no bounds mode; a sample of
	 * 0 or less becomes 1.
	 */
	public static Bitmap decodeFileSampled(String path, int inSampleSize)
	{
		Bitmap bitmap = null;

			if(inSampleSize <= 0)
			{
				inSampleSize = 1;
			}
			bitmap = JniUtils.readAlphaBitmap(path.getBytes(), inSampleSize);
			if(bitmap == null)
			{
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inSampleSize = inSampleSize;
				opt.inPreferredConfig = Bitmap.Config.ARGB_8888;

				if(!opt.inJustDecodeBounds)
				{
					bitmap = ImageUtils2Java.decodeImage(path, opt.inSampleSize);
				}
				if(bitmap == null)
				{
					bitmap = BitmapFactory.decodeFile(path, opt);
				}
			}
		return bitmap;
	}

	/**
	 * Same behaviour as decodeBitmapFileWithOptions, under a shorter name.
	 */
	public static Bitmap decodeFile(String path, BitmapFactory.Options options, boolean isDecode)
	{
		return decodeBitmapFileWithOptions(path, options, isDecode);
	}
}
