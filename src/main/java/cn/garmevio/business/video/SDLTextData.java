/*
 * Plain holder for one text item's position, size, string, color, font path, alpha and text size.
 */
package cn.garmevio.business.video;

public class SDLTextData
{

    public float x;
    public float y;
    public String text;
    public int color = 0xffffffff;
    public String fontPath;
    public int height;
    public int width;
    public float alpha = 1;
    public float textSize;

}
