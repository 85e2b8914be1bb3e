package cn.garmevio.business.puzzle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.jane.R;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.puzzle.MemoryTextInfo;
import cn.garmevio.puzzle.PolygonTemplate;
import cn.garmevio.puzzle.WatermatkEditText;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.textPage.OnInputListener;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.transitions.SlibTransAnimation;
import cn.garmevio.ui.ElasticHorizontalScrollView;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.CircleButtonV2;
import com.nostra13.universalimageloader.core.imageaware.ImageViewX;
import cn.garmevio.widget.RelativeLayoutX;
import java.util.ArrayList;
import java.util.Calendar;

public class BusinessPuzzlesPage extends FrameLayout implements IPage
{
	/**
	 * Used as the XqBitmapManager tag released in onClose.
	 */
	private String className = getClass().getName();
	// 拼图的类型
	private int pageType;
	// 当前的模块
	private BasePage currentPage;

	// contentLayout为顶部栏, bottomLayout为顶部栏下方的内容区域
	private RelativeLayoutX contentLayout;
	private FrameLayout bottomLayout;

	private FrameLayout bottomFrame;
	private LinearLayout backgroundLayout;
	private LinearLayout bottomBarLayout;
	private ImageView exitImage;
	private ElasticHorizontalScrollView scrollView;

	private TextView previewText;

	// 顶部栏的组件
	private ImageViewX backButton;
	private ImageViewX confirmButton;
	private TextView titleText;
	private Context context;

	private final int pageId;
	private String[][] stringValues;

	private WatermatkEditText textEditor;
	private RelativeLayout textInputLayout;
	OnInputListener inputListener;

	private boolean isJionReady;

	private View.OnClickListener clickListener;

	private ArrayList<CircleButtonV2> colorButtons;
	private ArrayList<CircleButtonV2> colorButtons2;

	private CircleButtonV2 colorButton;
	private CircleButtonV2.OnCkickInterface colorClickListener;
	private CircleButtonV2.OnCkickInterface colorClickListener2;
	private int colorIndex;

	private int[] colorImageIds;
	private int[] colorHoverDrawables;

	private int[] textureDrawables;
	private int[] textureHoverDrawables;

	private LinearLayout colorBarLayout;
	private LinearLayout colorRowOne;
	private LinearLayout colorRowTwo;
	private LinearLayout colorRowThree;

	private Bitmap backgroundBitmap2;
	private float[][] floatValues;
	private ColorAndWenliTask colorTask;

	public boolean isSaving;
	private boolean isInitialized;

	private boolean isAnimating;
	private Handler mainHandler;

	Calendar calendar;

	/**
	 * This is static and shared by every instance. It holds the top bar height and must be set by
	 * parseTemplateData before initViews uses it.
	 */
	public static int defaultTextState = 0;
	public static int defaultSelectState = 0;

	/**
	 * This equals the polygon page type tested in handleBack.
	 */
	public static int pageType2 = 0x04001;

