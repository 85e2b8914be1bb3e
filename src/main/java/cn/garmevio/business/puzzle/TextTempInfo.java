/*
 * Static fields shared by every caller in the process, holding text, font, colour, alignment and
 * remembered texts; index fields start at -1 and this class never resets them.
 */
package cn.garmevio.business.puzzle;

import cn.garmevio.puzzle.MemoryTextInfo;

import java.util.ArrayList;

public class TextTempInfo
{
    public static ArrayList<MemoryTextInfo> memoryTexts = new ArrayList<>();
    public static String text = "";
    public static String fontName = "";
    public static int colorIndex = -1;
    public static int fontIndex = -1;
    public static int alignIndex = -1;
    public static boolean isEdited = false;
    public static boolean isVisible = true;
    public static String imagePath = null;
    public static int lastIndex = -1;
}
