/*
 * Renders an ordered list of puzzle entries as one long vertical canvas that can be edited. Each
 * entry's TemplateInfo is placed at an offsetHeight equal to the bottom of the entry above it.
 * Behind the entries the view tiles a background made by mixing a color with a texture, and on top
 * it draws a signature, added text and labels. setPuzzleData adds or replaces an entry and
 * updateSize lays it out. updateSize then calls loadTemplate, which prepares the entry on a worker
 * thread and starts AsynchronousLoadPicRunnable to load its pictures; that runnable ends by
 * posting message 26 back to the main-thread handler. dispatchTouchEvent gives touches first to
 * labels, then to the signature, then to added text, then to the images of the entry under the
 * finger, where they can drag, pinch, swap or tap. Output comes from createExportBitmap, which
 * replays onDraw onto a bitmap, or from createMixBitmap, which serializes every entry for the mix
 * service and blocks until that service answers.
 */
package cn.garmevio.puzzle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.DraftBox.DraftBoxData;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.clipImagePage.ClipPage;
import cn.garmevio.config.Constant;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.pagePhotoPicker.ImageStore;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.puzzle.info.PolygonCardInfo;
import cn.garmevio.puzzle.info.PolygonHeaderInfo;
import cn.garmevio.puzzle.info.PolygonImageInfo;
import cn.garmevio.puzzle.info.PolygonQRCodeInfo;
import cn.garmevio.puzzle.info.TemplateInfo;
import cn.garmevio.puzzle.info.drawAddTextInfo;
import cn.garmevio.puzzle.label.DrawLabelHelper;
import cn.garmevio.puzzle.signature.SignatureCallback;
import cn.garmevio.puzzle.signature.SignatureInfo;
import cn.garmevio.puzzleMix.parseObject.LongMixInfo;
import cn.garmevio.puzzleMix.parseObject.MixCardInfo;
import cn.garmevio.puzzleMix.parseObject.MixHeaderInfo;
import cn.garmevio.puzzleMix.parseObject.MixInfo;
import cn.garmevio.puzzleMix.parseObject.MixPolygonCardData;
import cn.garmevio.puzzleMix.parseObject.MixPolygonImageInfo;
import cn.garmevio.puzzleMix.parseObject.MixPolygonVariableFgData;
import cn.garmevio.puzzleMix.parseObject.MixPolygonWaterInfo;
import cn.garmevio.puzzleMix.parseObject.MixQRCodeInfo;
import cn.garmevio.puzzleMix.parseObject.MixShapeEx;
import cn.garmevio.puzzleMix.parseObject.MixSignatureInfo;
import cn.garmevio.puzzleMix.parseObject.MixTemplate;
import cn.garmevio.puzzleMix.parseObject.MixTextInfo;
import cn.garmevio.puzzleMix.parseObject.Mixhelper;
import cn.garmevio.textPage.TextInfo;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.ScreenCutUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.CustomScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LongPuzzlesView extends View
{
	/**
	 * Gates every debug log call in this class.
	 */
	private boolean logEnabled = false;
	private final String pageTag = "PuzzlesPage";
	/**
	 * Entries in top-to-bottom order. Entry 0 supplies the solid background color in onDraw and
	 * the background fields of the long mix info. computeBtnPosition skips entry 0, and
	 * moveOperatedUp and moveOperatedDown never move it.
	 */
	private List<PuzzleData> puzzleDatas = new ArrayList<>();
	/**
	 * Set by updateSize with its left and top at 0. While it is null, onDraw draws nothing,
	 * dispatchTouchEvent hands events straight to super, and createMixBitmap returns null.
	 */
	public Rect bounds;
	private Rect separateLineRect = null;

	/**
	 * Only the value 16388 is tested: after a template is prepared in that mode, loadTemplate
	 * reapplies the stored change-all font color.
	 */
	private int puzzleMode = 16385;
	/**
	 * Guarded by its own monitor in recycleBitmapCache, which recycles every bitmap it holds and
	 * empties it.
	 */
	private SparseArray<Bitmap> bitmapCache = new SparseArray<>();
	private boolean mixBmpReady = false;
	/**
	 * Set to true by the loadTemplate worker once the first entry is prepared. onDraw renders
	 * nothing until then.
	 */
	private boolean contentReady = false;
	/**
	 * The entry most recently added or replaced. updateSize lays out the list from this entry
	 * downward and loads it, and getCurrentPuzzleData resets it to the last list element.
	 */
	private PuzzleData currentPuzzleData = null;
	/**
	 * When this is non-null, setPuzzleData swaps the new entry into this entry's slot instead of
	 * appending it. The loadTemplate worker then merges the old entry into the new one and clears
	 * this field.
	 */
	private PuzzleData beReplacedData = null;

	/**
	 * Cached copy of the mixed color and texture tile. Whether it exists decides whether onDraw
	 * tiles a texture or fills with entry 0's solid color.
	 */
	private XqBitmap effectBitmap = null;
	private Bitmap separateLineBmp;

	private Thread loadThread = null;
	private boolean loading = false;
	/**
	 * Monitor held by every loadTemplate worker, so two template prepare passes never run at the
	 * same time.
	 */
	private Object lock = new Object();

	/**
	 * Main-looper handler. Message 25 drops any other pending 25 messages before invalidating, so
	 * a burst of requests produces one redraw. Message 26 is sent when an async image load
	 * finishes: it redraws, frees the bitmap cache, asks for a new layout and forgets the loader
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage (Message msg)
		{
			if(msg.what == 25)
			{
				this.removeMessages(25);
				LongPuzzlesView.this.invalidate();
			}
			else if(msg.what == 26)
			{
				LongPuzzlesView.this.invalidate();
				LongPuzzlesView.this.recycleBitmapCache();
				LongPuzzlesView.this.requestLayout();
				LongPuzzlesView.this.asyncLoadThread = null;
			}
		}
	};
	/**
	 * Texture state last applied by setColorAndWenli and copied into every entry, including
	 * entries laid out later in updateSize. A value of -1 marks it unset after resetWenli.
	 */
	public int wenliColor = -1;
	public int wenliResId = -1;
	private String wenliKey = null;
	private float wenliAlpha = -1;
	/**
	 * Ratio of the texture's real pixel width to its decoded width, so tiles can be drawn at their
	 * real size. It stays 1.0 until a texture is decoded.
	 */
	private float wenliScale = 1.0f;
	private Bitmap wenliBitmap = null;
	/**
	 * True only while createExportBitmap is replaying onDraw. It is passed to each template's draw
	 * call and turns off the separator lines.
	 */
	private boolean drawingForExport = false;

	/**
	 * Both fields are overwritten on every touch-up in a template with whatever QR code and card
	 * lie under the finger. setQrCodeBitmap and setCardOptions act on the item last hit.
	 */
	private PolygonQRCodeInfo qrCodeInfo = null;
	private PolygonCardInfo cardInfo = null;

	/**
	 * Written by mixCallback and polled by createMixBitmap. The poll loop ends only when the
	 * service reports it has finished or has disconnected.
	 */
	private boolean mixInProgress = false;
	private String mixResultPath = "";

	private Mixhelper.Call mixCallback = new Mixhelper.Call()
	{
		@Override
		public void onFinished(String result)
		{
			mixResultPath = result;
			mixInProgress = false;
		}

		@Override
		public void onDisconnected()
		{
			if(logEnabled) Log.d("LongPuzzlesView", "JionPuzzleView  onServiceDisconnected");
			mixInProgress = false;
		}
	};
	private Thread asyncLoadThread = null;

	/**
	 * Target output width for the theme. It starts at the size for theme 9 and setStandSize
	 * changes it from the theme of an added entry. It sets the background tile scale in onDraw and
	 * the width of the mix output.
	 */
	private int outputSize = PuzzleOutputBitmapContant.getOutputSize(9);
	private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	/**
	 * The last non-empty color given to setChangeAllColor. updateSize applies it to entries laid
	 * out after the first one.
	 */
	private String changeAllColorValue = null;
	/**
	 * When false, a tap in a template tries only to select an image, skipping the text, card, QR
	 * code and header checks.
	 */
	private boolean canDown = true;
	/**
	 * Vertical scroll position in view coordinates, set from outside. onDraw uses it to skip
	 * hidden entries and to line up the background tiles, and signatures are placed relative to
	 * it.
	 */
	public int scrollOffset = 0;
	private long lastTextClickTime = 0;
	/**
	 * Set on ACTION_DOWN to the template under the finger and cleared on every up event. All move,
	 * pinch and drop handling reads the image focused in this template.
	 */
	private TemplateInfo focusedTemplate = null;
	/**
	 * The template whose image was selected by a tap. Unlike the focused template, this selection
	 * survives the end of the gesture.
	 */
	private TemplateInfo selectedTemplate = null;
	/**
	 * The template showing the drop target while an image is dragged. At most one template holds
	 * such a target, because setDraggedImage clears the old one first.
	 */
	private TemplateInfo draggedTemplate = null;
	private PolygonTextInfo selectedTextInfo = null;

	/**
	 * Click lockouts: image and template-text clicks each block the same kind of click for 800 ms,
	 * and lockClicks blocks both for 1250 ms.
	 */
	private boolean canClickImage = true;
	private boolean canClickText = true;
	private Handler delayHandler = new Handler(Looper.getMainLooper());
	private int selectedEffectIndex = -1;

	/**
	 * down is set when a touch starts inside a template and is cleared once the finger moves more
	 * than 5 px or a second finger arrives. An up event that still has down set counts as a tap.
	 * moving is true once a one-finger drag has started.
	 */
	private boolean moving = false;
	private boolean down = false;
	/**
	 * Keys compared against card option keys when a card is tapped, to mark which options show as
	 * selected.
	 */
	private List<String> selectedKeys = new ArrayList<>();
	private long lastSignatureClickTime = 0;
	private long lastCardClickTime = 0;
	private long lastQrClickTime = 0;
	private boolean pinching = false;
	/**
	 * Placeholder value. It is overwritten with the finger spread on the first two-finger move,
	 * before it is ever used as a divisor.
	 */
	private int pinchStartDistance = -999999999;
	private float pinchStartScale = 0;
	/**
	 * Pinch start state recorded once per pinch. The focus point is measured from the image's own
	 * top-left corner, and the start offsets are the image offsets at that moment.
	 */
	private int pinchFocusX;
	private int pinchFocusY;
	private int pinchStartXOffset;
	private int pinchStartYOffset;
	/**
	 * The entry chosen by computeBtnPosition. moveOperatedUp and moveOperatedDown move this entry.
	 */
	private PuzzleData operatedPuzzleData = null;
	private long lastPickTime = 0;
	private int lastTouchY;
	private int lastTouchX;

	/**
	 * Finds an entry other than entry 0 that either covers the whole visible window [scrollOffset,
	 * scrollOffset + pageHeight] or lies entirely inside it, and centers a column of buttons on
	 * that entry. The column holds one button when only one template follows entry 0, two buttons
	 * for the first or last template, and three buttons otherwise. If getRealSize and
	 * getRealSpacing returned their inputs unchanged, the two-button column would be 184 + 29 =
	 * 213 px tall. For an entry 800 px tall at offset 1000, its top would then be 1000 + (800 -
	 * 213) / 2 = 1293. The one shared btnPosition instance is changed in place and returned.
	 */
	public BtnPosition computeBtnPosition(int pageHeight)
	{
		int thirdBtnSize = Utils.getRealSize(92);
		int firstBtnSize = Utils.getRealSize(92 * 2) + Utils.getRealSpacing(29);
		int secondBtnSize = Utils.getRealSize(92 * 3) + Utils.getRealSpacing(29 * 2);
		btnPosition.firstVisibility = View.GONE;
		btnPosition.secondVisibility = View.GONE;
		btnPosition.lastVisibility = View.GONE;
		// The loop does not stop at the first match, so when several entries qualify, the lowest
		// one gives the result. If none qualify, all three buttons stay GONE.
		for(int i = 1; i < puzzleDatas.size(); i ++)
		{
			int startTop = puzzleDatas.get(i).mTemplateInfo.getOffsetHeight();
			int endTop = puzzleDatas.get(i).mTemplateInfo.getOffsetHeight() + puzzleDatas.get(i).mTemplateInfo.containerRect.height();
			if((startTop <= scrollOffset && endTop >= scrollOffset + pageHeight)
					|| (startTop >= scrollOffset && endTop <= scrollOffset + pageHeight))
			{
				btnPosition.top = startTop;
				int height = puzzleDatas.get(i).mTemplateInfo.containerRect.height();
				operatedPuzzleData = puzzleDatas.get(i);
				btnPosition.firstVisibility = View.VISIBLE;
				btnPosition.secondVisibility = View.VISIBLE;
				btnPosition.lastVisibility = View.VISIBLE;
				if(puzzleDatas.size() == 2)//只有一个模板
				{
					btnPosition.top = startTop + ((height - thirdBtnSize) / 2);
					btnPosition.secondVisibility = View.GONE;
					btnPosition.lastVisibility = View.GONE;
					btnPosition.size = thirdBtnSize;
				}
				else
				{
					if(i == 1)//第一个模板
					{
						btnPosition.top = startTop + ((height - firstBtnSize) /2);
						btnPosition.secondVisibility = View.GONE;
						btnPosition.size = firstBtnSize;
					}
					else if(i == puzzleDatas.size() - 1)//最后一个模板
					{
						btnPosition.top = startTop + ((height- firstBtnSize)/2);
						btnPosition.lastVisibility = View.GONE;
						btnPosition.size = firstBtnSize;
					}
					else
					{
						btnPosition.top = startTop + ((height - secondBtnSize) / 2);
						btnPosition.size = secondBtnSize;
					}
				}
			}
		}
		return btnPosition;
	}

	/**
	 * In landscape or square bounds, the new text is placed at one third of the view height.
	 * Otherwise it goes one sixth of the screen height below the given offset.
	 */
	public void updateAddTextPosition(int beyondPageHeight)
	{
		if(this.bounds != null)
		{
			if(this.bounds.width() >= this.bounds.height())
			{
				addTextInfo.addText("", 0, this.bounds.height() / 3);
			}
			else
			{
				addTextInfo.addText("", 0, beyondPageHeight +  Utils.getScreenHeight() / 6);
			}
			this.refresh();
		}
	}

	/**
	 * Null or empty input is ignored and the earlier color is kept. Each text info is marked so
	 * that only its color is redrawn, while its layout is left alone.
	 */
	public void setChangeAllColor(String hexColor)
	{
		if(hexColor != null && !hexColor.isEmpty())
		{
			changeAllColorValue = hexColor;
			synchronized (puzzleDatas)
			{
				for(PuzzleData puzzleData:puzzleDatas)
				{
					puzzleData.mTemplateInfo.changeAllFontColor(hexColor);
					for(PolygonTextInfo textInfo:puzzleData.mPolygonTemplate.textInfos)
					{
						textInfo.FontColor = hexColor;
						textInfo.mJustChangeColor = true;
					}
				}
			}
		}
	}

	public void setIsCanDown(boolean flag)
	{
		this.canDown = flag;
	}

	/**
	 * Clears the hover marker on the old template before moving it, so only one template shows a
	 * drop target. Passing nulls simply clears it.
	 */
	public void setDraggedImage(TemplateInfo templateInfo, PolygonImageInfo imageInfo)
	{
		if(draggedTemplate != null)
		{
			draggedTemplate.setHoverImageInfo(null);
		}
		this.draggedTemplate = templateInfo;
		if(draggedTemplate != null)
		{
			draggedTemplate.setHoverImageInfo(imageInfo);
		}
	}

	/**
	 * Same hand-over as setDraggedImage, applied to the focus marker used by touch handling.
	 */
	public void setFocusedImage(TemplateInfo templateInfo, PolygonImageInfo imageInfo)
	{
		if(focusedTemplate != null)
		{
			focusedTemplate.setFocusImageInfo(null);
		}
		this.focusedTemplate = templateInfo;
		if(focusedTemplate != null)
		{
			focusedTemplate.setFocusImageInfo(imageInfo);
		}
	}

	/**
	 * Selecting the image that is already current acts as a toggle: it clears the selection and
	 * returns, keeping selectedTemplate. Otherwise the old template loses its selection. The new
	 * image gets its pressed state for 150 ms so it flashes briefly.
	 */
	public void setSelectedImage(TemplateInfo templateInfo, PolygonImageInfo imageInfo)
	{
		if(selectedTemplate != null)
		{
			if(selectedTemplate.currentImageInfo == imageInfo)
			{
				selectedTemplate.setPressedImageInfo(null);
				selectedTemplate.setCurrentImageInfo(null);
				return;
			}

			selectedTemplate.setPressedImageInfo(null);
			selectedTemplate.setCurrentImageInfo(null);
		}
		this.selectedTemplate = templateInfo;
		if(selectedTemplate != null)
		{
			selectedTemplate.setCurrentImageInfo(imageInfo);
			selectedTemplate.setPressedImageInfo(imageInfo);
			if(imageInfo != null)
			{
				handler.postDelayed(new Runnable() {
					@Override
					public void run()
					{
						if (selectedTemplate != null) {
							selectedTemplate.setPressedImageInfo(null);
							LongPuzzlesView.this.postInvalidate();
						}
					}
				}, 150);
			}
		}
	}

	public void setSelectedImageInfo(PolygonImageInfo imageInfo)
	{
		if(selectedTemplate != null)
		{
			selectedTemplate.currentImageInfo = imageInfo;
		}
	}

	public PolygonImageInfo getSelectedImageInfo()
	{
		return selectedTemplate != null? selectedTemplate.currentImageInfo: null;
	}

	public TemplateInfo getSelectedTemplateInfo() {
		return selectedTemplate != null ? selectedTemplate : null;
	}

	public PolygonTextInfo getSelectedTextInfo()
	{
		return selectedTextInfo;
	}

	/**
	 * Moves the isSelected flag to the given text, then searches every entry for it. When found,
	 * it reports the click with the template area in whole-view coordinates. For example,
	 * containerRect (0,0,1080,900) at offset 1200 becomes (0,1200,1080,2100). Reports are then
	 * blocked for 800 ms. A null info or one in no template only updates the flag.
	 */
	public void setSelectedTextInfo(PolygonTextInfo info)
	{
		if(selectedTextInfo != null) {
			selectedTextInfo.isSelected = false;
		}

		this.selectedTextInfo = info;

		if(selectedTextInfo != null) {
			selectedTextInfo.isSelected = true;
		}
		for(int i = 0; i < puzzleDatas.size(); i ++)
		{
			TemplateInfo templateInfo = puzzleDatas.get(i).mTemplateInfo;

			for(int j = 0; j < templateInfo.mTemplate.textInfos.size(); j ++)
			{
				PolygonTextInfo polygonTextInfo = templateInfo.mTemplate.textInfos.get(j);
				if(info == polygonTextInfo)
				{
					PolygonTemplate mPolygonTemplate = templateInfo.mTemplate;
					Rect mTRectBounds = templateInfo.containerRect;
					int startPointF = mTRectBounds.left;
					int startPointY = mTRectBounds.top + templateInfo.getOffsetHeight();
					int endPointF = mTRectBounds.right;
					int endPointY = mTRectBounds.bottom + templateInfo.getOffsetHeight();
					Rect areaRect = new Rect(startPointF, startPointY, endPointF, endPointY);
					if(LongPuzzlesView.this.textClickListener != null && canClickText) {
						canClickText = false;
						LongPuzzlesView.this.textClickListener.onTemplateTextClick(j, mPolygonTemplate, areaRect);
						delayHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								canClickText = true;
							}
						}, 800);
					}
					return;
				}
			}
		}
	}

	/**
	 * x and y are local to the template, with the offset already removed from y. The method
	 * returns true only when an image is hit and image clicks are not locked out, and that starts
	 * an 800 ms lockout.
	 */
	private boolean selectImageAt(TemplateInfo temp, int x, int y)
	{
		boolean ret = false;
		PolygonImageInfo imageInfo = temp.findImageInfoAt(x, y);
		if(imageInfo != null && canClickImage)
		{
			canClickImage = false;
			setSelectedImage(temp, imageInfo);
			itemClickListener.onImageSelected(imageInfo);
			delayHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					canClickImage = true;
				}
			}, 800);
			ret = true;
		}
		return ret;
	}

	/**
	 * Returns true whenever text is hit, even inside the one-second debounce, so the caller does
	 * not go on to treat the tap as an image tap. The text gets the template's offset first so its
	 * editor can be placed in view coordinates, and any image selection is dropped.
	 */
	private boolean selectTextAt(TemplateInfo temp, int x, int y)
	{
		boolean ret = false;
		PolygonTextInfo textInfo = temp.findTextInfoAt(x, y);
		if(textInfo != null )
		{
			long current = Calendar.getInstance().getTimeInMillis();
			if(current - lastTextClickTime > 1000)
			{
				lastTextClickTime = current;
				textInfo.setOffsetHeight(temp.getOffsetHeight());
				setSelectedTextInfo(textInfo);
				setSelectedImage(null, null);
				if(itemClickListener != null) itemClickListener.onImageSelected(null);
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * Converts the view y into each template's local y and skips templates that do not cover it.
	 * The first non-empty image that is not the focused one becomes the drop target. Over an empty
	 * slot or over the dragged image itself, the earlier target is kept.
	 */
	private void updateDraggedImage(int x, int y)
	{
		for(PuzzleData puzzleData: puzzleDatas) {
			TemplateInfo t = puzzleData.mTemplateInfo;
			if(t == null) {
				continue;
			}
			int relativeY = y - t.getOffsetHeight();
			if(relativeY < 0 || relativeY >= t.getContainerRect().height()) {
				continue;
			}

			PolygonImageInfo imageInfo = t.findImageInfoAt(x, relativeY);
			if(imageInfo != null && !imageInfo.isPicEmpty())
			{
				if(focusedTemplate != null && focusedTemplate.focusImageInfo != imageInfo)
				{
					setDraggedImage(t, imageInfo);
					break;
				}
			}
		}
	}

	/**
	 * The finger spread is the larger of the horizontal and vertical distances, not the diagonal.
	 * The first two-finger move only records the start state. Later moves set scale = spread *
	 * startScale / startSpread, clamped to the image limits. For example, a spread going from 200
	 * to 300 at start scale 1.0 gives 1.5, or 1.2 if maxScale is 1.2.
	 */
	private void scaleImageWithTwoPointers(MotionEvent event, TemplateInfo temp)
	{
		if(logEnabled) Log.d("LongPuzzlesView", "dispatchTouchEvent: action == MotionEvent.ACTION_MOVE  多手指");
		down = false;
		moving = false;
		int tx1 = (int) event.getX(0);
		int ty1 = (int) event.getY(0);
		int tx2 = (int) event.getX(1);
		int ty2 = (int) event.getY(1);
		int relativeTY1;
		int relativeTY2;
		if(temp != null && temp.containsPoint(tx1, ty1) && temp.containsPoint(tx2, ty2) && temp.focusImageInfo != null)
		{

			PolygonImageInfo imageInfo = temp.focusImageInfo;
			// Both fingers are turned into coordinates local to the focused template, so the
			// spread and the focus point leave out the template's page offset.
			relativeTY1 = ty1 - focusedTemplate.getOffsetHeight();
			relativeTY2 = ty2 - focusedTemplate.getOffsetHeight();
			if(imageInfo != null)
			{
				this.down = false;
			}
			if(imageInfo != null && !imageInfo.isPicEmpty())
			{
				this.moving = false;
				int distance = 0;
				int dx = Math.abs(tx1 - tx2);
				int dy = Math.abs(relativeTY1 - relativeTY2);
				if(dx > dy) distance = dx;
				else distance = dy;
				Rect clipRect = imageInfo.clipRect;
				if(this.pinching)
				{
					// 计算缩放比例.
					imageInfo.scale = distance * pinchStartScale / pinchStartDistance;
					if (imageInfo.scale < imageInfo.minScale) {
						imageInfo.scale = imageInfo.minScale;
					}
					if (imageInfo.scale > imageInfo.maxScale) {
						imageInfo.scale = imageInfo.maxScale;
					}

					// 计算偏移量.
					imageInfo.xOffset = pinchStartXOffset - (int) (pinchFocusX * imageInfo.scale / pinchStartScale - pinchFocusX);
					imageInfo.yOffset = pinchStartYOffset - (int) (pinchFocusY * imageInfo.scale / pinchStartScale - pinchFocusY);

					imageInfo.updateRects();
				}
				else
				{
					this.pinching = true;
					this.pinchStartDistance = distance;
					this.pinchStartScale = imageInfo.scale;
					// The focus is the midpoint between the fingers, measured from the clip
					// rectangle's top-left corner, which the later offset math needs.
					int focusX = (tx1 < tx2 ? tx1: tx2) + dx / 2 - clipRect.left;
					int focusY = (relativeTY1 < relativeTY2 ? relativeTY1: relativeTY2) + dy / 2 - clipRect.top;

					// 计算开始的焦点距离图片左边和上边的距离.
					pinchFocusX = focusX - imageInfo.xOffset;
					pinchFocusY = focusY - imageInfo.yOffset;
					// 保持开始偏移.
					pinchStartXOffset = imageInfo.xOffset;
					pinchStartYOffset = imageInfo.yOffset;
					imageInfo.updateRects();
				}
				invalidate();
			}
		}

	}

	/**
	 * The first move of a drag only records the anchor, stops the ancestor scroll view from taking
	 * the gesture, and drops the selection. Later moves shift the image by the change since the
	 * last event and update the drop target. An empty image cycles the selection instead.
	 */
	private void moveImage(PolygonImageInfo imageInfo, int x, int y)
	{
		int relativeY = y;
		if (imageInfo != null) {
			if (imageInfo.isPicEmpty()) {
				setSelectedImage(null, null);
			} else {

				if (logEnabled)
					Log.d("LongPuzzlesView",
							"dispatchTouchEvent: action == MotionEvent.ACTION_MOVE  单手指");

				this.pinching = false;
				if (this.moving) {
					int deltaX = x - lastTouchX;
					int deltaY = relativeY - lastTouchY;
					imageInfo.xOffset += deltaX;
					imageInfo.yOffset += deltaY;
					// A move of more than 5 px on either axis cancels the tap, so lifting the
					// finger will not select anything.
					if (Math.abs(deltaX) > 5 || Math.abs(deltaY) > 5) {
						this.down = false;
					}
					lastTouchX = x;
					lastTouchY = relativeY;
					updateDraggedImage(x, y);
					imageInfo.updateRects();
					this.postInvalidate();
				} else {
					lastTouchX = x;
					lastTouchY = relativeY;
					this.moving = true;

					// The scroll view, if any, is expected three parents up. Without this call it
					// would take the drag away from the image.
					if (this.getParent().getParent().getParent() instanceof CustomScrollView) {
						CustomScrollView csv = (CustomScrollView) this.getParent().getParent().getParent();
						csv.requestDisallowInterceptTouchEvent(true);
					}
					setSelectedImage(null, null);
				}
			}
		}
	}

	/**
	 * Returns a bitmap of the given size filled with the color, or null if the manager could not
	 * provide one.
	 */
	private XqBitmap createColorBitmap(int color, int width, int height)
	{
		XqBitmap bmp = XqBitmapManager.createBlankBitmap(pageTag, width, height, Bitmap.Config.ARGB_8888);
		if (bmp != null && bmp.bitmap != null)
		{
			Canvas canvas = new Canvas(bmp.bitmap);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			canvas.drawColor(color);
		}
		else
		{
			bmp = null;
		}
		return bmp;
	}

	/**
	 *调整背景大小
	 */
	public void updateSize(int right, int bottom)
	{
		// Sets the bounds size, then lays out the list from currentPuzzleData to the end. Each
		// entry's offset is the previous offset plus the previous height, and the first entry gets
		// 0. For example, heights 900 and 700 give offsets 0, 900 and 1600 for the next entry. The
		// very first entry applies its own template background. Later entries reuse the stored
		// texture and font color. The method then sets up added text and labels, restores the
		// signature when needed, and loads the entry on a worker thread.
		if(bounds == null) {
			bounds = new Rect(0, 0, right, bottom);
		}else {
			bounds.right= right;
			bounds.bottom= bottom;
		}
		// The label helper's layout is tied to the bounds, so it must be refreshed whenever the
		// size changes.
		DrawLabelHelper.getInstance().setLayout(getContext().getResources(), bounds);
		if(currentPuzzleData!= null && currentPuzzleData.mTemplateInfo!=null) {
			currentPuzzleData.mTemplateInfo.setWidth(right);

			int index = puzzleDatas.indexOf(currentPuzzleData);
			if(index >= 0)
			{
				int lastTop = 0;
				while(index < puzzleDatas.size())
				{
					if( index - 1 >= 0)
					{
						lastTop = puzzleDatas.get(index - 1).mTemplateInfo.getOffsetHeight() + puzzleDatas.get(index - 1).mTemplateInfo.getContainerRect().height();
					}
					puzzleDatas.get(index).mTemplateInfo.setOffsetHeight(lastTop);
					//首次编辑页时进行设置模板
					if(puzzleDatas.size()==1){
						if(logEnabled) Log.d("LongPuzzlesView", "updateSize:  首个模板应该生成mixBmp，然后设置");
						PolygonTemplate polygonTemplate = puzzleDatas.get(0).mPolygonTemplate;
						if(polygonTemplate!= null){
							for(PolygonTextInfo textInfo: polygonTemplate.textInfos){
								if(logEnabled)Log.d("LongPuzzlesView", "updateSize: polygonTemplate = " + textInfo.autoStr + "  " + textInfo.FontColor);

							}
						}
						setColorAndWenli(polygonTemplate.clrBackground, polygonTemplate.wenliIndex, polygonTemplate.mixStr, polygonTemplate.mixAlpha);
					}
					else {
						if(logEnabled)  Log.d("LongPuzzlesView", "updateSize:  //要设置纹理 index  =" + index);
						PolygonTemplate polygonTemplate = puzzleDatas.get(index).mPolygonTemplate;
						if(polygonTemplate!= null){
							for(PolygonTextInfo textInfo: polygonTemplate.textInfos){
								if(logEnabled)  Log.d("LongPuzzlesView", "updateSize: polygonTemplate = " + textInfo.autoStr + "  " + textInfo.FontColor);
							}
						}

						// Later entries take the texture already built, so the background stays
						// the same across the page without being decoded again.
						puzzleDatas.get(index).mTemplateInfo.setWenliBackground(wenliColor, wenliResId, wenliKey, wenliAlpha,wenliScale, wenliBitmap);
						puzzleDatas.get(index).mTemplateInfo.changeAllFontColor(changeAllColorValue);
					}
					index ++;
				}
			}

			// Added text and labels are created only when the first entry arrives. The label draft
			// key carries a tempDraft prefix whenever drafts are enabled. Labels are loaded from
			// the plain draft id only when saving is under way and drafts are disabled.
			if(puzzleDatas.size() == 1)
			{
				initAddText(this, textClickListener);
				if(DraftBoxData.isSaving) {
					String tempKey;
					if(Constant.draftEnabled) {
						tempKey =  "tempDraft/" + DraftBoxData.currentDraftId;
					}else {
						tempKey = DraftBoxData.currentDraftId;
					}
					DrawLabelHelper.getInstance().loadLabels(tempKey);
				}else {
					if(Constant.draftEnabled)
						DrawLabelHelper.getInstance().loadLabels("tempDraft/" + DraftBoxData.currentDraftId);
				}
			}

			// When the count reaches the configured start page, the signature is restored once and
			// draft mode is turned off, so later layouts skip this.
			if(puzzleDatas.size() == Constant.startPage)
			{
				restoreSignature();
				Constant.draftEnabled = false;
			}
			loadTemplate(this, currentPuzzleData, currentPuzzleData.mTemplateInfo.mTemplate.isEffDefault);
		}

		if(this.signatureInfo != null)
		{
			this.signatureInfo.setClipRect(this.bounds);
		}
	}

	/**
	 * Runs under lock on a new thread. It posts onInitStart to the main thread, prepares the entry
	 * when it has image infos, and reapplies the font color in mode 16388. It merges any replaced
	 * entry, marks the content ready, and starts the async picture load. The listener is checked
	 * again inside each posted runnable because release may null it in the meantime.
	 */
	private void loadTemplate(final View view, final PuzzleData puzzleData, final boolean isMix)
	{
		loadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					final Handler handler = new Handler(Looper.getMainLooper());
					if (initializeListener != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if(initializeListener != null) {
									initializeListener.onInitStart();
								}
							}
						});
					}
					if(puzzleData.mTemplateInfo.mPolygonImageInfos != null)
					{
						puzzleData.mTemplateInfo.prepare(isMix, view, signatureCallback, textClickListener);
						if(puzzleMode == 16388) {
							setChangeAllColor(changeAllColorValue);
						}
						if(beReplacedData != null)
						{
							currentPuzzleData.mergeFrom(beReplacedData);
							beReplacedData = null;
						}

						contentReady = true;
						LongPuzzlesView.this.postInvalidate();
						asyncLoadThread = new Thread(new AsynchronousLoadPicRunnable(puzzleData, isMix, false));
						asyncLoadThread.start();
					}
				}
			}
		});
		loadThread.start();
	}

	/**
	 * Keeps at least one entry. The removed entry's bitmaps are recycled and its fields cleared,
	 * and currentPuzzleData is cleared as well.
	 */
	public void removeLastPuzzleData()
	{
		if(puzzleDatas.size() > 1)
		{
			PuzzleData d = puzzleDatas.remove(puzzleDatas.size() - 1);
			d.recycle();
			d.mPolygonTemplate = null;
			d.styleBean = null;
			d.mRotationImg = null;
			d.mTemplateInfo = null;
			currentPuzzleData = null;
		}
	}

	/**
	 * Height of the tallest template container, or 0 for an empty list. setColorAndWenli uses it
	 * to choose the texture decode size.
	 */
	public int getMaxHeight()
	{
		int max = 0;
		for(PuzzleData t:puzzleDatas)
		{
			 max = max < t.mTemplateInfo.containerRect.height()?t.mTemplateInfo.containerRect.height(): max;
		}
		return max;
	}

	public void releaseSelectedImage()
	{
		if(selectedTemplate != null)
		{
			selectedTemplate.releaseCurrentImage();
			this.invalidate();
		}
	}

	/**
	 * Puts the unset markers back, so the next setColorAndWenli is sure to rebuild the texture.
	 */
	public void resetWenli(){
		wenliColor = -1;
		wenliResId = -1;
		wenliKey = null;
		wenliAlpha = -1;
	}

	/**
	 * Returns early only when color, resource id and alpha match and the key equals the stored
	 * one; a null key always rebuilds. A resource id of -1 or 0 means no texture, so effectBitmap
	 * ends up null and onDraw falls back to a solid color. Otherwise the texture is decoded, mixed
	 * with a same-size color bitmap, cached, and handed to every entry.
	 */
	public void setColorAndWenli(final int color, int resId, String key, float alpha)
	{
		if (logEnabled) Log.d("LongPuzzlesView", "setColorAndWenli:    mRect  -- > w= " + bounds.width() + " h= " + bounds.height());

		if(color != wenliColor || resId != wenliResId || alpha != wenliAlpha || key == null || !key.equals(wenliKey))
		{
			Bitmap bitmap = null;
			//获取合成后的图片
			if(resId != -1 && resId != 0)
			{
				// 获取纹理文件真实宽度.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				// inJustDecodeBounds reads only the real width and height, without allocating
				// pixels.
				BitmapFactory.decodeResource(this.getContext().getResources(), resId, options);
				int wenli_w_real = options.outWidth;
				int wenli_h_real = options.outHeight;

				// 纹理id -> 纹理文件数据.
				int renderSize = bounds.width() > getMaxHeight()?bounds.width():getMaxHeight();
				renderSize = renderSize / 2;
				XqBitmap wBmp = XqBitmapManager.loadResourceSizedDefault(pageTag, getContext(), resId, renderSize);
				if(wBmp != null && wBmp.bitmap != null)
				{
					int wenli_w_rendered = wBmp.bitmap.getWidth();
					int wenli_h_rendered = wBmp.bitmap.getHeight();

					if (logEnabled) {
						Log.d("LongPuzzlesView", "1111setColorAndWenli:纹理真实宽高  -- >                   outWidth = " + wenli_w_real
								+ "       outHeight = " + wenli_h_real);

						Log.d("LongPuzzlesView", "1111setColorAndWenli:纹理解析得到图片wBmp.bitmap  -- > decodeWidth = " + wenli_w_rendered + " decodeHeight = " + wenli_h_rendered);
					}
					// The zero check prevents a division by zero. A real width of 1024 decoded to
					// 512 gives a scale of 2.0, which onDraw uses to draw tiles at their real
					// size.
					if (0 != wenli_w_rendered && 0 != (float) wenli_w_real/wenli_w_rendered) {
						wenliScale = (wenli_w_real*1.0f)/wenli_w_rendered;

						if (logEnabled) {
							Log.d("LongPuzzlesView", "1111setColorAndWenli:   纹理原始图片 比 纹理解析得到图片 = " + wenliScale);
						}
						// For the square output size, the scale is adjusted by outputSize / 1152.
						if (outputSize == PuzzleOutputBitmapContant.squareSize) {
							wenliScale = (wenliScale*outputSize)/1152;
						}
					}

					XqBitmap cBmp = createColorBitmap(color, wenli_w_rendered, wenli_h_rendered);
					if (cBmp != null) {
						bitmap = MakeMixAndEffect.mixBitmap(cBmp.bitmap, wBmp.bitmap, 0, key, alpha);
					}
					// A full release happens only when the mix returned a new bitmap. If the mix
					// returned the texture or color bitmap itself, that bitmap is kept alive.
					if (wBmp != null && wBmp.bitmap != null && !wBmp.bitmap.isRecycled() && bitmap != null && !bitmap.equals(wBmp.bitmap)) {
						XqBitmapManager.releaseBitmap(wBmp, true);
					} else {
						XqBitmapManager.releaseBitmap(wBmp, false);
					}
					if (cBmp != null && cBmp.bitmap != null && !cBmp.bitmap.isRecycled() && bitmap != null && !bitmap.equals(cBmp.bitmap)) {
						XqBitmapManager.recycleBitmap(cBmp);
					} else {
						XqBitmapManager.releaseBitmap(cBmp, false);
					}
				}
			}
			// The old cached tile is always dropped, so a rebuild with no texture leaves no stale
			// background.
			XqBitmapManager.recycleBitmap(effectBitmap);
			effectBitmap = null;
			if(bitmap != null && !bitmap.isRecycled())
			{
				this.effectBitmap = XqBitmapManager.cacheBitmap(pageTag, bitmap);
				if(this.effectBitmap != null)
				{
					this.effectBitmap.setActive(true);
				}
			}

			this.wenliColor = color;
			this.wenliResId = resId;
			this.wenliKey = key;
			this.wenliAlpha = alpha;
			// The old tile is recycled before being replaced. Every entry then gets the new one in
			// the loop below.
			if(this.wenliBitmap != null && !this.wenliBitmap.isRecycled())
			{
				this.wenliBitmap.recycle();
			}
			this.wenliBitmap = bitmap;
			for(int i = 0; i <puzzleDatas.size(); i++){
				puzzleDatas.get(i).mTemplateInfo.setWenliBackground(wenliColor, wenliResId, wenliKey, wenliAlpha,wenliScale, wenliBitmap);
				this.postInvalidate();
			}
		}
	}

	/**
	 * Replaces the picture in the QR code last hit by a tap. It does nothing when no QR code was
	 * hit or the bitmap is null or recycled.
	 */
	public void setQrCodeBitmap(int index, String path, final Bitmap bmp)
	{
		if(qrCodeInfo != null)
		{
			synchronized (qrCodeInfo) {
				if (qrCodeInfo != null && bmp != null && !bmp.isRecycled()) {
					qrCodeInfo.replaceQrCodePic(index, path, bmp);
					this.invalidate();
				}
			}
		}
	}

	/**
	 * Applies the options to the card last hit by a tap and redraws. Without a hit card, the call
	 * has no effect.
	 */
	public void setCardOptions(int index, List<CardInfo> options, int maxChoiceCount)
	{
		if(cardInfo != null)
		{
			synchronized (cardInfo)
			{
				cardInfo.setCardOptions(options, maxChoiceCount);
				this.postInvalidate();
			}
		}

	}

	/**
	 * 输出
	 */
	private MixInfo getMixInfo(PuzzleData puzzleData) {
		// Copies one entry's template, image, text, foreground, QR code, card, watermark and header data
		// into the builder for the mix service. bmpSizes must already be recorded; createMixBitmap
		// does that first. Offsets and scales are the on-screen values, and outputSize gives the
		// service the target size.
		int maxOutputSize = outputSize;
		Mixhelper.Builder builder = new Mixhelper.Builder();
		// Width and startY are both the output size. The points are the bitmap sizes recorded by
		// setTemplatesDrawing.
		builder.setWidth(maxOutputSize).setBounds(puzzleData.mTemplateInfo.containerRect).setStartY(outputSize).setPoints(puzzleData.mTemplateInfo.bmpSizes);

		MixTemplate template = new MixTemplate();

		template.setResType(puzzleData.mTemplateInfo.mTemplate.restype);

		template.setClrBackground(puzzleData.mTemplateInfo.mTemplate.clrBackground);

		template.setWenliIndex(puzzleData.mTemplateInfo.mTemplate.wenliIndex);

		template.setMixAlpha(puzzleData.mTemplateInfo.mTemplate.mixAlpha);

		template.setMixStr(puzzleData.mTemplateInfo.mTemplate.mixStr);

		// Objects.toString with a null default keeps a missing value as null instead of turning it
		// into text.
		template.setBackground(java.util.Objects.toString(puzzleData.mTemplateInfo.mTemplate.tempDataA, null));

		template.setPic34(java.util.Objects.toString(puzzleData.mTemplateInfo.mTemplate.tempDataB, null));

		template.setPicSize(puzzleData.mTemplateInfo.mTemplate.pic_Size);
		template.setOffsetWenli(puzzleData.mTemplateInfo.getOffsetHeight());
		if(logEnabled)Log.d("LongPuzzlesView", "getMixInfo: puzzleData.mTemplateInfo.getOffsetHeight() "+ puzzleData.mTemplateInfo.getOffsetHeight());
		if(logEnabled) Log.d("LongPuzzlesView", "getMixInfo:  puzzleData.mTemplateInfo. = " +puzzleData.mTemplateInfo.getContainerRect().toString());
		if(puzzleData.mTemplateInfo.mTemplate.pic_water != null)
		{
			ArrayList<String> paths = new ArrayList<>();
			for(Object path: puzzleData.mTemplateInfo.mTemplate.pic_water)
			{
				paths.add(String.valueOf(path));
			}
			template.setPicWater(paths);
		}

		template.setWaterPoint(puzzleData.mTemplateInfo.mTemplate.water_point);
		template.setWaterColor(puzzleData.mTemplateInfo.mTemplate.waterColor);

		if(puzzleData.mTemplateInfo.mTemplate.qrcode_pic != null)
		{
			ArrayList<String> paths = new ArrayList<>();
			for(Object path: puzzleData.mTemplateInfo.mTemplate.qrcode_pic)
			{
				paths.add(String.valueOf(path));
			}

			template.setQrcodePic(paths);
		}
		template.setQrcodePoint(puzzleData.mTemplateInfo.mTemplate.qrcode_point);

		//预览背景图
		template.setSignaturePic(puzzleData.mTemplateInfo.mTemplate.signaturePic);
		//预览背景图坐标信息
		template.setSignaturePointF(puzzleData.mTemplateInfo.mTemplate.signaturePointF);

		// 卡片数据列表只被构建, 不传给模板.
		ArrayList<MixPolygonCardData> cardDatas = new ArrayList<>();
		for(int i = 0; i < puzzleData.mTemplateInfo.mTemplate.cardDatas.size(); i ++)
		{
			MixPolygonCardData mixCardData = new MixPolygonCardData();
			PolygonCardData cardData = puzzleData.mTemplateInfo.mTemplate.cardDatas.get(i);
			mixCardData.setCardPoint(cardData.card_point);
			mixCardData.setCardMaxCount(cardData.card_maxCount);
			mixCardData.setThumberColor(cardData.thumberColor);
			mixCardData.setThumbImageType(cardData.thumbImageType);
			mixCardData.setTextColor(cardData.textColor);
			mixCardData.setAutoOptionKey(cardData.autoOptionKey);
			mixCardData.setSelOptionKey(cardData.selOptionKey);
			mixCardData.setCheckCount(cardData.checkCount);
			mixCardData.setStandWidth(cardData.standWidth);
			mixCardData.setStandHeight(cardData.standHeight);
			cardDatas.add(mixCardData);
		}

		template.setHeaderPic(puzzleData.mTemplateInfo.mTemplate.header_pic);
		template.setHeaderPoint(puzzleData.mTemplateInfo.mTemplate.header_point);

		template.setEffDefault(puzzleData.mTemplateInfo.mTemplate.isEffDefault);

		template.setEffDefaultIndex(puzzleData.mTemplateInfo.mTemplate.effDefaultIndex);

		template.setEffAlph(puzzleData.mTemplateInfo.mTemplate.effAlph);
		template.setMaskFgPic(puzzleData.mTemplateInfo.mTemplate.maskFgPic);
		builder.setTemplate(template);

		// One mix image per slot, in slot order. Offsets, scale, scale limits, rotation and
		// mirroring are copied as they stand on screen.
		MixPolygonImageInfo[] images = new MixPolygonImageInfo[puzzleData.mTemplateInfo.mPolygonImageInfos.length];

		for(int i = 0; i < puzzleData.mTemplateInfo.mPolygonImageInfos.length; i++)
		{
			MixPolygonImageInfo image = new MixPolygonImageInfo();
			image.setPic(puzzleData.mTemplateInfo.mPolygonImageInfos[i].img.pic);
			image.setPolygonPts(puzzleData.mTemplateInfo.mPolygonImageInfos[i].polygonPts);
			image.setEffectIndex(puzzleData.mTemplateInfo.mPolygonImageInfos[i].effectIndex);
			image.setEffectAlph(puzzleData.mTemplateInfo.mPolygonImageInfos[i].effectAlph);
			image.setXOffset(puzzleData.mTemplateInfo.mPolygonImageInfos[i].xOffset);
			image.setYOffset(puzzleData.mTemplateInfo.mPolygonImageInfos[i].yOffset);
			image.setImgRotation(puzzleData.mTemplateInfo.mPolygonImageInfos[i].img.rotation);
			image.setRotation(puzzleData.mTemplateInfo.mPolygonImageInfos[i].rotation);
			image.setScale(puzzleData.mTemplateInfo.mPolygonImageInfos[i].scale);
			image.setMinScale(puzzleData.mTemplateInfo.mPolygonImageInfos[i].minScale);
			image.setMaxScale(puzzleData.mTemplateInfo.mPolygonImageInfos[i].maxScale);
			image.setXinvert(puzzleData.mTemplateInfo.mPolygonImageInfos[i].xinvert);
			images[i] = image;

		}
		builder.setImageInfos(images);

		// Foreground, text, QR code and card arrays are set on the builder only when present and
		// non-empty.
		if(puzzleData.mTemplateInfo.mPolygonVarFgInfos != null && puzzleData.mTemplateInfo.mPolygonVarFgInfos.length != 0)
		{
			MixPolygonVariableFgData[] varFgDatas = new MixPolygonVariableFgData[puzzleData.mTemplateInfo.mPolygonVarFgInfos.length];
			for(int i = 0; i < puzzleData.mTemplateInfo.mPolygonVarFgInfos.length; i ++)
			{
				MixPolygonVariableFgData var = new MixPolygonVariableFgData();
				var.setColorInt(puzzleData.mTemplateInfo.mPolygonVarFgInfos[i].varFgData.colorInt);
				var.setFilePath(puzzleData.mTemplateInfo.mPolygonVarFgInfos[i].varFgData.filePath);
				var.setRectPoint(puzzleData.mTemplateInfo.mPolygonVarFgInfos[i].varFgData.rect_point);
				varFgDatas[i] = var;
			}
			builder.setVariableFgData(varFgDatas);
		}

		if(puzzleData.mTemplateInfo.mTemplate.textInfos.size() > 0)
		{
			ArrayList<MixTextInfo> textInfos = new ArrayList<>();
			for(int i =0; i <puzzleData.mTemplateInfo.mTemplate.textInfos.size(); i ++)
			{
				PolygonTextInfo textInfo = puzzleData.mTemplateInfo.mTemplate.textInfos.get(i);
				MixTextInfo newTextInfo = new MixTextInfo();
				newTextInfo.setAutoStr(textInfo.autoStr);

				newTextInfo.setFontColor(textInfo.FontColor);
				if(logEnabled)Log.d("LongPuzzlesView", "getMixInfo:1111 text= " + textInfo.autoStr + " color " + textInfo.FontColor);
				newTextInfo.setLayoutHeight(textInfo.LayoutHeight);
				newTextInfo.setLayoutWidth(textInfo.LayoutWidth);
				newTextInfo.setPolygons(textInfo.polygons);

				newTextInfo.setFont(textInfo.Font);
				newTextInfo.setAlignment(textInfo.alignment);
				newTextInfo.setSaveStr(textInfo.saveStr);
				newTextInfo.setSaveTextAlign(textInfo.saveTextAlign);
				newTextInfo.setLineSpace(textInfo.lineSpace);
				newTextInfo.setSizeChenged(textInfo.isSizeChenged);

				newTextInfo.setMaxFontSize(textInfo.MaxFontSize);
				newTextInfo.setMinFontSize(textInfo.MinFontSize);
				newTextInfo.setFontAlign(textInfo.alignment);
				newTextInfo.setDownFont(textInfo.downFont);
				newTextInfo.setDefaultSize(textInfo.DefaultSize);
				textInfos.add(newTextInfo);
			}
			builder.setTextInfos(textInfos);

		}

		if(puzzleData.mTemplateInfo.mPolygonQrcodeInfos != null && puzzleData.mTemplateInfo.mPolygonQrcodeInfos.length > 0)
		{
			MixQRCodeInfo[] qrcodeInfos = new MixQRCodeInfo[puzzleData.mTemplateInfo.mPolygonQrcodeInfos.length];
			for(int i = 0; i < puzzleData.mTemplateInfo.mPolygonQrcodeInfos.length; i ++)
			{
				MixQRCodeInfo newQrInfo = new MixQRCodeInfo();

				newQrInfo.setPolygonPts(puzzleData.mTemplateInfo.mPolygonQrcodeInfos[i].polygonPts);
				newQrInfo.setPicImg(String.valueOf(puzzleData.mTemplateInfo.mPolygonQrcodeInfos[i].pic_img));
				qrcodeInfos[i] = newQrInfo;

			}
			builder.setQrCodeInfos(qrcodeInfos);

		}

		if(puzzleData.mTemplateInfo.mPolygonCardInfos != null && puzzleData.mTemplateInfo.mPolygonCardInfos.length > 0)
		{
			MixCardInfo[] cardInfos = new MixCardInfo[puzzleData.mTemplateInfo.mPolygonCardInfos.length];
			for(int i = 0; i < puzzleData.mTemplateInfo.mPolygonCardInfos.length; i++)
			{
				MixCardInfo cardInfo = new MixCardInfo();
				MixPolygonCardData newCardData = new MixPolygonCardData();
				PolygonCardData cardData = puzzleData.mTemplateInfo.mPolygonCardInfos[i].cardData;

				newCardData.setCardPoint(cardData.card_point);
				newCardData.setCardMaxCount(cardData.card_maxCount);
				newCardData.setThumberColor(cardData.thumberColor);
				newCardData.setThumbImageType(cardData.thumbImageType);
				newCardData.setTextColor(cardData.textColor);
				newCardData.setAutoOptionKey(cardData.autoOptionKey);
				newCardData.setSelOptionKey(cardData.selOptionKey);
				newCardData.setCheckCount(cardData.checkCount);
				newCardData.setStandWidth(cardData.standWidth);
				newCardData.setStandHeight(cardData.standHeight);
				cardInfo.setCardData(newCardData);
				cardInfo.setDrawCount(puzzleData.mTemplateInfo.mPolygonCardInfos[i].drawCount);
				cardInfo.setLogoBmpMaxW(puzzleData.mTemplateInfo.mPolygonCardInfos[i].logoBmpMaxW);
				cardInfo.setSelTextLens(puzzleData.mTemplateInfo.mPolygonCardInfos[i].selTextLens);
				cardInfos[i] = cardInfo;
			}

			builder.setCardInfos(cardInfos);
		}

		if(puzzleData.mTemplateInfo.mPolygonWaterInfo != null)
		{
			// A template carries at most one watermark, so this array always has exactly one
			// element.
			MixPolygonWaterInfo[] waterInfos = new MixPolygonWaterInfo[1];
			for(int i = 0; i < 1; i ++)
			{
				MixPolygonWaterInfo newW = new MixPolygonWaterInfo();
				newW.setPicImg(String.valueOf(puzzleData.mTemplateInfo.mPolygonWaterInfo.pic_img));
				newW.setPolygonPts(puzzleData.mTemplateInfo.mPolygonWaterInfo.polygonPts);
				waterInfos[i] = newW;

			}
			builder.setWaterInfos(waterInfos);
		}

		if(puzzleData.mTemplateInfo.mPolygonHeaderInfo != null)
		{
			MixHeaderInfo header = new MixHeaderInfo();
			header.setPolygonPts(puzzleData.mTemplateInfo.mPolygonHeaderInfo.headerPoints);
			header.setHeaderImg(java.util.Objects.toString(puzzleData.mTemplateInfo.mPolygonHeaderInfo.header_img, null));
			builder.setHeader(header);
		}

		return Mixhelper.build(builder);

	}

	/**
	 * Blocks the calling thread for the whole mix. It saves the signature for drafts, records
	 * bitmap sizes, and builds a long mix info from every entry plus entry 0's background, added
	 * text, shapes, signature and labels. It writes that info to a file and binds the mix service
	 * with it, then sleeps in 300 ms steps until the callback clears mixInProgress. Finally it
	 * unbinds and decodes the result file. It returns null when bounds is null or no bitmap
	 * results, and mixBmpReady records whether a bitmap was produced.
	 */
	public Bitmap createMixBitmap() {
		Bitmap retBmp = null;

		if (bounds == null) {
			return null;
		}

		// 编辑页签名数据同步存储到草稿.
		if (null != signatureInfo && SignatureInfo.initialized) {
			signatureInfo.saveToPage();
			TextTempInfo.signatureInfo = signatureInfo;
		}

		// Records each template's current bitmap sizes, which getMixInfo sends as the builder
		// points.
		setTemplatesDrawing(false);

		LongMixInfo info = new LongMixInfo();
		info.setRect(bounds);
		info.setSize(outputSize);
		ArrayList<MixInfo> mixInfos = new ArrayList<>();
		for(PuzzleData puzzleData: puzzleDatas)
		{
			MixInfo newInfo = getMixInfo(puzzleData);
			mixInfos.add(newInfo);
		}
		info.setMixInfos(mixInfos);

		assert(puzzleDatas!= null && puzzleDatas.size() >= 1);
		info.setClrBackground(puzzleDatas.get(0).mTemplateInfo.mTemplate.clrBackground);
		info.setWenliIndex(puzzleDatas.get(0).mTemplateInfo.mTemplate.wenliIndex);
		info.setMixAlpha(puzzleDatas.get(0).mTemplateInfo.mTemplate.mixAlpha);
		info.setMixStr(puzzleDatas.get(0).mTemplateInfo.mTemplate.mixStr);

		// 导出添加的文字数据.
		if (null != addTextInfo)
		{
			ArrayList<MixTextInfo> addText = new ArrayList<>();
			// Added text and shapes come from TextTempInfo's shared lists, not from addTextInfo;
			// addTextInfo only decides whether they are exported.
			for(int i = 0; i < TextTempInfo.textInfos.size(); i ++)
			{
				MixTextInfo mTxtInfo = new MixTextInfo();
				mTxtInfo.setFont(TextTempInfo.textInfos.get(i).fontName);
				mTxtInfo.setDownFont(TextTempInfo.textInfos.get(i).downFont);
				mTxtInfo.setFontColor(TextTempInfo.textInfos.get(i).color);
				if(logEnabled)Log.d("LongPuzzlesView", "getMixInfo:22222 text= " + TextTempInfo.textInfos.get(i).text+ " color " + TextTempInfo.textInfos.get(i).color);
				mTxtInfo.setSaveStr(TextTempInfo.textInfos.get(i).text);
				mTxtInfo.setDefaultSize(TextTempInfo.textInfos.get(i).textSize);
				addText.add(mTxtInfo);
			}
			info.setDrawAddTextInfo(addText);

			ArrayList<MixShapeEx> addShape = new ArrayList<>();
			for(int i = 0; i < TextTempInfo.shapes.size(); i ++)
			{
				MixShapeEx temp = new MixShapeEx();
				temp.setCenterX(TextTempInfo.shapes.get(i).offsetX);
				temp.setCenterY(TextTempInfo.shapes.get(i).offsetY);
				temp.setDegree(TextTempInfo.shapes.get(i).rotation);
				temp.setH(TextTempInfo.shapes.get(i).boundHeight);
				temp.setW(TextTempInfo.shapes.get(i).boundWidth);
				temp.setX(TextTempInfo.shapes.get(i).x);
				temp.setY(TextTempInfo.shapes.get(i).y);
				addShape.add(temp);
			}
			info.setDrawAddShapeInfo(addShape);

			info.setDrawAddShapeInfo(addShape);
		}

		// 把签名数据传递到服务.
		if (null != signatureInfo && SignatureInfo.initialized && !TextUtils.isEmpty(signatureInfo.getBitmapPath())) {
			String path = signatureInfo.getBitmapPath();
			File file = new File(path);
			if (file.exists()) {
				MixSignatureInfo mixSigInfo = new MixSignatureInfo();
				mixSigInfo.setPath(signatureInfo.getBitmapPath());
				mixSigInfo.setDegree(signatureInfo.getDegree());
				mixSigInfo.setDrawableHeight(signatureInfo.getRotateIconHeight());
				mixSigInfo.setDrawableWidth(signatureInfo.getRotateIconWidth());
				mixSigInfo.setScale(signatureInfo.getScale());
				mixSigInfo.setOffsetX(signatureInfo.getOffsetX());
				mixSigInfo.setOffsetY(signatureInfo.getOffsetY());
				mixSigInfo.setPointFs(signatureInfo.getCorners());
				mixSigInfo.setHeight(signatureInfo.getBitmapHeight());
				mixSigInfo.setWidth(signatureInfo.getBitmapWidth());

				info.setSignatureInfo(mixSigInfo);
			}
		}

		// 导出标签.
		info.setLabels(DrawLabelHelper.getInstance().getMixLabels());

		String savePath = Mixhelper.saveLongMixInfo(info);
		System.gc();
		// 打开Service进行合成.

		Mixhelper.getInstance().setCallback(mixCallback);
		Mixhelper.getInstance().bindMixService(getContext(), 2, savePath);
		// The flag is raised after binding, and only mixCallback clears it, on finish or
		// disconnect.
		mixInProgress = true;
		while(mixInProgress)
		{
			try
			{
				Thread.sleep(300);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}

		Mixhelper.unbindMixService(getContext());
		if(!TextUtils.isEmpty(mixResultPath))
		{
			retBmp = BitmapFactory.decodeFile(mixResultPath);

            if ( (null != retBmp) && (!retBmp.isRecycled()) )
            {
                mixBmpReady = true;
            }
            else
            {
                mixBmpReady = false;
            }
		}
		else
		{
			mixBmpReady = false;
		}

		return retBmp;
	}

	/**
	 * Records the bitmap sizes of every entry, passing the flag through. release calls the same
	 * step with false.
	 */
	public void setTemplatesDrawing( boolean recycled) {
		for(PuzzleData  puzzleData : puzzleDatas){

			puzzleData.mTemplateInfo.recordBmpSizes(recycled);
		}
	}



	/**
	 * Reloads one entry's pictures off the main thread. It then posts the matching finish callback
	 * and sends message 26 for the final redraw, cache cleanup and relayout. The reloadAll flag
	 * only picks between the init and reload callbacks. In this class it is started only by
	 * loadTemplate, with reloadAll false.
	 */
	private class AsynchronousLoadPicRunnable implements Runnable
	{
		private PuzzleData puzzleData;
		private boolean isMix = false;
		private boolean reloadAll = false;


		public AsynchronousLoadPicRunnable(PuzzleData puzzleData, boolean isMix, boolean reloadAll)
		{
			this.puzzleData = puzzleData;
			this.isMix = isMix;
			this.reloadAll = reloadAll;
		}

		@Override
		public void run()
		{
			loading = true;
			if(reloadAll && initializeListener != null) {
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(initializeListener != null)initializeListener.onReloadStart();
					}
				});
			}
			if(puzzleData.mTemplateInfo != null) {
				// The view handler is passed in so image loading can ask for redraws on the main
				// thread.
				puzzleData.mTemplateInfo.refreshImages(isMix, LongPuzzlesView.this.handler);
			}
			LongPuzzlesView.this.postInvalidate();
			if(!reloadAll) {
				if (initializeListener != null) {
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (initializeListener != null) {
								initializeListener.onInitFinish();
							}
						}
					});
				}
			}else{
				if (initializeListener != null) {
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (initializeListener != null) {
								initializeListener.onReloadFinish();
							}
						}
					});
				}
			}

			if (LongPuzzlesView.this.handler != null)
			{
				LongPuzzlesView.this.handler.sendEmptyMessageAtTime(26, 200);
			}
			loading = false;
		}
	}

	/**
	 * 释放资源
	 */
	public void release()
	{
		recycleBitmapCache();
		for(PuzzleData d: puzzleDatas)
		{
			d.mTemplateInfo.recordBmpSizes(false);
		}
		if(signatureInfo != null)
		{
			signatureInfo.release();
			signatureInfo = null;
		}
		signatureCallback = null;
		initializeListener = null;
		itemClickListener = null;
		textClickListener = null;
		if(loadThread != null && !loadThread.isInterrupted())
		{
			loadThread.interrupt();
			loadThread = null;
			if(logEnabled) Log.d("LongPuzzlesView", "释放线程加载图片");
		}
		if(asyncLoadThread != null && !asyncLoadThread.isInterrupted())
		{
			asyncLoadThread.interrupt();
			asyncLoadThread = null;
			if(logEnabled) Log.d("LongPuzzlesView", "释放异步加载图片线程");
		}

		XqBitmapManager.recycleBitmap(effectBitmap);
		effectBitmap = null;

		if(this.wenliBitmap != null && !this.wenliBitmap.isRecycled())
		{
			this.wenliBitmap.recycle();
		}
		this.wenliBitmap = null;

		if(this.separateLineBmp != null && !this.separateLineBmp.isRecycled())
		{
			this.separateLineBmp.recycle();
		}
		this.separateLineBmp = null;
		for(PuzzleData d:puzzleDatas)
		{
			if(d != null && d.mTemplateInfo != null)
			{
				d.mTemplateInfo.recycle();
			}
		}
		currentPuzzleData = null;
		this.recycleBitmapCache();
		if(isDrawingCacheEnabled())
		{
			this.destroyDrawingCache();
		}
		// Selection is cleared before selectedTemplate is nulled, so the old template drops its
		// current and pressed image.
		setSelectedImage(null, null);
		selectedTemplate = null;
		if(handler != null)
		{
			handler.removeCallbacksAndMessages(null);
		}
		handler = null;
		if(mixCallback != null)
		{
			mixCallback = null;
			Mixhelper.getInstance().setCallback((Mixhelper.Call) null);
		}
	}

	/**
	 * 释放特效资源
	 */
	public void releaseEffectBitmaps()
	{
		recycleBitmapCache();
		XqBitmapManager.recycleBitmap(effectBitmap);
		effectBitmap = null;
		if(wenliBitmap != null && !wenliBitmap.isRecycled())
		{
			wenliBitmap.recycle();
		}
		wenliBitmap = null;
	}

	/**
	 * 回收位图缓存池
	 */
	public void recycleBitmapCache()
	{
		synchronized (bitmapCache)
		{
			for(int i = 0; i < bitmapCache.size(); i++)
			{
				Bitmap bmp = bitmapCache.get(i);
				if(bmp != null && !bmp.isRecycled())
				{
					bmp.recycle();
				}
			}
			bitmapCache.clear();
		}
	}

	/**
	 * Swaps the operated entry with the one above it. This needs index 2 or higher, so entry 0
	 * never moves, and a missing entry (index -1) is refused. Only the two swapped positions get
	 * new offsets, each computed from the entry above. For example, moving index 3 up sets offsets
	 * for positions 2 and 3 from entry 1. Returns whether a move happened.
	 */
	public boolean moveOperatedUp()
	{
		boolean ret = false;
		if(operatedPuzzleData!= null)
		{
			int index = puzzleDatas.indexOf(operatedPuzzleData);
			if(index - 1 > 0)
			{
				puzzleDatas.set(index, puzzleDatas.get(index - 1));
				puzzleDatas.set(index - 1, operatedPuzzleData);
				operatedPuzzleData = puzzleDatas.get(index - 1);
				for(int i = index - 1; i < index - 1 + 2; i++)
				{
					int lastTop = puzzleDatas.get(i - 1).mTemplateInfo.getOffsetHeight() + puzzleDatas.get(i - 1).mTemplateInfo.getContainerRect().height();
					puzzleDatas.get(i).mTemplateInfo.setOffsetHeight(lastTop);
				}
				this.postInvalidate();
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Swaps the operated entry with the one below it. This needs a following entry and an index
	 * above 0, so entry 0 stays first. The offsets of positions index and index+1 are then rebuilt
	 * from the entry above each.
	 */
	public boolean moveOperatedDown()
	{
		boolean ret = false;
		if(operatedPuzzleData!= null)
		{
			int index = puzzleDatas.indexOf(operatedPuzzleData);

			if(index + 1 < puzzleDatas.size() && index > 0)
			{
				puzzleDatas.set(index, puzzleDatas.get(index + 1));
				puzzleDatas.set(index + 1, operatedPuzzleData);
				operatedPuzzleData = puzzleDatas.get(index + 1);
				for(int i = index; i < index + 2; i++)
				{
					int lastTop = puzzleDatas.get(i - 1).mTemplateInfo.getOffsetHeight() + puzzleDatas.get(i - 1).mTemplateInfo.getContainerRect().height();
					puzzleDatas.get(i).mTemplateInfo.setOffsetHeight(lastTop);
				}
				this.postInvalidate();
				ret = true;
			}
		}
		return ret;
	}
	private BtnPosition btnPosition;
	PhotoPickerPage photoPicker;

	/**
	 * Layout result of computeBtnPosition. size is the height of the whole button column and top
	 * its top in view coordinates. The three visibilities switch the first, middle and last
	 * buttons.
	 */
	public static class BtnPosition
	{
		public int size = 0;
		public int top = 0;
		public int firstVisibility = GONE;
		public int secondVisibility = GONE;
		public int lastVisibility = GONE;
	}


	public void onPause()
	{
	}

	public PolygonTemplate getTemplate()
	{
		return currentPuzzleData != null?currentPuzzleData.mTemplateInfo.mTemplate:null;
	}

	/**
	 * Looks up the output width for the theme. setPuzzleData calls it before the entry is sized,
	 * so the new template gets the right output size.
	 */
	private void setStandSize(int theme)
	{
		outputSize = PuzzleOutputBitmapContant.getOutputSize(theme);
	}

	/**
	 * Makes the view clickable and turns the drawing cache off. It also creates the one
	 * BtnPosition instance that computeBtnPosition reuses.
	 */
	public LongPuzzlesView(Context context)
	{
		super(context);

		setClickable(true);
		if (isDrawingCacheEnabled())
		{
			destroyDrawingCache();
		}
		btnPosition = new BtnPosition();

		setDrawingCacheEnabled(false);
		BitmapFactory.decodeResource(this.getResources(), R.drawable.template_separate_line);
		separateLineRect = new Rect();
	}


	/**
	 * Draws nothing until bounds is set and the first entry is ready. The background comes first,
	 * then the visible entries with separator lines, then signature, added text and labels on top.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{

		canvas.setDrawFilter(drawFilter);

		if(bounds != null && puzzleDatas != null && contentReady)
		{
			Paint paint = new Paint();
			paint.setColor(Color.BLACK);
			paint.setAntiAlias(true);
			canvas.drawColor(Color.WHITE);

			if(effectBitmap != null && effectBitmap.bitmap != null)
			{
				if(effectBitmap != null && effectBitmap.bitmap != null && !effectBitmap.bitmap.isRecycled())
				{
					// The tile scale turns output-space pixels into view pixels. For example, a
					// 1080 wide view with output size 2160 draws tiles at half their output size.
					float drawScale = (float) bounds.width() / outputSize;
					Bitmap bmp = effectBitmap.bitmap;
					if(bmp != null && !bmp.isRecycled())
					{
						int wTileW = (int) (bmp.getWidth() * wenliScale* drawScale);
						int wTileH = (int) (bmp.getHeight() * wenliScale* drawScale);
						int startOffset = scrollOffset < 0 ? 0: scrollOffset;
						// Tiling starts at the tile row at or just above the scroll position. With
						// a tile height of 300 and scrollOffset 1000, the canvas is translated by
						// 900. The row count then covers the visible height plus that 100 px
						// overhang, rounded up to whole tiles.
						int startScrollY = startOffset % wTileH;
						canvas.save();
						canvas.translate(0, startOffset - startScrollY);
						//背景方块绘制
						int col = (bounds.width() + wTileW - 1) / wTileW;
						int row = (Utils.getScreenHeight() - ShareData.getRealPixel(74) + startScrollY + wTileH - 1) / wTileH;
						Matrix matrix = new Matrix();
						for(int i = 0; i < row; i ++)
						{
							for(int j = 0; j < col; j ++)
							{
								matrix.reset();
								matrix.setScale(wenliScale * drawScale, wenliScale * drawScale);
								matrix.postTranslate(j * wTileW, i * wTileH);
								canvas.drawBitmap(bmp, matrix, null);
							}
						}
						canvas.restore();
					}

				}
			}
			else //绘制纯色
			{
				// Without a texture, the whole bounds is filled with entry 0's template background
				// color.
				paint.setColor(puzzleDatas.get(0).mPolygonTemplate.clrBackground);
				canvas.drawRect(bounds, paint);
			}

			for(int i = 0; i < puzzleDatas.size(); i ++)
			{
				int endTop = puzzleDatas.get(i).mTemplateInfo.getOffsetHeight() + puzzleDatas.get(i).mTemplateInfo.containerRect.height();
				// Entries are assumed sorted by offset. Those ending above the view are skipped,
				// and the first entry starting below the visible area ends the loop.
				if(endTop <= scrollOffset)//在屏幕上方不绘制
				{
					continue;
				}
				else if(puzzleDatas.get(i).mTemplateInfo.getOffsetHeight() > scrollOffset + Utils.getScreenHeight() - ShareData.getRealPixel(74))//在屏幕下方，不绘制
				{
					break;
				}
				//在屏幕
				{
					if(puzzleDatas.get(i) != null && puzzleDatas.get(i).mTemplateInfo != null)
					{
						puzzleDatas.get(i).mTemplateInfo.draw(canvas, paint, scrollOffset, drawingForExport);
					}
					// A separator is drawn at the top edge of every entry except the first, and
					// never during export. Its bitmap is decoded again if it was never loaded or
					// has been recycled.
					if(i > 0 && !drawingForExport)
					{
						if(separateLineBmp == null || separateLineBmp.isRecycled())
						{
							separateLineBmp = BitmapFactory.decodeResource(getResources(), R.drawable.template_separate_line);
							separateLineRect = new Rect();
						}
						int top = puzzleDatas.get(i).mTemplateInfo.getOffsetHeight();
						if(separateLineBmp != null && !separateLineBmp.isRecycled())
						{
							separateLineRect.top = top;
							separateLineRect.left = 0;
							separateLineRect.right = getWidth();
							separateLineRect.bottom = top + separateLineBmp.getHeight();
							canvas.drawBitmap(separateLineBmp, null, separateLineRect, null);
						}
					}
				}
			}

			if(signatureInfo != null)
			{
				signatureInfo.draw(canvas);
			}

			if(addTextInfo != null)
			{
				addTextInfo.onDraw(canvas);
			}
			DrawLabelHelper.getInstance().draw(canvas);
		}
	}

	public PuzzleData getOperatedPuzzleData()
	{
		return operatedPuzzleData;
	}


	/**
	 * Creates a fresh signature when there is none or it has no bitmap or path. Otherwise it moves
	 * the existing one into a 200 by 150 box near the screen center, at the current scroll. For
	 * example, on a 1080x1920 screen at scroll 500 the box is (440,1360,640,1510). In both cases
	 * the border flashes and the view is redrawn.
	 */
	public void showSignature()
	{
		if(bounds != null)
		{
			if(null == signatureInfo) {
				signatureInfo = new SignatureInfo(getContext(),bounds, this.scrollOffset,null, signatureCallback);
				signatureInfo.loadBackground();
				signatureInfo.flashBorder(this,handler);
				signatureInfo.notifyChanged(false);
			} else {
				if (null == signatureInfo.xqBitmap || null == signatureInfo.bitmapPath) {
					signatureInfo = null;
					signatureInfo = new SignatureInfo(getContext(),bounds, this.scrollOffset,null, signatureCallback);
					signatureInfo.loadBackground();
					signatureInfo.flashBorder(this,handler);
					signatureInfo.notifyChanged(false);

				} else {
					int left = Utils.getScreenWidth() / 2 - 100;
					int right = Utils.getScreenWidth() / 2 + 100;
					int top = scrollOffset + Utils.getScreenHeight() / 2 - 100;
					int bottom = scrollOffset + Utils.getScreenHeight() / 2 + 50;
					Rect rect = new Rect(left, top, right, bottom);

					if (signatureInfo.initLayout(bounds, rect)) {
						signatureInfo.notifyChanged(false);
					}
					signatureInfo.flashBorder(this,handler);
				}
			}
			this.refresh();
		}
	}

	/**
	 * Brings back the signature kept in TextTempInfo and marks it initialized. In draft mode
	 * without a kept one, it places an empty signature in the centered box and marks it not
	 * initialized, so createMixBitmap leaves it out.
	 */
	private void restoreSignature()
	{
		if(TextTempInfo.signatureInfo != null)
		{
			signatureInfo = TextTempInfo.signatureInfo;
			SignatureInfo.initialized = true;
			signatureInfo.loadBackground();
			signatureInfo.initLayout(bounds, null);
			signatureInfo.setCallback(signatureCallback);
			signatureInfo.flashBorder(this, handler);
		}
		else if(DraftBoxData.isDraftMode())
		{
			if(signatureInfo == null)
			{
				signatureInfo = new SignatureInfo(getContext());
			}
			int left = Utils.getScreenWidth() / 2 - 100;
			int right = Utils.getScreenWidth() / 2 + 100;
			int top = scrollOffset + Utils.getScreenHeight() / 2 - 100;
			int bottom = scrollOffset + Utils.getScreenHeight() / 2 + 50;
			Rect rect = new Rect(left, top, right, bottom);
			SignatureInfo.initialized = false;
			signatureInfo.initLayout(bounds, rect);
			signatureInfo.setCallback(signatureCallback);
			signatureInfo.flashBorder(this, handler);
		}
	}

	/**
	 * Opens the picker in mode 0 as an overlay. Its listener sends the first chosen picture to the
	 * clipping page, and the clipped result becomes the tapped header's image.
	 */
	public void showPhotoPicker()
	{

		photoPicker = new PhotoPickerPage(this.getContext());
		photoPicker.setOnChooseListener(chooseImageListener);
		photoPicker.setMode(0);
		photoPicker.refreshImagePage();
		MainActivity.instance.showOverlayPage(photoPicker);

	}

	private PhotoPickerPage.OnChooseImageListener chooseImageListener = new PhotoPickerPage.OnChooseImageListener()
	{
		@Override
		public void onImagesChosen(String type, String[] paths, StyleBean styleBean)
		{
			// Choices less than one second after the last one are ignored, which stops one pick
			// from opening the clip page twice.
			long current = Calendar.getInstance().getTimeInMillis();
			if(current - lastPickTime > 1000)
			{
				lastPickTime = current;
				if(paths != null && paths.length > 0)
				{
					RotationImg rotationImg = new RotationImg();
					rotationImg.pic = paths[0];
					rotationImg.rotation = Utils.getImageRotation(paths[0]);
					ClipPage cp = new ClipPage(getContext());
					// The clip page gets a screenshot of the current activity together with the
					// picture and its orientation.
					cp.setupPage(ScreenCutUtils.takeScreenShot((Activity) getContext()), rotationImg, clipCallback);
					MainActivity.instance.showOverlayPage(cp);
				}
			}
		}
	};
	/**
	 * Counts rotation images across all entries and stops as soon as the total passes one.
	 */
	public boolean hasMultipleImages()
	{
		boolean ret = false;
		if(puzzleDatas != null)
		{
			int count = 0;
			for(int i = 0; i < puzzleDatas.size(); i ++)
			{
				if(puzzleDatas.get(i).mRotationImg != null)
				{
					count += puzzleDatas.get(i).mRotationImg.length;
					if(count > 1)
					{
						ret = true;
						break;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Set by a tap on a header in dispatchTouchEvent, and read when the clipped bitmap returns.
	 */
	private PolygonHeaderInfo headerInfo = null;
	private ClipPage.clipCallBack clipCallback = new ClipPage.clipCallBack()
	{
		@Override
		public void onClipped(Bitmap bmp)
		{
			if(bmp != null )
			{
				if(headerInfo != null)
				{
					headerInfo.setHeaderBitmap(bmp);
				}
				LongPuzzlesView.this.invalidate();
			}
		}
	};

	private boolean textCallbackEnabled = true;

	/**
	 * Creates the added-text layer at the bounds size. Selection callbacks go to the listener at
	 * most once every 1500 ms.
	 */
	private void initAddText(View view, final OnTextClickListener listener)
	{
		addTextInfo = new drawAddTextInfo();
		addTextInfo.setView(view);
		addTextInfo.init(getContext(), bounds.width(), bounds.height(), new drawAddTextInfo.AddtextInfoCallBack()
		{
			@Override
			public void onTextSelected(TextInfo textInfo, ShapeEx shape, int index)
			{
				if(textCallbackEnabled) {
					textCallbackEnabled = false;
					if (listener != null) {
						listener.onAddTextClick(textInfo, shape, index);
					}
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							textCallbackEnabled = true;
						}
					}, 1500);
				}
			}
		});
	}

	public interface OnTextClickListener
	{
		void onAddTextClick(TextInfo textInfo, ShapeEx shape, int index);

		void onAddTextDown();
		void onTemplateTextClick(int  index, PolygonTemplate data, Rect rect);
	}

	public interface OnItemClickListener
	{
		void onImageSelected(PolygonImageInfo imageInfo);
		boolean canTouchImage();
		void onAddTextTouched();

		void onCardClick(int templateCount, int maxChoiceCount, List<CardInfo> options);

		void onQrCodeClick(int index);
	}

	public interface OnInitializeListener {
		void onInitStart();
		void onInitFinish();
		void onReloadStart();
		void onReloadFinish();
	}

	public void setPuzzleMode(int mode)
	{
		puzzleMode = mode;
	}

	/**
	 * Applies the effects only to the current entry's images.
	 */
	public void setImagesEffect(ImgEffect[] effects) {
		currentPuzzleData.mTemplateInfo.setEffects(effects);
	}

	public void setInitializeListener(OnInitializeListener listener)
	{
		initializeListener = listener;
	}

	public void setOnItemClickListener(OnItemClickListener listener)
	{
		itemClickListener = listener;
	}

	public void setSignatureCallback(SignatureCallback callback)
	{
		this.signatureCallback = callback;
		if(signatureInfo != null)
		{
			signatureInfo.setCallback(callback);
		}
	}

	public void setOnTextClickListener(OnTextClickListener listener)
	{
		this.textClickListener = listener;
	}

	private OnInitializeListener initializeListener;
	public OnItemClickListener itemClickListener;
	private OnTextClickListener textClickListener;
	public SignatureInfo signatureInfo;
	private SignatureCallback signatureCallback;
	public drawAddTextInfo addTextInfo;

	/**
	 * Empties the list and puts the texture state back to unset, but does not recycle any entry.
	 */
	public void clear()
	{
		puzzleDatas.clear();
		resetWenli();
	}

	public List<PuzzleData> getPuzzleDatas() {
		return puzzleDatas;
	}

	/**
	 * Also resets currentPuzzleData to the last entry. The list must not be empty.
	 */
	public PuzzleData getCurrentPuzzleData() {
		currentPuzzleData = puzzleDatas.get(puzzleDatas.size()-1);
		return currentPuzzleData;
	}

	public PuzzleData getBeReplacedPuzzleData() {
		return beReplacedData;
	}

	public void setBeReplacedPuzzleData(PuzzleData beReplacedData) {
		this.beReplacedData = beReplacedData;
	}

	public void setReplacePuzzleData(PuzzleData data)
	{
		beReplacedData = data;
	}

	/**
	 * Updates the output width from the entry's theme and clears focus, selection and drag. With a
	 * pending replacement, the entry takes the replaced one's slot, gets a new TemplateInfo named
	 * by its index, and inherits pictures up to the shorter array length. Replacing slot 0 also
	 * updates slot 4 of page params 5. Otherwise the entry is appended. beReplacedData must be in
	 * the list and is cleared later by loadTemplate.
	 */
	public void setPuzzleData(PuzzleData data)
	{

		if(data != null)
		{
			if(data.styleBean != null && data.styleBean.templatePreview!= null){
				this.setStandSize(data.styleBean.templatePreview.getTheme());
			}
			setFocusedImage(null, null);
			setSelectedImage(null, null);
			setDraggedImage(null, null);
			if(beReplacedData != null)//替换模板
			{
				int index = puzzleDatas.indexOf(beReplacedData);
				puzzleDatas.remove(index);
				puzzleDatas.add(index, data);
				TemplateInfo templateInfo = new TemplateInfo(getContext(), data.mPolygonTemplate);
				templateInfo.setName("" + index);//给模板新增名字
				data.mTemplateInfo = templateInfo;
				if(data.mRotationImg != null && beReplacedData.mRotationImg != null && beReplacedData.mRotationImg.length > 0)
				{
					for(int i = 0; i < beReplacedData.mRotationImg.length && i < data.mRotationImg.length; i ++)
					{
						data.mRotationImg[i] = beReplacedData.mRotationImg[i];
					}
				}

				Object[] data1 = MainActivity.instance.getPageParams(5);
				if(index == 0 && data1 != null && data1.length > 4)
				{
					//模板替换时主页的第一个模板样式被替换
					data1[4] = data.styleBean;
				}

			}
			else//顺次添加
			{
				if(data.mTemplateInfo == null)
				{
					data.mTemplateInfo = new TemplateInfo(getContext(), data.mPolygonTemplate);
				}
				puzzleDatas.add(data);
				data.mTemplateInfo.setName("" + puzzleDatas.indexOf(data));//给模板新增名字
			}
			this.currentPuzzleData = data;
			// Images are bound and the output size set before updateSize lays the entry out and
			// loads it.
			this.currentPuzzleData.mTemplateInfo.setImages(data.mRotationImg, data.mTemplateInfo.mPolygonImageInfos);
			this.currentPuzzleData.mTemplateInfo.setStandSize(outputSize);
		}
	}

	public boolean canClick() {
		return canClickImage && canClickText;
	}

	/**
	 * Blocks image and text clicks for 1250 ms.
	 */
	public void lockClicks() {
		canClickImage = false;
		canClickText = false;
		delayHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				canClickImage = true;
				canClickText = true;
			}
		}, 1250);
	}

	/**
	 * Touch routing in priority order: labels, then the signature, then added text, then template
	 * images. On down, the template under the finger gets focus. On move, one finger drags and two
	 * fingers pinch. On an up event, a drag dropped on another image swaps them, and a tap checks
	 * text, card, QR code, header and image in that order. The image offset is then clamped, all
	 * gesture state is reset, and super always gets the event last.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if(this.bounds == null)
		{
			return super.dispatchTouchEvent(event);
		}

		int action = event.getAction();
		int tx = (int) event.getX();
		int ty = (int) event.getY();
		//标签和签名优先处理触摸
		if (!moving && DrawLabelHelper.getInstance().onTouchEvent(event)) {
			if(this.getParent().getParent().getParent() instanceof CustomScrollView) {
				CustomScrollView csv = (CustomScrollView) this.getParent().getParent().getParent();
				csv.requestDisallowInterceptTouchEvent(true);
			}
			this.invalidate();
			return true;
		} else if (!moving && signatureInfo != null && signatureInfo.onTouchEvent(event)) {
			if(this.getParent().getParent().getParent() instanceof CustomScrollView) {
				CustomScrollView csv = (CustomScrollView) this.getParent().getParent().getParent();
				csv.requestDisallowInterceptTouchEvent(true);
			}
			pinching = false;
			moving = false;
			down = false;
			setSelectedImage(null, null);
			if (itemClickListener != null) {
				itemClickListener.onImageSelected(null);
			}

			this.invalidate();
			return true;
		}

		if (action == MotionEvent.ACTION_DOWN)
		{
			if (logEnabled) Log.d("LongPuzzlesView", "dispatchTouchEvent: action == MotionEvent.ACTION_DOWN ");
			if(addTextInfo != null && addTextInfo.hitTestIndex(tx, ty) != -1)
			{
				addTextInfo.isPreview = true;
				addTextInfo.hideBorder = false;
				addTextInfo.onTouchDown(tx, ty);
				if(textClickListener != null) {
					textClickListener.onAddTextDown();
				}
				if(itemClickListener != null)
				{
					itemClickListener.onAddTextTouched();
				}
				this.invalidate();
			}
			else if(addTextInfo != null && addTextInfo.onTouchDownHandle(tx, ty))
			{
				addTextInfo.isPreview = true;
				addTextInfo.hideBorder = false;
				if(itemClickListener != null)
				{
					itemClickListener.onAddTextTouched();
				}
				this.invalidate();
			}
			else {
				if (addTextInfo != null) {
					addTextInfo.isPreview = false;
					addTextInfo.hideBorder = true;
				}
				// Only the first template whose vertical span contains the finger takes focus; the
				// y passed on is local to that template.
				for (int i = 0; i < puzzleDatas.size(); i++) {
					TemplateInfo t = puzzleDatas.get(i).mTemplateInfo;
					int relativeY = ty - t.getOffsetHeight();
					if (relativeY < 0 || relativeY >= t.containerRect.height()) {
						continue;
					}
					selectedEffectIndex = -1;
					pinching = false;
					moving = false;
					down = true;
					setFocusedImage(t, t.findImageInfoAt(tx, relativeY));

					this.invalidate();

					break;
				}
			}
		}
		else if(action == MotionEvent.ACTION_MOVE)
		{
			DraftBoxData.hasEdited = true;
			if(addTextInfo != null && addTextInfo.isPreview)
			{
				addTextInfo.onTouchMove(tx, ty);
				this.invalidate();
			}
			else if(focusedTemplate == null || (focusedTemplate != selectedTemplate && selectedTemplate != null))
			{
				setSelectedImage(null, null);
				if(itemClickListener!=null)itemClickListener.onImageSelected(null);
			} else {

				final int pointerCount = event.getPointerCount();
				if (focusedTemplate != null && focusedTemplate.focusImageInfo != null) {

					boolean canTouch = true;
					if(itemClickListener != null)
					{
						canTouch = itemClickListener.canTouchImage();
					}
					if(pointerCount == 1)//单点触控
					{
						if(canTouch)
						{
							moveImage(focusedTemplate.focusImageInfo, tx, ty);
						}
					}
					else
					{
						scaleImageWithTwoPointers(event, focusedTemplate);
					}
					this.invalidate();
				}
			}
		}
		else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_1_UP || action == MotionEvent.ACTION_POINTER_2_UP)
		{
			if (logEnabled) Log.d("LongPuzzlesView", "dispatchTouchEvent:  MotionEvent.ACTION_UP || MotionEvent.ACTION_POINTER_1_UP || MotionEvent.ACTION_POINTER_2_UP");

			if(addTextInfo != null && addTextInfo.isPreview)
			{
				addTextInfo.onTouchUp(tx, ty);
				setSelectedImage(null, null);
				if(itemClickListener!=null)itemClickListener.onImageSelected(null);
				this.invalidate();
			}
			else if(focusedTemplate != null)
			{
				int relativeTY =  ty - focusedTemplate.getOffsetHeight();
				if(this.getParent().getParent().getParent() instanceof CustomScrollView) {
					CustomScrollView csv = (CustomScrollView) this.getParent().getParent().getParent();
					csv.requestDisallowInterceptTouchEvent(false);
				}

				if(moving)
				{
					if (logEnabled) Log.d("LongPuzzlesView", "dispatchTouchEvent: mMoving == true ");
					updateDraggedImage(tx, ty);
					if(draggedTemplate != null && draggedTemplate.hoverImageInfo != null)
					{
						if(itemClickListener != null) {
							itemClickListener.onImageSelected(null);
						}
						swapImages(draggedTemplate.hoverImageInfo);
					}
				}

				// Cards and QR codes are looked up on every up event in a template, so the shared
				// fields always hold the last hit or null.
				cardInfo = focusedTemplate.findCardInfoAt(tx, relativeTY);
				qrCodeInfo = focusedTemplate.findQrcodeInfoAt(tx, relativeTY);
				if(down)//没有动
				{
					if (logEnabled) Log.d("LongPuzzlesView", "dispatchTouchEvent: mDown == true ");
					if(canDown) {
						if (!selectTextAt(focusedTemplate, tx, relativeTY)) {
							if (null != cardInfo) {
								long curMs = Calendar.getInstance().getTimeInMillis();
								if (curMs - lastCardClickTime > 1000) {
									lastCardClickTime = curMs;
									if (itemClickListener != null && cardInfo != null && cardInfo.cardData != null) {
										List<CardInfo> options = cardInfo.cardData.selOptionKey;
										// Each option is marked selected only if its key appears
										// in selectedKeys; all other options are unmarked.
										for (CardInfo info : options) {
											info.isSel = false;
											for (String key : selectedKeys) {
												if (info.key != null && info.key.equals(key)) {
													info.isSel = true;
												}
											}
										}
										itemClickListener.onCardClick(0, cardInfo.cardData.card_maxCount, options);
									}
									setSelectedImage(null, null);//下一次点击应该把选中图片设为null
									itemClickListener.onImageSelected(null);
								}
							} else if (null != qrCodeInfo) {
								long curMs = Calendar.getInstance().getTimeInMillis();
								if (curMs - lastQrClickTime > 1000) {
									lastQrClickTime = curMs;
									if (itemClickListener != null) {
										itemClickListener.onQrCodeClick(0);
										setSelectedImage(null, null);//下一次点击应该把选中图片设为null
										itemClickListener.onImageSelected(null);
									}
								}
							} else if ((headerInfo = focusedTemplate.findHeaderInfoAt(tx, relativeTY)) != null) {
								long curMs = Calendar.getInstance().getTimeInMillis();
								if (curMs - lastSignatureClickTime > 1000) {
									lastSignatureClickTime = curMs;
									showPhotoPicker();
									setSelectedImage(null, null);
									itemClickListener.onImageSelected(null);
								}
							} else if (!selectImageAt(focusedTemplate, tx, relativeTY)) {
								setSelectedImage(null, null);
								itemClickListener.onImageSelected(null);
							}
						}
					} else {
						if(!selectImageAt(focusedTemplate, tx, relativeTY))
						{
							itemClickListener.onImageSelected(null);
						}
					}
				}

				pinching = false;
				moving = false;
				if(focusedTemplate != null  && focusedTemplate.focusImageInfo != null) {

					if(logEnabled) Log.d("LongPuzzlesView", "dispatchTouchEvent: mFocusedImageInfo != null ");

					PolygonImageInfo imageInfo = focusedTemplate.focusImageInfo;
					Rect clipRect = imageInfo.clipRect;
					//调整图片位置
					if (imageInfo.xOffset > 0) {
						imageInfo.xOffset = 0;
					}
					if (imageInfo.xOffset < clipRect.width() - (imageInfo.bmpWidth * imageInfo.scale)) {
						imageInfo.xOffset = (int) (clipRect.width() - (imageInfo.bmpWidth * imageInfo.scale));
					}
					if (imageInfo.yOffset > 0) {
						imageInfo.yOffset = 0;
					}
					if (imageInfo.yOffset < clipRect.height() - (imageInfo.bmpHeight * imageInfo.scale)) {
						imageInfo.yOffset = (int) (clipRect.height() - (imageInfo.bmpHeight * imageInfo.scale));
					}
					imageInfo.updateRects();
				}
			}
			if(addTextInfo != null)
				addTextInfo.isPreview = false;
			setFocusedImage(null, null);
			invalidate();
			pinching = false;
			moving = false;
			down = false;
		}
		return super.dispatchTouchEvent(event);
	}

	public void refresh() {
		this.postInvalidate();
	}

	public void setSelectedEffectIndex(int index) {
		// Ignored while images are being swapped, so an effect does not land on a half-swapped
		// slot.
		if (!swappingImages && selectedTemplate != null) {
            selectedTemplate.setCurrentMix(index);
            postInvalidate();
        }
	}

	/**
	 * Puts the picture into the selected slot and drops the slot selection. It then rebuilds every
	 * entry's rotation image array from its current slot images, so the entries keep the pictures
	 * shown on screen.
	 */
	public void applyImage(RotationImg rotationImg) {
		//把背景图给到对应模板的指定裁剪区
		if(selectedTemplate != null && selectedTemplate.currentImageInfo != null)
		{
			selectedTemplate.currentImageInfo.setImage(rotationImg, handler);
			this.postInvalidate();
			selectedTemplate.currentImageInfo = null;
			itemClickListener.onImageSelected(null);
        }

		for(int i = 0; i < puzzleDatas.size(); i ++)
		{
			if(puzzleDatas.get(i).mTemplateInfo != null && puzzleDatas.get(i).mTemplateInfo.mPolygonImageInfos != null
					&& puzzleDatas.get(i).mTemplateInfo.mPolygonImageInfos.length > 0)
			{
				puzzleDatas.get(i).mRotationImg = null;
				puzzleDatas.get(i).mRotationImg = new RotationImg[puzzleDatas.get(i).mTemplateInfo.mPolygonImageInfos.length];
				for(int j = 0; j < puzzleDatas.get(i).mTemplateInfo.mPolygonImageInfos.length; j ++)
				{
					puzzleDatas.get(i).mRotationImg[j] = puzzleDatas.get(i).mTemplateInfo.mPolygonImageInfos[j].img;
				}
			}
		}

		System.gc();
		// 清理内存.
		System.runFinalization();
		System.gc();
	}

	/**
	 * Recycles the current signature bitmap first. A non-empty path loads a new image; otherwise
	 * the signature callback reports completion. A second redraw after 256 ms shows an image that
	 * loads late.
	 */
	public void setSinature(String pic) {
		if(signatureInfo != null)
		{
			XqBitmapManager.recycleBitmap(signatureInfo.xqBitmap);
			signatureInfo.xqBitmap = null;
			if(pic != null && !pic.isEmpty()) {
				signatureInfo.setImage(pic);
			}else if(signatureCallback != null){
				signatureCallback.onComplete();
			}
			invalidate();
			if(handler != null)
			{
				handler.postDelayed(new Runnable() {
					@Override
					public void run()
					{
						LongPuzzlesView.this.invalidate();
					}
				}, 256);
			}
		}
	}

	public void setSignature(String path) {
		if(signatureInfo != null)
		{
			signatureInfo.saveDraft(path);
		}
	}

	public void setAddText(String path) {
		if(addTextInfo != null)
		{
			addTextInfo.saveDraft(path);
		}
	}


	/**
	 * Calls zoomIn on the selected image and resets the effect index.
	 */
	public void rotateSelectedImageLeft()
	{
		if(selectedTemplate != null  && selectedTemplate.currentImageInfo != null)
		{
			selectedTemplate.currentImageInfo.zoomIn();
			selectedEffectIndex = -1;
			invalidate();
		}
	}

	/**
	 * Calls zoomOut on the selected image and resets the effect index.
	 */
	public void rotateSelectedImageRight()
	{
		if(selectedTemplate != null  && selectedTemplate.currentImageInfo != null)
		{
			selectedTemplate.currentImageInfo.zoomOut();
			selectedEffectIndex = -1;
			invalidate();
		}
	}

	private boolean swappingImages = false;

    /**
     * Swaps the pictures of the focused image and the drop target. Both must be non-empty,
     * distinct and have picture paths. The stored selected-image list in page params is swapped by
     * matching paths, so it follows the swap. Each slot then fits its new bitmap, and every
     * entry's rotation image array is rebuilt from the slots.
     */
    public void swapImages(PolygonImageInfo targetImageInfo) {
        if(focusedTemplate != null && focusedTemplate.focusImageInfo != null && !focusedTemplate.focusImageInfo.isPicEmpty()
                && targetImageInfo != null && !targetImageInfo.isPicEmpty() && focusedTemplate.focusImageInfo != targetImageInfo)
        {
            RotationImg sourceImg = focusedTemplate.focusImageInfo.img;
            RotationImg targetImage = targetImageInfo.img;

            if (sourceImg == null || sourceImg.pic == null  || targetImage == null || targetImage.pic == null) {
                return;
            }

            swappingImages = true;

            // 更新图片交换列表.数据粒度存储的是ImageStore.Imageinfo.
            Object[] data = MainActivity.instance.getPageParams(5);
            ImageStore.ImageInfo sourceImageInfo = null;
            ImageStore.ImageInfo targetImageInfo1 = null;
            ArrayList<ImageStore.ImageInfo> images = ImageStore.loadImages(getContext());
            if (null != images) {
                ImageStore.ImageInfo[] imgInfos = images.toArray(new ImageStore.ImageInfo[images.size()]);
                // Stops as soon as both paths are found. A path missing from the store leaves its
                // matching list entry unchanged.
                for (ImageStore.ImageInfo imgInfo : imgInfos) {
                    if (null != imgInfo) {
                        if (sourceImg.pic.equals(imgInfo.path)) {
                            sourceImageInfo = imgInfo;
                        } else if (targetImage.pic.equals(imgInfo.path)) {
                            targetImageInfo1 = imgInfo;
                        }
                        if (targetImageInfo1 != null && sourceImageInfo != null) {
                            break;
                        }
                    }
                }
            }
            // 更新已成功选择的图片列表.
            if (null != data && data.length>0 && null != data[0]) {
                ImageStore.ImageInfo[] fullSelectedImages = (ImageStore.ImageInfo[])data[0];
                for (int i = 0; i < fullSelectedImages.length; ++i) {
                    if (null != fullSelectedImages[i]) {
                        if (sourceImg.pic.equals(fullSelectedImages[i].path) && targetImageInfo1 != null) {
                            fullSelectedImages[i] = targetImageInfo1;
                        } else if (targetImage.pic.equals(fullSelectedImages[i].path) && sourceImageInfo != null) {
                            fullSelectedImages[i] = sourceImageInfo;
                        }
                    }
                }
            }

            boolean imgSizeShift = false;
            PolygonImageInfo sourceImage = focusedTemplate.focusImageInfo;
            // 图片裁剪区大小相差较大.
            if (Math.abs(sourceImage.clipRect.width() - targetImageInfo.clipRect.width()) > 50 ||
                    Math.abs(sourceImage.clipRect.height() - targetImageInfo.clipRect.height()) > 50) {
                imgSizeShift = true;
            } else {
                imgSizeShift = false;
            }

            sourceImage.swapImage(targetImageInfo, imgSizeShift, this.handler);

            if (imgSizeShift) {
                sourceImage.releaseResources();
                sourceImage.refreshDisplay(true, true, this.handler);
                targetImageInfo.releaseResources();
                targetImageInfo.refreshDisplay(true, true, this.handler);
            }
			focusedTemplate.focusImageInfo.fitToBitmap();
			targetImageInfo.fitToBitmap();

            setDraggedImage(null, null);

            swappingImages = false;

			for(int i = 0; i < puzzleDatas.size(); i ++)
			{
				if(puzzleDatas.get(i).mTemplateInfo != null && puzzleDatas.get(i).mTemplateInfo.mPolygonImageInfos != null
						&& puzzleDatas.get(i).mTemplateInfo.mPolygonImageInfos.length > 0)
				{
					puzzleDatas.get(i).mRotationImg = null;
					puzzleDatas.get(i).mRotationImg = new RotationImg[puzzleDatas.get(i).mTemplateInfo.mPolygonImageInfos.length];
					for(int j = 0; j < puzzleDatas.get(i).mTemplateInfo.mPolygonImageInfos.length; j ++)
					{
						puzzleDatas.get(i).mRotationImg[j] = puzzleDatas.get(i).mTemplateInfo.mPolygonImageInfos[j].img;
					}
				}
			}
        }
	}

	/**
	 * Copies the selected template's current effect index and alpha to every image in every entry.
	 * Each image is locked while its effect and mix are rebuilt.
	 */
	public void applyEffectsToAllImages()
	{
		if(selectedTemplate!= null)
		{
			int effectIndex = selectedTemplate.getCurrentEffectIndex();
			int effectAlpha = selectedTemplate.getCurrentEffectAlpha();
			for(int i = 0; i < puzzleDatas.size(); i ++)
			{
				PolygonImageInfo[] imageInfos = puzzleDatas.get(i).mTemplateInfo.mPolygonImageInfos;
				for(int j = 0; imageInfos != null && j < imageInfos.length; j++)
				{
					PolygonImageInfo imageInfo = imageInfos[j];
					synchronized (imageInfo)
					{
						imageInfo.makeEffect(effectIndex, this.handler);
						imageInfo.makeMix(effectAlpha, this.handler);
					}
					this.postInvalidate();
				}
			}
		}
	}

	/**
	 * Maps entry 0's theme to a mode: 3 becomes 16387, 9 and 10 become 16388, and anything else
	 * 16385. The output height is the requested height scaled to the view width. For example,
	 * maxWidth 2160, view width 1080 and maxHeight 8000 give 4000. It is capped to the bounds
	 * height, and for 16385 it always equals the bounds height. The page is drawn with scroll 0
	 * and export mode on, and the scroll is restored afterwards.
	 */
	public Bitmap createExportBitmap(int maxWidth, int maxHeight)
	{
		Bitmap ret;

        int themeType = 0;
        switch (puzzleDatas.get(0).styleBean.templatePreview.getTheme()) {
            case 3:
                themeType = 16387;
                break;
            case 9:
            case 10:
                themeType = 16388;
                break;
            default:
                themeType = 16385;
                break;
        }

		int oldScrollOffset = scrollOffset;
		scrollOffset = 0;
		int outputHeight = (int)(maxHeight / ((float)maxWidth / bounds.width()));
        if(16385 == themeType || bounds.height() < outputHeight) {
            outputHeight = bounds.height();
        }
		Bitmap bmp = Bitmap.createBitmap(bounds.width(), outputHeight, Bitmap.Config.ARGB_8888);
		if(!bmp.isMutable())
		{
			bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
		}

		if(bmp!= null)
		{
			Canvas canvas = new Canvas(bmp);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			canvas.save();
			drawingForExport = true;
			this.onDraw(canvas);

            // When a 16387 or 16388 page is cut short, 28 triangles along the bottom edge are
            // cleared, with every odd vertex raised by width/28. For example, a width of 1080
            // gives 38 px teeth.
            if((16388 == themeType || 16387 == themeType)
                    && bounds.height() > outputHeight) {
				// 底部裁成锯齿边
				Paint mPaint = new Paint();
				mPaint.reset();
				mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				mPaint.setStyle(Paint.Style.FILL);
				Path path = new Path();
				path.moveTo(0, outputHeight);
				int d = (int) (bounds.width() * 1.0f / 28);
				for (int i = 1; i <= 28; i++) {
					int dy = 0;
					if ((i % 2 != 0)) {
						dy = -1;
					}
					path.lineTo(d * i, outputHeight + dy * d);
				}
				canvas.drawPath(path, mPaint);
			}
			canvas.restore();
			drawingForExport = false;
		}
		scrollOffset = oldScrollOffset;
		this.postInvalidate();
		ret = bmp;
		return ret;
	}

	public int getSelectImageEffectIndex()
	{
		return selectedTemplate!= null?selectedTemplate.getCurrentEffectIndex(): -1;
	}

	/**
	 * Returns 0 when no image is selected.
	 */
	public int getSelectImageEffectAlph()
	{
		return selectedTemplate!= null && selectedTemplate.currentImageInfo!= null?selectedTemplate.currentImageInfo.effectAlph: 0;
	}

	/**
	 * Rebuilds the selected image's mix at the new alpha and redraws, even when nothing is
	 * selected.
	 */
	public void setImageEffectAlph(int alpha)
	{
		if(selectedTemplate!= null && selectedTemplate.currentImageInfo!= null)
		{
			selectedTemplate.currentImageInfo.makeMix(alpha, handler);
		}
		this.invalidate();
	}
}
