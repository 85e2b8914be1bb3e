/*
 * Holds one puzzle cell: a polygon placed in a container, the photo shown in it, and its pan,
 * zoom, rotation, mirror and effect state, which it turns into bitmaps and draw rectangles.
 * refreshDisplay builds clipPath and clipRect from polygonPts and containerRect, then loadBitmap
 * decodes, rotates and mirrors mainBitmap. Next, fitBitmap or ensureBitmapFits picks scale and
 * offsets, and updateRects turns them into the source and target rectangles that draw uses.
 * makeEffect derives effectBitmap from mainBitmap, makeMix blends the two into mixBitmap, and draw
 * prefers mix, then effect, then main. containerRect must be set before refreshDisplay or draw
 * runs with polygon points.
 */
package cn.garmevio.puzzle.info;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;

import cn.garmevio.ImageEffect.ImageProcessor;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.jane.R;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.puzzle.utils.BitmapUtils;
import cn.garmevio.puzzle.utils.ShapeUtils;
import cn.garmevio.utils.Utils;

import java.io.File;
import java.io.Serializable;

public class PolygonImageInfo extends PolygonInfoBase implements Serializable, Cloneable
{
	/**
	 * Photo path and its own rotation; a null, empty or blank path makes the cell show the
	 * add-photo placeholder.
	 */
	public RotationImg img;
	private String name = "";

	/**
	 * Converted to pixel points against the containerRect size by ShapeUtils.toPoints wherever the
	 * shape is needed.
	 */
	public PointF[] polygonPts;

	/**
	 * Built lazily from polygonPts in refreshDisplay and used to fill the placeholder background.
	 */
	private transient Path clipPath;
	/**
	 * Bounding box of the polygon in container pixels; every offset, scale fit and draw rectangle
	 * is measured against it.
	 */
	public transient Rect clipRect;
	/**
	 * Position of the scaled bitmap's top-left corner relative to clipRect's top-left, in pixels;
	 * a negative value means the image extends past that edge.
	 */
	public int xOffset;
	public int yOffset;
	/**
	 * Extra rotation from rotate90, added to img.rotation when the bitmap is loaded; kept to 0,
	 * 90, 180 or 270.
	 */
	public int rotation;
	/**
	 * Screen pixels per bitmap pixel; fitBitmap resets it and also makes it the lower bound for
	 * zoomOut.
	 */
	public float scale;
	public float minScale;
	public float maxScale;

	/**
	 * Decoded photo after rotation and mirroring; the source for both effectBitmap and mixBitmap.
	 */
	public transient XqBitmap mainBitmap;
	public transient XqBitmap effectBitmap;
	public transient XqBitmap mixBitmap;

	public int effectIndex;	// -1标记未初始化
	/**
	 * Blend amount passed to ImageProcessor.mixBitmaps when building mixBitmap.
	 */
	public int effectAlph;

	public boolean xinvert;	// 水平镜像

	/**
	 * Size of the bitmap being placed, before scale; updateRects multiplies these by scale.
	 */
	public int bmpWidth;
	public int bmpHeight;

	private transient Bitmap spareBitmap;

	/**
	 * Placeholder icon and its target rectangle, centred in clipRect, used only while the cell has
	 * no photo.
	 */
	private transient Bitmap addPhotoBitmap;
	private transient Rect addPhotoRect;

	private boolean isRect;	// img绘制区域是否为矩形，true:矩形

	/**
	 * Target rectangle on the canvas covered by the image, and the matching source rectangle in
	 * bitmap pixels; both come from updateRects and are null when nothing overlaps.
	 */
	private Rect mImgDrawRect;
	private Rect mBmpRect;
	/**
	 * Only stored and returned here.
	 */
	private int mOffsetHeight;

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Starts unscaled with no offset and no effect chosen; a Context must be supplied through
	 * setContext before loadBitmap needs the placeholder resource.
	 */
	public PolygonImageInfo()
	{
		clipRect = null;
		xOffset = yOffset = 0;
		rotation = 0;
		scale = 1;
		minScale = 0.1f;
		maxScale = 4;

		xinvert = false;

		bmpWidth = bmpHeight = 0;

		effectIndex = -1;
		spareBitmap = null;

		addPhotoBitmap = null;
		addPhotoRect = null;

		isRect = true;

		mImgDrawRect = null;
		mBmpRect = null;
	}

