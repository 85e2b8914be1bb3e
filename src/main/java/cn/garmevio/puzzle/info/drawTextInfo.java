/*
 * Lays out and draws the text entries of a polygon template inside a container rectangle on an
 * Android canvas. bind must run first to supply the context, template and rectangle, and
 * updateTextRects pushes that rectangle into every text entry. drawTexts walks the entries and
 * either calls drawTextLayout to fit, wrap, align and draw the text from scratch, or redraws the
 * lines, x positions, baseline and paint that an earlier layout cached on the entry.
 * drawTextLayout writes that cache only when it is not drawing for a save, and change flags on
 * each entry decide when the cache is rebuilt.
 */
package cn.garmevio.puzzle.info;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import cn.garmevio.puzzle.Painter;
import cn.garmevio.puzzle.PolygonTemplate;
import cn.garmevio.puzzle.PolygonTextInfo;
import cn.garmevio.puzzle.utils.MaxMinUtils;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.Time2StringUtils;
import cn.garmevio.utils.Utils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Cloneable copy whose template reference is replaced by a template clone, so the copy does not
 * share the template object with the original.
 */
public class drawTextInfo extends PolygonInfoBase implements Serializable,Cloneable
{

	/**
	 * Texts that are blanked when drawTextLayout runs with isForSave; an exact equals match on the
	 * whole text is required.
	 */
	private ArrayList<String> unSaveTexts;

	/**
	 * Not serialized; set by bind. updateTextRects and drawTextLayout read it without a null
	 * check, so bind must come before them.
	 */
	private transient PolygonTemplate template ;
	/**
	 * Context handed to Painter.createTemplatePaint whenever a fresh paint is needed.
	 */
	private transient Context context3;


	/**
	 * Returns null if super.clone throws CloneNotSupportedException; the stack trace is printed
	 * and no exception reaches the caller.
	 */
	public Object clone()
	{
		drawTextInfo o = null;
		try
		{
			o = (drawTextInfo)super.clone();
			if(o != null)
			{
				if(template != null)
				{
					//复制模板
					o.template =(PolygonTemplate)template.clone();;
				}
			}
		}
		catch(CloneNotSupportedException e)
		{
			e.printStackTrace();
		}
		return o;
	}


	public drawTextInfo()
	{

	}
	/**
	 * Keeps the context in context3 as well as passing it to the base class, because paint
	 * creation reads context3.
	 */
	public drawTextInfo(Context context)
	{
		super(context);
		context3=context;
	}
	/**
	 * Replaces the context, template and container rectangle together; later layout uses this
	 * rectangle's width and height as the pixel scale for normalized polygon coordinates.
	 */
	public void bind(Context context,PolygonTemplate mTemplate,Rect rect)
	{
		context3=context;
		this.template = mTemplate;
		containerRect=rect;
	}
	/**
	 * Each text entry gets the same container rectangle instance.
	 */
	public void updateTextRects()
	{
		for (int i = 0; i < template.textInfos.size(); i++) {
			template.textInfos.get(i).setContainerRect(containerRect);
		}
	}