	@Override
	public boolean handleBack()
	{
		cn.garmevio.puzzle.TextTempInfo.isEditing = false;
		boolean result = false;
		boolean inTransition = false;
		// The casts below assume currentPage is a PolygonPage for 0x04001 and a JionPage for
		// 0x04003. Any other pairing throws ClassCastException.
		if(pageType == 0x04001)
		{
			PolygonPage can = (PolygonPage)currentPage;
			inTransition = can.isInEffectMode();
		}
		else if(pageType == 0x04003)
		{
			JionPage can = (JionPage)currentPage;
			inTransition = can.isInAnimation();
		}

		// The checks run from the topmost layer down. The colour popup goes first, then the
		// sub-page's own mode, then text input, then the preview dialog. While isAnimating is set,
		// back is always consumed, even if the popup is already hidden.
		if(isAnimating)
		{
			if(backgroundLayout.getVisibility() == View.VISIBLE)
			{

				SlibTransAnimation.animateHide(backgroundLayout, 100, new Animation.AnimationListener()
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
						isAnimating = false;
						bottomFrame.setVisibility(View.GONE);
						// 动画结束之后再回收内存
						mainHandler.post(new Runnable()
						{

							@Override
							public void run()
							{
								recycleBitmaps();
							}
						});

					}
				});
			}
			result = true;
		}
		else if(inTransition)
		{
			if(pageType == 0x4001)
			{
				((PolygonPage)currentPage).hideEffectMenu();
			}
			else if(pageType == 0x04003)
			{
				((JionPage)currentPage).closeEditPanel();
			}
			result = true;
		}
		else if(textInputLayout.getVisibility() == View.VISIBLE)
		{
			textInputLayout.setVisibility(View.GONE);

			// 模版拼图隐藏键盘恢复之前的状态
			if(pageType == 0x04001)
			{
				((PolygonPage)this.currentPage).animateBoardShift();
			}
			else if(pageType == 0x04003 && isJionReady)
			{
				((JionPage)this.currentPage).animateFrameToText();
			}

			// The editor's background bitmaps are dropped along with the text layer.
			recycleBitmaps();
			textEditor.setBackgroundBitmap((Bitmap)null, (Bitmap)null);
			hideKeyboard();
			result = true;
		}
		else if(previewLayout.getVisibility() == View.VISIBLE)
		{
			// Closing the preview dialog marks the page as initialised.
			isInitialized = true;
			previewLayout.setVisibility(View.GONE);
			recycleBitmaps();
			result = true;
		}
		else
		{
			// Only this branch leaves result false, so the caller handles back. If template is
			// null, nothing is remembered.
			if(template != null)
			{

				cn.garmevio.puzzle.TextTempInfo.lastPath = template.waterColor;
				// The list is cleared first so it holds only the texts of the template being left.
				cn.garmevio.puzzle.TextTempInfo.memoryTexts.clear();
				int count = template.textInfos.size();
				for(int i = 0; i < count; i++)
				{
					String autoStr = template.textInfos.get(i).autoStr;
					String SaveStr = template.textInfos.get(i).saveStr;
					String saveTextAlign = template.textInfos.get(i).saveTextAlign;
					String Font = template.textInfos.get(i).Font;
					String FontColor = template.textInfos.get(i).FontColor;
					float DefaultSize = template.textInfos.get(i).DefaultSize;
					boolean isSizeChenged = template.textInfos.get(i).isSizeChenged;

					MemoryTextInfo textInfo = new MemoryTextInfo();
					textInfo.text = SaveStr;
					textInfo.textAlign = saveTextAlign;
					textInfo.font = Font;
					textInfo.fontColor = FontColor;
					textInfo.fontSize = DefaultSize;
					textInfo.isSizeChanged = isSizeChenged;
					Boolean isUserName = template.textInfos.get(i).isUserName;
					// 用户名单独保存
					if(SaveStr != null && !autoStr.equals(SaveStr) && !SaveStr.equals(""))
					{
						// isUserName is a Boolean unboxed here, so a null value throws
						// NullPointerException. The user name goes only to currentText, and the
						// last matching entry wins.
						if(isUserName)
						{
							cn.garmevio.puzzle.TextTempInfo.currentText = SaveStr;
						}
						else
						{
							cn.garmevio.puzzle.TextTempInfo.memoryTexts.add(textInfo);
						}
					}
				}
			}

		}
		return result;
	}

	@Override
	public boolean onActivityDestroyed()
	{
		return false;
	}

	@Override
	public boolean onActivityPaused()
	{
		return false;
	}

	@Override
	public boolean onActivityResumed()
	{
		return false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	@Override
	public boolean onActivityStarted()
	{
		return false;
	}

	@Override
	public boolean onActivityStopped()
	{
		return false;
	}

	@Override
	public void onClose()
	{
		// The drawable is detached before its bitmap is recycled, so the view never draws a
		// recycled bitmap.
		this.setBackgroundDrawable(null);

		if(this.backgroundBitmap2 != null && !this.backgroundBitmap2.isRecycled())
		{
			this.backgroundBitmap2.recycle();
			this.backgroundBitmap2 = null;
		}

		if(this.contentLayout != null)
		{
			this.contentLayout.setBackgroundDrawable(null);
		}

		// 先释放自己布局的资源
		if(this.bottomLayout != null)
		{
			this.bottomLayout.removeAllViews();
		}

		// cancel(true) runs after this page's own views are removed and before the sub-page is
		// touched, matching the release order noted here.
		if(this.colorTask != null)
		{
			this.colorTask.cancel(true);
			this.colorTask = null;
		}
		// 再释放别的模块的资源
		if(this.currentPage != null)
		{
			this.currentPage.isValid();
		}

		recycleBitmaps();
		this.currentPage = null;

		// This releases bitmaps registered under className, which is the runtime class name, so a
		// subclass uses its own tag.
		XqBitmapManager.releaseByTag(this.className, true);

		System.gc();
	}

	@Override
	public void onRestore()
	{
	}

	// 解析模板数据
	private void parseTemplateData()
	{
		// ShareData must be initialised before getRealPixel is used. The context must be an
		// Activity or the cast throws.
		ShareData.initData((Activity)this.getContext());
		// 顶部栏的高度
		defaultTextState = ShareData.getRealPixel(90);
		// 解析数值表
		String[] qList = numericRows;
		// Column count comes from the first row only, so every row needs at least one entry and no
		// more fields than row 0. A longer row throws ArrayIndexOutOfBoundsException and a shorter
		// one leaves trailing zeros. Fields split on either an ASCII comma or a full-width comma,
		// so "1,2，3" parses to {1, 2, 3}.
		float[][] floatMatrix = new float[qList.length][qList[0].split("(,)|(，)").length];
		for(int i = 0; i < qList.length; i++)
		{
			String[] qL = qList[i].split("(,)|(，)");
			for(int j = 0; j < qL.length; j++)
			{
				floatMatrix[i][j] = Float.parseFloat(qL[j]);
			}
		}
		this.floatValues = floatMatrix;
		// 解析字符串表
		String[] qList2 = blendModeNames;
		// Same shape rule as the numeric table: the width is fixed by row 0, and cells missing
		// from shorter rows stay null.
		String[][] floatMatrixs = new String[qList2.length][qList2[0].split("(,)|(，)").length];
		for(int i = 0; i < qList2.length; i++)
		{
			String[] qL = qList2[i].split("(,)|(，)");
			for(int j = 0; j < qL.length; j++)
			{
				floatMatrixs[i][j] = (qL[j]);
			}
		}
		this.stringValues = floatMatrixs;
	}

	private String[] numericRows;
	private String[] blendModeNames;

	/**
	 * 初始化各个功能模块,把所有的控件和控件事件都初始化
	 */
	private void initViews()
	{
		XqBitmapManager.listAllBitmaps(false);
		TongJi.trackEvent("拼图制作");
		// 顶部导航栏
		{
			// 初始化背景图片,保存一份bitmap以便回收
			this.backgroundBitmap2 = BitmapFactory.decodeResource(this.getResources(), R.drawable.puzzle_bg);
			this.setBackgroundDrawable(new BitmapDrawable(this.backgroundBitmap2));

			// 顶部栏的背景
			contentLayout = new RelativeLayoutX(this.getContext());
			BitmapDrawable bitmapDrawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.main_topbar_bg_fill));
			// The fill repeats across the width instead of stretching.
			bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
			contentLayout.setBackgroundDrawable(bitmapDrawable);
			LayoutParams lParams = new LayoutParams(LayoutParams.MATCH_PARENT, defaultTextState);
			lParams.gravity = Gravity.LEFT | Gravity.TOP;
			this.contentLayout.setLayoutParams(lParams);
			this.addView(contentLayout);

			// 顶部栏各个部件的初始化
			this.backButton = new ImageViewX(this.getContext());
			this.backButton.setImageResource(R.drawable.puzzles_cancel_btn);
			RelativeLayout.LayoutParams pa = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			pa.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			pa.leftMargin = ShareData.getRealPixel(10);
			pa.topMargin = ShareData.getRealPixel(3);
			this.backButton.setLayoutParams(pa);
			this.contentLayout.addView(backButton);
			// The listener fields are read at this moment. clickListener, inputListener,
			// colorClickListener and colorClickListener2 must be assigned before initViews, or the
			// views get no handler.
			backButton.setOnClickListener(this.clickListener);

			// 标题
			this.titleText = new TextView(this.getContext());
			this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			this.titleText.setTextColor(Color.WHITE);
			RelativeLayout.LayoutParams pa2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			pa2.addRule(RelativeLayout.CENTER_IN_PARENT);
			pa2.addRule(RelativeLayout.CENTER_VERTICAL);
			this.titleText.setLayoutParams(pa2);
			titleText.setText("Jane/简·拼");
			this.contentLayout.addView(titleText);

			this.confirmButton = new ImageViewX(this.getContext());
			this.confirmButton.setId(101);
			this.confirmButton.setImageResource(R.drawable.puzzles_ok_btn);

			RelativeLayout.LayoutParams pa3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			pa3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			pa3.rightMargin = ShareData.getRealPixel(15);
			pa3.topMargin = ShareData.getRealPixel(3);
			this.confirmButton.setLayoutParams(pa3);
			this.contentLayout.addView(confirmButton);
			this.confirmButton.setOnClickListener(this.clickListener);
		}

		// 顶部栏下方的内容区域
		{
			this.bottomLayout = new FrameLayout(this.getContext());
			// The content area fills the screen below the top bar. With a 1920px screen and a
			// 135px bar it is 1785px tall, offset down by 135px.
			LayoutParams bParams = new LayoutParams(ShareData.screenWidth, ShareData.screenHeight - defaultTextState);
			bParams.gravity = Gravity.LEFT | Gravity.TOP;
			bParams.topMargin = defaultTextState;
			bottomLayout.setLayoutParams(bParams);
			this.addView(this.bottomLayout);
		}

		// Children added later draw on top. The stacking is content area, text input layer, colour
		// popup frame, then the preview dialog as the topmost layer.
		LayoutParams uParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// 文字输入层
		{
			textInputLayout = new RelativeLayout(this.getContext());
			textInputLayout.setOnClickListener(this.clickListener);
			textInputLayout.setVisibility(View.GONE);
			this.addView(textInputLayout, uParams);

			RelativeLayout.LayoutParams textInputParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			textInputParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			textEditor = new WatermatkEditText(this.getContext());
			textEditor.setId(1001);
			textEditor.setOnInputListener(this.inputListener);
			textInputLayout.addView(textEditor, textInputParams);
		}

		// 主要用来控制颜色弹窗
		{
			bottomFrame = new FrameLayout(this.getContext());
			LayoutParams uParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			bottomFrame.setVisibility(View.GONE);
			bottomFrame.setOnClickListener(this.clickListener);
			this.addView(bottomFrame, uParam);
		}

		// 主要用来显示背景颜色的控件
		{
			backgroundLayout = new LinearLayout(this.getContext());
			LayoutParams lParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lParam.gravity = Gravity.BOTTOM;
			// 1 is LinearLayout.VERTICAL.
			backgroundLayout.setOrientation(1);
			backgroundLayout.setVisibility(View.GONE);
			bottomFrame.addView(backgroundLayout, lParam);

			// 顶部图片
			{
				ImageView topImage = new ImageView(getContext());
				LinearLayout.LayoutParams t = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				topImage.setImageResource(R.drawable.choose_bgcolor_top);
				topImage.setScaleType(ScaleType.FIT_XY);
				backgroundLayout.addView(topImage, t);
			}

			// 收起按钮
			{
				bottomBarLayout = new LinearLayout(getContext());
				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lParams.gravity = Gravity.CENTER;
				bottomBarLayout.setOrientation(1);
				backgroundLayout.addView(bottomBarLayout, lParams);
				bottomBarLayout.setOnClickListener(this.clickListener);
				{
					exitImage = new ImageView(getContext());
					LinearLayout.LayoutParams pL = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					exitImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					exitImage.setImageResource(R.drawable.exit_back_down);
					bottomBarLayout.addView(exitImage, pL);
				}
				// 背景颜色的中间的选择按钮部分
				{
					{
						ImageView downImage = new ImageView(getContext());
						LinearLayout.LayoutParams t = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						downImage.setImageResource(R.drawable.choose_bg_color_center);
						downImage.setScaleType(ScaleType.FIT_XY);
						backgroundLayout.addView(downImage, t);
					}

					colorBarLayout = new LinearLayout(getContext());
					colorBarLayout.setOrientation(1);
					LinearLayout.LayoutParams gParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					gParams.gravity = Gravity.CENTER_VERTICAL;
					// 拦截点击，避免关闭弹窗
					colorBarLayout.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
						}
					});
					backgroundLayout.addView(colorBarLayout, gParams);

					LinearLayout.LayoutParams rowParams1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					rowParams1.gravity = Gravity.CENTER_HORIZONTAL;
					colorRowOne = new LinearLayout(getContext());
					colorBarLayout.addView(colorRowOne, rowParams1);

					LinearLayout.LayoutParams rowParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					rowParams2.gravity = Gravity.CENTER_HORIZONTAL;
					colorRowTwo = new LinearLayout(getContext());
					colorBarLayout.addView(colorRowTwo, rowParams2);

					LinearLayout.LayoutParams rowParams3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					rowParams3.gravity = Gravity.CENTER_HORIZONTAL;
					colorRowThree = new LinearLayout(getContext());
					colorBarLayout.addView(colorRowThree, rowParams3);

					// 颜色按钮分三行排列
					LayoutParams buttonParams = new LayoutParams(Utils.getScreenWidth() / 7, Utils.getScreenWidth() / 7);
					colorButtons = new ArrayList<>();
					// colorHoverDrawables must be at least as long as colorImageIds. Each button's
					// id is its index.
					for(int i = 0; i < colorImageIds.length; i++)
					{
						colorButton = new CircleButtonV2(this.getContext(), colorImageIds[i], colorHoverDrawables[i]);
						colorButton.setId(i);
						colorButtons.add(colorButton);
						// Indices 0–5 go to row one (six buttons), 6–10 to row two (five) and
						// 11–16 to row three (six). A button at index 17 or above is created and
						// listed but placed in no row.
						if(i >= 0 && i < 6)
						{
							colorRowOne.addView(colorButton, buttonParams);
						}
						else if(i >= 6 && i < 11)
						{
							colorRowTwo.addView(colorButton, buttonParams);
						}
						else if(i >= 11 && i < 17)
						{
							colorRowThree.addView(colorButton, buttonParams);
						}
						colorButton.setOnclickInterface(colorClickListener2);
					}
				}
			}

			// 底部图片
			{
				ImageView downImage = new ImageView(getContext());
				LinearLayout.LayoutParams t = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				downImage.setScaleType(ScaleType.FIT_XY);
				downImage.setImageResource(R.drawable.choose_bg_color_down);
				backgroundLayout.addView(downImage, t);
			}

			// 纹理按钮的横向滚动列表
			{
				scrollView = new ElasticHorizontalScrollView(getContext());
				LinearLayout.LayoutParams t = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
				scrollView.setHorizontalScrollBarEnabled(false);
				backgroundLayout.addView(scrollView, t);
				{
					LinearLayout contentLayout2 = new LinearLayout(getContext());
					LinearLayout.LayoutParams pl2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					// 0 is LinearLayout.HORIZONTAL, so the texture buttons line up in one
					// scrolling row.
					contentLayout2.setOrientation(0);
					scrollView.addView(contentLayout2, pl2);
					scrollView.setChildLayout(contentLayout2);
					{
						// 纹理按钮根据资源个数生成
						colorButtons2 = new ArrayList<CircleButtonV2>();
						// textureHoverDrawables must be at least as long as textureDrawables.
						for(int i = 0; i < textureDrawables.length; i++)
						{
							{
								LinearLayout.LayoutParams lParams2 = new LinearLayout.LayoutParams(Utils.getScreenWidth() / 7, Utils.getScreenWidth() / 7);
								CircleButtonV2 dd = new CircleButtonV2(this.getContext(), textureDrawables[i], textureHoverDrawables[i]);
								dd.setId(i);
								colorButtons2.add(dd);
								// The first button gets half a button of left margin and the last
								// gets the same on the right, e.g. 77px each on a 1080px screen.
								// With only one texture, only the left margin is applied.
								if(i == 0)
								{
									lParams2.leftMargin = ((Utils.getScreenWidth() / 7) / 2);
								}
								else if(i == textureDrawables.length - 1)
								{
									lParams2.rightMargin = ((Utils.getScreenWidth() / 7) / 2);
								}
								dd.setOnclickInterface(colorClickListener);
								contentLayout2.addView(dd, lParams2);
							}
						}
					}
				}

			}

		}

		// 提示对话框
		{
			LayoutParams pParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			previewLayout = new RelativeLayout(this.getContext());
			// Even a null listener makes the overlay clickable, so touches do not reach the views
			// underneath while it is shown.
			previewLayout.setOnClickListener(null);
			previewLayout.setVisibility(View.GONE);
			addView(previewLayout, pParams);
			{
				// The dialog is 0.81 × 0.63 of screen width, split into a 0.48 body and a 0.15
				// button row. On a 1080px screen that is 874 × 680, with 518 + 162 and two 437px
				// buttons.
				RelativeLayout.LayoutParams lParamsLayout = new RelativeLayout.LayoutParams((int)(Utils.getScreenWidth() * 0.81), (int)(Utils.getScreenWidth() * 0.63));
				lParamsLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

				{
					// This local shadows the field. this.previewLayout is the full-screen overlay
					// and this one is the centred box.
					RelativeLayout previewLayout = new RelativeLayout(getContext());
					this.previewLayout.addView(previewLayout, lParamsLayout);

					{
						RelativeLayout.LayoutParams bg = new RelativeLayout.LayoutParams((int)(Utils.getScreenWidth() * 0.81), (int)(Utils.getScreenWidth() * 0.48));
						RelativeLayout previewAddLayout = new RelativeLayout(getContext());
						previewAddLayout.setBackgroundResource(R.drawable.choosepreviewautotextbg);
						previewAddLayout.setId(1001);
						previewLayout.addView(previewAddLayout, bg);
						{
							RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							pp.addRule(RelativeLayout.CENTER_IN_PARENT);
							previewText = new TextView(getContext());
							previewText.setTextColor(Color.WHITE);
							previewAddLayout.addView(previewText, pp);
						}
					}
					{
						RelativeLayout.LayoutParams bg = new RelativeLayout.LayoutParams((int)(Utils.getScreenWidth() * 0.81), (int)(Utils.getScreenWidth() * 0.15));
						// The rule resolves id 1001 among siblings in this box only, so the
						// editor's matching id in another parent does not clash.
						bg.addRule(RelativeLayout.BELOW, 1001);
						LinearLayout previewCenterLayout = new LinearLayout(getContext());
						previewCenterLayout.setOrientation(0);
						previewLayout.addView(previewCenterLayout, bg);
						{
							LinearLayout.LayoutParams bg2 = new LinearLayout.LayoutParams((int)(Utils.getScreenWidth() * 0.405), LayoutParams.MATCH_PARENT);
							previewCancelButton = new RelativeLayout(getContext());
							previewCancelButton.setOnClickListener(this.clickListener);
							previewCancelButton.setBackgroundResource(R.drawable.choosepreviewsharealertviewcancelbg);
							previewCancelButton.setId(1002);
							previewCenterLayout.addView(previewCancelButton, bg2);
							{
								RelativeLayout.LayoutParams bg3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								bg3.addRule(RelativeLayout.CENTER_IN_PARENT);
								previewCancelText = new TextView(getContext());
								previewCancelText.setTextColor(Color.WHITE);
								previewCancelButton.addView(previewCancelText, bg3);
							}
						}
						{
							LinearLayout.LayoutParams bg2 = new LinearLayout.LayoutParams((int)(Utils.getScreenWidth() * 0.405), LayoutParams.MATCH_PARENT);
							panelLayout = new RelativeLayout(getContext());
							panelLayout.setOnClickListener(this.clickListener);
							panelLayout.setBackgroundResource(R.drawable.choosepreviewsharealertviewsurebg);
							panelLayout.setId(1003);
							previewCenterLayout.addView(panelLayout, bg2);
							{
								RelativeLayout.LayoutParams bg3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								bg3.addRule(RelativeLayout.CENTER_IN_PARENT);
								hintView = new TextView(getContext());
								hintView.setTextColor(Color.WHITE);
								panelLayout.addView(hintView, bg3);
							}
						}
					}

				}
			}
		}

	}

	/**
	 * Requires initViews to have run, since backButton is created there.
	 */
	public void setCancelBtnRes()
	{
		backButton.setImageResource(R.drawable.puzzles_beauty_cancel_btn);
		PLog.verbose("startby", "setCanclBtnRes() --OK");
	}
	private PolygonTemplate template;

	private RelativeLayout previewLayout;
	private TextView hintView;
	private TextView previewCancelText;
	private RelativeLayout previewCancelButton;
	private RelativeLayout panelLayout;
}
