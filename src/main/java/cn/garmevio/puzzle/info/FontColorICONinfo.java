/*
 * Serializable record for one font color: an RGB string, a normal icon, a highlight icon and a
 * lock string, exposed only through read-only getters.
 */
package cn.garmevio.puzzle.info;

import java.io.Serializable;

public class FontColorICONinfo implements Serializable
{
	private String colorRGBString;

	public String getColorRGBString()
	{
		return colorRGBString;
	}

	private String colorIcon;

	public String getColorIcon()
	{
		return colorIcon;
	}

	private String colorHgihlightIcon;

	public String getColorHgihlightIcon()
	{
		return colorHgihlightIcon;
	}

	private String lock;

	public String getLock()
	{
		return lock;
	}
}
