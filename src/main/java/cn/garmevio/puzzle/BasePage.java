/*
 * Abstract base for a puzzle editing page: it builds two overlaid toolbar rows of icon-and-label
 * buttons inside contentLayout and animates between them. Subclasses supply initComponents, which
 * must create contentLayout and set clickListener before buildFirstRow and buildSecondRow run,
 * since both read those fields as they add buttons. playSwitchAnimation needs both rows built. It
 * keeps ready, showingFirstSet and slideWidth as shared state so that one switch runs at a time
 * and each accepted call reverses direction. The remaining members are default hooks and drawable
 * ids that subclasses may use or override.
 */
package cn.garmevio.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.jane.R;
import cn.garmevio.textPage.TextInfo;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.TimerFactory;
import cn.garmevio.utils.Utils;
import com.nostra13.universalimageloader.core.imageaware.ImageViewX;

public abstract class BasePage extends FrameLayout
{
	/**
	 * Host-side hooks for a page; no method shown in this class calls them.
	 */
	public interface Callback
	{
		boolean canProceed(); //能继续？

		void onStateChanged(boolean enable_btn);

		String onImageProcessed(Bitmap bitmap, String name);

		void onResult(String path);
	}

	/**
	 * Container that both toolbar rows are added to. Nothing here assigns it, so a subclass must
	 * set it before either build method runs or those methods throw a NullPointerException.
	 */
	protected FrameLayout contentLayout;
	protected LinearLayout firstRow;
	protected LinearLayout secondRow;
	protected LinearLayout secondRowContent;
	protected LinearLayout toolRow;
	protected BtnLayout addBtn;
	protected BtnLayout templateBtn;
	protected BtnLayout colorBtn;
	protected BtnLayout labelBtn;
	protected BtnLayout textBtn;
	protected BtnLayout backBtn;
	protected BtnLayout signatureBtn;
	protected TimerFactory timerFactory;
	protected Context context = null;
	/**
	 * Shared listener given to each toolbar button as it is built; assigning it afterwards does
	 * not reach buttons already made.
	 */
	protected OnClickListener clickListener = null;
	/**
	 * False while a switch animation runs. playSwitchAnimation ignores calls until the final
	 * animation's end listener sets it back to true.
	 */
	protected boolean ready = true;
	/**
	 * Says which row the page is switching to. It is flipped at the start of each switch, before
	 * that switch's animations finish.
	 */
	protected boolean showingFirstSet = true;
	/**
	 * Distance the tool row slides. It stays -1 until a switch reads toolRow's width, and is then
	 * kept.
	 */
	float slideWidth = -1;
	public boolean initialized;

	/**
	 * Only this constructor calls initComponents, and it does so before the context field,
	 * initFlags and initResources run. Code there therefore sees context as null and the
	 * background id arrays and timerFactory unset, though getContext() already works because super
	 * has run. Pages built through the other two constructors never get initComponents called
	 * here.
	 */
	public BasePage(Context context)
	{
		super(context);
		this.initComponents();
		this.context = context;
		initFlags();
		this.initResources();
	}

	public BasePage(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
		this.context = context;
		initFlags();
		this.initResources();
	}

	public BasePage(Context context, AttributeSet attributeSet, int val)
	{
		super(context, attributeSet, val);
		this.context = context;
		initFlags();
		this.initResources();
	}

	/**
	 * Each array holds three drawable ids for one colour, filled by initResources in this order:
	 * the base background, then the a_hover variant, then the hover variant.
	 */
	public int[] orangeBgIds;
	public int[] whiteBgIds;
	public int[] greenBgIds;
	public int[] redBgIds;
	public int[] magentaBgIds;
	public int[] fBgIds;

	public void initResources()
	{
		orangeBgIds = new int[]{R.drawable.choose_effect_button_bg_o, R.drawable.choose_effect_button_o_all_hover, R.drawable.choose_effect_button_o_hover};
		greenBgIds = new int[]{R.drawable.choose_effect_button_bg_g, R.drawable.choose_effect_button_bg_g_a_hover, R.drawable.choose_effect_button_bg_g_hover};
		fBgIds = new int[]{R.drawable.choose_effect_button_bg_f, R.drawable.choose_effect_button_bg_f_a_hover, R.drawable.choose_effect_button_bg_f_hover};
		redBgIds = new int[]{R.drawable.choose_effect_button_bg_r, R.drawable.choose_effect_button_bg_r_a_hover, R.drawable.choose_effect_button_bg_r_hover};
		magentaBgIds = new int[]{R.drawable.choose_effect_button_bg_m, R.drawable.choose_effect_button_bg_m_a_hover, R.drawable.choose_effect_button_bg_m_hover};
		whiteBgIds = new int[]{R.drawable.choose_effect_button_bg_w, R.drawable.choose_effect_button_bg_w_a_hover, R.drawable.choose_effect_button_bg_w_hover};
		timerFactory = new TimerFactory();
	}

