package cn.garmevio.puzzle;

import android.graphics.Bitmap;

/**
 * One effect icon of the effect bar: its name (ORIGINAL for the unchanged photo), the icon
 * resources of the effect's style colour and its thumbnail.
 */
public class ItemInfos
{
	public int[] resIds;
	public String name;
	public Bitmap thumb;
}
