/*
 * Builds a PolygonTemplate for one page of a StyleBean. Each per-page map in the bean is looked up
 * with the page number as a string key, and its entries are parsed into polygons, colors, image
 * references, text settings and effect defaults on the template. Output width and height come
 * first, from the page's size ratio and the theme, and every later pixel rectangle is divided by
 * them to give fractions of the output. Image references that cannot be found fall back to
 * drawables from R, or to resource ids from PuzzleConstant. Besides the bean, the result depends
 * on files on external storage, app assets, Configure, MakeMixAndEffect.effectList, TextTempInfo
 * and DraftBoxData.isSaving. getMinPageIndex gives the smallest page key in the bean's point map.
 */
package cn.garmevio.puzzle;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.PointF;

import cn.garmevio.DraftBox.DraftBoxData;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.R;
import cn.garmevio.jsonBean.PolygonVariableFgData;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.jsonBean.UserFonts;
import cn.garmevio.jsonBean.UserHeader;
import cn.garmevio.jsonBean.VariableFgBean;
import cn.garmevio.jsonBean.VisitCardBean;
import cn.garmevio.utils.AssertManagerUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.MyStringUtils;
import cn.garmevio.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds only static methods and no fields, so each call works only from its arguments and the
 * global state it reads.
 */
public class StyleBean2PolygonTemplate
{
	/**
	 * Returns null when sizeRatio is missing, the page's ratio is absent, "none", empty or not a
	 * number, or a required per-page polygon list is missing; otherwise returns a template with
	 * isAll set. Malformed numbers inside rectangles or colors are not caught and throw
	 * NumberFormatException, and a rectangle with fewer than four parts throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static PolygonTemplate toPolygonTemplate(Context context, StyleBean styleBean, int curPage)
	{
		PolygonTemplate template = new PolygonTemplate();
		// Every template built here gets these same fixed restype and id values, whatever the bean
		// holds.
		template.restype = 1;
		template.id = 1138920;

		if(styleBean.sizeRatio != null)
		{
			// The ratio is width divided by height, since the output height is later computed as
			// width / ratio; spaces are stripped before parsing, so " 0.75" parses as 0.75.
			String ratios = styleBean.sizeRatio.get(curPage + "");
			if(ratios == null || ratios.equals("none") || ratios.equals(""))
			{
				return null;
			}
			float stand_fRatio = 1;
			try
			{
				stand_fRatio = Float.parseFloat(ratios.replace(" ", ""));
			}
			catch (NumberFormatException e)
			{
				return null;
			}
			template.pic_Size = stand_fRatio;
			if(styleBean != null && styleBean.maskFgPic != null)
			{
				String maskFgPic = styleBean.maskFgPic.get(curPage + "");
				if(maskFgPic == null || maskFgPic.equals("") || maskFgPic.equals("none") || maskFgPic.contains("none"))
				{
				}
				else
				{
					template.maskFgPic = maskFgPic;
				}
			}
			int outputW;
			int outputH;
			// Theme 3 stores polygons as pixel rectangles "x,y,w,h" and always uses the theme's
			// output size as the width. With a width of 1000 and ratio 0.5 the height is 2000, and
			// "100,200,300,400" becomes the corners (0.1,0.1), (0.4,0.1), (0.4,0.3), (0.1,0.3).
			if(styleBean.templatePreview.getTheme() == 3)
			{
				outputW = PuzzleOutputBitmapContant.getOutputSize(styleBean.templatePreview.getTheme());
				outputH = (int) (outputW / stand_fRatio);
				if(styleBean.point == null) return null;
				List<String> strPoits = styleBean.point.get(curPage + "");
				if(strPoits == null || strPoits.size() <= 0)
				{
					return null;
				}
				for(String str : strPoits)
				{
					// The pattern splits on either an ASCII comma or a full-width comma, so both
					// separators are accepted in rectangle strings.
					String[] ds = str.split("(,)|(，)");
					int x = Integer.parseInt(MyStringUtils.cleanNumber(ds[0]));
					int y = Integer.parseInt(MyStringUtils.cleanNumber(ds[1]));
					int w = Integer.parseInt(MyStringUtils.cleanNumber(ds[2]));
					int h = Integer.parseInt(MyStringUtils.cleanNumber(ds[3]));
					PointF[] points = {
							new PointF(x / (float)outputW, y / (float)outputH),
							new PointF((x + w) / (float)outputW, y / (float)outputH),
							new PointF((x + w) / (float)outputW, (y + h) / (float)outputH),
							new PointF(x / (float)outputW, (y + h) / (float)outputH)};
					template.polygons.add(points);
				}
			}
			else
			{
				int outsize;
				// Themes 9 and 10 behave like theme 3 for sizing: width is the output size and
				// height is width / ratio, whichever side is longer.
				if(styleBean.templatePreview.getTheme() == 9 ||
						styleBean.templatePreview.getTheme() == 10)
				{
					outsize = PuzzleOutputBitmapContant.getOutputSize(styleBean.templatePreview.getTheme());
					outputW = outsize;
					outputH = (int) (outsize / stand_fRatio);
				}
				else
				{
					// For other themes the longer side gets the full output size. With an output
					// size of 1000, ratio 0.75 gives 750 by 1000, and ratio 1.5 gives 1000 by 666
					// because the int cast truncates 666.67.
					outsize = PuzzleOutputBitmapContant.getOutputSize(styleBean.templatePreview.getTheme());
					//长边取输出尺寸
					if(stand_fRatio < 1)
					{
						outputW = (int) (outsize * stand_fRatio);
						outputH = outsize;
					}
					else
					{
						outputW = outsize;
						outputH = (int) (outsize / stand_fRatio);
					}
				}
				if(styleBean.point != null)
				{
					List<String> strPoits = styleBean.point.get(curPage + "");
					if(strPoits == null || strPoits.size() <= 0)
					{
						return null;
					}
					// In these themes each entry is a flat list of x,y pairs taken as they stand,
					// with no division by the output size. "0,0,1,0,1,1,0,1" gives four points,
					// and a trailing unpaired value is dropped by the integer division.
					for(String str : strPoits)
					{
						String[] ds = str.split("(,)|(，)");
						PointF[] points = new PointF[ds.length / 2];
						for(int i = 0; i < ds.length / 2; i++)
						{
							float x = Float.parseFloat(ds[i * 2].replace(" ", ""));
							float y = Float.parseFloat(ds[i * 2 + 1].replace(" ", ""));
							points[i] = new PointF(x, y);
						}
						template.polygons.add(points);
					}
				}
				else
				{
					// With no point map at all, only page 0 can still produce a template, which
					// then has no polygons.
					if(curPage > 0)
					{
						return null;
					}
				}
			}
			if(styleBean.bgcolor != null && !styleBean.bgcolor.equals("none"))
			{
				String color = styleBean.bgcolor;
				// The length is checked on the raw string before spaces are removed. Eight
				// characters are read as ARGB through a long, so "80FF0000" keeps its 0x80 alpha
				// after the int cast; any other length, such as "FF0000", is forced opaque by
				// OR-ing 0xff000000.
				if(color.length() == 8)
				{
					template.clrBackground = (int)Long.parseLong(color.replace(" ", ""), 16);
				}
				else
				{
					template.clrBackground = Integer.parseInt(color.replace(" ", ""), 16) | 0xff000000;
				}
			}
			// Reads the same per-page maskFgPic entry as the earlier check, so the stored value is
			// the same either way.
			if(styleBean.maskFgPic != null)
			{
				String maskPic = styleBean.maskFgPic.get(curPage + "");
				if(maskPic == null || maskPic.equals("") || maskPic.equals("none") || maskPic.contains("none"))
				{
				}
				else
				{
					template.maskFgPic = maskPic;
				}
			}
			// fgpic is read without a null check, so a bean reaching this point needs it set;
			// "none" or an empty value leaves tempDataB unset.
			String fgPic = styleBean.fgpic.get(curPage + "");
			if(fgPic == null || fgPic.equals("") || fgPic.equals("none"))
			{
			}
			else
			{
				template.tempDataB = fgPic;
			}
			if(styleBean.variableFgMap != null && styleBean.variableFgMap.size() > 0)
			{
				// Null beans in the list are skipped. A bean with an empty or "none" rectangle
				// string is still added with its file path, but rect_point stays unset.
				List<VariableFgBean> variableFg = styleBean.variableFgMap.get(curPage + "");
				if(variableFg != null && variableFg.size() > 0)
				{
					ArrayList<PolygonVariableFgData> vars = new ArrayList<>();
					for(int i = 0; i < variableFg.size(); i++)
					{
						PolygonVariableFgData polygonVariableFgData;
						VariableFgBean variableFgBean = variableFg.get(i);
						if(variableFgBean != null)
						{
							polygonVariableFgData = new PolygonVariableFgData();
							polygonVariableFgData.filePath = variableFgBean.path;
							String point = variableFgBean.name;
							if(point == null || point.equals("") || point.equals("none"))
							{
							}
							else
							{
								// The rectangle is in output pixels and is normalized the same way
								// as the theme 3 polygons, using the outputW and outputH computed
								// above.
								String[] pt = point.split("(,)|(，)");
								int x = Integer.parseInt(MyStringUtils.cleanNumber(pt[0]));
								int y = Integer.parseInt(MyStringUtils.cleanNumber(pt[1]));
								int w = Integer.parseInt(MyStringUtils.cleanNumber(pt[2]));
								int h = Integer.parseInt(MyStringUtils.cleanNumber(pt[3]));
								PointF[] pFs = new PointF[]{
										new PointF(x / (float)outputW, y / (float)outputH),
										new PointF((x + w) / (float)outputW, y / (float)outputH),
										new PointF((x + w) / (float)outputW, (y + h) / (float)outputH),
										new PointF(x / (float)outputW, (y + h) / (float)outputH)};
								polygonVariableFgData.rect_point = pFs;
							}
							vars.add(polygonVariableFgData);
						}
					}
					template.variableFgData = vars;
				}
			}
			if(styleBean.watermark != null)
			{
				// Only the "rect" entry of the page's watermark map is read; it fixes both the
				// placement and which orientation of image is chosen.
				HashMap<String, String> map = styleBean.watermark.get(curPage + "");
				if(map != null)
				{
					String point = map.get("rect");
					if(point == null || point.equals("") || point.equals("none"))
					{
					}
					else
					{
						String[] pt = point.split("(,)|(，)");
						int x = Integer.parseInt(MyStringUtils.cleanNumber(pt[0]));
						int y = Integer.parseInt(MyStringUtils.cleanNumber(pt[1]));
						int w = Integer.parseInt(MyStringUtils.cleanNumber(pt[2]));
						int h = Integer.parseInt(MyStringUtils.cleanNumber(pt[3]));
						float pWHRatio = w / (float)h;

						Object watermarkName = new Object();
						String watermarkPic = styleBean.watermarkPic;
						// Orientation is horizontal only when w > h, so a square rectangle uses
						// the vertical image.
						if(watermarkPic == null || watermarkPic.equals("none"))
						{
							//当拼接模板没水印资源时，使用默认水印
							watermarkName = w > h ? R.drawable.puzzle_water_mark_horizontal : R.drawable.puzzle_water_mark_vertical;
						}
						else
						{
							// A path under the external storage root is treated as a file;
							// anything else is treated as an asset path and checked through the
							// AssetManager.
							if(watermarkPic.contains(FileUtils.getSdcardPath()))
							{
								//代表不是asset目录
								if(w > h)
								{
									// The suffix goes in before the last dot, so "wm.png" becomes
									// "wmHorizontal.png". Without a dot, "Horizontal.img" is
									// appended here, while the asset branch below appends
									// "Horizontal.png" instead.
									int i = watermarkPic.lastIndexOf(".");
									if(i != -1)
									{
										String tempStr = watermarkPic.substring(i, watermarkPic.length());
										watermarkPic = watermarkPic.substring(0, i) + "Horizontal" + tempStr;
									}
									else
									{
										watermarkPic = watermarkPic + "Horizontal.img";
									}
								}
								else
								{
									int i = watermarkPic.lastIndexOf(".");
									if(i != -1)
									{
										String tempStr = watermarkPic.substring(i, watermarkPic.length());
										watermarkPic = watermarkPic.substring(0, i) + "Vertical" + tempStr;
									}
									else
									{
										watermarkPic = watermarkPic + "Vertical.img";
									}
								}
								File file = new File(watermarkPic);
								if(file.exists())
								{
									watermarkName = watermarkPic;
								}
								else
								{
									//文件丢失，使用默认水印
									int test = PuzzleConstant.getWatermarkResId(watermarkPic);
									if(test != -1)
									{
										watermarkName = test;
									}
									else
									{
										watermarkName = null;
									}
								}
							}
							else
							{
								if(w > h)
								{
									int i = watermarkPic.lastIndexOf(".");
									if(i != -1)
									{
										String tempStr = watermarkPic.substring(i, watermarkPic.length());
										watermarkPic = watermarkPic.substring(0, i) + "Horizontal" + tempStr;
									}
									else
									{
										watermarkPic = watermarkPic + "Horizontal.png";
									}
								}
								else
								{
									int i = watermarkPic.lastIndexOf(".");
									if(i != -1)
									{
										String tempStr = watermarkPic.substring(i, watermarkPic.length());
										watermarkPic = watermarkPic.substring(0, i) + "Vertical" + tempStr;
									}
									else
									{
										watermarkPic = watermarkPic + "Vertical.png";
									}
								}
								// isMissingAsset decides between the asset path itself and the
								// PuzzleConstant resource id fallback.
								boolean isMissing = AssertManagerUtils.isMissingAsset(context, watermarkPic);
								if(isMissing)
								{
									//文件丢失，使用默认水印
									int test = PuzzleConstant.getWatermarkResId(watermarkPic);
									if(test != -1)
									{
										watermarkName = test;
									}
									else
									{
										watermarkName = null;
									}
								}
								else
								{
									watermarkName = watermarkPic;
								}
							}
						}

						PointF[] pFs = new PointF[]{
								new PointF(x / (float)outputW, y / (float)outputH),
								new PointF((x + w) / (float)outputW, y / (float)outputH),
								new PointF((x + w) / (float)outputW, (y + h) / (float)outputH),
								new PointF(x / (float)outputW, (y + h) / (float)outputH)};
						// The image and its corners are appended together, so pic_water and
						// water_point stay the same length and share indexes; a null watermark
						// adds neither.
						if(watermarkName != null && pFs != null)
						{
							template.pic_water.add(watermarkName);
							template.water_point.add(pFs);
						}
					}
				}
			}
			if(styleBean.QRCodes != null)
			{
				HashMap<String, String> map = styleBean.QRCodes.get(curPage + "");
				if(map != null)
				{
					String point = map.get("rect");
					if(point == null || point.equals("") || point.equals("none"))
					{
					}
					else
					{
						String[] pt = point.split("(,)|(，)");
						int x = Integer.parseInt(MyStringUtils.cleanNumber(pt[0]));
						int y = Integer.parseInt(MyStringUtils.cleanNumber(pt[1]));
						int w = Integer.parseInt(MyStringUtils.cleanNumber(pt[2]));
						int h = Integer.parseInt(MyStringUtils.cleanNumber(pt[3]));
						// Priority is the user QR image file if it exists, then the default
						// drawable when QRCodesPic is empty or "none", then QRCodesPic itself
						// after checking that it exists.
						Object QRCodesPic = new Object();
						File file = new File(FileUtils.getSdcardPath() + "PocoJane/appdata/userqrcode.img");
						if(file.exists())
						{
							QRCodesPic = file.getPath();
						}
						else if(styleBean.QRCodesPic == null || styleBean.QRCodesPic.equals("") || styleBean.QRCodesPic.equals("none"))
						{
							QRCodesPic = R.drawable.defauqrcode;
						}
						else
						{
							QRCodesPic = styleBean.QRCodesPic;
							// A value under the external storage root is checked as a file; any
							// other value is tested as an asset by opening it, and an IOException
							// leaves find false.
							if(QRCodesPic.toString().contains(FileUtils.getSdcardPath()))
							{
								if(!FileUtils.isFileExists(QRCodesPic.toString()))
								{
									QRCodesPic = R.drawable.defauqrcode;
								}
							}
							else
							{
								AssetManager am = context.getAssets();
								boolean find = false;
								try
								{
									InputStream is = am.open((String)QRCodesPic);
									find = true;
									if(is != null)
									{
										is.close();
									}
								}
								catch(IOException e)
								{
								}
								if(!find)
								{
									QRCodesPic = R.drawable.defauqrcode;
								}
							}
						}
						PointF[] pFs = new PointF[]{
								new PointF(x / (float)outputW, y / (float)outputH),
								new PointF((x + w) / (float)outputW, y / (float)outputH),
								new PointF((x + w) / (float)outputW, (y + h) / (float)outputH),
								new PointF(x / (float)outputW, (y + h) / (float)outputH)};
						// Image and corners are appended as a pair, so qrcode_pic and qrcode_point
						// share indexes.
						template.qrcode_pic.add(QRCodesPic);
						template.qrcode_point.add(pFs);
					}
				}
			}
			if(styleBean.signature != null)
			{
				PLog.verbose("signature", "DataToTemplate styleBean.signature != null ");
				HashMap<String, String> map = styleBean.signature.get(curPage + "");
				if(map != null)
				{
					String point = map.get("rect");
					if(point == null || point.equals("") || point.equals("none"))
					{
					}
					else
					{
						String[] pt = point.split("(,)|(，)");
						int x = Integer.parseInt(MyStringUtils.cleanNumber(pt[0]));
						int y = Integer.parseInt(MyStringUtils.cleanNumber(pt[1]));
						int w = Integer.parseInt(MyStringUtils.cleanNumber(pt[2]));
						int h = Integer.parseInt(MyStringUtils.cleanNumber(pt[3]));
						PointF[] pFs = new PointF[]{
								new PointF(x / (float)outputW, y / (float)outputH),
								new PointF((x + w) / (float)outputW, y / (float)outputH),
								new PointF((x + w) / (float)outputW, (y + h) / (float)outputH),
								new PointF(x / (float)outputW, (y + h) / (float)outputH)};
						template.signaturePointF = pFs;
						// The signature image is expected beside the style JSON, at the path from
						// getStyleJsonPath with "signature.png" appended directly.
						template.signaturePic = styleBean.templatePreview.getStyleJsonPath() + "signature.png";
						PLog.verbose("signature", "DataToTemplate signaturePointF = " + pFs.toString());
					}
				}
			}
			else
			{
				PLog.verbose("signature", "DataToTemplate styleBean.signature == null ");
			}
			if(styleBean.visitCardMap != null && styleBean.visitCardMap.size() > 0)
			{
				VisitCardBean visitCardBean = styleBean.visitCardMap.get(curPage + "");
				if(visitCardBean != null)
				{
					// A card is considered only when name holds a rectangle string; position,
					// email, phone and address are read as the count, thumbnail type and colors.
					if(visitCardBean.name != null && !visitCardBean.name.equals(""))
					{
						PolygonCardData cardData = new PolygonCardData();
						cardData.card_maxCount = visitCardBean.position;
						cardData.thumbImageType = visitCardBean.email;
						// The phone field supplies the thumbnail color and the address field the text color,
						// with the same eight-character ARGB rule as the background.
						if(visitCardBean.phone != null && !visitCardBean.phone.equals(""))
						{
							if(visitCardBean.phone.length() == 8)
							{
								cardData.thumberColor = (int)Long.parseLong(visitCardBean.phone.replace(" ", ""), 16);
							}
							else
							{
								cardData.thumberColor = Integer.parseInt(visitCardBean.phone.replace(" ", ""), 16) | 0xff000000;
							}
						}
						if(visitCardBean.address != null && !visitCardBean.address.equals(""))
						{
							if(visitCardBean.address.length() == 8)
							{
								cardData.textColor = (int)Long.parseLong(visitCardBean.address.replace(" ", ""), 16);
							}
							else
							{
								cardData.textColor = Integer.parseInt(visitCardBean.address.replace(" ", ""), 16) | 0xff000000;
							}
						}
						String point = visitCardBean.name;
						if(point == null || point.equals("") || point.equals("none"))
						{
						}
						else
						{
							String[] pt = point.split("(,)|(，)");
							int x = Integer.parseInt(MyStringUtils.cleanNumber(pt[0]));
							int y = Integer.parseInt(MyStringUtils.cleanNumber(pt[1]));
							int w = Integer.parseInt(MyStringUtils.cleanNumber(pt[2]));
							int h = Integer.parseInt(MyStringUtils.cleanNumber(pt[3]));
							PointF[] pFs = new PointF[]{
									new PointF(x / (float)outputW, y / (float)outputH),
									new PointF((x + w) / (float)outputW, y / (float)outputH),
									new PointF((x + w) / (float)outputW, (y + h) / (float)outputH),
									new PointF(x / (float)outputW, (y + h) / (float)outputH)};
							cardData.card_point = pFs;
							cardData.standWidth = outputW;
							cardData.standHeight = outputH;
						}
						if(visitCardBean.cards != null && visitCardBean.cards.size() > 0)
						{
							cardData.autoOptionKey = visitCardBean.cards;
						}
						// A card is kept only when its rectangle was parsed. A name of "none"
						// passes the check at the top of this block but sets no card_point, so
						// that card is dropped.
						if(cardData.card_point != null && cardData.standWidth > 0 && cardData.standHeight > 0)
						{
							template.cardDatas.add(cardData);
						}
					}
				}
			}
			if(styleBean.textDic != null)
			{
				List<HashMap<String, String>> lists;
				lists = styleBean.textDic.get(curPage + "");
				if(lists != null)
				{
					for(HashMap<String, String> hashMap : lists)
					{
						// Maps with fewer than 11 entries are skipped entirely, whichever keys
						// they hold.
						if(hashMap != null && hashMap.size() >= 11)
						{
							PolygonTextInfo textInfo = new PolygonTextInfo();
							//生成PointF[]
							Boolean add = true;
							String oString = hashMap.get("Frame");
							// Theme 3 frames are pixel rectangles, and fewer than four parts mark
							// the text block as not added; other themes use x,y pairs split on
							// ASCII commas only, with no full-width comma.
							if(styleBean.templatePreview.getTheme() == 3)
							{
								String[] pt = oString.split("(,)|(，)");
								if(pt.length >= 4)
								{
									int x = Integer.parseInt(MyStringUtils.cleanNumber(pt[0]));
									int y = Integer.parseInt(MyStringUtils.cleanNumber(pt[1]));
									int w = Integer.parseInt(MyStringUtils.cleanNumber(pt[2]));
									int h = Integer.parseInt(MyStringUtils.cleanNumber(pt[3]));
									PointF[] pFs = new PointF[]{
											new PointF(x / (float)outputW, y / (float)outputH),
											new PointF((x + w) / (float)outputW, y / (float)outputH),
											new PointF((x + w) / (float)outputW, (y + h) / (float)outputH),
											new PointF(x / (float)outputW, (y + h) / (float)outputH)};
									textInfo.polygons = pFs;
								}
								else
								{
									add = false;
								}
							}
							else
							{
								String[] ds = oString.split(",");
								PointF[] points = new PointF[ds.length / 2];
								for(int i = 0; i < ds.length / 2; i++)
								{
									float x = Float.parseFloat(ds[i * 2].replace(" ", ""));
									float y = Float.parseFloat(ds[i * 2 + 1].replace(" ", ""));
									points[i] = new PointF(x, y);
								}
								textInfo.polygons = points;
							}
							//生成Font
							oString = hashMap.get("Font");
							if(oString == null || oString.equals("") || oString.equals("none"))
							{
							}
							else
							{
								textInfo.Font = PuzzleConstant.mapFontFileName(oString);
							}
							//生成FontColor
							oString = hashMap.get("FontColor");
							if(oString == null || oString.equals("") || oString.equals("none"))
							{
							}
							else
							{
								textInfo.FontColor = oString;
							}
							//生成autoStr  默认文字
							oString = hashMap.get("autoStr");
							if(oString != null)
							{
								textInfo.autoStr = oString;
							}
							//生成LayoutHeight
							oString = hashMap.get("LayoutHeight");
							if(oString == null || oString.equals(""))
							{
							}
							else
							{
								// cleanNumber is applied before parsing the layout and font size
								// values, which are stored as plain ints with no scaling by the
								// output size.
								textInfo.LayoutHeight = Integer.parseInt(MyStringUtils.cleanNumber(oString));
							}
							//生成LayoutWidth
							oString = hashMap.get("LayoutWidth");
							if(oString == null || oString.equals(""))
							{
							}
							else
							{
								textInfo.LayoutWidth = Integer.parseInt(MyStringUtils.cleanNumber(oString));
							}
							//生成MaxFontSize
							oString = hashMap.get("MaxFontSize");
							if(oString == null || oString.equals(""))
							{
							}
							else
							{
								textInfo.MaxFontSize = Integer.parseInt(MyStringUtils.cleanNumber(oString));
							}
							//生成MinFontSize
							oString = hashMap.get("MinFontSize");
							if(oString == null || oString.equals(""))
							{
							}
							else
							{
								textInfo.MinFontSize = Integer.parseInt(MyStringUtils.cleanNumber(oString));
							}
							//生成lineSpace
							oString = hashMap.get("linespace");
							if(oString == null || oString.equals(""))
							{
							}
							else
							{
								textInfo.lineSpace = Integer.parseInt(MyStringUtils.cleanNumber(oString));
							}
							//生成alignment
							oString = hashMap.get("alignment");
							if(oString == null || oString.equals(""))
							{
							}
							else
							{
								textInfo.alignment = oString;
							}
							//增加textInfo 是否记忆对齐方式
							oString = hashMap.get("textType");
							if(oString == null || oString.equals(""))
							{
							}
							else
							{
								// Any text block with a non-empty textType turns on
								// memoryTextAlign for the whole template, not just for that block.
								textInfo.saveTextAlign = oString;
								template.memoryTextAlign = true;
							}
							if(add)
							{
								//生成完成,添加到List
								template.textInfos.add(textInfo);
							}
						}
					}
				}
			}
			UserHeader userHeader = styleBean.userHeader;
			if(userHeader != null)
			{
				// headers and fonts are raw HashMaps keyed by page string, so values are cast to
				// String and UserFonts when read.
				HashMap p = userHeader.headers;
				if(p != null && p.get(curPage + "") != null)
				{
					String str = (String)p.get(curPage + "");
					String[] ds = str.split(",");
					PointF[] points = new PointF[ds.length / 2];
					for(int i = 0; i < ds.length / 2; i++)
					{
						float x = Float.parseFloat(ds[i * 2].replace(" ", ""));
						float y = Float.parseFloat(ds[i * 2 + 1].replace(" ", ""));
						points[i] = new PointF(x, y);
					}
					template.header_point = points;
				}
				// The header image is chosen from the first of three files that exists, else the
				// default drawable; this runs whenever userHeader is set, even if the page has no
				// header points.
				File file = new File(FileUtils.getSdcardPath() + "PocoJane/appdata/Resource/ShareHead/pocouser.img");
				File file1 = new File(FileUtils.getSdcardPath() + "PocoJane/appdata/Resource/ShareHead/sina.img");
				File file2 = new File(FileUtils.getSdcardPath() + "PocoJane/appdata/Resource/ShareHead/qzone.img");
				if(file.exists())
				{
					template.header_pic = file.getPath();
				}
				else if(file1.exists())
				{
					template.header_pic = file1.getPath();
				}
				else if(file2.exists())
				{
					template.header_pic = file2.getPath();
				}
				else
				{
					template.header_pic = R.drawable.default_user_header;
				}
				p = userHeader.fonts;
				if(p != null && p.get(curPage + "") != null)
				{
					UserFonts uf = (UserFonts)p.get(curPage + "");
					PolygonTextInfo textInfo = new PolygonTextInfo();
					//生成PointF[]
					String[] ds = uf.frame.split(",");
					PointF[] points = new PointF[ds.length / 2];
					for(int i = 0; i < ds.length / 2; i++)
					{
						float x = Float.parseFloat(ds[i * 2].replace(" ", ""));
						float y = Float.parseFloat(ds[i * 2 + 1].replace(" ", ""));
						points[i] = new PointF(x, y);
					}
					textInfo.polygons = points;
					//生成Font
					String oString = uf.font;
					if(oString == null || oString.equals("") || oString.equals("none"))
					{
					}
					else
					{
						textInfo.Font = PuzzleConstant.mapFontFileName(oString);
					}
					//生成FontColor
					oString = uf.fontColor;
					if(oString == null || oString.equals("") || oString.equals("none"))
					{
					}
					else
					{
						textInfo.FontColor = oString;
					}
					//生成autoStr  默认文字
					oString = uf.autoStr;
					if(oString != null)
					{
						textInfo.autoStr = oString;
					}
					//生成LayoutHeight
					oString = uf.layoutHeight;
					if(oString == null || oString.equals(""))
					{
					}
					else
					{
						textInfo.LayoutHeight = Integer.parseInt(MyStringUtils.cleanNumber(oString));
					}
					//生成LayoutWidth
					oString = uf.layoutWidth;
					if(oString == null || oString.equals(""))
					{
					}
					else
					{
						textInfo.LayoutWidth = Integer.parseInt(MyStringUtils.cleanNumber(oString));
					}
					//生成MaxFontSize
					oString = uf.maxFontSize;
					if(oString == null || oString.equals(""))
					{
					}
					else
					{
						textInfo.MaxFontSize = Integer.parseInt(MyStringUtils.cleanNumber(oString));
					}
					//生成MinFontSize
					oString = uf.minFontSize;
					if(oString == null || oString.equals(""))
					{
					}
					else
					{
						textInfo.MinFontSize = Integer.parseInt(MyStringUtils.cleanNumber(oString));
					}
					//生成alignment
					oString = uf.alignment;
					if(oString == null || oString.equals(""))
					{
					}
					else
					{
						textInfo.alignment = oString;
					}
					// A stored user text is copied only when it is non-empty. While a draft is
					// being saved, defaultText is used instead of currentText.
					if(TextTempInfo.currentText == null || TextTempInfo.currentText.equals(""))
					{
					}
					else
					{
						if(!DraftBoxData.isSaving)
						{
							textInfo.saveStr = TextTempInfo.currentText;
						}
						else
						{
							textInfo.saveStr = TextTempInfo.defaultText;
						}
					}
					//添加是用户名标志
					textInfo.isUserName = true;
					//生成完成,添加到List
					template.textInfos.add(textInfo);
				}
			}

			if(Configure.isAutoBeauty())
			{
				String style = styleBean.imgEff;
				// A negative index means the bean's imgEff name is not found in the effect list,
				// which leads to the ORIGINAL fallback.
				int effIndex = MakeMixAndEffect.getEffectIndex(style);
				if(effIndex >= 0)
				{
					template.effDefaultIndex = effIndex;
					String effAlph = MakeMixAndEffect.effectList.get(effIndex).alpha;
					float effAlpFloat = -1;
					try
					{
						effAlpFloat = Float.parseFloat(effAlph.replace(" ", ""));
					}
					catch (NumberFormatException e)
					{
					}
					// The alpha string is a fraction scaled to a percentage, so "0.5" becomes 50;
					// a value that fails to parse, or one at or below zero, gives 0.
					if(effAlpFloat > 0)
					{
						template.effAlph = (int)(effAlpFloat * 100);
					}
					else
					{
						template.effAlph = 0;
					}
					if(style.equals("ORIGINAL"))
					{
						template.isOrgAll = true;
					}
				}
				else
				{
					// If ORIGINAL is not in the effect list either, the effect fields stay at
					// their template defaults.
					int orIndex = MakeMixAndEffect.getEffectIndex("ORIGINAL");
					if(orIndex >= 0)
					{
						template.effDefaultIndex = orIndex;
						template.effAlph = 0;
						template.isOrgAll = true;
					}
				}
			}
			else
			{
				int orIndex = MakeMixAndEffect.getEffectIndex("ORIGINAL");
				if(orIndex >= 0)
				{
					template.effDefaultIndex = orIndex;
					template.effAlph = 0;
					template.isOrgAll = true;
				}
			}
			// Runs the signature parsing again with the same bean, page and output size, so it
			// writes the same values set in the block above.
			if(styleBean.signature != null)
			{
				PLog.verbose("signature", "DataToTemplate styleBean.signature != null ");
				HashMap<String, String> map = styleBean.signature.get(curPage + "");
				if(map != null)
				{
					String point = map.get("rect");
					if(point == null || point.equals("") || point.equals("none"))
					{
					}
					else
					{
						String[] pt = point.split("(,)|(，)");
						int x = Integer.parseInt(MyStringUtils.cleanNumber(pt[0]));
						int y = Integer.parseInt(MyStringUtils.cleanNumber(pt[1]));
						int w = Integer.parseInt(MyStringUtils.cleanNumber(pt[2]));
						int h = Integer.parseInt(MyStringUtils.cleanNumber(pt[3]));
						PointF[] pFs = new PointF[]{
								new PointF(x / (float)outputW, y / (float)outputH),
								new PointF((x + w) / (float)outputW, y / (float)outputH),
								new PointF((x + w) / (float)outputW, (y + h) / (float)outputH),
								new PointF(x / (float)outputW, (y + h) / (float)outputH)};
						template.signaturePointF = pFs;
						template.signaturePic = styleBean.templatePreview.getStyleJsonPath() + "signature.png";
						PLog.verbose("signature", "DataToTemplate signaturePointF = " + pFs.toString());
					}
				}
			}
			else
			{
				PLog.verbose("signature", "DataToTemplate styleBean.signature == null ");
			}
			// isAll is set only on this successful path; every early return gives null instead.
			template.isAll = true;
		}
		else
		{
			template = null;
		}
		return template;
	}

	/**
	 * 获取拼接模板的最小页码，没有时返回0
	 */
	public static int getMinPageIndex(StyleBean styleBean)
	{
		// 1000 acts as a sentinel for "no key seen". Keys "2", "0", "1" give 0, and keys "3", "5"
		// give 3; a smallest key of 1000 or more also ends up as 0.
		int minIndex = 1000;
		if(styleBean != null && styleBean.point != null)
		{
			for(String key : styleBean.point.keySet())
			{
				if(!StringUtils.isEmpty(key))
				{
					// Keys are trimmed before parsing, but a key that is not a number throws
					// NumberFormatException rather than being skipped.
					int index = Integer.parseInt(key.trim());
					if(index < minIndex)
					{
						minIndex = index;
					}
				}
			}
		}
		if(minIndex == 1000)
		{
			minIndex = 0;
		}
		return minIndex;
	}
}
