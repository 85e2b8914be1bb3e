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
import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.cardpage.EditBusinessCardPage;
import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jsonBean.EffectItem;
import cn.garmevio.jsonBean.PolygonVariableFgData;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.jsonBean.UserFonts;
import cn.garmevio.jsonBean.UserHeader;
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
import cn.garmevio.qrcodepage.EditQRCodeImgPage;
import cn.garmevio.qrcodepage.EditQRCodeInfoPage;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.transitions.SlibTransAnimation;
import cn.garmevio.ui.ElasticHorizontalScrollView;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.AnimationDialog;
import cn.garmevio.utils.ArrayListToDeepClone;
import cn.garmevio.utils.AssertManagerUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.MyStringUtils;
import cn.garmevio.utils.ScreenCutUtils;
import cn.garmevio.utils.TimerFactory;
import cn.garmevio.utils.Utils;
import com.nostra13.universalimageloader.core.imageaware.ImageViewX;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PolygonPage extends BasePage
{
	/**
	 * Board view that owns every grid; almost every action on this page delegates to it, so it
	 * must exist before any listener fires, which initViews ensures.
	 */
	public PolygonPuzzlesFrame puzzlesFrame;
	/**
	 * Set by makeImage (built) or makePolygonImage (given), replaced by a text tap and after
	 * saving; getOffsetRatio and restoreTextInfos read it without a null check, so one of those
	 * calls must come first.
	 */
	private PolygonTemplate puzzleTemplate;
	private StyleBean styleBean;
	private Context context = null;
	/**
	 * Grid whose menu or effect strip is open, or -1 for none; the thumbnail handler compares each
	 * message's grid index with it and drops thumbnails meant for a grid no longer selected.
	 */
	private int selectedIndex = -1;
	
	/**
	 * Number of images, taken from infos.length; buildTemplate turns it into the string key for
	 * every StyleBean map (3 becomes "3"), MakeAllImageRunnable loops over it, and "apply to all"
	 * only works when it is above 1.
	 */
	public int pageCount = 2;
	
	private int theme;
	private boolean statsReported = false;
	private OnPolyCompleteLoadImage loadListener;
	
	private AnimationDialog animDialog;
	/**
	 * Images in grid order; the photo picker writes a replaced slot back here, and setup refreshes
	 * it from the board before saving.
	 */
	private RotationImg[] rotationImgs = null;
	private BasePage.Callback callback;
	
	public interface OnFinshMakeAllImg
	{
	}
	
	/**
	 * Receives the text-area index, the template and the board rect of a tapped text area; the
	 * page stores the same three values first, because getOffsetRatio reads them later.
	 */
	public interface OpenEditTextInterface
	{
		public void onOpenEditText(int index, PolygonTemplate template, Rect rect);
	}
	
	@Override
	public void setOpenEditTextListener(OpenEditTextInterface listener)
	{
		this.editTextListener = listener;
	}
	
	/**
	 * When null, text taps do nothing at all, and the text index and rect stored for
	 * getOffsetRatio are not updated either.
	 */
	OpenEditTextInterface editTextListener;
	
	/**
	 * Each of the six arrays holds three drawables for one effect type; getStyleResIds picks one
	 * by type name and the strip passes it to ItemInfos.resIds.
	 */
	public int[] originalResIds;//原图
	
	public int[] blackWhiteResIds;//黑白
	
	public int[] personalityResIds;//个性
	
	public int[] portraitResIds;//人像
	
	public int[] foodResIds;//美食
	
	public int[] windResIds;//风光
	
	/**
	 * Called after setupPuzzle in both makeImage and makePolygonImage, with the template that the
	 * board was given.
	 */
	public interface OnPolyCompleteLoadImage
	{
		void onLoaded(PolygonTemplate template);
	}
	
	/**
	 * Run by every constructor before initViews; it fills the six drawable arrays used by the
	 * effect strip and creates the timer factory used by the slider.
	 */
	public void initResources()
	{
		originalResIds = new int[] {R.drawable.choose_effect_button_bg_o, R.drawable.choose_effect_button_o_all_hover, R.drawable.choose_effect_button_o_hover};
		
		personalityResIds = new int[] {R.drawable.choose_effect_button_bg_g, R.drawable.choose_effect_button_bg_g_a_hover, R.drawable.choose_effect_button_bg_g_hover};
		
		windResIds = new int[] {R.drawable.choose_effect_button_bg_f, R.drawable.choose_effect_button_bg_f_a_hover, R.drawable.choose_effect_button_bg_f_hover};
		
		portraitResIds = new int[] {R.drawable.choose_effect_button_bg_r, R.drawable.choose_effect_button_bg_r_a_hover, R.drawable.choose_effect_button_bg_r_hover};
		
		foodResIds = new int[] {R.drawable.choose_effect_button_bg_m, R.drawable.choose_effect_button_bg_m_a_hover, R.drawable.choose_effect_button_bg_m_hover};
		
		blackWhiteResIds = new int[] {R.drawable.choose_effect_button_bg_w, R.drawable.choose_effect_button_bg_w_a_hover, R.drawable.choose_effect_button_bg_w_hover};
		
		timerFactory = new TimerFactory();
	}
	
	/**
	 * Matches colorType exactly against the six type names used by the effect list and returns
	 * null for any other name; a null colorType throws, because equals is called on it.
	 */
	public int[] getStyleResIds(String colorType)
	{
		if(colorType.equals("原图"))
			return originalResIds;
		else if(colorType.equals("风光"))
			return windResIds;
		else if(colorType.equals("人像"))
			return portraitResIds;
		else if(colorType.equals("美食"))
			return foodResIds;
		else if(colorType.equals("个性"))
			return personalityResIds;
		else if(colorType.equals("黑白"))
			return blackWhiteResIds;
		else
			return null;
	}
	
	/**
	 * Field initializers, among them clickListener, seekListener and spacing, run before a
	 * constructor body, so initViews can already attach the listeners and use the margin.
	 */
	public PolygonPage(Context context)
	{
		super(context);
		this.context = context;
		initResources();
		initViews();
	}
	
	public PolygonPage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		initResources();
		initViews();
	}
	
	public PolygonPage(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		initResources();
		initViews();
	}
	//底部栏
	private LinearLayout bottomBar;
	//模板按钮
	private LinearLayout templateBtn;
	//背景按钮
	private LinearLayout bgColorBtn;
	
	/**
	 * Builds the whole tree once: a RelativeLayout holds the bottom bar (id 1), the board above
	 * it, the floating effectMenu placed by margins, and effectPanel at the bottom. Inside
	 * effectPanel, bottomContainer (id 11) stacks the effect list and the alpha slider, only one
	 * of them visible; allEffectContainer (id 12) sits above it and the tip image above that. The
	 * literal ids must stay in step with the ABOVE rules that name them.
	 */
	protected void initViews()
	{
		FrameLayout.LayoutParams fl;
		fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		//底部栏
		{
			RelativeLayout.LayoutParams rl = null;
			RelativeLayout main = new RelativeLayout(getContext());
			addView(main,fl);
			// The bar height goes through ShareData.scaleSize, while most other sizes here go
			// through Utils.getRealPixel.
			rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ShareData.scaleSize(83));
			rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			
			{
				bottomBar = new LinearLayout(getContext());
				bottomBar.setOrientation(LinearLayout.HORIZONTAL);
				rl.bottomMargin = spacing;
				main.addView(bottomBar, rl);
				// The id lets the board's RelativeLayout.ABOVE rule refer to the bar; without it
				// the board would cover the bar.
				bottomBar.setId(1);
				//模板
				LinearLayout left = new LinearLayout(getContext());
				LinearLayout.LayoutParams layoutParms = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
				left.setGravity(Gravity.CENTER);
				// Both halves have weight 1, but a GONE child takes no space, so the background
				// button's half fills the whole bar and the template button never shows.
				left.setVisibility(View.GONE);
				bottomBar.addView(left, layoutParms);
				
					//模板按钮
				{
					{
						templateBtn = new LinearLayout(getContext());
						LinearLayout.LayoutParams layoutParms2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						templateBtn.setOrientation(LinearLayout.VERTICAL);
						templateBtn.setGravity(Gravity.CENTER_HORIZONTAL);
						templateBtn.setOnClickListener(clickListener);
						left.addView(templateBtn, layoutParms2);
					}
					
					{
						LinearLayout.LayoutParams layoutParms3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						ImageViewX imageView = new ImageViewX(getContext());
						imageView.setImageDrawable((getContext().getResources().getDrawable(R.drawable.puzzles_template_btn)));
						templateBtn.addView(imageView, layoutParms3);
					}
					
					{
						LinearLayout.LayoutParams layoutParms3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						TextView text = new TextView(getContext());
						text.setText("模板");
						text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
						text.setTextColor(0xFFFFFFFF);
						templateBtn.addView(text, layoutParms3);
					}
				}
				
				//背景
				LinearLayout right = new LinearLayout(getContext());
				LinearLayout.LayoutParams layoutParms4 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
				right.setGravity(Gravity.CENTER);
				bottomBar.addView(right,layoutParms4);
					//背景按钮
				{
					bgColorBtn = new LinearLayout(getContext());
					LinearLayout.LayoutParams layoutParms5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					bgColorBtn.setOrientation(LinearLayout.VERTICAL);
					bgColorBtn.setGravity(Gravity.CENTER_HORIZONTAL);
					bgColorBtn.setOnClickListener(clickListener);
					right.addView(bgColorBtn, layoutParms5);
					
					ImageViewX imageView = new ImageViewX(getContext());
					LinearLayout.LayoutParams layoutParms6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					imageView.setImageDrawable((getContext().getResources().getDrawable(R.drawable.puzzles_color_btn)));
					bgColorBtn.addView(imageView, layoutParms6);
					
					LinearLayout.LayoutParams layoutParms7 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					TextView text = new TextView(getContext());
					text.setText("背景");
					text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
					text.setTextColor(0xFFFFFFFF);
					bgColorBtn.addView(text, layoutParms7);
				}
			}
			
			
			// The board gets the configured output size and three listeners: grid taps, plain
			// clicks (a click on the board closes the menu through hideEffectMenu) and text-area
			// taps.
			puzzlesFrame =new PolygonPuzzlesFrame(getContext());
			rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			rl.addRule(RelativeLayout.ABOVE,bottomBar.getId());
			main.addView(puzzlesFrame, rl);
			puzzlesFrame.setOutputSize(Configure.getConfigInfo().outputSize);
			puzzlesFrame.setOnItemClickListener(itemClickListener);
			puzzlesFrame.setOnClickListener(clickListener);
			puzzlesFrame.setOnTextItemClickListener(new PolygonPuzzlesView.OnTextClickListener()
			{
				@Override
				public void onTextClick(int index, PolygonTemplate template, Rect rect)
				{
					if(editTextListener != null)
					{
						// The index, template and rect are saved before the listener runs, because
						// the editor it opens may call animateBoardShift, which reads them through
						// getOffsetRatio.
						textInfoIndex = index;
						puzzleTemplate = template;
						templateRect = rect;
						editTextListener.onOpenEditText(index, template, rect);
					}
				}
			});
			
			//特效菜单
			RelativeLayout.LayoutParams lp = null;
			
			lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			// The menu gets no layout rules; onItemClick positions it by leftMargin and topMargin
			// under the tapped grid.
			effectMenu = new RelativeLayout(getContext());
			effectMenu.setBackgroundResource(R.drawable.puzzle_control_menu_bg);
			main.addView(effectMenu, lp);
			
			// INVISIBLE, unlike GONE, still lays the menu out, so effectMenu.getWidth() is known
			// when the first grid tap centres it.
			effectMenu.setVisibility(View.INVISIBLE);
			// Making the menu clickable lets it take taps on its own background, so they do not
			// reach the board underneath.
			effectMenu.setClickable(true);
			
			lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			LinearLayout effectMenuContainer = new LinearLayout(getContext());
			effectMenuContainer.setGravity(Gravity.CENTER_VERTICAL);
			effectMenuContainer.setOrientation(LinearLayout.HORIZONTAL);
			effectMenu.addView(effectMenuContainer, lp);
			
			{
				LinearLayout.LayoutParams llp = null;
				
				//换效果按钮
				{
					llp = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, 1);
					
					changeEffectContainer = new FrameLayout(getContext());
					llp.rightMargin = Utils.getRealPixel(2);
					effectMenuContainer.addView(changeEffectContainer, llp);
					
					{
						FrameLayout.LayoutParams flp = null;
						
						{
							flp = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							flp.gravity = Gravity.CENTER;
							
							changeEffectBtn = new ImageButton(getContext());
							changeEffectBtn.setButtonImages(R.drawable.puzzle_control_chang_effect, R.drawable.puzzle_control_chang_effect_hover);
							flp.topMargin = Utils.getRealPixel(4);
							flp.bottomMargin = Utils.getRealPixel(4);
							changeEffectBtn.setOnClickListener(clickListener);
							changeEffectContainer.addView(changeEffectBtn, flp);
						}
						
						{
							//new标志
							flp = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							flp.gravity = Gravity.TOP | Gravity.RIGHT;
							
							// The badge shows only while Configure.isEffectNew() is set; the first
							// press of the effect button hides it and saves the flag as false.
							newTipBadge = new ImageView(getContext());
							newTipBadge.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
							newTipBadge.setImageResource(R.drawable.puzzle_control_chang_effect_new);
							if(Configure.isEffectNew())
							{
								newTipBadge.setVisibility(View.VISIBLE);
							}
							else
							{
								newTipBadge.setVisibility(View.GONE);
							}
							changeEffectContainer.addView(newTipBadge, flp);
						}
					}
				}
				
				//换图按钮
				{
					llp = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, 1);
					llp.rightMargin = Utils.getRealPixel(2);
					
					changeImageBtn = new ImageButton(getContext());
					changeImageBtn.setButtonImages(R.drawable.puzzle_control_change_image, R.drawable.puzzle_control_change_image_hover);
					changeImageBtn.setOnClickListener(clickListener);
					effectMenuContainer.addView(changeImageBtn, llp);
				}
				
				{
					llp = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, 1);
					llp.rightMargin = Utils.getRealPixel(2);
					
					// In clickListener this button calls puzzlesFrame.selectItem on the selected
					// grid.
					scaleRotateBtn = new ImageButton(getContext());
					scaleRotateBtn.setButtonImages(R.drawable.puzzle_control_scale_rotate, R.drawable.puzzle_control_scale_rotate_hover);
					scaleRotateBtn.setOnClickListener(clickListener);
					effectMenuContainer.addView(scaleRotateBtn, llp);
				}
				
				{
					llp = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, 1);
					llp.rightMargin = Utils.getRealPixel(2);
					
					// In clickListener this button calls puzzlesFrame.setEffectIndex(selected
					// grid).
					scaleBigBtn = new ImageButton(getContext());
					scaleBigBtn.setButtonImages(R.drawable.puzzle_control_scale_big, R.drawable.puzzle_control_scale_big_hover);
					scaleBigBtn.setOnClickListener(clickListener);
					effectMenuContainer.addView(scaleBigBtn, llp);
				}
				
				{
					llp = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, 1);
					
					// In clickListener this button calls puzzlesFrame.setEffectAlpha(selected
					// grid).
					scaleSmallBtn = new ImageButton(getContext());
					scaleSmallBtn.setButtonImages(R.drawable.puzzle_control_scale_small, R.drawable.puzzle_control_scale_small_hover);
					scaleSmallBtn.setOnClickListener(clickListener);
					effectMenuContainer.addView(scaleSmallBtn, llp);
				}
			}
			
			//特效列表
			lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Starts GONE; the effect button shows it and effectExitListener hides it again once
			// the slide-down ends.
			effectPanel = new RelativeLayout(context);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			effectPanel.setVisibility(View.GONE);
			main.addView(effectPanel, lp);
			
			lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			bottomContainer = new FrameLayout(context);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// Id 11 is the anchor for allEffectContainer's ABOVE rule.
			bottomContainer.setId(11);
			effectPanel.addView(bottomContainer, lp);
			
			{
				FrameLayout.LayoutParams flp = null;
				
				flp = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				flp.gravity = Gravity.CENTER_VERTICAL;
				//效果区
				effectListLayout = new LinearLayout(context);
				effectListLayout.setOrientation(LinearLayout.HORIZONTAL);
				effectListLayout.setPadding(0, 0, 0, spacing);
				bottomContainer.addView(effectListLayout, flp);
				
				
				flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				flp.gravity = Gravity.CENTER_VERTICAL;
				//透明度调整区
				sliderLayout = new LinearLayout(context);
				sliderLayout.setOrientation(LinearLayout.HORIZONTAL);
				sliderLayout.setPadding(0, 0, 0, spacing);
				// The list and the slider share bottomContainer and are swapped by animations; the
				// slider starts GONE.
				sliderLayout.setVisibility(View.GONE);
				bottomContainer.addView(sliderLayout, flp);
				
				LinearLayout.LayoutParams llp;
				
				{
					llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel(110));
					sliderRow = new LinearLayout(getContext());
					sliderRow.setOrientation(LinearLayout.HORIZONTAL);
					// The empty listener makes the row clickable, so taps on its blank parts stop
					// at the row.
					sliderRow.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View view) {
							//透明度调整区空白
						}
					});
					sliderLayout.addView(sliderRow, llp);
					
					llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
					llp.gravity = Gravity.CENTER_VERTICAL;
					
					alphaSeekBar = new SeekBar(getContext());
					alphaSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style2));
					alphaSeekBar.setThumb(getResources().getDrawable(R.drawable.seekbar_thumb_selector));
					// The 0–100 range matches the alpha values checked before every programmatic
					// setProgress and the alpha built from an effect's "0.x" string.
					alphaSeekBar.setMax(100);
					
					alphaSeekBar.setPadding(Utils.getRealPixel(30), 0, Utils.getRealPixel(30), 0);
					alphaSeekBar.setOnSeekBarChangeListener(seekListener);
					sliderRow.addView(alphaSeekBar, llp);
					
					llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
					llp.gravity = Gravity.CENTER;
					
					sliderIconContainer = new FrameLayout(getContext());
					sliderIconContainer.setPadding(Utils.getRealPixel(20), 0, Utils.getRealPixel(20), 0);
					sliderRow.addView(sliderIconContainer, llp);
					
					{
						FrameLayout.LayoutParams flp2;
						//透明度调整区的应用到全部按钮
						flp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
						flp2.gravity = Gravity.CENTER;
						
						allSliderBtn = new ImageView(getContext());
						allSliderBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						allSliderBtn.setImageDrawable(getResources().getDrawable(R.drawable.choose_effect_slib_all_btn));
						allSliderBtn.setOnClickListener(clickListener);
						sliderIconContainer.addView(allSliderBtn, flp2);
						
						flp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
						flp2.gravity = Gravity.CENTER;
						
						allSliderLoading = new ImageView(getContext());
						allSliderLoading.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						allSliderLoading.setVisibility(View.GONE);
						allSliderLoading.setImageResource(R.drawable.choose_effect_slider_all_change_button_loading);
						sliderIconContainer.addView(allSliderLoading, flp2);
					}
				}
				
				{
					//透明度调整区的返回按钮
					llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
					llp.gravity = Gravity.CENTER;
					
					alphaBackBtn = new ImageView(getContext());
					alphaBackBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					alphaBackBtn.setImageDrawable(getResources().getDrawable(R.drawable.choose_eff_alpha_back));
					alphaBackBtn.setPadding(0, 0, Utils.getRealPixel(20), 0);
					alphaBackBtn.setOnClickListener(clickListener);
					sliderRow.addView(alphaBackBtn, llp);
				}
				
				{
					//效果列表区返回按钮
					llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Utils.getRealPixel(110));
					
					backBtn = new ImageView(getContext());
					backBtn.setImageDrawable(getResources().getDrawable(R.drawable.choose_effect_icon_back_btn));
					backBtn.setScaleType(ImageView.ScaleType.FIT_XY);
					backBtn.setOnClickListener(clickListener);
					effectListLayout.addView(backBtn, llp);
				}
				
				effectScrollView = new ElasticHorizontalScrollView(context);
				llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				effectScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
				effectScrollView.setHorizontalScrollBarEnabled(false);
				effectScrollView.setHorizontalFadingEdgeEnabled(false);
				effectListLayout.addView(effectScrollView, llp);
				
				effectItemsLayout = new LinearLayout(context);
				llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				effectItemsLayout.setOrientation(LinearLayout.HORIZONTAL);
				effectScrollView.addView(effectItemsLayout, llp);
				// The strip's inner LinearLayout receives one EffectIconView per effect, in effect
				// order; other code uses a child's position as its effect index.
				effectScrollView.setContentLayout(effectItemsLayout);
				
				//应用到全部按钮
				lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				
				allEffectContainer = new FrameLayout(context);
				lp.addRule(RelativeLayout.ABOVE, 11);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				// Id 12 is the anchor for tipImage's ABOVE rule.
				allEffectContainer.setId(12);
				effectPanel.addView(allEffectContainer, lp);
				
				//应用到全部的提示
				lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				
				lp.addRule(RelativeLayout.ABOVE, 12);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lp.rightMargin = Utils.getRealPixel(15);
				
				tipImage = new ImageView(getContext());
				tipImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				tipImage.setVisibility(View.GONE);
				tipImage.setImageResource(R.drawable.choose_effect_chang_all_tips);
				effectPanel.addView(tipImage, lp);
				
				{
					//应用到全部按钮及其加载动画
					flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					
					// No image is set here; effectEnterListener picks one from allEffectApplied
					// when the panel opens.
					allEffectBtn = new ImageView(getContext());
					flp.gravity = Gravity.CENTER;
					allEffectBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					allEffectBtn.setOnClickListener(clickListener);
					allEffectBtn.setPadding(Utils.getRealPixel(20), Utils.getRealPixel(20), Utils.getRealPixel(20), Utils.getRealPixel(20));
					allEffectContainer.addView(allEffectBtn, flp);
					
					flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					allEffectLoading = new ImageView(context);
					allEffectLoading.setVisibility(View.GONE);
					flp.gravity = Gravity.CENTER;
					allEffectLoading.setImageResource(R.drawable.choose_change_all_effect_button_loading_animation);
					allEffectLoading.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					allEffectContainer.addView(allEffectLoading, flp);
				}
			}
		}
	}
	
	//菜单
	private RelativeLayout effectMenu;
	private FrameLayout changeEffectContainer;
	private ImageView newTipBadge;
	private ImageButton changeEffectBtn;
	private ImageButton changeImageBtn;
	private ImageButton scaleRotateBtn;
	private ImageButton scaleBigBtn;
	private ImageButton scaleSmallBtn;
	
	//特效列表区
	private RelativeLayout effectPanel;
	private FrameLayout bottomContainer;
	private LinearLayout effectListLayout;
	private LinearLayout sliderLayout;
	private FrameLayout sliderIconContainer;
	private LinearLayout sliderRow;
	private SeekBar alphaSeekBar;
	private ImageView alphaBackBtn;
	private ImageView backBtn;
	private ElasticHorizontalScrollView effectScrollView;
	private LinearLayout effectItemsLayout;
	
	//应用到全部区
	private FrameLayout allEffectContainer;
	private ImageView allEffectBtn;
	private ImageView allEffectLoading;
	private ImageView tipImage;
	private ImageView allSliderBtn;
	private ImageView allSliderLoading;
	
	/**
	 * Initialised before any constructor body runs, so initViews can use it as bar margin and list
	 * padding.
	 */
	private int spacing = Utils.getRealPixel(10);
	private ProgressDialog progressDialog = null;
	
	/**
	 * Stays -1 until the first text tap; getOffsetRatio uses it as a list index, so it must follow
	 * such a tap.
	 */
	private int textInfoIndex = -1;
	private Rect templateRect;
	
	public boolean isInEffectMode()
	{
		return inEffectMode;
	}
	
	/**
	 * Closes the grid menu and clears the selection on both page and board. In effect mode the
	 * exit slide starts only when allEffectContainer holds an animation that has ended; while an
	 * enter or exit animation is still running, or if none was ever set, nothing is animated and
	 * effect mode stays on. effectExitListener does the real teardown at the end of the slide.
	 */
	public void hideEffectMenu()
	{
		if(effectMenu.getVisibility() == View.VISIBLE)
		{
			effectMenu.setVisibility(View.GONE);
		}
		selectedIndex = -1;
		puzzlesFrame.setSelected(selectedIndex);
		
		if(inEffectMode)
		{
			selectedEffectIndex = -1;
			
			Animation ani = allEffectContainer.getAnimation();
			if(ani != null && ani.hasEnded())
			{
				if(allEffectContainer.getVisibility() == View.VISIBLE)
				{
					SlibTransAnimation.popOut(allEffectContainer, 400, null);
				}
				SlibTransAnimation.slideDownOut(bottomContainer, 400, effectExitListener);
			}
		}
	}
	
	public void showTipAnimation()
	{
		// The tip shows only when the all-button container is visible, the tip is not already
		// shown, the saved setting still allows it, and the effect is not yet applied to all.
		if(allEffectContainer.getVisibility() == View.VISIBLE && tipImage.getVisibility() == View.GONE && Configure.isShowEffectAllTip() && !allEffectApplied)
		{
			tipImage.setVisibility(View.VISIBLE);
			AnimationSet set = new AnimationSet(true);
			// Grows from 0 to full size about a pivot 82% across and at the bottom edge, over 250
			// ms.
			ScaleAnimation sa = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.82f, Animation.RELATIVE_TO_SELF, 1);
			sa.setDuration(250);
			set.addAnimation(sa);
			tipImage.startAnimation(set);
		}
	}
	
	/**
	 * Shrinks the tip back about the same pivot and sets it GONE only when the animation ends;
	 * with bSaveState true it also switches the tip off for good, saving only if the setting was
	 * still on.
	 */
	public void hideTipAnimation(boolean bSaveState)
	{
		if(tipImage.getVisibility() == View.VISIBLE)
		{
			AnimationSet set = new AnimationSet(true);
			ScaleAnimation sa = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.82f, Animation.RELATIVE_TO_SELF, 1);
			sa.setDuration(250);
			sa.setAnimationListener(new Animation.AnimationListener()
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
					tipImage.setVisibility(View.GONE);
				}
			});
			set.addAnimation(sa);
			tipImage.startAnimation(set);
		}
		
		if(bSaveState && Configure.isShowEffectAllTip())
		{
			Configure.setShowEffectAllTip(false);
			Configure.saveConfig(getContext());
		}
	}
	
	private ThumbItem.Listener selectListener;
	
	public void setmSelectListener(ThumbItem.Listener selectListener)
	{
		this.selectListener = selectListener;
	}
	
	private TimerFactory timerFactory;
	private boolean seekBarTouching = false;
	/**
	 * -1 means no timer; onProgressChanged starts one only when this is negative, so a drag never
	 * stacks timers.
	 */
	private int timerId = -1;
	/**
	 * While a drag is active, the first progress change starts a timer with 500 as its interval
	 * argument, and each firing pushes the current progress to the selected grid. On release the
	 * timer is cancelled and the final value is applied once.
	 */
	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			if(seekBarTouching)
			{
				if(timerId >= 0)
				{
					// Cancelled before the final write so a pending firing cannot apply an older
					// value after it.
					TimerFactory.cancelTimer(timerId);
					timerId = -1;
					PLog.verbose("Timer", "stop");
				}
				
				int queued = selectedIndex;
				puzzlesFrame.setItemEffectValue(queued, alphaSeekBar.getProgress());
			}
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
			// seekBarTouching is not cleared when a drag ends. It is reset before each
			// programmatic setProgress.
			if(!seekBarTouching)
			{
				seekBarTouching = true;
			}
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			if(seekBarTouching)
			{
				// A changed alpha makes this grid differ from the others, so with more than one
				// image the "applied to all" state is cleared and both all-buttons get their
				// active image again.
				if(pageCount > 1)
				{
					allEffectApplied = false;
					allEffectBtn.setImageDrawable(getResources().getDrawable(R.drawable.choose_effect_all_btn));
					allSliderBtn.setVisibility(View.VISIBLE);
					allSliderBtn.setImageDrawable(getResources().getDrawable(R.drawable.choose_effect_slib_all_btn));
				}
				originalEffect = false;
				if(timerId < 0)
				{
					timerId = TimerFactory.startTimer(timerListener, 500);
				}
			}
		}
	};
	
	private TimerFactory.OnTimerListener timerListener = new TimerFactory.OnTimerListener()
	{
		
		@Override
		public void onTimer()
		{
			int queued = selectedIndex;
			PLog.verbose("Timer", "running");
			puzzlesFrame.setItemEffectValue(queued, alphaSeekBar.getProgress());
		}
	};
	
	/**
	 * Grid taps. Outside effect mode they open, move or close the floating menu; inside effect
	 * mode they rebuild the thumbnail strip for the tapped grid or leave effect mode on a blank
	 * tap.
	 */
	private PolygonPuzzlesView.OnItemClickListener itemClickListener = new PolygonPuzzlesView.OnItemClickListener()
	{
		@Override
		public void onItemClick(int index)
		{
			if(!inEffectMode)
			{
				PLog.verbose("EFF", "here");
				
				// -1 空白
				if(index == -1)
				{
					effectMenu.setVisibility(View.GONE);
					selectedIndex = -1;
				}
				// 非空白，并且不是最后选择的
				else if(index != selectedIndex)
				{
					// The menu's own layout params are changed in place and set back, because its
					// position is held only in these margins.
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)effectMenu.getLayoutParams();
					
					Rect rect = puzzlesFrame.getItemRect(index);
					if(rect != null)
					{
						effectMenu.setVisibility(View.VISIBLE);
						
						// Centres the menu under the grid and places its top at 98% of the grid
						// height. Example: puzzleX 0, rect.left 100, rect width 300, menu width
						// 200 gives leftMargin 100 + (300 − 200) / 2 = 150; the clamps below then
						// keep it between 0 and screen width minus menu width.
						lp.leftMargin = puzzlesFrame.getPuzzleX() + rect.left + (rect.width() - effectMenu.getWidth()) / 2;
						lp.topMargin = puzzlesFrame.getPuzzleY() + rect.top + (int)(rect.height() * 0.98f);
						
						if(lp.leftMargin < 0)
						{
							lp.leftMargin = 0;
						}
						
						if(lp.leftMargin > Utils.getScreenWidth() - effectMenu.getWidth())
						{
							lp.leftMargin = Utils.getScreenWidth() - effectMenu.getWidth();
						}
						
						effectMenu.setLayoutParams(lp);
					}
					
					// Set even when getItemRect returns null, in which case the menu keeps its old
					// visibility and place.
					selectedIndex = index;
				}
				// 点选已选照片，再次点击隐藏
				else
				{
					// A second tap on the same grid closes the menu and clears the board's
					// selection too.
					effectMenu.setVisibility(View.GONE);
					selectedIndex = -1;
					puzzlesFrame.setSelected(selectedIndex);
				}
			}
			else
			{
				// -1 空白
				if(index == -1)
				{
					if(effectMenu.getVisibility() == View.VISIBLE)
					{
						effectMenu.setVisibility(View.GONE);
					}
					selectedIndex = -1;
					
					// Same exit path as hideEffectMenu: the slide-down starts only if the last
					// animation on the all-button container has ended.
					Animation ani = allEffectContainer.getAnimation();
					if(ani != null && ani.hasEnded())
					{
						if(allEffectContainer.getVisibility() == View.VISIBLE)
						{
							SlibTransAnimation.popOut(allEffectContainer, 400, null);
						}
						SlibTransAnimation.slideDownOut(bottomContainer, 400, effectExitListener);
					}
				}
				// 非空白，并且不是最后选择的
				else if(index != selectedIndex)
				{
					// Set before the strip is rebuilt, because the task's handler keeps only
					// thumbnails whose grid index equals selectedIndex.
					selectedIndex = index;
					
					// A running task is cancelled; its onCancelled removes thumbnails still
					// queued, and any that slip through are dropped by the grid-index check.
					if(scrollItemTask != null && scrollItemTask.getStatus() != AsyncTask.Status.FINISHED)
					{
						scrollItemTask.cancel(true);
						scrollItemTask = null;
					}
					else
					{
						scrollItemTask = null;
					}
					
					effectScrollView.setVisibility(View.INVISIBLE);
					if(effectItemsLayout != null)
					{
						// Items are always removed from position 0 and recycled one by one until
						// none are left, so the bitmaps of the old grid's strip are freed before
						// new ones arrive.
						while(effectItemsLayout.getChildCount() > 0)
						{
							EffectIconView v = (EffectIconView)effectItemsLayout.getChildAt(0);
							effectItemsLayout.removeView(v);
							v.recycleBitmaps();
						
						}
					}
					effectScrollView.setVisibility(View.VISIBLE);
					
					Bitmap bitmap = puzzlesFrame.getSelectedImageBitmap();
					
					int count = 0;
					count = puzzlesFrame.getSelected();
					
					selectedEffectIndex = puzzlesFrame.getSelectImageEffectIndex();
					
					if(scrollItemTask == null)
					{
						scrollItemTask = new MakeScrollViewItemTask();
						// The task gets the grid's bitmap, the effect already on that grid (to
						// mark its item checked) and the grid index used to match results.
						scrollItemTask.execute(bitmap, selectedEffectIndex, count);
					}
					
					if(sliderLayout.getVisibility() == View.VISIBLE)
					{
						// If the slider is open, it is moved to the new grid's alpha; the flag is
						// cleared first so onProgressChanged does not take the change for a drag,
						// and values outside 0–100 are ignored.
						seekBarTouching = false;
						
						int progress = puzzlesFrame.getSelectImageEffectAlpha();
						if(progress >= 0 && progress <= 100)
						{
							alphaSeekBar.setProgress(progress);
						}
					}
				}
			}
		}
		
		// Shows a toast, then opens the QR info page over a blurred screenshot; the QR image it
		// creates is put into grid i through setItemBitmap.
		@Override
		public void onItemDeleted(final int i)
		{
			Toast.makeText(getContext(),"跳转到二维码",250).show();
				Bitmap blur = ScreenCutUtils.captureScreen((Activity)getContext());
				Bitmap blur_inverse_bitmap = Utils.blurBitmap(blur);
				
				EditQRCodeInfoPage page = new EditQRCodeInfoPage(getContext(),blur_inverse_bitmap);
				page.setQRData(0, null, null);
				page.setQRCodeImgCallBack(new EditQRCodeImgPage.QRCodeImgCallBack()
				{
					@Override
					public void onQRCodeCreated(String fileName, Bitmap bitmap)
					{
						puzzlesFrame.setItemBitmap(i, fileName, bitmap);
					}
				});
				MainActivity.instance.showOverlayPage(page);
		}
		
		// Only shows a toast and takes a screen capture.
		@Override
		public void onItemReplaced(final int i)
		{
			Toast.makeText(getContext(),"跳转到手绘签名",Toast.LENGTH_LONG).show();
			ScreenCutUtils.captureScreen((Activity)getContext());
		}
		
		// Opens the card editor over a blurred screenshot, or with a null background when no
		// capture was made.
		@Override
		public void onCardClick(int flag, int position, List<CardInfo> infos)
		{
			Bitmap blur = ScreenCutUtils.captureScreen((Activity)getContext());
			Bitmap blur_inverse_bitmap = null;
			if(blur != null)
			{
				blur_inverse_bitmap = Utils.blurBitmap(blur);
			}
			EditBusinessCardPage page = new EditBusinessCardPage(getContext(), blur_inverse_bitmap);
			List data_copy = null;
			try
			{
				// The editor gets a deep copy, so edits there do not touch the board's list; the
				// board changes only through setCards in the callback. If cloning fails, the
				// editor receives null.
				data_copy = ArrayListToDeepClone.deepClone(infos);
			}
			catch(IOException e)
			{
				PLog.verbose("UUUU", "拷贝出错IOException");
			}
			catch(ClassNotFoundException e)
			{
				PLog.verbose("UUUU", "拷贝出错ClassNotFoundException");
			}
			page.setCardInfos(data_copy, position);
			page.setEditCardSelCallBack(flag, new EditBusinessCardPage.EditCardSelCallBack()
			{
				@Override
				public void onCardSelected(int position, List<CardInfo> info, int flag)
				{
					if(info != null)
					{
						PLog.verbose("9999", "info=>" + info.toString());
					}
					puzzlesFrame.setCards(position, info);
				}
			});
			MainActivity.instance.showOverlayPage(page);
		}
	};
	
	private Bitmap cachedBitmap = null;
	/**
	 * Switches onItemClick between menu mode and strip mode; set by the effect button and by
	 * effectEnterListener, cleared when effectExitListener ends.
	 */
	private boolean inEffectMode = false;
	/**
	 * Created on the thread that builds the page, and used to post strip scrolling and the delayed
	 * re-enable of the background button.
	 */
	private Handler handler = new Handler();
	
	private MakeScrollViewItemTask scrollItemTask = null;
	
	/**
	 * Builds the effect strip. Arguments are (Bitmap source, Integer checked effect index, Integer
	 * grid index). The background step crops the source into one small base image, makes one
	 * thumbnail per entry of MakeMixAndEffect.effectList and posts each as message 10. The
	 * handler, created when the task is constructed on the main thread, adds the items in posting
	 * order, so child position equals effect index. A null source posts nothing and the strip
	 * stays empty.
	 */
	private class MakeScrollViewItemTask extends AsyncTask<Object, Integer, Void>
	{
		private boolean isRunning = false;
		
		@Override
		protected Void doInBackground(Object... args)
		{
			isRunning = true;
			
			Bitmap bitmap = (Bitmap)args[0];
			int result = (Integer)args[1];
			int index = (Integer)args[2];
			
			int width = 0;
			int height = 0;
			
			if(bitmap != null)
			{
				width = Utils.getRealPixel(94);
				height = Utils.getRealPixel(90);
				
				int bw = bitmap.getWidth();
				int bh = bitmap.getHeight();
				
				float nscale = 1.0f;
				// Takes the larger scale so the base is fully covered and the overflow is cropped.
				// Example: a 1000×500 source into 94×90 gives scaleX 0.094 and scaleY 0.18; 0.18
				// is used, so the image becomes 180×90 and its sides are cut off.
				float scaleX = width / (float)bw;
				float scaleY = height / (float)bh;
				
				if(scaleX > scaleY)
				{
					nscale = scaleX;
				}
				else
				{
					nscale = scaleY;
				}
				
				Matrix matrix = new Matrix();
				// The source is first centred on the target, then scaled about the target's
				// centre, so it stays centred whatever the scale.
				matrix.postTranslate((width - bw) / 2.0f, (height - bh) / 2.0f);
				matrix.postScale(nscale, nscale, width / 2.0f, height / 2.0f);
				
				Bitmap originalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(originalBitmap);
				
				canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
				Paint paint = new Paint();
				
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
				
				canvas.drawBitmap(bitmap, matrix, paint);
				
				for(int i = 0; i < MakeMixAndEffect.effectList.size(); i++)
				{
					boolean check = false;
					
					EffectItem item = MakeMixAndEffect.effectList.get(i);
					String colorName = item.name;
					String colorType = item.type;
					Bitmap thumbBitmap = null;
					
					Bitmap newBitmap = null;
					// Index 0 shows the base unchanged. Every other effect works on its own
					// mutable copy, so the base stays intact for the next effect.
					if(i > 0)
					{
						newBitmap = MakeMixAndEffect.makeEffect(getContext(), originalBitmap.copy(Bitmap.Config.RGB_565, true), i, true);
					}
					else
					{
						newBitmap = null;
					}
					
					if(newBitmap != null && !newBitmap.isRecycled())
					{
						// The effect result is copied into the thumbnail and then recycled, so
						// each message owns exactly one bitmap.
						thumbBitmap = newBitmap.copy(Bitmap.Config.RGB_565, true);
						
						if(newBitmap != null && !newBitmap.isRecycled())
						{
							newBitmap.recycle();
						}
					}
					else
					{
						thumbBitmap = originalBitmap.copy(Bitmap.Config.RGB_565, true);
					}
					
					// Marks the item for the grid's current effect and also writes
					// selectedEffectIndex, which the handler uses later to scroll to that item.
					if(result == i)
					{
						check = true;
						selectedEffectIndex = result;
					}
					
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("colorName", colorName);
					bundle.putString("colorType", colorType);
					bundle.putBoolean("check", check);
					
					msg.setData(bundle);
					
					// arg1 carries the effect index (the item's position and id), and arg2 the
					// grid index used to drop thumbnails for a grid that is no longer selected.
					msg.what = 10;
					msg.arg1 = i;
					msg.arg2 = index;
					msg.obj = thumbBitmap;
					
					handler.sendMessage(msg);
				}
				
				// Recycled only after the loop, because every effect copies from it.
				if(originalBitmap != null && !originalBitmap.isRecycled())
				{
					originalBitmap.recycle();
				}
			}
			
			isRunning = false;
			
			return null;
		}
		
		@Override
		protected void onCancelled()
		{
			// Removes the thumbnails still queued, so a cancelled strip gets no more items.
			handler.removeMessages(10);
			
			super.onCancelled();
		}
		
		private Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
				case 10:
				{
					int index = msg.arg1;
					int cindex = msg.arg2;
					Bitmap thumb = (Bitmap)msg.obj;
					Bundle bundle = msg.getData();
					
					// Thumbnails for a grid index below 0 or for a grid other than the selected
					// one are recycled and never shown.
					if(cindex < 0 || cindex != selectedIndex)
					{
						if(thumb != null && !thumb.isRecycled())
						{
							thumb.recycle();
						}
					}
					else
					{
						String name = bundle.getString("colorName");
						String colorType = bundle.getString("colorType");
						boolean check = bundle.getBoolean("check");
						
						LinearLayout.LayoutParams llp;
						
						// Each item is 94×110 real pixels, with 4 between neighbours, none before
						// the first and 8 after the last.
						llp = new LinearLayout.LayoutParams(Utils.getRealPixel(94), Utils.getRealPixel(110));
						
						if(index == 0)
						{
							llp.leftMargin = 0;
						}
						else
						{
							llp.leftMargin = Utils.getRealPixel(4);
						}
						
						if(index == MakeMixAndEffect.effectList.size() - 1)
						{
							llp.rightMargin = Utils.getRealPixel(4) * 2;
						}
						else
						{
							llp.rightMargin = Utils.getRealPixel(4);
						}
						
						EffectIconView colorBtn = new EffectIconView(getContext());
						// The id is the effect index; effectItemClickListener reads it back as the
						// effect to apply.
						colorBtn.setId(index);
						ItemInfos item = new ItemInfos();
						item.label = name;
						item.resIds = getStyleResIds(colorType);
						if(thumb != null && !thumb.isRecycled())
						{
							item.thumb = thumb;
						}
						
						colorBtn.setOnClickListener(effectItemClickListener);
						if(effectItemsLayout != null)
						{
							effectItemsLayout.addView(colorBtn, llp);
						
							// Only the checked item goes through setItemInfos with firstTouch;
							// when all grids share ORIGINAL it is also redrawn with
							// refreshOriginal.
							if(check)
							{
								colorBtn.setItemInfos(item, firstTouch, check);
								if(allEffectApplied && originalEffect)
								{
									colorBtn.refreshOriginal();
								}
							}
							else
							{
								colorBtn.bindItem(item, check);
							}
						}
						else
						{
							if(thumb != null && !thumb.isRecycled())
							{
								thumb.recycle();
							}
						}
						
						// After the last item is added, a posted runnable scrolls the checked item
						// to the middle: with its left at 600 and a strip 480 wide,
						// smoothScrollTo(360) puts its left edge at the strip's centre. Posting
						// lets layout assign the children's positions first.
						if(index == MakeMixAndEffect.effectList.size() - 1)
						{
							PolygonPage.this.handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									if(selectedEffectIndex >= 0 && selectedEffectIndex < effectItemsLayout.getChildCount())
									{
										View selectChild = effectItemsLayout.getChildAt(selectedEffectIndex);
										int scrollviewWidth = effectScrollView.getWidth();
										int left = selectChild.getLeft();
										effectScrollView.smoothScrollTo(left - scrollviewWidth / 2, 0);
									}
								}
							});
						}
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
	 * True until the first tap on any strip item; the checked item's setItemInfos receives it.
	 */
	private boolean firstTouch = true;
	/**
	 * Applies one effect to a copy of the selected grid on a worker thread. The result comes back
	 * as message 1 through resultHandler, which is created with the runnable on the main thread.
	 * The handler writes it into the board and clears makeRunnable and makeThread, so the next
	 * effect tap can start a new worker.
	 */
	private class MakeImageRunnable implements Runnable
	{
		private Bitmap bitmap = null;
		private int effectIndex = -1;
		private int pageIndex = -1;
		private boolean cancelled = false;
		private boolean running = false;
		
		private Handler resultHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
				case 1:
				{
					Bitmap bitmap = (Bitmap)msg.obj;
					int effectIndex = msg.arg1;
					int pageIndex = msg.arg2;
					
					// The effect's alpha string becomes a 0–100 value: "0.6" gives 60, while a
					// string that does not parse, or any value of 0 or less, gives 0.
					String gradient = MakeMixAndEffect.effectList.get(effectIndex).alpha;
					int alpha = 0;
					
					float tAlpha = -1;
					try
					{
						tAlpha = Float.parseFloat(gradient.replace(" ", ""));
					}
					catch(NumberFormatException e)
					{
					}
					
					if(tAlpha > 0)
					{
						alpha = (int)(tAlpha * 100);
					}
					else
					{
						alpha = 0;
					}
					
					puzzlesFrame.setRegionBitmap(pageIndex, effectIndex, alpha, bitmap);
					
					makeRunnable = null;
					makeThread = null;
				}
					break;
				
				default:
					break;
				}
			}
		};
		
		public MakeImageRunnable(Bitmap bitmap, int effectIndex, int pageIndex)
		{
			this.bitmap = bitmap;
			this.effectIndex = effectIndex;
			this.pageIndex = pageIndex;
		}
		
		/**
		 * Drops a result still waiting in the queue, keeps a later one from being sent, and
		 * recycles the input copy, which this runnable owns, once no worker is using it.
		 */
		public void cancelTask()
		{
			synchronized(this)
			{
				cancelled = true;
				if(resultHandler != null)
				{
					resultHandler.removeMessages(1);
				}
			}
			
			synchronized(this)
			{
				if(!running && bitmap != null && !bitmap.isRecycled())
				{
					bitmap.recycle();
					bitmap = null;
				}
			}
		}
		
		/**
		 * The running flag, set under the lock, tells cancelTask whether the worker is still using
		 * the input copy. A cancel that lands during makeEffect makes the worker recycle both
		 * input and result itself.
		 */
		@Override
		public void run()
		{
			synchronized(this)
			{
				if(cancelled)
				{
					return;
				}
				running = true;
			}
			Bitmap resultBitmap = null;
			if(bitmap != null && effectIndex >= 0)
			{
				resultBitmap = MakeMixAndEffect.makeEffect(getContext(), bitmap, effectIndex, false);
			}
			
			synchronized(this)
			{
				if(cancelled)
				{
					if(resultBitmap != null && !resultBitmap.isRecycled())
					{
						resultBitmap.recycle();
					}
					if(bitmap != null && !bitmap.isRecycled())
					{
						bitmap.recycle();
					}
					return;
				}
				if(effectIndex >= 0)
				{
					// The result is posted only for a non-negative effect index, and before
					// running is cleared, still inside the lock, so cancelTask cannot remove it
					// halfway.
					resultHandler.obtainMessage(1, effectIndex, pageIndex, resultBitmap).sendToTarget();
				}
				running = false;
			}
		}
	}
	
	/**
	 * A non-null thread means an effect job is still tracked; the result handlers set both fields
	 * back to null, which lets the next job start.
	 */
	private Thread makeThread = null;
	private Runnable makeRunnable = null;
	/**
	 * True when every grid shares the current effect and alpha. buildTemplate sets it, and so do a
	 * single image, the all-button and re-tapping ORIGINAL. Choosing another effect or dragging
	 * the slider clears it when there is more than one image; while it is true the all-button only
	 * shows a toast.
	 */
	private boolean allEffectApplied = false;
	/**
	 * True when ORIGINAL is the effect shared by all grids; it decides whether the checked item is
	 * redrawn with refreshOriginal.
	 */
	private boolean originalEffect = false;
	
	/**
	 * Taps on strip items. An unchecked item starts a single-grid effect job; tapping the checked
	 * item again either applies ORIGINAL to all grids or opens the alpha slider.
	 */
	private View.OnClickListener effectItemClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if(firstTouch)
			{
				firstTouch = false;
			}
			int id = view.getId();
			EffectIconView iconView = (EffectIconView)view;
			
			//点击靠近可见区域边缘的项时，列表向该方向滚动一项
			Rect itemRect = new Rect();
			iconView.getHitRect(itemRect);
			Rect visibleRect = new Rect();
			effectScrollView.getDrawingRect(visibleRect);
			PLog.verbose("SCROLL", "rect4=>" + visibleRect.toShortString());
			// An item within 1.2 item widths of either visible edge scrolls the strip one item
			// width that way. Example: item width 94 and visible left 0 means any item whose left
			// is between −112.8 and 112.8 scrolls the list left by 94.
			if(itemRect.left > visibleRect.left - iconView.getWidth() * 1.2f && itemRect.left < visibleRect.left + iconView.getWidth() * 1.2f)
			{
				effectScrollView.smoothScrollBy(-iconView.getWidth(), 0);
			}
			else if(itemRect.right > visibleRect.right - iconView.getWidth() * 1.2f
					&& itemRect.right < visibleRect.right + iconView.getWidth() * 1.2f)
			{
				effectScrollView.smoothScrollBy(iconView.getWidth(), 0);
			}
			
			if(!iconView.isChecked())
			{
				if(pageCount > 1)
				{
					allEffectApplied = false;
					allEffectBtn.setImageDrawable(getResources().getDrawable(R.drawable.choose_effect_all_btn));
				}
				originalEffect = false;
				// The previous item is unchecked through its position, which equals the stored
				// effect index.
				if(selectedEffectIndex >= 0 && effectItemsLayout.getChildAt(selectedEffectIndex) != null)
				{
					((EffectIconView)effectItemsLayout.getChildAt(selectedEffectIndex)).setCheck(false);
				}
				showTipAnimation();
				iconView.setCheck(true);
				selectedEffectIndex = id;
				puzzlesFrame.setTouchIntercept(false);
				
				Bitmap bitmap = puzzlesFrame.getSelectedImageBitmap();
				int index = puzzlesFrame.getSelected();
				
				// The previous worker is not stopped. cancelTask drops its result, and makeThread
				// is cleared so a new thread can start.
				if(makeThread != null && !makeThread.isInterrupted())
				{
					makeThread.isInterrupted();
					makeThread = null;
					
					if(makeRunnable != null)
					{
						if(makeRunnable instanceof MakeImageRunnable)
						{
							((MakeImageRunnable)makeRunnable).cancelTask();
						}
						else if(makeRunnable instanceof MakeAllImageRunnable)
						{
							((MakeAllImageRunnable)makeRunnable).cancelTask();
						}
					}
				}
				
				// A new worker starts only when the grid has a live bitmap and no job is tracked.
				// It gets its own copy, which it owns and which cancelTask may recycle.
				if(bitmap != null && !bitmap.isRecycled() && makeThread == null)
				{
					makeRunnable = new MakeImageRunnable(bitmap.copy(Bitmap.Config.RGB_565, true), id, index);
					makeThread = new Thread(makeRunnable);
					makeThread.start();
				}
				iconView.setCheck(true);
			}
			else
			{
				// Tapping the checked item again: ORIGINAL is applied to all grids at once, with
				// no worker, unless that was already done; any other effect opens the alpha
				// slider.
				String viewText = iconView.getViewText();
				if(viewText != null)
				{
					if(viewText.equals("ORIGINAL"))
					{
						if(!allEffectApplied)
						{
							int effectIndex = puzzlesFrame.getSelectImageEffectIndex();
							int alpha = puzzlesFrame.getSelectImageEffectAlpha();
							// Passes the selected grid's effect index and alpha to the board's
							// setCellSize, then marks the effect as shared by all.
							puzzlesFrame.setCellSize(effectIndex, alpha);
							allEffectApplied = true;
							originalEffect = true;
							iconView.refreshOriginal();
							allEffectBtn.setImageResource(R.drawable.choose_change_all_effect_button_no);
						}
					}
					else
					{
						//再次点击已选效果，打开透明度调整区
						sliderLayout.setVisibility(View.VISIBLE);
						// The slider slides in after a 250 ms delay while the list slides out and
						// the all-button pops out; when the list's slide ends, both it and the
						// all-button container are set GONE.
						SlibTransAnimation.slideInDelayed(sliderLayout, 250, 250, new Animation.AnimationListener()
						{
							@Override
							public void onAnimationStart(Animation animation)
							{
								// Cleared so the setProgress below is not taken as a user drag.
								seekBarTouching = false;
								int progress = puzzlesFrame.getSelectImageEffectAlpha();
								if(progress >= 0 && progress <= 100)
								{
									alphaSeekBar.setProgress(progress);
								}
								// When already applied to all, the slider's all-button is dimmed
								// to alpha 75 of 255.
								if(allEffectApplied)
								{
									Drawable drawable = getResources().getDrawable(R.drawable.choose_effect_slider_all_change_button);
									drawable.setAlpha(75);
									allSliderBtn.setImageDrawable(drawable);
								}
								else
								{
									allSliderBtn.setVisibility(View.VISIBLE);
									allSliderBtn.setImageDrawable(getResources().getDrawable(R.drawable.choose_effect_slib_all_btn));
									// If the all-button's spinner is still turning, the slider's
									// spinner is started too, so the pending job stays visible.
									Animation ani = allEffectLoading.getAnimation();
									if(ani != null && !ani.hasEnded())
									{
										SlibTransAnimation.rotate(allSliderLoading, 250, null);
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
						SlibTransAnimation.popOut(allEffectContainer, 250, new Animation.AnimationListener()
						{
							@Override
							public void onAnimationStart(Animation animation)
							{
								hideTipAnimation(false);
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
						SlibTransAnimation.slideOut(effectListLayout, 250, new Animation.AnimationListener()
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
								effectListLayout.setVisibility(View.GONE);
								allEffectContainer.setVisibility(View.GONE);
							}
						});
					}
				}
			}
		}
	};
	
	/**
	 * At start it turns effect mode on, calls setCanDown(false) on the board and picks the
	 * all-button image from allEffectApplied. At end it hides the bottom bar as INVISIBLE, which
	 * keeps its space, so the board above it does not resize.
	 */
	private Animation.AnimationListener effectEnterListener = new Animation.AnimationListener()
	{
		@Override
		public void onAnimationStart(Animation animation)
		{
			inEffectMode = true;
			puzzlesFrame.setCanDown(false);
			if(allEffectApplied)
			{
				allEffectBtn.setImageResource(R.drawable.choose_change_all_effect_button_no);
			}
			else
			{
				allEffectBtn.setImageDrawable(getResources().getDrawable(R.drawable.choose_effect_all_btn));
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
	 * At start it shows the bottom bar again and hides the tip. At end it returns the panel to its
	 * first state: panel GONE, list shown, slider and all-button hidden, leftover animations
	 * cleared so hideEffectMenu's checks start fresh, effect mode off, the strip task cancelled
	 * and every strip bitmap recycled.
	 */
	private Animation.AnimationListener effectExitListener = new Animation.AnimationListener()
	{
		@Override
		public void onAnimationStart(Animation animation)
		{
			bottomBar.setVisibility(View.VISIBLE);
			hideTipAnimation(false);
		}
		
		@Override
		public void onAnimationRepeat(Animation animation)
		{
		}
		
		@Override
		public void onAnimationEnd(Animation animation)
		{
			puzzlesFrame.setTouchIntercept(false);
			effectPanel.setVisibility(View.GONE);
			effectPanel.clearAnimation();
			if(sliderLayout.getVisibility() == View.VISIBLE)
			{
				sliderLayout.setVisibility(View.GONE);
			}
			sliderLayout.clearAnimation();
			if(effectListLayout.getVisibility() == View.GONE)
			{
				effectListLayout.setVisibility(View.VISIBLE);
			}
			effectListLayout.clearAnimation();
			if(allEffectContainer.getVisibility() == View.VISIBLE)
			{
				allEffectContainer.setVisibility(View.GONE);
			}
			allEffectContainer.clearAnimation();
			inEffectMode = false;
			puzzlesFrame.setCanDown(true);
			
			if(scrollItemTask != null && scrollItemTask.getStatus() != AsyncTask.Status.FINISHED)
			{
				scrollItemTask.cancel(true);
				scrollItemTask = null;
			}
			else
			{
				scrollItemTask = null;
			}
			
			if(effectItemsLayout != null)
			{
				while(effectItemsLayout.getChildCount() > 0)
				{
					EffectIconView v = (EffectIconView)effectItemsLayout.getChildAt(0);
					effectItemsLayout.removeView(v);
					v.recycleBitmaps();
				}
			}
		}
	};
	
	/**
	 * Gives the board ratio, template and images, in that order. With anim true the images are
	 * laid out fresh; otherwise the saved matrices are reapplied. Does nothing when puzzleTemplate
	 * is null. infos must not be null, because its length becomes pageCount.
	 */
	private void setupPuzzle(RotationImg[] infos, final PolygonImageInfoV2[] matrixs, final boolean anim){
		if(puzzleTemplate != null){
				rotationImgs = infos;
				pageCount = infos.length;
				puzzlesFrame.setRatio(puzzleTemplate.pic_Size);
				puzzlesFrame.setTemplate(puzzleTemplate);
			
				if(anim){
					puzzlesFrame.setImages(infos, true);
				} else {
					puzzlesFrame.setImagesWithInfo(matrixs, infos, false);
				}
				
				puzzlesFrame.setInitializeListener(new PolygonPuzzlesView.OnInitializeListener(){
					
					// A loading dialog left over from an earlier start is dismissed first, so only
					// one is ever shown.
					@Override
					public void onInitStart() {
						if(progressDialog != null){
							progressDialog.dismiss();
							progressDialog = null;
						}
						progressDialog = new ProgressDialog(getContext());
						
						progressDialog.setCancelable(false);
						progressDialog.setMessage("加载图片中");
						progressDialog.show();
					}
					
					@Override
					public void onInitFinish() {
						// When loading finishes the dialog is closed, the board shadow turned on,
						// and if busyKey has animation frames they play in an AnimationDialog.
						// "top", "bottom" or "center", in any case, set its alignment; any other
						// value leaves the default.
						loadingImages = false;
						if(progressDialog != null){
							progressDialog.setCancelable(true);
							progressDialog.dismiss();
							progressDialog = null;
							
							puzzlesFrame.setShadowVisible(true);
						}
						
						List<AnimaImgData> imgs = BusinessResource.getInstance(getContext()).getAnimaImgs(busyKey);
						if(imgs != null && imgs.size() > 0) {
							animDialog = new AnimationDialog((Activity)getContext(), null);
							String alignV = BusinessResource.getInstance(getContext()).getAnimaAlign(busyKey);
							
							ArrayList<AnimationDialog.AnimFrameData> frames = new ArrayList<AnimationDialog.AnimFrameData>();
							
							for(int i = 0; i < imgs.size(); i++){
								AnimaImgData imgData = imgs.get(i);
								frames.add(new AnimationDialog.AnimFrameData(imgData.imgPath, imgData.timestamp, false));
							}
							animDialog.setFrames(frames);
							
							if(alignV != null){
								if(alignV.equalsIgnoreCase("top")){
									animDialog.setAlignment(Gravity.TOP);
								} else if(alignV.equalsIgnoreCase("bottom")){
									animDialog.setAlignment(Gravity.BOTTOM);
								} else if(alignV.equalsIgnoreCase("center")){
									animDialog.setAlignment(Gravity.CENTER);
								}
							}
							animDialog.show();
						}
					}
				});
		}
		} 
		
	/**
	 * Applies one effect to every grid except skipIndex on a worker thread. Each page posts
	 * message 2 (arg1 = page) and one message 3 follows at the end. The third constructor value is
	 * what the caller passes as the old alpha; the handler hands it to setRegionBitmap in the slot
	 * where the single-grid path passes alpha.
	 */
	private class MakeAllImageRunnable implements Runnable
	{
		private int effectIndex = -1;
		private int skipIndex = -1;
		private int pageIndex = 0;
		
		private Handler resultHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
				case 2:
				{
					Bitmap bitmap = (Bitmap)msg.obj;
					int pageIndex = msg.arg1;
					if(puzzlesFrame != null)
					{
						puzzlesFrame.setRegionBitmap(pageIndex, effectIndex, MakeAllImageRunnable.this.pageIndex, bitmap);
					}
					else
					{
						if(bitmap != null && !bitmap.isRecycled())
						{
							bitmap.recycle();
						}
					}
				}
					break;
				// After the last page: both spinners stop, the slider's all-button is dimmed, the
				// all-button shows its done image, ORIGINAL is re-marked if checked, the job
				// fields are cleared and board touches, blocked when the job began, are allowed
				// again.
				case 3:
				{
					allEffectLoading.setVisibility(View.GONE);
					allEffectLoading.clearAnimation();
					
					allSliderLoading.setVisibility(View.GONE);
					allSliderLoading.clearAnimation();
					
					Drawable drawable = getResources().getDrawable(R.drawable.choose_effect_slider_all_change_button);
					drawable.setAlpha(75);
					allSliderBtn.setImageDrawable(drawable);
					allEffectBtn.setImageResource(R.drawable.choose_change_all_effect_button_no);
					
					if(selectedEffectIndex >= 0 && selectedEffectIndex < effectItemsLayout.getChildCount())
					{
						EffectIconView v = (EffectIconView)effectItemsLayout.getChildAt(selectedEffectIndex);
						if(v.getViewText().equals("ORIGINAL"))
						{
							originalEffect = true;
							v.refreshOriginal();
						}
					}
					
					makeRunnable = null;
					makeThread = null;
					
					puzzlesFrame.setTouchIntercept(false);
				}
					break;
				default:
					break;
				}
			}
		};
		
		public MakeAllImageRunnable(int effectIndex, int skipIndex, int pageIndex)
		{
			this.effectIndex = effectIndex;
			this.skipIndex = skipIndex;
			this.pageIndex = pageIndex;
		}
		
		/**
		 * Drops page results and the finish message already queued.
		 */
		public void cancelTask()
		{
			if(resultHandler != null)
			{
				resultHandler.removeMessages(2);
				resultHandler.removeMessages(3);
			}
		}
		
		@Override
		public void run()
		{
			for(int i = 0; i < pageCount; i++)
			{
				if(skipIndex != i)
				{
					Bitmap bitmap = puzzlesFrame.getItemBitmap(i);
					Bitmap copyBmp = null;
					
					if(bitmap != null && !bitmap.isRecycled())
					{
						copyBmp = bitmap.copy(Bitmap.Config.RGB_565, true);
					}
					else
					{
						copyBmp = null;
					}
					Bitmap resBmp = null;
					
					if(copyBmp != null && effectIndex >= 0 && effectIndex < MakeMixAndEffect.effectList.size())
					{
						resBmp = MakeMixAndEffect.makeEffect(getContext(), copyBmp, effectIndex, false);
					}
					
					// Every page other than skipIndex posts a message, carrying null when its
					// bitmap was missing or the effect index is out of range.
					if(effectIndex >= 0)
					{
						resultHandler.obtainMessage(2, i, 0, resBmp).sendToTarget();
					}
				}
			}
			resultHandler.obtainMessage(3).sendToTarget();
		}
	}
	
	/**
	 * Position of the checked strip item, which equals its effect index, or -1 for none; also
	 * written from the strip task's background thread.
	 */
	private int selectedEffectIndex = -1;
	
	@Override
	public void onResume()
	{
		puzzlesFrame.reset();
	}
	
	/**
	 * One listener for every button, dispatched by comparing the view's identity with the fields.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View view)
		{
			//变形标识
			if(view == scaleRotateBtn)
			{
				// getSelected returns -1 when no grid is selected, and then the button does
				// nothing.
				int queued = puzzlesFrame.getSelected();
				if(queued != -1)
				{
					puzzlesFrame.selectItem(queued);
				}
			}
			//特效按钮
			else if(view == changeEffectBtn)
			{
				PLog.verbose("EFF", "btn=>lastIndex=>" + selectedIndex);
				effectMenu.setVisibility(View.GONE);
				if(newTipBadge.getVisibility() == View.VISIBLE)
				{
					newTipBadge.setVisibility(View.GONE);
					if(Configure.isEffectNew())
					{
						Configure.setEffectNew(false);
						Configure.saveConfig(getContext());
					}
				}
				// The panel opens only when it is GONE; during the exit slide it is still visible,
				// so repeated taps do nothing then.
				if(effectPanel.getVisibility() == View.GONE)
				{
					effectPanel.setVisibility(View.VISIBLE);
					inEffectMode = true;
					
					if(scrollItemTask != null && scrollItemTask.getStatus() != AsyncTask.Status.FINISHED)
					{
						scrollItemTask.cancel(true);
						scrollItemTask = null;
					}
					else
					{
						scrollItemTask = null;
					}
					
					if(effectItemsLayout != null)
					{
						while(effectItemsLayout.getChildCount() > 0)
						{
							EffectIconView v = (EffectIconView)effectItemsLayout.getChildAt(0);
							effectItemsLayout.removeView(v);
							v.recycleBitmaps();
						}
					}
					
					Bitmap bitmap = puzzlesFrame.getSelectedImageBitmap();
					selectedEffectIndex = puzzlesFrame.getSelectImageEffectIndex();
					
					int queued = puzzlesFrame.getSelected();
					
					if(scrollItemTask == null)
					{
						scrollItemTask = new MakeScrollViewItemTask();
						// The strip is built for the board's selected grid; a null bitmap gives an
						// empty strip.
						scrollItemTask.execute(bitmap, selectedEffectIndex, queued);
					}
					
					// The list slides up and the all-button pops in together over 400 ms;
					// effectEnterListener hangs on the slide.
					SlibTransAnimation.slideUpIn(bottomContainer, 400, effectEnterListener);
					SlibTransAnimation.popIn(allEffectContainer, 400, new Animation.AnimationListener()
					{
						@Override
						public void onAnimationStart(Animation animation)
						{
							showTipAnimation();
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
			else if(view == allEffectBtn || view == allSliderBtn)
			{
				// Runs only for more than one image and when not already applied; otherwise a
				// toast says so.
				if(!allEffectApplied && pageCount > 1)
				{
					hideTipAnimation(true);
					allEffectApplied = true;
					
					// Board touches stay blocked until the job's finish message arrives.
					puzzlesFrame.setTouchIntercept(true);
					
					int index = puzzlesFrame.getSelected();
					// The selected grid's alpha is kept so every other grid gets the same one.
					int oldAlpha = puzzlesFrame.getSelectImageEffectAlpha();
					
					if(makeThread != null && !makeThread.isInterrupted())
					{
						boolean t = makeThread.isInterrupted();
						makeThread = null;
						
						if(makeRunnable != null)
						{
							if(makeRunnable instanceof MakeImageRunnable)
							{
								((MakeImageRunnable)makeRunnable).cancelTask();
								// The selected grid's own result is dropped, so it is made with the others.
								index = -1;
								
								PLog.verbose("MakeImg", "取消单个图片添加效果线程");
							}
							else if(makeRunnable instanceof MakeAllImageRunnable)
							{
								((MakeAllImageRunnable)makeRunnable).cancelTask();
								
								PLog.verbose("MakeImg", "取消所有图片添加效果线程");
							}
						}
					}
					
					if(makeThread == null)
					{
						// The selected grid is passed as skipIndex when it already has the
						// effect.
						makeRunnable = new MakeAllImageRunnable(selectedEffectIndex, index, oldAlpha);
						makeThread = new Thread(makeRunnable);
						makeThread.start();
					}
					
					// The spinner turns on whichever all-button was tapped.
					if(view == allEffectBtn)
					{
						if(allEffectLoading.getVisibility() == View.GONE)
						{
							allEffectLoading.setVisibility(View.VISIBLE);
						}
						SlibTransAnimation.rotate(allEffectLoading, 250, null);
					}
					else
					{
						if(allSliderLoading.getVisibility() == View.GONE)
						{
							allSliderLoading.setVisibility(View.VISIBLE);
						}
						SlibTransAnimation.rotate(allSliderLoading, 250, null);
					}
					Toast.makeText(getContext(), "将效果运用到全部", 200).show();
				}
				else
				{
					Toast.makeText(getContext(), "已经是运用效果到所有图片", 200).show();
				}
			}
			else if(view == alphaBackBtn)
			{
				//透明度调整区的返回按钮
				if(sliderLayout.getVisibility() == View.VISIBLE)
				{
					effectListLayout.setVisibility(View.VISIBLE);
					{
						SlibTransAnimation.slideInDelayed(effectListLayout, 250, 250, null);
					}
					SlibTransAnimation.popInDelayed(allEffectContainer, 250, 250, new Animation.AnimationListener()
					{
						@Override
						public void onAnimationStart(Animation animation)
						{
							if(allEffectApplied)
							{
								allEffectBtn.setImageResource(R.drawable.choose_change_all_effect_button_no);
							}
							else
							{
								allEffectBtn.setVisibility(View.VISIBLE);
								allEffectBtn.setImageDrawable(getResources().getDrawable(R.drawable.choose_effect_all_btn));
								// Mirrors the slider side: if the slider's spinner is still
								// turning, the all-button's spinner is started.
								Animation ani = allSliderLoading.getAnimation();
								if(ani != null && !ani.hasEnded())
								{
									SlibTransAnimation.rotate(allEffectLoading, 250, null);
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
							// Once the list is back, the checked item is scrolled to the middle
							// again and the tip may show.
							if(selectedEffectIndex >= 0 && selectedEffectIndex < effectItemsLayout.getChildCount())
							{
								View selectChild = effectItemsLayout.getChildAt(selectedEffectIndex);
								int scrollviewWidth = effectScrollView.getWidth();
								int left = selectChild.getLeft();
								effectScrollView.smoothScrollTo(left - scrollviewWidth / 2, 0);
							}
							showTipAnimation();
						}
					});
					SlibTransAnimation.slideOut(sliderLayout, 250, new Animation.AnimationListener()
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
							sliderLayout.setVisibility(View.GONE);
							sliderLayout.clearAnimation();
						}
					});
				}
			}
			//换图按钮
			else if(view == changeImageBtn)
			{
				openPhotoPicker();
			}
			//放大按钮
			else if(view == scaleBigBtn)
			{
				int queued = puzzlesFrame.getSelected();
				if(queued != -1)
				{
					puzzlesFrame.setEffectIndex(queued);
				}
			}
			//缩小按钮
			else if(view == scaleSmallBtn)
			{
				int queued = puzzlesFrame.getSelected();
				if(queued != -1)
				{
					puzzlesFrame.setEffectAlpha(queued);
				}
			}
			else if(view == bgColorBtn)
			{
				// The button is disabled for 1500 ms so a double tap cannot open the colour bar
				// twice; it is re-enabled even when no callback is set.
				view.setClickable(false);
				
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						if(view != null)
						{
							view.setClickable(true);
							
						}
					}
				}, 1500);
				if(colorBarCallback != null)
				{
					TongJi.trackEvent("拼图制作/底部换底色按钮");
					// An open grid menu is closed and the selection cleared before the callback
					// receives the board's current template.
					if(effectMenu.getVisibility() == View.VISIBLE)
					{
						effectMenu.setVisibility(View.GONE);
						selectedIndex = -1;
						puzzlesFrame.setSelected(selectedIndex);
					}
					colorBarCallback.onColorBarChanged(puzzlesFrame.getTemplate());
				}
			}
			else if(view == puzzlesFrame || view == backBtn)
			{
				hideEffectMenu();
			}
		}
	};
	
	/**
	 * Moves the board up by getOffsetRatio over 200 ms, so the tapped text area clears the bottom
	 * of the screen; it relies on the text tap that stored the index and rect.
	 */
	public void animateBoardShift()
	{
		float offsetRatio = getOffsetRatio();
		SlibTransAnimation.shiftUp(puzzlesFrame, 200, new Animation.AnimationListener()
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
		}, offsetRatio);
	}
	
	@Override
	public void refresh()
	{
		puzzlesFrame.reset();
	}

	/**
	 * Ends text editing: the board moved up by animateBoardShift goes back to its place.
	 */
	public void endTextEdit()
	{
		puzzlesFrame.clearAnimation();
	}

	public boolean isBoardReady(){
		return puzzlesFrame.isDownEnabled();
	}
	
	/**
	 * Returns how far, as a fraction of board height, the board must move so the tapped text
	 * area's third polygon point sits at least screenHeight/12 above bottomEdge. The two non-zero
	 * branches give the same value, absolutePosition − bottomEdge + screenHeight/12. Example: with
	 * screenHeight 1200 (so 100), bottomEdge 1100 and board height 1000, a point at 955 returns 0;
	 * at 1050 it returns (100 − 50) / 1000 = 0.05; at 1150 it returns (50 + 100) / 1000 = 0.15.
	 */
	public float getOffsetRatio(){
		final int act_bar = ShareData.scaleSize(74);
		float offsetHeight = puzzleTemplate.textInfos.get(textInfoIndex).polygons[2].y;
		int layoutHeight = puzzleTemplate.textInfos.get(textInfoIndex).LayoutHeight;
		int textHeight =  (int)(templateRect.height() * offsetHeight);
		// Places the board vertically: below the action bar, centred in the height left once the
		// action bar, bottom bar and board are taken away; integer division rounds down.
		int topMargin = act_bar + (Utils.screenHeight - act_bar - bottomBar.getHeight() - templateRect.height()) / 2;
		int absolutePosition = topMargin + textHeight;
		int bottomEdge = Utils.screenHeight - (Constant.marginSmallAlt + Constant.marginSmallest + Constant.marginLarge + 3);
		
		if(bottomEdge - absolutePosition >= Utils.screenHeight / 12){
			return 0;
		} else if(bottomEdge - absolutePosition >= 0){
			return (float)(Utils.screenHeight / 12 - (bottomEdge - absolutePosition)) / puzzlesFrame.getHeight();
		} else if(bottomEdge - absolutePosition < 0){
			return (float)(absolutePosition - bottomEdge + (Utils.screenHeight / 12)) / puzzlesFrame.getHeight();
		}
		return -1;
	}

	/**
	 * The key is looked up when loading finishes, to find animation frames to play.
	 */
	public void setBusyKey(String key)
	{
		busyKey = key;
	}
	
	/**
	 * Refills text saved in TextTempInfo. User-name entries take currentText. Other entries take
	 * the first saved text whose textType matches, but only when the template uses textType.
	 * Nothing happens when memoryTexts is empty.
	 */
	public void restoreTextInfos()
	{
		// A saved watermark colour overrides the template's before the texts are restored.
		if(TextTempInfo.lastPath != null)
		{
			puzzleTemplate.waterColor = TextTempInfo.lastPath;
		}
		if(TextTempInfo.memoryTexts.size() > 0)
		{
			int size = puzzleTemplate.textInfos.size();
			int tempSize = TextTempInfo.memoryTexts.size();
			for(int i = 0; i < size; i++)
			{
				String saveTextAlign = puzzleTemplate.textInfos.get(i).saveTextAlign;
				if(puzzleTemplate.textInfos.get(i).isUserName)
				{
					if(TextTempInfo.currentText != null && !TextTempInfo.currentText.equals(""))
					{
						puzzleTemplate.textInfos.get(i).saveStr = TextTempInfo.currentText;
					}
				}
				else if(puzzleTemplate.memoryTextAlign)
				{
					//按文字类型恢复之前输入的文字
					for(int k = 0; k < tempSize; k++)
					{
						if(TextTempInfo.memoryTexts.get(k).textAlign.equals(saveTextAlign))
						{
							puzzleTemplate.textInfos.get(i).saveStr = TextTempInfo.memoryTexts.get(k).text;
							// Marks the entry as changed once saved text is put in.
							puzzleTemplate.textInfos.get(i).mChangText = true;
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * One listener only; a later call replaces it.
	 */
	public void setLoadListenter(OnPolyCompleteLoadImage l)
	{
		loadListener = l;
	}

	
	/**
	 * Turns the StyleBean maps for the current pageCount into a PolygonTemplate. It returns null
	 * when the size ratio or the grid points are missing or the ratio does not parse. Other number
	 * errors in points or rects are not caught. Pixel rects are divided by a standard width and
	 * height into 0–1 fractions. It also sets allEffectApplied and may set originalEffect on the
	 * page.
	 */
	public PolygonTemplate buildTemplate(StyleBean styleBean) {
		//拼图模板布局的初始化，主要是图片布局信息的转化。
		float ratio;
		PolygonTemplate templateInfo = new PolygonTemplate();
		templateInfo.restype = 1;
		templateInfo.id = 1138920;
		int standWidth, standHeight;
		if(styleBean.sizeRatio != null){
			//获取格子占用画布的比例
			String sizet = styleBean.sizeRatio.get(pageCount + "");
			if(sizet != null){
				try{
					ratio = Float.parseFloat(sizet.replace(" ", ""));
					templateInfo.pic_Size = ratio;
				} catch(NumberFormatException e){
					return null;
				}
				
				// The longer side is 1795 for theme 5 and 2048 otherwise. Example with 2048: ratio
				// 0.75 gives height 2048 and width 1536; ratio 1.5 gives width 2048 and height
				// 1365 (2048 / 1.5 = 1365.33, truncated).
				standWidth = styleBean.templatePreview.getTheme().intValue() == 5 ? 1795 : 2048;
				
				if(ratio < 1){
					standHeight = standWidth;
					standWidth = (int)(standWidth * ratio);
				} else {
					standHeight = (int)(standWidth / ratio);
				}
			}else{
				return null;
			}
		} else { // 如果没有取到图片比例， 返回
			return null;
		} 
		
		//格子的点坐标
		if(styleBean.point != null){
			List<String> temList = styleBean.point.get(pageCount + "");
			
			if(temList != null && temList.size() > 0) {
				for(String linpt : temList){
					PointF fPos[];
					// Values may be split by an ASCII or full-width comma and are paired into
					// points: "0,0,1,0,1,1" gives three points. An odd last value is dropped.
					String strPos[] = linpt.split("(,)|(，)");
					fPos = new PointF[strPos.length / 2];
					for(int k = 0; k < strPos.length / 2; k++){
						fPos[k] = new PointF(
								Float.parseFloat(strPos[k * 2].replace(" ", "")),
								Float.parseFloat(strPos[k * 2 + 1].replace(" ", "")));
					}
					templateInfo.polygons.add(fPos);
				}
			} else {
				return null;
			}
		} else {
			return null;
		}
		
		//背景颜色
		if(styleBean.bgcolor != null && !styleBean.bgcolor.equals("none")){
			String colorStr = styleBean.bgcolor;
			// Eight hex digits keep their own alpha ("80FF0000" gives 0x80FF0000); any other
			// length is forced opaque ("FF0000" gives 0xFFFF0000). The length is checked before
			// spaces are removed.
			if(colorStr.length() == 8){
				templateInfo.clrBackground = (int) Long.parseLong(colorStr.replace(" ", ""), 16);
			}else {
				templateInfo.clrBackground = Integer.parseInt(colorStr.replace(" ", ""), 16) | 0xff000000;
			}
		}
		
		if(styleBean.maskFgPic != null){
			String maskPic = styleBean.maskFgPic.get(pageCount + "");
			// Any mask name that contains "none" anywhere is ignored.
			if(maskPic != null && !maskPic.equals("") && !maskPic.equals("none")
					&& !maskPic.contains("none")){
				templateInfo.maskFgPic = maskPic;
			}
		}
		
		//装饰物
		if(styleBean.fgpic != null){
			String fgPicPath = styleBean.fgpic.get(pageCount + "");
			if(fgPicPath != null && !fgPicPath.equals("") && !fgPicPath.equals("none")){
				
				templateInfo.tempDataB = fgPicPath;
			}
		}
		
		//可变色的装饰物
		if(styleBean.variableFgMap != null && styleBean.variableFgMap.size() > 0){
			List<VariableFgBean> vList = styleBean.variableFgMap.get(pageCount + "");
			if(vList != null && vList.size() > 0){
				ArrayList<PolygonVariableFgData> variableList = new ArrayList<PolygonVariableFgData>();
				for(int k = 0; k < vList.size(); k++){
					VariableFgBean bean = vList.get(k);
					if(bean != null){
						PolygonVariableFgData vt = new PolygonVariableFgData();
						vt.filePath = bean.path;
						String nameStr = bean.name;
						if(nameStr != null && !nameStr.equals("") && 
								!nameStr.equals("none")){
							// "left,top,width,height" in standard pixels becomes four corners,
							// clockwise from top-left. Example on 2048×2048: 512,256,512,256 gives
							// (0.25,0.125), (0.5,0.125), (0.5,0.25), (0.25,0.25).
							String rect[] = nameStr.split("(,)|(，)");
							int left = Integer.parseInt(MyStringUtils.removeSpaces(rect[0]));
							int top = Integer.parseInt(MyStringUtils.removeSpaces( rect[1]));
							int width = Integer.parseInt(MyStringUtils.removeSpaces(rect[2]));
							int height = Integer.parseInt(MyStringUtils.removeSpaces(rect[3]));
							PointF rectPt[] = new PointF[4];
							rectPt[0] = new PointF((float)(left) / standWidth, (float)(top) / standHeight);
							rectPt[1] = new PointF((float)(left + width) / standWidth, (float)(top) / standHeight);
							rectPt[2] = new PointF((float)(left + width) / standWidth,  (float)(top + height) / standHeight);
							rectPt[3] = new PointF((float)(left) / standWidth,  (float)(top + height) / standHeight);
							vt.rect_point = rectPt;
						}
						// An entry is kept even without a rect, with only its file path set.
						variableList.add(vt);
					}
				}
				templateInfo.variableFgData = variableList;
			}
		}
		
		//水印
		if(styleBean.watermark != null){
			HashMap<String, String> fg_wm = styleBean.watermark.get(pageCount + "");
			if(fg_wm != null){
				PointF ptWM[];
				Object resIdWM = null;
				
				String rectStr = fg_wm.get("rect");
				if(rectStr != null && !rectStr.equals("") && !rectStr.equals("none")){
					String wmRect[] = rectStr.split("(,)|(，)");
					int left = Integer.parseInt(MyStringUtils.removeSpaces(wmRect[0]));
					int top = Integer.parseInt(MyStringUtils.removeSpaces(wmRect[1]));
					int width = Integer.parseInt(MyStringUtils.removeSpaces(wmRect[2]));
					int height = Integer.parseInt(MyStringUtils.removeSpaces(wmRect[3]));
					if(styleBean.watermarkPic != null && !styleBean.watermarkPic.equals("none")){
						
						// A watermark name is made to fit the rect's shape: width greater than
						// height inserts "Horizontal" before the extension ("wm/a.png" becomes
						// "wm/aHorizontal.png"), otherwise "Vertical". A name under the sdcard
						// path must exist as a file; any other must exist as an asset. If the file
						// or asset is missing, PuzzleConstant is asked for a built-in resource.
						if(styleBean.watermarkPic.contains(FileUtils.getSdcardPath())){//这是下载的
							
							if(width > height){
								int pos = styleBean.watermarkPic.lastIndexOf(".");
								if(pos != -1){
									String suffix = styleBean.watermarkPic.substring(pos, styleBean.watermarkPic.length());
									resIdWM = styleBean.watermarkPic.substring(0, pos) + "Horizontal" + suffix;
								}else{
									resIdWM = styleBean.watermarkPic + "Horizontal.img";
								}
							}else{
								int pos = styleBean.watermarkPic.lastIndexOf(".");
								if(pos != -1){
									String suffix = styleBean.watermarkPic.substring(pos, styleBean.watermarkPic.length());
									resIdWM = styleBean.watermarkPic.substring(0, pos) + "Vertical" + suffix;
								}else{
									resIdWM = styleBean.watermarkPic + "Vertical.img";
								}
							}
							File file = new File((String)resIdWM);
							if(!file.exists()){//文件不存在，则加载内置的
								int resId = PuzzleConstant.getWatermarkResId((String)resIdWM);
								// A lookup result of -1 leaves no watermark, since it is added
								// only when both picture and corners exist.
								resIdWM = resId != -1 ? resId : null;
							}
							
						}else{
							
							if(width > height){
								int pos = styleBean.watermarkPic.lastIndexOf(".");
								if(pos != -1){
									String suffix = styleBean.watermarkPic.substring(pos, styleBean.watermarkPic.length());
									resIdWM = styleBean.watermarkPic.substring(0, pos) + "Horizontal" + suffix;
								}else{
									resIdWM = styleBean.watermarkPic + "Horizontal.png";
								}
							}else{
								int pos = styleBean.watermarkPic.lastIndexOf(".");
								if(pos != -1){
									String suffix = styleBean.watermarkPic.substring(pos, styleBean.watermarkPic.length());
									resIdWM = styleBean.watermarkPic.substring(0, pos) + "Vertical" + suffix;
								}else{
									resIdWM = styleBean.watermarkPic + "Vertical.png";
								}
							}
							
							if(AssertManagerUtils.isMissingAsset(getContext(), (String)resIdWM)){//没有该资源，则加载内置的
								int resId = PuzzleConstant.getWatermarkResId((String)resIdWM);
								resIdWM = resId != -1 ? resId : null;
							}
						}
					}else{//使用内置水印
						// With no watermark picture configured, the built-in drawable is picked by
						// the same width-greater-than-height test.
						if(width > height){
							resIdWM = R.drawable.puzzle_water_mark_horizontal;
						}else{
							resIdWM = R.drawable.puzzle_water_mark_vertical;
						}
					}
					ptWM = new PointF[4];
					ptWM[0] = new PointF((float)(left) / standWidth, (float)(top) / standHeight);
					ptWM[1] = new PointF((float)(left + width) / standWidth, (float)(top) / standHeight);
					ptWM[2] = new PointF((float)(left + width) / standWidth,  (float)(top + height) / standHeight);
					ptWM[3] = new PointF((float)(left) / standWidth,  (float)(top + height) / standHeight);
				}else{
					ptWM = null;
				}
				if(resIdWM != null && ptWM != null){
					templateInfo.pic_water.add(resIdWM);
					templateInfo.water_point.add(ptWM);
				}
			}
		}
		
		//二维码
		if(styleBean.QRCodes != null){
			Object resCode = null;
			PointF pCode[];
			HashMap<String, String> fg_hd = styleBean.QRCodes.get(pageCount + "");
			if(fg_hd != null){
				String rectStr = fg_hd.get("rect");
				if(rectStr != null && !rectStr.equals("") && !rectStr.equals("none")){
					String rect[] = rectStr.split("(,)|(，)");
					int left = Integer.parseInt(MyStringUtils.removeSpaces(rect[0]));
					int top = Integer.parseInt(MyStringUtils.removeSpaces(rect[1]));
					int width = Integer.parseInt(MyStringUtils.removeSpaces(rect[2]));
					int height = Integer.parseInt(MyStringUtils.removeSpaces(rect[3]));
					
					// A user QR image under the sdcard path comes first. Otherwise the configured
					// picture is used if it exists as a file (sdcard path) or opens as an asset,
					// and the default drawable in every other case. The asset stream is opened
					// only to test that it exists, and is closed in finally.
					final File file = new File(
							FileUtils.getSdcardPath()
							+ "PocoJane/appdata/userqrcode.img");
					if (file != null && file.exists()) {
						resCode = file.getPath();
					} else {
						if(styleBean.QRCodesPic != null && !styleBean.QRCodesPic.equals("") && !styleBean.QRCodesPic.equals("none")){
							resCode = styleBean.QRCodesPic;
							if(((String)resCode).contains(FileUtils.getSdcardPath())){
								if(!FileUtils.isFileExists((String)resCode)){
									resCode = R.drawable.defauqrcode;
								}
							}else{
								AssetManager am = getContext().getAssets();
								InputStream is = null;
								try {
									is = am.open((String) resCode);
								} catch (IOException e) {
									resCode = R.drawable.defauqrcode;
								} finally {
									if (is != null) {
										try {
											is.close();
										} catch (IOException e) {
										}
									}
								}
							}
							
						}else{
							resCode = R.drawable.defauqrcode;
						}
					}
					pCode = new PointF[4];
					pCode[0] = new PointF((float)(left) / standWidth, (float)(top) / standHeight);
					pCode[1] = new PointF((float)(left + width) / standWidth, (float)(top) / standHeight);
					pCode[2] = new PointF((float)(left + width) / standWidth,  (float)(top + height) / standHeight);
					pCode[3] = new PointF((float)(left) / standWidth,  (float)(top + height) / standHeight);
					templateInfo.qrcode_pic.add(resCode);
					templateInfo.qrcode_point.add(pCode);
				}
			}
		} 
		
		//名片
		if(styleBean.visitCardMap != null && styleBean.visitCardMap.size() > 0){
			VisitCardBean bean = styleBean.visitCardMap.get(pageCount+ "");
			if(bean != null && bean.name != null && !bean.name.equals("")){
				int left, top, width, height;
				PolygonCardData cardData = new PolygonCardData();
				// Card fields come from the bean as the code maps them: position to card_maxCount,
				// email to thumbImageType, phone to thumberColor, address to textColor and name to
				// the rect, with the same 8-digit colour rule as the background.
				cardData.card_maxCount = bean.position;
				cardData.thumbImageType = bean.email;
				String numberColor = bean.phone;
				if(numberColor != null && !numberColor.equals("")){
					if(numberColor.length() == 8){
						cardData.thumberColor = (int) Long.parseLong(numberColor.replace(" ", ""), 16);
					} else {
						cardData.thumberColor = Integer.parseInt(numberColor.replace(" ", ""), 16) | 0xff000000;
					}
				}
				String background = bean.address;
				if(background != null && !background.equals("")){
					if(background.length() == 8){
						cardData.textColor = (int) Long.parseLong(background.replace(" ", ""), 16);
					} else {
						cardData.textColor = Integer.parseInt(background.replace(" ", ""), 16) | 0xff000000;
					}
				}
				String visitPoint = bean.name;
				
				if(visitPoint != null && !visitPoint.equals("") && !visitPoint.equals("none")){
					String strp[] = visitPoint.split("(,)|(，)");
					left = Integer.parseInt(MyStringUtils.removeSpaces(strp[0]));
					top = Integer.parseInt(MyStringUtils.removeSpaces(strp[1]));
					width = Integer.parseInt(MyStringUtils.removeSpaces(strp[2]));
					height = Integer.parseInt(MyStringUtils.removeSpaces(strp[3]));
					
					cardData.card_point = new PointF[4];
					cardData.card_point[0] = new PointF((float)(left) / standWidth, (float)(top) / standHeight);
					cardData.card_point[1] = new PointF((float)(left + width) / standWidth, (float)(top) / standHeight);
					cardData.card_point[2] = new PointF((float)(left + width) / standWidth,  (float)(top + height) / standHeight);
					cardData.card_point[3] = new PointF((float)(left) / standWidth,  (float)(top + height) / standHeight);
					cardData.standWidth = standWidth;
					cardData.standHeight = standHeight;
				}
				if(bean.cards != null && bean.cards.size() > 0){
					cardData.autoOptionKey = bean.cards;
				}
				// A card is added only when its rect was parsed, so a bean without a usable name
				// string adds nothing.
				if(cardData.card_point != null && cardData.standWidth > 0 && cardData.standHeight > 0){
					templateInfo.cardDatas.add(cardData);
				}
			}
		}
		
		//文字区域
		if(styleBean.textDic != null){
			List<HashMap<String, String>> textList = styleBean.textDic.get(pageCount + "");
			if(textList != null){
				for(HashMap<String, String> textMap : textList){
					// Text maps with fewer than 11 entries are skipped. Frame is split on ASCII
					// commas only, unlike grid points.
					if(textMap != null && textMap.size() >= 11){
						PolygonTextInfo textInfo = new PolygonTextInfo();
						
						String[] strPos = textMap.get("Frame").split(",");
						PointF[] fPos = new PointF[strPos.length / 2];
						for(int i = 0; i < strPos.length / 2; i++){
							fPos[i] = new PointF(Float.parseFloat(strPos[i * 2].replace(" ", "")),
									Float.parseFloat(strPos[i * 2 + 1].replace(" ", "")));
						}
						textInfo.polygons = fPos;
						
						String font = textMap.get("Font");
						if(font != null && !font.equals("") && !font.equals("none")){
							textInfo.Font = PuzzleConstant.mapFontFileName(font);
						}
						
						String fontColor = textMap.get("FontColor");
						if(fontColor != null && !fontColor.equals("") && !fontColor.equals("none")){
							textInfo.FontColor = fontColor;
						}
						
						String autoS = textMap.get("autoStr");
						if(autoS != null){
							textInfo.autoStr = autoS;
						}
						
						String heightS = textMap.get("LayoutHeight");
						if(heightS != null && !heightS.equals("")){
							textInfo.LayoutHeight = Integer.parseInt(MyStringUtils.removeSpaces(heightS));
						}
						
						String widthS = textMap.get("LayoutWidth");
						if(widthS != null && !widthS.equals("")){
							textInfo.LayoutWidth = Integer.parseInt(MyStringUtils.removeSpaces(widthS));
						}
						
						String maxSize = textMap.get("MaxFontSize");
						if(maxSize != null && !maxSize.equals("")){
							textInfo.MaxFontSize = Integer.parseInt(MyStringUtils.removeSpaces(maxSize));
						}
						
						String minSize = textMap.get("MinFontSize");
						if(minSize != null && !minSize.equals("")){
							textInfo.MinFontSize = Integer.parseInt(MyStringUtils.removeSpaces(minSize));
						}
						
						String lineSpace = textMap.get("linespace");
						PLog.verbose("zero0", "lineSpace====>" + lineSpace);
						if(lineSpace != null && !lineSpace.equals("")){
							textInfo.lineSpace = Integer.parseInt(MyStringUtils.removeSpaces(lineSpace));
							PLog.verbose("zero0", "textInfo.lineSpace====>" + textInfo.lineSpace);
						}
						
						String alignment = textMap.get("alignment");
						if(alignment != null && !alignment.equals("")){
							textInfo.alignment = alignment;
						}
						
						String textType = textMap.get("textType");
						if(textType != null && !textType.equals("")){
							textInfo.saveTextAlign = textType;
							// Any entry with a textType turns on memoryTextAlign for the whole
							// template, and restoreTextInfos checks that flag before restoring by
							// type.
							templateInfo.memoryTextAlign = true;
						}
						
						templateInfo.textInfos.add(textInfo);
					}
				}
			}
		}
		
		//头像框
		if(styleBean.userHeader != null){
			HashMap header_hd = styleBean.userHeader.headers;
			// The header polygon is set only when the current page count has one. header_pic is
			// still filled: the first of three cached header files that exists, else the default
			// drawable.
			if(header_hd != null && header_hd.get(pageCount + "") != null){
				String[]strPos = ((String)header_hd.get(pageCount + "")).split(",");
				PointF[] fPos = new PointF[strPos.length / 2];
				for(int i = 0; i < strPos.length / 2; i++){
					fPos[i] = new PointF(Float.parseFloat(strPos[i *2].replace(" ", "")),
							Float.parseFloat(strPos[i *2 + 1].replace(" ", "")));
				}
				templateInfo.header_point = fPos;
			}
			
			final File file = new File(
					FileUtils.getSdcardPath()
					+ "PocoJane/appdata/Resource/ShareHead/pocouser.img");
			if(file.exists()){
				templateInfo.header_pic = file.getPath();
			}else{
				final File filesina = new File(
						FileUtils.getSdcardPath()
						+ "PocoJane/appdata/Resource/ShareHead/sina.img");
				if(filesina.exists()){
					templateInfo.header_pic = filesina.getPath();
				}else{
					final File filessjs = new File(
							FileUtils.getSdcardPath()
							+ "PocoJane/appdata/Resource/ShareHead/qzone.img");
					if(filessjs.exists()){
						templateInfo.header_pic = filessjs.getPath();
					}else{
						templateInfo.header_pic = R.drawable.default_user_header;
					}
				}
			}
		}
		
		//头像框配套的用户名文字
		if(styleBean.userHeader != null){
			PolygonTextInfo textInfo;
			HashMap fontMap = styleBean.userHeader.fonts;
			if(fontMap != null && fontMap.get(pageCount + "") != null){
				UserFonts userFonts = (UserFonts) fontMap.get(pageCount + "");
				textInfo = new PolygonTextInfo();
				
				String[] strPos = userFonts.frame.split(",");//输入文字的位置区域
				PointF[] fPos = new PointF[strPos.length / 2];
				for(int i = 0; i < strPos.length / 2; i++){
					fPos[i] = new PointF(Float.parseFloat(strPos[i * 2].replace(" ", "")),
							Float.parseFloat(strPos[i * 2 + 1].replace(" ", "")));
				}
				textInfo.polygons = fPos;
				
				String fKey = userFonts.font;//字体
				if(fKey != null && !fKey.equals("") && !fKey.equals("none")){
					textInfo.Font = PuzzleConstant.mapFontFileName(fKey);
				}
				
				String fKey2 = userFonts.fontColor;//字体颜色
				if(fKey2 != null && !fKey2.equals("") && !fKey2.equals("none")){
					textInfo.FontColor = fKey2;
				}
				
				String autoS = userFonts.autoStr;
				if(autoS != null){
					textInfo.autoStr = autoS;
				}
				
				String heightS = userFonts.layoutHeight;
				if(heightS != null && !heightS.equals("")){
					textInfo.LayoutHeight = Integer.parseInt(MyStringUtils.removeSpaces(heightS));
				}
				
				String widthS = userFonts.layoutWidth;
				if(widthS != null && !widthS.equals("")){
					textInfo.LayoutWidth = Integer.parseInt(MyStringUtils.removeSpaces(widthS));
				}
				
				String bP = userFonts.maxFontSize;//字体大小
				if(bP != null && !bP.equals("")){
					textInfo.MaxFontSize = Integer.parseInt(MyStringUtils.removeSpaces(bP));
				}
				
				String sP = userFonts.minFontSize;
				if(sP != null && !sP.equals("")){
					textInfo.MinFontSize = Integer.parseInt(MyStringUtils.removeSpaces(sP));
				}
				
				String saveText2 = userFonts.alignment;//对齐方式
				if(saveText2 != null && !saveText2.equals("")){
					textInfo.alignment = saveText2;
				}
				
				// The user-name text starts with no saved string and takes
				// TextTempInfo.currentText when that is non-empty.
				String saveText = null;
				if(saveText != null && !saveText.equals("")){
					textInfo.saveStr = null;
				}else if(saveText != null && !saveText.equals("")){
					textInfo.saveStr = null;
				}else{
					textInfo.saveStr = null;
				}
				if(TextTempInfo.currentText != null && !TextTempInfo.currentText.equals("")){
					textInfo.saveStr = TextTempInfo.currentText;
				}
				
				// Marks this entry so restoreTextInfos fills it from currentText rather than by
				// type.
				textInfo.isUserName = true;
				templateInfo.textInfos.add(textInfo);
			}
		} 
		
		// The default effect is the template's own when the setting allows it and the name is
		// known, with its alpha "0.8" turned into 80. Otherwise it is ORIGINAL at alpha 0, which
		// also sets originalEffect.
		if (Configure.isUseTemplateEffect()) {
			String effname = styleBean.imgEff;
			int effindex = MakeMixAndEffect.getEffectIndex(effname);
			if (effindex >= 0) {
				templateInfo.effDefaultIndex = effindex;
				
				String gradient = MakeMixAndEffect.effectList.get(effindex).alpha;
				float tAlpha = -1;
				int alpha = 0;
				try {
					tAlpha = Float.parseFloat(gradient.replace(" ", ""));
				} catch (NumberFormatException e) {
				}
				
				if (tAlpha > 0) {
					alpha = (int) (tAlpha * 100);
					templateInfo.effAlph = alpha;
				} else {
					templateInfo.effAlph = 0;
				}
				if (effname.equals("ORIGINAL")) {
					originalEffect = true;
				}
			}else{
				int originalIndex = MakeMixAndEffect.getEffectIndex("ORIGINAL");
				if(originalIndex >= 0){
					templateInfo.effDefaultIndex = originalIndex;
					templateInfo.effAlph = 0;
					originalEffect = true;
				}
			}
		}else{
			int originalIndex = MakeMixAndEffect.getEffectIndex("ORIGINAL");
			if(originalIndex >= 0){
				templateInfo.effDefaultIndex = originalIndex;
				templateInfo.effAlph = 0;
				originalEffect = true;
			}
		}
		// A freshly built template gives every grid the same default effect, so the all-button
		// starts as already applied.
		allEffectApplied = true;
		return templateInfo;
	}
	
	@Override
	public void applyParams(HashMap<String, Object> params, Bitmap backbmp, float picSize, Bitmap coverbmp){
		puzzlesFrame.applyTextEffect(params, backbmp, picSize, coverbmp);
	}

	
	@Override
	public int getViewUIWidth(){
		return puzzlesFrame.getImageWidth();
	}
	
	@Override
	public int getViewUIHeight(){
		return puzzlesFrame.getImageHeight();
	}

	
	/**
	 * Restores a collage from a given template and saved matrices. Non-empty params override its
	 * values, then setupPuzzle runs without animation. A null template sends the user home with a
	 * toast. The result is false on every path.
	 */
	@Override
	public boolean makePolygonImage(RotationImg[] infos, PolygonImageInfoV2[] matrixs, StyleBean styleBean, PolygonTemplate template, HashMap<String, Object> params,
			final BasePage.Callback callback)
	{
		if(infos != null && infos.length >= 0){
			this.callback = callback;

			rotationImgs = infos;
			pageCount = infos.length;
			
			if(pageCount <= 1)
			{
				allEffectApplied = true;
			}
			theme = styleBean.templatePreview.getTheme();
			this.styleBean = styleBean;
			
			puzzleTemplate = template;
			
			if(template != null)
			{
				if(params != null && params.size() > 0){
					// When params is not empty it must hold all five keys with these types. The
					// sentinel values −1 (wenliIndex, effAlpha), −2 (colorBg) and null (strings)
					// mean "keep the template's value".
					int wenliIndex = (Integer)params.get("wenliIndex");
					int colorBg = (Integer)params.get("colorBg");
					float effAlpha = (Float)params.get("effAlpha");
					String effStr = (String)params.get("effStr");
					String fontColor = (String)params.get("fontColor");
					
					if(wenliIndex != -1){
						puzzleTemplate.wenliIndex = wenliIndex;
					}
					if(colorBg != -2){
						puzzleTemplate.clrBackground = colorBg;
					}
					
					if(effAlpha != -1){
						puzzleTemplate.mixAlpha = effAlpha;
					}
					
					if(effStr != null){
						puzzleTemplate.mixStr = effStr;
					}
					
					if(fontColor != null){
						if(template != null && template.textInfos != null && template.textInfos.size() > 0){
							for(int i = 0; i < template.textInfos.size(); i++){
								puzzleTemplate.textInfos.get(i).FontColor = fontColor;
							}
							puzzleTemplate.waterColor = fontColor;
						}
					}
					
					// The font colour follows the same 8-digit rule as buildTemplate; −1 stands
					// for "no colour given" and skips the recolouring below.
					int textColor;
					if (fontColor != null && !fontColor.equals("")) {
						if (fontColor.length() == 8) {
							textColor = (int) Long.parseLong(fontColor.replace(" ", ""),16);
						} else {
							textColor = Integer.parseInt(fontColor.replace( " ", ""), 16) | 0xff000000;
						}
					} else {
						textColor = -1;
					}
					
					// The colour spreads to every variable foreground and to both colours of every
					// card.
					if (textColor != -1) {
						if(template.variableFgData != null){
							for(int i = 0; i < template.variableFgData.size(); i++){
								template.variableFgData.get(i).colorInt = textColor;
							}
						}
						
						if(template.cardDatas != null)
						{
							for(int i = 0; i < template.cardDatas.size(); i++)
							{
								PolygonCardData cardData = template.cardDatas.get(i);
								if(cardData != null)
								{
									cardData.textColor = textColor;
									cardData.thumberColor = textColor;
								}
							}
						}
					}
				}
				
				setupPuzzle(rotationImgs, matrixs, false);
				if(loadListener != null){
					loadListener.onLoaded(template);
				}
			}else{
				
				Toast.makeText(getContext(), "拼图出错，返回主页", Toast.LENGTH_LONG).show();
				
				MainActivity.instance.backToHome();
			}
		}
		
		return false;
	}
	
	/**
	 * Builds the template from styleBean and shows the images with the entry animation. Returns
	 * true only when a template was built; otherwise it shows a toast and goes home. The params
	 * handling matches makePolygonImage.
	 */
	@Override
	public boolean makeImage(RotationImg[] infos, StyleBean styleBean, HashMap<String, Object> params, final BasePage.Callback callback)
	{
		boolean result = false;
		if(infos != null && infos.length >= 0){
			PLog.verbose("startby", " SetImages");
			this.callback = callback;
			
			rotationImgs = infos;
			pageCount = infos.length;
			
			theme = styleBean.templatePreview.getTheme();
			this.styleBean = styleBean;
			
			puzzleTemplate = buildTemplate(styleBean);
			
			if(puzzleTemplate == null)
			{
				PLog.verbose("startby", "mTemplate == null  拼图出错，返回主页");
				Toast.makeText(getContext(), "拼图出错，返回主页", Toast.LENGTH_LONG).show();
				
				MainActivity.instance.backToHome();
			}
			else
			{
				if(params != null && params.size() > 0){
					int wenliIndex = (Integer)params.get("wenliIndex");
					int colorBg = (Integer)params.get("colorBg");
					float effAlpha = (Float)params.get("effAlpha");
					String effStr = (String)params.get("effStr");
					String fontColor = (String)params.get("fontColor");
					
					if(wenliIndex != -1){
						puzzleTemplate.wenliIndex = wenliIndex;
					}
					if(colorBg != -2){
						puzzleTemplate.clrBackground = colorBg;
					}
					
					if(effAlpha != -1){
						puzzleTemplate.mixAlpha = effAlpha;
					}
					
					if(effStr != null){
						puzzleTemplate.mixStr = effStr;
					}
					
					if(fontColor != null && puzzleTemplate != null && puzzleTemplate.textInfos != null && puzzleTemplate.textInfos.size() > 0){
						for(int i = 0; i < puzzleTemplate.textInfos.size(); i++){
							puzzleTemplate.textInfos.get(i).FontColor = fontColor;
						}
						puzzleTemplate.waterColor = fontColor;
					}
					
					int textColor;
					if (fontColor != null && !fontColor.equals("")) {
						if (fontColor.length() == 8) {
							textColor = (int) Long.parseLong(fontColor.replace(" ", ""),16);
						} else {
							textColor = Integer.parseInt(fontColor.replace( " ", ""), 16) | 0xff000000;
						}
					} else {
						textColor = -1;
					}
					
					if (textColor != -1) {
						if(puzzleTemplate.variableFgData != null){
							for(int i = 0; i < puzzleTemplate.variableFgData.size(); i++){
								puzzleTemplate.variableFgData.get(i).colorInt = textColor;
							}
						}
						
						if(puzzleTemplate.cardDatas != null)
						{
							for(int i = 0; i < puzzleTemplate.cardDatas.size(); i++)
							{
								PolygonCardData cardData = puzzleTemplate.cardDatas.get(i);
								if(cardData != null)
								{
									cardData.textColor = textColor;
									cardData.thumberColor = textColor;
								}
							}
						}
					}
				}
				
				setupPuzzle(rotationImgs, null, true);
				if(loadListener != null){
					loadListener.onLoaded(puzzleTemplate);
				}
				result = true;
			}
		}
		else
		{
			PLog.verbose("startby", "infos == null || infos.length < 0");
		}
		return result;
	}

	private boolean loadingImages = false;
	public String busyKey = null;
	
	ColorBarCallback colorBarCallback;
	
	private String className = this.getClass().getName();
	
	/**
	 * Saves the collage. A non-cancelable dialog shows while the board's current images and
	 * matrices are taken. A worker renders the bitmap and passes it to callback.processBitmap. The
	 * main thread then either opens the business page with the saved path or reports failure, and
	 * recycles the rendered bitmap. Returns true at once, before saving ends.
	 */
	@Override
	public boolean setup(final int prevPageType, final int width, final int height, final int format, 
						 final String defaultName, final boolean sharePreview, final String title) {
		
		//检查是否正常统计
		if(puzzleTemplate != null && puzzleTemplate.id > 10000 && !statsReported){
			PLog.verbose("id:"+puzzleTemplate.id+"未发统计，需要最新统计系统", new Object[0]);
		}
		
		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = new ProgressDialog(getContext());
		progressDialog.setCancelable(false);
		progressDialog.setMessage("正在保存图片");
		progressDialog.show();
		
		RotationImg[] images = puzzlesFrame.getImages();
		if(images != null){
			rotationImgs = images;
		}
		
		final PolygonImageInfoV2[] infos = puzzlesFrame.getImagesInfo();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(callback != null) {
					int maxSize = puzzlesFrame.getImageWidth() > puzzlesFrame.getImageHeight() ? puzzlesFrame.getImageWidth() : puzzlesFrame.getImageHeight();
					final Bitmap bitmap = puzzlesFrame.renderSelectedBitmap(prevPageType, true, false);
					
					// Ratio of the board's longer side to the rendered bitmap's longer side: a
					// 1000×800 board and a 2048×1638 render give 1000 / 2048 ≈ 0.488.
					final float ratio = (float) maxSize / (bitmap.getWidth() > bitmap.getHeight() ? bitmap.getWidth() : bitmap.getHeight());
					
					// A plain Thread has no Looper, so results are posted to the main looper,
					// where the dialog and pages can be touched.
					Handler handle = new Handler(Looper.getMainLooper());
					final String finalPath = callback.processBitmap(bitmap, "/DCIM/Camera");
					
					handle.post(new Runnable() {
						@Override
						public void run() {
							if(finalPath != null) {
								if(progressDialog != null){
									progressDialog.dismiss();
									progressDialog = null;
								}
								callback.onFinished(true);
								
								// The board's template is taken again after saving, so the next
								// page gets the edited version.
								puzzleTemplate = puzzlesFrame.getTemplate();
								MainActivity.instance.showBusinessPuzzlesPage(finalPath, ratio, rotationImgs, infos, styleBean, puzzleTemplate, width, height, format,  defaultName,  sharePreview,  title);
							} else {
								
								if(progressDialog != null){
									progressDialog.dismiss();
									progressDialog = null;
								}
								
								callback.onFinished(false);
							}
							if(bitmap != null && !bitmap.isRecycled()) {
								bitmap.recycle();
							}
						}
					});
				} 
			}
		}).start();
		return true;
	}

	
	public float getPicSize()
	{
		return puzzlesFrame.getRatio();
	}
	
	
	@Override
	public void onRecycle() {
		puzzlesFrame.clearSelection();
	}
	

	/**
	 * Tears the page down despite its name: dialogs closed, board resources released, the strip
	 * task and any effect job cancelled, and every strip bitmap recycled. Returns true.
	 */
	@Override
	public boolean isValid(){
		
		removeView(puzzlesFrame);
		
		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		if(animDialog != null){
			animDialog.dismiss();
		}
		
		if(puzzlesFrame != null){
			puzzlesFrame.releaseResources();
		}
		
		if(scrollItemTask != null && scrollItemTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			scrollItemTask.cancel(true);
			scrollItemTask = null;
		}
		else
		{
			scrollItemTask = null;
		}
		
		if(makeThread != null && !makeThread.isInterrupted())
		{
			boolean t = makeThread.isInterrupted();
			makeThread = null;
			
			if(makeRunnable != null)
			{
				if(makeRunnable instanceof MakeImageRunnable)
				{
					((MakeImageRunnable)makeRunnable).cancelTask();
					
					PLog.verbose("MakeImg", "取消单个图片添加效果线程");
				}
				else if(makeRunnable instanceof MakeAllImageRunnable)
				{
					((MakeAllImageRunnable)makeRunnable).cancelTask();
					
					PLog.verbose("MakeImg", "取消所有图片添加效果线程");
				}
				makeRunnable = null;
			}
		}
		
		if(effectItemsLayout != null)
		{
			while(effectItemsLayout.getChildCount() > 0)
			{
				EffectIconView v = (EffectIconView)effectItemsLayout.getChildAt(0);
				effectItemsLayout.removeView(v);
				v.recycleBitmaps();
			}
		}
		
		return true;
	}
	
	/**
	 * One listener only; the background button does nothing but its brief disable when none is
	 * set.
	 */
	public void setColorBarCallBackListener(ColorBarCallback callback)
	{
		this.colorBarCallback = callback;
	}
	
	public interface ColorBarCallback{
		void onColorBarChanged(PolygonTemplate template);
	}

	/**
	 * Opens the picker in mode 0; the choice comes back through chooseImageListener.
	 */
	public void openPhotoPicker(){
		PhotoPickerPage photoPickerPage = new PhotoPickerPage(getContext());
		photoPickerPage.setOnChooseListener(chooseImageListener);
		photoPickerPage.setMode(0);
		photoPickerPage.refreshImagePage();
		MainActivity.instance.showOverlayPage(photoPickerPage);
	}

	/**
	 * Replaces the selected grid's image with the first chosen path, rotated by its file's
	 * orientation. When that path is among the stored selected images, its info also goes into the
	 * page params with key 5 at the same position. rotationImgs and the parent page are updated,
	 * then the picker closes.
	 */
	private PhotoPickerPage.OnChooseImageListener chooseImageListener = new PhotoPickerPage.OnChooseImageListener()
	{
		@Override
		public void onImagesChosen(String folder, String[] paths, StyleBean styleBean)
		{
			if(paths != null && paths.length > 0)
			{
				//找出与替换图片匹配的已选照片，并保留其已选中的状态
				if(paths != null && paths.length > 0)
				{
					ImageStore.ImageInfo imageInfo = null;
					final ArrayList selectedList = ImageStore.loadImages(getContext());
					if(selectedList != null)
					{
						ImageStore.ImageInfo[] temps = (ImageStore.ImageInfo[])selectedList.toArray(new ImageStore.ImageInfo[selectedList.size()]);
						for(int i = 0; i < temps.length; i++)
						{
							final ImageStore.ImageInfo tempInfo = temps[i];
							if(tempInfo.path != null && tempInfo.path.equals(paths[0]))
							{
								imageInfo = tempInfo;
								break;
							}
						}
					}
					
					// The slot is read before setImageAt, so rotationImgs is updated at the same
					// position.
					int queued = puzzlesFrame.getSelected();
					if(imageInfo != null)
					{
						Object[] temp = MainActivity.instance.getPageParams(5);
						if(temp != null && temp.length > 0 && temp[0] != null)
						{
							ImageStore.ImageInfo[] styleInfos = (ImageStore.ImageInfo[])temp[0];
							int position = puzzlesFrame.getSelected();
							
							if(styleInfos != null && position >= 0 && position < styleInfos.length)
							{
								styleInfos[position] = imageInfo;
							}
						}
					}
					
					RotationImg info = new RotationImg();
					info.pic = paths[0];
					info.rotation = Utils.getRotation(paths[0]);
					puzzlesFrame.setImageAt(puzzlesFrame.getSelected(), info);
					if(rotationImgs != null)
					{
						if(queued >= 0 && queued < rotationImgs.length)
						{
							rotationImgs[queued] = info;
						}
						BusinessPuzzlesPage pPage;
						// The grandparent view must be a BusinessPuzzlesPage; any other parent
						// throws ClassCastException here.
						pPage = (BusinessPuzzlesPage)getParent().getParent();
						
						pPage.setRotationImgs(rotationImgs);
					}
				}
				
				MainActivity.instance.closePopupPage();
			}
		}
	};
}
