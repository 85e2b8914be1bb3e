/*
 * Serializable record for one color option, used as the element type of BgColorICONinfo's list: an
 * RGB string, a normal icon, a highlight icon and a lock string, with read-only getters.
 */
package cn.garmevio.puzzle.info;

import java.io.Serializable;

public class ColorRGBStringArrayInfo implements Serializable
{
	public String getColorRGBString()
	{
		return colorRGBString;
	}

	private String colorRGBString;

	public String getColorHgihlightIcon()
	{
		return colorHgihlightIcon;
	}

	private String colorHgihlightIcon;

	public String getLock()
	{
		return lock;
	}

	private String lock;

	public String getColorIcon()
	{
		return colorIcon;
	}

	private String colorIcon;
}
