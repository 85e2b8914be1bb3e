/*
 * Runs the template-picker screen: a top bar with shape tabs, cancel, draft-box and clear buttons,
 * a two-page pager of template thumbnails fed by MyViewPagerAdapter, and a horizontally scrolling
 * row of category icons pinned to the bottom. initPage maps the incoming theme to an icon
 * position, builds the views through initLayout, highlights that icon and calls refreshButtons,
 * which reconfigures the adapter through refreshPager and decides whether the clear button shows.
 * Icon clicks change themeIndex and themeType and rerun refreshButtons, while shape taps and the
 * pager listeners keep currentPageIndex, selectable and firstTabActive in step. handleBack plays a
 * slide-out whose end calls onBackPressed again. onClose releases the views and, when
 * entryAnimated is set, writes the chosen theme back into the page params and the saved config.
 */
package cn.garmevio.pageModelList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.DraftBox.DraftBoxData;
import cn.garmevio.ModelManage.ModelTheme;
import cn.garmevio.api.listener.SimpleReqListener;
import cn.garmevio.api.req.relation.RelationInfo;
import cn.garmevio.api.req.relation.RelationInfos;
import cn.garmevio.api.req.relation.RelationReq;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.jsonParse.HistoryThemeUtils;
import cn.garmevio.jsonParse.ParseJsonUtils;
import cn.garmevio.myShare.HomeLoginPage;
import cn.garmevio.myShare.OnShareLoginListener;
import cn.garmevio.pageDraftList.DraftListPage2;
import cn.garmevio.pageIntroduce.IntroducePage;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.templatePreviewManager.FavouriteManager;
import cn.garmevio.ui.ElasticHorizontalScrollView;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.ScreenCutUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.CustomDialog;
import cn.garmevio.widget.LazyViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ModelListPage extends ModeBasePage implements IPage
{
	/**
	 * Static, so it outlives instances; the constructor resets it, and onActivityResumed clears it
	 * once an adapter exists.
	 */
	public static boolean refreshPending = false;
	public static boolean firstTabActive = true;    // true: 竖版条, false: 横版条
	/**
	 * Holds the icon position (themeType), not the theme value from ModelTheme; both initPage and
	 * the icon click handler write it.
	 */
	public static int lastThemeIndex = 0;

	/**
	 * Scaled pixel sizes. The icon strip is iconSize + iconMargin tall, and animateIconsIn starts
	 * the row that same distance below its resting place.
	 */
	public static final int iconMargin = Utils.scalePx(30);
	public static final int iconSize = Utils.scalePx(120);

	private RelativeLayout shapeBtnContainer;
	private RelativeLayout verticalShapeBtn;
	private ImageView verticalShapeIcon;
	private ImageView verticalShapeLine;
	private RelativeLayout horizontalShapeBtn;
	private RelativeLayout horizontalIconContainer;
	private ImageView redPoint;
	private ImageView horizontalShapeIcon;
	private ImageView horizontalShapeLine;
	private ElasticHorizontalScrollView iconScrollView;
	private ImageButton clearButton;
	private RelativeLayout draftLayout;
	private ImageButton draftButton;
	private TextView draftCountText;
	private MyViewPagerAdapter pagerAdapter;
	private ImageView debugToggleView;
	private Icon selectedIcon;
	private RelativeLayout topLayout;
	private RelativeLayout contentLayout;
	private RelativeLayout.LayoutParams tempParams;
	private RelativeLayout.LayoutParams tempParamsB;
	private RelativeLayout pagerLayout;
	private ImageButton cancelButton;
	private ImageButton introduceButton;
	private LinearLayout iconRow;
	private ViewPager viewPager;
	private LazyViewPager lazyViewPager;

	private int selectedBgRes = cn.garmevio.jane.R.drawable.choosetemplatebutbghover;
	private int normalBgRes = cn.garmevio.jane.R.drawable.choosetemplatebutbg;
	/**
	 * Opaque ARGB colour for unselected icon labels; the selected icon's label is switched to
	 * white instead.
	 */
	private int normalTextColor = 0xfff5808e;
	private int iconTextMargin = Utils.scalePx(19);

	/**
	 * Indexed by icon position (themeType). It must keep the same length and order as
	 * normalIconRes, iconNames and statNames, because all four are read with the same index.
	 */
	private int[] selectedIconRes = new int[]{
			cn.garmevio.jane.R.drawable.choosetemplatecontractedhover, cn.garmevio.jane.R.drawable.choosetemplatenotehover,
			cn.garmevio.jane.R.drawable.choosecoverhover, cn.garmevio.jane.R.drawable.choosetemplatestitchinghover,
			cn.garmevio.jane.R.drawable.choosetemplate_long_hover, cn.garmevio.jane.R.drawable.choosebusinesscardhover,
			cn.garmevio.jane.R.drawable.choosetemplatepostcardshover, cn.garmevio.jane.R.drawable.choosetemplatefavouritehover,
			cn.garmevio.jane.R.drawable.choosetemplatehistoryhover
	};

	private int[] normalIconRes = new int[]{
			cn.garmevio.jane.R.drawable.choosetemplatecontracted, cn.garmevio.jane.R.drawable.choosetemplatenote,
			cn.garmevio.jane.R.drawable.choosecover, cn.garmevio.jane.R.drawable.choosetemplatestitching,
			cn.garmevio.jane.R.drawable.choosetemplate_long, cn.garmevio.jane.R.drawable.choosebusinesscard,
			cn.garmevio.jane.R.drawable.choosetemplatepostcards, cn.garmevio.jane.R.drawable.choosetemplatefavourite,
			cn.garmevio.jane.R.drawable.choosetemplatehistory
	};

	/**
	 * Labels drawn under each icon. Its length also bounds the loop in initPage that turns a theme
	 * value into an icon position.
	 */
	private String[] iconNames = new String[]{"简约", "便签", "封面", "拼接", "长图", "名片", "明信片", "最爱", "历史"};

	/**
	 * Event names sent to TongJi.trackEvent when the user picks the icon at the same position.
	 */
	private String[] statNames = new String[]{
			"选模板界面----简约", "选模板界面----便签", "选模板界面----封面", "选模板界面----拼接",
			"选模板界面----长图", "选模板界面----名片", "选模板界面----明信片", "选模板界面----最爱", "选模板界面----历史"
	};

	/**
	 * When entryAnimated is true, initPage shows the content at once instead of sliding it in,
	 * refreshPager puts the adapter in page-open mode, handleBack refuses to go back, and onClose
	 * writes the selection back to the page params.
	 */
	private boolean entryAnimated = false;
	private boolean exitAnimated = false;
	/**
	 * 0 means the vertical page and 1 the horizontal page. The open/close listener, refreshPager
	 * and the activity start/stop hooks all read it.
	 */
	private int currentPageIndex = 0;
	/**
	 * Per-page scroll positions handed to the adapter through setSelections; reset to zeros
	 * whenever another icon is chosen.
	 */
	private int[] savedScrollStart = new int[]{0, 0};
	private int[] savedScrollEnd = new int[]{0, 0};
	/**
	 * Together these two flags make the exit animation in handleBack run only once. isExiting is
	 * true while it plays, and canGoBack turns false when it ends.
	 */
	private boolean canGoBack = true;
	private boolean isExiting = false;
	/**
	 * Counts taps on the invisible debug view; the mode flips on the eleventh tap and the count
	 * restarts at zero.
	 */
	private int debugTapCount = 0;

	/**
	 * Filled by initIcons in the same order as the children of iconRow, so an icon's index here
	 * equals its themeType.
	 */
	private List<Icon> iconList = new ArrayList<Icon>();

	/**
	 * Must be called before initPage, because initPage and refreshPager read entryAnimated while
	 * the page is being built.
	 */
	public void setEntryFlags(boolean entryAnimated, boolean exitAnimated)
	{
		this.entryAnimated = entryAnimated;
		this.exitAnimated = exitAnimated;
	}

	/**
	 * Stores the caller's arrays by reference; refreshPager later passes them to the adapter to
	 * restore each page's scroll.
	 */
	public void setSavedScroll(int[] start, int[] end)
	{
		savedScrollStart = start;
		savedScrollEnd = end;
	}

	/**
	 * Pairs the page-start statistics call with the onPageEnd call in onClose.
	 */
	public ModelListPage(Context context)
	{
		super(context);
		refreshPending = false;
		ThirdStatistics.onPageStart(this.context, "模板分类首页");
	}

	/**
	 * Order matters here. initLayout fills iconList through initIcons, the selected icon is then
	 * looked up from it, and refreshButtons needs that selectedIcon to clear its new badge.
	 */
	@Override
	public void initPage(int key, boolean vertical, int picNum, ThumbItem.Listener itemListener, boolean flag)
	{
		super.initPage(key, vertical, picNum, itemListener, flag);
		// The key is a theme index; themeType is the position of its icon.
		for(int i = 0; i < iconNames.length; i++)
		{
			// Finds the icon position whose mapped theme equals themeIndex. For example, if
			// position 2 maps to theme 5 and themeIndex is 5, themeType becomes 2. If no position
			// matches, themeType keeps whatever value it had.
			if(ModelTheme.positionToTheme.get(i) == themeIndex)
			{
				themeType = i;
			}
		}
		lastThemeIndex = themeType;
		PLog.verbose("setData picNum ---" + picNum, new Object[0]);
		// Picks the pager page to open: 0 for vertical, 1 for horizontal. refreshPager later
		// passes it to setCurrentItem.
		currentPageIndex = vertical ? 0 : 1;
		initLayout();
		// The 500 ms delay lets the icon row be laid out first, so that getLeft and getWidth give
		// real values when the strip is centred.
		if(entryAnimated)
		{
			contentLayout.setVisibility(VISIBLE);
			pagerLayout.setVisibility(VISIBLE);
			iconRow.setVisibility(VISIBLE);
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					scrollToSelectedIcon();
				}
			}, 500);
		}
		else
		{
			// Stays hidden until animateContentIn's start callback shows it; that animation then
			// chains into the icon-row animation.
			contentLayout.setVisibility(INVISIBLE);
			animateContentIn();
		}
		// Gives the chosen icon its hover image, hover background and white label; every other
		// icon keeps the normal look from initIcons.
		selectedIcon = iconList.get(themeType);
		if(selectedIcon != null)
		{
			selectedIcon.setImageResource(selectedIconRes[themeType]);
			selectedIcon.setBackgroundResource(selectedBgRes);
			selectedIcon.setTextColor(Color.WHITE);
		}
		refreshButtons();
		// Sends a click to the matching shape button, so the pager page and the tab images agree
		// with the requested orientation.
		if(vertical)
		{
			mainClickListener.onClick(verticalShapeBtn);
		}
		else
		{
			mainClickListener.onClick(horizontalShapeBtn);
		}
		// Shows the long-click tip only to logged-in users and only the first time, because
		// markShown runs before it is posted 50 ms later.
		if(Configure.isLoggedIn())
		{
			if(Configure.isFirstShow("popupOnLongClickTemplateTipPage"))
			{
				Configure.markShown("popupOnLongClickTemplateTipPage");
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						TemplateOperateTipPage page = new TemplateOperateTipPage(context);
						page.setType(TemplateOperateTipPage.Type.TYPE_LONG_CLICK_TEMPLATE_TIP);
					}
				}, 50);
			}
		}
	}

	/**
	 * Works out a scroll offset that centres the selected icon. For example, left 600, width 120
	 * and screen 1080 give 600 + 60 - 540 = 120. The value is captured now and applied 10 ms
	 * later.
	 */
	private void scrollToSelectedIcon()
	{
		final int target = selectedIcon.getLeft() + selectedIcon.getWidth() / 2 - Utils.getScreenWidth() / 2;
		PLog.verbose("Distance -- " + target, new Object[0]);
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				iconScrollView.smoothScrollTo(target, 0);
			}
		}, 10);
	}

	/**
	 * topLayout gets id 4096 so that pagerLayout can be placed below it. The icon strip is added
	 * to pagerLayout after the pager, so it draws over the bottom of the pager.
	 */
	private void initLayout()
	{
		contentLayout = new RelativeLayout(context);
		tempParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		this.addView(contentLayout, tempParams);
		// Blurred backdrop. openCloseListener drops it while an item page is open and rebuilds it
		// when that page closes.
		Bitmap bitmapBlur = Utils.getBlurBackground(context);
		BitmapDrawable bd = new BitmapDrawable(bitmapBlur);
		contentLayout.setBackgroundDrawable(bd);
		TongJi.trackEvent("选模板界面");
		tempParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.scalePx(90));
		topLayout = new RelativeLayout(context);
		topLayout.setId(4096);
		contentLayout.addView(topLayout, tempParams);
		initShapeButtons();
		initCancelButton();
		initDraftButton();
		initClearButton();
		tempParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		tempParams.addRule(RelativeLayout.BELOW, 4096);
		pagerLayout = new RelativeLayout(context);
		contentLayout.addView(pagerLayout, tempParams);
		initPager();
		initScrollView();
	}

	private void initPager()
	{
		tempParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Forwards preview, delete and copy events to the page's listener when one is set, and
		// handles favouriting here.
		ThumbItem.Listener itemListener = new ThumbItem.Listener()
		{
			@Override
			public void onPreviewClick(final TemplatePreview preview, final StyleBean style)
			{
				if(listener != null)
				{
					listener.onPreviewClick(preview, style);
				}
			}

			@Override
			public void onDelete(TemplatePreview preview, ThumbInfo info)
			{
				if(listener != null)
				{
					listener.onDelete(preview, info);
				}
			}

			@Override
			public void onCopy(TemplatePreview preview)
			{
				if(listener != null)
				{
					listener.onCopy(preview);
				}
			}

			// A user who is not logged in first gets a login overlay drawn over a blurred capture
			// of this page; after a successful login the same duplicate check and add run as in
			// the logged-in branch.
			@Override public void onFavourite(final TemplatePreview preview)
			{
				// 如果未登录则跳转到登录页面
				if(!Configure.isLoggedIn())
				{
					Bitmap bitmapBlur = Utils.blurBitmap(ScreenCutUtils.captureView(ModelListPage.this));
					HomeLoginPage loginPage = new HomeLoginPage(getContext(), bitmapBlur);
					loginPage.setOnLoginListener(new OnShareLoginListener()
					{
						@Override
						public void onLoginSuccess()
						{
							// A preview already marked as a favourite only gets a toast; otherwise
							// FavouriteManager adds it, and the success tip is shown from its
							// onComplete callback.
							if(preview.getIsFavourite())
							{
								Toast.makeText(context, "该模板已在我的最爱", Toast.LENGTH_SHORT).show();
							}
							else
							{
								if(FavouriteManager.addFavourite(context, preview, new FavouriteManager.ActionState()
								{
									@Override
									public void onComplete()
									{
										TemplateOperateTipPage page = new TemplateOperateTipPage(context);
										page.setType(TemplateOperateTipPage.Type.TYPE_ADD_TEMPLATE_SUCCESS_TIP);
									}
								}))
								{
								}
							}
						}

						@Override public void onCancel()
						{

						}
					});
					MainActivity.instance.showOverlayPageTagged(loginPage, HomeLoginPage.class.getSimpleName());
				}
				else
				{
					if(preview != null)
					{
						if(preview.getIsFavourite())
						{
							Toast.makeText(context, "该模板已在我的最爱", Toast.LENGTH_SHORT).show();
						}
						else
						{
							if(FavouriteManager.addFavourite(context, preview, new FavouriteManager.ActionState()
							{
								@Override
								public void onComplete()
								{
									TemplateOperateTipPage page = new TemplateOperateTipPage(context);
									page.setType(TemplateOperateTipPage.Type.TYPE_ADD_TEMPLATE_SUCCESS_TIP);
								}
							}))
							{
							}
						}
					}
				}
			}
		};
		// The config flag chooses which pager widget exists, so only one of lazyViewPager and
		// viewPager is created. Every later pager access in this class branches on the same flag.
		if(Configure.useLazyPager())
		{
			lazyViewPager = new LazyViewPager(context);
			pagerLayout.addView(lazyViewPager, tempParams);
			// The adapter receives openCloseListener so that its pages can report when an item
			// page opens or closes.
			pagerAdapter = new MyViewPagerAdapter(context, 0, mode, itemListener, openCloseListener);
			lazyViewPager.setOnPageChangeListener(new LazyOnPageChangeListener());
			lazyViewPager.setOverScrollMode(OVER_SCROLL_NEVER);
			lazyViewPager.setAdapter(pagerAdapter);
		}
		else
		{
			viewPager = new ViewPager(context);
			pagerLayout.addView(viewPager, tempParams);
			pagerAdapter = new MyViewPagerAdapter(context, 0, mode, itemListener, openCloseListener);
			viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
			viewPager.setOverScrollMode(OVER_SCROLL_NEVER);
			viewPager.setAdapter(pagerAdapter);
		}
	}

	/**
	 * The strip is iconSize + iconMargin tall and aligned to the bottom of pagerLayout,
	 * overlapping the pager. setInnerLayout hands the elastic scroller its row, and initIcons must
	 * run after iconRow exists.
	 */
	private void initScrollView()
	{
		iconScrollView = new ElasticHorizontalScrollView(context);
		iconScrollView.setHorizontalScrollBarEnabled(false);
		iconScrollView.setOverScrollMode(OVER_SCROLL_NEVER);
		iconScrollView.setBackgroundResource(cn.garmevio.jane.R.drawable.iconbackground);
		tempParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, iconSize + iconMargin);
		tempParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		pagerLayout.addView(iconScrollView, tempParams);
		iconRow = new LinearLayout(context);
		tempParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, iconSize + iconMargin);
		iconRow.setOrientation(LinearLayout.HORIZONTAL);
		iconScrollView.addView(iconRow, tempParams);
		iconScrollView.setInnerLayout(iconRow);
		initIcons();
	}

	/**
	 * Starts as GONE; refreshButtons decides whether it is shown for the current theme.
	 */
	private void initClearButton()
	{
		tempParams = new RelativeLayout.LayoutParams(Utils.scalePx(64), Utils.scalePx(64));
		tempParams.rightMargin = Utils.scalePx(28);
		tempParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tempParams.addRule(RelativeLayout.CENTER_VERTICAL);
		tempParams.topMargin = Utils.scalePx(10);
		clearButton = new ImageButton(context, cn.garmevio.jane.R.drawable.clear_icon, cn.garmevio.jane.R.drawable.clear_icon_hover);
		clearButton.setOnClickListener(mainClickListener);
		clearButton.setVisibility(GONE);
		topLayout.addView(clearButton, tempParams);
	}

	/**
	 * Builds two tab buttons, each an icon with an underline; the horizontal icon sits in a
	 * container that also holds redPoint. The closing setShapeSelBtns call reads redPoint's layout
	 * params, so redPoint must already have been added.
	 */
	private void initShapeButtons()
	{
		tempParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		shapeBtnContainer = new RelativeLayout(context);
		topLayout.addView(shapeBtnContainer, tempParams);
		tempParamsB = new RelativeLayout.LayoutParams(Utils.scalePx(56), RelativeLayout.LayoutParams.WRAP_CONTENT);
		tempParamsB.leftMargin = iconTextMargin;
		verticalShapeBtn = new RelativeLayout(context);
		verticalShapeBtn.setOnClickListener(mainClickListener);
		shapeBtnContainer.addView(verticalShapeBtn, tempParamsB);
		tempParamsB = new RelativeLayout.LayoutParams(Utils.scalePx(56), RelativeLayout.LayoutParams.WRAP_CONTENT);
		verticalShapeIcon = new ImageView(context);
		verticalShapeBtn.addView(verticalShapeIcon, tempParamsB);
		tempParamsB = new RelativeLayout.LayoutParams(Utils.scalePx(68), RelativeLayout.LayoutParams.WRAP_CONTENT);
		tempParamsB.topMargin = Utils.scalePx(72);
		verticalShapeLine = new ImageView(context);
		verticalShapeLine.setImageResource(cn.garmevio.jane.R.drawable.shape_sel_line);
		verticalShapeBtn.addView(verticalShapeLine, tempParamsB);
		tempParamsB = new RelativeLayout.LayoutParams(Utils.scalePx(56), RelativeLayout.LayoutParams.WRAP_CONTENT);
		tempParamsB.leftMargin = Utils.scalePx(115);
		horizontalShapeBtn = new RelativeLayout(context);
		horizontalShapeBtn.setOnClickListener(mainClickListener);
		shapeBtnContainer.addView(horizontalShapeBtn, tempParamsB);
		tempParamsB = new RelativeLayout.LayoutParams(Utils.scalePx(56), RelativeLayout.LayoutParams.WRAP_CONTENT);
		tempParamsB.leftMargin = Utils.scalePx(2);
		horizontalIconContainer = new RelativeLayout(context);
		horizontalShapeBtn.addView(horizontalIconContainer, tempParamsB);
		tempParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		horizontalShapeIcon = new ImageView(context);
		horizontalShapeIcon.setId(0x10022);
		horizontalIconContainer.addView(horizontalShapeIcon, tempParams);

		// Added with RelativeLayout params, which is what setShapeSelBtns relies on when it casts
		// getLayoutParams.
		redPoint = new ImageView(getContext());
		tempParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tempParams.topMargin = Utils.scalePx(19);
		tempParams.rightMargin = Utils.scalePx(4);
		tempParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		tempParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		redPoint.setImageResource(cn.garmevio.jane.R.drawable.src_update_redpoint);
		horizontalIconContainer.addView(redPoint, tempParams);
		redPoint.setVisibility(GONE);

		tempParamsB = new RelativeLayout.LayoutParams(Utils.scalePx(56), RelativeLayout.LayoutParams.WRAP_CONTENT);
		tempParamsB.topMargin = Utils.scalePx(72);
		horizontalShapeLine = new ImageView(context);
		horizontalShapeLine.setImageResource(cn.garmevio.jane.R.drawable.shape_sel_line);
		horizontalShapeLine.setVisibility(VISIBLE);
		horizontalShapeBtn.addView(horizontalShapeLine, tempParamsB);
		setShapeSelBtns(verticalShapeIcon);
	}

	private void hideRedPoint()
	{
		redPoint.setVisibility(GONE);
	}

	/**
	 * Swaps tab images by theme: themes 0 and 1 use the 9:16 and 1:1 shape images, and theme 5
	 * uses the postcard images. For any other theme the images stay as they are, since
	 * refreshPager hides both buttons then. Every call ends by hiding redPoint.
	 */
	private void setShapeSelBtns(ImageView btn)
	{
		if(themeIndex == 0 || themeIndex == 1)
		{
			if(btn == verticalShapeIcon)
			{
				verticalShapeIcon.setImageResource(cn.garmevio.jane.R.drawable.shape9_16_hover);
				horizontalShapeIcon.setImageResource(cn.garmevio.jane.R.drawable.shape1_1);
				verticalShapeLine.setVisibility(VISIBLE);
				horizontalShapeLine.setVisibility(INVISIBLE);
				// The cast holds because redPoint was added to a RelativeLayout with
				// RelativeLayout.LayoutParams.
				tempParams = (RelativeLayout.LayoutParams) redPoint.getLayoutParams();
				tempParams.topMargin = Utils.scalePx(19);
				tempParams.rightMargin = Utils.scalePx(4);
				tempParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				tempParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				redPoint.setLayoutParams(tempParams);
			}
			else
			{
				verticalShapeIcon.setImageResource(cn.garmevio.jane.R.drawable.shape9_16);
				horizontalShapeIcon.setImageResource(cn.garmevio.jane.R.drawable.shape1_1_hover);
				verticalShapeLine.setVisibility(INVISIBLE);
				horizontalShapeLine.setVisibility(VISIBLE);
			}
		}
		else if(themeIndex == 5)
		{
			if(btn == verticalShapeIcon)
			{
				verticalShapeIcon.setImageResource(cn.garmevio.jane.R.drawable.choose_template_vertical_postcards_but_hover);
				horizontalShapeIcon.setImageResource(cn.garmevio.jane.R.drawable.choose_template_horizontal_postcards_but);
				verticalShapeLine.setVisibility(VISIBLE);
				horizontalShapeLine.setVisibility(INVISIBLE);
				tempParams = (RelativeLayout.LayoutParams) redPoint.getLayoutParams();
				tempParams.topMargin = Utils.scalePx(24);
				tempParams.rightMargin = Utils.scalePx(4);
				tempParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				tempParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				redPoint.setLayoutParams(tempParams);
			}
			else
			{
				verticalShapeIcon.setImageResource(cn.garmevio.jane.R.drawable.choose_template_vertical_postcards_but);
				horizontalShapeIcon.setImageResource(cn.garmevio.jane.R.drawable.choose_template_horizontal_postcards_but_hover);
				verticalShapeLine.setVisibility(INVISIBLE);
				horizontalShapeLine.setVisibility(VISIBLE);
			}
		}
		hideRedPoint();
	}

	/**
	 * Centred in the top bar; its click runs the activity's back handling through
	 * mainClickListener.
	 */
	private void initCancelButton()
	{
		cancelButton = new ImageButton(context);
		cancelButton.setButtonImage(cn.garmevio.jane.R.drawable.cancel, cn.garmevio.jane.R.drawable.cancel_hover);
		cancelButton.setOnClickListener(mainClickListener);
		tempParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tempParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		topLayout.addView(cancelButton, tempParams);
	}

	/**
	 * draftLayout gets id 0x6002 so that the debug tap area created at the end of this method can
	 * be placed to its left.
	 */
	public void initDraftButton()
	{
		tempParams = new RelativeLayout.LayoutParams(Utils.scalePx(134), Utils.scalePx(63));
		tempParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tempParams.addRule(RelativeLayout.CENTER_VERTICAL);
		tempParams.rightMargin = iconTextMargin;
		tempParams.topMargin = Utils.scalePx(12);
		draftLayout = new RelativeLayout(context);
		draftLayout.setOnClickListener(mainClickListener);
		draftLayout.setId(0x6002);
		topLayout.addView(draftLayout, tempParams);
		tempParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tempParams.addRule(RelativeLayout.CENTER_VERTICAL);
		draftButton = new ImageButton(context, cn.garmevio.jane.R.drawable.draft_btn_bg, cn.garmevio.jane.R.drawable.draft_btn_bg_hover);
		draftLayout.addView(draftButton, tempParams);
		tempParams = new RelativeLayout.LayoutParams(Utils.scalePx(24), Utils.scalePx(24));
		tempParams.addRule(RelativeLayout.CENTER_VERTICAL);
		tempParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		tempParams.topMargin = Utils.scalePx(10);
		tempParams.leftMargin = iconTextMargin;
		ImageView icon = new ImageView(context);
		icon.setImageResource(cn.garmevio.jane.R.drawable.draft_icon);
		draftLayout.addView(icon, tempParams);
		tempParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tempParams.addRule(RelativeLayout.CENTER_VERTICAL);
		tempParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tempParams.topMargin = Utils.scalePx(10);
		tempParams.rightMargin = iconTextMargin + Utils.scalePx(2);
		TextView text = new TextView(context);
		text.setText("草稿箱");
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
		text.setTextColor(Color.WHITE);
		draftLayout.addView(text, tempParams);
		tempParams = new RelativeLayout.LayoutParams(Utils.scalePx(19), Utils.scalePx(19));
		tempParams.leftMargin = Utils.scalePx(32);
		tempParams.topMargin = Utils.scalePx(10);
		draftCountText = new TextView(context);
		draftCountText.setGravity(android.view.Gravity.CENTER);
		draftCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7.0f);
		draftCountText.setTextColor(Color.WHITE);
		draftCountText.setBackgroundResource(cn.garmevio.jane.R.drawable.draft_red_icon);
		draftLayout.addView(draftCountText, tempParams);

		// Clamps the stored count to the list size. A stored 7 with 3 saved drafts becomes 3, a
		// stored 0 becomes 3, and a stored 2 stays 2.
		if(DraftBoxData.saveDataList != null && DraftBoxData.saveDataList.size() >= 0)
		{
			if(Configure.settings.draftCount <= 0 || Configure.settings.draftCount > DraftBoxData.saveDataList.size())
			{
				Configure.settings.draftCount = DraftBoxData.saveDataList.size();
			}
		}

		if(Configure.settings.draftCount > 0)
		{
			draftCountText.setVisibility(VISIBLE);
			// The badge here shows the list size, while onActivityResumed shows
			// Configure.settings.draftCount.
			draftCountText.setText("" + DraftBoxData.saveDataList.size());
		}
		else
		{
			draftCountText.setVisibility(INVISIBLE);
			draftCountText.setText("");
		}
		// Has no image and is just an 80-pixel tap target left of the draft box; mainClickListener
		// counts the taps on it.
		debugToggleView = new ImageView(context);
		debugToggleView.setOnClickListener(mainClickListener);
		tempParams = new RelativeLayout.LayoutParams(Utils.scalePx(80), Utils.scalePx(80));
		tempParams.leftMargin = Utils.scalePx(10);
		tempParams.rightMargin = Utils.scalePx(10);
		tempParams.addRule(RelativeLayout.LEFT_OF, 0x6002);
		tempParams.topMargin = Utils.scalePx(10);
		topLayout.addView(debugToggleView, tempParams);
	}

	/**
	 * Spaces the icons so that five and a half fit across the screen with six gaps. For example,
	 * width 1080 and icon size 120 give (1080 - 660) / 6 = 70. Only the first icon gets a left
	 * margin.
	 */
	public void initIcons()
	{
		int space = (int) ((float) (Utils.getScreenWidth() - (double) iconSize * 5.5) / 6.0F);
		for(int i = 0; i < normalIconRes.length; i++)
		{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
			if(i == 0)
			{
				params.leftMargin = space;
			}
			params.rightMargin = space;
			params.bottomMargin = iconMargin;
			Icon icon = new Icon(context);
			icon.setImageResource(normalIconRes[i]);
			icon.setBackgroundResource(normalBgRes);
			// Ids start at 0x1002, so the click handler recovers the position as getId() - 0x1002.
			icon.setId(0x1002 + i);
			icon.setTextColor(normalTextColor);
			icon.setText(iconNames[i]);
			icon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
			// Only position 4 can show the new badge, and only while its theme's tip is still
			// unshown. refreshButtons marks the tip shown and hides the badge once that theme is
			// selected.
			if(i == 4)
			{
				if(Configure.isFirstShow("new_theme_tip" + ModelTheme.positionToTheme.get(4)))
				{
					icon.setImgNewVisibility(VISIBLE);
				}
			}
			iconRow.addView(icon, params);
			icon.setOnClickListener(iconClickListener);
			this.iconList.add(icon);
		}
	}

	/**
	 * Themes 6 and 7 swap the draft box for the clear button. For theme 7 it loads history and for
	 * theme 6 it loads favourites, after a sync when logged in. A mode of 0 or below loads
	 * everything; otherwise the list is filtered by that picture count. The clear button then
	 * shows only for a non-empty list.
	 */
	public void refreshButtons()
	{
		if(themeIndex == 7 || 6 == themeIndex)
		{
			shapeBtnContainer.setVisibility(VISIBLE);
			draftLayout.setVisibility(GONE);
			clearButton.setVisibility(VISIBLE);
		}
		else
		{
			shapeBtnContainer.setVisibility(VISIBLE);
			draftLayout.setVisibility(VISIBLE);
			clearButton.setVisibility(GONE);
		}
		// On the first visit to a theme, its tip is marked shown and the new badge on the selected
		// icon is removed.
		if(Configure.isFirstShow("new_theme_tip" + themeIndex))
		{
			Configure.markShown("new_theme_tip" + themeIndex);
			selectedIcon.setImgNewVisibility(GONE);
		}
		refreshPager();

		List<TemplatePreview> history = null;
		if(themeIndex == 7)
		{
			if(mode <= 0)
			{
				history = TemplatePreviewUtils.loadRecentHistory();
			}
			else
			{
				history = TemplatePreviewUtils.filterHistoryByPicNum(mode);
			}
		}
		else if(themeIndex == 6)
		{
			if(!Configure.isLoggedIn())
			{
				Toast.makeText(ModelListPage.this.context, "您还未登录哦", Toast.LENGTH_SHORT).show();
			}
			else
			{
				FavouriteManager.syncFavourites(context);
				if(mode <= 0)
				{
					history = TemplatePreviewUtils.loadFavouriteFonts();
				}
				else
				{
					history = TemplatePreviewUtils.filterFavouritesByPicNum(mode);
				}
			}
		}
		if(history != null && history.size() > 0)
		{
			clearButton.setVisibility(VISIBLE);
		}
		else
		{
			clearButton.setVisibility(GONE);
		}
	}

	/**
	 * Does nothing until the adapter exists. Themes 0, 1 and 5 show both shape tabs and pass 2 to
	 * setTab; every other theme hides them and passes 1. Pages are stopped before the new preview,
	 * selections and tab are applied, and the adapter is notified before the current item is set.
	 */
	private void refreshPager()
	{
		if(pagerAdapter != null)
		{
			int toPosition = 1;
			if(themeIndex == 0 || themeIndex == 1 || themeIndex == 5)
			{
				toPosition = 2;
				verticalShapeBtn.setVisibility(VISIBLE);
				horizontalShapeBtn.setVisibility(VISIBLE);
				verticalShapeLine.setVisibility(VISIBLE);
				horizontalShapeLine.setVisibility(INVISIBLE);
			}
			else
			{
				verticalShapeBtn.setVisibility(GONE);
				horizontalShapeBtn.setVisibility(GONE);
			}
			if(entryAnimated)
			{
				pagerAdapter.setPageOpenMode(true);
			}
			pagerAdapter.stopAllPages();
			pagerAdapter.setCurPreview(curPreview);
			pagerAdapter.setSelections(savedScrollStart, savedScrollEnd);
			pagerAdapter.setTab(themeIndex, toPosition);
			pagerAdapter.notifyDataSetChanged();
			if(Configure.useLazyPager())
			{
				if(lazyViewPager != null)
				{
					lazyViewPager.setAdapter(pagerAdapter);
					pagerAdapter.notifyDataSetChanged();
					lazyViewPager.setCurrentItem(currentPageIndex);
				}
			}
			else
			{
				viewPager.setCurrentItem(currentPageIndex);
			}
			scrollToSelectedIcon();
		}
	}

	/**
	 * A null input gives an empty list, and null entries are skipped. Previews that still need
	 * downloading get an empty StyleBean, while the rest are parsed, and a failed parse drops the
	 * entry. For example, [A needing download, null, B failing to parse] gives one bean, linked to
	 * A.
	 */
	public static List<StyleBean> toStyleBeans(List<TemplatePreview> previews)
	{
		List<StyleBean> ret = new ArrayList<StyleBean>();
		if(previews != null)
		{
			for(int i = 0; i < previews.size(); i++)
			{
				final TemplatePreview preview = previews.get(i);
				if(preview != null)
				{
					StyleBean styleBean = null;
					if(preview.getNeedDown())
					{
						styleBean = new StyleBean();
					}
					else
					{
						styleBean = ParseJsonUtils.parseStyleJson(MainActivity.instance, preview);
					}
					if(styleBean != null)
					{
						styleBean.templatePreview = preview;
						ret.add(styleBean);
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Frees the blurred backdrop and stops the visible pager page while an item page is open, then
	 * rebuilds the backdrop and resumes that page when it closes.
	 */
	public OpenCloseListener openCloseListener = new OpenCloseListener()
	{
		@Override
		public boolean onPageOpen()
		{
			ModelListPage.this.contentLayout.setBackgroundDrawable(null);
			if(ModelListPage.this.pagerAdapter != null)
			{
				ModelListPage.this.pagerAdapter.stopPage(currentPageIndex);
			}
			return false;
		}

		@Override
		public boolean onPageClose()
		{
			Bitmap bitmapBlur = Utils.getBlurBackground(context);
			BitmapDrawable bd = new BitmapDrawable(bitmapBlur);
			ModelListPage.this.contentLayout.setBackgroundDrawable(bd);
			if(ModelListPage.this.pagerAdapter != null)
			{
				ModelListPage.this.pagerAdapter.resumePage(currentPageIndex);
			}
			return true;
		}
	};

	/**
	 * Dispatches on the identity of the clicked view. Cancel and the draft box clear their own
	 * listener before navigating, so a second tap does nothing; onActivityResumed restores the
	 * draft box listener.
	 */
	private View.OnClickListener mainClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(v == cancelButton)
			{
				cancelButton.setOnClickListener(null);
				MainActivity.instance.onBackPressed();
			}
			else if(v == introduceButton)
			{
				IntroducePage introducePage = new IntroducePage(context);
				MainActivity.instance.showOverlayPage(introducePage);
			}
			else if(v == draftLayout)
			{
				draftLayout.setOnClickListener(null);
				DraftListPage2 draftListPage = new DraftListPage2(context, mode, showClose, listener, openCloseListener);
				MainActivity.instance.showOverlayPage(draftListPage);
			}
			else if(v == clearButton)
			{
				// The confirm dialog appears only when there is something to clear; its right
				// button clears the list and reruns refreshButtons so the clear button hides.
				List<TemplatePreview> history = null;
				if(7 == themeIndex)
				{
					history = TemplatePreviewUtils.loadHistoryPreviews();
				}
				else if(6 == themeIndex)
				{
					history = TemplatePreviewUtils.loadFavouriteFonts();
				}
				if(history != null && history.size() > 0)
				{
					// The cast requires that the page's context is an Activity.
					Bitmap cutScreen = ScreenCutUtils.captureScreen((Activity) context);
					String tip = "";
					if(7 == themeIndex)
					{
						tip = "是否清空历史记录？";
					}
					else
					{
						tip = "清空所有模板后，不可恢复，\n是否清空？";
					}
					CustomDialog dialog = new CustomDialog(context, cutScreen, tip, "取消", "清空", new CustomDialog.Listener()
					{
						@Override
						public void onLeftClick()
						{

						}

						@Override
						public void onRightClick()
						{
							if(7 == themeIndex)
							{
								if(HistoryThemeUtils.clearHistory(context))
								{
									refreshButtons();
								}
							}
							else if(6 == themeIndex)
							{
								if(FavouriteManager.clearFavourites(context))
								{
									refreshButtons();
								}
							}
						}
					});
					MainActivity.instance.showOverlayPage(dialog);
				}
			}
			else if(v == verticalShapeBtn)
			{
				// Only moves the pager and updates the tab images; the page-change listener then
				// updates currentPageIndex, selectable and firstTabActive.
				if(Configure.useLazyPager())
				{
					lazyViewPager.scrollToItem(0, true);
				}
				else
				{
					viewPager.setCurrentItem(0, true);
				}
				setShapeSelBtns(verticalShapeIcon);
			}
			else if(v == horizontalShapeBtn)
			{
				if(Configure.useLazyPager())
				{
					lazyViewPager.scrollToItem(1, true);
				}
				else
				{
					viewPager.setCurrentItem(1, true);
				}
				setShapeSelBtns(horizontalShapeIcon);
			}
			else if(v == debugToggleView)
			{
				// The mode flips only once the count exceeds 10, that is on the eleventh tap, and
				// the count then restarts.
				debugTapCount += 1;
				if(debugTapCount > 10)
				{
					Configure.setDebugMode(!Configure.isDebugMode());
					debugTapCount = 0;
					invalidate();
					Toast.makeText(getContext(), Configure.isDebugMode() ? "进入调试状态" : "进入正常状态", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Ignores taps on the icon that is already selected. Theme 6 needs a logged-in user: after
	 * login it fetches page 1 of up to 500 remote favourites, clears every local favourite flag,
	 * sets the flag on each local preview found by object id, and then clicks the icon again so
	 * the normal branch runs.
	 */
	private View.OnClickListener iconClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(v == selectedIcon)
			{
				return;
			}
			// Converts the icon's id back to a position and maps that position to a theme value.
			int id = ModelTheme.positionToTheme.get(v.getId() - 0x1002);
			if(id == 6 && !Configure.isLoggedIn())
			{
				TongJi.trackEvent("首页/登录");
				Constant.enableUpdate = false;
				Bitmap blurBgBitmap = Utils.blurBitmap(ScreenCutUtils.captureView(ModelListPage.this));
				HomeLoginPage page = new HomeLoginPage(getContext(), blurBgBitmap);
				page.setOnLoginListener(new OnShareLoginListener()
				{
					@Override public void onLoginSuccess()
					{
						RelationReq.getRelationsPage(Configure.getUserId(),
								Configure.getAccessToken(),
								RelationReq.RelationType.MY_FAVORITE,
								1, 500, new SimpleReqListener<RelationInfos>()
						{
							@Override
							public void onResult(RelationInfos object)
							{
								if(object != null)
								{
									List<RelationInfo> list = object.getRelations();
									if(list != null && list.size() > 0)
									{
										List<TemplatePreview> favList = TemplatePreviewUtils.loadFavouriteFonts();
										{
											for(TemplatePreview preview : favList)
											{
												preview.setIsFavourite(false);
												TemplatePreviewUtils.saveTemplatePreviewWithResources(preview);
											}
										}
										for(RelationInfo info : list)
										{
											TemplatePreview temp = TemplatePreviewUtils.findPreviewByTrackingId(false, info.getObjectId());
											if(temp != null)
											{
												temp.setIsFavourite(true);
												TemplatePreviewUtils.saveTemplatePreviewWithResources(temp);
											}
										}
									}
									if(v != null)
									{
										v.performClick();
									}
								}
							}
						});
					}

					@Override public void onCancel()
					{

					}
				});
				MainActivity.instance.showOverlayPageTagged(page, HomeLoginPage.class.getSimpleName());
			}
			else
			{
				// A new theme starts from the vertical page with no current preview and with both
				// page scrolls reset to zero.
				curPreview = null;
				savedScrollStart = new int[]{0, 0};
				savedScrollEnd = new int[]{0, 0};
				currentPageIndex = 0;

				// Puts the old icon back to its normal look, using its id to find its position in
				// the resource arrays.
				selectedIcon.setImageResource(normalIconRes[selectedIcon.getId() - 0x1002]);
				selectedIcon.setBackgroundResource(normalBgRes);
				selectedIcon.setTextColor(normalTextColor);
				selectedIcon = (Icon) v;
				themeType = selectedIcon.getId() - 0x1002;
				ModelListPage.lastThemeIndex = themeType;
				themeIndex = ModelTheme.positionToTheme.get(themeType);
				selectedIcon.setImageResource(selectedIconRes[themeType]);
				TongJi.trackEvent(statNames[themeType]);
				selectedIcon.setBackgroundResource(selectedBgRes);
				selectedIcon.setTextColor(Color.WHITE);
				// Resets the tab images to vertical, which matches currentPageIndex having just
				// been set to 0.
				setShapeSelBtns(verticalShapeIcon);
				scrollToSelectedIcon();
				refreshButtons();
			}
		}
	};


	/**
	 * Page 0 selects the vertical tab and sets selectable; page 1 selects the horizontal tab and
	 * clears it. No other index changes anything. The lazy listener below does the same.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
	{

		@Override public void onPageScrolled(int i, float v, int i1)
		{

		}

		@Override public void onPageSelected(int index)
		{
			if(index == 0)
			{
				setShapeSelBtns(verticalShapeIcon);
				selectable = true;
				firstTabActive = true;
				currentPageIndex = 0;
			}
			else if(index == 1)
			{
				setShapeSelBtns(horizontalShapeIcon);
				selectable = false;
				firstTabActive = false;
				currentPageIndex = 1;
			}
		}

		@Override public void onPageScrollStateChanged(int i)
		{

		}
	}

	private class LazyOnPageChangeListener implements LazyViewPager.OnPageChangeListener
	{
		@Override public void onPageScrollStateChanged(int index)
		{

		}

		@Override public void onPageSelected(int index)
		{
			if(index == 0)
			{
				setShapeSelBtns(verticalShapeIcon);
				selectable = true;
				firstTabActive = true;
				currentPageIndex = 0;
			}
			else if(index == 1)
			{
				setShapeSelBtns(horizontalShapeIcon);
				selectable = false;
				firstTabActive = false;
				currentPageIndex = 1;
			}
		}

		@Override public void onPageScrolled(int i, float v, int i1)
		{

		}
	}

	/**
	 * Slides the content up from one screen height in 150 ms, then starts the icon-row slide.
	 */
	private void animateContentIn()
	{
		TranslateAnimation anim = new TranslateAnimation(0, 0, Utils.screenHeight, 0);
		anim.setDuration(150);
		anim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				contentLayout.setVisibility(VISIBLE);
				pagerLayout.setVisibility(VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				contentLayout.clearAnimation();
				animateIconsIn();
			}
		});
		// fillAfter holds the final position until onAnimationEnd calls clearAnimation.
		anim.setFillAfter(true);
		contentLayout.startAnimation(anim);
	}

	private void animateIconsIn()
	{
		TranslateAnimation anim = new TranslateAnimation(0, 0, iconSize + iconMargin, 0);
		anim.setDuration(150);
		anim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				iconRow.setVisibility(VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				iconRow.clearAnimation();
				// The first time theme 0 finishes its entry, the pager is scrolled to page 0 after
				// 300 ms, and the tip is marked shown so this happens only once.
				if(themeIndex == 0 && Configure.isFirstShow("viewpageshow"))
				{
					ModelListPage.this.handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							Configure.markShown("viewpageshow");
							if(Configure.useLazyPager())
							{
								if(lazyViewPager != null)
								{
									lazyViewPager.scrollToItem(0, true);
								}
							}
							else
							{
								if(viewPager != null)
								{
									viewPager.setCurrentItem(0, true);
								}
							}
						}
					}, 300);
				}
			}
		});
		anim.setFillAfter(true);
		iconRow.startAnimation(anim);
	}

	/**
	 * With entryAnimated this always returns false. Otherwise the first back press starts the
	 * slide-out and returns true, and further presses during the animation also return true
	 * without starting another. When the animation ends, canGoBack is false, so the repeated
	 * onBackPressed gets false from here.
	 */
	@Override
	public boolean handleBack()
	{
		if(entryAnimated)
		{
			canGoBack = false;
		}
		if(canGoBack && !isExiting)
		{
			animateView(contentLayout, 256, 0.0F, 0.0F, 0.0F, Utils.screenHeight);
		}
		return canGoBack;
	}

	/**
	 * isExiting is true from the start of the animation until its end, when the view is cleared
	 * and onBackPressed is called again.
	 */
	public void animateView(final View view, long duration, float x1, float x2, float y1, float y2)
	{
		TranslateAnimation anim = new TranslateAnimation(x1, x2, y1, y2);
		anim.setDuration(duration);
		anim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				isExiting = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				view.clearAnimation();
				canGoBack = false;
				isExiting = false;
				MainActivity.instance.onBackPressed();
			}
		});
		anim.setFillAfter(true);
		view.startAnimation(anim);
	}

	@Override
	public boolean onActivityPaused()
	{
		return false;
	}

	/**
	 * Only empties the image loader's memory cache; the false return is passed back to the caller.
	 */
	@Override
	public boolean onActivityDestroyed()
	{
		imageLoader.clearMemoryCache();
		return false;
	}

	/**
	 * Resumes image loading and refreshes the draft badge from Configure.settings.draftCount. It
	 * also restores the draft box listener that its click handler removed.
	 */
	@Override
	public boolean onActivityResumed()
	{
		ModelListPage.this.imageLoader.resume();
		if(draftCountText != null)
		{
			if(Configure.settings.draftCount > 0)
			{
				draftCountText.setVisibility(VISIBLE);
				draftCountText.setText("" + Configure.settings.draftCount);
			}
			else
			{
				draftCountText.setVisibility(INVISIBLE);
				draftCountText.setText("");
			}
		}
		if(draftLayout != null)
		{
			draftLayout.setOnClickListener(mainClickListener);
		}
		if(pagerAdapter != null && refreshPending)
		{
			refreshPending = false;
		}
		return false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	@Override
	public boolean onActivityKeyDown(int key, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int key, KeyEvent event)
	{
		return false;
	}

	/**
	 * Stops only the pager pages other than currentPageIndex; onActivityStarted resumes those same
	 * pages. The visible page is left to openCloseListener.
	 */
	@Override
	public boolean onActivityStopped()
	{
		if(pagerAdapter != null)
		{
			for(int i = 0; i < 2; i++)
			{
				if(i != currentPageIndex)
				{
					pagerAdapter.stopPage(i);
				}
			}
		}
		return false;
	}

	@Override
	public boolean onActivityStarted()
	{
		if(pagerAdapter != null)
		{
			for(int i = 0; i < 2; i++)
			{
				if(i != currentPageIndex)
				{
					pagerAdapter.resumePage(i);
				}
			}
		}
		return false;
	}

	/**
	 * Releases the views first. With entryAnimated, it writes the chosen theme value and
	 * selectable into the nine-element params array for page 7 and saves them to the config. Any
	 * other array shape only produces a toast.
	 */
	@Override
	public void onClose()
	{
		releaseViews();
		if(entryAnimated)
		{
			Object[] params = MainActivity.instance.getPageParams(7);
			if(params != null && params.length == 9)
			{
				params[0] = ModelTheme.positionToTheme.get(themeType);
				params[6] = selectable;
				Configure.settings.savedThemeIndex = ModelTheme.positionToTheme.get(themeType).intValue();
				Configure.settings.savedSelectable = selectable;
				Configure.saveConfig(context);
			}
			else
			{
				Toast.makeText(context, "onClose时数据出错", Toast.LENGTH_LONG).show();
			}
		}
		ImageLoader.getInstance().clearMemoryCache();
		ThirdStatistics.onPageEnd(context, "模板分类首页");
		System.gc();
	}

	/**
	 * Dereferences contentLayout, iconRow and the shape and cancel views without null checks, so
	 * it must run only after initLayout. The adapter is detached from the pager before its pages
	 * are cleared.
	 */
	public void releaseViews()
	{
		setBackgroundDrawable(null);
		contentLayout.setBackgroundDrawable(null);
		verticalShapeIcon.setOnClickListener(null);
		horizontalShapeIcon.setOnClickListener(null);
		cancelButton.setOnClickListener(null);
		int count = iconRow.getChildCount();
		for(int i = 0; i < count; i++)
		{
			Icon icon = (Icon) iconRow.getChildAt(i);
			icon.setOnClickListener(null);
		}
		iconRow.removeAllViews();
		if(Configure.useLazyPager())
		{
			if(lazyViewPager != null)
			{
				lazyViewPager.setAdapter(null);
				lazyViewPager.removeAllViews();
				lazyViewPager.destroyDrawingCache();
			}
		}
		else
		{
			if(viewPager != null)
			{
				viewPager.setAdapter(null);
				viewPager.removeAllViews();
				viewPager.destroyDrawingCache();
			}
		}
		if(pagerAdapter != null)
		{
			pagerAdapter.clearPages();
		}
	}

	@Override
	public void onRestore()
	{

	}
}