	/**
	 * Same defaults as the no-argument constructor, plus the Context used for resources and
	 * effects.
	 */
	public PolygonImageInfo(Context context)
	{
		clipRect = null;
		xOffset = yOffset = 0;
		rotation = 0;
		scale = 1;
		minScale = 0.1f;
		maxScale = 4;

		xinvert = false;

		bmpWidth = bmpHeight = 0;

		effectIndex = -1;
		spareBitmap = null;

		addPhotoBitmap = null;
		addPhotoRect = null;

		isRect = true;

		mImgDrawRect = null;
		mBmpRect = null;

		setContext(context);
	}

	/**
	 * On CloneNotSupportedException the stack trace is printed and null is returned.
	 */
	@Override
	public Object clone()
	{
		PolygonImageInfo info = null;

		try
		{
			// super.clone is shallow, so bitmaps, polygonPts and clipRect stay shared. img and the
			// draw rects are copied because swapImage, setImage and updateRects write into them.
			info = (PolygonImageInfo) super.clone();

			if(info != null && this.img != null)
				info.img = (RotationImg) this.img.clone();
			if(info != null)
			{
				info.mImgDrawRect = this.mImgDrawRect != null ? new Rect(this.mImgDrawRect) : null;
				info.mBmpRect = this.mBmpRect != null ? new Rect(this.mBmpRect) : null;
			}
		}
		catch(CloneNotSupportedException e)
		{
			e.printStackTrace();
		}

		return info;
	}

	/**
	 * Rebuilds the cell's shape when needed, loads and places the bitmap, and with effected set
	 * re-applies the stored effect and mix; message 25 is posted to the handler after placement.
	 */
	public void refreshDisplay(boolean cliped, boolean effected, Handler handler)
	{
		if(polygonPts != null)
		{
			// The cached shape is only rebuilt when clipPath or clipRect is missing, so after
			// polygonPts or containerRect change, clipRect must be set to null first.
			if(clipPath == null || clipRect == null)
			{
				Point[] pts = ShapeUtils.toPoints(polygonPts, containerRect.width(), containerRect.height());
				if(pts != null)
				{
					clipPath = new Path();
					clipPath.moveTo(pts[0].x, pts[0].y);
					for(int i = 1; i < pts.length; i++)
						clipPath.lineTo(pts[i].x, pts[i].y);
					clipPath.close();

					RectF rect = new RectF();
					// Path.isRect reports whether the polygon is an axis-aligned rectangle, which
					// decides between the fast rectangle draw and per-draw clipping.
					isRect = clipPath.isRect(rect);

					Rect bounding = ShapeUtils.getBoundingRect(pts);
					// Without a bounding box the whole container is used as the clip and the
					// method returns early, skipping bitmap loading.
					if(bounding == null)
					{
						clipRect = containerRect;
						isRect = false;
						return;
					}
					else
						clipRect = bounding;
				}
			}

			loadBitmap();
			// With cliped set the image is fitted afresh, resetting pan and zoom; otherwise the
			// current placement is kept unless it no longer covers the clip.
			if(cliped)
				fitBitmap(mainBitmap);
			else
			{
				ensureBitmapFits();
			}
			updateRects();

			if(handler != null)
				handler.obtainMessage(25).sendToTarget();

			if(effected)
			{
				// Resetting the stored values first makes the requested index differ from
				// effectIndex, so a cached effect bitmap is released and rebuilt; the mix is
				// handled the same way unless its alpha is 0.
				int curr_effect_idx = effectIndex;
				effectIndex = -1;
				int curr_effect_alpha = effectAlph;
				effectAlph = 0;
				makeEffect(curr_effect_idx, handler);
				makeMix(curr_effect_alpha, handler);
			}
		}

		// Runs even without polygon points so existing rectangles follow any changed scale or
		// offsets.
		updateRects();
	}

	// 确保绘制区域大于clipRect
	private void ensureBitmapFits()
	{
		// Rectangles are recomputed first so the size comparison uses the current scale and
		// offsets.
		updateRects();
		if(clipRect != null && mImgDrawRect != null)
		{
			if(mImgDrawRect.width() < clipRect.width() || mImgDrawRect.height() < clipRect.height())
				fitBitmap(mainBitmap);
		}
	}

