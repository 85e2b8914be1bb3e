package cn.garmevio.puzzle;

import android.graphics.Bitmap;

/**
 * One effect icon of the effect bar: its name (ORIGINAL for the unchanged photo), the icon
 * resources, the effect's style colours and its thumbnail.
 */
public class ItemInfos
{
	public int[] resIds;
	public int[] colorIds;
	public String name;
	public Bitmap thumb;
}