	/**
	 * Default size of zero, for subclasses that do not report a measured UI size.
	 */
	public int getViewUIWidth()
	{
		return 0;

	}

	public int getViewUIHeight()
	{
		return 0;
	}

	//初始页面
	public abstract void initComponents();

	protected void initFlags()
	{
		initialized = true;
	}

	public void getTemplate()
	{
	}

	/**
	 * The width left after three buttons of width w is split 106:176:176:106 (sum 564) into left
	 * margin, two gaps and right margin. With a 1080 px screen and w of 150, free space is 630,
	 * leftPadding is (int)(630/564*106)=118 and each gap is (int)(630/564*176)=196, so the row
	 * uses 1078 px.
	 */
	protected void buildFirstRow()
	{
		int w = ShareData.scalePixel(83);
		int h = ShareData.scalePixel(83);
		int fw = 106;
		int sw = 176;
		int leftPadding = 0;
		int rightPadding = 0;
		{
			leftPadding = (int) ((Utils.getScreenW() - w * 3) / 564.0f * fw);
			sw = (int) ((Utils.getScreenW() - w * 3) / 564.0f * sw);
		}
		// rightPadding starts at 0, so the right margin equals the left one.
		rightPadding += leftPadding;
		FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, ShareData.scalePixel(83));
		firstRow = new LinearLayout(getContext());
		firstRow.setOrientation(LinearLayout.HORIZONTAL);
		contentLayout.addView(firstRow, layoutParams);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// The template and colour buttons sit in toolRow, while the add button goes straight into
		// firstRow. This lets the switch slide toolRow away and fade the add button on its own.
		toolRow = new LinearLayout(getContext());
		toolRow.setGravity(Gravity.CENTER);
		toolRow.setOrientation(LinearLayout.HORIZONTAL);
		firstRow.addView(toolRow, lp);

