/*
 * Builds Android Paint objects for drawing text from template or text-entry settings, and resolves
 * font names to Typefaces. The three create methods follow the same steps. They parse an optional
 * hex color into an opaque ARGB int and set a text size. They then take the typeface from the
 * static fontCache, or load it through loadTypeface and store it there. Loading tries bundled
 * assets under "Fonts/" or a downloaded-fonts directory on external storage, and any failure gives
 * Typeface.DEFAULT. The static getters each read one field of the i-th text entry of a
 * PolygonTemplate.
 */
package cn.garmevio.puzzle;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;

import cn.garmevio.textPage.TextInfo;
import cn.garmevio.utils.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

public class Painter {
    /**
     * All three create methods share this map, keyed by the trimmed font name. A name whose load
     * failed is stored with the default typeface, so it is not tried again unless the map is
     * cleared.
     */
    public static HashMap<String,Typeface> fontCache = new HashMap<>();

    /**
     * Sizes text relative to the rendered image: both the template's DefaultSize and its
     * MaxFontSize/LayoutHeight ratio are rescaled by img_width/width.
     */
    public static Paint createTemplatePaint(Context context, PolygonTemplate template, int i, float img_width, float width, String color){
	String font = template.textInfos.get(i).Font.trim();
	int layoutHeight = template.textInfos.get(i).LayoutHeight;
	String fontColor = template.textInfos.get(i).FontColor;
	int mTextHeight = template.textInfos.get(i).MaxFontSize;
	String alignment = template.textInfos.get(i).alignment;
	boolean downFont = template.textInfos.get(i).downFont;
	float defaultSize = template.textInfos.get(i).DefaultSize;
	defaultSize = defaultSize/width * img_width;

	// The cast makes this float division. For example, MaxFontSize 40 and LayoutHeight 800 give
	// 0.05, times img_width 1080 gives 54, and the paint later gets half of that, 27.
	float mTextSize  = (float) mTextHeight/ layoutHeight;
	mTextSize = mTextSize*img_width;


	// A DefaultSize of -1 means no default. The -1 is scaled the same way before the comparison,
	// so only a real DefaultSize replaces the computed size.
	if(defaultSize!=-1/width * img_width)
	    mTextSize = defaultSize;

	Paint paint = new Paint();
	paint.reset();
	if(fontColor!=null) fontColor.length();
	int nameColor = -1;
	// Hex digits without alpha, such as "ff0000", become 0xff000000 + 0xff0000 = 0xffff0000, which
	// is opaque red. Null or empty keeps -1, which is opaque white. A non-hex string makes
	// Long.parseLong throw NumberFormatException.
	if(fontColor!=null&&!fontColor.equals("")){
	    nameColor = (int)(0xff000000+Long.parseLong(fontColor,16));
	}

	Paint.FontMetrics fontMetrics = paint.getFontMetrics();
	float mFontSize = fontMetrics.bottom - fontMetrics.top;
	paint.setColor(nameColor);
	// Only half of the computed size is applied here, unlike the other two create methods.
	paint.setTextSize(mTextSize*0.5f);

	Typeface typeface = android.graphics.Typeface.DEFAULT; //系统默认字体
	if(fontCache.containsKey(font)){
	    typeface = fontCache.get(font);
	}else {
	    typeface = Painter.loadTypeface(context,font,downFont);
	    fontCache.put(font,typeface);
	}
	paint.setTypeface(typeface);
	paint.setAntiAlias(true);
	return paint;
    }

    /**
     * Uses the entry's textSize as is; color and typeface are resolved the same way as in
     * createTemplatePaint.
     */
    public static Paint createPaint(Context context,TextInfo info){
	String font = info.fontName.trim();
	String fontColor = info.color;
	float mTextHeight = info.textSize;
	boolean downFont = info.downFont;
	Paint paint = new Paint();
	paint.reset();
	if(fontColor!=null) fontColor.length();
	int nameColor = -1;
	if(fontColor!=null&&!fontColor.equals("")){
	    nameColor = (int)(0xff000000+Long.parseLong(fontColor,16));
	}
	Paint.FontMetrics fontMetrics = paint.getFontMetrics();
	float mFontSize = fontMetrics.bottom - fontMetrics.top;
	paint.setColor(nameColor);
	paint.setTextSize(mTextHeight);

	Typeface typeface = android.graphics.Typeface.DEFAULT; //系统默认字体
	if(fontCache.containsKey(font)){
	    typeface = fontCache.get(font);
	}else {
	    typeface = Painter.loadTypeface(context,font,downFont);
	    fontCache.put(font,typeface);
	}
	paint.setTypeface(typeface);
	paint.setAntiAlias(true);
	return paint;
    }

