package cn.garmevio.business.puzzle;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.DraftBox.DraftBoxData;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.image.filter;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.pageModelList.ThumbItem;
import cn.garmevio.pagePhotoPicker.ImageStore;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.puzzle.PolygonTemplate;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.puzzle.WatermatkEditText;
import cn.garmevio.puzzle.utils.ShapeUtils;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.textPage.OnInputListener;
import cn.garmevio.transitions.SlibTransAnimation;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.CircleButtonV2;
import com.nostra13.universalimageloader.core.imageaware.ImageViewX;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class BusinessPuzzlesPage extends FrameLayout implements IPage
{
	private static final long LAYOUT_PROCESS_RATIO = 20L;

	public static int defaultTextState = 0;
	public static int defaultSelectState = 0;
	public static int pageType2 = 0x4001;

	private String className = this.getClass().getName();
	private Context context;
	private int selectedColorIndex;
	private int selectedColorIndex2;
	private BasePage currentPage;
	private FrameLayout bottomLayout;
	private Bitmap bgBitmap;
	public boolean isSaving;
	private ArrayList<CircleButtonV2> colorButtons;
	private ArrayList<CircleButtonV2> colorButtons2;

	private ImageViewX backButton;
	private TextView titleText;

	private String customColorHex;
	private Bitmap cachedBitmapB;
	private RotationImg[] rotationImages;
	private int pageType;
	private boolean isFromDraft;
	private Handler mainHandler;
	private PolygonImageInfoV2[] imageInfos;
	private int imageCount;
	private String busyKey;
	private RelativeLayout textInputLayout;
	private WatermatkEditText textEditor;
	OnInputListener inputListener;
	private int colorIndex;
	private int canvasWidth;
	private int canvasHeight;
	private Bitmap backgroundBitmap2;
	private boolean isJionReady;
	private boolean isTextColorChanged;
	Calendar calendar;

	//回调
	private PolygonPage.OnPolyCompleteLoadImage polyLoadListener;
	private JionPage.OnJionCompleteLoadImage jionLoadListener;
	private JionPage.ColorBarCallback jionColorBarCallback;
	private PolygonPage.ColorBarCallback polyColorBarCallback;
	private BasePage.Callback saveCallback;
	private StyleBean styleBean;
	private PolygonTemplate template;
	private int bgIndex;
	private String currentPath;
	private ThumbItem.Listener thumbListener;

	/**
	 * Builds a targetWidth x targetHeight bitmap: a fill colour or a tiled background bitmap, then
	 * blended with the mask at path. The caller owns the returned bitmap. The mask is always
	 * recycled here.
	 */
	public Bitmap buildMaskedBitmap(String path, int backgroundColor, Bitmap backgroundBitmap, float scale, int targetWidth, int targetHeight)
	{
		XqBitmap maskBitmap = null;

		int lastWidth;
		if(path != null)
		{
			// The current page is recycled before decoding, so currentPage must be non-null
			// whenever path is given.
			this.currentPage.onRecycle();

			// The longer target side; a decoded mask wider than this is shrunk to it before the
			// exact-size scale below.
			lastWidth = targetWidth > targetHeight ? targetWidth : targetHeight;

			// Paths under the app storage path are read from disk; any other path is opened as an
			// asset name.
			if(path.contains(FileUtils.getStoragePath()))
			{
				maskBitmap = XqBitmapManager.decodeFile(className, path, targetWidth, targetHeight);
			}
			else
			{
				AssetManager manager = getContext().getAssets();
				InputStream inputStream = null;
				try
				{
					inputStream = manager.open(path);
					maskBitmap = XqBitmapManager.decodeStream(className, inputStream, targetWidth, targetHeight);
					if(inputStream != null)
					{
						inputStream.close();
					}
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
			if(maskBitmap != null && maskBitmap.bitmap != null)
			{
				if(maskBitmap.bitmap.getWidth() > lastWidth)
				{
					Bitmap newBitmap = Utils.scaleBitmap(maskBitmap.bitmap, lastWidth);
					// The old wrapper is recycled after scaling, so only the scaled copy stays
					// owned.
					XqBitmapManager.recycle(maskBitmap);
					maskBitmap = XqBitmapManager.wrap(className, newBitmap);
				}
			}
		}
		else
		{
			XqBitmapManager.recycle(null);
			maskBitmap = null;
		}

		Bitmap resultBitmap = null;
		if(maskBitmap != null && (maskBitmap == null || maskBitmap.bitmap != null))
		{
			// A zero width or height skips drawing, and null is returned.
			if(targetWidth != 0 && targetHeight != 0)
			{
				// The mask is brought to the exact target size before blending. If scaling returns
				// null, the unscaled mask is kept.
				if(maskBitmap.bitmap.getWidth() != targetWidth || maskBitmap.bitmap.getHeight() != targetHeight)
				{
					XqBitmap tmp = XqBitmapManager.scale(className, maskBitmap.bitmap, targetWidth, targetHeight, true);
					if(tmp != null)
					{
						XqBitmapManager.recycle(maskBitmap);
						maskBitmap = tmp;
					}
				}

				resultBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
				if(resultBitmap != null)
				{
					PaintFlagsDrawFilter paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
					Canvas canvas = new Canvas(resultBitmap);
					canvas.setDrawFilter(paintFlagsDrawFilter);
					if(backgroundBitmap == null || backgroundBitmap.isRecycled())
					{
						canvas.drawColor(backgroundColor == Color.WHITE ? Color.WHITE : backgroundColor);
					}
					else
					{
						if(pageType2 == 0x4001)
						{
							// The tile scale follows the longer target side over 2048. A 1536x1024
							// target gives d = 0.75, so with scale 1 a 200x200 tile is drawn at
							// 150x150 and the grid steps by 150.
							float d = (targetWidth > targetHeight ? targetWidth : targetHeight)/2048f;

							int paddingWidth = (int)(backgroundBitmap.getWidth() * scale * d);
							int paddingHeight = (int)(backgroundBitmap.getHeight() * scale * d);
							// Ceiling division, so a partial tile still covers the right and
							// bottom edges. For example, a target 1000 wide with 300-pixel tiles
							// gives (1000 + 299) / 300 = 4 columns.
							int countWidth = (targetWidth + paddingWidth - 1)/paddingWidth;
							int countHeight = (targetHeight + paddingHeight - 1)/paddingHeight;
							Matrix mtx = new Matrix();
							for(int i = 0; i < countHeight; i++)
							{
								for(int j = 0; j < countWidth; j++)
								{
									// The matrix is rebuilt for each tile. The scale is applied
									// first, then postTranslate moves the scaled tile to its grid
									// cell, so offsets are in output pixels and do not accumulate.
									mtx.reset();
									mtx.setScale(scale*d, scale*d);
									//移动Matrix
									mtx.postTranslate((float)(j*paddingWidth), (float)(i*paddingHeight));
									canvas.drawBitmap(backgroundBitmap, mtx, null);
								}
							}
						}
						else if(pageType2 == 0x4003)
						{
							int originWidth = 768;
							float factor = (float)targetWidth/originWidth;
							Matrix mtx = new Matrix();
							mtx.setScale(factor, factor);
							XqBitmapManager.transform(className, backgroundBitmap, factor, mtx, Bitmap.Config.ARGB_8888);
						}
					}
					// The mask is recycled on both branches; only resultBitmap leaves this method.
					if(maskBitmap == null || maskBitmap.bitmap == null || resultBitmap == null || resultBitmap.isRecycled())
					{
						XqBitmapManager.recycle(maskBitmap);
					}
					else
					{
						PLog.print("Mask", "调用底层");
						filter.maskBlend(resultBitmap, maskBitmap.bitmap);
						XqBitmapManager.recycle(maskBitmap);
					}
				}
			}
		}

		// Null when path is null, the mask could not be loaded, or a target side is zero.
		return resultBitmap;
	}

	/**
	 * Returns a wrapped ARGB_8888 bitmap filled with backgroundColor, or null if allocation
	 * failed.
	 */
	private XqBitmap buildColorBitmap(int backgroundColor, int targetWidth, int targetHeight)
	{
		XqBitmap backgroundBitmap = XqBitmapManager.createBitmap(className, targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
		if(backgroundBitmap != null && backgroundBitmap.bitmap != null)
		{
			Canvas canvas = new Canvas(backgroundBitmap.bitmap);
			PaintFlagsDrawFilter paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			canvas.setDrawFilter(paintFlagsDrawFilter);
			canvas.drawColor(backgroundColor);
		}
		else
		{
			backgroundBitmap = null;
		}

		return backgroundBitmap;
	}

	private void showKeyboard()
	{
		// Posted so it runs on the UI thread after the current message. toggleSoftInput hides the
		// keyboard if it is already showing.
		this.post(new Runnable()
		{
			public void run()
			{
				InputMethodManager m = (InputMethodManager)BusinessPuzzlesPage.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if(m != null)
				{
					m.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				}
			}
		});
	}

	private void hideKeyboard()
	{
		this.post(new Runnable()
		{
			public void run()
			{
				InputMethodManager inputMethodManager = (InputMethodManager)BusinessPuzzlesPage.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(BusinessPuzzlesPage.this.getWindowToken(), 0);
			}
		});
	}

	public void save()
	{
		// isSaving is set even when the page is not ready, so later calls do nothing until the
		// flag is cleared elsewhere.
		if(!this.isSaving)
		{
			this.isSaving = true;
			if(currentPage != null && currentPage.ready == true)
			{
				recycleBitmaps();

				// The output size depends on the heap limit and the template ratio; see
				// getPhotoSize.
				int maxBitmapSize = getPhotoSize(); //模板合成图尺寸
				if(pageType2 == 0x4001)
				{
					currentPage.setup(maxBitmapSize, selectedColorIndex, selectedColorIndex2, bgIndex, customColorHex, isTextColorChanged, busyKey);
				}
				else if(pageType2 == 0x4003)
				{
					currentPage.setup(maxBitmapSize, selectedColorIndex, selectedColorIndex2, bgIndex, customColorHex, isTextColorChanged, busyKey);
				}
				// Shared text state goes back to its defaults. With isEnabled true, a later draft
				// load through setSelectPage applies the style's own colours.
				cn.garmevio.puzzle.TextTempInfo.selectedIndex = -1;
				cn.garmevio.puzzle.TextTempInfo.editIndex = -1;
				cn.garmevio.puzzle.TextTempInfo.styleIndex = -1;
				cn.garmevio.puzzle.TextTempInfo.selectedFont = null;
				cn.garmevio.puzzle.TextTempInfo.isEditing = true;
				cn.garmevio.puzzle.TextTempInfo.isEnabled = true;
			}
			TongJi.add("拼图制作/右上角保存按钮");
		}
	}

	public void applyStyle(StyleBean bean, String id)
	{
		// Themes 0, 1, 2, 4 and 5 select the polygon page and theme 3 the join page. Any other
		// theme leaves pageType2 unchanged, and loadDraft may still override it from the draft
		// name.
		if(bean.templatePreview.getTheme() == 0 ||
				bean.templatePreview.getTheme() == 1 ||
				bean.templatePreview.getTheme() == 2 ||
				bean.templatePreview.getTheme() == 4 ||
				bean.templatePreview.getTheme() == 5)
		{
			pageType2 = 0x4001;
		}
		else if(bean.templatePreview.getTheme() == 3)
		{
			pageType2 = 0x4003;
		}
		this.styleBean = bean;

		isFromDraft = false;

		// The previous colour buttons are unchecked and the indices reset to -1. loadDraft then
		// overwrites the indices from the draft.
		if(selectedColorIndex != -1)
		{
			CircleButtonV2 btn1 = colorButtons.get(selectedColorIndex);
			selectedColorIndex = -1;
			btn1.setCheck(false);
		}
		if(selectedColorIndex2 != -1)
		{
			CircleButtonV2 btn2 = colorButtons2.get(selectedColorIndex2);
			selectedColorIndex2 = -1;
			btn2.setCheck(false);
		}

		// loadDraft may override pageType2 from the draft name and rebuilds rotationImages,
		// imageInfos and template, so it must run before imageCount and setSelectPage read them.
		loadDraft(bean, id);

		imageCount = rotationImages.length;
		currentPath = null;
		if(bean != null && bean.maskFgPic != null)
		{
			// The foreground mask is looked up by image count as a string key, e.g. 3 images use
			// key "3". An empty value or any value containing "none" leaves currentPath null.
			String path = bean.maskFgPic.get("" + imageCount);
			if(path != null && !path.equals("") && !path.equals("none") && !path.contains("none"))
			{
				currentPath = path;
			}
		}

		setSelectPage(pageType2, imageInfos);
		// Slot 0 of the page params is replaced with the draft's image paths and rotations.
		Object[] obj = MainActivity.instance.getPageParams(5);
		if(obj != null)
		{
			obj[0] = null;
			ImageStore.ImageInfo[] datas = new ImageStore.ImageInfo[rotationImages.length];
			for(int i = 0; i < rotationImages.length; ++i)
			{
				datas[i] = new ImageStore.ImageInfo();
				datas[i].path = rotationImages[i].pic;
				datas[i].rotation = rotationImages[i].rotation;
			}
			obj[0] = datas;
		}
	}

	/**
	 * Restores page state from the draft whose id matches. Only the first entry of its dataList is
	 * used. Several draft fields carry other values here; for example, createTime and updateTime
	 * hold the two colour indices and type holds bgIndex. Numeric fields are parsed from strings,
	 * so a non-numeric value throws NumberFormatException.
	 */
	private void loadDraft(StyleBean bean, String id)
	{
		DraftBoxData.DraftData draftData = null;
		for(int i = 0; i < DraftBoxData.saveDataList.size(); i++)
		{
			if(DraftBoxData.saveDataList.get(i).id.equals(id))
			{
				draftData = DraftBoxData.saveDataList.get(i).dataList.get(0);
				break;
			}
		}

		String modelID = draftData.cover;
		if(draftData.name.equals("WAG"))
		{
			pageType2 = 0x4001;
		}
		else if(draftData.name.equals("JOIN"))
		{
			pageType2 = 0x4003;
		}

		this.styleBean = bean;

		rotationImages = new RotationImg[draftData.imgs.size()];
		for(int count = 0; count < draftData.imgs.size(); count++)
		{
			int rotation = Integer.parseInt(draftData.imgs.get(count).rotation);
			String path = draftData.imgs.get(count).path;
			rotationImages[count] = new RotationImg();
			rotationImages[count].rotation = rotation;
			rotationImages[count].pic = path;
		}

		PolygonTemplate polygonTemplate = null;
		currentPage = null;

		if(pageType2 == 0x4001)
		{
			currentPage = new PolygonPage(getContext());
			((PolygonPage) currentPage).pageCount = draftData.imgs.size();
			polygonTemplate = ((PolygonPage) currentPage).loadTemplate(bean);
		}
		else if(pageType2 == 0x4003)
		{
			currentPage = new JionPage(getContext());
			((JionPage)currentPage).imageCount = draftData.imgs.size();
			polygonTemplate = ((JionPage)currentPage).loadTemplate(bean);
		}
		currentPage = null;
		imageInfos = new PolygonImageInfoV2[draftData.imgs.size()];

		// imageInfos is sized by the draft image count but filled per template polygon. The
		// template must have at least as many polygons as the draft has images, and no more, or
		// the indexing here or in the next loop fails.
		for(int i = 0; i < polygonTemplate.polygons.size(); i++)
		{
			imageInfos[i] = new PolygonImageInfoV2();
			imageInfos[i].vertices = polygonTemplate.polygons.get(i);
		}

		for(int count = 0; count < draftData.imgs.size(); count++)
		{
			imageInfos[count].image = new RotationImg();
			String path = draftData.imgs.get(count).path;
			imageInfos[count].image.pic = path;
			imageInfos[count].image.rotation = Integer.parseInt(draftData.imgs.get(count).rotation);
			// Polygon vertices are scaled to the draft width and height, and the bounds are taken
			// from the scaled points.
			Point[] ss = cn.garmevio.puzzle.utils.ShapeUtils.scalePoints(imageInfos[count].vertices, draftData.width, draftData.height);
			imageInfos[count].bounds = ShapeUtils.getBounds(ss);
			imageInfos[count].selectedIndex = Integer.parseInt(draftData.imgs.get(count).selectedIndex);
			imageInfos[count].layerIndex = draftData.imgs.get(count).layerIndex;
			imageInfos[count].effectIndex = Integer.parseInt(draftData.imgs.get(count).effectIndex);
			imageInfos[count].effectAlpha = Integer.parseInt(draftData.imgs.get(count).effectAlpha);
			imageInfos[count].rotation = Integer.parseInt(draftData.imgs.get(count).turnAngle);
			imageInfos[count].scale = Float.parseFloat(draftData.imgs.get(count).scale);
			imageInfos[count].borderRatio = Float.parseFloat(draftData.imgs.get(count).borderRatio);
			// Only "1" or "0" sets the lock; any other value leaves the default.
			if(draftData.imgs.get(count).locked.equals("1"))
			{
				imageInfos[count].isLocked = true;
			}
			else if(draftData.imgs.get(count).locked.equals("0"))
			{
				imageInfos[count].isLocked = false;
			}
		}

		template = polygonTemplate;
		template.clrBackground = draftData.status;
		template.tempDataA = draftData.musicPath;
		template.tempDataB = draftData.filterName;
		template.pic_Size = Float.parseFloat(draftData.frame);
		template.waterColor = draftData.background;
		if(draftData.sticker.equals("1"))
		{
			template.memoryTextAlign = true;
		}
		else if(draftData.sticker.equals("0"))
		{
			template.memoryTextAlign = false;
		}
		// The draft must not hold more texts than the template has textInfos.
		for(int i = 0; i < draftData.texts.size(); i++)
		{
			template.textInfos.get(i).FontColor = draftData.texts.get(i).fontColor;
			template.textInfos.get(i).Font = draftData.texts.get(i).font;
			template.textInfos.get(i).saveTextAlign = draftData.texts.get(i).textAlign;
			template.textInfos.get(i).lineSpace = Integer.parseInt(draftData.texts.get(i).lineSpace);
			template.textInfos.get(i).saveStr = draftData.texts.get(i).text;
			template.textInfos.get(i).DefaultSize = Float.parseFloat(draftData.texts.get(i).fontSize);
			template.textInfos.get(i).isSizeChenged = true;
			if(draftData.texts.get(i).downFont.equals("1"))
			{
				template.textInfos.get(i).downFont = true;
			}
			else
			{
				template.textInfos.get(i).downFont =false;
			}

		}
		if(draftData.fontName != null)
		{
			// A fontName containing a dot is used as the header image path; otherwise the default
			// header drawable is used.
			if(draftData.fontName.contains("."))
			{
				template.header_pic = draftData.fontName;
			}
			else
			{
				template.header_pic = cn.garmevio.jane.R.drawable.default_user_header;
			}
		}
		if(draftData.sourcePath.equals("1"))
		{
			template.isEffDefault = true;
		}
		else if(draftData.sourcePath.equals("0"))
		{
			template.isEffDefault = false;
		}
		template.effDefaultIndex = Integer.parseInt(draftData.thumbPath);
		template.effAlph = Integer.parseInt(draftData.extra);
		template.maskFgPic = draftData.note;
		bgIndex = Integer.parseInt(draftData.type);
		customColorHex = draftData.tag;
		String remark = draftData.remark;
		selectedColorIndex = Integer.parseInt(draftData.createTime);
		selectedColorIndex2 = Integer.parseInt(draftData.updateTime);
		if(remark != null && customColorHex != null)
		{
		}
		if(draftData.category.equals("1"))
		{
			isTextColorChanged = true;
		}
		else if(draftData.category.equals("0"))
		{
			isTextColorChanged = false;
		}

		// The shared text state mirrors the restored values with isEnabled false. A draft
		// therefore takes its colours from buildColorMap in setSelectPage, not from
		// applyStyleColors.
		cn.garmevio.puzzle.TextTempInfo.selectedIndex = selectedColorIndex;
		cn.garmevio.puzzle.TextTempInfo.editIndex = selectedColorIndex2;
		cn.garmevio.puzzle.TextTempInfo.styleIndex = bgIndex;
		cn.garmevio.puzzle.TextTempInfo.selectedFont = customColorHex;
		cn.garmevio.puzzle.TextTempInfo.isEditing = isTextColorChanged;
		cn.garmevio.puzzle.TextTempInfo.isEnabled = false;
	}

	/**
	 * Returns the side length of the composed output image, derived from the heap limit and the
	 * page's size ratio. Example for theme 0 with a 256 MiB heap: 268435456 / 20 / 4 = 3355443,
	 * and with f = 1 the side is sqrt(3355443) = 1831, then capped at canvasWidth. Themes 0, 1, 2,
	 * 4 and 5 need currentPage to be a PolygonPage and theme 3 a JionPage, or the cast throws.
	 */
	public int getPhotoSize()
	{
		int maxBitmapSize;
		long maxMemory = Runtime.getRuntime().maxMemory();
		if(styleBean.templatePreview.getTheme() == 0 ||
				styleBean.templatePreview.getTheme() == 1 ||
				styleBean.templatePreview.getTheme() == 4 ||
				styleBean.templatePreview.getTheme() == 2)
		{
			long size = maxMemory/LAYOUT_PROCESS_RATIO/4;
			float f = ((PolygonPage) currentPage).getPicSize();
			if(f < 1)
			{
				// For f below 1 the size is divided by f instead of multiplied, so the side grows
				// on either side of 1: f = 0.5 and f = 2 both give sqrt(2 * size).
				maxBitmapSize = (int)Math.sqrt(size/f);
			}
			else
			{
				maxBitmapSize = (int)Math.sqrt(size*f);
			}
			if(maxBitmapSize > canvasWidth)
			{
				maxBitmapSize = canvasWidth;
			}
		}
		else if(styleBean.templatePreview.getTheme() == 5)
		{
			// Themes 5 and 3 divide the heap by 24 rather than LAYOUT_PROCESS_RATIO.
			long size = maxMemory/24L/4;
			float f = ((PolygonPage) currentPage).getPicSize();
			if(f < 1)
			{
				maxBitmapSize = (int)Math.sqrt(size/f);
			}
			else
			{
				maxBitmapSize = (int)Math.sqrt(size*f);
			}
			if(maxBitmapSize > colorIndex)
			{
				maxBitmapSize = colorIndex;
			}
		}
		else if(styleBean.templatePreview.getTheme() == 3)
		{
			long size = maxMemory/24L/4;
            maxBitmapSize = (int)Math.sqrt(size*((JionPage) currentPage).getSizeRadio());
            if(maxBitmapSize > canvasHeight)
			{
				maxBitmapSize = canvasHeight;
			}
		}
		else
		{
			maxBitmapSize = 680;
		}
		return maxBitmapSize;
	}

	/**
	 * Replaces the child of bottomLayout with a new page of the given type and starts building it.
	 * If the current page is non-null and not valid, it is kept and nothing is rebuilt.
	 */
	private void setSelectPage(int type, PolygonImageInfoV2[] imgEff)
	{
		pageType = type;

		HashMap<String, Object> buildCaches;
		if(isFromDraft)
		{
			// For drafts, the colour source depends on the shared isEnabled flag; a null map means
			// the style's colours are applied instead.
			if(cn.garmevio.puzzle.TextTempInfo.isEnabled)
			{
				applyStyleColors(styleBean);
				buildCaches = null;
			}
			else
			{
				buildCaches = buildColorMap(selectedColorIndex, selectedColorIndex2, bgIndex, customColorHex);
			}

		}
		else
		{
			buildCaches = buildColorMap(selectedColorIndex, selectedColorIndex2, bgIndex, customColorHex);
		}

		if(type == 0x4001)
		{
			if(currentPage == null || currentPage.isValid())
			{
				bottomLayout.removeAllViews();
				currentPage = null;
				System.gc();
				PolygonPage polygonPage1 = new PolygonPage(getContext());
				currentPage = polygonPage1;
				(polygonPage1).setLoadListenter(polyLoadListener);
				polygonPage1.setmSelectListener(thumbListener);
				polygonPage1.setBusyKey(busyKey);
				(polygonPage1).setOpenEditTextListener(new PolygonPage.OpenEditTextInterface()
				{
					@Override
					public void onOpenEditText(final int index, final PolygonTemplate template, final Rect rect)
					{
						TongJi.add("拼图制作/进入编辑文字");
						if(textInputLayout.getVisibility() == GONE)
						{
							// Only reached while the text input is hidden, so taps while it is
							// open are ignored. The cached bitmaps are recycled before the editor
							// is shown.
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
							float distance = ((PolygonPage)currentPage).getOffsetRatio();
							// A zero offset opens the editor at once. Otherwise the editor opens
							// after the slide animation ends, posted through mainHandler so it
							// runs after the animation callback returns.
							if(distance != 0)
							{
								SlibTransAnimation.start(((PolygonPage)currentPage).puzzlesFrame, 200, new Animation.AnimationListener()
								{
									@Override
									public void onAnimationStart(Animation animation)
									{

									}

									@Override
									public void onAnimationEnd(Animation animation)
									{
										mainHandler.post(new Runnable()
										{
											@Override
											public void run()
											{
												BusinessPuzzlesPage.this.openTextEditor(template, index, rect);
											}
										});
									}

									@Override
									public void onAnimationRepeat(Animation animation)
									{

									}
								}, distance);
							}
							else
							{
								BusinessPuzzlesPage.this.openTextEditor(template, index, rect);
							}
						}
					}
				});
				polygonPage1.setColorBarCallBackListener(polyColorBarCallback);
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				currentPage.setLayoutParams(layoutParams);
				bottomLayout.addView(currentPage);
				// Drafts hide the text input and keyboard and build through makeImage. Otherwise
				// makePolygonImage uses imgEff and template.
				if(isFromDraft)
				{
					textInputLayout.setVisibility(GONE);
					hideKeyboard();
					currentPage.makeImage(rotationImages, styleBean, buildCaches, saveCallback);
				}
				else
				{
					currentPage.makePolygonImage(rotationImages, imgEff, styleBean, template, buildCaches, saveCallback);
				}
			}
		}
		else if(type == 0x4003)
		{
			if(currentPage == null || currentPage.isValid())
			{
				bottomLayout.removeAllViews();
				currentPage = null;
				System.gc();
				JionPage jionPage1 = new JionPage(getContext());
				currentPage = jionPage1;
				jionPage1.setColorBarCallBackListener(jionColorBarCallback);
				(jionPage1).setLoadListenter(jionLoadListener);
				jionPage1.setmSelectListener(thumbListener);
				jionPage1.setBusyKey(busyKey);
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				currentPage.setLayoutParams(layoutParams);
				bottomLayout.addView(currentPage);
				jionPage1.setJpOpenETListener(new JionPage.OpenJpETInterface()
				{
					@Override
					public void onOpenEditText(final int index, final PolygonTemplate template, final Rect rect)
					{
						TongJi.add("拼图制作/进入编辑文字");
						if(textInputLayout.getVisibility() == GONE)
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
							// A zero scale opens the editor directly. Otherwise checkTranslate
							// decides between an animated slide and an immediate applyTranslate
							// before the editor opens.
							float ff = ((JionPage)currentPage).computeTextScale();
							if(ff != 0)
							{
								isJionReady = ((JionPage)currentPage).puzzlesFrame.checkTranslate((int)(((JionPage)currentPage).puzzlesFrame.getHeight()*ff));
								if(isJionReady)
								{
									SlibTransAnimation.start(((JionPage)currentPage).puzzlesFrame, 200, new Animation.AnimationListener()
									{
										@Override
										public void onAnimationStart(Animation animation)
										{

										}

										@Override
										public void onAnimationEnd(Animation animation)
										{
											mainHandler.post(new Runnable()
											{
												@Override
												public void run()
												{
													BusinessPuzzlesPage.this.openTextEditor(template, index, rect);
												}
											});
										}

										@Override
										public void onAnimationRepeat(Animation animation)
										{

										}
									}, ff);
								}
								else
								{
									((JionPage)currentPage).puzzlesFrame.applyTranslate((int)(((JionPage)currentPage).puzzlesFrame.getHeight()*ff));
									BusinessPuzzlesPage.this.openTextEditor(template, index, rect);
								}
							}
							else
							{
								BusinessPuzzlesPage.this.openTextEditor(template, index, rect);
							}
						}
					}
				});
				if(isFromDraft)
				{
					textInputLayout.setVisibility(GONE);
					hideKeyboard();
					currentPage.makeImage(rotationImages, styleBean, buildCaches, saveCallback);
				}
				else
				{
					currentPage.makePolygonImage(rotationImages, imgEff, styleBean, template, buildCaches, saveCallback);
				}
			}
		}
		PLog.print("startby", "SetSelPage(int type,PolygonImageInfo[] imgEff) --OK");
	}
}
