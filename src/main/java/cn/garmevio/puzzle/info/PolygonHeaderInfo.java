/*
 * Loads, caches and draws a header image clipped to a polygon within the container. updateHeader
 * sizes a rect from the normalized headerPoints and loads header_img, which is a resource id or a
 * path in local storage or assets, scaled to fit that rect. drawHeader clips the cached bitmap to
 * the polygon on each call. setHeaderBitmap swaps in a new image at once and saves it on a
 * background thread, then points header_img, the template and TextTempInfo at the saved file.
 */
package cn.garmevio.puzzle.info;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.imagecore.ImageUtils2Java;
import cn.garmevio.puzzle.PolygonTemplate;
import cn.garmevio.puzzle.TextTempInfo;
import cn.garmevio.puzzle.utils.BitmapUtils;
import cn.garmevio.puzzle.utils.ShapeUtils;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * 拼图模板需要的头像
 */
public class PolygonHeaderInfo extends PolygonInfoBase implements Serializable, Cloneable {
	/**
	 * Polygon bounds moved to the origin, so only width and height matter; null until updateHeader
	 * runs, and setHeaderBitmap does nothing until then.
	 */
	Rect rectHeader = null;
	/**
	 * Either an Integer resource id or a String path; volatile because the save thread in
	 * setHeaderBitmap replaces it.
	 */
	public volatile Object header_img;
	public transient PointF[] headerPoints;
	public transient XqBitmap headerBitmap;
	private PolygonTemplate mTemplate;

	/**
	 * Shallow copy: headerBitmap, headerPoints and mTemplate are shared with the original.
	 */
	@Override
	public Object clone() {
		PolygonHeaderInfo o = null;
		try {
			o = (PolygonHeaderInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}

	public PolygonHeaderInfo(Context context){
		super(context);
	}

	/**
	 * Reloads only when flag is set or no bitmap is cached, and keeps the old headerBitmap if
	 * loading fails. The template is recorded on every call, even without points.
	 */
	public void updateHeader(boolean flag, PolygonTemplate template){
		if(headerPoints != null){
			if(flag || headerBitmap == null){
				Point[] points = ShapeUtils.toPoints(headerPoints, this.containerRect.width(), this.containerRect.height());
				Point[] temp = new Point[points.length];
				// Minimum search for the top-left corner, started from a value above any expected
				// coordinate.
				int leftX = 134217727;
				int leftY = 134217727;
				for(int i = 0; i < points.length; i ++){
					if(points[i].x < leftX){
						leftX = points[i].x;
					}
					if(points[i].y < leftY){
						leftY = points[i].y;
					}
				}
				for(int i = 0; i < points.length; i ++)
				{
					temp[i] = new Point(points[i].x - leftX, points[i].y - leftY);
				}
				rectHeader = ShapeUtils.getBoundingRect(temp);
				if(rectHeader == null) return;

				XqBitmap bitmap = null;
				Object img = header_img;
				if(img instanceof Integer){
					bitmap = XqBitmapManager.loadResourceSized("PuzzlesPage", this.context, (Integer)img, rectHeader.width(), rectHeader.height());
				}else if(img instanceof String){
					String path = (String)img;
					if(path.contains(FileUtils.getRootPath()))
					{
						//地址在本地存储目录下
						bitmap = XqBitmapManager.loadFileSized("PuzzlesPage", path, rectHeader.width(), rectHeader.height());
					}
					else
					{
						//地址在assets
						AssetManager am = this.context.getAssets();
						try
						{
							InputStream is = am.open(path);
							bitmap = XqBitmapManager.decodeStream("PuzzlesPage", is, rectHeader.width(), rectHeader.height());
							if(is != null)
							{
								is.close();
							}
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
					}
				}
				if(bitmap != null && bitmap.bitmap != null && !bitmap.bitmap.isRecycled()){
					// Scaled to fit and centered in the header rect as RGB_565, which has no
					// alpha; the loaded copy is recycled once it has been scaled.
					Bitmap tempBitmap = BitmapFactoryUtils.scaleToFitCenter(bitmap.bitmap, rectHeader.width(), rectHeader.height(), Bitmap.Config.RGB_565);
					XqBitmapManager.recycleBitmap(bitmap);
					headerBitmap = XqBitmapManager.cacheBitmap("PuzzlesPage", tempBitmap);
					if(headerBitmap != null){
						headerBitmap.setActive(true);
					}
				}
			}
		}
		mTemplate = template;
	}

	/**
	 * The next updateHeader reloads because headerBitmap is null.
	 */
	public void releaseHeader(){
		XqBitmapManager.recycleBitmap(headerBitmap);
		headerBitmap = null;
	}

	public void drawHeader(Canvas canvas)
	{
		if(headerPoints != null)
		{
			if(headerBitmap != null && headerBitmap.bitmap != null)
			{
				Point[] points = ShapeUtils.toPoints(headerPoints, containerRect.width(), containerRect.height());
				Rect rect = ShapeUtils.getBoundingRect(points);
				// A clipped copy is made on every draw and recycled right after, so nothing is
				// kept between frames.
				Bitmap bitmap = BitmapUtils.clipBitmapByPoints(headerBitmap.bitmap, points, 0, 0, 0, 1);
				if(bitmap != null && rect != null)
				{
					canvas.drawBitmap(bitmap, null, rect, null);
					if(bitmap != null && !bitmap.isRecycled())
					{
						bitmap.recycle();
					}
				}
			}
		}
	}

	/**
	 * The method takes over bitmap: the save thread recycles it, so callers must not use it again.
	 */
	public void setHeaderBitmap(final Bitmap bitmap)
	{
		if(bitmap != null && rectHeader != null)
		{
			// The on-screen header is replaced right away, without waiting for the save, and
			// scaled from bitmap before the thread that recycles it starts.
			XqBitmapManager.recycleBitmap(headerBitmap);
			//裁切
			Bitmap tempBitmap = BitmapFactoryUtils.scaleToFitCenter(bitmap, rectHeader.width(), rectHeader.height(), Bitmap.Config.RGB_565);
			headerBitmap = XqBitmapManager.cacheBitmap("PuzzlesPage", tempBitmap);
			if(headerBitmap != null)
			{
				headerBitmap.setActive(true);
			}

			new Thread(new Runnable() {
				@Override
				public void run() {
					File file = new File(FileUtils.getRootPath() + "PocoJane/appdata/Resource/ShareHead/demouser.img");
					// A class-wide lock makes overlapping saves write the file and update the
					// paths one at a time.
					synchronized (PolygonHeaderInfo.class)
					{
						if(!file.getParentFile().exists())
						{
							file.getParentFile().mkdirs();
						}
						ImageUtils2Java.saveImage(bitmap, 100, file.getPath());
						PolygonHeaderInfo.this.header_img = file.getPath();
						if(mTemplate != null){
							mTemplate.header_pic = file.getPath();
						}
						if(file.getPath() != null){
							TextTempInfo.cachedTemplate = file.getPath();
						}
					}
					if(bitmap != null && !bitmap.isRecycled())
					{
						bitmap.recycle();
					}
				}
			}).start();
		}
	}
}
