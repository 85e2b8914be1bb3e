/*
 * Builds a full-screen picker page for material templates. It has a top bar with a back button and
 * a scrollable row of seven category icons, a pager with one page per category, and a side strip
 * holding a vertical and a horizontal proportion button. A tap on an icon and a swipe of the pager
 * both end in the same sync: the shared static themeType and inherited themeIndex are set, and the
 * icon row, proportion buttons, new-item dots and statistics are updated. The proportion buttons
 * flip selectable and the adapter's per-page enabled flag, and that flag later decides button
 * images, dots and event names. A back press slides the page out and then goes through back
 * handling again so the page closes; onClose recycles the views and listeners.
 */
package cn.garmevio.pageMaterialList;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.ModelManage.ModelTheme;
import cn.garmevio.config.Configure;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.exception.LeakWatcher;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.pageModelList.ModeBasePage;
import cn.garmevio.pageModelList.MyViewPagerAdapter;
import cn.garmevio.pageModelList.OpenCloseListener;
import cn.garmevio.pageModelList.ThumbItem;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.ui.ElasticHorizontalScrollView;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.LazyViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MaterialListPage extends ModeBasePage implements IPage{
	/**
	 * Pixel sizes computed once when the class loads; iconWidth is the width initIcons assumes
	 * when it spaces five icons across the screen.
	 */
	public static final int paddingSmall;
	public static final int iconWidth;
	
	static{
		paddingSmall = Utils.toPixel(30);
		iconWidth = Utils.toPixel(120);
	}
	
	private OpenCloseListener openCloseListener;
	private RelativeLayout.LayoutParams layoutParams;
	/**
	 * topOffset and contentHeight are used only to place the proportion strip vertically in
	 * initProportionButtons.
	 */
	private int topOffset = Utils.toPixel(18);
	private int contentHeight = Utils.toPixel(592);
	//选中对象
	private Icon selectedIcon;
	//顶部图标栏滚动条
	private ElasticHorizontalScrollView scrollView = null;
	//顶部图标行布局
	private LinearLayout iconRow = null;
	
	//图标
	private List<Icon> icons = new ArrayList<>();
	//图标名称
	private String[] titles = {"简约", "便签", "封面", "拼接", "长图", "名片", "明信片"};
	
	//第一层
	private RelativeLayout rootLayout;
	//顶部图标区域
	private RelativeLayout topBar;
	//分页器容器
	private RelativeLayout pagerContainer;
	//比例按钮
	private LinearLayout proportionLayout;
	private RelativeLayout horizontalContainer;
	private RelativeLayout verticalContainer;
	private ImageView verticalButton;
	private ImageView horizontalButton;

	private ImageView verticalRedDot;
	private ImageView horizontalRedDot;

	
	private ViewPager viewPager;
	private LazyViewPager lazyPager;
	
	private MyViewPagerAdapter pagerAdapter;

	/**
	 * backEnabled and animating gate the slide-out in handleBack; animateIn records whether the
	 * page slid in, and only such a page slides out on back.
	 */
	private boolean backEnabled = true;
	private boolean animating = false;
	private boolean animateIn = true;

	public MaterialListPage(Context context) {
		super(context);

		// The same inherited loader is resumed again in onActivityResumed.
		imageLoader.resume();
		TongJi.trackEvent("选模板界面----素材库");
	}

	/**
	 * The close listener is stored after initPage, so nothing during page setup can reach it;
	 * handleBack calls it at most once.
	 */
	public void showWithListener(int itemId, boolean selectable, int valueIndex, ThumbItem.Listener listener, OpenCloseListener openCloseListener, boolean isSelectView){
		this.initPage(itemId, selectable, valueIndex, listener, isSelectView);
		this.openCloseListener = openCloseListener;
	}
	
	@Override
	public void initPage(int itemId, boolean selectable, int valueIndex, ThumbItem.Listener listener, boolean isSelectView) {
		// selectable is assigned before super.initPage runs, so the field already holds the new
		// value while the base setup runs.
		this.selectable = selectable;
		super.initPage(itemId, selectable, valueIndex, listener, isSelectView);

		ThirdStatistics.onPageStart(context, "素材库首页");
		// Must come before the animation and setCurrentItem below, because both use views that
		// initLayout creates.
		initLayout();

		//进场动画
		if(animateIn){
			// Moves rootLayout from one screen width to the right back to zero, so it slides in
			// from the right edge; fillAfter keeps it at its end position.
			TranslateAnimation animation = new TranslateAnimation(Utils.getScreenWidth(), 0f, 0f, 0);
			animation.setDuration(300);
			animation.setFillAfter(true);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// Starting the icon-row scroll at the start of the slide lets it run while the
					// page moves in.
					scrollToSelectedIcon();
				}

				@Override
				public void onAnimationEnd(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			rootLayout.startAnimation(animation);
		}

		// Each branch here and below handles one of the two pager types in the same way; only the
		// type chosen by Configure.useLazyViewPager exists.
		if(Configure.useLazyViewPager()){
			lazyPager.setCurrentItem(themeType);
		}else{
			viewPager.setCurrentItem(themeType);
		}

		// The simulated click applies a proportion at start. When selectable, the vertical
		// button runs, and that handler itself sets selectable to true.
		if(selectable){
			proportionClickListener.onClick(verticalButton);
		}else{
			proportionClickListener.onClick(horizontalButton);
		}
	}

	public void showWithAnimation(int itemId, boolean selectable, int valueIndex, ThumbItem.Listener listener, OpenCloseListener openCloseListener, boolean isSelectView, final boolean animateIn){
		this.animateIn = animateIn;
		this.showWithListener(itemId, selectable, valueIndex, listener, openCloseListener, isSelectView);
	}

	
	/**
	 * Order matters: topBar must exist before initBackButton and initIconScroll add to it, and
	 * pagerContainer before initPager fills it. The proportion strip comes last, after the pager
	 * it overlays.
	 */
	private void initLayout(){
		rootLayout = new RelativeLayout(context);
		layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addView(rootLayout, layoutParams);
		rootLayout.setBackgroundResource(R.drawable.bg_default);

		//顶部图标区域
		layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Utils.toPixel(90));
		topBar = new RelativeLayout(context);

		BitmapDrawable bd = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.main_topbar_bg_fill));
		bd.setTileModeX(Shader.TileMode.REPEAT);
		topBar.setBackgroundDrawable(bd);
		// This id is what the BELOW rule for pagerContainer refers to, which places the pager
		// under the top bar.
		topBar.setId(0x1100);

		rootLayout.addView(topBar, layoutParams);

		initBackButton();
		initIconScroll();

		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.BELOW, 0x1100);
		pagerContainer = new RelativeLayout(context);
		rootLayout.addView(pagerContainer, layoutParams);

		initPager();
		initProportionButtons();
	}

	public void initProportionButtons(){
		// The top margin adds the 108 and 592 heights and half the 18 offset, then subtracts half
		// of the strip's own 190 height, which centres the 190-tall strip on that line.
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(Utils.toPixel(70), Utils.toPixel(190));
		rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rl.topMargin = Utils.toPixel(108) + contentHeight + topOffset / 2 - Utils.toPixel(190) / 2;
		proportionLayout = new LinearLayout(context);
		proportionLayout.setBackgroundResource(R.drawable.proportion_bg);
		proportionLayout.setOrientation(LinearLayout.VERTICAL);
		proportionLayout.setVisibility(View.GONE);
		// The strip is added to the page itself, not to rootLayout, so the slide animations do not
		// move it; slideOut hides it for that reason.
		addView(proportionLayout, rl);

		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(Utils.toPixel(56), ViewGroup.LayoutParams.WRAP_CONTENT);
		mLayoutParams.weight = 1;
		mLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		verticalContainer = new RelativeLayout(context);
		proportionLayout.addView(verticalContainer, mLayoutParams);
		RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		verticalButton = new ImageView(context);
		verticalContainer.addView(verticalButton, mParams);

		verticalRedDot = new ImageView(getContext());
		RelativeLayout.LayoutParams dotParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dotParams.topMargin = Utils.toPixel(19);
		dotParams.rightMargin = Utils.toPixel(4);
		dotParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		dotParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		verticalRedDot.setImageResource(R.drawable.src_update_redpoint);
		verticalContainer.addView(verticalRedDot, dotParams);
		// The initial state matches vertical mode: the vertical dot shows and the horizontal dot
		// is hidden. updateNewTips resets both dots later.
		verticalRedDot.setVisibility(View.VISIBLE);

		LinearLayout.LayoutParams mLayoutParams2 = new LinearLayout.LayoutParams(Utils.toPixel(56), ViewGroup.LayoutParams.WRAP_CONTENT);
		mLayoutParams2.weight = 1;
		mLayoutParams2.gravity = Gravity.CENTER_HORIZONTAL;
		horizontalContainer = new RelativeLayout(context);
		proportionLayout.addView(horizontalContainer, mLayoutParams2);
		RelativeLayout.LayoutParams mParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		horizontalButton = new ImageView(context);
		horizontalButton.setId(0x10022);
		horizontalContainer.addView(horizontalButton, mParams2);

		horizontalRedDot = new ImageView(getContext());
		RelativeLayout.LayoutParams dotParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dotParams2.topMargin = Utils.toPixel(19);
		dotParams2.rightMargin = Utils.toPixel(4);
		dotParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		dotParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		horizontalRedDot.setImageResource(R.drawable.src_update_redpoint);
		horizontalContainer.addView(horizontalRedDot, dotParams2);
		horizontalRedDot.setVisibility(View.GONE);

		// These initial images are the non-postcard vertical-selected pair;
		// updateProportionButtons replaces them as the theme and mode change.
		verticalButton.setImageResource(R.drawable.shape9_16_hover);
		horizontalButton.setImageResource(R.drawable.shape1_1);

		verticalButton.setOnClickListener(proportionClickListener);
		horizontalButton.setOnClickListener(proportionClickListener);
	}
	
	private void initPager(){
		//创建分页器容器
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		if(Configure.useLazyViewPager()){
			lazyPager = new LazyViewPager(context);
			pagerContainer.addView(lazyPager, layoutParams);
			
			// The adapter gets the starting themeType, selectable and item listener; setTab
			// receives the current tab together with the total page count.
			pagerAdapter = new MyViewPagerAdapter(context, 1, this.mode, themeType, selectable, listener);
			pagerAdapter.setTab(themeType, pagerAdapter.getCount());
			pagerAdapter.setCurPreview(this.curPreview);
			lazyPager.setOnPageChangeListener(new LazyViewPagerOnPageChangeListener());
			lazyPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
			lazyPager.setAdapter(pagerAdapter);
		}
		else{
			viewPager = new ViewPager(context);
			pagerContainer.addView(viewPager, layoutParams);
			
			pagerAdapter = new MyViewPagerAdapter(context, 1, this.mode, themeType, selectable, listener);
			pagerAdapter.setTab(themeType, pagerAdapter.getCount());
			pagerAdapter.setCurPreview(this.curPreview);
			viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
			viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
			viewPager.setAdapter(pagerAdapter);
		}
	
	}
	
	private ImageButton backButton = null;
	/**
	 * Runs on icon taps. A tap on the already selected icon does nothing; any other tap moves the
	 * highlight and switches the pager.
	 */
	private OnClickListener iconClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			if (v != selectedIcon) {
				//取消以前选中的item
				selectedIcon.setIconState(false);
				//选中现在点击的item
				selectedIcon = (Icon) v;
				selectedIcon.setIconState(true);


				// Icons carry ids from 0x1102 upward, so subtracting the base gives the position,
				// e.g. id 0x1105 gives position 3. The value is written to the static field shared
				// through ModeBasePage.
				ModeBasePage.themeType = selectedIcon.getId() - 0x1102;
				// positionToTheme maps the icon position to the theme index used for queries and
				// statistics.
				themeIndex = ModelTheme.positionToTheme.get(ModeBasePage.themeType);

				// Moves the pager with smooth scrolling; the page-change listeners below then
				// refresh the proportion buttons, dots and statistics for the selected page.
				if(Configure.useLazyViewPager()){
					lazyPager.setCurrentItem(ModeBasePage.themeType, true);
				}else{
					viewPager.setCurrentItem(ModeBasePage.themeType, true);
				}
			}
		}
	};

	/**
	 * Shared by the back button and both proportion buttons, told apart by view identity; any
	 * other view is ignored.
	 */
	private OnClickListener proportionClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			if(v == backButton){
				MainActivity.instance.onBackPressed();
			}else if(v == verticalButton){
				selectable = true;
				// The page index comes from the selected icon's id, so it always names the
				// category currently shown in the icon row.
				pagerAdapter.setThemeButtonEnabled(true, selectedIcon.getId() - 0x1102);
				updateProportionButtons();
				updateNewTips(true);
			}else if(v == horizontalButton){
				selectable = false;
				pagerAdapter.setThemeButtonEnabled(false, selectedIcon.getId() - 0x1102);
				updateProportionButtons();
				updateNewTips(false);
			}
		}
	};

	private void initBackButton(){
		backButton = new ImageButton(context);
		backButton.setButtonImage(R.drawable.main_topbar_back_out, R.drawable.main_topbar_back_over);
		backButton.setId(0x1101);
		backButton.setOnClickListener(proportionClickListener);
		layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		topBar.addView(backButton, layoutParams);
	}
	
	private void initIconScroll() {
		//顶部图标滚动条
		scrollView = new ElasticHorizontalScrollView(context);
		scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		scrollView.setHorizontalScrollBarEnabled(false);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// This 100 left margin leaves room for the back button; scrollToSelectedIcon adds the same
		// 100 back when it centres an icon.
		lp.leftMargin = Utils.toPixel(100);
		topBar.addView(scrollView, lp);

		iconRow = new LinearLayout(context);
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		iconRow.setOrientation(LinearLayout.HORIZONTAL);
		scrollView.addView(iconRow, lp);
		scrollView.setContentLayout(iconRow);

		initIcons();
	}

	public void initIcons(){
		// Gap size that fits exactly five icons and six gaps into the screen width. For example,
		// with a 1080-pixel screen and iconWidth of 120 pixels, (1080 - 600) / 6 = 80; each icon
		// gets 40 of padding on each side, so neighbouring icons are 80 apart. With seven titles
		// the row is wider than the screen and scrolls.
		int idValue = (int) ((Utils.getScreenWidth() - MaterialListPage.iconWidth * 5) / 6f);

		for (int i = 0; i < titles.length; i++) {
			LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			Icon icon = new Icon(context, i);
			// The icon whose position equals the current themeType becomes selectedIcon; the click
			// and page-change handlers rely on selectedIcon being set.
			if(i == themeType){
				selectedIcon = icon;

				icon.setText(titles[i]);
				icon.setIconState(true);
			}else{
				icon.setText(titles[i]);
				icon.setIconState(false);
			}
			//图标id从0x1102开始，由id可换算回序号
			icon.setId(0x1102 + i);
			icon.setOnClickListener(iconClickListener);

			iconRow.addView(icon, mlp);

			// Half the gap on each side means two neighbouring paddings add up to one full gap.
			icon.setPadding(idValue / 2, 0, idValue / 2, 0);

			icons.add(icon);
		}
	}
	
	private void scrollToSelectedIcon() {
		// Scroll offset that centres the icon on screen. For example, with left 400, width 200, a
		// 1080-pixel screen and toPixel(100) giving 100: 400 + 100 - 540 + 100 = 60. The target is
		// computed now from the current layout, and only the scroll itself is posted 5 ms later.
		final int target = selectedIcon.getLeft() + selectedIcon.getWidth() / 2 - Utils.getScreenWidth() / 2 + Utils.toPixel(100);
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				scrollView.smoothScrollTo(target, 0);
			}
		}, 5);
	}

	/**
	 * Shows a dot on the proportion button that is not active and marks the active mode's previews
	 * as seen. Both dots are hidden first, and then at most one is shown again.
	 */
	private void updateNewTips(boolean isVertical){
		List<TemplatePreview> verticalAnims = null;
		List<TemplatePreview> horizontalAnims = null;

		verticalRedDot.setVisibility(View.GONE);
		horizontalRedDot.setVisibility(View.GONE);

		verticalAnims = TemplatePreviewUtils.loadVisiblePreviews(1, themeIndex, true);
		horizontalAnims = TemplatePreviewUtils.loadVisiblePreviews(1, themeIndex, false);

		if(isVertical) {
			// The other mode's dot is shown whenever the load returns a list at all; the list's
			// contents are not checked here.
			if(horizontalAnims != null){
				layoutParams = (RelativeLayout.LayoutParams) horizontalRedDot.getLayoutParams();
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				// For themeIndex 5 the horizontal dot sits 24 down instead of 19, to match the
				// postcard button images used for that theme.
				if(themeIndex == 5){
					layoutParams.topMargin = Utils.toPixel(24);
					layoutParams.rightMargin = Utils.toPixel(4);
				}else{
					layoutParams.topMargin = Utils.toPixel(19);
					layoutParams.rightMargin = Utils.toPixel(4);
				}

				horizontalRedDot.setLayoutParams(layoutParams);
				horizontalRedDot.setVisibility(View.VISIBLE);
			}

			if (verticalAnims != null) {
				for (TemplatePreview anim : verticalAnims) {
					// In vertical mode only previews still flagged are cleared and saved; the
					// horizontal branch below clears and saves every preview in its list.
					if (anim.getIsNewMustTip()) {
						anim.setIsNewMustTip(false);
						TemplatePreviewUtils.saveTemplatePreviewWithResources(anim);
					}
				}
			}
		}else{
			if(verticalAnims != null){
				verticalRedDot.setVisibility(View.VISIBLE);
			}
			if (horizontalAnims != null) {
				for (TemplatePreview anim : horizontalAnims) {
					anim.setIsNewMustTip(false);
					TemplatePreviewUtils.saveTemplatePreviewWithResources(anim);
				}
			}
		}
	}
	
	/**
	 * Keeps the icon row in step with pager swipes and with setCurrentItem calls made by icon taps
	 * and initPage.
	 */
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) { }

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

		@Override
		public void onPageSelected(int index) {
			//图盒序号在图标行列范围内
			if (index < iconRow.getChildCount()) {
				int selectedId = selectedIcon.getId() - 0x1102;
				//与图标行序号不同，切换选中状态
				if (selectedId != index) {
					selectedIcon.setIconState(false);
					Icon tmp = (Icon) iconRow.getChildAt(index);
					tmp.setIconState(true);
					selectedIcon = (Icon) iconRow.getChildAt(index);
				}

				//滚动图标条到选中图标位置
				scrollToSelectedIcon();

				ModeBasePage.themeType = selectedIcon.getId() - 0x1102;
				themeIndex = ModelTheme.positionToTheme.get(ModeBasePage.themeType);
				updateProportionButtons();
				// The adapter's per-page enabled flag stands for vertical mode, so the dots follow
				// whichever mode this page last had.
				updateNewTips(pagerAdapter.pageEnabled[ModeBasePage.themeType]);

				reportStatistics();
			}
		}
	}

	/**
	 * Same behaviour as MyOnPageChangeListener, for the LazyViewPager type.
	 */
	private class LazyViewPagerOnPageChangeListener implements LazyViewPager.OnPageChangeListener{
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

		@Override
		public void onPageScrollStateChanged(int state) { }

		@Override
		public void onPageSelected(int index) {
			//图盒序号在图标行列范围内
			if (index < iconRow.getChildCount()) {
				int selectedId = selectedIcon.getId() - 0x1102;
				//与图标行序号不同，切换选中状态
				if (selectedId != index) {
					selectedIcon.setIconState(false);
					Icon tmp = (Icon) iconRow.getChildAt(index);
					tmp.setIconState(true);
					selectedIcon = (Icon) iconRow.getChildAt(index);
				}

				//滚动图标条到选中图标位置
				scrollToSelectedIcon();

				ModeBasePage.themeType = selectedIcon.getId() - 0x1102;
				themeIndex = ModelTheme.positionToTheme.get(ModeBasePage.themeType);
				updateProportionButtons();
				updateNewTips(pagerAdapter.pageEnabled[ModeBasePage.themeType]);

				reportStatistics();
			}
		}
	}

	/**
	 * Sends one event for the current page: postcard names for themeIndex 5, 9:16 or 1:1 names for
	 * the others, chosen by the page's enabled flag.
	 */
	private void reportStatistics(){
		if(themeIndex == 5){
			if(pagerAdapter.pageEnabled[themeType]){
				TongJi.trackEvent("选模板界面----素材库----明信片竖图素材");
			}else if(!pagerAdapter.pageEnabled[themeType]){
				TongJi.trackEvent("选模板界面----素材库----明信片横图素材");
			}
		}else{
			if(pagerAdapter.pageEnabled[themeType]){
				TongJi.trackEvent("选模板界面----素材库----9:16素材");
			}else if(!pagerAdapter.pageEnabled[themeType]){
				TongJi.trackEvent("选模板界面----素材库----1:1素材");
			}
		}
	}

	/**
	 * Decides whether the proportion strip shows for a theme index. Indexes 2, 3, 4, 9 and 10
	 * always get GONE. Any other index gets VISIBLE as soon as one preview has a type other than
	 * -1 and -2 and either needs downloading or downloaded successfully.
	 */
	private int getPreviewVisibility(int type){
		int v = View.GONE;
		switch (type){
			case 2:
			case 3:
			case 4:
			case 9:
			case 10:
				break;
			default:
				List<TemplatePreview> previews = TemplatePreviewUtils.loadNonAssertPreviewsByTheme(type);
				for(TemplatePreview tp : previews){
					if(tp.getType() != -1 && tp.getType() != -2 && (tp.getNeedDown() || tp.getDownedSuccess())){
						v = View.VISIBLE;
						break;
					}
				}
				break;
		}
		return v;
	}

	private void updateProportionButtons(){
		// Strip visibility is worked out again on every call, because it depends on the theme
		// index.
		proportionLayout.setVisibility(getPreviewVisibility(themeIndex));
		// The image with the hover suffix marks the active mode; theme index 5 swaps in the
		// postcard pair.
		if(pagerAdapter.pageEnabled[themeType]) {
            if(themeIndex == 5){
				verticalButton.setImageResource(R.drawable.choose_template_vertical_postcards_but_hover);
				horizontalButton.setImageResource(R.drawable.choose_template_horizontal_postcards_but);
			}else{
				verticalButton.setImageResource(R.drawable.shape9_16_hover);
				horizontalButton.setImageResource(R.drawable.shape1_1);
			}
		}else if(!pagerAdapter.pageEnabled[themeType]) {
			if(themeIndex == 5){
				verticalButton.setImageResource(R.drawable.choose_template_vertical_postcards_but);
				horizontalButton.setImageResource(R.drawable.choose_template_horizontal_postcards_but_hover);
			}else{
				verticalButton.setImageResource(R.drawable.shape9_16);
				horizontalButton.setImageResource(R.drawable.shape1_1_hover);
			}

            // In horizontal mode the horizontal dot is always hidden; the vertical dot is left as
            // it was.
            horizontalRedDot.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean handleBack() {
		// The close listener is cleared after use, so a second pass through handleBack does not
		// notify it again.
		if(openCloseListener != null){
			openCloseListener.onPageClose();
			openCloseListener = null;
		}

		// The slide only runs when back is enabled, nothing is animating and the page entered
		// with animation; it takes this back press. The onBackPressed call at the end of the slide
		// then finds backEnabled false, and the page is closed.
		if(backEnabled & !animating & animateIn) {
			slideOut(rootLayout, 256, 0, getWidth(), 0, 0);
			return true;
		}else{
			// A back press that is not taken by the slide disables later slides, and the false
			// return lets the press go through.
			backEnabled = false;
		}

		return backEnabled;
	}

	/**
	 * Starts a translation of v; the end callback clears the animation and sends a new back press
	 * through the activity.
	 */
	public void slideOut(final View v, final long duration, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
		TranslateAnimation ani = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
		ani.setDuration(duration);
		ani.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
				proportionLayout.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) { }

			@Override
			public void onAnimationEnd(Animation animation){
				// clearAnimation removes the kept end transform before the page is closed by the
				// back press that follows.
				v.clearAnimation();
				backEnabled = false;
				animating = false;
				MainActivity.instance.onBackPressed();
			}
		});

		ani.setFillAfter(true);
		v.startAnimation(ani);
		// Set as soon as the animation is scheduled; the start callback then sets animating to
		// true and the end callback sets it to false again.
		backEnabled = false;
		animating = false;
	}

	@Override
	public boolean onActivityStopped() {
		if(pagerAdapter != null){
			// Stops every category page except the one shown. The loop runs over the seven titles,
			// one per pager page.
			for(int i = 0; i < titles.length; i++){
				if(i != themeType){
					pagerAdapter.stopPage(i);
				}
			}
		}
		return false;
	}

	@Override
	public boolean onActivityPaused() {
		return false;
	}

	@Override
	public boolean onActivityDestroyed() {
		return false;
	}

	@Override
	public boolean onActivityStarted() {
		return false;
	}

	@Override
	public boolean onActivityResumed() {
		// Matches the resume in the constructor.
		imageLoader.resume();
		return false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onClose() {
		// Recycles views and listeners first, then empties the shared image memory cache and
		// closes the page's statistics session; the page is then handed to the leak watcher.
		recycle();
		ImageLoader.getInstance().clearMemoryCache();
		ThirdStatistics.onPageEnd(context, "素材库首页");
		System.gc();

		LeakWatcher.getRefWatcher(getContext()).watch(this);
	}

	/**
	 * Relies on initPage having built the views; every view field used here is created in
	 * initLayout.
	 */
	public void recycle(){
		setBackgroundDrawable(null);
		rootLayout.setBackgroundDrawable(null);
		verticalButton.setOnClickListener(null);
		horizontalButton.setOnClickListener(null);
		backButton.setOnClickListener(null);
		int count = iconRow.getChildCount();
		for(int i = 0; i < count; i++){
			iconRow.getChildAt(i).setOnClickListener(null);
		}
		iconRow.removeAllViews();
		if(Configure.useLazyViewPager()){
			if(lazyPager != null){
				lazyPager.setAdapter(null);
				lazyPager.setOnPageChangeListener(null);
				lazyPager.removeAllViews();
				lazyPager.destroyDrawingCache();
			}
		}else{
			if(viewPager != null){
				viewPager.setAdapter(null);
				viewPager.setOnPageChangeListener(null);
				viewPager.removeAllViews();
				viewPager.destroyDrawingCache();
			}
		}
		// Adapter pages are cleared after the pager has let go of the adapter.
		if(pagerAdapter != null){
			pagerAdapter.clearPages();
		}
	}

	@Override
	public void onRestore() {
	}

}
