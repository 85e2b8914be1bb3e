package cn.garmevio.business.puzzle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.garmevio.DraftBox.DraftBoxData;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.business.json.BusinessResource;
import cn.garmevio.config.Constant;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.puzzle.PolygonTemplate;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.puzzle.TextTempInfo;
import cn.garmevio.puzzle.WatermatkEditText;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.textPage.OnInputListener;
import cn.garmevio.transitions.SlibTransAnimation;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.ScreenCutUtils;
import cn.garmevio.widget.CircleButtonV2;
import com.nostra13.universalimageloader.core.imageaware.ImageViewX;
import cn.garmevio.widget.RelativeLayoutX;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class BusinessPuzzlesPage extends FrameLayout implements IPage
{
	private           RotationImg[]  rotationImages;
	private           RelativeLayout textInputLayout;
	private           WatermatkEditText textEditor;
	private           String         busyKey;
	private           Bitmap bgBitmap, cachedBitmapB;
	private           int    textIndex;
	private           int    selectIndex;
	private           LinearLayout          backgroundLayout;
	private           FrameLayout           bottomFrame, bottomLayout;
	private           RelativeLayoutX       contentLayout;
	private           Context               context;
	OnInputListener inputListener;
	Calendar calendar;
	private           int                      selectedColorIndex;
	private           int                      selectedColorIndex2;
	private           boolean                  isAnimating;
	private           String                   className                 = getClass().getName();
	private           ImageViewX               backButton;
	private           ArrayList<CircleButtonV2> colorButtons;
	private           ArrayList<CircleButtonV2> colorButtons2;
	private           String                   customColorHex;
	private           int                      bgIndex;
	private           boolean                  isTextColorChanged;
	private           int[]                    colorValues;
	private           String[]                 colorHexList;
	private           int[]                    textureDrawableIds;
	private           String[][]               stringValues;
	private           float[][]                floatValues;
	public static     int                      defaultTextState          = 0;
	public static     int                      defaultSelectState        = 0;
	private           Bitmap                   backgroundBitmap, bottomBitmap, backgroundBitmap2;
	private           boolean                  isFromDraft;
	private           String                   currentPath;
	private           StyleBean                styleBean;
	public static     int                      pageType2                 = 16385;
	private           int                      pageType;
	private final     int                      pageId;
	private           int                      imageCount;
	private           PolygonTemplate          template;
	private           BasePage                 currentPage;
	private           ColorAndWenliTask        colorTask;
	private           int                      currentMonth;

	private void showTextEditor(PolygonTemplate template, int idx, Rect rect)
	{
		// Both screenshots are taken before the editor and keyboard appear, so they show the page
		// as it was. The editor uses them as its backdrop.
		bgBitmap = captureBottomPortion();
		cachedBitmapB = captureScreen();
		textIndex = idx;
		String editText;
		// Text the user already saved wins. Otherwise the template's auto text goes through
		// formatText.
		if(template.textInfos.get(idx).saveStr != null)
		{
			editText = template.textInfos.get(idx).saveStr;
		}
		else
		{
			editText = formatText(template.textInfos.get(idx).autoStr);
		}
		textEditor.setText(editText);
		textEditor.setCursor(editText.length());
		textEditor.setTemplate(template);
		textEditor.setSelectIndex(idx);
		textEditor.bindTemplate(template, rect);
		textEditor.setInputVisible(GONE);
		textEditor.updateTextRect(template, rect);
		textEditor.showInput();
		this.template = template;
		showKeyboard();
		textInputLayout.setVisibility(VISIBLE);
		textEditor.setTextVisible(VISIBLE);
		textEditor.setBgBitmaps(bgBitmap, cachedBitmapB);
		textEditor.startShowAnim();
		textEditor.updateTextRect(template, rect);
	}

	private String formatText(String str)
	{
		if(str.contains("第") && str.contains("6") && str.contains("回"))
		{
			str = "\n\n\n\n第6回";
		}
		if(str.contains("味") && str.contains("之") && str.contains("选"))
		{
			str = "味之选";
		}
		// Placeholder text is swapped for live values: anything containing "28" becomes today's
		// day of the month.
		if(str.contains("28"))
		{
			str = calendar.get(Calendar.DAY_OF_MONTH) + "";
		}
		if(str.contains("Jan/2015"))
		{
			str = getMonthName(currentMonth) + "/2015";
		}
		return str;
	}

	private String getMonthName(int month)
	{
		String[] monthNames = {
				"Jan",
				"Feb",
				"Mar",
				"Apr",
				"May",
				"Jun",
				"Jul",
				"Aug",
				"Sep",
				"Oct",
				"Nov",
				"Dec"
		};
		// month is 1-based: 1 gives "Jan" and 12 gives "Dec". Any value outside 1..12 throws.
		return monthNames[month - 1];
	}

	private void hideWenliPanel()
	{
		if(backgroundLayout.getVisibility() == VISIBLE)
		{
			// isAnimating is cleared and the bitmaps are freed only once the slide-out ends. If
			// the panel is already hidden, nothing happens.
			SlibTransAnimation.slideOutToBottom(backgroundLayout, 100L, new Animation.AnimationListener()
			{
				public void onAnimationStart(Animation animation)
				{
				}

				public void onAnimationRepeat(Animation animation)
				{
				}

				public void onAnimationEnd(Animation arg0)
				{
					isAnimating = false;
					recycleBitmaps();
					bottomFrame.setVisibility(GONE);
				}
			});
		}
	}

	private void showWenliPanel(PolygonTemplate template)
	{
		this.template = template;
		bottomFrame.setVisibility(VISIBLE);
		// This flag is cleared only by the slide-out end in hideWenliPanel.
		isAnimating = true;
		if(backgroundLayout.getVisibility() == GONE)
		{
			SlibTransAnimation.slideInFromBottom(backgroundLayout, 100L, new Animation.AnimationListener()
			{
				public void onAnimationStart(Animation animation)
				{
				}

				public void onAnimationRepeat(Animation animation)
				{
				}

				public void onAnimationEnd(Animation arg0)
				{
				}
			});
		}
	}

	public void setTempleData(StyleBean styleBean)
	{
		// Themes 0, 1, 2, 4 and 5 use page type 16385 and theme 3 uses 16387. Any other theme
		// keeps the previous value of the static pageType2, which all instances share.
		if(styleBean.templatePreview.getTheme().intValue() == 0 || styleBean.templatePreview.getTheme().intValue() == 1 || styleBean.templatePreview.getTheme().intValue() == 2 || styleBean.templatePreview.getTheme().intValue() == 4 || styleBean.templatePreview.getTheme().intValue() == 5)
		{
			pageType2 = 16385;
		}
		else if(styleBean.templatePreview.getTheme().intValue() == 3)
		{
			pageType2 = 16387;
		}
		this.styleBean = styleBean;
		isFromDraft = true;
		// Stored colour and texture state is wiped only when no draft is being edited. isReset
		// tells startWithImages not to restore it.
		if(!DraftBoxData.isEditingDraft)
		{
			TextTempInfo.colorIndex = -1;
			TextTempInfo.wenliIndex = -1;
			TextTempInfo.bgColorIndex = -1;
			TextTempInfo.bgColorHex = null;
			TextTempInfo.textColorChanged = false;
			TextTempInfo.isReset = true;
		}
		currentPath = null;
		if(styleBean != null && styleBean.maskFgPic != null)
		{
			// The foreground mask is looked up by image count as a string, so 3 images use key
			// "3". Empty values, and values containing "none", leave currentPath null.
			String path = styleBean.maskFgPic.get("" + imageCount);

			if(path != null && !path.equals("") && !path.equals("none") && !path.contains("none"))
			{
				currentPath = path;
			}
		}
		setSelectPage(pageType2, null);
	}

	private HashMap<String, Object> buildColorMap(int colorIdx, int textureIdx, int previousColor, String previousHex)
	{
		int wenliIndex = -1;
		int colorBg = 0;
		String effStr = null;
		float effAlpha = -1.0f;
		String fontColor = null;

		// An 8-digit hex string is read as ARGB as given; any other length is read as RGB and
		// forced opaque, so "FF0000" becomes 0xffff0000.
		if(previousHex.length() == 8)
		{
			colorBg = Integer.parseInt(previousHex, 16);
		}
		else
		{
			colorBg = 0xff000000 | Integer.parseInt(previousHex, 16);
		}

		if(colorIdx != -1)
		{
			CircleButtonV2 cb = colorButtons.get(colorIdx);
			if(!cb.isChecked())
			{
				cb.setCheck(true);
			}
		}

		if(textureIdx != -1)
		{
			CircleButtonV2 cb2 = colorButtons2.get(textureIdx);
			if(!cb2.isChecked())
			{
				cb2.setCheck(true);
			}
		}

		// Texture index 0 means no texture, so only the palette colour applies. The texture tables
		// below are read at textureIdx - 1 to skip that slot.
		if(textureIdx == 0 || textureIdx == -1)
		{
			if(colorIdx != -1)
			{
				colorBg = colorValues[colorIdx];
				if(!isTextColorChanged && colorIdx != previousColor)
				{
					String[] colorArray = colorHexList[colorIdx].split(",");
					fontColor = colorArray[textureIdx];
				}
			}
		}
		else
		{
			if(colorIdx == -1)
			{
				effStr = stringValues[0][textureIdx - 1];
				effAlpha = floatValues[0][textureIdx - 1];
			}
			else
			{
				colorBg = colorValues[colorIdx];
				if(!isTextColorChanged && colorIdx != previousColor)
				{
					// The palette entry may separate its values with ASCII or full-width commas;
					// either is accepted.
					fontColor = colorHexList[colorIdx].split("(,)|(，)")[textureIdx - 1];
				}
				effStr = stringValues[colorIdx][textureIdx - 1];
				effAlpha = floatValues[colorIdx][textureIdx - 1];
			}
			// This holds a drawable resource id, not a position. A value of 0 is turned into -1
			// below, so callers see -1 as "no texture".
			wenliIndex = textureDrawableIds[textureIdx];
		}

		HashMap<String, Object> currentPageInfo = new HashMap<>();
		// This uses the same 0 to -1 rule as ColorAndWenliTask.applyResult, so both paths hand the
		// page the same "no texture" value.
		if(wenliIndex == 0)
		{
			wenliIndex = -1;
		}
		currentPageInfo.put("wenliIndex", wenliIndex);
		currentPageInfo.put("colorBg", colorBg);
		currentPageInfo.put("effAlpha", effAlpha);
		currentPageInfo.put("effStr", effStr);
		currentPageInfo.put("fontColor", fontColor);
		return currentPageInfo;
	}

	private HashMap<String, Object> applyStyleColors(StyleBean bean)
	{
		// The old palette check is cleared first, so at most one colour button stays checked after
		// the style is matched.
		if(selectedColorIndex != -1)
		{
			CircleButtonV2 cb = colorButtons.get(selectedColorIndex);
			selectedColorIndex = -1;
			cb.setCheck(false);
		}

		if(bean.bgcolor != null && !bean.bgcolor.equals("none"))
		{
			String hex = bean.bgcolor;
			int color = 0;
			if(hex.length() == 8)
			{
				color = Integer.parseInt(hex, 16);
			}
			else
			{
				color = 0xff000000 | Integer.parseInt(hex, 16);
			}

			// Only an exact ARGB match with a palette entry selects a button. A colour outside the
			// palette is still kept in customColorHex, with no button checked.
			for(int i = 0; i < colorValues.length; i++)
			{
				if(color == colorValues[i])
				{
					selectedColorIndex = i;
					bgIndex = i;
					break;
				}
			}

			customColorHex = hex;
			if(selectedColorIndex != -1)
			{
				CircleButtonV2 cb = colorButtons.get(selectedColorIndex);
				cb.setCheck(true);
			}
		}

		if(selectedColorIndex2 != -1)
		{
			CircleButtonV2 cb2 = colorButtons2.get(selectedColorIndex2);
			selectedColorIndex2 = -1;
			cb2.setCheck(false);
		}

		// Applying a style always resets the texture to slot 0, which means no texture.
		selectedColorIndex2 = 0;
		CircleButtonV2 cb2 = colorButtons2.get(selectedColorIndex2);
		cb2.setCheck(true);

		// A pending colour or texture load is cancelled so its result cannot overwrite the style
		// just applied.
		if(colorTask != null)
		{
			colorTask.cancel(true);
			colorTask = null;
		}

		// The selection is mirrored into the static TextTempInfo so it outlives this page
		// instance. This method always returns null.
		TextTempInfo.colorIndex = selectedColorIndex;
		TextTempInfo.wenliIndex = selectedColorIndex2;
		TextTempInfo.bgColorIndex = bgIndex;
		TextTempInfo.bgColorHex = customColorHex;
		TextTempInfo.textColorChanged = false;
		TextTempInfo.isReset = false;
		return null;
	}

	public void setImages(RotationImg[] infos, PolygonImageInfoV2[] poly, StyleBean styleBean, PolygonTemplate template, int colorIndex, int textureIndex,
			int bgIndex2, String customColorHex2, boolean isChanged2)
	{
		if(infos != null && infos.length > 0)
		{
			int i = 0;
			// Every picture is checked before any state is touched. One missing file sends the
			// user home and leaves the page unchanged.
			for(int m = infos.length; i < m; i++)
			{
				if(infos[i].pic == null || (!(new File(infos[i].pic).exists())))
				{
					Toast.makeText(getContext(), "图片不存在，返回主页", Toast.LENGTH_LONG).show();
					MainActivity.instance.goHome();
					return;
				}
			}

			if(styleBean.templatePreview.getTheme().intValue() == 0 || styleBean.templatePreview.getTheme().intValue() == 1
					|| styleBean.templatePreview.getTheme().intValue() == 2 || styleBean.templatePreview.getTheme().intValue() == 4 || styleBean.templatePreview.getTheme().intValue() == 5)
			{
				pageType2 = 16385;
			}
			else if(styleBean.templatePreview.getTheme().intValue() == 3)
			{
				pageType2 = 16387;
			}
			this.rotationImages = infos;
			this.styleBean = styleBean;
			imageCount = infos.length;
			File file = new File(FileUtils.getSdcardPath() + "PocoJane/appdata/Resource/ShareHead/pocouser.img");
			File file2 = new File(FileUtils.getSdcardPath() + "PocoJane/appdata/Resource/ShareHead/sina.img");
			File file3 = new File(FileUtils.getSdcardPath() + "PocoJane/appdata/Resource/ShareHead/qzone.img");
			// The header image is picked in fixed order: pocouser, then sina, then qzone, then the
			// bundled default drawable.
			if(file.exists())
				template.header_pic = file.getPath();
			else if(file2.exists())
				template.header_pic = file2.getPath();
			else if(file3.exists())
				template.header_pic = file3.getPath();
			else
				template.header_pic = cn.garmevio.jane.R.drawable.default_user_header;

			this.template = template;
			selectedColorIndex = colorIndex;
			selectedColorIndex2 = textureIndex;
			this.bgIndex = bgIndex2;
			this.customColorHex = customColorHex2;
			// Only a true value is copied, so a false argument leaves an earlier text colour
			// change in place.
			if(isChanged2)
			{
				this.isTextColorChanged = isChanged2;
			}
			TextTempInfo.colorIndex = colorIndex;
			TextTempInfo.wenliIndex = textureIndex;

			TextTempInfo.bgColorIndex = bgIndex2;

			// customColorHex was set from customColorHex2 just above, so this is the value that
			// was passed in.
			TextTempInfo.bgColorHex = customColorHex;

			TextTempInfo.textColorChanged = isChanged2;
			TextTempInfo.isReset = false;
			isFromDraft = false;
			currentPath = null;
			if(styleBean != null && styleBean.maskFgPic != null)
			{
				String path = styleBean.maskFgPic.get("" + imageCount);

				if(path != null && !path.equals("") && !path.equals("none") && !path.contains("none"))
				{
					currentPath = path;
				}
			}
			setSelectPage(pageType2, poly);
			reportStatistics();
			PLog.verbose("startby", "setImage() --OK");
		}
		else
		{
			Toast.makeText(getContext(), "图片不存在，返回主页", Toast.LENGTH_LONG).show();
			MainActivity.instance.goHome();
		}
	}

	public void setKey(String key)
	{
		this.busyKey = key;
	}

	public void startWithImages(RotationImg[] infos, StyleBean styleBean)
	{
		if(infos == null || infos.length <= 0)
		{
			PLog.verbose("startby", "infos == null || infos.length <= 0 ");
			Toast.makeText(getContext(), "图片不存在，返回主页", Toast.LENGTH_LONG).show();
			MainActivity.instance.goHome();
			return;
		}

		for(int i = 0; i < infos.length; i++)
		{
			if(infos[i].pic == null || (!(new File(infos[i].pic).exists())))
			{
				PLog.verbose("startby", "infos[i].pic == null || !(new File(infos[i].pic).exists()");
				Toast.makeText(getContext(), "图片不存在，返回主页", Toast.LENGTH_LONG).show();
				MainActivity.instance.goHome();
				return;
			}
		}

		// Draft restore runs only when the reset flag is set and a draft is being edited. The
		// draft is nulled afterwards so it is applied once, and setSelectPage is skipped on this
		// path.
		if(styleBean.templatePreview.draft != null && TextTempInfo.isReset && DraftBoxData.isEditingDraft)
		{
			DraftBoxData.currentDraftKey = styleBean.templatePreview.draft.key;
			// 启动草稿箱
			applyStyle(styleBean, styleBean.templatePreview.draft.key);
			selectedColorIndex = TextTempInfo.colorIndex;
			selectedColorIndex2 = TextTempInfo.wenliIndex;
			bgIndex = TextTempInfo.bgColorIndex;
			customColorHex = TextTempInfo.bgColorHex;
			isTextColorChanged = TextTempInfo.textColorChanged;
			styleBean.templatePreview.draft = null;
			return;
		}

		if(styleBean.templatePreview.getTheme().intValue() == 0 || styleBean.templatePreview.getTheme().intValue() == 1
				|| styleBean.templatePreview.getTheme().intValue() == 2 || styleBean.templatePreview.getTheme().intValue() == 4 || styleBean.templatePreview.getTheme().intValue() == 5)
		{
			pageType2 = 16385;
		}
		else if(styleBean.templatePreview.getTheme().intValue() == 3)
		{
			pageType2 = 16387;
		}
		this.styleBean = styleBean;
		this.rotationImages = infos;
		imageCount = infos.length;
		isFromDraft = true;
		PLog.verbose("startby", "isStart = true;");
		// Colour and texture state is restored from TextTempInfo only when it was not reset, so
		// choices carry over when the page is re-entered.
		if(!TextTempInfo.isReset)
		{
			selectedColorIndex = TextTempInfo.colorIndex;
			selectedColorIndex2 = TextTempInfo.wenliIndex;
			bgIndex = TextTempInfo.bgColorIndex;
			customColorHex = TextTempInfo.bgColorHex;
			isTextColorChanged = TextTempInfo.textColorChanged;
		}

		currentPath = null;
		if(styleBean != null && styleBean.maskFgPic != null)
		{
			String path = styleBean.maskFgPic.get("" + imageCount);

			if(path != null && !path.equals("") && !path.equals("none") && !path.contains("none"))
			{
				currentPath = path;
			}
		}
		reportStatistics();
		setSelectPage(pageType2, null);
	}

	private void reportStatistics()
	{
		String data = BusinessResource.getInstance(getContext()).getEditShowTj(busyKey);
		PLog.verbose("LLLLL", "编辑页统计TjShow" + data);
		reportUrl(data);
		data = BusinessResource.getInstance(getContext()).getEditShowTjUrl(busyKey);
		PLog.verbose("LLLLL", "编辑页统计TjShow" + data);
		reportUrl(data);
	}

	private void reportUrl(String urlValue)
	{
		// A value containing "http" is sent as a URL. Any other non-empty value is logged as an
		// event name.
		if(urlValue != null && urlValue.length() > 0 && !urlValue.equals(""))
		{
			if(urlValue.contains("http"))
			{
				TongJi.sendUrl(urlValue);
			}
			else
			{
				TongJi.addEvent(urlValue);
			}
		}
	}

	public boolean onActivityKeyDown(int arg0, KeyEvent arg1)
	{
		return false;
	}

	public boolean onActivityKeyUp(int arg0, KeyEvent arg1)
	{
		return false;
	}

	public boolean dispatchKeyEventPreIme(KeyEvent event)
	{
		return super.dispatchKeyEventPreIme(event);
	}

	public void setRotationImgs(RotationImg[] infos)
	{
		rotationImages = infos;
	}

	public void changeAllColor(String colorString, boolean isSave)
	{
		// The cast must match pageType: 16387 pages are JionPage and 16385 pages are PolygonPage.
		if(pageType == 16387)
		{
			JionPage page = (JionPage) currentPage;
			page.puzzleView.textView.setChangeAllColor(colorString);
		}
		else if(pageType == 16385)
		{
			PolygonPage page = (PolygonPage) currentPage;
			page.puzzleView.textView.setChangeAllColor(colorString);
		}

		// Every text block is flagged, so the next render changes only its colour.
		for(int i = 0; i < template.textInfos.size(); i++)
		{
			template.textInfos.get(i).mJustChangeColor = true;
		}
		TextTempInfo.allTextColor = colorString;
		if(isSave)
		{
			currentPage.saveDraft();
		}
		// A global colour overrides per-text edits, so the changed flag is cleared here and in
		// TextTempInfo.
		isTextColorChanged = false;
		TextTempInfo.textColorChanged = isTextColorChanged;
	}

	private Bitmap captureScreen()
	{
		Bitmap screenBitmap = null;
		Activity act = (Activity) getContext();
		// 获取屏幕
		screenBitmap = ScreenCutUtils.takeScreenShot(act);
		return screenBitmap;
	}

	private Bitmap captureBottomPortion()
	{
		Bitmap screenBitmap = null;
		Bitmap resultBitmap = null;
		Activity act = (Activity) getContext();
		// 获取屏幕
		screenBitmap = ScreenCutUtils.takeScreenShot(act);
		if(screenBitmap == null)
		{
			resultBitmap = null;
		}
		else
		{
			// 截取屏幕下方的面板区域
			int targetHeight = Constant.bottomBarHeight + Constant.bottomPanelHeight;
			// Only the bottom bar plus the panel height is kept. The full screenshot is then
			// recycled, since only the crop is returned.
			resultBitmap = Bitmap.createBitmap(screenBitmap, 0, screenBitmap.getHeight() - targetHeight, screenBitmap.getWidth(),
					Constant.bottomBarHeight + Constant.bottomPanelHeight);

			if(screenBitmap != null && !screenBitmap.isRecycled())
			{
				screenBitmap.recycle();
				screenBitmap = null;
			}
		}
		return resultBitmap;
	}

	private Bitmap captureBottom38Portion()
	{
		Bitmap screenBitmap = null;
		Bitmap resultBitmap = null;
		Activity act = (Activity) getContext();
		// 获取屏幕
		screenBitmap = ScreenCutUtils.takeScreenShot(act);
		if(screenBitmap == null)
		{
			resultBitmap = null;
		}

		else
		{
			// 截取下方38%的界面
			resultBitmap = Bitmap.createBitmap(screenBitmap, 0, screenBitmap.getHeight() - (int) (screenBitmap.getHeight() * 0.38),
					screenBitmap.getWidth(), (int) (screenBitmap.getHeight() * 0.38));
			if(screenBitmap != null && !screenBitmap.isRecycled())
			{
				screenBitmap.recycle();
				screenBitmap = null;
			}
		}
		return resultBitmap;
	}

	private void recycleBitmaps()
	{
		if(bgBitmap != null && !bgBitmap.isRecycled())
		{
			bgBitmap.recycle();
			bgBitmap = null;
		}
		if(cachedBitmapB != null && !cachedBitmapB.isRecycled())
		{
			cachedBitmapB.recycle();
			cachedBitmapB = null;
		}
		if(backgroundLayout != null)
		{
			// The background drawable is detached before the bitmaps are recycled, so the layout
			// never draws a recycled bitmap.
			backgroundLayout.setBackgroundDrawable(null);
		}
		if(backgroundBitmap != null && !backgroundBitmap.isRecycled())
		{
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		if(backgroundBitmap2 != null && !backgroundBitmap2.isRecycled())
		{
			backgroundBitmap2.recycle();
			backgroundBitmap2 = null;
		}
		textEditor.bindTemplate((PolygonTemplate) null, (Rect) null);
	}

	/**
	 * Params, in order: texture resource id, background colour, effect string, effect strength,
	 * thumbnail width and thumbnail height.
	 */
	private class ColorAndWenliTask extends AsyncTask
	{
		int mWenliIndex = -1, mColorBg = -1;	// 默认纹理和颜色的键值
		float mDefaultEffAlpha = 1.0f; // 纹理缩放系数
		String mEffStr = null;
		float mEffAlpha = -1; // 纹理叠加特效默认的程度

		@Override
		protected Object doInBackground(Object... params)
		{
			return loadBitmaps(params);
		}

		@Override
		protected void onPostExecute(Object result)
		{
			applyResult((HashMap<String, Bitmap>) result);
		}

		protected HashMap<String, Bitmap> loadBitmaps(Object... params)
		{
			Bitmap mixBitmap = null;
			mWenliIndex = (Integer) params[0];
			mColorBg = (Integer) params[1];
			mEffStr = (String) params[2];
			mEffAlpha = (Float) params[3];

			int thumX = (Integer) params[4];
			int thumY = (Integer) params[5];

			HashMap<String, Bitmap> bmps = new HashMap<String, Bitmap>();
			if(mWenliIndex != -1 && mWenliIndex != 0)// 有纹理
			{
				// 计算缩放系数
				BitmapFactory.Options op = new BitmapFactory.Options();
				op.inJustDecodeBounds = true;
				// This decodes bounds only, to learn the texture's full width without allocating
				// it.
				BitmapFactory.decodeResource(getContext().getResources(), mWenliIndex, op);
				int originImgWidth = op.outWidth;
				int mixBmpStand = thumX > thumY ? thumX : thumY;
				// The texture is decoded at half the larger thumbnail side, so a 1080x1440
				// thumbnail decodes at 720.
				mixBmpStand = mixBmpStand / 2;

				XqBitmap bitmap = XqBitmapManager.decodeResource(className, getContext(), mWenliIndex, mixBmpStand);

				if(bitmap != null && bitmap.bitmap != null)
				{
					int mixBmpWidth = bitmap.bitmap.getWidth();
					int mixBmpHeight = bitmap.bitmap.getHeight();
					if(mixBmpWidth != 0 && (float) originImgWidth / mixBmpWidth != 0)
					{
						// This is the full width divided by the decoded width, so 1024 / 512 gives
						// 2.0. It stays 1.0 if the decode fails.
						mDefaultEffAlpha = (float) originImgWidth / mixBmpWidth;
					}
					XqBitmap bitmapColor = buildColorBitmap(mColorBg, mixBmpWidth, mixBmpHeight);
					mixBitmap = MakeMixAndEffect.makeMix(bitmapColor.bitmap, bitmap.bitmap, 0, mEffStr, mEffAlpha);
					// The texture is fully released only when the mix produced a separate bitmap.
					// If the mix reused it, it is released without recycling.
					if(bitmap != null && bitmap.bitmap != null && !bitmap.bitmap.isRecycled() && mixBitmap != null && !mixBitmap.equals(bitmap.bitmap))
					{
						XqBitmapManager.release(bitmap, true);
					}
					else
					{
						XqBitmapManager.release(bitmap, false);
					}
					if(bitmapColor != null && bitmapColor.bitmap != null && !bitmapColor.bitmap.isRecycled() && mixBitmap != null && !mixBitmap.equals(bitmapColor.bitmap))
					{
						XqBitmapManager.recycle(bitmapColor);
					}
					else
					{
						XqBitmapManager.release(bitmapColor, false);
					}
				}
				// If the texture decode failed, mixBitmap is still null here, and the mask is
				// built without a texture.
				Bitmap maskBitmap = buildMaskedBitmap(currentPath, mColorBg, mixBitmap, mDefaultEffAlpha, thumX, thumY);

				bmps.put("mixBmp", mixBitmap);
				bmps.put("maskBmp", maskBitmap);
			}
			else
			{
				bmps.put("maskBmp", buildMaskedBitmap(currentPath, mColorBg, null, mDefaultEffAlpha, thumX, thumY));
			}

			return bmps;
		}

		protected void applyResult(HashMap<String, Bitmap> result)
		{
			Bitmap mixBmp = result.get("mixBmp");
			Bitmap maskBmp = result.get("maskBmp");
			HashMap<String, Object> currentPageInfo = new HashMap<String, Object>();
			// This runs on the UI thread after loading. No font colour is passed here, unlike
			// buildColorMap.
			if(mWenliIndex == 0)
			{
				mWenliIndex = -1;
			}
			currentPageInfo.put("wenliIndex", mWenliIndex);
			currentPageInfo.put("colorBg", mColorBg);
			currentPageInfo.put("effAlpha", mEffAlpha);
			currentPageInfo.put("effStr", mEffStr);
			currentPage.setColorAndWenli(currentPageInfo, mixBmp, mDefaultEffAlpha, maskBmp);
			super.onPostExecute(result);
		}
	}
}
