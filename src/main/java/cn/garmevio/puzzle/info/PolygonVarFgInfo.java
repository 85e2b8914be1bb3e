/*
 * Holds a foreground layer described by varFgData: an image path, a rectangle given as points, and
 * a tint color. loadBitmap turns rect_point into a pixel rectangle using containerRect, decodes
 * the image at exactly that size from a file or an asset, tints it unless colorInt is -1, and
 * caches the result under "PuzzlesPage"; draw stretches it into cropRect. applyColor re-tints the
 * cached bitmap instead of reloading it, and clone copies both the data and the bitmap.
 */
package cn.garmevio.puzzle.info;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.jsonBean.PolygonVariableFgData;
import cn.garmevio.puzzle.utils.ShapeUtils;
import cn.garmevio.utils.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public class PolygonVarFgInfo extends PolygonInfoBase implements Serializable,Cloneable
{
	public PolygonVariableFgData varFgData;
	/**
	 * Both here and in loadBitmap, any zero-size side is widened by one pixel, so the draw box
	 * matches the decode size.
	 */
	public transient Rect cropRect;
	public transient XqBitmap cachedBitmap;

	public PolygonVarFgInfo(Context context)
	{
		super(context);
	}

	public void releaseBitmap() {
		if (this != null && cachedBitmap != null) {
			XqBitmapManager.recycleBitmap(cachedBitmap);
			cachedBitmap = null;
		}
	}

	public Object clone()
	{
		PolygonVarFgInfo o = null;
		try {
			// varFgData is cloned as well, so a color change on the copy leaves this instance's
			// data alone.
			o = (PolygonVarFgInfo) super.clone();
			if(o != null && varFgData != null)
				o.varFgData = (PolygonVariableFgData) varFgData.clone();
			if(o != null)
			{
				// The copy gets its own bitmap so recycling one instance leaves the other intact.
				o.cachedBitmap = null;
				if(cachedBitmap != null && cachedBitmap.bitmap != null && !cachedBitmap.bitmap.isRecycled())
				{
					Bitmap.Config cfg = cachedBitmap.bitmap.getConfig();
					// The copy keeps the source's config, with ARGB_8888 used when getConfig
					// returns null, and is cached as a separate manager entry.
					Bitmap copy = cachedBitmap.bitmap.copy(cfg != null ? cfg : Bitmap.Config.ARGB_8888, true);
					if(copy != null)
					{
						o.cachedBitmap = XqBitmapManager.cacheBitmap("PuzzlesPage", copy);
						if(o.cachedBitmap != null)
							o.cachedBitmap.setActive(true);
					}
				}
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}

	/**
	 * Runs its decode on every call that has data, with no invalidate flag, and sizes it to the
	 * rect's width and height instead of a longest-side cap. Nothing is loaded when varFgData,
	 * rect_point, the rect or filePath is null.
	 */
	public void loadBitmap()
	{
		updateCropRect();

		if(this != null && varFgData != null && varFgData.rect_point != null)
		{
			// The equal-edge checks below turn a zero-height box such as top=bottom=50 into
			// 50..51, so the decode never gets a size of 0.
			Rect rect = ShapeUtils.getValidBoundingRect(ShapeUtils.toPoints(varFgData.rect_point, containerRect.width(), containerRect.height()),true);
			if(rect != null)
			{
				if(rect.bottom == rect.top)
					rect.bottom++;
				if(rect.left == rect.right)
					rect.right++;

				XqBitmap bitmap = null;
				String tmpPath = varFgData.filePath;
				if(tmpPath != null)
				{
					// paths under the storage root are files, anything else is an asset
					if(tmpPath.contains(FileUtils.getStorageRoot()))
						bitmap = XqBitmapManager.loadFileSized("PuzzlesPage", tmpPath, rect.width(), rect.height());
					else
					{
						AssetManager assetManager = context.getAssets();
						try {
							InputStream is = assetManager.open(tmpPath);
							bitmap = XqBitmapManager.decodeStream("PuzzlesPage", is, rect.width(), rect.height());
							if(is != null)
							{
								is.close();
							}
						} catch (IOException e) {
							// On IOException the error is printed and bitmap stays null, so null
							// is what gets cached below.
							e.printStackTrace();
						}
					}

					//对前景进行染色
					if(bitmap == null || bitmap.bitmap == null || bitmap.bitmap.isRecycled())
						this.cachedBitmap = bitmap;
					else if(this.varFgData.colorInt == -1)
						this.cachedBitmap = bitmap;
					else
					{
						// colorInt -1 means no tint; any other value makes mixColor produce a
						// tinted bitmap, and the untinted decode is returned to the manager before
						// that one is cached.
						Bitmap bitmap2 = null;
						bitmap2 = MakeMixAndEffect.mixColor(bitmap.bitmap, this.varFgData.colorInt);
						XqBitmapManager.recycleBitmap(bitmap);

						this.cachedBitmap = XqBitmapManager.cacheBitmap("PuzzlesPage", bitmap2);
					}

					// Whatever ended up cached, tinted or not, is marked active here.
					if(this.cachedBitmap != null)
					{
						this.cachedBitmap.setActive(true);
					}
				}
			}
		}
	}



	private void updateCropRect()
	{
		if(this.varFgData != null && this.varFgData.rect_point != null && this.containerRect != null)
		{
			this.cropRect = ShapeUtils.getValidBoundingRect(ShapeUtils.toPoints(this.varFgData.rect_point, this.containerRect.width(), this.containerRect.height()),true);
			if(this.cropRect != null)
			{
				if(this.cropRect.bottom == this.cropRect.top)
					this.cropRect.bottom++;
				if(this.cropRect.right == this.cropRect.left)
					this.cropRect.right++;
			}
		}
	}

	public void draw(Canvas canvas)
	{
		if(this.cachedBitmap != null && this.cropRect != null)
		{
			// A recycled entry is skipped instead of drawn.
			if(this.cachedBitmap.bitmap.isRecycled())
			{
				return;
			}
			canvas.drawBitmap(this.cachedBitmap.bitmap, null, cropRect, null);
		}
	}

	/**
	 * Returns at once when color equals colorInt. colorInt is stored before the tint is applied,
	 * and mixColor works on the cached bitmap, which may already carry a tint from loadBitmap or
	 * from an earlier call.
	 */
	public void applyColor(int color)
	{
		if(this.varFgData != null && color != this.varFgData.colorInt)
		{
			this.varFgData.colorInt = color;

			if (this.varFgData != null)
			{
				if (cachedBitmap != null && cachedBitmap.bitmap != null && !cachedBitmap.bitmap.isRecycled())
				{
					Bitmap bitmap = MakeMixAndEffect.mixColor(this.cachedBitmap.bitmap, color);

					// The equals check stops recycleBitmap from freeing the very bitmap just
					// chosen when mixColor returns its input; in that case, or on a null or
					// recycled result, the old entry stays cached.
					if (bitmap != null && !bitmap.isRecycled() && ! bitmap.equals(cachedBitmap.bitmap)) {
						XqBitmapManager.recycleBitmap(this.cachedBitmap);
						this.cachedBitmap = XqBitmapManager.cacheBitmap("PuzzlesPage", bitmap);

						if (this.cachedBitmap != null) {
							this.cachedBitmap.setActive(true);
						}
					}
				}
			}
		}
	}



}
