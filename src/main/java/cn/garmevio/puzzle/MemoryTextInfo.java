package cn.garmevio.puzzle;

/**
 * A template text the user changed, kept to fill the same text slot (by alignment key) of the
 * next template. A fontSize of -1 means the template's size stays.
 */
public class MemoryTextInfo
{
	public String text;
	public String textAlign;
	public String font;
	public String fontColor;
	public float fontSize = -1;
	public boolean isSizeChanged;
}
