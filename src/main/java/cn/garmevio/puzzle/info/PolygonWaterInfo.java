/*
 * Holds a watermark polygon: pic_img, a resource id or a path, is decoded with its longest side
 * capped from containerRect, tinted with the template's hex waterColor when that parses, cached
 * under "PuzzlesPage" and drawn into the polygon's bounding rectangle. loadBitmap sets cropRect,
 * so it has to run before draw. applyColor re-tints later and keeps the color in lastColor so
 * repeats are skipped, and each reload resets lastColor.
 */
package cn.garmevio.puzzle.info;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;

import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.puzzle.PolygonTemplate;
import cn.garmevio.puzzle.utils.ShapeUtils;
import cn.garmevio.utils.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public class PolygonWaterInfo extends PolygonInfoBase implements Serializable,Cloneable
{
	public PointF[]				polygonPts;
	/**
	 * Integer resource id or String path; any other type loads nothing.
	 */
	public Object				pic_img;

// ---------- ---------- ----------

	public transient XqBitmap cachedBitmap;
	private transient Rect cropRect;
	/**
	 * -1 is the reset value, so right after a reload a call to applyColor(-1) is skipped.
	 */
	private transient int lastColor = -1;

	/**
	 * Shallow copy: the copy shares polygonPts, pic_img, cachedBitmap and cropRect with this
	 * instance; returns null if cloning throws.
	 */
	public Object clone()
	{
		PolygonWaterInfo o = null;
		try {
			o = (PolygonWaterInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}

	public PolygonWaterInfo(Context context)
    {
		super(context);
	}

	public void releaseBitmap() {
		if (this != null && cachedBitmap != null) {
			XqBitmapManager.recycleBitmap(cachedBitmap);
			cachedBitmap = null;
		}

	}


	/**
	 * template is dereferenced for waterColor on every reload, so it must not be null then. The
	 * decode is not scaled to the polygon bounds; draw stretches it into cropRect. dptSubAmount is
	 * halved and floored at 1, as in the other polygon infos.
	 */
	public void loadBitmap(boolean invalidate, int dptSubAmount,PolygonTemplate template)
	{
		updateCropRect();
		if(this.polygonPts != null && (invalidate || this.cachedBitmap == null))
		{
			this.lastColor = -1;
			dptSubAmount /= 2;
			if(dptSubAmount < 1)
				dptSubAmount = 1;

			int maxSide = containerRect.height() > containerRect.width() ? containerRect.height() : containerRect.width();
			maxSide /= dptSubAmount;

			XqBitmap bitmap = null;
			if(pic_img instanceof Integer)
				bitmap = XqBitmapManager.loadResourceSizedDefault("PuzzlesPage", context, ((Integer)pic_img).intValue(), maxSide);
			else if(pic_img instanceof String)
			{
				String path = (String)pic_img;
				// paths under the storage root are files, anything else is an asset
				if(path.contains(FileUtils.getStorageRoot()))
					bitmap = XqBitmapManager.loadFile("PuzzlesPage", path, maxSide);
				else
				{
					AssetManager assetManager = context.getAssets();
					try {
						InputStream is = assetManager.open(path);
						bitmap = XqBitmapManager.decodeStreamFixed("PuzzlesPage", is, maxSide);
						if(is != null)
						{
							is.close();
						}
					} catch (IOException e) {
						// On IOException the error is printed and bitmap stays null.
						e.printStackTrace();
					}
				}
			}

			if(bitmap != null)
			{
				bitmap.setActive(true);
			}
			// Tinting happens only when waterColor parses as a base-16 Long: "FF00FF00" gives
			// 4278255360, and the int cast below keeps its low 32 bits, -16711936, as an ARGB
			// color. A null or non-hex value leaves the image untinted.
			boolean mixEffect = false;
			if(template.waterColor != null)
			{
				try
				{
					Long.parseLong(template.waterColor, 16);
					mixEffect = true;
				}
				catch(NumberFormatException ignore){}
			}
			if(bitmap == null || bitmap.bitmap == null || bitmap.bitmap.isRecycled() || mixEffect == false)
				this.cachedBitmap = bitmap;
			else
			{
				int colorInt = (int) Long.parseLong(template.waterColor, 16);
				Bitmap bitmap2 = null;
				bitmap2 = MakeMixAndEffect.mixColor(bitmap.bitmap, colorInt);

				// The untinted decode goes back to the manager once mixColor has returned its
				// result.
				XqBitmapManager.recycleBitmap(bitmap);
				this.cachedBitmap = XqBitmapManager.cacheBitmap("PuzzlesPage", bitmap2);

				if(this.cachedBitmap != null)
				{
					this.cachedBitmap.setActive(true);
				}
			}
		}
	}


	private void updateCropRect()
	{
		if(this.polygonPts != null && this.containerRect != null)
			this.cropRect = ShapeUtils.getBoundingRect(ShapeUtils.toPoints(this.polygonPts, this.containerRect.width(), this.containerRect.height()));
	}

	public void draw(Canvas canvas)
	{
		if(this.cachedBitmap != null && this.cachedBitmap.bitmap != null && this.cropRect != null)
		{
			canvas.drawBitmap(this.cachedBitmap.bitmap, null, cropRect, null);
		}
	}

	/**
	 * Each call mixes onto the cached bitmap, which may already carry the waterColor tint.
	 * lastColor is updated only after the recache succeeds, so when cacheBitmap returns null the
	 * next call with the same color tries again.
	 */
	public void applyColor(int color)
	{
		if(this.lastColor != color)
		{
			if(this.cachedBitmap != null && this.cachedBitmap.bitmap != null)
			{

				if (cachedBitmap.bitmap.isRecycled()) {
					return;
				}
				Bitmap bitmap = MakeMixAndEffect.mixColor(this.cachedBitmap.bitmap, color);
				XqBitmapManager.recycleBitmap(this.cachedBitmap);
				this.cachedBitmap = XqBitmapManager.cacheBitmap("PuzzlesPage", bitmap);
				if(this.cachedBitmap != null)
				{
					this.cachedBitmap.setActive(true);
					this.lastColor = color;
				}
			}
		}
		
	}


}
