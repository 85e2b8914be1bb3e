/*
 * Serializable holder for text lines and one text size, which defaults to 0.
 */
package cn.garmevio.puzzle;

import java.io.Serializable;
import java.util.List;

public class CardFontInfo implements Serializable
{
	public List<StringBuilder> linesString ;
	public int singleTextSize = 0;
}
