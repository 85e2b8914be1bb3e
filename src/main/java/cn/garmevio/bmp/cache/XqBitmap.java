package cn.garmevio.bmp.cache;

import android.graphics.Bitmap;

/**
 * A bitmap held by XqBitmapManager, with its tag, a name and whether it is in use. whenTime is
 * the last time it was marked active; idle bitmaps are recycled first, oldest first.
 */
public class XqBitmap
{
	public Bitmap bitmap;
	public Object tag;
	protected String name;
	protected boolean active;
	protected long whenTime;

	public void setActive(boolean active)
	{
		this.active = active;
		if(active)
		{
			whenTime = System.currentTimeMillis();
		}
	}

	public boolean isActive()
	{
		return active;
	}

	public long getWhenTime()
	{
		return whenTime;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setTag(Object tag)
	{
		this.tag = tag;
	}

	public boolean isRecycled()
	{
		return bitmap == null || bitmap.isRecycled();
	}

	/** Bytes the bitmap takes; 0 when there is none. */
	public long getByteCount()
	{
		return isRecycled() ? 0 : bitmap.getRowBytes() * (long)bitmap.getHeight();
	}

	public void recycle()
	{
		if(bitmap != null && !bitmap.isRecycled())
		{
			bitmap.recycle();
		}
		bitmap = null;
	}

	@Override
	public String toString()
	{
		return "XqBitmap{name=" + name + ", tag=" + tag + ", active=" + active + ", whenTime=" + whenTime
				+ (isRecycled() ? ", recycled" : ", " + bitmap.getWidth() + "x" + bitmap.getHeight() + ", bytes=" + getByteCount()) + "}";
	}
}
