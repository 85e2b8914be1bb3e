/*
 * Serializable holder for color-picker data: font-color and blend-mode string lists plus per-color
 * entries. The getters return the stored lists themselves, so callers share them and can change
 * them.
 */
package cn.garmevio.puzzle.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BgColorICONinfo implements Serializable
{
	private List<String> colorFontColorArray;

	public List<String> getColorFontColorArray()
	{
		return colorFontColorArray;
	}

	private List<String> colorTextureBlendModeArray;

	public List<String> getColorTextureBlendModeArray()
	{
		return colorTextureBlendModeArray;
	}

	private ArrayList<ColorRGBStringArrayInfo> colorRGBStringArray;

	public List<ColorRGBStringArrayInfo> getColorRGBStringArray()
	{
		return colorRGBStringArray;
	}
}