	/**
	 * A color of -1 and a null FontColor mean the cached values are kept on the color-only redraw
	 * path; top, frameTop and upLimitOneLogo control vertical culling.
	 */
	public void drawTexts(Canvas c, int color, String FontColor,int top,float frameTop,boolean bg,boolean upLimitOneLogo)
	{
		if(template != null)
		{
			if ((template == null || template.textInfos == null || template.textInfos.size() <= 0)) {
			} else {

				if(template !=null){
					for (PolygonTextInfo info:template.textInfos) {

						Log.i("drawTextInfo", "onDraw: mTemplate = "+info.autoStr + "  "+info.FontColor );
					}
				}
				// When culling is on, vertex 2's y and vertex 0's y are scaled by container height
				// and shifted by frameTop. Example: height 1000, frameTop 100, polygons[2].y 0.05
				// gives 150; with top 200 the entry is skipped because 150 <= 200.
				for (int i = 0; i < template.textInfos.size(); i++) {
					//限制范围时，只绘制位于可见区域内的文字
					if (containerRect == null || !upLimitOneLogo
							|| template.textInfos.get(i)!=null && template.textInfos.get(i).polygons!=null && template.textInfos.get(i).polygons.length>=3
							&& !(template.textInfos.get(i) .polygons[2]  .y  * containerRect.height() + frameTop <= top)
							&& !(template.textInfos.get(i) .polygons[0]  .y  * containerRect.height() + frameTop >= Utils.getScreenHeight() + top - ShareData.scale(74)))
					{
						// start_x empty and start_y still -1 means no layout has been cached yet,
						// so a full layout is needed.
						if (template.textInfos.get(i).start_x.size() == 0 && template.textInfos.get(i).start_y == -1) {
							drawTextLayout(c, i, containerRect.width(),
									containerRect.height(), containerRect,
									false);
						} else if (template.textInfos.get(i).mChangFont
								|| template.textInfos.get(i).mChangSize
								|| template.textInfos.get(i).mChangText
								|| template.textInfos.get(i).mChangeColor) {
							// Font, size, text or color changes force a full relayout; the flags
							// are then cleared so later frames take the cached path.
							drawTextLayout(c, i, containerRect.width(),
									containerRect.height(), containerRect,
									false);
							template.textInfos.get(i).mChangFont = false;
							template.textInfos.get(i).mChangSize = false;
							template.textInfos.get(i).mChangText = false;
							template.textInfos.get(i).mChangeColor = false;
						} else if (template.textInfos.get(i).mJustChangeColor) {
							if (template.textInfos.get(i).TextList.size() > 0) {
								float h = template.textInfos.get(i).mCur_TextHeight;
								float start_y = template.textInfos.get(i).start_y;
								Paint paint = template.textInfos.get(i).paint;
								float cur_space = template.textInfos.get(i).cur_space;
								if (-1 != color) {
									paint.setColor(color);
								}
								if (null != FontColor) {
									template.textInfos.get(i).FontColor = FontColor;
								}
								boolean oneLine = template.textInfos.get(i).oneLine;
								for (int m = 0; m < template.textInfos.get(i).TextList
										.size(); m++) {
									c.drawText(
											template.textInfos.get(i).TextList
													.get(m),
											template.textInfos.get(i).start_x
													.get(m), m * h
													+ start_y + m
													* cur_space, paint);
									// A single-line layout stores only one line, so drawing stops
									// after the first.
									if (oneLine) {
										break;
									}
								}
							}
							// Cleared after the redraw so the next frame uses the plain cached
							// path.
							template.textInfos.get(i).mJustChangeColor = false;
						} else {
							// Unchanged entry: redraws cached lines at the same positions; any
							// exception from drawText is swallowed, so that line is skipped.
							if (template.textInfos.get(i).TextList.size() > 0) {
								float h = template.textInfos.get(i).mCur_TextHeight;
								float start_y = template.textInfos.get(i).start_y;
								Paint paint = template.textInfos.get(i).paint;
								float cur_space = template.textInfos.get(i).cur_space;
								boolean oneLine = template.textInfos.get(i).oneLine;
								for (int m = 0; m < template.textInfos.get(i).TextList
										.size(); m++) {
									String text = template.textInfos.get(i).TextList
											.get(m);
									float start_x = template.textInfos.get(i).start_x
											.get(m);
									float temp_y = m * h + start_y + m
											* cur_space;
									try {
										c.drawText(text, start_x, temp_y,
												paint);
									} catch (Exception e) {
									}

									if (oneLine) {
										break;
									}
								}
							}
						}

						Log.i("drawTextInfo", "onDraw: "+ template.textInfos.get(i).autoStr +"     mTemplate.textInfos.get(i).FontColor "+ template.textInfos.get(i).FontColor );
					}
				}
			}
		}
	}