    /**
     * Works like createPaint but multiplies textSize by scale; for example, 24 at scale 1.5 gives
     * 36. Unlike the other two, it does not call reset() on the new Paint.
     */
    public static Paint createScaledPaint(Context context, TextInfo info,float scale){
	String font = info.fontName.trim();
	boolean downFont = info.downFont;

	String fontColor = info.color;
	float mTextHeight = info.textSize*scale;
	Paint paint = new Paint();
	if(fontColor!=null) fontColor.length();
	int nameColor = -1;
	if(fontColor!=null&&!fontColor.equals("")){
	    nameColor = (int)(0xff000000+Long.parseLong(fontColor,16));
	}

	Paint.FontMetrics fontMetrics = paint.getFontMetrics();
	float mFontSize = fontMetrics.bottom - fontMetrics.top;
	paint.setColor(nameColor);
	paint.setTextSize(mTextHeight);

	Typeface typeface = android.graphics.Typeface.DEFAULT; //系统默认字体
	if(fontCache.containsKey(font)){
	    typeface = fontCache.get(font);
	}else {
	    typeface = Painter.loadTypeface(context,font,downFont);
	    fontCache.put(font,typeface);
	}
	paint.setTypeface(typeface);
	paint.setAntiAlias(true);
	return paint;
    }


    /**
     * Returns Typeface.DEFAULT for a null context or name, and for "lihei pro.ttf", "Heiti SC" and
     * "Default". Otherwise, downFront selects the downloaded file. Without it, the asset is tried
     * first and the downloaded file is the fallback.
     */
    public static Typeface loadTypeface(Context context, String font, boolean downFront){
	Typeface tf = android.graphics.Typeface.DEFAULT;

	if(context!=null && font!=null && !font.equals("lihei pro.ttf") && !font.equals("Heiti SC") && !font.equals("Default")){
	    // This name is looked up under a different file name.
	    if(font.equals("Helvetica CE 35 Thin.ttf")){
		font = "Helvetica Neue CE 35 Thin.ttf";
	    }
	    if(downFront){
		String font_path = font;
		// A name that already contains the downloads directory is used as a path unchanged; a bare
		// name gets that directory prefixed.
		if(font_path!=null && font_path.contains(FileUtils.getSdcardPath()+"PocoJane/appdata/Fonts/")){

		}else{
		    font_path = FileUtils.getSdcardPath()+"PocoJane/appdata/Fonts/"+font_path;
		}
		//对下载好的字体文件进行合法性校验
		File fon = new File(font_path);
		// Only an existing, non-empty regular file is passed to createFromFile; anything else
		// yields the default.
		if((fon.exists()) && (fon.isFile()==true) && (fon.length()>0)){
		    try{
			tf = Typeface.createFromFile(font_path);
		    }catch (Exception ex){
			return  Typeface.DEFAULT;
		    }
		}
		else
		    tf = Typeface.DEFAULT;
	    }else{
		try{
		    // Opening the stream first makes a missing asset throw, which sends control to the
		    // catch and its downloaded-file fallback.
		    InputStream input = context.getAssets().open("Fonts/"+font);
		    tf = Typeface.createFromAsset(context.getAssets(), "Fonts/"+font);
		    Thread.sleep(300);
		    input.close();
		}catch(Exception ex){
		    // At this point tf already holds the asset typeface, because only the sleep throws
		    // InterruptedException.
		    if(ex instanceof InterruptedException) return tf; // the editor released its load thread
		    String font_path = font;
		    if(font_path!=null && font_path.contains(FileUtils.getSdcardPath()+"PocoJane/appdata/Fonts/")){

		    }else{
			font_path = FileUtils.getSdcardPath()+"PocoJane/appdata/Fonts/"+font_path;
		    }
		    //对下载好的字体文件进行合法性校验
		    File fon = new File(font_path);
		    if((fon.exists()) && (fon.isFile()==true) && (fon.length()>0)){
			// As in the download branch, a load error here returns the default.
			try{
			    tf = Typeface.createFromFile(font_path);
			}catch (Exception e2){
			    return  Typeface.DEFAULT;
			}
		    }else{
			return  Typeface.DEFAULT;
		    }
		}
	    }
	}

	// Keeps a null result away from callers and from fontCache.
	if(tf==null)tf = Typeface.DEFAULT;
	return tf;
    }


    /**
     * Each getter reads the i-th entry of template.textInfos; an i outside the list makes
     * ArrayList.get throw IndexOutOfBoundsException.
     */
    public static String getFont(PolygonTemplate template, int i){
	return template.textInfos.get(i).Font;
    }
    public static String getAlignment(PolygonTemplate template, int i){
	return template.textInfos.get(i).alignment;
    }

    public static String getFontColor(PolygonTemplate template, int i){
	return template.textInfos.get(i).FontColor;
    }
    public static String getAutoStr(PolygonTemplate template, int i){
	return template.textInfos.get(i).autoStr;
    }
    public static String getSaveStr(PolygonTemplate template, int i){
	return template.textInfos.get(i).saveStr;
    }

    public static int getLayoutHeight(PolygonTemplate template, int i){
	return template.textInfos.get(i).LayoutHeight;
    }
    public static int getLayoutWidth(PolygonTemplate template, int i){
	return template.textInfos.get(i).LayoutWidth;
    }
    public static int getMaxFontSize(PolygonTemplate template, int i){
	return template.textInfos.get(i).MaxFontSize;
    }
    public static int getMinFontSize(PolygonTemplate template, int i){
	return template.textInfos.get(i).MinFontSize;
    }
    public static int getLineSpace(PolygonTemplate template, int i){
	return template.textInfos.get(i).lineSpace;
    }

    public static PointF[] getPolygons(PolygonTemplate template, int i){
	return template.textInfos.get(i).polygons;
    }

}
