/*
 * Base holding the container rectangle that polygon points are scaled against and the Context used
 * for resources; both are transient, so they must be set again after deserialization.
 */
package cn.garmevio.puzzle.info;

import android.content.Context;
import android.graphics.Rect;

import java.io.Serializable;

abstract public class PolygonInfoBase implements Serializable
{
	public transient Rect containerRect;
	protected transient Context context;

	public PolygonInfoBase()
	{
	}

	public PolygonInfoBase(Context context)
	{
		this.context = context;
	}

	public void setContainerRect(Rect rect)
	{
		containerRect = rect;
	}

	public Rect getContainerRect()
	{
		return containerRect;
	}

	public Context getContext()
	{
		return context;
	}

	public void setContext(Context context)
	{
		this.context = context;
	}
}