		// 模板按钮
		templateBtn = new BtnLayout(getContext());
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.MATCH_PARENT);
		lp1.leftMargin = leftPadding;

		templateBtn.setIconRes(R.drawable.puzzles_template_btn);
		templateBtn.setLabel("模板");
		templateBtn.setOnClickListener(clickListener);
		toolRow.addView(templateBtn, lp1);

		// 颜色按钮
		colorBtn = new BtnLayout(getContext());
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.MATCH_PARENT);
		lp2.leftMargin = sw;
		colorBtn.setIconRes(R.drawable.puzzles_color_btn);
		colorBtn.setLabel("背景");
		colorBtn.setOnClickListener(clickListener); // 修改背景
		toolRow.addView(colorBtn, lp2);

		// 添加按钮
		addBtn = new BtnLayout(getContext());
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.MATCH_PARENT);
		lp3.leftMargin = sw;
		lp3.rightMargin = rightPadding;
		addBtn.setIconRes(R.drawable.puzzle_edit_add_selector);
		addBtn.setLabel("添加");
		addBtn.setOnClickListener(clickListener);
		firstRow.addView(addBtn, lp3);
	}

	/**
	 * Four buttons split the free width 55:48:48:48:55 (sum 254). With a 1080 px screen and w of
	 * 150, free space is 480, leftPadding is (int)(480/254*55)=103 and each gap is
	 * (int)(480/254*48)=90, so the row uses 1076 px. The back button's right margin reuses
	 * leftPadding.
	 */
	protected void buildSecondRow()
	{
		int w = ShareData.scalePixel(83);
		int h = ShareData.scalePixel(83);
		int fw = 55;
		int sw = 48;
		int leftPadding = 0;
		int rightPadding = 0;
		leftPadding = (int) ((Utils.getScreenW() - w * 4) / 254.0f * fw);
		sw = (int) ((Utils.getScreenW() - w * 4) / 254.0f * sw);
		FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, h);
		secondRow = new LinearLayout(getContext());
		secondRow.setOrientation(LinearLayout.HORIZONTAL);
		contentLayout.addView(secondRow, layoutParams);

		// All four second-row buttons live in secondRowContent, so the switch animation moves and
		// fades them as one block.
		secondRowContent = new LinearLayout(getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		secondRowContent.setGravity(Gravity.CENTER);
		secondRowContent.setOrientation(LinearLayout.HORIZONTAL);
		secondRow.addView(secondRowContent, lp);

		// 文本按钮
		textBtn = new BtnLayout(getContext());
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.MATCH_PARENT);
		lp1.leftMargin = leftPadding;
		textBtn.setIconRes(R.drawable.puzzle_edit_add_text_selector);
		textBtn.setLabel("文本");
		textBtn.setOnClickListener(clickListener);
		secondRowContent.addView(textBtn, lp1);

		// 签名按钮
		signatureBtn = new BtnLayout(getContext());
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.MATCH_PARENT);
		lp2.leftMargin = sw;
		signatureBtn.setIconRes(R.drawable.puzzle_edit_add_signature_selector);
		signatureBtn.setLabel("签名");
		signatureBtn.setOnClickListener(clickListener);
		secondRowContent.addView(signatureBtn, lp2);

		// 标签按钮
		labelBtn = new BtnLayout(getContext());
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.MATCH_PARENT);
		lp3.leftMargin = sw;
		labelBtn.setIconRes(R.drawable.puzzle_edit_add_label_selector);
		labelBtn.setLabel("标签");
		labelBtn.setOnClickListener(clickListener);
		secondRowContent.addView(labelBtn, lp3);

		//返回按钮
		backBtn = new BtnLayout(getContext());
		LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.MATCH_PARENT);
		lp4.leftMargin = sw;
		lp4.rightMargin = leftPadding;
		backBtn.setIconRes(R.drawable.puzzle_edit_add_back_selector);
		// A null label hides the text, leaving the back button icon-only.
		backBtn.setLabel(null);
		backBtn.setOnClickListener(clickListener);
		secondRowContent.addView(backBtn, lp4);

		// The row starts hidden; playSwitchAnimation makes it visible at the first switch.
		secondRow.setVisibility(GONE);
	}

	protected void playSwitchAnimation()
	{
		// If toolRow has not been laid out yet, its width is 0, so slideWidth stays non-positive
		// and is read again on the next call.
		if(slideWidth <= 0) slideWidth = toolRow.getWidth();

		if(ready)
		{
			ready = false;
			// Both rows overlap in contentLayout, and both are made visible so the outgoing and
			// incoming sets can animate at the same time.
			firstRow.setVisibility(VISIBLE);
			secondRow.setVisibility(VISIBLE);

			// 切换到第二行
			if(showingFirstSet)
			{
				// Forward timeline: the add button fades out over 0–350 ms and the back button
				// fades in over 175–525 ms. At the same time toolRow slides left by slideWidth
				// over 0–350 ms, and secondRowContent slides and fades in over 175–525 ms. That
				// last animation's end re-enables ready.
				showingFirstSet = false;

				Animation animation = new AlphaAnimation(1, 0);
				animation.setDuration(350);
				animation.setStartOffset(0);
				// fillAfter holds the faded state until the end listener takes the button out of
				// layout.
				animation.setFillAfter(true);
				animation.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{
						addBtn.setVisibility(VISIBLE);
					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						addBtn.setVisibility(GONE);
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{
					}
				});
				addBtn.startAnimation(animation);

				animation = new AlphaAnimation(0, 1);
				animation.setDuration(350);
				// Offset by half the duration, so the incoming button overlaps the second half of
				// the outgoing fade.
				animation.setStartOffset(175);
				animation.setFillAfter(true);
				animation.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{
						backBtn.setVisibility(VISIBLE);
					}

					@Override
					public void onAnimationEnd(Animation animation)
					{

					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{
						backBtn.setVisibility(VISIBLE);
					}
				});
				backBtn.startAnimation(animation);

				TranslateAnimation translateAnimation = new TranslateAnimation(0, -slideWidth, 0, 0);
				translateAnimation.setDuration(350);
				translateAnimation.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{
						toolRow.setVisibility(VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{

					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						// toolRow is taken out of layout only after it has slid fully off, so it
						// keeps its space during the move.
						toolRow.setVisibility(GONE);
					}
				});
				toolRow.startAnimation(translateAnimation);

				AnimationSet animationSet = new AnimationSet(true);

				animation = new AlphaAnimation(0, 1);
				animation.setDuration(350);
				animation.setFillAfter(true);

				// The block starts a quarter of slideWidth to the right; with slideWidth 600 it
				// enters from 150 px and settles at 0.
				translateAnimation = new TranslateAnimation(slideWidth / 2.0f / 2.0f, 0, 0, 0);
				translateAnimation.setDuration(350);
				translateAnimation.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{
						secondRowContent.setVisibility(VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{

					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						secondRowContent.setVisibility(VISIBLE);
						// This is the last forward animation to end, so ready is restored here.
						ready = true;
					}
				});

				animationSet.addAnimation(translateAnimation);
				animationSet.addAnimation(animation);
				animationSet.setStartOffset(175);
				secondRowContent.startAnimation(animationSet);
			}
			else
			{
				// Reverse timeline: the back button fades out over 0–350 ms and the add button
				// fades in over 175–525 ms. secondRowContent slides right by half of slideWidth
				// while fading out over 0–350 ms. toolRow slides back from -slideWidth over
				// 175–525 ms, and its end restores ready.
				showingFirstSet = true;

				Animation animation = new AlphaAnimation(1, 0);
				animation.setDuration(350);
				animation.setStartOffset(0);
				animation.setFillAfter(true);
				animation.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{
						backBtn.setVisibility(VISIBLE);
					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						backBtn.setVisibility(GONE);
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{

					}
				});
				backBtn.startAnimation(animation);

				animation = new AlphaAnimation(0, 1);
				animation.setDuration(350);
				animation.setStartOffset(175);
				animation.setFillAfter(true);
				animation.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{
						addBtn.setVisibility(VISIBLE);
					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						addBtn.setVisibility(VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{

					}
				});
				addBtn.startAnimation(animation);

				AnimationSet animationSet = new AnimationSet(true);

				animation = new AlphaAnimation(1, 0);
				animation.setDuration(350);
				animation.setFillAfter(true);

				TranslateAnimation translateAnimation = new TranslateAnimation(0, slideWidth / 2.0f, 0, 0);
				translateAnimation.setDuration(350);
				translateAnimation.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{
						secondRowContent.setVisibility(VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{

					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						// secondRowContent is hidden once it has slid out; the secondRow frame
						// itself stays visible.
						secondRowContent.setVisibility(GONE);
					}
				});
				animationSet.addAnimation(translateAnimation);
				animationSet.addAnimation(animation);
				animationSet.setStartOffset(0);
				secondRowContent.startAnimation(animationSet);

				translateAnimation = new TranslateAnimation(-slideWidth, 0, 0, 0);
				translateAnimation.setDuration(350);
				translateAnimation.setStartOffset(175);
				translateAnimation.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{
						toolRow.setVisibility(VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{

					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						toolRow.setVisibility(VISIBLE);
						// This is the last reverse animation to end, so ready is restored here.
						ready = true;
					}
				});
				toolRow.startAnimation(translateAnimation);
			}
		}
	}

	public abstract boolean checkState();

	/** Redraws the page's collage; pages that hold one override it. */
	public void refreshPage()
	{
	}

	/**
	 * Empty default hooks that subclasses may override.
	 */
	public void onResetPage()
	{
	}

	public void onDestroyPage()
	{

	}

	/**
	 * Button tile: a hidden square background image under a centred vertical box that holds the
	 * icon above a small white label.
	 */
	class BtnLayout extends FrameLayout
	{
		public ImageView bgImage;
		public ImageViewX iconView;
		private LinearLayout contentBox;
		private TextView labelView;

		/**
		 * The constructor is private, but the enclosing page can still call it because this is an
		 * inner class of BasePage. Each instance is tied to the page that creates it.
		 */
		private BtnLayout(Context context)
		{
			super(context);
			initViews();
		}

		public void setIconRes(@DrawableRes int resId)
		{
			// Replaces the placeholder icon set in initViews.
			iconView.setImageDrawable(getContext().getResources().getDrawable(resId));
		}

		public void setLabel(CharSequence label)
		{
			// Null hides the label view entirely instead of showing empty text, so the icon sits
			// alone in the box.
			if(label == null)
			{
				labelView.setVisibility(GONE);
			}
			else
			{
				labelView.setVisibility(VISIBLE);
				labelView.setText(label);
			}
		}

		private void initViews()
		{
			bgImage = new ImageView(getContext());
			LayoutParams layoutParams = new LayoutParams(ShareData.scalePixel(83), ShareData.scalePixel(83));
			bgImage.setImageResource(R.drawable.photosplicechoosebg);
			layoutParams.gravity = Gravity.CENTER;
			// Hidden by default; nothing in this class shows it, so a page that wants it visible
			// has to toggle bgImage itself.
			bgImage.setVisibility(View.GONE);
			addView(bgImage, layoutParams);

			contentBox = new LinearLayout(getContext());
			layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER;
			contentBox.setOrientation(LinearLayout.VERTICAL);
			contentBox.setGravity(Gravity.CENTER_HORIZONTAL);
			addView(contentBox, layoutParams);

			// icon
			iconView = new ImageViewX(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// This placeholder icon and the label text below are overwritten by setIconRes and
			// setLabel in the build methods.
			iconView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.puzzle_edit_add_selector));
			contentBox.addView(iconView, lp);

			// text
			lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			labelView = new TextView(getContext());
			labelView.setText("模板");
			labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			labelView.setTextColor(0xFFFFFFFF);
			contentBox.addView(labelView, lp);
		}
	}

	/**
	 * No-op by default; a page that reports polygon and text selection overrides it.
	 */
	public void setJpOpenETListener(OpenJpETInterface listener)
	{
	}

	/**
	 * Listener for ready, polygon-selection and text-selection events; the base class only stubs
	 * its setter.
	 */
	public interface OpenJpETInterface
	{
		void onReady();

		void onPolygonSelected(int id, PolygonTemplate polygonModel, Rect rect);

		void onTextSelected(TextInfo info, ShapeEx shapeEx, int itemID);
	}
}
