/*
 * Holds one polygon slot whose picture, given by pic_img as a resource id or a path, is decoded,
 * scaled to fit the polygon's bounding box in RGB_565, cached with XqBitmapManager under
 * "PuzzlesPage" and drawn into that box. loadBitmap refreshes cropRect from polygonPts and
 * containerRect, and draw does nothing while cropRect or the bitmap is null, so loadBitmap has to
 * run before draw. replaceQrCodePic swaps in a bitmap from the caller and writes the new path both
 * here and into the template's qrcode_pic, so setTemplate must come first.
 */
package cn.garmevio.puzzle.info;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;

import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.puzzle.PolygonTemplate;
import cn.garmevio.puzzle.utils.ShapeUtils;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public class PolygonQRCodeInfo extends PolygonInfoBase  implements Serializable,Cloneable
{
	/**
	 * Polygon corners, turned into pixels by ShapeUtils.toPoints with containerRect's width and
	 * height; their bounding box is both the scaling target and the draw area.
	 */
	public PointF[]				polygonPts;
	/**
	 * Either an Integer resource id or a String path; any other type leaves loadBitmap with no
	 * bitmap.
	 */
	public Object				pic_img;

// ---------- ---------- ----------

	public transient XqBitmap bitmap;
	public transient PolygonTemplate template;
	/**
	 * Draw target in container pixels; only updateCropRect sets it, and it keeps its old value
	 * while polygonPts or containerRect is null.
	 */
	private transient Rect cropRect;

    public PolygonQRCodeInfo(Context context)
    {
		super(context);
	}

	public void setTemplate(PolygonTemplate template)
	{
		this.template = template;
	}

	/**
	 * Shallow copy through Object.clone: the copy shares polygonPts, pic_img, bitmap, template and
	 * cropRect with this instance. Returns null if cloning throws.
	 */
	public Object clone()
	{
		PolygonQRCodeInfo o = null;
		try {
			o = (PolygonQRCodeInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}

	/**
	 * The old cached bitmap is released before anything else, whatever happens next.
	 */
	public void replaceQrCodePic(int index,String pic_img,Bitmap bitmap)
	{
		XqBitmapManager.recycleBitmap(this.bitmap);
		this.bitmap = null;

		// If the bounds are null the method ends here, with the old bitmap already dropped and
		// pic_img and the template unchanged.
		Rect rect = ShapeUtils.getBoundingRect(ShapeUtils.toPoints(this.polygonPts, containerRect.width(), containerRect.height()));

		if(rect != null)
		{
			// When scaling yields nothing usable, the caller's unscaled bitmap is cached as is.
			Bitmap bitmap2 = BitmapFactoryUtils.scaleToFitCenter(bitmap, rect.width(), rect.height(), Bitmap.Config.RGB_565);
			if (bitmap2 == null || bitmap2.isRecycled())
			{
				this.bitmap = null;
				this.bitmap = XqBitmapManager.cacheBitmap("PuzzlesPage", bitmap);
			}
			else
			{
				this.bitmap = null;
				this.bitmap = XqBitmapManager.cacheBitmap("PuzzlesPage", bitmap2);
				// The caller's bitmap is recycled only on this branch, where the scaled result was
				// cached in its place.
				if (bitmap != null && !bitmap.isRecycled())
				{
					bitmap.recycle();
				}
			}

			this.pic_img = pic_img;
			// remove(index) followed by add appends the new path at the end of qrcode_pic instead
			// of at index, so later entries move down one place.
			this.template.qrcode_pic.remove(index);
			this.template.qrcode_pic.add(pic_img);
		}
	}

	public void releaseBitmap() {
		if (this != null && bitmap != null) {
			XqBitmapManager.recycleBitmap(bitmap);
			bitmap = null;
		}
	}


	/**
	 * Decodes only when invalidate is set or nothing is cached, but cropRect is refreshed on every
	 * call. dptSubAmount is halved and floored at 1 to cap the longest decoded side: 4 on a
	 * 1080x1920 container gives 2 and a cap of 960, while 0 or 1 give 1 and the full 1920.
	 */
	public void loadBitmap(boolean invalidate, int dptSubAmount)
	{
		updateCropRect();
		if(this != null && polygonPts != null && (invalidate || bitmap == null))
		{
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
						// If open throws IOException the error is printed and bitmap stays null,
						// which the checks below pass through to this.bitmap.
						InputStream is = assetManager.open(path);
						bitmap = XqBitmapManager.decodeStreamFixed("PuzzlesPage", is, maxSide);
						if(is != null)
						{
							is.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			if(bitmap != null)
			{
				bitmap.setActive(true);
			}
			// A usable decode with bounds is scaled to fit them and the unscaled entry is returned
			// to the manager; otherwise the raw decode, possibly null, is kept.
			Rect rect = ShapeUtils.getBoundingRect(ShapeUtils.toPoints(this.polygonPts, containerRect.width(), containerRect.height()));
			if(bitmap == null || bitmap.bitmap == null || bitmap.bitmap.isRecycled() || rect == null)
				this.bitmap = bitmap;
			else
			{
				Bitmap bitmap2 = BitmapFactoryUtils.scaleToFitCenter(bitmap.bitmap, rect.width(), rect.height(), Bitmap.Config.RGB_565);
				XqBitmapManager.recycleBitmap(bitmap);
				this.bitmap = XqBitmapManager.cacheBitmap("PuzzlesPage", bitmap2);
				if(this.bitmap != null)
				{
					this.bitmap.setActive(true);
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
		if(bitmap != null && bitmap.bitmap != null && this.cropRect != null)
		{
			// A null source rect draws the whole bitmap, stretched into cropRect.
			canvas.drawBitmap(bitmap.bitmap, null, cropRect, null);
		}
	}

}
