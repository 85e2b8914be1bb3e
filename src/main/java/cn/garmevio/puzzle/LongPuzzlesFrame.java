/*
 * Hosts a long, vertically stacked puzzle editor. A CustomScrollView holds a vertical column: a
 * top spacer, a container with the LongPuzzlesView, remove-page and add-page bars and a floating
 * button panel, and a bottom spacer. updateLayout sizes every piece from the frame's measured size
 * and the segments' width-to-height ratios, and decides whether the content overflows the screen
 * and must scroll. The scroll and touch listeners keep puzzleView.scrollOffset and the floating
 * buttons in step with the scroll position. setPuzzleData must run before updateLayout, because
 * the mode it sets changes the sizing, and updateLayout needs a laid-out frame and at least one
 * segment.
 */
package cn.garmevio.puzzle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dao.res_arr;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.jsonParse.ParseJsonUtils;
import cn.garmevio.pageLongCommon.LongCommonPage;
import cn.garmevio.pageModelList.ThumbItem;
import cn.garmevio.puzzle.label.DrawLabelHelper;
import cn.garmevio.puzzle.signature.SignatureCallback;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.ScreenCutUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.CustomDialog;
import cn.garmevio.widget.CustomScrollView;

import java.util.List;

/**
 * 长图拼图编辑界面
 */

public class LongPuzzlesFrame extends FrameLayout {
	
	// 调试开关
	private boolean debugEnabled = false;
	
	// 样式标记
	private int mode = 16385;
	
	// 距离顶部的比例
	private float marginRatio = 0.05f;
	
	/**
	 * Vertical column inside scrollView; children are added in order top spacer, puzzleContainer,
	 * bottom spacer.
	 */
	private LinearLayout contentLayout;
	private View topSpacer;
	private FrameLayout puzzleContainer;
	public RelativeLayout removeLayout;	//删除按钮布局、减页
	public Button removeButton;
	public RelativeLayout addLayout;	//添加按钮布局、加页	
	public Button addButton;
	/**
	 * Its height equals bottomOffset, so it only takes space when the content overflows.
	 */
	private View bottomSpacer;
	
