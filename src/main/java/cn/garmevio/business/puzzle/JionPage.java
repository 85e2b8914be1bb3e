/*
 * Builds an editing page for a multi-image puzzle and runs its effect, colour and save flows
 * around one JionPuzzlesFrame. initViews creates the bottom bar, a floating per-cell control menu
 * and a bottom effect panel with an alpha slider. makeImage or makePolygonImage then store the
 * images and a PolygonTemplate, with buildTemplate turning StyleBean rect strings into normalised
 * corner points, and after the bottom bar's first layout initPuzzlesFrame creates the frame. Taps
 * reach itemClickListener, effectClickListener and mainClickListener, which share selectedIndex,
 * selectedEffectIndex, allEffectMode, inAnimation and one runThread/runnable worker slot. Effect
 * thumbnails come from an AsyncTask and effect bitmaps from plain threads, and both post their
 * results to Handlers on the UI thread. setup renders and saves the output on a worker thread, and
 * isValid releases the frame and cancels pending work.
 */
package cn.garmevio.business.puzzle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.business.json.AnimaImgData;
import cn.garmevio.business.json.BusinessResource;
import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jsonBean.EffectItem;
import cn.garmevio.jsonBean.PolygonVariableFgData;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.jsonBean.VariableFgBean;
import cn.garmevio.jsonBean.VisitCardBean;
import cn.garmevio.pageModelList.ThumbItem;
import cn.garmevio.pagePhotoPicker.ImageStore;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.puzzle.PolygonCardData;
import cn.garmevio.puzzle.PolygonTemplate;
import cn.garmevio.puzzle.PolygonTextInfo;
import cn.garmevio.puzzle.PuzzleConstant;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.puzzle.TextTempInfo;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.tianutils.AnimationDialog;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.transitions.SlibTransAnimation;
import cn.garmevio.ui.ElasticHorizontalScrollView;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.AssertManagerUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.MyStringUtils;
import cn.garmevio.utils.TimerFactory;
import cn.garmevio.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JionPage extends BasePage
{
	/**
	 * Receives a tap on a template text item: its index, the template reported by the frame and
	 * the item's Rect. initPuzzlesFrame calls it only while jpEtListener is non-null, after
	 * textItemIndex, template and textRect have been stored from the same values.
	 */
	public interface OpenJpETInterface{
		void onTextClick(int index,PolygonTemplate template,Rect rect);
	}
	private Context context = null;
	private String className = getClass().getName();
	/**
	 * Cell whose control menu is open, or -1 for none. itemClickListener compares a tapped index
	 * with it to open, move or toggle the menu, and the thumbnail handler drops any thumbnail
	 * built for a cell other than this one.
	 */
	private int selectedIndex = -1;
	private BasePage.Callback pageCallback;
	public JionPuzzlesFrame puzzlesFrame;

	/**
	 * Number of cells, copied from rotImgs.length by makeImage and makePolygonImage. buildTemplate
	 * looks up every StyleBean map with "" + imageCount, and the change-all controls and the
	 * slider's mode reset act only when it is above 1.
	 */
	public int imageCount = 2;

	/**
	 * Read only by setup: while it is false and the template id is above 10000, setup writes a
	 * verbose log line.
	 */
	private boolean statsReported = false;
	private RotationImg[] rotImgs = null;
	/**
	 * Index into template.textInfos of the last tapped text item, set by the text-click listener
	 * in initPuzzlesFrame. computeTextScale reads the item at this index, so it must run only
	 * after a text tap has replaced the initial -1.
	 */
	private int textItemIndex = -1;
	private Rect textRect;//已点击的文字的Rect
	private StyleBean styleBean;
	private PolygonTemplate template;
	private int themeType;
	private ProgressDialog progressDialog = null;
	private TimerFactory timerFactory;
	/**
	 * The one thumbnail task that may feed effectItemsLayout. Every place that starts a new task
	 * first cancels an unfinished one and empties the strip, so icons built for two different
	 * cells are not mixed.
	 */
	private MakeScrollViewItemTask scrollItemTask = null;
	/**添加一个触发OpenJpETInterface的接口**/
	OpenJpETInterface jpEtListener;
	/**
	 * Stores the receiver for text taps. While it is null, text taps are not forwarded, and
	 * textItemIndex, template and textRect are left unchanged.
	 */
	@Override
	public void setJpOpenETListener(OpenJpETInterface interfaceName){
		jpEtListener = interfaceName;
	}
	//拼图回调接口,设置背景图颜色的入口
	ColorBarCallback colorBarCallback;
	
	/**
	 * Creates every control in code and adds the top-level children in drawing order: rootLayout,
	 * which later receives the puzzle frame, then the bottom bar, the floating control menu and
	 * the effect panel, so each later child draws over the frame. Most buttons share
	 * mainClickListener, which tells them apart by object identity, so the fields assigned here
	 * must stay the same instances it compares against.
	 */
	protected void initViews()
	{
		Utils.setLayerType(this, "LAYER_TYPE_SOFTWARE");
		rootLayout = new FrameLayout(getContext());
		FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		rootParams.gravity = Gravity.CENTER;
		addView(rootLayout, rootParams);

		FrameLayout.LayoutParams bottomBarParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, //
				ShareData.scalePixel(83));
		bottomBarParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		bottomBar = new LinearLayout(getContext());
		// bottomGap is a field initialiser, and Java runs field initialisers before the
		// constructor body calls initViews, so it already holds its pixel value here. The same gap
		// is added to canvasHeight later.
		bottomBarParams.bottomMargin = bottomGap;
		bottomBar.setOrientation(LinearLayout.HORIZONTAL);
		addView(bottomBar, bottomBarParams);
		bottomBar.setId(1);
		
		LinearLayout leftLayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams leftSlotParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
		leftLayout.setGravity(Gravity.CENTER);
		bottomBar.addView(leftLayout, leftSlotParams);

		bgBtnContainer = new FrameLayout(getContext());
		LinearLayout.LayoutParams zParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, //
				LayoutParams.WRAP_CONTENT);
		// Starts invisible but keeps its space in the bar; floatBtnListener.onScrollableChanged
		// makes it visible for either value the frame reports.
		bgBtnContainer.setVisibility(View.INVISIBLE);
		leftLayout.addView(bgBtnContainer, zParams);
		bgBtnImage = new ImageView(getContext());
		FrameLayout.LayoutParams bgBtnParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, //
				LayoutParams.WRAP_CONTENT);
		bgBtnImage.setImageDrawable(getContext().getResources().getDrawable(
				R.drawable.puzzles_bg_btn));
		bgBtnParams.gravity = Gravity.CENTER;
		// Shown and hidden by floatBtnListener from the frame's scroll-border and scrollable
		// reports, while bgColorBtn beside it keeps the container's visibility.
		bgBtnImage.setVisibility(View.INVISIBLE);
		bgBtnContainer.addView(bgBtnImage, bgBtnParams);

		bgColorBtn = new LinearLayout(getContext());
		FrameLayout.LayoutParams colorBtnParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, //
				LayoutParams.WRAP_CONTENT);
		colorBtnParams.gravity = Gravity.CENTER;
		bgColorBtn.setOrientation(LinearLayout.VERTICAL);
		bgColorBtn.setGravity(Gravity.CENTER_HORIZONTAL);
		bgColorBtn.setOnClickListener(mainClickListener);
		bgBtnContainer.addView(bgColorBtn, colorBtnParams);
		ImageView colorIcon = new ImageView(getContext());
		LinearLayout.LayoutParams colorIconParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, //
				LayoutParams.WRAP_CONTENT);
		colorIcon.setImageDrawable(getContext().getResources().getDrawable(
				R.drawable.puzzles_color_btn));
		bgColorBtn.addView(colorIcon, colorIconParams);
		LinearLayout.LayoutParams colorTextParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, //
				LayoutParams.WRAP_CONTENT);
		TextView colorText = new TextView(getContext());
		colorText.setText("背景");
		colorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		colorText.setTextColor(0xffffffff);
		bgColorBtn.addView(colorText, colorTextParams);

		FrameLayout.LayoutParams controlMenuParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, //
				LayoutParams.WRAP_CONTENT);
		controlMenuParams.gravity = Gravity.TOP;
		controlMenu = new RelativeLayout(getContext());
		controlMenu.setBackgroundResource(R.drawable.puzzle_control_menu_bg);
		addView(controlMenu, controlMenuParams);
		// Hidden until a cell is tapped; itemClickListener then places it under the cell with
		// leftMargin and topMargin. Because it is clickable, it takes taps on its own background,
		// so they do not reach the views beneath it, such as rootLayout, whose click closes the
		// edit panel.
		controlMenu.setVisibility(View.INVISIBLE);
		controlMenu.setClickable(true);
		RelativeLayout.LayoutParams controlRowParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, //
				LayoutParams.WRAP_CONTENT);
		controlRowParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		LinearLayout controlRow = new LinearLayout(getContext());
		controlRow.setGravity(Gravity.CENTER_VERTICAL);
		controlRow.setOrientation(LinearLayout.HORIZONTAL);
		controlMenu.addView(controlRow, controlRowParams);
		LinearLayout.LayoutParams effectSlotParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, //
				LayoutParams.WRAP_CONTENT, 1);
		effectBtnContainer = new FrameLayout(getContext());
		effectSlotParams.rightMargin = Utils.getRealPixel(2);
		controlRow.addView(effectBtnContainer, effectSlotParams);
		FrameLayout.LayoutParams changeEffectParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, //
				LayoutParams.WRAP_CONTENT);
		changeEffectParams.gravity = Gravity.CENTER;
		changeEffectBtn = new ImageButton(getContext());
		changeEffectBtn.setButtonImage(R.drawable.puzzle_control_chang_effect,
				R.drawable.puzzle_control_chang_effect_hover);
		changeEffectParams.topMargin=Utils.getRealPixel(4);
		changeEffectParams.bottomMargin=Utils.getRealPixel(4);
		changeEffectBtn.setOnClickListener(mainClickListener);
		effectBtnContainer.addView(changeEffectBtn, changeEffectParams);
		FrameLayout.LayoutParams newTipParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, //
				LayoutParams.WRAP_CONTENT);
		newTipParams.gravity = Gravity.TOP|Gravity.RIGHT;
		newEffectTip = new ImageView(getContext());
		newEffectTip.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		newEffectTip.setImageResource(R.drawable.puzzle_control_chang_effect_new);
		// The "new" badge on changeEffectBtn follows a saved flag. The first tap on
		// changeEffectBtn hides it and writes the flag back as false.
		if (Configure.isShowEffTip()) {
			newEffectTip.setVisibility(VISIBLE);
		}
		else {
			newEffectTip.setVisibility(GONE);
		}
		effectBtnContainer.addView(newEffectTip, newTipParams);
		LinearLayout.LayoutParams changeImageParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, //
				LayoutParams.WRAP_CONTENT, 1);
		changeImageParams.rightMargin = Utils.getRealPixel(2);
		changeImageBtn = new ImageButton(getContext());
		changeImageBtn.setButtonImage(R.drawable.puzzle_control_change_image,
				R.drawable.puzzle_control_change_image_hover);
		changeImageBtn.setOnClickListener(mainClickListener);
		controlRow.addView(changeImageBtn, changeImageParams);
		LinearLayout.LayoutParams scaleRotateParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, //
				LayoutParams.WRAP_CONTENT, 1);
		scaleRotateParams.rightMargin = Utils.getRealPixel(2);
		scaleRotateBtn = new ImageButton(getContext());
		scaleRotateBtn.setButtonImage(R.drawable.puzzle_control_scale_rotate,
				R.drawable.puzzle_control_scale_rotate_hover);
		scaleRotateBtn.setOnClickListener(mainClickListener);
		controlRow.addView(scaleRotateBtn, scaleRotateParams);
		LinearLayout.LayoutParams scaleBigParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, //
				LayoutParams.WRAP_CONTENT, 1);
		scaleBigParams.rightMargin = Utils.getRealPixel(2);
		scaleBigBtn = new ImageButton(getContext());
		scaleBigBtn.setButtonImage(R.drawable.puzzle_control_scale_big,
				R.drawable.puzzle_control_scale_big_hover);
		scaleBigBtn.setOnClickListener(mainClickListener);
		controlRow.addView(scaleBigBtn, scaleBigParams);
		LinearLayout.LayoutParams scaleSmallParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, //
				LayoutParams.WRAP_CONTENT, 1);
		scaleSmallBtn = new ImageButton(getContext());
		scaleSmallBtn.setButtonImage(R.drawable.puzzle_control_scale_small,
				R.drawable.puzzle_control_scale_small_hover);
		scaleSmallBtn.setOnClickListener(mainClickListener);
		controlRow.addView(scaleSmallBtn, scaleSmallParams);

		FrameLayout.LayoutParams bottomPanelParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, //
				LayoutParams.WRAP_CONTENT);
		bottomPanel = new RelativeLayout(getContext());
		bottomPanelParams.gravity = Gravity.BOTTOM;
		// Stays gone until changeEffectBtn opens it; exitAnimListener sets it back to gone and
		// resets its children when the panel slides away.
		bottomPanel.setVisibility(View.GONE);
		addView(bottomPanel, bottomPanelParams);
		RelativeLayout.LayoutParams spliceBarParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, //
				LayoutParams.WRAP_CONTENT);
		spliceBarLayout = new FrameLayout(getContext());
		spliceBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		spliceBarLayout
				.setBackgroundResource(R.drawable.choose_splice_bg);
		// Ids 11 and 12 are RelativeLayout anchors: allBtnContainer sits ABOVE id 11 and
		// changeAllTips sits ABOVE id 12, so changing either id means changing its matching rule.
		spliceBarLayout.setId(11);
		bottomPanel.addView(spliceBarLayout, spliceBarParams);

		FrameLayout.LayoutParams effectBarParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, //
				LayoutParams.WRAP_CONTENT);
		effectBarParams.gravity = Gravity.CENTER_VERTICAL;
		effectBar = new LinearLayout(getContext());
		effectBar.setOrientation(LinearLayout.HORIZONTAL);
		spliceBarLayout.addView(effectBar, effectBarParams);

		FrameLayout.LayoutParams seekPanelParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, //
				LayoutParams.WRAP_CONTENT);
		seekPanelParams.gravity = Gravity.CENTER_VERTICAL;
		seekPanel = new LinearLayout(getContext());
		seekPanel.setOrientation(LinearLayout.HORIZONTAL);
		// effectBar and seekPanel share spliceBarLayout. Tapping an already checked effect icon
		// swaps in the slider, and alphaBackBtn swaps the icon strip back.
		seekPanel.setVisibility(View.GONE);
		spliceBarLayout.addView(seekPanel, seekPanelParams);

		LinearLayout.LayoutParams seekRowParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, //
				LayoutParams.WRAP_CONTENT);
		seekRow = new LinearLayout(getContext());
		seekRow.setOrientation(LinearLayout.HORIZONTAL);
		// 拦截点击,避免穿透到下层
		seekRow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		seekPanel.addView(seekRow, seekRowParams);
		LinearLayout.LayoutParams alphaSeekParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, //
				LayoutParams.WRAP_CONTENT, 1);
		alphaSeekParams.gravity = Gravity.CENTER_VERTICAL;
		alphaSeekBar = new SeekBar(getContext());
		alphaSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style2));
		alphaSeekBar.setThumb(getResources().getDrawable(R.drawable.seekbar_thumb_selector));
		// Progress runs from 0 to 100. Values read from the frame are applied only when inside
		// this range, and the progress is passed unchanged to setImageEffectAlpha as the effect
		// strength.
		alphaSeekBar.setMax(100);
		alphaSeekBar.setPadding(Utils.getRealPixel(30), 0, Utils.getRealPixel(30), 0);
		alphaSeekBar.setOnSeekBarChangeListener(seekListener);
		seekRow.addView(alphaSeekBar, alphaSeekParams);
		LinearLayout.LayoutParams slibContainerParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, //
				LayoutParams.WRAP_CONTENT, 0f);
		slibContainerParams.gravity = Gravity.CENTER;
		slibBtnContainer = new FrameLayout(getContext());
		slibBtnContainer.setPadding(Utils.getRealPixel(20), 0, Utils.getRealPixel(20), 0);
		seekRow.addView(slibBtnContainer, slibContainerParams);
		FrameLayout.LayoutParams slibBtnParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, //
				LayoutParams.WRAP_CONTENT);
		slibBtnParams.gravity = Gravity.CENTER;
		slibBtn = new ImageView(getContext());
		slibBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		slibBtn.setImageDrawable(getResources().getDrawable(R.drawable.choose_effect_slib_all_btn));
		slibBtn.setOnClickListener(mainClickListener);
		slibBtnContainer.addView(slibBtn, slibBtnParams);
		FrameLayout.LayoutParams slibLoadingParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, //
				LayoutParams.WRAP_CONTENT);
		slibLoadingParams.gravity = Gravity.CENTER;
		slibLoading = new ImageView(getContext());
		slibLoading.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		slibLoading.setVisibility(View.GONE);
		slibLoading.setImageResource(R.drawable.choose_effect_slider_all_change_button_loading);
		slibBtnContainer.addView(slibLoading, slibLoadingParams);
		LinearLayout.LayoutParams alphaBackParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, //
				LayoutParams.WRAP_CONTENT, 0f);
		alphaBackParams.gravity = Gravity.CENTER;
		alphaBackBtn = new ImageView(getContext());
		alphaBackBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		alphaBackBtn.setImageDrawable(getResources().getDrawable(R.drawable.choose_eff_alpha_back));
		alphaBackBtn.setPadding(0,0,Utils.getRealPixel(20),0);
		alphaBackBtn.setOnClickListener(mainClickListener);
		seekRow.addView(alphaBackBtn, alphaBackParams);
		
		LinearLayout.LayoutParams backBtnParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, Utils.getRealPixel(110));
		effectBackBtn = new ImageView(getContext());
		effectBackBtn.setImageDrawable(getContext().getResources().getDrawable(
				R.drawable.choose_effect_icon_back_btn));
		effectBackBtn.setScaleType(ImageView.ScaleType.FIT_XY);
		effectBackBtn.setOnClickListener(mainClickListener);
		effectBar.addView(effectBackBtn, backBtnParams);

		effectScrollView = new ElasticHorizontalScrollView(getContext());
		LinearLayout.LayoutParams effectScrollParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, //
				LayoutParams.WRAP_CONTENT);
		effectScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		effectScrollView.setHorizontalScrollBarEnabled(false);
		effectScrollView.setHorizontalFadingEdgeEnabled(false);
		effectScrollView.setBackgroundResource(R.drawable.choose_effect_bg);
		effectBar.addView(effectScrollView, effectScrollParams);
		effectItemsLayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams effectItemsParams = new LinearLayout.LayoutParams(//
				LayoutParams.MATCH_PARENT, //
				LayoutParams.MATCH_PARENT);
		effectItemsLayout.setOrientation(LinearLayout.HORIZONTAL);
		effectScrollView.addView(effectItemsLayout, effectItemsParams);
		effectScrollView.setContentLayout(effectItemsLayout);
		RelativeLayout.LayoutParams allBtnContainerParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, //
				LayoutParams.WRAP_CONTENT);
		allBtnContainer = new FrameLayout(getContext());
		allBtnContainerParams.addRule(RelativeLayout.ABOVE,11);
		allBtnContainerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		allBtnContainer.setId(12);
		bottomPanel.addView(allBtnContainer, allBtnContainerParams);
		RelativeLayout.LayoutParams changeAllTipsParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, //
				LayoutParams.WRAP_CONTENT);
		changeAllTipsParams.addRule(RelativeLayout.ABOVE,12);
		changeAllTipsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		changeAllTipsParams.rightMargin=Utils.getRealPixel(15);
		changeAllTips = new ImageView(getContext());
		changeAllTips.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		changeAllTips.setVisibility(GONE);
		changeAllTips.setImageResource(R.drawable.choose_effect_chang_all_tips);
		bottomPanel.addView(changeAllTips, changeAllTipsParams);
		FrameLayout.LayoutParams changeAllBtnParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, //
				LayoutParams.WRAP_CONTENT);
		changeAllBtn = new ImageView(getContext());
		changeAllBtnParams.gravity = Gravity.CENTER;
		changeAllBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		changeAllBtn.setOnClickListener(mainClickListener);
		changeAllBtn.setPadding(Utils.getRealPixel(20), Utils.getRealPixel(20), Utils.getRealPixel(20), Utils.getRealPixel(20));
		allBtnContainer.addView(changeAllBtn, changeAllBtnParams);
		FrameLayout.LayoutParams changeAllLoadingParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, //
				LayoutParams.WRAP_CONTENT);
		changeAllLoading = new ImageView(getContext());
		changeAllLoading.setVisibility(View.GONE);
		changeAllLoadingParams.gravity = Gravity.CENTER;
		// Spinner under changeAllBtn. It is made visible and animated when a change-all run starts
		// from that button, and hidden again when MakeAllImageRunnable's message 3 arrives.
		changeAllLoading.setImageResource(R.drawable.choose_change_all_effect_button_loading_animation);
		changeAllLoading.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		allBtnContainer.addView(changeAllLoading, changeAllLoadingParams);
	}

	private FrameLayout rootLayout;
	private RelativeLayout controlMenu;
	private LinearLayout bottomBar;
	private FrameLayout bgBtnContainer;
	private ImageView bgBtnImage;
	private LinearLayout bgColorBtn;
	private FrameLayout effectBtnContainer;
	private ImageView newEffectTip;
	private ImageButton changeEffectBtn;
	private ImageButton changeImageBtn;
	private ImageButton scaleRotateBtn;
	private ImageButton scaleBigBtn;
	private ImageButton scaleSmallBtn;
	private RelativeLayout bottomPanel;
	private FrameLayout spliceBarLayout;
	private LinearLayout effectBar;
	private LinearLayout seekPanel;
	private LinearLayout seekRow;
	private SeekBar alphaSeekBar;
	private FrameLayout slibBtnContainer;
	private ImageView slibBtn;
	private ImageView slibLoading;
	private ImageView alphaBackBtn;
	private ImageView effectBackBtn;
	private ElasticHorizontalScrollView effectScrollView;
	private LinearLayout effectItemsLayout;
	private FrameLayout allBtnContainer;
	private ImageView changeAllBtn;
	private ImageView changeAllTips;
	private ImageView changeAllLoading;
	/**
	 * Each constructor runs initColorArrays and then initViews. The puzzle frame itself is created
	 * later, after makeImage or makePolygonImage and the bottom bar's first layout.
	 */
	public JionPage(Context context)
	{
		super(context);
		this.context = context;
		initColorArrays();
		initViews();
	}

	public JionPage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		initColorArrays();
		initViews();
	}

	public JionPage(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		initColorArrays();
		initViews();
	}


	/**
	 * Six three-element arrays of drawable ids, one per effect type label. initColorArrays fills
	 * them, and getColorsByName hands one to each effect icon as ItemInfos.resIds.
	 */
	public int[] origColors;
	public int[] bwColors;
	public int[] personalityColors;
	public int[] portraitColors;
	public int[] foodColors;
	public int[] landscapeColors;

	/**
	 * Maps an effect item's type label to its drawable array by exact match on six fixed labels.
	 * Any other label returns null, which the thumbnail handler passes on as resIds. A null name
	 * throws NullPointerException from equals.
	 */
	public int[] getColorsByName(String name) {
		if (name.equals("原图")) {
			return origColors;
		} else if (name.equals("风光")) {
			return landscapeColors;
		} else if (name.equals("人像")) {
			return portraitColors;
		} else if (name.equals("美食")) {
			return foodColors;
		} else if (name.equals("个性")) {
			return personalityColors;
		} else if (name.equals("黑白")) {
			return bwColors;
		} else {
			return null;
		}
	}
	/**
	 * Runs from every constructor before initViews; besides the six arrays it creates
	 * timerFactory.
	 */
	public void initColorArrays() {
		origColors = new int[]{
				R.drawable.choose_effect_button_bg_o,
				R.drawable.choose_effect_button_o_all_hover,
				R.drawable.choose_effect_button_o_hover
		};

		personalityColors = new int[]{
				R.drawable.choose_effect_button_bg_g,
				R.drawable.choose_effect_button_bg_g_a_hover,
				R.drawable.choose_effect_button_bg_g_hover
		};

		landscapeColors = new int[]{
				R.drawable.choose_effect_button_bg_f,
				R.drawable.choose_effect_button_bg_f_a_hover,
				R.drawable.choose_effect_button_bg_f_hover
		};

		portraitColors = new int[]{
				R.drawable.choose_effect_button_bg_r,
				R.drawable.choose_effect_button_bg_r_a_hover,
				R.drawable.choose_effect_button_bg_r_hover
		};

		foodColors = new int[]{
				R.drawable.choose_effect_button_bg_m,
				R.drawable.choose_effect_button_bg_m_a_hover,
				R.drawable.choose_effect_button_bg_m_hover
		};

		bwColors = new int[]{
				R.drawable.choose_effect_button_bg_w,
				R.drawable.choose_effect_button_bg_w_a_hover,
				R.drawable.choose_effect_button_bg_w_hover
		};
		timerFactory=new TimerFactory();
	}

	/**
	 * Applies slider moves to the selected cell in two steps. onStartTrackingTouch sets
	 * seekTracking, and onProgressChanged acts only while it is set, so programmatic setProgress
	 * calls made after clearing the flag change nothing. The first change of a drag starts a 500
	 * ms timer whose listener sends the current progress, and onStopTrackingTouch cancels that
	 * timer and sends the final value. seekTracking stays true after the drag, so the code that
	 * sets progress from the frame clears it first.
	 */
	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			if (seekTracking)
			{
				// With several cells, changing one cell's strength leaves all-effect mode, so both
				// change-all buttons return to their active images and can apply the new value to
				// the other cells.
				if (imageCount > 1)
				{
					allEffectMode = false;
					changeAllBtn.setImageDrawable(getResources().getDrawable(R.drawable.choose_effect_all_btn));
					slibBtn.setVisibility(View.VISIBLE);
					slibBtn.setImageDrawable(getResources().getDrawable(R.drawable.choose_effect_slib_all_btn));
				}
				originalSelected = false;
				// -1 marks no pending timer, and the id is reset only when the drag ends, so one
				// drag starts at most one timer.
				if (seekTimerId < 0)
				{
					seekTimerId = TimerFactory.startTimer(timerListener, 500);
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
			if (!seekTracking)
			{
				seekTracking = true;
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			if (seekTracking)
			{
				if (seekTimerId >= 0)
				{
					TimerFactory.cancelTimer(seekTimerId);
					seekTimerId = -1;
				}
				// Uses the page's selectedIndex, set by itemClickListener, rather than the frame's
				// own selection.
				int selected = selectedIndex;
				puzzlesFrame.setImageEffectAlpha(selected, alphaSeekBar.getProgress());
			}
		}
	};
	private boolean seekTracking = false;
	private int seekTimerId = -1;
	private TimerFactory.OnTimerListener timerListener = new TimerFactory.OnTimerListener()
	{
		@Override
		public void onTimer()
		{
			int selected = selectedIndex;
			puzzlesFrame.setImageEffectAlpha(selected, alphaSeekBar.getProgress());
		}
	};

	/**
	 * Handles cell taps in two modes chosen by inAnimation, which is true while the effect panel
	 * is open. With the panel closed, -1 hides the menu, a new index moves the menu under that
	 * cell and locks frame scrolling, and tapping the same index again toggles the selection off.
	 * With the panel open, -1 closes the panel and a new index rebuilds the thumbnail strip for
	 * that cell; tapping the selected cell again does nothing.
	 */
	private JionPuzzlesView.OnItemClickListener itemClickListener = new JionPuzzlesView.OnItemClickListener()
	{
		@Override
		public void onItemClick(int index)
		{
			if(!inAnimation)
			{
				if (index == -1)
				{
					controlMenu.setVisibility(View.GONE);
					selectedIndex = -1;
					puzzlesFrame.setScrollEnabled(true);
				}
				else
				{
					if (index != selectedIndex)
					{
						// Centres the menu under the cell: leftMargin = side margin + rect.left +
						// (rect.width − menu width) / 2, and topMargin = 98% of the cell height +
						// frame top offset + rect.top. With side margin 20, rect.left 100, width
						// 300 and menu width 200, leftMargin is 20 + 100 + 50 = 170. With height
						// 400, offset 30 and top 50, topMargin is 392 + 30 + 50 = 472.
						FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) controlMenu
								.getLayoutParams();
						Rect rect = puzzlesFrame.getImageRect(index);
						if (rect != null)
						{
							controlMenu.setVisibility(View.VISIBLE);
							params.leftMargin = puzzlesFrame.getSideMargin()
									+ rect.left+ (rect.width() - controlMenu.getWidth()) / 2;
							params.topMargin = (int) (rect.height() * 0.98f)
									+ puzzlesFrame.getPuzzleTopOffset() + rect.top;
							// The clamps keep the menu inside the screen width and its bottom
							// within the frame's available height, so for a cell near the bottom
							// the menu is pulled up over the cell.
							if (params.leftMargin < 0)
								params.leftMargin = 0;
							if (params.leftMargin > Utils.getScreenWidth() - controlMenu.getWidth())
								params.leftMargin = Utils.getScreenWidth() - controlMenu.getWidth();
							if (params.topMargin > puzzlesFrame.getAvailableHeight() - controlMenu.getHeight())
								params.topMargin = puzzlesFrame.getAvailableHeight() - controlMenu.getHeight();
							controlMenu.setLayoutParams(params);
						}

						// Scrolling stays locked while a cell is selected, so the menu's fixed
						// margins keep matching the cell. The deselect paths in this listener's
						// closed-panel branch and closeEditPanel turn scrolling back on.
						selectedIndex = index;
						puzzlesFrame.setScrollEnabled(false);
					}
					else
					{
						puzzlesFrame.setScrollEnabled(true);
						controlMenu.setVisibility(View.GONE);
						selectedIndex = -1;
						puzzlesFrame.setSelectedIndex(-1);
					}
				}

			}
			else {
				// Outside tap while the panel is open. The panel closes only when allBtnContainer
				// has a finished animation, so a tap during the slide-up or scale-in leaves the
				// panel in place. exitAnimListener then restores the bottom bar and empties the
				// strip.
				if(index==-1){
					if(controlMenu.getVisibility()==View.VISIBLE){
						controlMenu.setVisibility(View.GONE);
					}
					selectedIndex=-1;
					Animation allBtnAnimation=allBtnContainer.getAnimation();
					if(allBtnAnimation!=null&&allBtnAnimation.hasEnded()){
						if(allBtnContainer.getVisibility()==View.VISIBLE){
							SlibTransAnimation.scaleOut(allBtnContainer, 400, null);
						}
						SlibTransAnimation.slideDown(spliceBarLayout, 400, exitAnimListener);
					}
					
				}else if(index!=selectedIndex){
					// Switching cells while the panel is open. The old task is cancelled and its
					// icons removed and recycled before a new task gets the new cell's bitmap,
					// effect index and cell index. The cell index lets the handler drop thumbnails
					// that arrive after the selection has moved again.
					selectedIndex=index;
					if(scrollItemTask!=null&&scrollItemTask.getStatus()!=AsyncTask.Status.FINISHED){
						scrollItemTask.cancel(true);
						scrollItemTask=null;
					}else{
						scrollItemTask=null;
					}
					effectScrollView.setVisibility(View.INVISIBLE);
					if(effectItemsLayout!=null){
						int childCount = effectItemsLayout.getChildCount();
						// Removes child 0 repeatedly and re-reads the count, recycling each icon's
						// bitmaps only after it is detached. The cast assumes the strip holds only
						// EffectIconView children.
						while(childCount>0){
							EffectIconView iconView=(EffectIconView) effectItemsLayout.getChildAt(0);
							effectItemsLayout.removeView(iconView);
							iconView.recycleBitmaps();
							childCount=effectItemsLayout.getChildCount();
						}
					}
					effectScrollView.setVisibility(View.VISIBLE);
					
					Bitmap puzzBmp = puzzlesFrame.getSelectedImageBitmap();
					final int selected = puzzlesFrame.getSelectedIndex();
					selectedEffectIndex = puzzlesFrame.getSelectImageEffectIndex();
					if(scrollItemTask==null){
						scrollItemTask=new MakeScrollViewItemTask();
						scrollItemTask.execute(puzzBmp,selectedEffectIndex,selected);
					}
					// When the slider is open, it is moved to the new cell's strength.
					// seekTracking is cleared first so onProgressChanged ignores this change and
					// all-effect mode is kept.
					if(seekPanel.getVisibility()==View.VISIBLE){
						seekTracking=false;
						int progress=puzzlesFrame.getSelectImageEffectAlph();
						if(progress>=0&&progress<=100){
							alphaSeekBar.setProgress(progress);
						}
					}
				}
			}
		
		}
	};
	private Bitmap cachedBitmap = null;
	private int selectedEffectIndex = -1;
	/**
	 * True from the moment the effect panel starts to open until exitAnimListener finishes closing
	 * it. itemClickListener and closeEditPanel use it to mean "panel open", not only "animation
	 * running".
	 */
	private boolean inAnimation = false;
	/**
	 * Slide-up listener for the effect panel. At the start it blocks the frame through
	 * setIsCanDown(false) and picks the change-all image for the current mode. At the end it hides
	 * the bottom bar with INVISIBLE, so the bar keeps its layout space.
	 */
	private Animation.AnimationListener enterAnimListener = new Animation.AnimationListener()
	{
		@Override
		public void onAnimationStart(Animation animation)
		{
			inAnimation=true;
			puzzlesFrame.setIsCanDown(false);
			if(allEffectMode){
				changeAllBtn.setImageResource(R.drawable.choose_change_all_effect_button_no);
			}else{
				changeAllBtn.setImageDrawable(getResources().getDrawable(R.drawable.choose_effect_all_btn));
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{

		}

		@Override
		public void onAnimationEnd(Animation animation)
		{
			bottomBar.setVisibility(View.INVISIBLE);
		}
	};
	/**
	 * Slide-down listener. The bottom bar reappears as the panel starts to leave. At the end the
	 * panel is put back into the state changeEffectBtn expects when it opens it again: panel gone,
	 * slider gone, icon strip visible, change-all gone and every animation cleared. Frame touch
	 * and input are restored, inAnimation is cleared, the thumbnail task is cancelled and the
	 * strip is emptied.
	 */
	private Animation.AnimationListener exitAnimListener = new Animation.AnimationListener()
	{
		@Override
		public void onAnimationStart(Animation animation)
		{
			bottomBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{

		}

		@Override
		public void onAnimationEnd(Animation animation)
		{
			puzzlesFrame.setInterceptTouch(false);
			bottomPanel.setVisibility(View.GONE);
			bottomPanel.clearAnimation();
			if (seekPanel.getVisibility() == View.VISIBLE)
			{
				seekPanel.setVisibility(View.GONE);
			}
			seekPanel.clearAnimation();
			if (effectBar.getVisibility() == View.GONE)
			{
				effectBar.setVisibility(View.VISIBLE);
			}
			effectBar.clearAnimation();
			if (allBtnContainer.getVisibility() == View.VISIBLE)
			{
				allBtnContainer.setVisibility(View.GONE);
			}
			allBtnContainer.clearAnimation();
			inAnimation=false;
			puzzlesFrame.setIsCanDown(true);
			if(scrollItemTask!=null&&scrollItemTask.getStatus()!=AsyncTask.Status.FINISHED){
				scrollItemTask.cancel(true);
				scrollItemTask=null;
			}else{
				scrollItemTask=null;
			}
			if(effectItemsLayout!=null){
				int childCount = effectItemsLayout.getChildCount();
				while(childCount>0){
					EffectIconView iconView=(EffectIconView) effectItemsLayout.getChildAt(0);
					effectItemsLayout.removeView(iconView);
					iconView.recycleBitmaps();
					childCount=effectItemsLayout.getChildCount();
				}
				
			}
		}
	};
	
	/**
	 * Created while the page's fields are initialised, on the thread that constructs the page. It
	 * posts the scroll-to-selected-icon step and the delayed re-enable of bgColorBtn.
	 */
	private Handler uiHandler=new Handler();
	
	/**
	 * Builds one thumbnail per effect item for one cell. execute must get, in this order, the
	 * cell's Bitmap, its current effect index as Integer and the cell index as Integer. Each
	 * thumbnail goes to itemHandler as message 10, and the handler adds the icons to
	 * effectItemsLayout in arrival order.
	 */
	private class MakeScrollViewItemTask extends AsyncTask<Object, Void, Void>{
		private boolean running=false;
		@Override
		protected Void doInBackground(Object... params) {
			return buildEffectItems(params);
		}
		protected Void buildEffectItems(Object... params){
			running=true;
			Bitmap srcBmp=(Bitmap) params[0];
			int selectedEffectIdx=(Integer) params[1];
			int selectedFrameIdx=(Integer) params[2];
			if(srcBmp!=null){
				// Centre-crops the source into the thumbnail size. The translation puts the source
				// centre on the target centre, then scaling about that centre by the larger of the
				// two ratios fills the target. For a 600×400 source and a 94×90 target the ratios
				// are 0.157 and 0.225, so the scale is 0.225, the scaled width is 135 and about 20
				// px is cut from each side.
				int objWidth = Utils.getRealPixel(94);
				int objHeight = Utils.getRealPixel(90);
				int bsWidth = srcBmp.getWidth();
				int bsHeight = srcBmp.getHeight();
				Matrix matrix = new Matrix();
				float scale;
				float dx = (objWidth - bsWidth)*1.0f/2;
				float dy = (objHeight - bsHeight)*1.0f/2;
				if(objWidth*1.0f/bsWidth>objHeight*1.0f/bsHeight){
					scale=objWidth*1.0f/bsWidth;
				}else{
					scale= objHeight*1.0f/bsHeight;
				}
				matrix.postTranslate(dx, dy);
				matrix.postScale(scale, scale, objWidth*1.0f/2, objHeight*1.0f/2);
				// RGB_565 has no alpha channel and uses half the memory of ARGB_8888; every
				// thumbnail copy below keeps the same config.
				Bitmap realSrcBitmap = Bitmap.createBitmap(objWidth,objHeight, Bitmap.Config.RGB_565);
				Canvas srcCanvas = new Canvas(realSrcBitmap);
				srcCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
						Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
				Paint srcPaint=new Paint();
				srcPaint.setAntiAlias(true);
				srcPaint.setFilterBitmap(true);
				srcCanvas.drawBitmap(srcBmp, matrix, srcPaint);
				// Index 0 is not run through makeEffect, so its thumbnail is the plain crop. For
				// the other items makeEffect gets a fresh mutable copy, so realSrcBitmap stays
				// unchanged for the next item.
				for (int i = 0; i < MakeMixAndEffect.effectItems.size(); i++)
				{
					EffectItem effectItem = MakeMixAndEffect.effectItems.get(i);
					String colorName = effectItem.name;
					String colorType = effectItem.type;
					Bitmap bmp = null;
					if(i>0)
					bmp = MakeMixAndEffect.makeEffect(context, realSrcBitmap.copy(Bitmap.Config.RGB_565, true), i, false);
					Bitmap showBmp = null;
					// The effect output is copied and then recycled. A null or recycled output
					// falls back to a copy of the plain crop, so every message carries a bitmap,
					// which then belongs to the handler.
					if(bmp!=null&&!bmp.isRecycled()){
						showBmp=bmp.copy(Bitmap.Config.RGB_565, true);
						if(bmp!=null&&!bmp.isRecycled()){
							bmp.recycle();
							bmp = null;
						}
					}else{
						showBmp=realSrcBitmap.copy(Bitmap.Config.RGB_565, true);
					}
					
					// The icon matching the cell's current effect is marked checked, and
					// selectedEffectIndex is written here from the background thread.
					boolean checked=false;
					if (selectedEffectIdx == i)
					{
						selectedEffectIndex=selectedEffectIdx;
						checked=true;
					}
					// Names and the checked flag travel in the Bundle, the effect index in arg1,
					// the cell index in arg2 and the thumbnail in obj.
					Message msg=new Message();
					Bundle data=new Bundle();
					data.putString("colorName", colorName);
					data.putString("colorType", colorType);
					data.putBoolean("check", checked);
					msg.setData(data);
					
					msg.what=10;
					msg.arg1=i;
					msg.arg2=selectedFrameIdx;
					msg.obj=showBmp;
					itemHandler.sendMessage(msg);
				}
				// The crop is recycled once the loop ends, since each posted message carries its
				// own copy.
				if (realSrcBitmap != null && !realSrcBitmap.isRecycled()) {
					realSrcBitmap.recycle();
					realSrcBitmap = null;
				}
			}
			running=false;
			return null;
		}
		/**
		 * Removes queued thumbnail messages, so no further icons from this task are added after it
		 * is cancelled.
		 */
		@Override
		protected void onCancelled() {
			itemHandler.removeMessages(10);
			super.onCancelled();
		}
		/**
		 * Built when the task object is constructed. The tasks are constructed in click listeners
		 * on the UI thread, so messages are handled there.
		 */
		private Handler itemHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				int what=msg.what;
				switch (what) {
				case 10:
					int index=msg.arg1;
					int frameIdx=msg.arg2;
					Bitmap bmp=(Bitmap) msg.obj;
					Bundle data=msg.getData();
					// A thumbnail whose cell is no longer the selected one, or that was built with
					// no cell selected, is recycled instead of shown.
					if(frameIdx<0||frameIdx!=selectedIndex){
						if(bmp!=null&&!bmp.isRecycled()){
							bmp.recycle();
						}
					}else{
						String colorName=data.getString("colorName");
						String colorType=data.getString("colorType");
						boolean checked=data.getBoolean("check");
						LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(
								Utils.getRealPixel(94), Utils.getRealPixel(110));
						// The first icon has no left margin and the last gets a double right
						// margin. With getRealPixel(4) equal to 4, neighbouring icons are 4 + 4 =
						// 8 px apart and the strip ends 8 px after its last icon.
						if(index==0){
							params.leftMargin=0;
						}else{
							params.leftMargin = Utils.getRealPixel(4);
						}
						if(index==MakeMixAndEffect.effectItems.size()-1){
							params.rightMargin = Utils.getRealPixel(4)*2;
						}else{
							params.rightMargin = Utils.getRealPixel(4);
						}
						EffectIconView iconView=new EffectIconView(getContext());
						// The view id is the effect index, which effectClickListener reads. Other
						// code finds an icon by getChildAt(selectedEffectIndex), which matches
						// only while icons are added in effect order with none skipped.
						iconView.setId(index);
						ItemInfos infos=new ItemInfos();
						infos.label=colorName;
						infos.resIds=getColorsByName(colorType);
						if(bmp!=null&&!bmp.isRecycled()){
							infos.thumb=bmp;
						}
						
						iconView.setOnClickListener(effectClickListener);
						if(effectItemsLayout!=null){
							effectItemsLayout.addView(iconView, params);
							// The checked icon is bound through setItemInfos with firstClick. In
							// all-effect mode with ORIGINAL chosen, it also gets refreshOriginal.
							if(checked){
								iconView.setItemInfos(infos, firstClick, checked);
								if(allEffectMode&&originalSelected){
									iconView.refreshOriginal();
								}
							}else{
								iconView.bindItem(infos, checked);
							}
						}else{
							if(bmp!=null&&!bmp.isRecycled()){
								bmp.recycle();
							}
						}
						// After the last icon, a posted step scrolls the strip so the selected
						// icon's left edge sits at its middle: smoothScrollTo(childLeft − width /
						// 2). With childLeft 500 and width 720, the strip scrolls to x 140.
						if(index==MakeMixAndEffect.effectItems.size()-1){
							uiHandler.post(new Runnable() {
								
								@Override
								public void run() {
									if(selectedEffectIndex>=0&&selectedEffectIndex<effectItemsLayout.getChildCount()){
										View childView=effectItemsLayout.getChildAt(selectedEffectIndex);
										int viewWidth = effectScrollView.getWidth();
										int childLeft = childView.getLeft();
										effectScrollView.smoothScrollTo(childLeft-viewWidth/2, 0);
									}
								}
							});
						}
					}
					break;

				default:
					break;
				}
			}
		};
	}
	
	
	/**
	 * True until the first effect icon tap; it is passed to setItemInfos for the checked icon when
	 * the strip is rebuilt.
	 */
	private boolean firstClick=true;
	
	//线程
	private Thread runThread=null;
	/**
	 * The current effect worker, a MakeImageRunnable or a MakeAllImageRunnable, with runThread as
	 * its thread. New work starts only when runThread is null, and each worker's result handler
	 * sets both to null once its result is applied.
	 */
	private Runnable runnable=null;
	/**
	 * Handles a tap on an effect icon. An unchecked icon becomes the chosen effect for the
	 * selected cell and is rendered on a worker thread. Tapping the checked ORIGINAL icon swaps
	 * the cell's images and enters all-effect mode, and tapping any other checked icon replaces
	 * the icon strip with the strength slider.
	 */
	private View.OnClickListener effectClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(firstClick){
				firstClick=false;
			}
			int idx = v.getId();
			final EffectIconView iconView=(EffectIconView) v;
			Rect itemRect=new Rect();
			iconView.getHitRect(itemRect);
			Rect visibleRect=new Rect();
			effectScrollView.getDrawingRect(visibleRect);
			// Icons near an edge pull the strip along. If the icon's left edge lies within 1.2
			// icon widths of the visible left edge, the strip scrolls left by one icon, and the
			// same rule applies on the right. With 94 px icons and a visible left of 300, left
			// edges between 187.2 and 412.8 trigger the scroll.
			if(itemRect.left>visibleRect.left-iconView.getWidth()*1.2f&&itemRect.left<visibleRect.left+iconView.getWidth()*1.2f){
				effectScrollView.smoothScrollBy(-iconView.getWidth(), 0);
			}else if (itemRect.right>visibleRect.right-iconView.getWidth()*1.2f&&itemRect.right<visibleRect.right+iconView.getWidth()*1.2f) {
				effectScrollView.smoothScrollBy(iconView.getWidth(), 0);
			}
			if (!iconView.isChecked())
			{
				// Picking a new effect for one of several cells leaves all-effect mode, so the
				// change-all button becomes active again.
				if (imageCount > 1)
				{
					allEffectMode = false;
					changeAllBtn.setImageDrawable(getResources().getDrawable(R.drawable.choose_effect_all_btn));
				}
				originalSelected = false;

				// The previous icon is found by its child position, which equals its effect index.
				if(selectedEffectIndex>=0&&effectItemsLayout.getChildAt(selectedEffectIndex)!=null){
					EffectIconView oldIconView=(EffectIconView) effectItemsLayout.getChildAt(selectedEffectIndex);
					oldIconView.setCheck(false);
				}
				showChangeAllTips();
				iconView.setCheck(true);
				selectedEffectIndex = idx;
				// 在子线程中给选中的图片添加效果
				puzzlesFrame.setInterceptTouch(false);
				Bitmap bitmap = puzzlesFrame.getSelectedImageBitmap();
				final int selected = puzzlesFrame.getSelectedIndex();
				// A worker that is still running is not stopped; the code only keeps its result
				// out. MakeImageRunnable.cancel discards its pending and future result, while
				// MakeAllImageRunnable.cancelMessages removes only messages already queued.
				// runThread is set to null so a new worker can start below.
				if(runThread!=null&&!runThread.isInterrupted()){
					runThread.isInterrupted();
					runThread=null;
					if(runnable!=null){
						if(runnable instanceof MakeImageRunnable){
							((MakeImageRunnable) runnable).cancel();
						}else if(runnable instanceof MakeAllImageRunnable){
							((MakeAllImageRunnable) runnable).cancelMessages();
						}
					}
				}
				if(bitmap!=null&&!bitmap.isRecycled()&&runThread==null){
					// The worker gets a copy of the cell's bitmap, so the frame's own bitmap is
					// not handed to makeEffect.
					runnable=new MakeImageRunnable(bitmap.copy(Bitmap.Config.RGB_565, true), idx, selected);
					runThread=new Thread(runnable);
					runThread.start();
				}
				iconView.setCheck(true);
			}
			else
			{
				String text=iconView.getViewText();
				if(text!=null){
					// The label text decides the case. ORIGINAL is compared exactly, as in
					// MakeAllImageRunnable's message 3.
					if (text.equals("ORIGINAL"))
					{
						// Runs only outside all-effect mode. The cell's current effect index and
						// strength go to swapImages, both mode flags are set, and the change-all
						// button shows its inactive image.
						if (!allEffectMode)
						{
							int oldEffectIdx = puzzlesFrame.getSelectImageEffectIndex();
							int alpha = puzzlesFrame.getSelectImageEffectAlph();
							puzzlesFrame.swapImages(oldEffectIdx, alpha);
							allEffectMode = true;
							originalSelected = true;
							iconView.refreshOriginal();
							changeAllBtn.setImageResource(R.drawable.choose_change_all_effect_button_no);
						}
					}
					else
					{
						// Three animations swap the views. The slider panel zooms in, the
						// change-all button scales out and hides the tip, and the icon strip zooms
						// out and is then hidden together with the change-all container.
						seekPanel.setVisibility(View.VISIBLE);
						SlibTransAnimation.zoomIn(seekPanel, 250, 250, 1.2f, 0, new Animation.AnimationListener()
						{
							@Override
							public void onAnimationStart(Animation animation)
							{
								// Cleared so the setProgress below is not taken as a user drag.
								seekTracking = false;
								int progress = puzzlesFrame.getSelectImageEffectAlph();
								if(progress>=0&&progress<=100){
									alphaSeekBar.setProgress(progress);
								}
								// In all-effect mode the slider's change-all button is shown at
								// alpha 75 of 255. Otherwise it is active, and if the change-all
								// spinner is still running, the same spinner starts on slibLoading
								// so the run stays visible.
								if (allEffectMode) {
									Drawable drawable=getResources().getDrawable(R.drawable.choose_effect_slider_all_change_button);
									drawable.setAlpha(75);
									slibBtn.setImageDrawable(drawable);
								} else {
									slibBtn.setVisibility(View.VISIBLE);
									slibBtn.setImageDrawable(getResources().getDrawable(
											R.drawable.choose_effect_slib_all_btn));
									Animation loadingAnim=changeAllLoading.getAnimation();
									if(loadingAnim!=null&&!loadingAnim.hasEnded()){
										SlibTransAnimation.startLoading(slibLoading, 250, null);
									}
								}
							}

							@Override
							public void onAnimationRepeat(Animation animation)
							{

							}

							@Override
							public void onAnimationEnd(Animation animation)
							{
							}
						});

						SlibTransAnimation.scaleOut(allBtnContainer, 250, new Animation.AnimationListener()
						{
							@Override
							public void onAnimationStart(Animation animation)
							{
								hideChangeAllTips(false);
							}

							@Override
							public void onAnimationRepeat(Animation animation)
							{

							}

							@Override
							public void onAnimationEnd(Animation animation)
							{

							}
						});
						

						SlibTransAnimation.zoomOut(effectBar, 250, new Animation.AnimationListener()
						{
							@Override
							public void onAnimationStart(Animation animation)
							{
							}

							@Override
							public void onAnimationRepeat(Animation animation)
							{

							}

							@Override
							public void onAnimationEnd(Animation animation)
							{
								effectBar.setVisibility(View.GONE);
								allBtnContainer.setVisibility(View.GONE);
							}
						});

					}
				}
			}
		}
	};

	/**
	 * True when the current effect counts as applied to all cells. It is set when a change-all run
	 * starts, by the ORIGINAL swap, by buildTemplate, and by makePolygonImage when there is one
	 * cell. The change-all buttons act only while it is false.
	 */
	private boolean allEffectMode = false;
	/**
	 * True when ORIGINAL is the chosen effect. Together with allEffectMode, it makes the checked
	 * ORIGINAL icon get refreshOriginal.
	 */
	private boolean originalSelected = false;

	/**
	 * Applies one effect to one cell's bitmap copy off the UI thread and posts the result as
	 * message 1. running and cancelled are read and written under this object's lock and decide
	 * which side recycles the input. If cancel comes first, run exits at once and cancel recycles
	 * the input. If cancel comes during makeEffect, run recycles both input and output after the
	 * call.
	 */
	private class MakeImageRunnable implements Runnable{
		private Bitmap bitmap=null;
		private int effectIndex=-1;
		private int frameIndex=-1;
		private boolean cancelled=false;
		private boolean running=false;
		
		public MakeImageRunnable(Bitmap rgb_565, int idx, int selected) {
			this.bitmap=rgb_565;
			this.effectIndex=idx;
			this.frameIndex=selected;
		}
		
		/**
		 * Removes the pending result, keeps a later one from being sent, and recycles the input
		 * bitmap once no worker is using it.
		 */
		public synchronized void cancel(){
			cancelled=true;
			if(resultHandler!=null){
				resultHandler.removeMessages(1);
			}
			if (!running && bitmap != null && !bitmap.isRecycled())
			{
				bitmap.recycle();
				bitmap = null;
			}
		}

		@Override
		public void run() {
			// Checking and setting under the lock means a cancel either sees running as true and
			// leaves the bitmap to this thread, or stops this thread before it starts.
			synchronized(this){
				if(cancelled){
					return;
				}
				running=true;
			}
			Bitmap bmp=null;
			if(bitmap!=null&&effectIndex>=0){
				bmp=MakeMixAndEffect.makeEffect(context, bitmap, effectIndex, false);
			}
			// The result is posted while the lock is still held, so a later cancel's
			// removeMessages(1) finds it in the queue unless it has already been handled.
			synchronized(this){
				running=false;
				if(cancelled){
					if(bmp!=null&&!bmp.isRecycled()){
						bmp.recycle();
					}
					if(bitmap!=null&&!bitmap.isRecycled()){
						bitmap.recycle();
					}
					return;
				}
				if(effectIndex>=0){
					resultHandler.obtainMessage(1, effectIndex, frameIndex, bmp).sendToTarget();
				}
			}
		}
		
		/**
		 * Runs on the UI thread. The effect's alpha string is parsed and scaled to 0–100: "0.6"
		 * gives 60, and an unparsable, zero or negative value gives 0. alphaStr must not be null,
		 * because only NumberFormatException is caught. The bitmap then goes to
		 * setBackgroundEffect and the worker slot is cleared.
		 */
		private Handler resultHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				int what=msg.what;
				if(what==1){
					Bitmap newEffectBitmap=(Bitmap) msg.obj;
					int index=msg.arg1;
					int selected=msg.arg2;
					String alphaStr = MakeMixAndEffect.effectItems.get(index).alpha;
					float alphaF = -1;
					try
					{
						alphaF = Float.parseFloat(alphaStr.replace(" ", ""));
					}
					catch (NumberFormatException e)
					{
					}
					int alpha = 0;
					if (alphaF > 0)
					{
						alpha = (int) (alphaF * 100);
					}
					puzzlesFrame.setBackgroundEffect(selected, index, alpha, newEffectBitmap);
					runnable=null;
					runThread=null;
				}
				
			}
		};
	}
	
	/**
	 * Applies one effect to every cell except skipIndex in a single thread, posting message 2 per
	 * cell and message 3 once at the end. Every processed cell gets alphaProgress, the selected
	 * cell's strength, so all cells end at the same strength. A skipIndex of -1 processes every
	 * cell.
	 */
	private class MakeAllImageRunnable implements Runnable{
		private int effectIndex=-1;
		private int skipIndex=-1;
		private int alphaProgress=0;
		
		public MakeAllImageRunnable(int index, int selected,int progress) {
			this.effectIndex=index;
			this.skipIndex=selected;
			this.alphaProgress=progress;
		}
		
		public void cancelMessages(){
			if(resultHandler!=null){
				resultHandler.removeMessages(2);
				resultHandler.removeMessages(3);
			}
			
		}
		
		@Override
		public void run() {
			// Cell bitmaps are read from the frame on this worker thread and copied before
			// makeEffect, so the frame's bitmaps are not passed in.
			for(int i=0;i<imageCount;i++){
				if(skipIndex!=i){
					Bitmap bitmapSub = puzzlesFrame.getImageBitmap(i);
					Bitmap orgBitmap=null;
					if(bitmapSub!=null&&!bitmapSub.isRecycled()){
						orgBitmap=bitmapSub.copy(Bitmap.Config.RGB_565, true);
					}
					final Bitmap copyBmp=orgBitmap;
					orgBitmap=null;
					Bitmap effectBmp=null;
					// The effect is made only for an index inside the effect list; otherwise
					// message 2 still goes out, carrying null.
					if(copyBmp!=null&&effectIndex>=0&&effectIndex<MakeMixAndEffect.effectItems.size()){
						effectBmp=MakeMixAndEffect.makeEffect(context, copyBmp, effectIndex, false);
					}
					// With a negative effect index, no message 2 is sent and only message 3
					// follows.
					if(effectIndex>=0){
						resultHandler.obtainMessage(2, i, 0, effectBmp).sendToTarget();
					}
				}
			}
			resultHandler.obtainMessage(3).sendToTarget();
		}
		
		private Handler resultHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				final int what=msg.what;
				switch (what) {
				case 2:
					Bitmap newEffectBitmap=(Bitmap) msg.obj;
					int index=msg.arg1;
					
					// If no frame exists, the bitmap is recycled, since nothing else holds it.
					if(puzzlesFrame!=null){
						puzzlesFrame.setBackgroundEffect(index, effectIndex, alphaProgress,newEffectBitmap);
					}else{
						if(newEffectBitmap!=null&&!newEffectBitmap.isRecycled()){
							newEffectBitmap.recycle();
							newEffectBitmap = null;
						}
					}
					break;
				// End of the run. Both spinners stop, the slider's change-all button is dimmed to
				// alpha 75, and the change-all button shows its inactive image. ORIGINAL is marked
				// again if it is the chosen icon. The worker slot is cleared, and the frame's
				// touch interception, turned on when the run started, is turned off.
				case 3:
					changeAllLoading.setVisibility(View.GONE);
					changeAllLoading.clearAnimation();
					slibLoading.setVisibility(View.GONE);
					slibLoading.clearAnimation();
					Drawable drawable=getResources().getDrawable(R.drawable.choose_effect_slider_all_change_button);
					drawable.setAlpha(75);
					slibBtn.setImageDrawable(drawable);
					changeAllBtn.setImageResource(R.drawable.choose_change_all_effect_button_no);
					
					if(selectedEffectIndex>=0&&selectedEffectIndex<effectItemsLayout.getChildCount()){
						EffectIconView childAt=(EffectIconView) effectItemsLayout.getChildAt(selectedEffectIndex);
						String viewText = childAt.getViewText();
						if(viewText.equals("ORIGINAL")){
							originalSelected=true;
							childAt.refreshOriginal();
						}
					}
					runnable=null;
					runThread=null;
					puzzlesFrame.setInterceptTouch(false);
					break;

				default:
					break;
				}
			}
		};
	}

	/**
	 * Gap in pixels below the bottom bar. It is the bar's bottom margin and is added to the bar
	 * height to make canvasHeight.
	 */
	private int bottomGap = Utils.getRealPixel(10);
	private ThumbItem.Listener selectListener;

	public void setmSelectListener(ThumbItem.Listener selectListener)
	{
		this.selectListener = selectListener;
	}
	
	/**
	 * Passes straight to the frame, so it may only be called after initPuzzlesFrame has run.
	 */
	@Override
	public void applyParams(HashMap<String,Object> params,Bitmap srcBitmap,float sampleSize,Bitmap cacheBitmap)
	{
		puzzlesFrame.setFraming(params,srcBitmap,sampleSize,cacheBitmap);
	}
	
	@Override
	public int getViewUIWidth()
	{
		return puzzlesFrame.getViewWidth();
	}
	@Override
	public int getViewUIHeight(){
		return puzzlesFrame.getViewHeight();
	}
	
	/**
	 * Variant of makeImage for a ready template and precomputed per-cell image infos. It stores
	 * the callback, images and template and applies the overrides in params. After the bottom
	 * bar's first layout it creates the frame from infos with startFromTemplate false. A single
	 * cell starts in all-effect mode.
	 */
	@Override
	public boolean makePolygonImage(RotationImg[] rotImgs, final PolygonImageInfoV2[] infos, StyleBean styleBean, PolygonTemplate template, HashMap<String, Object> params, BasePage.Callback callback)
	{
		if (rotImgs == null || rotImgs.length < 0)
			return false;
		{
			pageCallback = callback;
			this.rotImgs = rotImgs;
			this.imageCount = rotImgs.length;
			if (imageCount <= 1)
			{
				allEffectMode = true;
			}
			themeType = styleBean.templatePreview.getTheme();
			this.styleBean = styleBean;
			this.template = template;
			if (this.template == null)
			{
				// A null template shows a toast and returns to the home page through MainActivity.
				Toast.makeText(getContext(), "拼图出错，返回主页", Toast.LENGTH_LONG).show();
				MainActivity.instance.backToHome();
			}
			else
			{
				int wenliIndex = -1;
				int colorBg = -1;
				float effAlpha = -1;
				String effStr = null;
				// A non-empty params map must hold wenliIndex and colorBg as Integer and effAlpha
				// as Float, because unboxing a missing value throws NullPointerException.
				// wenliIndex −1, colorBg −2 and effAlpha −1 mean the template's value is kept;
				// effStr and fontColor may be absent.
				if (params != null && params.size() > 0)
				{
					wenliIndex = (Integer) params.get("wenliIndex");
					colorBg = (Integer) params.get("colorBg");
					effAlpha = (Float) params.get("effAlpha");
					effStr = (String) params.get("effStr");
					String textColor = (String) params.get("fontColor");
					if (wenliIndex != -1)
					{
						this.template.wenliIndex = wenliIndex;
					}
					if (colorBg != -2)
					{
						this.template.clrBackground = colorBg;
					}
					if (effAlpha != -1)
					{
						this.template.mixAlpha = effAlpha;
					}
					if (effStr != null)
					{
						this.template.mixStr = effStr;
					}
					// fontColor goes to every text item and to waterColor as the raw string; the
					// parsed int below goes to the variable foregrounds and cards.
					if (textColor != null && this.template != null && this.template.textInfos != null && this.template.textInfos.size() > 0)
					{
						for (int i = 0; i < this.template.textInfos.size(); i++)
						{
							this.template.textInfos.get(i).FontColor = textColor;
						}
						this.template.waterColor = textColor;
					}
					// Eight characters are read as ARGB through Long.parseLong and narrowed to
					// int, so "80FF0000" gives 0x80FF0000. Any other length is read as RGB and
					// made opaque, so "FF0000" gives 0xFFFF0000. −1 means no colour, so
					// "FFFFFFFF", which also parses to −1, leaves these colours unchanged. The
					// length is checked before spaces are removed.
					int nColor = -1;
					if (textColor != null && !textColor.equals(""))
					{
						if (textColor.length() == 8)
						{
							nColor = (int) Long.parseLong(textColor.replace(" ", ""), 16);
						}
						else
						{
							nColor = 0xff000000 | Integer.parseInt(textColor.replace(" ", ""), 16);
						}
					}
					if (nColor != -1)
					{
						if (this.template.variableFgData != null)
						{
							for (int i = 0; i < this.template.variableFgData.size(); i++)
							{
								this.template.variableFgData.get(i).colorInt = nColor;
							}
						}
						if (this.template.cardDatas != null)
						{
							for (int i = 0; i < this.template.cardDatas.size(); i++)
							{
								PolygonCardData data = this.template.cardDatas.get(i);
								if (data != null)
								{
									data.textColor = nColor;
									data.thumberColor = nColor;
								}
							}
						}
					}
				}
				// The bottom bar's height is 0 until its first layout, so frame creation waits for
				// the first global layout. The listener removes itself at once, so it runs one
				// time per call. canvasHeight is the bar height plus bottomGap, and loadListener
				// is told once the frame exists.
				bottomBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@Override
					public void onGlobalLayout()
					{
						bottomBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						int h = bottomBar.getHeight();
						canvasHeight = h + bottomGap;
						initPuzzlesFrame(JionPage.this.rotImgs, infos, false, 0.05f,canvasHeight);
						if(loadListener!=null){
							loadListener.onLoadComplete(JionPage.this.template);
						}
					}
				});
			}
		}
		return false;
	}
	
	/**
	 * Key passed to BusinessResource in onLoaded to find an animation to play after the images
	 * load.
	 */
	public String busyKey = null;

	public void setBusyKey(String key)
	{
		busyKey = key;
	}

	/**
	 * Builds the template from styleBean with buildTemplate and applies the same params overrides
	 * as makePolygonImage. After the bottom bar's first layout it creates the frame from the
	 * rotation images alone, with startFromTemplate true. Returns true when a template was built
	 * and false when it was not.
	 */
	@Override
	public boolean makeImage(RotationImg[] rotImgs, StyleBean styleBean, HashMap<String, Object> params, BasePage.Callback callback)
	{
		if (rotImgs == null || rotImgs.length < 0)
			return false;
		{
			pageCallback = callback;
			this.rotImgs = rotImgs;
			this.imageCount = rotImgs.length;
			themeType = styleBean.templatePreview.getTheme();
			this.styleBean = styleBean;
			// imageCount must be set before this call, because buildTemplate picks every StyleBean
			// entry by it.
			this.template = buildTemplate(styleBean);
			if (this.template == null)
			{
				Toast.makeText(getContext(), "拼图出错，返回主页", Toast.LENGTH_LONG).show();
				MainActivity.instance.backToHome();
			}
			else
			{
				int wenliIndex = -1;
				int colorBg = -1;
				float effAlpha = -1;
				String effStr = null;
				if (params != null && params.size() > 0)
				{
					wenliIndex = (Integer) params.get("wenliIndex");
					colorBg = (Integer) params.get("colorBg");
					effAlpha = (Float) params.get("effAlpha");
					effStr = (String) params.get("effStr");
					String textColor = (String) params.get("fontColor");
					if (wenliIndex != -1)
					{
						this.template.wenliIndex = wenliIndex;
					}
					if (colorBg != -2)
					{
						this.template.clrBackground = colorBg;
					}
					if (effAlpha != -1)
					{
						this.template.mixAlpha = effAlpha;
					}
					if (effStr != null)
					{
						this.template.mixStr = effStr;
					}
					if (textColor != null && this.template != null && this.template.textInfos != null && this.template.textInfos.size() > 0)
					{
						for (int i = 0; i < this.template.textInfos.size(); i++)
						{
							this.template.textInfos.get(i).FontColor = textColor;
						}
						this.template.waterColor = textColor;
					}
					int nColor = -1;
					if (textColor != null && !textColor.equals(""))
					{
						if (textColor.length() == 8)
						{
							nColor = (int) Long.parseLong(textColor.replace(" ", ""), 16);
						}
						else
						{
							nColor = 0xff000000 | Integer.parseInt(textColor.replace(" ", ""), 16);
						}
					}
					if (nColor != -1)
					{
						if (this.template.variableFgData != null)
						{
							for (int i = 0; i < this.template.variableFgData.size(); i++)
							{
								this.template.variableFgData.get(i).colorInt = nColor;
							}
						}
						if (this.template.cardDatas != null)
						{
							for (int i = 0; i < this.template.cardDatas.size(); i++)
							{
								PolygonCardData data = this.template.cardDatas.get(i);
								if (data != null)
								{
									data.textColor = nColor;
									data.thumberColor = nColor;
								}
							}
						}
					}
				}
				bottomBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@Override
					public void onGlobalLayout()
					{
						bottomBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						int h = bottomBar.getHeight();
						canvasHeight = h + bottomGap ;
						initPuzzlesFrame(JionPage.this.rotImgs, null, true, 0.05f,canvasHeight);
						if(loadListener!=null){
							loadListener.onLoadComplete(JionPage.this.template);
						}
					}
				});
				return true;
			}
		}
		return false;
	}

	/**
	 * Height handed to the frame: the bottom bar height plus bottomGap, set in the layout
	 * callbacks just before initPuzzlesFrame.
	 */
	private int canvasHeight =0 ;
	/**使用保存在TextTempInfo里的数据,来更新当前template的内容**/
	public void applyTextTempInfo(){
		// Copies the text remembered in TextTempInfo into the current template, which must be
		// non-null. lastPath, when set, replaces waterColor; the text fields are changed only when
		// some texts are remembered.
		if(TextTempInfo.lastPath!= null)
			this.template.waterColor = TextTempInfo.lastPath;
		if (TextTempInfo.memoryTexts.size() > 0) {
			
			int etLength = this.template.textInfos.size();
			int memoryLength = TextTempInfo.memoryTexts.size();
			// A user-name item takes currentText when it is non-empty. Other items, when the
			// template remembers alignment, take the first remembered text whose textAlign equals
			// their saveTextAlign and are marked as changed. With no match they keep their text.
			for (int i = 0; i < etLength; i++) {
				String textAlign = this.template.textInfos.get(i).saveTextAlign;
				if (this.template.textInfos.get(i).isUserName) {
					if (TextTempInfo.currentText != null && !TextTempInfo.currentText.equals("")) {
						this.template.textInfos.get(i).saveStr = TextTempInfo.currentText;
					}
				} else {
					if (this.template.memoryTextAlign) {
						for (int j = 0; j < memoryLength; j++) {
							if (TextTempInfo.memoryTexts.get(j).textAlign.equals(textAlign)) {
								this.template.textInfos.get(i).saveStr = TextTempInfo.memoryTexts.get(j).text;
								this.template.textInfos.get(i).mChangText = true;
								break;
							}
						}
					}
				}
			}
		}
	}
	private OnJionCompleteLoadImage loadListener;
	/**
	 * Receiver for onLoadComplete. Set it before makeImage or makePolygonImage so the layout
	 * callback finds it.
	 */
	public void setLoadListenter(OnJionCompleteLoadImage loadListener){
		this.loadListener=loadListener;
	}
	//定义一个接口,在JionPage-->Handler-->puzzlesFrame初始化完成后,当前可以调用.
	public interface OnJionCompleteLoadImage{
		/**
		 * Called on the UI thread from the layout callback, once the frame has been created, with
		 * the page's template.
		 */
		public void onLoadComplete(PolygonTemplate template);
	}
	/**
	 * Turns the StyleBean entries for the current imageCount into a PolygonTemplate. Every rect is
	 * an "x,y,w,h" string in a design space 768 wide and 768 / pic_Size high, and becomes four
	 * normalised corners clockwise from the top-left. A missing or invalid size ratio or missing
	 * cell points return null, and optional parts are skipped when absent. Besides building the
	 * template, it sets originalSelected and allEffectMode.
	 */
	public PolygonTemplate  buildTemplate(StyleBean styleBean)
	{
		PolygonTemplate template = new PolygonTemplate();
		template.restype=1;
		template.id = 1138920;
		{
			if (styleBean.sizeRatio != null)
			{
				// Keys in every StyleBean map are the cell count as a string, such as "3".
				String sizeRatio = styleBean.sizeRatio.get("" + imageCount);
				if (sizeRatio == null || sizeRatio.equals("none") || sizeRatio.equals(""))
				{
					return null;
				}
				try
				{
					template.pic_Size = Float.parseFloat(sizeRatio.replace(" ", ""));
				}
				catch (NumberFormatException e)
				{
					return null;
				}
			}
			else
			{
				return null;
			}
			final int displayWidth = 768;
			// With pic_Size 0.75 the height is 1024. A rect "100,200,300,400" then becomes corners
			// from (100/768, 200/1024) = (0.130, 0.195) to (400/768, 600/1024) = (0.521, 0.586).
			int displayHeight = (int) ((float) displayWidth / template.pic_Size);
			if (styleBean.point != null)
			{
				List<String> pointData = styleBean.point.get("" + imageCount);
				if (pointData != null && pointData.size() > 0)
				{
					for (int i = 0; i < pointData.size(); i++)
					{
						String point = pointData.get(i);
						// Fields may be separated by an ASCII comma or a full-width comma. A point
						// string needs four integer fields. Unlike the size ratio, a bad number
						// here is not caught, so the NumberFormatException leaves this method.
						String[] data = point.split("(,)|(，)");
						int x = Integer.parseInt(MyStringUtils.removeSpaces(data[0]));
						int y = Integer.parseInt(MyStringUtils.removeSpaces(data[1]));
						int w = Integer.parseInt(MyStringUtils.removeSpaces(data[2]));
						int h = Integer.parseInt(MyStringUtils.removeSpaces(data[3]));
						PointF[] pointf = {//
						new PointF(x * 1.0f / displayWidth, y * 1.0f / displayHeight), //
								new PointF((x + w) * 1.0f / displayWidth, y * 1.0f / displayHeight), //
								new PointF((x + w) * 1.0f / displayWidth, (y + h) * 1.0f / displayHeight), //
								new PointF(x * 1.0f / displayWidth, (y + h) * 1.0f / displayHeight),};
						// Polygons keep the order of the point strings.
						template.polygons.add(pointf);
					}
				}
				else
				{
					return null;
				}
			}
			else
			{
				return null;
			}

			// Same colour rule as for fontColor: eight characters are read as ARGB, other lengths
			// as opaque RGB.
			if (styleBean.bgcolor != null && !styleBean.bgcolor.equals("none"))
			{
				String bgColor = styleBean.bgcolor;
				if (bgColor.length() == 8)
				{
					template.clrBackground = (int) Long.parseLong(bgColor.replace(" ", ""), 16);
				}
				else
				{
					template.clrBackground = 0xff000000 | Integer.parseInt(bgColor.replace(" ", ""), 16);
				}
			}
			// Any mask value containing "none" is skipped, not only an exact match.
			if (styleBean.maskFgPic != null)
			{
				String maskPic = styleBean.maskFgPic.get("" + imageCount);
				if (maskPic == null || maskPic.equals("") || maskPic.equals("none") || maskPic.contains("none"))
					;
				else
					template.maskFgPic = maskPic;
			}
			{
				// A foreground picture is stored in tempDataB unless it is null, empty or exactly
				// "none".
				String fgPic = styleBean.fgpic.get("" + imageCount);
				if (fgPic == null || fgPic.equals("") || fgPic.equals("none"))
					;
				else
					template.tempDataB = fgPic;
			}
			// Each non-null bean gives one entry with its path. Its rect is optional and comes
			// from the bean's name field in the same four-number form.
			if (styleBean.variableFgMap != null && styleBean.variableFgMap.size() > 0)
			{
				List<VariableFgBean> variableFgs = styleBean.variableFgMap.get("" + imageCount);
				if (variableFgs != null && variableFgs.size() > 0)
				{
					ArrayList<PolygonVariableFgData> datas = new ArrayList<PolygonVariableFgData>();
					for (int i = 0; i < variableFgs.size(); i++)
					{
						VariableFgBean varFg = variableFgs.get(i);
						if (varFg != null)
						{
							PolygonVariableFgData data = new PolygonVariableFgData();
							data.filePath = varFg.path;
							String varFgPoint = varFg.name;
							if (varFgPoint != null && !varFgPoint.equals("") && !varFgPoint.equals("none"))
							{
								String[] pt = varFgPoint.split("(,)|(，)");
								int x = Integer.parseInt(MyStringUtils.removeSpaces(pt[0]));
								int y = Integer.parseInt(MyStringUtils.removeSpaces(pt[1]));
								int w = Integer.parseInt(MyStringUtils.removeSpaces(pt[2]));
								int h = Integer.parseInt(MyStringUtils.removeSpaces(pt[3]));
								PointF[] pointF = {//
								new PointF(x * 1.0f / displayWidth, y * 1.0f / displayHeight), //
										new PointF((x + w) * 1.0f / displayWidth, y * 1.0f / displayHeight), //
										new PointF((x + w) * 1.0f / displayWidth, (y + h) * 1.0f / displayHeight), //
										new PointF(x * 1.0f / displayWidth, (y + h) * 1.0f / displayHeight),};
								data.rect_point = pointF;
							}
							datas.add(data);
						}
					}
					template.variableFgData = datas;
				}
			}
			// Places at most one watermark for this count, and its picture depends on the rect's
			// orientation. For w > h, "Horizontal" is inserted before the last dot, otherwise
			// "Vertical", so "mark.png" becomes "markHorizontal.png". A name with no dot gets
			// "Horizontal.img" or "Vertical.img" appended for sdcard files, and "Horizontal.png"
			// or "Vertical.png" for assets.
			if (styleBean.watermark != null)
			{
				HashMap<String, String> waterData = styleBean.watermark.get("" + imageCount);
				if (waterData != null)
				{
					String rect = waterData.get("rect");
					if (rect == null || rect.equals("") || rect.equals("none"))
					{

					}
					else
					{
						String[] pt = rect.split("(,)|(，)");
						int x = Integer.parseInt(MyStringUtils.removeSpaces(pt[0]));
						int y = Integer.parseInt(MyStringUtils.removeSpaces(pt[1]));
						int w = Integer.parseInt(MyStringUtils.removeSpaces(pt[2]));
						int h = Integer.parseInt(MyStringUtils.removeSpaces(pt[3]));
						Object resPic = null;
						PointF[] resPoint = null;
						if (styleBean.watermarkPic != null && !styleBean.watermarkPic.equals("none"))
						{
							File file = null;
							String pic = styleBean.watermarkPic;
							if (pic.contains(FileUtils.getSdcardPath()))
							{ // 如果是下载的文件
								if (w > h)
								{
									int firstSplash = pic.lastIndexOf(".");
									if (firstSplash != -1)
									{
										String filePath = pic.substring(firstSplash, pic.length());
										String filePath2 = pic.substring(0, firstSplash) + "Horizontal" + filePath;
										file = new File(filePath2);
										pic = filePath2;
									}
									else
									{
										String filePath = pic + "Horizontal.img";
										file = new File(filePath);
										pic = filePath;
									}
								}
								else
								{
									int firstSplash = pic.lastIndexOf(".");
									if (firstSplash != -1)
									{
										String filePath = pic.substring(firstSplash, pic.length());
										String filePath2 = pic.substring(0, firstSplash) + "Vertical" + filePath;
										file = new File(filePath2);
										pic = filePath2;
									}
									else
									{
										String filePath = pic + "Vertical.img";
										file = new File(filePath);
										pic = filePath;
									}
								}
								// For an sdcard path, an existing file is used by its path. A
								// missing file falls back to PuzzleConstant's resource id, and
								// when that is −1 no watermark is added.
								if (file.exists() == false)
								{
									int res = PuzzleConstant.getWatermarkResId(pic);
									if (res != -1)
									{
										resPic = res;
									}
								}
								else
								{
									resPic = pic;
								}
							}
							else
							{ // 如果是assert里的文件
								if (w > h)
								{
									int firstSplash = pic.lastIndexOf(".");
									if (firstSplash != -1)
									{
										String filePath = pic.substring(firstSplash, pic.length());
										String filePath2 = pic.substring(0, firstSplash) + "Horizontal" + filePath;
										pic = filePath2;
									}
									else
									{
										String filePath = pic + "Horizontal.png";
										pic = filePath;
									}
								}
								else
								{
									int firstSplash = pic.lastIndexOf(".");
									if (firstSplash != -1)
									{
										String filePath = pic.substring(firstSplash, pic.length());
										String filePath2 = pic.substring(0, firstSplash) + "Vertical" + filePath;
										pic = filePath2;
									}
									else
									{
										String filePath = pic + "Vertical.png";
										pic = filePath;
									}
								}
								// For an asset path, the path is kept by default. When
								// AssertManagerUtils.isMissingAsset returns false, the path is
								// replaced by PuzzleConstant's resource id, or by null when that
								// id is −1, which drops the watermark.
								resPic = pic;
								if (!AssertManagerUtils.isMissingAsset(getContext(), pic))
								{
									int res = PuzzleConstant.getWatermarkResId(pic);
									if (res != -1)
									{
										resPic = res;
									}
									else
									{
										resPic = null;
									}
								}
							}
						}
						else
						{
							// With no watermark picture configured, a built-in drawable is chosen
							// by orientation.
							if (w > h)
							{
								resPic = R.drawable.puzzle_water_mark_horizontal;
							}
							else
							{
								resPic = R.drawable.puzzle_water_mark_vertical;
							}
						}
						PointF[] pointf = {//
						new PointF(x * 1.0f / displayWidth, y * 1.0f / displayHeight), //
								new PointF((x + w) * 1.0f / displayWidth, y * 1.0f / displayHeight), //
								new PointF((x + w) * 1.0f / displayWidth, (y + h) * 1.0f / displayHeight), //
								new PointF(x * 1.0f / displayWidth, (y + h) * 1.0f / displayHeight),};
						resPoint = pointf;
						// The picture and its corners are added together, so pic_water and
						// water_point stay the same length.
						if (resPic != null && resPoint != null)
						{
							template.pic_water.add(resPic);
							template.water_point.add(resPoint);
						}
					}
				}
			}
			// Unlike the watermark, a QR code entry is added whenever its rect parses. The picture
			// is chosen in this order: a user QR code file under the sdcard path, then the
			// configured picture if its file or asset exists, then the default drawable.
			if (styleBean.QRCodes != null)
			{
				HashMap<String, String> codeData = styleBean.QRCodes.get("" + imageCount);
				if (codeData != null)
				{
					String rect = codeData.get("rect");
					if (rect == null || rect.equals("") || rect.equals("none"))
					{

					}
					else
					{
						String[] pt = rect.split("(,)|(，)");
						int x = Integer.parseInt(MyStringUtils.removeSpaces(pt[0]));
						int y = Integer.parseInt(MyStringUtils.removeSpaces(pt[1]));
						int w = Integer.parseInt(MyStringUtils.removeSpaces(pt[2]));
						int h = Integer.parseInt(MyStringUtils.removeSpaces(pt[3]));
						Object resPic = null;
						PointF[] resPoint = null;
						File file = null;
						file = new File(FileUtils.getSdcardPath() + "PocoJane/appdata/userqrcode.img");
						if (file.exists())
						{
							resPic = file.getPath();
						}
						else
						{
							if (styleBean.QRCodesPic != null && !styleBean.QRCodesPic.equals("") && !styleBean.QRCodesPic.equals("none"))
							{
								String pic = styleBean.QRCodesPic;
								if (pic.contains(FileUtils.getSdcardPath()))
								{ // 如果是下载的文件
									if (FileUtils.isFileExist(pic) == true)
									{
										resPic = pic;
									}
									else
									{
										resPic = R.drawable.defauqrcode;
									}
								}
								else
								{ // 如果是assert里的文件
									// Asset existence is tested by opening the asset and closing
									// the stream; an IOException on open counts as missing.
									AssetManager am = getContext().getAssets();
									InputStream is = null;
									boolean is_exist = false;
									try
									{
										is = am.open(pic);
										is_exist = true;
									}
									catch (IOException e)
									{
										is_exist = false;
									}
									finally
									{
										try
										{
											if (is != null)
												is.close();
										}
										catch (IOException e)
										{
										}
									}
									if (is_exist == true)
									{
										resPic = pic;
									}
									else
									{
										resPic = R.drawable.defauqrcode;
									}
								}
							}
							else
							{
								resPic = R.drawable.defauqrcode;
							}
						}
						PointF[] pointf = {//
						new PointF(x * 1.0f / displayWidth, y * 1.0f / displayHeight), //
								new PointF((x + w) * 1.0f / displayWidth, y * 1.0f / displayHeight), //
								new PointF((x + w) * 1.0f / displayWidth, (y + h) * 1.0f / displayHeight), //
								new PointF(x * 1.0f / displayWidth, (y + h) * 1.0f / displayHeight),};
						resPoint = pointf;
						template.qrcode_pic.add(resPic);
						template.qrcode_point.add(resPoint);
					}
				}
			}
			// A card is added only when its rect parses to corner points with a positive design
			// size. Its other fields come from the bean: position sets card_maxCount, email sets
			// thumbImageType, and cards, when non-empty, become autoOptionKey.
			if (styleBean.visitCardMap != null && styleBean.visitCardMap.size() > 0)
			{
				VisitCardBean bean = styleBean.visitCardMap.get("" + imageCount);
				if (bean != null)
				{
					if (bean.name != null && !bean.name.equals(""))
					{
						PolygonCardData cardData = new PolygonCardData();
						cardData.card_maxCount = bean.position;
						cardData.thumbImageType = bean.email;
						// Thumb colour and text colour are both parsed from bean.phone, using the
						// same 8-character ARGB or opaque RGB rule.
						String thumberColorStr = bean.phone;
						if (thumberColorStr != null && !thumberColorStr.equals(""))
						{
							if (thumberColorStr.length() == 8)
							{
								cardData.thumberColor = (int) Long.parseLong(thumberColorStr.replace(" ", ""), 16);
							}
							else
							{
								cardData.thumberColor = 0xff000000 | Integer.parseInt(thumberColorStr.replace(" ", ""), 16);
							}
						}
						String textColorStr = bean.phone;
						if (textColorStr != null && !textColorStr.equals(""))
						{
							if (textColorStr.length() == 8)
							{
								cardData.textColor = (int) Long.parseLong(textColorStr.replace(" ", ""), 16);
							}
							else
							{
								cardData.textColor = 0xff000000 | Integer.parseInt(textColorStr.replace(" ", ""), 16);
							}
						}
						String rect = bean.name;
						if (rect != null && !rect.equals("") && !rect.equals("none"))
						{
							String[] pt = rect.split("(,)|(，)");
							int x = Integer.parseInt(MyStringUtils.removeSpaces(pt[0]));
							int y = Integer.parseInt(MyStringUtils.removeSpaces(pt[1]));
							int w = Integer.parseInt(MyStringUtils.removeSpaces(pt[2]));
							int h = Integer.parseInt(MyStringUtils.removeSpaces(pt[3]));
							PointF[] pointF = {//
							new PointF(x * 1.0f / displayWidth, y * 1.0f / displayHeight), //
									new PointF((x + w) * 1.0f / displayWidth, y * 1.0f / displayHeight), //
									new PointF((x + w) * 1.0f / displayWidth, (y + h) * 1.0f / displayHeight), //
									new PointF(x * 1.0f / displayWidth, (y + h) * 1.0f / displayHeight),};
							cardData.card_point = pointF;
							cardData.standWidth = displayWidth;
							cardData.standHeight = displayHeight;
						}
						if (bean.cards != null && bean.cards.size() > 0)
						{
							cardData.autoOptionKey = bean.cards;
						}
						if (cardData.card_point != null && cardData.standWidth > 0 && cardData.standHeight > 0)
						{
							template.cardDatas.add(cardData);
						}
					}
				}
			}

			// Each text entry needs at least 11 keys and a Frame rect, and only entries whose
			// Frame splits into four or more parts are added. Numeric fields go through
			// removeSpaces and parseInt with no catch.
			if (styleBean.textDic != null)
			{
				List<HashMap<String, String>> textList = styleBean.textDic.get("" + imageCount);
				if (textList != null)
				{
					for (HashMap<String, String> textData : textList)
					{
						if (textData != null && textData.size() >= 11)
						{
							PolygonTextInfo textInfo = new PolygonTextInfo();
							String frame = textData.get("Frame");
							boolean canEdit = false;
							String[] pt = frame.split("(,)|(，)");
							if (pt.length >= 4)
							{
								int x = Integer.parseInt(MyStringUtils.removeSpaces(pt[0]));
								int y = Integer.parseInt(MyStringUtils.removeSpaces(pt[1]));
								int w = Integer.parseInt(MyStringUtils.removeSpaces(pt[2]));
								int h = Integer.parseInt(MyStringUtils.removeSpaces(pt[3]));
								PointF[] pointF = {//
								new PointF(x * 1.0f / displayWidth, y * 1.0f / displayHeight), //
										new PointF((x + w) * 1.0f / displayWidth, y * 1.0f / displayHeight), //
										new PointF((x + w) * 1.0f / displayWidth, (y + h) * 1.0f / displayHeight), //
										new PointF(x * 1.0f / displayWidth, (y + h) * 1.0f / displayHeight),};
								textInfo.polygons = pointF;
								canEdit = true;
							}
							else
							{
								canEdit = false;
							}
							String fontName = textData.get("Font");
							if (fontName != null && !fontName.equals("") && !fontName.equals("none"))
							{
								textInfo.Font = PuzzleConstant.mapFontFileName(fontName);
							}
							String fontColor = textData.get("FontColor");
							if (fontColor != null && !fontColor.equals("") && !fontColor.equals("none"))
							{
								textInfo.FontColor = fontColor;
							}
							String autoStr = textData.get("autoStr");
							if (autoStr != null)
							{
								textInfo.autoStr = autoStr;
							}
							String layoutHeight = textData.get("LayoutHeight");
							if (layoutHeight != null && !layoutHeight.equals(""))
							{
								textInfo.LayoutHeight = Integer.parseInt(MyStringUtils.removeSpaces(layoutHeight));
							}
							String layoutWidth = textData.get("LayoutWidth");
							if (layoutWidth != null && !layoutWidth.equals(""))
							{
								textInfo.LayoutWidth = Integer.parseInt(MyStringUtils.removeSpaces(layoutWidth));
							}
							String maxTextSize = textData.get("MaxFontSize");
							if (maxTextSize != null && !maxTextSize.equals(""))
							{
								textInfo.MaxFontSize = Integer.parseInt(MyStringUtils.removeSpaces(maxTextSize));
							}
							String minTextSize = textData.get("MinFontSize");
							if (minTextSize != null && !minTextSize.equals(""))
							{
								textInfo.MinFontSize = Integer.parseInt(MyStringUtils.removeSpaces(minTextSize));
							}
							String lineSpace = textData.get("linespace");
							if (lineSpace != null && !lineSpace.equals(""))
							{
								textInfo.lineSpace = Integer.parseInt(MyStringUtils.removeSpaces(lineSpace));
							}
							String alignment = textData.get("alignment");
							if (alignment != null && !alignment.equals(""))
							{
								textInfo.alignment = alignment;
							}
							// A textType value both sets the item's alignment key and turns on
							// memoryTextAlign for the whole template, which applyTextTempInfo
							// checks before reusing remembered texts.
							String saveTextAlign = textData.get("textType");
							if (saveTextAlign != null && !saveTextAlign.equals("")) {
								textInfo.saveTextAlign = saveTextAlign;
								template.memoryTextAlign = true;
							}
							if (canEdit)
							{
								template.textInfos.add(textInfo);
							}
						}
					}
				}
			}
			// Sets the default effect and its strength. With auto beauty on, styleBean.imgEff is
			// looked up and its alpha string is scaled to 0–100 ("0.8" gives 80, an unusable value
			// gives 0). An unknown name, or auto beauty off, falls back to ORIGINAL with strength
			// 0 when that effect exists.
			if (Configure.isAutoBeauty())
			{
				String effName = styleBean.imgEff;
				int index = MakeMixAndEffect.getEffectIndex(effName);
				if (index >= 0)
				{
					template.effDefaultIndex = index;
					String alphaStr = MakeMixAndEffect.effectItems.get(index).alpha;
					float alphaF = -1;
					try
					{
						alphaF = Float.parseFloat(alphaStr.replace(" ", ""));
					}
					catch (NumberFormatException e)
					{
					}
					if (alphaF > 0)
					{
						template.effAlph = (int) (alphaF * 100);
					}
					else
					{
						template.effAlph = 0;
					}
					if (effName.equals("ORIGINAL"))
					{
						originalSelected = true;
					}
				}
				else
				{
					int index2 = MakeMixAndEffect.getEffectIndex("ORIGINAL");
					if (index2 >= 0)
					{
						template.effDefaultIndex = index2;
						template.effAlph = 0;
						originalSelected = true;
					}
				}
			}
			else
			{
				int index2 = MakeMixAndEffect.getEffectIndex("ORIGINAL");
				if (index2 >= 0)
				{
					template.effDefaultIndex = index2;
					template.effAlph = 0;
					originalSelected = true;
				}
			}
			// The default effect counts as applied to every cell, so the change-all button starts
			// inactive.
			allEffectMode = true;
		}
		return template;
	}

	/**
	 * Replaces the selected cell's image with the first picked path. If a matching ImageStore
	 * entry is found, it replaces the selected slot of the array MainActivity returns for page
	 * params 5. A RotationImg with the path and Utils.getPhotoRotation goes to the frame, and
	 * rotImgs is updated and pushed to the BusinessPuzzlesPage two parents up. The picker is
	 * closed in every case, including an empty pick.
	 */
	private PhotoPickerPage.OnChooseImageListener chooseImageListener = new PhotoPickerPage.OnChooseImageListener()
	{
		@Override
		public void onImagesChosen(String theme, String[] relativePaths, StyleBean styleBean)
		{
			if (relativePaths != null && relativePaths.length > 0)
			{
				ArrayList<ImageStore.ImageInfo> allImageInfo = ImageStore.loadImages(getContext());
				ImageStore.ImageInfo imgInfo1 = null;
				if (allImageInfo != null)
				{
					ImageStore.ImageInfo[] imgInfos = allImageInfo.toArray(new ImageStore.ImageInfo[allImageInfo.size()]);
					for (int i = 0; i < imgInfos.length; i++)
					{
						ImageStore.ImageInfo img = imgInfos[i];
						if (img.path != null && img.path.equals(relativePaths[0]))
						{
							imgInfo1 = img;
							break;
						}
					}
				}
				// Read before setImage so rotImgs is updated at the slot that was selected when
				// the pick arrived.
				int oldSelectedIndex = puzzlesFrame.getSelectedIndex();
				if (imgInfo1 != null)
				{
					Object[] retObjs = MainActivity.instance.getPageParams(5);
					if (retObjs != null && retObjs.length > 0)
					{
						if (retObjs[0] != null)
						{
							ImageStore.ImageInfo[] imgInfos = (ImageStore.ImageInfo[]) retObjs[0];
							int index = puzzlesFrame.getSelectedIndex();
							if (imgInfos != null && index >= 0 && index < imgInfos.length)
							{
								imgInfos[index] = imgInfo1;
							}
						}
					}
				}
				RotationImg img = new RotationImg();
				img.pic = relativePaths[0];
				img.rotation = Utils.getPhotoRotation(relativePaths[0]);
				puzzlesFrame.setImage(puzzlesFrame.getSelectedIndex(), img);
				if (rotImgs != null)
				{
					if (oldSelectedIndex >= 0 && oldSelectedIndex < rotImgs.length)
					{
						rotImgs[oldSelectedIndex] = img;
					}
					((BusinessPuzzlesPage) (getParent().getParent())).setRotationImgs(rotImgs);
				}
			}
			MainActivity.instance.closePopupPage();
		}
	};

	public interface ColorBarCallback
	{
		void onColorBarSelected(PolygonTemplate template);
	}

	/**
	 * Replaces any previous frame in rootLayout with a new one sized from template.pic_Size, ratio
	 * and canvasHeight. With startFromTemplate the frame gets the rotation images alone; otherwise
	 * it also gets the precomputed infos. The page's listeners are attached before the frame is
	 * added, and a click on rootLayout goes to mainClickListener, which closes the edit panel.
	 */
	private void initPuzzlesFrame(RotationImg[] rotImgs, PolygonImageInfoV2[] pointFs, boolean startFromTemplate, float ratio,int height)
	{
		rootLayout.removeAllViews();
		puzzlesFrame = new JionPuzzlesFrame(getContext(), template.pic_Size, ratio,canvasHeight);
		FrameLayout.LayoutParams puzzleParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, //
				FrameLayout.LayoutParams.MATCH_PARENT);
		puzzlesFrame.setTemplate(template);
		if (startFromTemplate)
		{
			puzzlesFrame.setRotationImages(this.rotImgs, true);
		}
		else
		{
			puzzlesFrame.setImagesInfo(pointFs, this.rotImgs, false);
		}
		puzzlesFrame.setInitializeListener(initListener);
		puzzlesFrame.setOnChangeFloatBtnStatus(floatBtnListener);
		puzzlesFrame.setOnItemClickListener(itemClickListener);
		rootLayout.setOnClickListener(mainClickListener);
		/**绑定文字点击接口,并在回调中记录属性,为在"更换照片"中编辑文字做准备*/
		puzzlesFrame.setOnTextItemClickListener(new JionPuzzlesView.OnTextClickListener() {
			@Override
			public void onTextClick(int viewIndex, PolygonTemplate template1,
					Rect itemRect) {

				// The frame's template replaces the page's, so computeTextScale reads the template
				// the tapped text belongs to.
				if (jpEtListener != null) {
					textItemIndex = viewIndex;
					JionPage.this.template = template1;
					textRect = itemRect;
					jpEtListener.onTextClick(viewIndex, template1,itemRect);
				}
			}
		});
		rootLayout.addView(puzzlesFrame, puzzleParams);
	}
	/**
	 * Aspect ratio reported by the frame; only valid after initPuzzlesFrame.
	 */
	public float getSizeRadio()
	{

		return puzzlesFrame.getAspectRatio();

	}
	/**
	 * Saves the puzzle. On the UI thread it refreshes the frame's scroll, shows a non-cancellable
	 * progress dialog and takes a snapshot of the images and image infos. A worker thread then
	 * renders the output, has pageCallback.processBitmap store it under "/DCIM/Camera", and posts
	 * back to the main looper. A non-null path reports success and opens the business puzzles page
	 * with the path and scale; a null path reports failure. The rendered bitmap is recycled in
	 * either case.
	 */
	@Override
	public boolean setup(int saveType, int x, int y, int saveJpg, String localFilePath, boolean isSaveJpg, final String imgComeFrom)
	{
		puzzlesFrame.refreshScroll(true);
		if (template != null && template.id > 10000)
		{
			if (statsReported == false)
			{
				PLog.verbose("id:" + template.id + "未发统计，需要最新统计系统");
			}
		}
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = new ProgressDialog(getContext());
		progressDialog.setCancelable(false);
		progressDialog.setMessage("正在保存图片");
		progressDialog.show();
		// rotImgs is replaced by the frame's current images, so the next page receives any images
		// swapped in through the picker.
		rotImgs = puzzlesFrame.getImages();
		final PolygonImageInfoV2[] imageInfo = puzzlesFrame.getImagesInfo();

		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				if (pageCallback != null)
				{

					int viewMax = 0;
					if (puzzlesFrame.getViewWidth() > puzzlesFrame.getViewHeight())
					{
						viewMax = puzzlesFrame.getViewWidth();
					}
					else
					{
						viewMax = puzzlesFrame.getViewHeight();
					}
					Bitmap bitmap = puzzlesFrame.getOutputBitmap(saveType);
					final float outputScale;
					int bmpMax = 0;
					if (bitmap.getWidth() > bitmap.getHeight())
					{
						bmpMax = bitmap.getWidth();
					}
					else
					{
						bmpMax = bitmap.getHeight();
					}
					// Ratio of the view's longer side to the output's longer side: a 720×960 view
					// and a 1500×2000 output give 960 / 2000 = 0.48.
					outputScale = viewMax * 1.0f / bmpMax;

					Handler mainHandler = new Handler(Looper.getMainLooper());
					final String path = pageCallback.processBitmap(bitmap, "/DCIM/Camera");
					mainHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							if (path != null)
							{

								if (progressDialog != null)
								{
									progressDialog.dismiss();
									progressDialog = null;
								}
								pageCallback.onFinished(true);
								template = puzzlesFrame.getTemplate();
								MainActivity.instance.showBusinessPuzzlesPage(path, outputScale, rotImgs, imageInfo, styleBean, template, x, y, saveJpg, localFilePath, isSaveJpg,imgComeFrom);
							}
							else
							{
								if (progressDialog != null)
								{
									progressDialog.dismiss();
									progressDialog = null;
								}
								pageCallback.onFinished(false);
							}
							if (bitmap != null && !bitmap.isRecycled())
							{
								bitmap.recycle();
							}
						}
					});
				}
			}
		}).start();

		return true;
	}

	/**
	 * Releases the frame, which must exist.
	 */
	@Override
	public void onRecycle()
	{
		puzzlesFrame.release();
	}

	/**
	 * Tears the page down despite its name. Dialogs are dismissed, the frame is released and the
	 * thumbnail task is cancelled. A running effect worker's pending results are dropped, and the
	 * icon strip is emptied and its bitmaps recycled. It returns true in every case.
	 */
	@Override
	public boolean isValid()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (animDialog != null)
		{
			animDialog.dismiss();
		}
		if (puzzlesFrame != null)
		{
			puzzlesFrame.release();
		}
		if(scrollItemTask!=null&&scrollItemTask.getStatus()!=AsyncTask.Status.FINISHED){
			scrollItemTask.cancel(true);
			scrollItemTask=null;
		}else{
			scrollItemTask=null;
		}
		if(runThread!=null&&!runThread.isInterrupted()){
			runThread.isInterrupted();
			runThread=null;
			if(runnable!=null){
				if(runnable instanceof MakeImageRunnable){
					((MakeImageRunnable) runnable).cancel();
					PLog.verbose("MakeImg", "取消单个图片添加效果线程");
				}else if(runnable instanceof MakeAllImageRunnable){
					((MakeAllImageRunnable) runnable).cancelMessages();
					PLog.verbose("MakeImg", "取消所有图片添加效果线程");
				}
				runnable=null;
			}
		}
		if(effectItemsLayout!=null){
			int childCount = effectItemsLayout.getChildCount();
			while(childCount>0){
				EffectIconView iconView=(EffectIconView) effectItemsLayout.getChildAt(0);
				effectItemsLayout.removeView(iconView);
				iconView.recycleBitmaps();
				childCount=effectItemsLayout.getChildCount();
			}
			
		}
		return true;
	}

	private boolean loading = false;
	private int lastIndex = -1;

	/**
	 * Follows the frame's reports about scrolling. onScrollBorder only toggles the background
	 * image, while onScrollableChanged also makes the background button's container visible for
	 * either report. Visibility is compared before each set to skip redundant changes.
	 */
	private JionPuzzlesFrame.OnChangeFloatBtnStatus floatBtnListener = new JionPuzzlesFrame.OnChangeFloatBtnStatus()
	{
		@Override
		public void onScrollBorder(boolean isVisible)
		{
			if (isVisible)
			{
				if (bgBtnImage.getVisibility() != View.VISIBLE)
				{
					bgBtnImage.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (bgBtnImage.getVisibility() == View.VISIBLE)
				{
					bgBtnImage.setVisibility(View.INVISIBLE);
				}
			}
		}

		@Override
		public void onScrollableChanged(boolean isVisible)
		{
			if (isVisible)
			{
				if (bgBtnImage.getVisibility() != View.VISIBLE)
				{
					bgBtnImage.setVisibility(View.VISIBLE);
				}
				if (bgBtnContainer.getVisibility() != View.VISIBLE)
				{
					bgBtnContainer.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (bgBtnImage.getVisibility() == View.VISIBLE)
				{
					bgBtnImage.setVisibility(View.INVISIBLE);
				}
				if (bgBtnContainer.getVisibility() == View.INVISIBLE)
				{
					bgBtnContainer.setVisibility(View.VISIBLE);
				}
			}
		}

	};

	/**
	 * Brackets frame image loading with a progress dialog. onInitialized replaces any open dialog
	 * with a loading one. onLoaded closes it and, only if one was open, turns on the frame's
	 * shadow and asks for the float button status.
	 */
	private JionPuzzlesView.OnInitializeListener initListener = new JionPuzzlesView.OnInitializeListener()
	{
		@Override
		public void onInitialized()
		{
			if (progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
			progressDialog = new ProgressDialog(getContext());
			progressDialog.setCancelable(false);
			progressDialog.setMessage("加载图片中");
			progressDialog.show();
		}

		@Override
		public void onLoaded()
		{
			loading = false;
			if (progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null;
				puzzlesFrame.setShadowVisible(true);
				puzzlesFrame.notifyFloatBtnStatus();
			}

			// After loading, frames listed by BusinessResource for busyKey play in an
			// AnimationDialog. A gravity of "top", "bottom" or "center", in any letter case, is
			// applied; other values keep the dialog's own gravity. getContext() must be an
			// Activity because of the cast.
			List<AnimaImgData> animaImgs = BusinessResource.getInstance(getContext()).getAnimaImgs(busyKey);
			if (animaImgs != null && animaImgs.size() > 0)
			{
				animDialog = new AnimationDialog((Activity) getContext(), null);
				String gravity = BusinessResource.getInstance(getContext()).getAnimaAlign(busyKey);
				ArrayList<AnimationDialog.AnimFrameData> frames = new ArrayList<AnimationDialog.AnimFrameData>();
				for (int i = 0; i < animaImgs.size(); i++)
				{
					AnimaImgData imgData = animaImgs.get(i);
					AnimationDialog.AnimFrameData frame = new AnimationDialog.AnimFrameData(imgData.imgPath, imgData.timestamp, false);
					frames.add(frame);
				}
				animDialog.playFrames(frames);
				if (gravity != null)
				{
					if (gravity.equalsIgnoreCase("top"))
					{
						animDialog.setGravity(Gravity.TOP);
					}
					else if (gravity.equalsIgnoreCase("bottom"))
					{
						animDialog.setGravity(Gravity.BOTTOM);
					}
					else if (gravity.equalsIgnoreCase("center"))
					{
						animDialog.setGravity(Gravity.CENTER);
					}
				}
				animDialog.show();
			}
		}
	};
	private AnimationDialog animDialog = null;

	/**
	 * Opens the photo picker over the page in mode 0; the pick comes back through
	 * chooseImageListener.
	 */
	public void openPhotoPicker(){
		PhotoPickerPage page = new PhotoPickerPage(getContext());
		page.setOnChooseListener(chooseImageListener);
		page.setMode(0);
		page.refreshImagePage();
		MainActivity.instance.showOverlayPage(page);
	}

	/**
	 * Moves the frame up over 200 ms by the fraction from computeTextScale, so the tapped text
	 * stays clear of keyboardPosition; endTextEdit clears the animation.
	 */
	public void animateFrameToText()
	{
		float scale = computeTextScale();
		SlibTransAnimation.moveUpBy(puzzlesFrame, 200, new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				 
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				
				PLog.verbose("FF", "onAnimationEnd");
			}
		}, scale);
	}

	/**
	 * Estimates the screen y of the tapped text's lower edge. It returns how far, as a fraction of
	 * the frame height, the frame must move up so that point sits at least a tenth of the screen
	 * above keyboardPosition; 0 means no move is needed. It needs a prior text tap to have set
	 * textItemIndex and textRect.
	 */
	public float computeTextScale()
	{

		int hWaitGt=ShareData.scalePixel(74);
		float polyX0 = template.textInfos.get(textItemIndex).polygons[2].y;
		float height = template.textInfos.get(textItemIndex).LayoutHeight;
		// y1 = 2.9% of the screen height + scaled 74 px + textRect height × the normalised y of
		// corner 2 (bottom-right) − the frame's content scroll.
		int y1 = (int) (Utils.screenHeight * 0.029) + hWaitGt + (int) (textRect.height() * polyX0 - puzzlesFrame.getContentScrollY());

		int keyboardPosition = Utils.screenHeight - (Constant.marginMedium + Constant.marginSmallest + Constant.marginLarge + 3);
		// Both branches below compute (screenHeight / 10 − (keyboardPosition − y1)) / frame
		// height. With screen height 1280, keyboardPosition 1100 and frame height 1000, y1 = 1050
		// gives (128 − 50) / 1000 = 0.078, and y1 = 1150 gives (128 + 50) / 1000 = 0.178.
		if (keyboardPosition - y1 >= Utils.screenHeight / 10)
		{
			return 0;
		}
		else
		{
			if (keyboardPosition - y1 >= 0)
			{
				return (float) (Utils.screenHeight / 10 - (keyboardPosition - y1)) / (float) puzzlesFrame.getHeight();
			}
			else
			{
				if (keyboardPosition - y1 < 0)
				{
					return (float) (y1 - keyboardPosition + Utils.screenHeight / 10) / (float) puzzlesFrame.getHeight();
				}
			}
		}
		return -1;
	}

	@Override
	public void refresh()
	{
		puzzlesFrame.refresh();
	}

	/**
	 * Ends text editing: the frame moved up by animateFrameToText goes back to its place.
	 */
	public void endTextEdit()
	{
		puzzlesFrame.clearAnimation();
	}

	/**
	 * Reports whether the frame has a selected image; the frame must exist.
	 */
	public boolean isFrameReady()
	{
		return puzzlesFrame.hasSelectedImage();
	}

	@Override
	public void onResume()
	{
		puzzlesFrame.refresh();
	}

	/**
	 * Without a callback, a tap on bgColorBtn only runs its 1.5 s click lock.
	 */
	public void setColorBarCallBackListener(ColorBarCallback callBack){
		colorBarCallback = callBack;
	}
	/**
	 * 设置点击事件封装
	 */
	private View.OnClickListener mainClickListener = new View.OnClickListener()
	{
		private boolean enabled = true;

		// Dispatches by comparing the clicked view with the page's button fields, one branch per
		// control.
		@Override
		public void onClick(final View v)
		{
			// Each control-menu button makes one frame call on the selected cell and does nothing
			// when no cell is selected: scaleRotateBtn calls clearImageEffect, scaleBigBtn calls
			// setEffectType and scaleSmallBtn calls updateImage.
			if (v == scaleRotateBtn)
			{
				int selected = puzzlesFrame.getSelectedIndex();
				if (selected != -1)
					puzzlesFrame.clearImageEffect(selected);
			}
			else if (v == changeEffectBtn)
			{
				// Opens the effect panel. The control menu closes, scrolling is unlocked and the
				// "new" badge is cleared for good. The panel opens only if it is gone, so a second
				// tap while it is open does nothing more.
				controlMenu.setVisibility(View.GONE);
				puzzlesFrame.setScrollEnabled(true);
				if(newEffectTip.getVisibility()==View.VISIBLE){
					newEffectTip.setVisibility(View.GONE);
					if(Configure.isShowEffTip()){
						Configure.setShowEffTip(false);
						Configure.saveConfig(getContext());
					}
				}
				if (bottomPanel.getVisibility() == View.GONE)
				{
					bottomPanel.setVisibility(View.VISIBLE);
					// Set here, before the slide starts, so a cell tap during the slide already
					// takes the panel-open path in itemClickListener.
					inAnimation=true;
					if(scrollItemTask!=null&&scrollItemTask.getStatus()!=AsyncTask.Status.FINISHED){
						scrollItemTask.cancel(true);
						scrollItemTask=null;
					}else{
						scrollItemTask=null;
					}
					if(effectItemsLayout!=null){
						int childCount = effectItemsLayout.getChildCount();
						while(childCount>0){
							EffectIconView iconView=(EffectIconView) effectItemsLayout.getChildAt(0);
							effectItemsLayout.removeView(iconView);
							iconView.recycleBitmaps();
							childCount=effectItemsLayout.getChildCount();
						}
						
					}
					Bitmap puzzBmp = puzzlesFrame.getSelectedImageBitmap();
					selectedEffectIndex = puzzlesFrame.getSelectImageEffectIndex();
					int selected = puzzlesFrame.getSelectedIndex();
					if(scrollItemTask==null){
						scrollItemTask=new MakeScrollViewItemTask();
						scrollItemTask.execute(puzzBmp,selectedEffectIndex,selected);
					}
					
					// The strip slides up with enterAnimListener while the change-all button
					// scales in, showing its tip as the animation starts.
					SlibTransAnimation.slideUp(spliceBarLayout, 400, enterAnimListener);
					SlibTransAnimation.scaleIn(allBtnContainer, 400, new Animation.AnimationListener()
					{
						@Override
						public void onAnimationStart(Animation animation)
						{
							showChangeAllTips();
						}

						@Override
						public void onAnimationRepeat(Animation animation)
						{

						}

						@Override
						public void onAnimationEnd(Animation animation)
						{
						}
					});
				}

			}
			else if (v == changeAllBtn || v == slibBtn)
			{
				// Change-all works only outside all-effect mode and with more than one cell. The
				// tip is hidden for good, and frame touch is intercepted until
				// MakeAllImageRunnable's message 3 turns it off.
				if (!allEffectMode)
				{
					if (imageCount > 1)
					{
						hideChangeAllTips(true);
						allEffectMode = true;
						puzzlesFrame.setInterceptTouch(true);
						int selected = puzzlesFrame.getSelectedIndex();
						int alpha = puzzlesFrame.getSelectImageEffectAlph();
						// 在子线程中给其余所有图片添加效果
						if(runThread!=null&&!runThread.isInterrupted()){
							runThread.isInterrupted();
							runThread=null;
							if(runnable!=null){
								if(runnable instanceof MakeImageRunnable){
									((MakeImageRunnable) runnable).cancel();
									// The selected cell's own result is dropped, so it is made with the others.
									selected = -1;
								}else if(runnable instanceof MakeAllImageRunnable){
									((MakeAllImageRunnable) runnable).cancelMessages();
								}
							}
						}
						// The spinner starts under whichever button was tapped; the other button's
						// start listener copies it if that view opens while the run continues.
						if(runThread==null){
							runnable=new MakeAllImageRunnable(selectedEffectIndex, selected, alpha);
							runThread=new Thread(runnable);
							runThread.start();
						}
						if(v==changeAllBtn){
							if(changeAllLoading.getVisibility()==View.GONE){
								changeAllLoading.setVisibility(View.VISIBLE);
							}
							SlibTransAnimation.startLoading(changeAllLoading, 250, null);
						}else{
							if(slibLoading.getVisibility()==View.GONE){
								slibLoading.setVisibility(View.VISIBLE);
							}
							SlibTransAnimation.startLoading(slibLoading, 250, null);
						}
					}
				}
			}
			else if (v == alphaBackBtn)
			{
				// Returns from the slider to the icon strip, reversing the swap in
				// effectClickListener. The strip zooms in, the change-all button scales in after a
				// 250 ms delay, and the slider zooms out and is then hidden.
				if (seekPanel.getVisibility() == View.VISIBLE)
				{
					effectBar.setVisibility(View.VISIBLE);
					SlibTransAnimation.zoomIn(effectBar, 250, 250, 1.2f, 0, null);
					SlibTransAnimation.scaleInDelayed(allBtnContainer, 250, 250, new Animation.AnimationListener()
					{
						@Override
						public void onAnimationStart(Animation animation)
						{
							if (allEffectMode)
							{
								changeAllBtn.setImageResource(R.drawable.choose_change_all_effect_button_no);
							}
							else
							{
								changeAllBtn.setVisibility(View.VISIBLE);
								changeAllBtn.setImageDrawable(getResources().getDrawable(R.drawable.choose_effect_all_btn));
								Animation loadingAnim=slibLoading.getAnimation();
								if(loadingAnim!=null&&!loadingAnim.hasEnded()){
									SlibTransAnimation.startLoading(changeAllLoading, 250, null);
								}
							}
						}

						@Override
						public void onAnimationRepeat(Animation animation)
						{

						}

						@Override
						public void onAnimationEnd(Animation animation)
						{
							// Once the button is back, the chosen icon is scrolled to the middle
							// as after a rebuild, and the tip may show again.
							if(selectedEffectIndex>=0&&selectedEffectIndex<effectItemsLayout.getChildCount()){
								View childView=effectItemsLayout.getChildAt(selectedEffectIndex);
								int viewWidth = effectScrollView.getWidth();
								int childLeft = childView.getLeft();
								effectScrollView.smoothScrollTo(childLeft-viewWidth/2, 0);
							}
							showChangeAllTips();
						}
					});
					SlibTransAnimation.zoomOut(seekPanel, 250, new Animation.AnimationListener()
					{
						@Override
						public void onAnimationStart(Animation animation)
						{
						}

						@Override
						public void onAnimationRepeat(Animation animation)
						{

						}

						@Override
						public void onAnimationEnd(Animation animation)
						{
							seekPanel.setVisibility(View.GONE);
							seekPanel.clearAnimation();
						}
					});
				}
			}
			else if (v == changeImageBtn)
			{
				openPhotoPicker();
			}
			else if (v == scaleBigBtn)
			{
				int selected = puzzlesFrame.getSelectedIndex();
				if (selected != -1)
					puzzlesFrame.setEffectType(selected);
			}
			else if (v == scaleSmallBtn)
			{
				int selected = puzzlesFrame.getSelectedIndex();
				if (selected != -1)
					puzzlesFrame.updateImage(selected);
			}
			else if (v == bgColorBtn)
			{
				// The colour bar is requested only when a callback exists. Before that, the tap is
				// counted through TongJi, and an open control menu is closed and the selection
				// cleared so the frame shows no selected cell.
				if(colorBarCallback != null){
					/**统计**/
					TongJi.trackEvent("拼图制作/底部换底色按钮");
					if (controlMenu.getVisibility() == View.VISIBLE)
					{
						controlMenu.setVisibility(View.GONE);
						selectedIndex = -1;
						puzzlesFrame.setSelectedIndex(selectedIndex);
					}
					colorBarCallback.onColorBarSelected(puzzlesFrame.getTemplate());
				}
				
				// 防止连续点击
				v.setClickable(false);
				// The button stays unclickable for 1500 ms whether or not a callback exists, so a
				// quick second tap is ignored.
				uiHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(v!=null){
							v.setClickable(true);
						}
					}
				}, 1500);

			}
			else if (v == rootLayout || v == effectBackBtn)
			{
				// A tap on the empty area around the frame, or on the strip's back button, closes
				// whatever editing UI is open.
				closeEditPanel();
			}

		}
	};

	public boolean isInAnimation(){
		return inAnimation;
	}
	/**
	 * Always hides the control menu, unlocks scrolling and clears the selection. While the effect
	 * panel is open, it also resets selectedEffectIndex and slides the panel down, but only if
	 * allBtnContainer has a finished animation, the same guard itemClickListener uses; otherwise
	 * the panel stays open.
	 */
	public void closeEditPanel()
	{
		if (controlMenu.getVisibility() == View.VISIBLE)
		{
			controlMenu.setVisibility(View.GONE);
		}
		puzzlesFrame.setScrollEnabled(true);
		selectedIndex = -1;
		puzzlesFrame.setSelectedIndex(selectedIndex);
		if (inAnimation)
		{
			selectedEffectIndex = -1;
			Animation allBtnAnimation=allBtnContainer.getAnimation();
			if(allBtnAnimation!=null&&allBtnAnimation.hasEnded()){
				if(allBtnContainer.getVisibility()==View.VISIBLE){
					SlibTransAnimation.scaleOut(allBtnContainer, 400, null);
				}
				SlibTransAnimation.slideDown(spliceBarLayout, 400, exitAnimListener);
			}
		}
	}
	
	/** 显示一键换所有效果的提示 */
	public void showChangeAllTips()
	{
		// The tip shows only when the change-all button is visible, the tip is hidden, the saved
		// flag allows it and the mode is not all-effect. It grows from 0 about a pivot 82% across
		// its width and on its bottom edge.
		if (allBtnContainer.getVisibility() == View.VISIBLE && changeAllTips.getVisibility() == View.GONE && Configure.isShowEffAllTip() && !allEffectMode)
		{
			changeAllTips.setVisibility(View.VISIBLE);
			AnimationSet animSet = new AnimationSet(true);
			ScaleAnimation scaleAnim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.82f, Animation.RELATIVE_TO_SELF, 1);
			// 动画播放时长
			scaleAnim.setDuration(250);
			animSet.addAnimation(scaleAnim);
			// 开始动画
			changeAllTips.startAnimation(animSet);
		}
	}

	/**
	 * 关闭一键换所有效果的提示
	 * 
	 * @param storeHide
	 *            是否需要在配置属性中写入不再显示此提示的标志
	 */
	public void hideChangeAllTips(boolean storeHide)
	{
		// The tip shrinks to 0 about the same pivot and is set to gone at the end. storeHide
		// clears and saves the flag even when the tip was not showing.
		if (changeAllTips.getVisibility() == View.VISIBLE)
		{
			AnimationSet animSet = new AnimationSet(true);
			ScaleAnimation scaleAnim = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.82f, Animation.RELATIVE_TO_SELF, 1);
			// 动画播放时长
			scaleAnim.setDuration(250);
			scaleAnim.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{

				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					changeAllTips.setVisibility(View.GONE);
				}
			});
			animSet.addAnimation(scaleAnim);
			// 开始动画
			changeAllTips.startAnimation(animSet);
		}
		if (storeHide && Configure.isShowEffAllTip())
		{
			Configure.setShowEffAllTip(false);
			Configure.saveConfig(getContext());
		}
	}
}