	public boolean isPicEmpty()
	{
		// A path made only of whitespace also counts as empty.
		return img == null ||
			img.pic == null ||
			img.pic.trim().isEmpty();
	}

	/**
	 * Does nothing until clipRect exists. For an empty photo it only prepares the placeholder;
	 * otherwise it reuses a live mainBitmap or decodes the file, then bounds, rotates and mirrors
	 * it.
	 */
	public void loadBitmap()
	{
		if(clipRect != null)
		{
			if(isPicEmpty())
			{
				// 添加照片的占位图片
				if(addPhotoBitmap != null)
					addPhotoBitmap.recycle();
				addPhotoBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.template_add_photo);
				int x = (clipRect.width() - addPhotoBitmap.getWidth()) / 2;
				int y = (clipRect.height() - addPhotoBitmap.getHeight()) / 2;
				// Clamping to 0 stretches a placeholder larger than the clip to fill the clip
				// exactly.
				x = x < 0 ? 0 : x;
				y = y < 0 ? 0 : y;
				addPhotoRect = new Rect(clipRect.left + x, clipRect.top + y, clipRect.right - x, clipRect.bottom - y);

				return;
			}

			// A live bitmap is reused as is, so changes to rotation or xinvert only take effect
			// after releaseBitmaps.
			if(mainBitmap != null)
			{
				synchronized(mainBitmap)
				{
					if(!mainBitmap.isRecycled())
					{
						mainBitmap.setActive(true);

						return;
					}
				}
			}

			File file = new File(img.pic);
			// When the file is missing nothing is loaded and mainBitmap keeps its old value.
			if(file.exists())
			{
				if(addPhotoBitmap != null)
					addPhotoBitmap.recycle();
				addPhotoBitmap = null;

				// Example: a 300x200 clip gives max_size 300, so the decode targets 300x300 and
				// any side still over 300 is scaled down next.
				int max_size = Math.max(clipRect.width(), clipRect.height());
				mainBitmap = XqBitmapManager.loadFileWithConfig("PuzzlesPage", img.pic, max_size, max_size, Bitmap.Config.ARGB_8888);
				if(mainBitmap != null)
					mainBitmap.setActive(true);

				// 限定分辨率
				if(mainBitmap != null && mainBitmap.bitmap != null && !mainBitmap.bitmap.isRecycled() && (mainBitmap.bitmap.getWidth() > max_size || mainBitmap.bitmap.getHeight() > max_size))
				{
					Bitmap bmp = null;
					synchronized(mainBitmap.bitmap)
					{
						bmp = Utils.scaleToMaxSize(mainBitmap.bitmap, max_size);
					}
					if(bmp != null)
					{
						XqBitmapManager.recycleBitmap(mainBitmap);
						mainBitmap = null;
						mainBitmap = XqBitmapManager.cacheBitmap("PuzzlesPage", bmp);
					}
				}
				// 旋转
				if(Math.abs((img.rotation + rotation) % 360) != 0)
				{
					if(mainBitmap != null && mainBitmap.bitmap != null && !mainBitmap.bitmap.isRecycled())
					{
						Matrix m = new Matrix();
						m.setRotate((img.rotation + rotation) % 360);
						XqBitmap old = mainBitmap;
						mainBitmap = XqBitmapManager.cropBitmap("PuzzlesPage", old.bitmap, 0, 0, old.bitmap.getWidth(), old.bitmap.getHeight(), m, false);
						if(mainBitmap != null)
							mainBitmap.setActive(true);
						XqBitmapManager.recycleBitmap(old);
					}
				}
				// 镜像
				if(mainBitmap != null && mainBitmap.bitmap != null && xinvert)
				{
					Matrix matrix = new Matrix();
					matrix.setScale(-1, 1);

					XqBitmap old = mainBitmap;
					synchronized(old)
					{
						mainBitmap = XqBitmapManager.cropBitmap("PuzzlesPage", old.bitmap, 0, 0, old.bitmap.getWidth(), old.bitmap.getHeight(), matrix, false);
					}
					if(mainBitmap != null)
						mainBitmap.setActive(true);
					XqBitmapManager.recycleBitmap(old);
				}
				// The recorded size is taken after rotation and mirroring, so updateRects works
				// with the final orientation.
				if(mainBitmap != null)
				{
					synchronized (mainBitmap)
					{
						if(mainBitmap != null)
							mainBitmap.setActive(true);
						mainBitmap.setName(name);
						bmpWidth = mainBitmap.bitmap.getWidth();
						bmpHeight = mainBitmap.bitmap.getHeight();
					}
				}
			}
		}
	}

	/**
	 * A negative index only posts the handler message. Index 0 copies mainBitmap into
	 * effectBitmap, but only when mainBitmap had to be reloaded. Any other index reuses a live
	 * effectBitmap or applies the effect to a copy of mainBitmap.
	 */
	public void makeEffect(int effect_index, Handler handler)
	{
		if(!isPicEmpty())
		{
			if(effect_index >= 0)
			{
				// A different index makes the old effect bitmap outdated, so it is released.
				if(effect_index != effectIndex && effectBitmap != null)
				{
					if(!effectBitmap.isRecycled())
					{
						Log.i("PolygonImageInfo", "MemoryCache13 makeEffectAlph: bmpEff  effectIndex=" + effectIndex);
						XqBitmapManager.recycleBitmap(effectBitmap);
					}
				}
				effectIndex = effect_index;
				if(effect_index != 0)
				{
					if(effectBitmap == null || effectBitmap.bitmap == null || effectBitmap.bitmap.isRecycled())
					{
						Log.i("PolygonImageInfo", "MemoryCache13 makeMixAndEffect: bmpEff为空");
						if(mainBitmap == null || mainBitmap.bitmap == null || mainBitmap.bitmap.isRecycled())
						{
							Log.i("PolygonImageInfo", "MemoryCache13 makeMixAndEffect: bmpEff为空 bmp== null || bmp.bitmap== null || bmp.bitmap.isRecycled()");
							loadBitmap();
						}
						if(mainBitmap == null || mainBitmap.bitmap == null || mainBitmap.bitmap.isRecycled())
							return;

						Bitmap bitmap = null;

						synchronized(mainBitmap)
						{
							// The effect works on an ARGB_8888 copy so mainBitmap stays unchanged
							// for the mix and for a later effect change.
							bitmap = MakeMixAndEffect.applyEffect(context, mainBitmap.bitmap.copy(Bitmap.Config.ARGB_8888, true), effect_index, false);
						}

						XqBitmapManager.recycleBitmap(effectBitmap);
						effectBitmap = XqBitmapManager.cacheBitmap("PuzzlesPage", bitmap);
					}
					else
					{
						Log.i("PolygonImageInfo", "MemoryCache13 makeMixAndEffect: bmpEff不空");
					}
				}
				else
				{
					if(mainBitmap == null || mainBitmap.bitmap == null || mainBitmap.bitmap.isRecycled())
					{
						loadBitmap();
						if(mainBitmap != null && mainBitmap.bitmap != null && !mainBitmap.bitmap.isRecycled())
						{
							synchronized(mainBitmap)
							{
								effectBitmap = XqBitmapManager.cacheBitmap("PuzzlesPage", mainBitmap.bitmap.copy(Bitmap.Config.RGB_565, true));
							}
						}
					}
				}
			}

			if(handler != null)
				handler.obtainMessage(25).sendToTarget();
		}
	}

	/**
	 * Only builds a mix when a nonzero effect is active: it rebuilds a missing effect or main
	 * bitmap, blends them with effect_alph into a new RGB_565 mixBitmap on every call, then marks
	 * both inputs inactive.
	 */
	public void makeMix(int effect_alph, Handler handler)
	{
		if(!isPicEmpty())
		{
			if(effect_alph >= 0)
			{
				// A different alpha makes the old mix outdated, so it is released before the new
				// value is stored.
				if(effect_alph != effectAlph && mixBitmap != null)
				{
					if(!mixBitmap.isRecycled())
					{
						Log.i("PolygonImageInfo", "MemoryCache13 makeEffectAlph: 回收旧的bmpMix  effectAlph=" + effectAlph);
						XqBitmapManager.recycleBitmap(mixBitmap);
					}
				}
				effectAlph = effect_alph;
				if(effectIndex > 0)
				{
					if(effectBitmap == null || effectBitmap.bitmap == null || effectBitmap.bitmap.isRecycled())
					{
						Log.i("PolygonImageInfo", "\"MemoryCache13 makeEffectAlph: bmpMix 为空 bmpEff== null || bmpEff.bitmap== null || bmpEff.bitmap.isRecycled()");
						makeEffect(effectIndex, null);
					}
					if(mainBitmap == null || mainBitmap.bitmap == null || mainBitmap.bitmap.isRecycled())
					{
						Log.i("PolygonImageInfo", "\"MemoryCache13 makeEffectAlph: bmpMix 为空 bmp== null || bmp.bitmap== null || bmp.bitmap.isRecycled()");
						loadBitmap();
					}
					if(mainBitmap != null && effectBitmap != null)
					{
						Bitmap bmp = null;
						// Locks mainBitmap before effectBitmap; code that locks both should keep
						// this order so two threads cannot deadlock.
						synchronized(mainBitmap)
						{
							synchronized(effectBitmap)
							{
								bmp = ImageProcessor.mixBitmaps(mainBitmap.bitmap, effectBitmap.bitmap, effect_alph, Bitmap.Config.RGB_565);
							}
						}
						XqBitmapManager.recycleBitmap(mixBitmap);
						mixBitmap = null;
						mixBitmap = XqBitmapManager.cacheBitmap("PuzzlesPage", bmp);

						mainBitmap.setActive(false);
						effectBitmap.setActive(false);
					}
				}
			}

			if(handler != null)
				handler.obtainMessage(25).sendToTarget();
		}
	}


	/**
	 * Draws the placeholder for an empty cell unless isPreviewBg is set; otherwise it draws the
	 * best available bitmap and, when focused or the main image, outlines the polygon unless a
	 * grid bitmap is given.
	 */
	public void draw(Canvas canvas, boolean cliped, boolean focused, XqBitmap grid_bmp, boolean isMainImg, int imgStartScale, Paint paint, boolean isPreviewBg)
	{
		if(canvas == null || clipRect == null)
			return;

		if(!isPreviewBg && isPicEmpty())
		{
			// 添加照片的占位图片
			if(addPhotoBitmap != null && !addPhotoBitmap.isRecycled())
			{
				paint.setAntiAlias(true);
				paint.setStyle(Paint.Style.FILL);
				// Translucent gray fill of the polygon behind the add-photo icon.
				paint.setColor(0x407D7D7D);
				canvas.drawPath(clipPath, paint);

				canvas.drawBitmap(addPhotoBitmap, null, addPhotoRect, null);
			}
		}
		else
		{
			Bitmap draw_bitmap = null;
			// Prefers the mix, then the effect result, then the plain photo, skipping any that are
			// recycled.
			if(effectIndex > 0 && effectAlph >= 0 && mixBitmap != null)
				draw_bitmap = mixBitmap.bitmap;
			if((draw_bitmap == null || draw_bitmap.isRecycled()) && effectIndex > 0 && effectBitmap != null)
				draw_bitmap = effectBitmap.bitmap;
			if((draw_bitmap == null || draw_bitmap.isRecycled()) && mainBitmap != null)
				draw_bitmap = mainBitmap.bitmap;
			// For a rectangular shape the visible part of the bitmap goes straight into
			// mImgDrawRect; focused and main images instead fill the rectangle from
			// ShapeUtils.shrinkRect.
			if(isRect)
			{
				Rect rect = null;
				if(focused || isMainImg)
					rect = ShapeUtils.shrinkRect(clipRect);
				else
					rect = mImgDrawRect;
				try
				{
					if(draw_bitmap != null && !draw_bitmap.isRecycled() && mBmpRect != null && rect != null)
						canvas.drawBitmap(draw_bitmap, mBmpRect, rect, null);
				}
				catch (Exception e)
				{

				}
			}
			else
			{
				Rect rect = null;
				if(focused || (cliped && isMainImg))
				{
					rect = ShapeUtils.shrinkRect(clipRect);
				}
				else
				{
					rect = clipRect;
				}

				if(draw_bitmap != null && !draw_bitmap.isRecycled())
				{
					// A non-rectangular shape is clipped anew on every draw from the polygon
					// points, offsets, rotation and scale, then stretched into the target
					// rectangle.
					Bitmap bmp = BitmapUtils.clipBitmapByPoints(draw_bitmap, ShapeUtils.toPoints(polygonPts, containerRect.width(), containerRect.height()), xOffset, yOffset, rotation, scale);
					if(bmp != null && !bmp.isRecycled() && rect != null)
						canvas.drawBitmap(bmp, null, rect, null);
				}
			}

			// 绘制选中区域的边框
			if(grid_bmp == null && polygonPts != null && (focused || isMainImg))
			{
				if(isMainImg)
					paint.setColor(0xFFF18390);
				else
					paint.setColor(Color.GREEN);
				paint.setStrokeWidth(2);
				paint.setStyle(Paint.Style.STROKE);

				Point[] pts = ShapeUtils.toPoints(polygonPts, containerRect.width(), containerRect.height());
				for(int i = 0; i < pts.length; i++)
				{
					if(i != pts.length - 1)
						canvas.drawLine(pts[i].x, pts[i].y, pts[i + 1].x, pts[i + 1].y, paint);
					else
						canvas.drawLine(pts[i].x, pts[i].y, pts[0].x, pts[0].y, paint);
				}
			}
		}
	}

	/**
	 * Intersects the scaled bitmap, placed at the offsets, with clipRect. Example: 100x100 clip at
	 * the origin, 200x100 bitmap, scale 1, xOffset -50: x2=50 and y2=0, so the source is
	 * (50,0,150,100) and the target is (0,0,100,100).
	 */
	public void updateRects()
	{
		if(clipRect != null)
		{
			int real_width = (int) (bmpWidth * scale);	// 缩放后的bitmap宽度
			int real_height = (int) (bmpHeight * scale);	// 缩放后的bitmap高度

			int x2, y2;

			// x2 and y2 are how far the scaled image reaches past clipRect's right and bottom
			// edges; a negative value leaves a gap there.
			x2 = real_width - clipRect.width() + xOffset;
			y2 = real_height - clipRect.height() + yOffset;

			int draw_left, draw_top, draw_right, draw_bottom;	// 最后绘制bitmap的位置
			int src_left, src_top, src_right, src_bottom;		// 最后绘制bitmap的位置对应的bitmap的左上右下位置

			// 先计算绘制区域位置(draw_left, draw_top, draw_right, draw_bottom)
			if(yOffset <= 0)
			{
				src_top = -yOffset;
				draw_top = clipRect.top;
			}
			else
			{
				draw_top = clipRect.top + yOffset;
				src_top = 0;
			}
			if(y2 >= 0)
			{
				src_bottom = real_height - y2;
				draw_bottom = clipRect.bottom;
			}
			else
			{
				src_bottom = real_height;
				draw_bottom = clipRect.bottom + y2;
			}
			if(xOffset <= 0)
			{
				src_left = -xOffset;
				draw_left = clipRect.left;
			}
			else
			{
				draw_left = clipRect.left + xOffset;
				src_left = 0;
			}
			if(x2 >= 0)
			{
				src_right = real_width - x2;
				draw_right = clipRect.right;
			}
			else
			{
				src_right = real_width;
				draw_right = clipRect.right + x2;
			}

			// When the target is empty only mImgDrawRect is cleared, and mBmpRect keeps its last
			// value.
			if(draw_left < draw_right && draw_top < draw_bottom)
			{
				if(mImgDrawRect == null)
					mImgDrawRect = new Rect(draw_left, draw_top, draw_right, draw_bottom);
				else
				{
					mImgDrawRect.left = draw_left;
					mImgDrawRect.top = draw_top;
					mImgDrawRect.right = draw_right;
					mImgDrawRect.bottom = draw_bottom;
				}
				// Source edges are worked out in scaled pixels and divided by scale to get bitmap
				// pixels.
				if(src_left < src_right && src_top < src_bottom)
				{
					if(mBmpRect == null)
						mBmpRect = new Rect((int) (src_left / scale), (int) (src_top / scale), (int) (src_right / scale), (int) (src_bottom / scale));
					else
					{
						mBmpRect.left = (int) (src_left / scale);
						mBmpRect.top = (int) (src_top / scale);
						mBmpRect.right = (int) (src_right / scale);
						mBmpRect.bottom = (int) (src_bottom / scale);
					}
				}
				else
					mBmpRect = null;
			}
			else
				mImgDrawRect = null;
		}
	}

	/**
	 * Zooms in by 0.05 around the centre of clipRect. Example: 200-wide clip, xOffset 0, scale 1
	 * to 1.05: dx=100, so xOffset becomes 0-(105-100)=-5 and the centre point stays in place.
	 */
	public void zoomIn()
	{
		if(clipRect == null)
			return;

		float lastScale = scale;
		int dx = clipRect.width()/2-xOffset;
		int dy = clipRect.height()/2-yOffset;
		int x = xOffset;
		int y = yOffset;

		scale += 0.05;
		if(scale > maxScale)
			scale = maxScale;
		else if(scale < minScale)
			scale = minScale;

		xOffset = x - (int)(dx*scale/lastScale - dx);
		yOffset = y - (int)(dy*scale/lastScale - dy);

		updateRects();
	}

	/**
	 * Same centre-anchored step as zoomIn but downward, stopping at minScale, which fitBitmap sets
	 * to the covering scale.
	 */
	public void zoomOut()
	{
		if(clipRect == null)
			return;
		float lastScale = scale;
		int dx = clipRect.width()/2-xOffset;
		int dy = clipRect.height()/2-yOffset;
		int x = xOffset;
		int y = yOffset;

		scale -= 0.05;
		if(scale < minScale)
			scale = minScale;
		xOffset = x - (int)(dx*scale/lastScale - dx);
		yOffset = y - (int)(dy*scale/lastScale - dy);

		updateRects();
	}

	// 旋转90度
	public void rotate90()
	{
		// 源bitmap先旋转
		if(mainBitmap != null && mainBitmap.bitmap != null)
		{
			Matrix m = new Matrix();
			m.setRotate(90);
			XqBitmap old = mainBitmap;
			mainBitmap = XqBitmapManager.cropBitmap("PuzzlesPage", old.bitmap, 0, 0, old.bitmap.getWidth(), old.bitmap.getHeight(), m, false);
			XqBitmapManager.recycleBitmap(old);
		}
		if(effectBitmap != null && effectBitmap.bitmap != null)
		{
			Matrix m = new Matrix();
			m.setRotate(90);
			XqBitmap old = effectBitmap;
			effectBitmap = XqBitmapManager.cropBitmap("PuzzlesPage", old.bitmap, 0, 0, old.bitmap.getWidth(), old.bitmap.getHeight(), m, false);
			XqBitmapManager.recycleBitmap(old);
		}
		if(mixBitmap != null && mixBitmap.bitmap != null)
		{
			Matrix m = new Matrix();
			m.setRotate(90);
			XqBitmap old = mixBitmap;
			mixBitmap = XqBitmapManager.cropBitmap("PuzzlesPage", old.bitmap, 0, 0, old.bitmap.getWidth(), old.bitmap.getHeight(), m, false);
			XqBitmapManager.recycleBitmap(old);
		}

		rotation += 90;
		// 270 + 90 wraps to 0.
		if(rotation >= 360)
			rotation = 0;

		// 再适应图片位置大小
		fitToBitmap();
		updateRects();
	}

	/**
	 * Swaps photo path, photo rotation and effect settings with another cell; placement, scale and
	 * cell rotation stay put. With bitmapReload set the bitmaps are not swapped, so both cells
	 * must release them before refreshing, since loadBitmap reuses a live bitmap.
	 */
	public void swapImage(PolygonImageInfo imgInfo2, boolean bitmapReload, Handler handler)
	{
		if(img == null || imgInfo2.img == null)
			return;

		int tmpEffectAlph = effectAlph;
		int tmpEffectIndex = effectIndex;
		String tmpPic = img.pic;
		int tmpRotation = img.rotation;

		effectAlph = imgInfo2.effectAlph;
		effectIndex = imgInfo2.effectIndex;
		img.pic = imgInfo2.img.pic;
		img.rotation = imgInfo2.img.rotation;

		imgInfo2.effectAlph = tmpEffectAlph;
		imgInfo2.effectIndex = tmpEffectIndex;
		imgInfo2.img.pic = tmpPic;
		imgInfo2.img.rotation = tmpRotation;

		if(bitmapReload)
		{
			Log.i("PolygonImageInfo", "swapImage: reload -----------------");
		}
		else
		{
			XqBitmap tmpBmp = mainBitmap;
			XqBitmap tmpBmpEff = effectBitmap;
			XqBitmap tmpBmpMix = mixBitmap;

			mainBitmap = imgInfo2.mainBitmap;
			effectBitmap = imgInfo2.effectBitmap;
			mixBitmap = imgInfo2.mixBitmap;

			imgInfo2.mainBitmap = tmpBmp;
			imgInfo2.effectBitmap = tmpBmpEff;
			imgInfo2.mixBitmap = tmpBmpMix;
		}
	}

	/**
	 * Copies path and rotation into an existing img, so clones keep their own copies; then
	 * releases every bitmap and refreshes with a new fit and the stored effects.
	 */
	public void setImage(RotationImg img, Handler handler)
	{
		if(this.img == null)
			this.img = img;
		else
		{
			this.img.pic = img.pic;
			this.img.rotation = img.rotation;
		}

		releaseResources();
		refreshDisplay(true, true, handler);
	}

	/**
	 * Fits to the first live bitmap, checking main, then effect, then mix.
	 */
	public void fitToBitmap()
	{
		if(mainBitmap != null && mainBitmap.bitmap != null && !mainBitmap.bitmap.isRecycled())
		{
			fitBitmap(mainBitmap);
		}
		else if(effectBitmap != null && effectBitmap.bitmap != null && !effectBitmap.bitmap.isRecycled())
		{
			fitBitmap(effectBitmap);
		}
		else if(mixBitmap != null && mixBitmap.bitmap != null && !mixBitmap.bitmap.isRecycled())
		{
			fitBitmap(mixBitmap);
		}
	}

	/**
	 * Scales the bitmap to cover clipRect and centres the overflow. Example: 200x100 clip, 100x100
	 * bitmap: ratio 1 < 2, so scale is 2, the height becomes 200 and yOffset is -50. clipRect must
	 * be set.
	 */
	private void fitBitmap(XqBitmap bmp)
	{
		if(bmp != null && bmp.bitmap != null)
		{
			// bitmap宽高比
			float byRatio = (float) (bmp.bitmap.getWidth()) / (float) (bmp.bitmap.getHeight());
			int offsetx = 0;
			int offsety = 0;

			if(byRatio < (float) (clipRect.width()) / (float) (clipRect.height()))
			{
				// 图片较窄，则以宽度充满容器，得到的高度会超出容器高度
				int new_width = clipRect.width();
				int new_height = (int) (new_width / byRatio);
				offsety = (clipRect.height() - new_height) / 2;

				scale = (float) (clipRect.width()) / (float) (bmp.bitmap.getWidth());
			}
			else
			{
				// 图片较矮，则以高度充满容器，得到的宽度会超出容器宽度
				int new_height = clipRect.height();
				int new_width = (int) (new_height * byRatio);
				offsetx = (clipRect.width() - new_width) / 2;

				scale = (float) (clipRect.height()) / (float) (bmp.bitmap.getHeight());
			}

			bmpWidth = bmp.bitmap.getWidth();
			bmpHeight = bmp.bitmap.getHeight();
			// The covering scale becomes the minimum, so zooming out never leaves a gap.
			minScale = scale;
			xOffset = offsetx;
			yOffset = offsety;
		}

		updateRects();
	}

	public void releaseResources()
	{
		// Bitmap fields are nulled so the next loadBitmap decodes the file again.
		releaseBitmaps();
		if(addPhotoBitmap != null && !addPhotoBitmap.isRecycled())
			addPhotoBitmap.recycle();
		addPhotoBitmap = null;
	}

	public void releaseBitmaps()
	{
		XqBitmapManager.recycleBitmap(mainBitmap);
		mainBitmap = null;
		XqBitmapManager.recycleBitmap(effectBitmap);
		effectBitmap = null;
		XqBitmapManager.recycleBitmap(mixBitmap);
		mixBitmap = null;
	}

	public void setOffsetHeight(int offsetHeight)
	{
		mOffsetHeight = offsetHeight;
	}

	public int getOffsetHeight()
	{
		return mOffsetHeight;
	}
}