	// 底部高度
	private int bottomHeight = 0;
	// 顶部偏移值
	private int topOffset = 0;
	// 底部偏移值
	private int bottomOffset = 0;
	// 长图主显示图
	public LongPuzzlesView puzzleView;
	// 滚动控件，在scroll中控制长图View的移动
	public CustomScrollView scrollView;
	// 长图超出一個页面
	private boolean overflow;
	// 加页
	public boolean addingPage = false;
	//界面是否可点击、减页
	private boolean clickable = true;
	//加减页监听
	private OnClickListener pageButtonListener = new OnClickListener() {
		
		// Shared by both bars and both buttons; the clicked view is compared against the four
		// fields to pick remove or add.
		@Override
		public void onClick(View v) {
			// Debounce: clickable is cleared and restored 256 ms later, so a second tap inside
			// that window is ignored; puzzleView.canClick() can also veto the tap.
			if(clickable && puzzleView.canClick()){
				clickable = false;
				getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						clickable = true;
					}
				}, 256);
				// Tapping the bar or the round button inside it has the same effect.
				if(v == removeLayout || v == removeButton){	//减页
					TongJi.trackEvent("减页按钮");//减页按钮
					if(puzzleView.itemClickListener != null)
						puzzleView.itemClickListener.onImageSelected(null);
					puzzleView.setBeReplacedPuzzleData(null);
					// Captures the current screen to hand to the dialog; the cast means the frame
					// must be created with an Activity context.
					Bitmap bmp = ScreenCutUtils.getScreenBitmap((Activity) getContext());
					CustomDialog dialog = new CustomDialog(getContext(), bmp, "是否删除该段模板?", "取消", "确定", new CustomDialog.Listener() {
						@Override
						public void onRightClick() {
							// The removal and relayout run on a later handler turn rather than
							// inside the dialog callback; removeLastPuzzleData always drops the
							// last segment, not the selected one.
							getHandler().post(new Runnable() {
								@Override
								public void run() {
									puzzleView.removeLastPuzzleData();
									updateLayout();
								}
							});
						}
						@Override
						public void onLeftClick() {}
					});
					// The dialog is shown through the static MainActivity.instance, which must
					// already be set.
					MainActivity.instance.showOverlayPage(dialog);
				}else if(v == addLayout || v == addButton){	//加页
					// Without a selectListener the add tap does nothing beyond the debounce.
					if(selectListener != null){
						TongJi.trackEvent("加页按钮");//加页按钮
						if(puzzleView.itemClickListener != null)
							puzzleView.itemClickListener.onImageSelected(null);
						
						puzzleView.setBeReplacedPuzzleData(null);
						
						// The new page is built from the first segment's style, whichever segment
						// is selected.
						StyleBean styleBean = puzzleView.getPuzzleDatas().get(0).styleBean;
						TemplatePreview templatePreview = (TemplatePreview) styleBean.templatePreview.clone();
						templatePreview.setTheme(10);
						// Only templates that name a sub-template in maskBgPic open the preview.
						// Without one, nothing more happens, and clicks are not locked.
						if(styleBean.maskBgPic != null && styleBean.maskBgPic.get("subJsonName") != null)
						{
							// Clicks are locked and addingPage set before the preview is
							// requested, so both are already in effect when onPreviewClick runs.
							puzzleView.lockClicks();
							addingPage = true;
							// The first res_arr entry's info is replaced with the sub-template
							// name, and the style JSON is then parsed from this altered preview.
							templatePreview.getRes_arr().get(0).setInfo(styleBean.maskBgPic.get("subJsonName"));
							templatePreview.setThumb_120(styleBean.maskBgPic.get("subThumb"));
							StyleBean bean = ParseJsonUtils.parseStyleJson(getContext(), templatePreview);
							selectListener.onPreviewClick(templatePreview, bean);
						}
					}
				}
			}
		}
	};
	
	// camera按钮状态监听
	private OnChangeFloatBtnStatus floatBtnStatusListener;
	
	//拼接的UI宽高
	private int viewUIWidth = 0;
	/**
	 * Set by updateLayout (and overwritten by getModeWagWidthHeight in mode 16385); passed to
	 * puzzleView.updateSize and exposed by the getters.
	 */
	private int viewUIHeight = 0;
		
	/**
	 * 悬浮按钮
	 */
	private LinearLayout buttonPanel = null;
	//更换图片按钮
	private ImageButton replaceButton;
	/**
	 * Up and down arrows move the operated segment; their visibility is decided by updateButtons.
	 */
	private ImageButton upButton;
	private ImageButton downButton;
	
	/**
	 * 滚动事件捕获
	 */
	private int lastScrollY = 0;
	/**
	 * Runs on every scroll change, unlike touchListener, which only polls after touches.
	 */
	private CustomScrollView.OnScrollListener scrollListener = new CustomScrollView.OnScrollListener()
	{
		@Override
		public void onScrollChanged(int l, int t, int oldl, int oldt) {
			// 同步长图偏移
			setLongPuzzlesViewScrollY(t);
			// Every scroll step recomputes the floating button position and visibility.
			updateButtons(0);
			lastScrollY = t;
			
			//设置文字偏移
			DrawLabelHelper.getInstance().setTopOffset(t);
			// Redraw after the label helper gets the new offset so text is drawn at the scrolled
			// position.
			puzzleView.refresh();
		}
	};
	/**
	 * 判断是否滚动完成
	 */
	private OnTouchListener touchListener = new OnTouchListener() {
		// Scroll Y seen at the previous poll; two equal readings in a row mean scrolling has
		// stopped.
		private int lastY = 0;
		// Arbitrary message code used only to tell this handler's poll messages apart.
		private int scrollMessage = -9983761;
		//1、实例化一个handler
		Handler handler = new Handler(){
			// Polls the scroll view until it stops moving: each poll compares the current scroll Y
			// with lastY.
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
		
				View scrollView = (View) msg.obj;
				
				//判断消息码
				if(msg.what == scrollMessage){
					//判断处于停止状态
					if(lastY == scrollView.getScrollY()){
						lastY = scrollView.getScrollY();
						// 同步长图偏移
						setLongPuzzlesViewScrollY(lastY);
						//执行相应动作
						updateButtons(0);
						
					}else{
						// Still moving: poll again after 1 ms, record the new Y and hide the
						// buttons (any non-zero argument hides them).
						handler.sendMessageDelayed(handler.obtainMessage(scrollMessage, scrollView), 1);
						lastY = scrollView.getScrollY();
						if (debugEnabled)
							Log.d("JionPuzzlesView221", "onTouch正在滚动 lastY= " + lastY);
						// 同步长图偏移
						setLongPuzzlesViewScrollY(lastY);
						updateButtons(8);
					}
				}
				
			}
		};
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Each MOVE event starts another polling chain, so several chains can run until the
			// view settles.
			if(event.getAction() == MotionEvent.ACTION_MOVE){
				//向消息序列添加一条消息，消息码为scrollMessage
				handler.sendMessageDelayed(handler.obtainMessage(scrollMessage, v), 5);
			}
			//手指离开屏幕后
			if(event.getAction() == MotionEvent.ACTION_UP){
				//向消息序列添加一条消息，消息码为scrollMessage
				handler.sendMessageDelayed(handler.obtainMessage(scrollMessage, v), 5);
			}
			// Returning false leaves the touch to the scroll view itself, so scrolling still
			// works.
			return false;
		}
	};
	
	/**
	 * 边界滑动捕获
	 */
	private CustomScrollView.OnBorderListener borderListener = new CustomScrollView.OnBorderListener() {
		
		//滚动到顶部或底部
		@Override
		public void onTop() {
			// onTop reports true and onBottom false to the float-button listener; onMiddle reports
			// nothing.
			if(floatBtnStatusListener != null)
				floatBtnStatusListener.onScrollBorder(true);
		}
		
		@Override
		public void onBottom() {
			if(floatBtnStatusListener != null)
				floatBtnStatusListener.onScrollBorder(false);
		}
		
		@Override
		public void onMiddle() {
			
		}
	};
	

	/**
	 * Only builds the view tree; no sizes are set until updateLayout runs.
	 */
	public LongPuzzlesFrame(Context context) {
		super(context);
		initViews();
	}
	
	public void setBottomHeight(int bottomHeight) { 
		// Only the first positive value is kept; later calls are ignored once bottomHeight is
		// above zero.
		if (this.bottomHeight <= 0) {
			this.bottomHeight = bottomHeight;
		}
	}
	
	/**
	 * Builds the tree scrollView > contentLayout > (topSpacer, puzzleContainer, bottomSpacer),
	 * with puzzleView, the arrow panel and the page bars layered inside puzzleContainer.
	 */
	private void initViews(){
		//滚动布局
		FrameLayout.LayoutParams scrollParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		scrollParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		scrollView = new CustomScrollView(getContext());
		scrollView.setScrollVelocityY(2);
		scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
		scrollView.setFadingEdgeLength(0);
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setOnBorderTouchListener(borderListener);
		scrollView.setOnScrollListener(scrollListener);
		scrollView.setOnTouchListener(touchListener);
		// Placed at the top centre; updateLayout later sets its width, height and top margin.
		addView(scrollView, scrollParam);
		
		//内容布局
		FrameLayout.LayoutParams contentParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentLayout = new LinearLayout(getContext());
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(contentLayout, contentParam);
		
		//顶部布局用于长图超出一個页面
		LinearLayout.LayoutParams topParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		topSpacer = new View(getContext());
		topSpacer.setClickable(false);
		topSpacer.setVisibility(View.VISIBLE);
		contentLayout.addView(topSpacer, topParam);
		
		
		//图片容器（头尾左右留白间距）
		LinearLayout.LayoutParams containerParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		puzzleContainer = new FrameLayout(getContext());
		// getShowdowWidth returns 0, so the container has no padding and every shadow term in the
		// sizing is zero.
		int margin = getShowdowWidth();
		puzzleContainer.setPadding(margin, margin, margin, margin);
		contentLayout.addView(puzzleContainer, containerParam);
		
		
		/******* 图片 *******/
		//拼接窗口
		FrameLayout.LayoutParams jionViewParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		puzzleView = new LongPuzzlesView(getContext());
		// Added first, so the button panel and page bars added after it are drawn above it.
		puzzleContainer.addView(puzzleView, jionViewParam);
		
	    // 悬浮按钮
	    initArrowButtons();
	    
	    //加减页布局
	    initAddRemoveButtons();
		
	   //底部布局用于长图超出一個页面
		LinearLayout.LayoutParams bottomParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		bottomSpacer = new View(getContext());
		bottomSpacer.setClickable(false);
		bottomSpacer.setVisibility(View.VISIBLE);
		// Added last so it follows puzzleContainer in the vertical column.
		contentLayout.addView(bottomSpacer, bottomParam);
	}
	
	/**加减页布局**/
	private void initAddRemoveButtons(){
		
		/****  减页布局 ****/
		FrameLayout.LayoutParams removeParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(70));
		removeParam.gravity = Gravity.BOTTOM;
		removeLayout = new RelativeLayout(getContext());
		removeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.template_add_remove_line));
		removeLayout.setVisibility(GONE);
		// The bottom gravity is replaced by a top margin in updateLayout, which puts the bar right
		// under the puzzle view.
		puzzleContainer.addView(removeLayout, removeParam);
		
		//减页按钮	
		RelativeLayout.LayoutParams removeButtonParam = new RelativeLayout.LayoutParams(Utils.getRealPixel(37), Utils.getRealPixel(37));
		removeButtonParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		removeButton = new Button(getContext());
		removeButton.setBackgroundResource(R.drawable.template_remove_selector);
		removeLayout.addView(removeButton, removeButtonParam);
		
		//减页监听
		removeLayout.setOnClickListener(pageButtonListener);
		// Bar and button share pageButtonListener, so a tap anywhere on the bar counts.
		removeButton.setOnClickListener(pageButtonListener);
		
		/****  加页布局 ****/
		FrameLayout.LayoutParams addParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(70));
		addParam.gravity = Gravity.BOTTOM;
		addLayout = new RelativeLayout(getContext());
		addLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.template_add_remove_line));
		puzzleContainer.addView(addLayout, addParam);
		addLayout.setVisibility(GONE);
		
		//加页按钮
		RelativeLayout.LayoutParams addButtonParam = new RelativeLayout.LayoutParams(Utils.getRealPixel(37), Utils.getRealPixel(37));
		addButtonParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		addButton = new Button(getContext());
		addButton.setBackgroundResource(R.drawable.template_add_selector);
		addLayout.addView(addButton, addButtonParam);
		
		//加页监听
		addLayout.setOnClickListener(pageButtonListener);
		addButton.setOnClickListener(pageButtonListener);
	}
	
	private int getShowdowWidth() {
		return 0;
	}
	
	
	/**
	 * Used only in mode 16385: fits the first segment alone, by its width/height ratio pic_Size,
	 * into the frame, and never overflows. A tall template (ratio below 1) narrower than the free
	 * area is height-limited, otherwise width-limited. Example with margin 22, frame 1080x1920,
	 * bottomHeight 200, showWidth 54: free ratio 1036/1612 ≈ 0.643; ratio 0.5 gives height 1612
	 * and width 806, ratio 0.75 gives width 1036 and height 1381. A ratio of 0 leaves every value
	 * unchanged.
	 */
	private void getModeWagWidthHeight() {
		int margin = Utils.getRealPixel(22);
		margin = Utils.getRealPixel(22);

				
		int showWidth = 0;
		int showHeight = 0;
		int w1 = 1080;
		if(Utils.getScreenW() >= 1080)
		{
			// Both branches give about 5% of the screen width, e.g. 72 px on a 1440 px screen.
			float ratio = marginRatio * Utils.getScreenW()/w1;
			showWidth = (int)(ratio * w1);
		}else{
			showWidth = (int)(marginRatio * Utils.getScreenW());
		}
		float w_h = puzzleView.getPuzzleDatas().get(0).mPolygonTemplate.pic_Size;
		if(w_h != 0)
		{
			if(w_h < 1)
			{
				if(w_h < ((float)(getWidth() - margin*2)/(getHeight() - bottomHeight - showWidth*2)))
				{
					showHeight = getHeight() - bottomHeight - showWidth*2;
					showWidth = (int)(showHeight * w_h);
				}else{
					showWidth = getWidth() - margin*2;
					showHeight = (int)(showWidth / w_h);
				}
			}else{
				showWidth = getWidth() - margin*2;
				showHeight = (int)(showWidth / w_h);
			}
			this.viewUIWidth = showWidth;
			this.viewUIHeight = showHeight;
			// Resets the overflow decision that updateLayout had just made, so this mode is always
			// centred without spacers.
			overflow = false;
			bottomOffset = 0;
			topOffset = 0;
		}
	}
	
	
	
	// 调整画布大小
	public void updateLayout() {
		// Sizes the whole tree: width from the frame, height from the segment ratios, then
		// overflow, scroll view, column, spacers, container, bars and button panel, in that order;
		// later steps read values written by earlier ones.
		int showdowWidth = getShowdowWidth();		
		int showWidth = 0;
		int w = 1080;
		// showWidth becomes the top spacer height when the content overflows, about 5% of the
		// screen width, e.g. 54 px on a 1080 px screen.
		if (Utils.getScreenW() >= 1080) {
			float ratio = marginRatio * Utils.getScreenW() / w;
			showWidth = (int) (ratio * w);
		} else {
			showWidth = (int) (marginRatio * Utils.getScreenW());
		}
	
		// Uses the measured size, so calling this before the frame is laid out gives zero or
		// negative sizes.
		int contain_width = getWidth();
		int contain_height = getHeight();
		int margin = Utils.getRealPixel(22);

		if(mode == 16388)
			margin = Utils.getRealPixel(22);
		else if(mode == 16387)
			margin = Utils.getRealPixel(22);

		this.viewUIWidth = contain_width - margin * 2 - showdowWidth * 2;
		// Height is the sum of each segment's height at this width.
		this.viewUIHeight = getHeightForWidth(this.viewUIWidth);
		
		int subTextHeight = getSubTextHeight();
		int addTextHeight = getAddTextHeight();
		// Total space needed; example: viewUIHeight 1800 plus showWidth 54, both bars 70 and
		// bottomHeight 200 gives 2194, which overflows a 1920 px frame.
		int height = this.viewUIHeight + showWidth + subTextHeight + addTextHeight + bottomHeight + showdowWidth * 2;
		// When overflowing, the spacers take showWidth above and bottomHeight below so the first
		// and last segments can scroll clear of the edges.
		if(height >= contain_height) {
			topOffset = showWidth;
			bottomOffset = bottomHeight;
			overflow = true;
		}else {
			topOffset = 0;
			bottomOffset = 0;
			overflow = false;
		}
		if (mode == 16385)
		{
			// Overrides the width, height, overflow and offsets computed above.
			getModeWagWidthHeight();
		}
		
		FrameLayout.LayoutParams param_scroll = (FrameLayout.LayoutParams) scrollView.getLayoutParams();
		param_scroll.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		param_scroll.width = this.viewUIWidth + showdowWidth * 2;
		// Overflow: the scroll view fills the frame and its content scrolls. Otherwise it is
		// centred in the space above bottomHeight; example: frame 1920, viewUIHeight 1000, only
		// the add bar 70, bottomHeight 200 gives delta 650, topMargin 325 and height 1070.
		if (overflow) {
			param_scroll.topMargin = 0;
			param_scroll.height = getHeight();
		} else {
			int delta = getHeight() - viewUIHeight - subTextHeight - addTextHeight - bottomHeight - showdowWidth * 2;
			param_scroll.topMargin = delta / 2;
			param_scroll.height = topOffset + viewUIHeight + subTextHeight + addTextHeight + showdowWidth * 2 + bottomOffset;
		}
		scrollView.setLayoutParams(param_scroll);
		
		FrameLayout.LayoutParams container_Param = (FrameLayout.LayoutParams)contentLayout.getLayoutParams();
		container_Param.width = param_scroll.width;
		
		if (overflow) {
			// Uses bottomHeight here; in the overflow case bottomOffset has the same value.
			container_Param.height = topOffset + viewUIHeight + subTextHeight + addTextHeight + showdowWidth * 2 + bottomHeight;
		} else {
			container_Param.height = param_scroll.height;
		}
		contentLayout.setLayoutParams(container_Param);
		
		//调整顶部布局
		LinearLayout.LayoutParams topParam = (LinearLayout.LayoutParams)topSpacer.getLayoutParams();
		topParam.width = container_Param.width;
		topParam.height = topOffset;
		topSpacer.setLayoutParams(topParam);
		
		//调整外层容器尺寸
		LinearLayout.LayoutParams pp = (LinearLayout.LayoutParams)puzzleContainer.getLayoutParams();
		pp.width = container_Param.width;
		// Container height covers the puzzle view plus whichever bars are shown.
		pp.height = viewUIHeight + subTextHeight + addTextHeight + showdowWidth * 2;
		puzzleContainer.setLayoutParams(pp);
		
		//调整内容布局尺寸
		FrameLayout.LayoutParams ll = (FrameLayout.LayoutParams)puzzleView.getLayoutParams();
		ll.gravity = Gravity.TOP;
		ll.gravity = Gravity.CENTER_HORIZONTAL;
		ll.width = this.viewUIWidth;
		ll.height = viewUIHeight;
		puzzleView.setLayoutParams(ll);
		
		// 调整减页布局位置
		if(subTextHeight == 0){
			removeLayout.setVisibility(GONE);
		}else{
			ll = (FrameLayout.LayoutParams)removeLayout.getLayoutParams();
			ll.gravity = Gravity.CENTER_HORIZONTAL;
			ll.width = this.viewUIWidth;
			ll.height = subTextHeight;
			ll.topMargin = this.viewUIHeight;
			removeLayout.setLayoutParams(ll);
			removeLayout.setVisibility(VISIBLE);
		}
		
		//调整加页布局位置
		if(addTextHeight == 0){
			addLayout.setVisibility(GONE);
		}else{
			ll = (FrameLayout.LayoutParams)addLayout.getLayoutParams();
			ll.width = this.viewUIWidth;
			ll.height = addTextHeight;
			ll.topMargin = this.viewUIHeight + subTextHeight;
			addLayout.setVisibility(VISIBLE);
			addLayout.setLayoutParams(ll);
		}
		// 底部布局
		LinearLayout.LayoutParams bottomParam = (LinearLayout.LayoutParams)bottomSpacer.getLayoutParams();
		// ll holds the last layout params assigned above, all of which have width viewUIWidth.
		bottomParam.width = ll.width;
		bottomParam.height = bottomOffset;
		bottomSpacer.setLayoutParams(bottomParam);
		
		// 调整按钮布局
		FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) buttonPanel.getLayoutParams();
		layoutParam.width = LayoutParams.WRAP_CONTENT;
		layoutParam.height = LayoutParams.WRAP_CONTENT;
		layoutParam.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		layoutParam.rightMargin = Utils.getScaledPixel(15);
		layoutParam.bottomMargin = bottomHeight + Utils.getRealPixel(90);
		buttonPanel.setLayoutParams(layoutParam);
		
		//更新窗体尺寸 拖动误差补足
		puzzleView.updateSize(this.viewUIWidth, this.viewUIHeight);
		
		invalidate();
		
		// 计算悬浮按钮位置
		updateButtons(0);
	}
		
	/**
	 * Stacks three 92-pixel buttons (replace, up, down) at the container's right edge, 29 real
	 * pixels apart; all stay invisible until updateButtons shows them.
	 */
	private void initArrowButtons(){
		// 按钮布局
		FrameLayout.LayoutParams lpp = new FrameLayout.LayoutParams(Utils.getScaledPixel(92), LayoutParams.WRAP_CONTENT);
		lpp.gravity = Gravity.RIGHT;
		buttonPanel = new LinearLayout(getContext());
		buttonPanel.setOrientation(LinearLayout.VERTICAL);
		puzzleContainer.addView(buttonPanel, lpp);
		
		//更换图片按钮
		LinearLayout.LayoutParams replacebuton = new LinearLayout.LayoutParams(Utils.getScaledPixel(92), Utils.getScaledPixel(92));
		replaceButton = new ImageButton(getContext());
		replaceButton.setImageResource(R.drawable.template_replace_btn);
		replaceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TongJi.trackEvent("切换通用模板");//切换通用模板
				//通知父布局 切换模板
				if(puzzleView.itemClickListener != null)
					puzzleView.itemClickListener.onImageSelected(null);
				
				PuzzleData beReplacedPuzzleData = puzzleView.getOperatedPuzzleData();
				PuzzleData puzzleData = puzzleView.getPuzzleDatas().get(0);
				// Needs an operated segment and a first segment; otherwise the tap only clears the
				// image selection.
				if(beReplacedPuzzleData != null && puzzleData != null)
				{
					if(selectListener != null)
					{
						int previewHeight = Utils.getRealPixel(333);
						StyleBean sb = puzzleData.styleBean;
						if(sb.maskBgPic != null)
						{
							// The preview height of 333 real pixels is divided by the proportion
							// value; e.g. "0.75" gives 444. An unparsable value leaves 333.
							String scale = sb.maskBgPic.get("proportion");
							if(scale != null)
							{
								try{
									previewHeight = (int)(previewHeight/Float.parseFloat(scale.trim()));
								}catch(Exception e)
								{
									
								}
							}
						}
						TemplatePreview templatePreview = (TemplatePreview) puzzleData.styleBean.templatePreview.clone();
						if (templatePreview != null) {
							templatePreview.setTheme(10);
							templatePreview.setHeight(previewHeight);
							// 设置相关信息
							if(sb.maskBgPic != null && sb.maskBgPic.get("subJsonName") != null)
							{
								String subThumb = sb.maskBgPic.get("subThumb");
								templatePreview.setThumb_120(subThumb);
								templatePreview.setThumb_80(subThumb);
								templatePreview.getRes_arr().get(0).setInfo(sb.maskBgPic.get("subJsonName"));
							}
							
							// Marks the operated segment as the one to replace; the page buttons
							// set this back to null.
							puzzleView.setBeReplacedPuzzleData(beReplacedPuzzleData);
							LongCommonPage common_page = new LongCommonPage(getContext(), templatePreview);
							common_page.setSelectListener(selectListener);
							MainActivity.instance.showOverlayPage(common_page);
							// Hides the floating buttons while the template page is open.
							updateButtons(8);	
						}
					}
				}
			}
		});
		buttonPanel.addView(replaceButton, replacebuton);
		
		//向上移动图片按钮
		LinearLayout.LayoutParams upbutonParam = new LinearLayout.LayoutParams(Utils.getScaledPixel(92), Utils.getScaledPixel(92));
		upbutonParam.topMargin = Utils.getRealPixel(29);
		upButton = new ImageButton(getContext());
		upButton.setImageResource(R.drawable.template_upwnwards_btn);
		upButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//图片向上移动
				if (puzzleView != null) {
					TongJi.trackEvent("向上移");//向上移
					puzzleView.moveOperatedUp();
					updateButtons(0);
				}
			}
		});
		buttonPanel.addView(upButton, upbutonParam);
		
		//向下移动图片按钮
		LinearLayout.LayoutParams downbutonParam = new LinearLayout.LayoutParams(Utils.getScaledPixel(92), Utils.getScaledPixel(92));
		downbutonParam.topMargin = Utils.getRealPixel(29);
		downButton = new ImageButton(getContext());
		downButton.setImageResource(R.drawable.template_downwards_btn);
		downButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//图片向下移动
				if(puzzleView != null){
					TongJi.trackEvent("向下移");//向下移
					puzzleView.moveOperatedDown();
					updateButtons(0);
				}
			}
		});
		buttonPanel.addView(downButton, downbutonParam);
		
		replaceButton.setVisibility(View.INVISIBLE);
		upButton.setVisibility(View.INVISIBLE);
		downButton.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 重新计算按钮位置
	 */
	public void updateButtons(int eventType) {
		// Mode 0 asks puzzleView for the panel position within the visible height (frame minus
		// bottomOffset) and applies its top, size and three visibilities. Any other value
		// collapses the panel to the top and hides all three buttons.
		if (eventType == 0) {
			LongPuzzlesView.BtnPosition p = puzzleView.computeBtnPosition(getHeight() - bottomOffset);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) buttonPanel.getLayoutParams();
			params.topMargin = p.top;
			params.gravity = Gravity.RIGHT;
			params.width = Utils.getScaledPixel(92);
			params.height = p.size;
			buttonPanel.setLayoutParams(params);
			
			replaceButton.setVisibility(p.firstVisibility);
			upButton.setVisibility(p.secondVisibility);
			downButton.setVisibility(p.lastVisibility);
		} else {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) buttonPanel.getLayoutParams();
			params.topMargin = 0;
			params.gravity = Gravity.RIGHT;
			params.width = Utils.getScaledPixel(92);
			params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
			buttonPanel.setLayoutParams(params);
			
			replaceButton.setVisibility(View.GONE);
			upButton.setVisibility(View.GONE);
			downButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 复合图片选择
	 */
	private ThumbItem.Listener selectListener;
	/**
	 * Needed by the add-page bar and the replace button; while it is null both do nothing further.
	 */
	public void setSelectListener(ThumbItem.Listener listener)
	{
		this.selectListener = listener;
	}
	
	/**
	 * 获取当前竖向图片合并的高度
	 */
	public int getHeightForWidth(int width) {
		// Sums width / ratio over all segments; e.g. width 1000 with ratios 0.5 and 2 gives 2000 +
		// 500 = 2500.
		float height = 0;
		for (int i=0; i < puzzleView.getPuzzleDatas().size(); i++) {
			float w_h = puzzleView.getPuzzleDatas().get(i).mPolygonTemplate.pic_Size;
			float h = width / w_h;
			height += h;
		}
		return (int)height;
	}

	/**
	 * 获取生成图片的高度
	 */
	public int getPicHeight() {
		// Same sum as getHeightForWidth but at the output bitmap width; isMemoryTight compares it
		// against 11500.
		float height = 0;
		int width = PuzzleOutputBitmapContant.getOutputSize(9);
		for (int i=0; i < puzzleView.getPuzzleDatas().size(); i++) {
			float w_h = puzzleView.getPuzzleDatas().get(i).mPolygonTemplate.pic_Size;
			float h = width / w_h;
			height += h;
		}
		return (int)height;
	}
	
	//获取减页栏高度
	private int getSubTextHeight(){
		
		// Returns 70 real pixels only with two or more segments, so a single segment cannot be
		// removed.
		if(puzzleView.getPuzzleDatas().size() >= 2){
			return Utils.getRealPixel(70);
		}
		return 0;
	}
	//获取加页栏高度
	private int getAddTextHeight(){
		// Modes 16385 and 16387 never show the add bar; other modes show it until memory is judged
		// tight.
		if( mode != 16385
			&& mode != 16387)
		{
			if(!isMemoryTight()){
				return Utils.getRealPixel(70);
			}
		}
		return 0;
	}
	//判断内存是否紧张
	public boolean isMemoryTight(){
		// Forces collection before reading the heap, and runs on every updateLayout through
		// getAddTextHeight.
		System.gc();
        System.runFinalization();
        System.gc();
		long maxMemory = Runtime.getRuntime().maxMemory()/1024; 
		long currentSize = Runtime.getRuntime().totalMemory()/1024;                            
		// Tight when the output would reach 11500 px high, when there are 15 or more segments, or
		// when the allocated heap passes 82% of the maximum with more than 4 segments; e.g. a
		// 262144 KB maximum gives a threshold of about 214958 KB.
		if( getPicHeight() >= 11500
			|| puzzleView.getPuzzleDatas().size() >= 15
			|| (currentSize > (maxMemory * 8.2f/10) && puzzleView.getPuzzleDatas().size() > 4)
		)
		{
			return true;
		}
		return false;
		
	}
	
	/**
	 * 获取拼接的宽度
	 */
	public int getViewUIWidth() {
		return viewUIWidth;
	}
	
	/**
	 * 获取拼接的高度
	 */
	public int getViewUIHeight() {
		return viewUIHeight;
	}
	
	/**
	 * 获取移动时的左边坐标
	 */
	public int getViewLeft() {
		// Twice the 5% margin, e.g. 108 px on a 1080 px screen.
		return (int) (2 * marginRatio * Utils.getScreenW());
	}
	
	/**
	 * 手动滚动状态屏蔽
	 */
	public void setScroll(boolean isScroll) {
		scrollView.setScroll(isScroll);
	}
	
	/**
	 * 恢复位置
	 */
	public void restoreScroll(boolean isScroll) {
		// With true, scrolls to the current Y again; with false does nothing.
		if (isScroll) {
			int scroller = scrollView.getScrollY();
			scrollView.scrollTo(0, scroller);
		}
	}
	
	/**
	 * 同步长图内容偏移
	 * @param scrollY	
	 */
	private void setLongPuzzlesViewScrollY(int scrollY){
		// The puzzle view's offset is the scroll distance past the top spacer, never negative;
		// e.g. topOffset 54 and scroll 200 give 146, scroll 30 gives 0.
		int target = this.topOffset + getShowdowWidth();
		
		if ( scrollY >= target) {
			puzzleView.scrollOffset = scrollY - target;
		}else {
			puzzleView.scrollOffset = 0;
		}
		
		this.postInvalidate();
	}
	
	/**
	 * 获得滚动控件滚动的y偏移
	 */
	public int getScollViewY () {
		return scrollView.getScrollY();
	}
	
	/**
	 * 设置滚动控件滚动的y偏移
	 * @param y 变动量
	 */
	public void setScollViewY(int y) {
		// Relative move: y is added to the current scroll position.
		int currentY = scrollView.getScrollY();
		scrollView.scrollTo(0, currentY + y);
	}
	
	/**
	 * 是否可以滚动
	 * @param y 步值
	 */
	public boolean canScrollBy(int y) {
		// Returns true when the expected Y passes puzzleView height minus scroll view height; e.g.
		// 3000 - 1920 = 1080, so scrollY 1000 plus 100 gives true.
		int csize = puzzleView.getHeight() - scrollView.getHeight(); // 滚动控件可滚动的距离
		int tempY = scrollView.getScrollY() + y; // 滚动控件预期滚动到达的y轴
		
		return tempY > csize ? true : false;
	}
	
	/**
	 * 长图顶部位置
	 */
	public int getViewTop() {
		int y = 0;
		// Overflow: spacer height minus the scroll distance, so it goes negative once scrolled
		// past. Otherwise: half of the space left beside the centred scroll view.
		if (overflow) {
			y = (int) (marginRatio * Utils.getScreenW()) - scrollView.getScrollY();
		} else {
			y = (getHeight() - scrollView.getHeight() - bottomHeight) / 2;
		}
		return y;
	}
	
	/**
	 * 长图顶部最大位置
	 */
	public int getViewTopMax() {
		return getHeight() - bottomHeight;
	}

	/**
	 * 获取当前文字信息
	 */
	public PolygonTextInfo getSelectedTextInfo() {
		PolygonTextInfo info = null;
		if (puzzleView != null) {
			info = puzzleView.getSelectedTextInfo();
		}
		return info;
	}
	
	/**
	 * 设置PuzzleData
	 */
	public void setPuzzleData(PuzzleData puzzleData) {
		// The mode decides the add bar and the mode 16385 sizing, so call this before
		// updateLayout.
		mode = PuzzleMode.getModeFlag(puzzleData.styleBean.templatePreview.getTheme());
		this.puzzleView.setPuzzleData(puzzleData);
	}
	
	/**
	 * 重置拼图 释放内存
	 */
	public void refreshPuzzle() {
		// 重置界面
		this.puzzleView.onPause();
	}
	
	
	/**
	 * 获取生成的文件
	 */
	public PolygonTemplate getTemplate() {
		return this.puzzleView.getTemplate();
	}

	/**
	 * 悬浮按钮隐藏监听接口
	 */
	public interface OnChangeFloatBtnStatus {
		// 悬浮按钮隐藏监听
		public void onOffsetChanged(boolean hasOffset);
		
		// 边界监听
		public void onScrollBorder(boolean atTop);
	}
	
	/**
	 * 悬浮按钮隐藏监听接口
	 * @param listener
	 */
	public void setChangeFloatBtnStatusListener(OnChangeFloatBtnStatus listener) {
		floatBtnStatusListener = listener;
	}
	
	/**
	 * 设置初始化完成监听
	 * @param listener
	 */
	public void setInitializeListener(LongPuzzlesView.OnInitializeListener listener) {
		puzzleView.setInitializeListener(listener);
	}
	
	/**
	 * 更新camera按钮状态
	 */
	public void updateFloatBtnStatus() {
		// Reports true only when the last layout left a top spacer, i.e. overflow outside mode
		// 16385.
		if (floatBtnStatusListener != null) {
			if (this.topOffset != 0) {
				floatBtnStatusListener.onOffsetChanged(true);
			}else {
				floatBtnStatusListener.onOffsetChanged(false);
			}
		}
	}
	
	/**
	 * 设置点击Item事件
	 * @param listener
	 */
	public void setOnItemClickListener(LongPuzzlesView.OnItemClickListener listener) {
		puzzleView.setOnItemClickListener(listener);
	}
	
	public void setSignatureCallback(SignatureCallback callback) {
		puzzleView.setSignatureCallback(callback);
	}
	
	/**
	 * 设置点击Item事件
	 * @param listener
	 */
	public void setOnTextItemClickListener(LongPuzzlesView.OnTextClickListener listener) {
		puzzleView.setOnTextClickListener(listener);
	}
	
	/**
	 * 更换图片
	 */
	public void applyRotationImg(RotationImg rotationImg) {
		puzzleView.applyImage(rotationImg);
		// Relayout after the image change, because segment ratios and thus heights may differ.
		updateLayout();
	}
	
	/**
	 * 获取当前拼图data
	 */
	public PuzzleData getCurrentPuzzleData() {
		return puzzleView.getCurrentPuzzleData();
	}
	
	/**
	 * 设置签名
	 */
	public void setSinature(String str) {
		puzzleView.setSinature(str);
	}
	
	/**
	 * 设置签名
	 */
	public void setFontPath(String path) {
		puzzleView.setSignature(path);
	}
	
	/**
	 * 设置附加文字
	 */
	public void setBackgroundPath(String path) {
		puzzleView.setAddText(path);
	}
	
	/**
	 * 选中图片旋转90度
	 */
	public void clearSelection() {
		puzzleView.releaseSelectedImage();
	}
	
	/**
	 *获取点击图片的滤镜效果
	 */
	public int getSelectImageEffectAlph() {
		return puzzleView.getSelectImageEffectAlph();
	}
	
	/**
	 *回收滤镜效果的图片
	 */
	public void recycle() {
		puzzleView.applyEffectsToAllImages();
	}
	/**
	 * 滤镜选中标记
	 */
	public void setCurrentIndex(int currentIndex)
	{
		puzzleView.setSelectedEffectIndex(currentIndex);
	}
	
	/**
	 * 设置滤镜效果
	 */
	public void setImageEffectAlph(int alph) {
		puzzleView.setImageEffectAlph(alph);
	}
	
	/**
	 * 替换图片
	 * @param path
	 * @param bitmap
	 */
	public void replaceImage(int id, String path, Bitmap bitmap) {
		puzzleView.setQrCodeBitmap(id, path, bitmap);
	}
	
	/**
	 * 设置名片内容
	 * @param id
	 * @param cardlist
	 */
	public void setCardList(int id, List<CardInfo> cardlist, int type) {
		puzzleView.setCardOptions(id, cardlist, type);
	}
	
	/**
	 * 设置是否长按旋转画面效果
	 * 
	 * @param isdown
	 *            是否长按
	 */
	public void setIsCanDown(boolean isdown) {
		puzzleView.setIsCanDown(isdown);
	}
	
	/**拼图界面释放时暂停拼图**/
	public void pausePuzzle(){
		// Only calls rotateSelectedImageLeft on the puzzle view; no other pause work happens here.
		puzzleView.rotateSelectedImageLeft();
	}
	
	/**拼图界面重新回到前台时重置拼图**/
	public void resumePuzzle(){
		// Only calls rotateSelectedImageRight on the puzzle view.
		puzzleView.rotateSelectedImageRight();
	}
	
	/**获取拼图**/
	public Bitmap getPuzzleBitmap(){
		return puzzleView.createMixBitmap();
	}
	
	/**释放拼图缓存图片**/
	public void refreshBitmaps() {
		puzzleView.recycleBitmapCache();
	}
		
	public void release() {
		// Drops the float-button listener, detaches the add bar and button listeners and clears
		// the field, then releases the puzzle view.
		floatBtnStatusListener = null;
		addLayout.setOnClickListener(null);
		addButton.setOnClickListener(null);
		pageButtonListener = null;
		puzzleView.release();
	}
	
	
	//自定义拦截事件
	private boolean interceptEvent = false;
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean event = false;
		// While interceptEvent is set every touch is taken by this frame, so the scroll view and
		// puzzle view receive none.
		if(interceptEvent){
			event = interceptEvent;
		}else{
			event = super.onInterceptTouchEvent(ev);
		}
		return event;
	}
	/**设置拦截事件**/
	public void setInterceptEv(boolean isInteceptEvent){
		this.interceptEvent = isInteceptEvent;
	}
	
	/**刷新滚动位置**/
	public void refreshScrollState(){
		// Redraws the puzzle view with its current scrollOffset without changing the layout.
		puzzleView.refresh();
	}
}