	private void drawTextLayout(Canvas canvas, int idx,int screenW,
								int screenH,Rect screenRect,boolean isForSave)
	{
		// Layout height, font size range, font path and alignment come from Painter for this
		// entry.
		int deafultTextHeight = Painter.getLayoutHeight(template, idx);
		int maxTextSize = Painter.getMaxFontSize(template, idx);
		int minTextSize = Painter.getMinFontSize(template, idx);
		String fontPath = Painter.getFont(template, idx);
		String align = Painter.getAlignment(template, idx);

		float []xs = new float[4];
		float []ys = new float[4];

		// The axis-aligned bounding box of the four normalized polygon vertices is the area the
		// text must fit.
		xs[0] = template.textInfos.get(idx).polygons[0].x;
		xs[1] = template.textInfos.get(idx).polygons[1].x;
		xs[2] = template.textInfos.get(idx).polygons[2].x;
		xs[3] = template.textInfos.get(idx).polygons[3].x;


		ys[0] = template.textInfos.get(idx).polygons[0].y;
		ys[1] = template.textInfos.get(idx).polygons[1].y;
		ys[2] = template.textInfos.get(idx).polygons[2].y;
		ys[3] = template.textInfos.get(idx).polygons[3].y;
		float min_x = MaxMinUtils.min(xs);
		float min_y = MaxMinUtils.min(ys);
		float max_x = MaxMinUtils.max(xs);
		float max_y = MaxMinUtils.max(ys);
		String text;
		// A saved user string takes precedence; otherwise the template's own text is used after
		// special replacements.
		if(Painter.getSaveStr(template,idx) != null)
		{
			//用户自定义文字
			text = Painter.getSaveStr(template, idx);
		}
		else
		{
			//模板自带文字
			text = Painter.getAutoStr(template, idx);

			text = replaceSpecialText(text);
			// A non-null result from Time2StringUtils.format on saveTextAlign overrides the text
			// and is written back into autoStr.
			String str = Time2StringUtils.format(template.textInfos.get(idx).saveTextAlign);
			if(str != null ){
				text  = template.textInfos.get(idx).autoStr = str;
			}


		}
		//保存时不需要显示的字
		if(isForSave)
		{
			// In save mode, text equal to any unSaveTexts entry becomes empty, which yields a
			// single empty line.
			for(int i = 0; i < unSaveTexts.size(); i++)
			{
				if(text.equals(unSaveTexts.get(i)))
				{
					text = "";
					break;
				}
			}
		}

		Utils.isEnglish(text);


		Paint t =null;
		// The cached paint is reused only when no color, font or size change is pending and this
		// is not a save; its size is set to half of DefaultSize, the same halving used below.
		if (template.textInfos.get(idx).paint!=null && !template.textInfos.get(idx).mChangeColor &&  !template.textInfos.get(idx).mChangFont &&!template.textInfos.get(idx).mChangSize && !isForSave) {
			t = template.textInfos.get(idx).paint;

			if (template.textInfos.get(idx).DefaultSize != -1) {
				t.setTextSize(template.textInfos.get(idx).DefaultSize * 0.5f);
			}
		} else {

			t = Painter.createTemplatePaint(context3,template,idx,screenH,containerRect.height(),text);
		}

		// Box width and height in pixels, from normalized bounds times screen size.
		float textWidth = max_x*screenW - min_x*screenW;
		float ascent = -t.ascent();
		Paint.FontMetrics typeFace=t.getFontMetrics();
		float typeHeight=typeFace.bottom-typeFace.top;
		float realHeight=max_y*screenH - min_y*screenH;
		float lineSpace=0;



		int textHeight = 0;
		// Line spacing is 20% of glyph height, except 0 when Painter reports no line space or the
		// font path contains one of the listed names.
		if(Painter.getLineSpace(template, idx) != 0)
		{
			if(fontPath.indexOf("ZpixEX2_EX.ttf") != -1 || fontPath.indexOf("Default") != -1||fontPath.indexOf("zzgfjyrstybcgt.otf") != -1||fontPath.indexOf("BNHRDFAN.TTF") != -1){
				lineSpace= 0;
			}else{
				lineSpace=(float)(typeHeight*0.2);
			}

		}
		//可容纳的行数，不足一行时四舍五入
		float jjjj=realHeight/(typeHeight+lineSpace);
		if(jjjj  <1){
			textHeight = new BigDecimal(""+jjjj).setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
		}else{
			textHeight = (int)jjjj;
		}


		// Target size is maxTextSize scaled from the layout height to screenH: 60 of 600 at
		// screenH 1000 gives 100, and the paint receives half of that, 50.
		float textSize = ((float)maxTextSize/deafultTextHeight) * screenH;
		// A glyph taller than the box while the paint is above half the target allows no lines.
		if (typeHeight>realHeight && t.getTextSize()>textSize*0.5){
			textHeight=0;
		}

		float small_text_size = (float)minTextSize / deafultTextHeight;
		small_text_size = small_text_size * screenH;
		// A third of the gap between the largest and smallest sizes, so three shrink steps land on
		// the minimum: 100 and 40 give offset 20, so 80, 60, then 40.
		float offset = (textSize - small_text_size) / 3;

		// When isSizeChenged is set the font size is left as is and no fitting is done.
		if(!template.textInfos.get(idx).isSizeChenged)
		{
			t.setTextSize(textSize * 0.5f);
			for (int i = 0; i < 3; ++i)
			{
				Paint.FontMetrics twoFace=t.getFontMetrics();
				typeHeight=twoFace.bottom-twoFace.top;
				jjjj=realHeight/(typeHeight+lineSpace);
				if(jjjj  <1){
					textHeight = new BigDecimal(""+jjjj).setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
				}else{
					textHeight = (int)jjjj;
				}
				// Dry run of the wrapping rules below that only counts lines (fontTotal), to test
				// the current size.
				int nCnt = text.length();
				float[] fWidth = new float[nCnt];
				t.getTextWidths(text, fWidth);
				float countX = 0;

				int eachLine = -1;
				int recordSpace = -1;
				int fontTotal = 1;
				for (int j = 0; j < nCnt; j++)
				{
					eachLine++;
					char cChar = text.charAt(j);
					float fCWidth = fWidth[j];
					countX += (float)Math.ceil(fCWidth);
					if (countX > textWidth)
					{
						if ((cChar == '\n' || cChar == '\r'))
						{
							//换行
							fontTotal += 1;
							countX = 0;
							eachLine = 0;
							continue;
						}

						if (Utils.isEnglish(String.valueOf(cChar)))
						{

							// Wrapping inside an English word after a recorded space: the word
							// fragment moves to the new line, so its width is summed again from
							// the space through j.
							if (Utils.isEnglish(String.valueOf(text.charAt(j - 1)).toString()) && recordSpace != -1)
							{

								fontTotal += 1;
								countX = 0;

								for (int k = j - (eachLine - recordSpace); k <= j; k++)
								{
									countX += fWidth[k];
								}

								eachLine = 0;
								recordSpace = -1;
							}
							else
							{
								//换行
								fontTotal += 1;
								countX = fWidth[j];
								eachLine = 0;
							}
						}
						else
						{
							//换行
							fontTotal += 1;
							countX = fWidth[j];
							eachLine = 0;
						}
					}
					else
					{
						if ((cChar == '\n' || cChar == '\r'))
						{
							//换行
							fontTotal += 1;
							countX = 0;
							eachLine = 0;
						}
						else if (cChar == ' ')
						{
							recordSpace = eachLine;
						}
					}
				}

				// Stops once the wrapped line count fits; otherwise the size shrinks by one more
				// offset and capacity is recomputed. After the third step the size is used without
				// another check.
				if (fontTotal <= textHeight)
				{
					break;
				}
				else if(fontTotal > textHeight)
				{
					if(isForSave == false)
					{
						// DefaultSize keeps the unhalved size so cached redraws can restore it;
						// save mode leaves it untouched.
						template.textInfos.get(idx).DefaultSize = textSize - (i + 1) * offset;
					}
					t.setTextSize((textSize - (i + 1) * offset)*0.5f);
					Paint.FontMetrics twoFace2=t.getFontMetrics();
					typeHeight=twoFace2.bottom-twoFace2.top;
					jjjj=realHeight/(typeHeight+lineSpace);


					if(jjjj  <1){
						textHeight = new BigDecimal(""+jjjj).setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
					}else{
						textHeight = (int)jjjj;
					}
				}
			}
			// Ascent is re-read because the fitting loop may have changed the size.
			ascent=-t.ascent();
		}


		/////////////////////////////////////////////////////
		StringBuilder toText1 = null;

		// Real wrapping pass using the final size, building one StringBuilder per line.
		ArrayList<StringBuilder> toText1List = new ArrayList<StringBuilder>();
		toText1 = new StringBuilder();


		int nCnt = text.length();
		float[] fWidth = new float[nCnt];
		t.getTextWidths(text, fWidth);
		float countX = 0;

		int recordSpace = -1;
		int textLine = 1;
		for (int i = 0; i < nCnt; i++)
		{
			char cChar = text.charAt(i);
			float fCWidth = fWidth[i];
			countX += (float)Math.ceil(fCWidth);
			if (countX > textWidth)
			{
				if ((cChar == '\n' || cChar == '\r'))
				{

					textLine++;
					toText1List.add(toText1);
					toText1 = new StringBuilder();
					countX = 0;
					recordSpace = -1;
					continue;
				}

				if (Utils.isEnglish(String.valueOf(cChar)))
				{
					String temp = "";

					if (toText1 != null && toText1.length() > 0) {
						temp = toText1.substring(toText1.length() - 1, toText1.length());
					}

					if (Utils.isEnglish(temp.toString()) && recordSpace != -1)
					{
						textLine++;
						countX = 0;

						// Recomputes the new line's width from the moved fragment; the fragment
						// starts at the recorded space, so the next line begins with that space.
						for (int j = i - (toText1.length()-recordSpace); j <= i; j++)
						{
							countX += fWidth[j];
						}


						// The split happens only when the recorded space index lies inside the
						// current line.
						if ((recordSpace >= 0) && (recordSpace < toText1.length())) {
							String spaceStr = toText1.substring(recordSpace, toText1.length());
							toText1.replace(recordSpace, toText1.length(), "");
							toText1List.add(toText1);
							toText1 = new StringBuilder();
							toText1.append(spaceStr);
							toText1.append(cChar);
							recordSpace = -1;
						}


					}
					else
					{
						textLine++;
						toText1List.add(toText1);
						toText1 = new StringBuilder();
						toText1.append(cChar);
						countX = fWidth[i];
						recordSpace = -1;
					}
				}
				else
				{
					textLine++;
					toText1List.add(toText1);
					toText1 = new StringBuilder();
					toText1.append(cChar);
					countX = fWidth[i];
					recordSpace = -1;
				}
			}
			else
			{
				// Newlines inside the width end the line and are not stored in the line text.
				if ((cChar == '\n' || cChar == '\r'))
				{

					textLine++;
					toText1List.add(toText1);
					toText1 = new StringBuilder();
					countX = 0;
					recordSpace = -1;
				}
				else
				{
					toText1.append(cChar);
					if (cChar == ' ')
					{
						recordSpace = toText1.length()-1;
					}
				}

			}
		}

		// StringBuilder uses identity equality, so this adds the trailing line only if that exact
		// builder was not already added.
		if(!toText1List.contains(toText1))
		{
			toText1List.add(toText1);
		}


		String str;

		float m_TextRDLength = 0;
		float m_Length_6 = 0;
		float m_StartCoordinate;
		// Horizontal bounds and top edge of the box in pixels; textStartX is actually the top y.
		m_StartCoordinate = min_x*screenW ;
		m_TextRDLength = max_x*screenW;


		m_Length_6 = min_y*screenH ;

		float textStartX = m_Length_6;


		// Outside save mode the cache is reset and refilled below, and the paint and spacing used
		// here become the cached ones.
		if(!isForSave){
			template.textInfos.get(idx).TextList.clear();
			template.textInfos.get(idx).start_x.clear();
			template.textInfos.get(idx).paint=t;
			template.textInfos.get(idx).cur_space = lineSpace;
		}

		float start_x = 0;
		for (int begin = 0; begin < toText1List.size(); begin++)
		{
			StringBuilder toText = null;
			// With capacity of exactly one line, only the first wrapped line is drawn and the
			// entry is marked oneLine.
			if(textHeight==1){
				toText = new StringBuilder();
				str = toText1List.get(0).toString();
				toText.append(str);
				int Length = toText.length();
				float[] fWidth2 = new float[Length];
				t.getTextWidths(toText.toString(), fWidth2);
				float TempWidth = 0;



				for (int j = 0; j < Length; j++)
				{
					TempWidth = TempWidth + (float)Math.ceil(fWidth2[j]);
				}



				// Offsets inside the box: with a 300 px box and a 120 px line, Center gives 90 and
				// Right 180. Any other alignment keeps start_x from the previous line.
				if (align.equals("Left"))
				{
					start_x =0;
				}
				else if (align.equals("Center"))
				{
					start_x = (m_TextRDLength - m_StartCoordinate) / 2 - TempWidth / 2;

				}
				else if (align.equals("Right"))
				{
					start_x = m_TextRDLength- m_StartCoordinate - TempWidth ;
				}
				if(!isForSave){
					template.textInfos.get(idx).TextList.add(toText.toString());
					template.textInfos.get(idx).start_x.add(start_x+m_StartCoordinate);



					// Baseline of the first line is the box top plus ascent, so glyph tops touch
					// the box top.
					template.textInfos.get(idx).start_y = ascent + textStartX ;

					template.textInfos.get(idx).mCur_TextHeight = typeHeight;
					template.textInfos.get(idx).oneLine = true;
				}
				canvas.drawText(toText.toString(),start_x+m_StartCoordinate, ascent + textStartX,t);



				break;
			}else{
				// Lines past the capacity are dropped; with a capacity of 0 nothing is drawn or
				// cached. Line begin sits at baseline + begin*(typeHeight + lineSpace).
				if(begin<textHeight){
					toText = new StringBuilder();
					str = toText1List.get(begin).toString();
					toText.append(str);
					int Length = toText.length();
					float[] fWidth2 = new float[Length];
					t.getTextWidths(toText.toString(), fWidth2);
					float TempWidth = 0;

					for (int j = 0; j < Length; j++)
					{
						TempWidth = TempWidth + (float)Math.ceil(fWidth2[j]);
					}
					if (align.equals("Left"))
					{
						start_x =0;
					}
					else if (align.equals("Center"))
					{
						start_x = (m_TextRDLength - m_StartCoordinate) / 2 - TempWidth / 2;

					}
					else if (align.equals("Right"))
					{
						start_x = m_TextRDLength - m_StartCoordinate - TempWidth ;
					}
					if(!isForSave){
						template.textInfos.get(idx).TextList.add(toText.toString());
						template.textInfos.get(idx).start_x.add(start_x+m_StartCoordinate);

						template.textInfos.get(idx).start_y = ascent + textStartX ;

						template.textInfos.get(idx).mCur_TextHeight = typeHeight;
						template.textInfos.get(idx).oneLine = false;
					}
					canvas.drawText(toText.toString(),start_x+m_StartCoordinate, ascent + textStartX+begin*(typeHeight)+begin*(lineSpace),t);
				}
			}


		}





	}



	//特定模板文字的替换
	public static String replaceSpecialText(String str){
		// Matches when all three characters appear anywhere in the string, in any order, and then
		// the whole string is replaced.
		if (str.contains("第") && str.contains("6") && str.contains("回")) {
			str = "\n\n\n\n第6回";
		} else if (str.contains("味") && str.contains("之") && str.contains("选")) {
			str = "味之选";
		}
		return str;
	}


}
