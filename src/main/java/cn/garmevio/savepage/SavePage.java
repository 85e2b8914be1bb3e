/*
 * Builds the screen that appears after a photo is saved. loadPhoto decodes the saved file
 * downscaled to fit between the top bar, the bottom controls and an optional ad bar, then calls
 * buildLayout, which creates every view in code. One click listener routes all taps. Share icons
 * go through shareTo into a lazily created ShareManager2, whose shareCallback reads
 * pendingShareType, pendingIntegral and isQzoneShare set at click time. Joining an activity runs a
 * login chain and then a worker thread that writes a resized share copy with saveShareImage and
 * posts the publish page back through the handler. releaseBitmaps runs before the back, home and
 * add-text exits so the recycled preview is no longer attached to its view.
 */
package cn.garmevio.savepage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.DraftBox.DraftBoxData;
import cn.garmevio.ImageBrowserPage.ImageBrowserPage;
import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Configure;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.download.MainAdBusyResource;
import cn.garmevio.exception.LeakWatcher;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.imagecore.ImageUtils2Java;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jsonBean.AdData;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.login2.LoginBiz;
import cn.garmevio.login2.entity.BeautyIdToPocoIdInfo;
import cn.garmevio.myShare.CircleManager;
import cn.garmevio.myShare.HomeLoginPage;
import cn.garmevio.myShare.OnShareLoginListener;
import cn.garmevio.myShare.ShareManager2;
import cn.garmevio.pagePublishAct.ActTopicData;
import cn.garmevio.pagePublishAct.PublishActPage;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.puzzle.TextTempInfo;
import cn.garmevio.puzzle.label.DrawLabelHelper;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.userCenterPage.UserIntegralManager;
import cn.garmevio.utils.AssertManagerUtils;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.ScreenCutUtils;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.AlertDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IPage so the host can drive it with close, resume and activity-result callbacks; none
 * of its back or key hooks consume events.
 */
public class SavePage extends RelativeLayout implements IPage {

	/**
	 * Stays 0 until loadPhoto sets it; buildLayout reads it for the top bar height and the photo
	 * area's top margin, so loadPhoto has to run first.
	 */
	private int topBarHeight = 0;
	/**
	 * Space reserved below the preview for the bottom controls, set to 404 real pixels in
	 * loadPhoto and used in both the photo area margin and the max photo height.
	 */
	private int photoAreaHeight;
	/**
	 * Height reserved for the ad bar; it can be nonzero while hasAdBar is false (debug mode with
	 * no ad), which leaves an empty band.
	 */
	private int adBarHeight;

	private RelativeLayout topBar;
	private ImageButton backButton;
	private LinearLayout titleLayout;
	private ImageView saveIcon;
	private TextView savedLabel;
	private ImageButton homeButton;

	private ImageView photoView;
	/**
	 * Downscaled preview decoded by loadPhoto, in RGB_565 to halve memory; owned by this page and
	 * recycled in releaseBitmaps.
	 */
	private Bitmap photoBitmap = null;
	private Bitmap backupBitmap = null;

	private ItemView addTextItem;
	private ItemView uploadItem;
	private ItemView joinActItem;
	private ItemView themeItem;

	private ImageButton shareButton;
	private TextView shareLabel;

	private String photoPath;
	private float photoScale;
	private StyleBean styleBean;

	/**
	 * Pixel size of the scaled preview, used as the exact size of photoView; it stays 0 if
	 * decoding returned null.
	 */
	private int imageWidth;
	private int imageHeight;

	/**
	 * Bounds the preview must fit in, computed in loadPhoto from the screen size minus the
	 * reserved bars.
	 */
	private int maxPhotoWidth;
	private int maxPhotoHeight;

	/**
	 * Chooses which browser page openPhotoBrowser opens.
	 */
	private boolean isTallPhoto = false;

	/**
	 * Package-visible so LoginFailedTask can reach it through its page reference.
	 */
	Context context = null;
	private AdData adData = null;
	private boolean hasAdBar = false;//判断是否有广告条

	/**
	 * Only stores the context; no views exist until loadPhoto calls buildLayout.
	 */
	public SavePage(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Creates the whole view tree. It reads topBarHeight, photoAreaHeight, adBarHeight,
	 * imageWidth, imageHeight, photoBitmap and hasAdBar, so those have to be filled in by
	 * loadPhoto before this runs.
	 */
	public void buildLayout() {

		TongJi.trackEvent("保存界面");

		// When the app was started from a known package source, the visit is also counted under
		// that source's own event name.
		if (MainActivity.instance.packageSource != null && (!MainActivity.instance.packageSource.isEmpty())) {
			TongJi.trackEvent(MainActivity.instance.packageSource + "/保存");
			PLog.verbose("startby",MainActivity.instance.packageSource + "/保存");
		}
		Utils.setLayerType(this, "LAYER_TYPE_SOFTWARE");

		this.setBackgroundResource(R.drawable.puzzle_bg);

		//top bar:
		topBar = new RelativeLayout(this.getContext());
		// The top bar background tile is repeated horizontally only, so it stretches across any
		// screen width at its natural height.
		BitmapDrawable bd = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(),
				R.drawable.main_topbar_bg_fill));
		bd.setTileModeX(Shader.TileMode.REPEAT);
		topBar.setBackgroundDrawable(bd);
		RelativeLayout.LayoutParams topBarParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, this.topBarHeight);
		topBarParams.addRule(ALIGN_PARENT_TOP);
		topBar.setId(1);
		topBar.setLayoutParams(topBarParams);
		this.addView(topBar);

		backButton = new ImageButton(this.getContext());
		backButton.setButtonImage(R.drawable.main_topbar_back_out, R.drawable.main_topbar_back_over);
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativeLayoutParams.leftMargin = ShareData.scaleSize(10);
		relativeLayoutParams.topMargin = ShareData.scaleSize(3);
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backButton.setLayoutParams(relativeLayoutParams);
		topBar.addView(backButton);
		backButton.setOnClickListener(clickListener);

		titleLayout = new LinearLayout(this.getContext());
		titleLayout.setGravity(Gravity.CENTER);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		titleLayout.setLayoutParams(linearLayoutParams);
		topBar.addView(titleLayout);

		saveIcon = new ImageView(this.getContext());
		saveIcon.setId(1);
		saveIcon.setImageResource(R.drawable.shareview_save_over);
		relativeLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		relativeLayoutParams.rightMargin = Utils.getRealPixel(20);
		saveIcon.setLayoutParams(relativeLayoutParams);
		titleLayout.addView(saveIcon);

		savedLabel = new TextView(this.getContext());
		savedLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		savedLabel.setTextColor(Color.WHITE);
		savedLabel.setText("已保存");
		relativeLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		savedLabel.setLayoutParams(relativeLayoutParams);
		titleLayout.addView(savedLabel);

		homeButton = new ImageButton(this.getContext());
		homeButton.setButtonImage(R.drawable.shareview_home_normal, R.drawable.shareview_home_highlight);
		relativeLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativeLayoutParams.rightMargin = ShareData.scaleSize(15);
		relativeLayoutParams.topMargin = ShareData.scaleSize(3);
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		homeButton.setLayoutParams(relativeLayoutParams);
		topBar.addView(homeButton);
		homeButton.setOnClickListener(clickListener);


		int gap = Utils.getRealPixel(40);//gap between the photo area and the buttons area

		// The photo area fills the page minus margins: the top margin clears the top bar plus 20,
		// and the bottom margin clears the controls, the ad band and another 20, so the preview is
		// centered in what is left.
		RelativeLayout.LayoutParams photoAreaParams = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		photoAreaParams.topMargin = topBarHeight + Utils.getRealPixel(20);
		photoAreaParams.bottomMargin = photoAreaHeight + adBarHeight + Utils.getRealPixel(20);
		RelativeLayout photoArea = new RelativeLayout(this.getContext());
		this.addView(photoArea, photoAreaParams);

		// photoView is sized exactly to the scaled bitmap and centered, so FIT_CENTER draws it at
		// 1:1 with no further scaling.
		RelativeLayout.LayoutParams aspectparams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
		photoView = new ImageView(this.getContext());
		aspectparams.addRule(RelativeLayout.CENTER_IN_PARENT);
		photoView.setImageBitmap(photoBitmap);
		photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		photoView.setOnClickListener(clickListener);

		photoArea.addView(photoView, aspectparams);


		//Two bars at bottom
		RelativeLayout.LayoutParams controlBarsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Vertical stack pinned to the bottom: action buttons, share hint row, share icons and,
		// when present, the ad bar, in that order.
		LinearLayout ctlBars = new LinearLayout(this.getContext());
		ctlBars.setOrientation(LinearLayout.VERTICAL);
		ctlBars.setId(3);
		controlBarsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		this.addView(ctlBars, controlBarsParams); // add bars collection to root layout

		//buttons bar added to collection
		LinearLayout.LayoutParams buttonsBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				Utils.getRealPixel(83) + gap);
		buttonsBarParams.bottomMargin = gap;
		LinearLayout buttonsBar = new LinearLayout(this.getContext());
		buttonsBar.setPadding(Utils.getRealPixel(40), 0, Utils.getRealPixel(40), 0);
		buttonsBar.setOrientation(LinearLayout.HORIZONTAL);
		buttonsBar.setGravity(Gravity.CENTER_VERTICAL);
		buttonsBar.setId(4);
		ctlBars.addView(buttonsBar, buttonsBarParams);

		//********** 左边的按钮 ************
		linearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

		LinearLayout addAndJoinItems = new LinearLayout(this.getContext());
		addAndJoinItems.setOrientation(LinearLayout.HORIZONTAL);
		addAndJoinItems.setGravity(Gravity.CENTER);
		buttonsBar.addView(addAndJoinItems, linearLayoutParams);

		//参加活动
		linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Only this item is built with an icon; items built with false leave their icon field
		// null.
		joinActItem = new ItemView(this.getContext(), true);
		joinActItem.icon.setButtonImage(R.drawable.join_act_icon, R.drawable.join_act_icon);
		joinActItem.label.setText("参加活动");
		joinActItem.setOnClickListener(clickListener);
		addAndJoinItems.addView(joinActItem, linearLayoutParams);

		//添加文字
		linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		addTextItem = new ItemView(this.getContext(), false);
		addTextItem.label.setText("添加文字");
		addTextItem.setOnClickListener(clickListener);
		addAndJoinItems.addView(addTextItem, linearLayoutParams);

		//上传至作品集
		linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		uploadItem = new ItemView(this.getContext(), false);
		uploadItem.label.setText("上传至作品集");
		uploadItem.setOnClickListener(clickListener);
		// Hidden with GONE, so it takes no space and cannot be tapped unless made visible.
		uploadItem.setVisibility(View.GONE);
		addAndJoinItems.addView(uploadItem, linearLayoutParams);

		// INVISIBLE rather than GONE keeps the join item's space, so the other items stay in the
		// same place whether or not an activity is open.
		if (Configure.isActivityOpen()) {
			joinActItem.setVisibility(View.VISIBLE);
		} else {
			joinActItem.setVisibility(View.INVISIBLE);
		}
		//*****************************

		//***********    分享title    ***********************
		LinearLayout.LayoutParams shareTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout shareTitle = new LinearLayout(this.getContext());
		shareTitleParams.leftMargin = Utils.getRealPixel(40);
		shareTitleParams.rightMargin = Utils.getRealPixel(40);
		shareTitleParams.bottomMargin = gap;
		shareTitle.setOrientation(LinearLayout.HORIZONTAL);
		shareTitle.setGravity(Gravity.CENTER_VERTICAL);
		ctlBars.addView(shareTitle, shareTitleParams);
		LinearLayout.LayoutParams shareTitleChildparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		TextView shareTip = new TextView(this.getContext());
		shareTip.setText("从这里分享，画质更好哦");
		shareTip.setTextColor(0xffd1c6c9);
		shareTip.setTextSize(12);
		shareTitle.addView(shareTip, shareTitleChildparams);

		shareTitleChildparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		shareTitleChildparams.leftMargin = Utils.getRealPixel(5);
		shareTitleChildparams.rightMargin = Utils.getRealPixel(5);
		shareTitleChildparams.gravity = Gravity.CENTER_VERTICAL;
		ImageView shareLeftTip = new ImageView(this.getContext());
		shareLeftTip.setImageResource(R.drawable.arrow_down);
		shareLeftTip.setScaleType(ImageView.ScaleType.FIT_XY);
		shareTitle.addView(shareLeftTip, shareTitleChildparams);

		//水平线
		shareTitleChildparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ImageView shareRightTip = new ImageView(this.getContext());
		shareRightTip.setImageResource(R.drawable.setting_line);
		// Divider line drawn at 20% opacity (alpha 51 of 255).
		shareRightTip.setAlpha((int) (255 * 0.2));
		shareRightTip.setScaleType(ImageView.ScaleType.FIT_XY);
		shareTitle.addView(shareRightTip, shareTitleChildparams);
		//************************************

		//分享的按钮
		LinearLayout.LayoutParams shareIconsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout shareIcons = new LinearLayout(this.getContext());
		shareIconsParams.leftMargin = Utils.getRealPixel(20);
		shareIconsParams.rightMargin = Utils.getRealPixel(20);
		shareIconsParams.bottomMargin = gap;
		shareIcons.setOrientation(LinearLayout.HORIZONTAL);
		shareIcons.setGravity(Gravity.CENTER_VERTICAL);
		ctlBars.addView(shareIcons, shareIconsParams);
		//分享到在一起
		LinearLayout.LayoutParams iconItemParams = new LinearLayout.LayoutParams(Utils.getRealPixel(92),
				Utils.getRealPixel(92));
		iconItemParams.leftMargin = Utils.getRealPixel(14);
		iconItemParams.rightMargin = Utils.getRealPixel(14);
		iconItemParams.weight = 1;
		circleShareButton = new ImageButton(this.context);
		circleShareButton.setOnClickListener(clickListener);
		circleShareButton.setButtonImage(R.drawable.timeline_share_zaiyiqi_icon, R.drawable.timeline_share_zaiyiqi_pressed_icon);
		shareIcons.addView(circleShareButton, iconItemParams);
		// 分享到朋友圈
		iconItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		iconItemParams.leftMargin = Utils.getRealPixel(14);
		iconItemParams.rightMargin = Utils.getRealPixel(14);
		iconItemParams.weight = 1;
		momentsButton = new ImageButton(this.context);
		momentsButton.setOnClickListener(clickListener);
		momentsButton.setButtonImage(R.drawable.friends, R.drawable.friendshover);
		shareIcons.addView(momentsButton, iconItemParams);

		// 分享到微信
		iconItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		iconItemParams.leftMargin = Utils.getRealPixel(14);
		iconItemParams.rightMargin = Utils.getRealPixel(14);
		iconItemParams.weight = 1;
		wechatButton = new ImageButton(this.context);
		wechatButton.setOnClickListener(clickListener);
		wechatButton.setButtonImage(R.drawable.weixin, R.drawable.weixinhover);
		shareIcons.addView(wechatButton, iconItemParams);

		// 分享到微博
		iconItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		iconItemParams.leftMargin = Utils.getRealPixel(14);
		iconItemParams.rightMargin = Utils.getRealPixel(14);
		iconItemParams.weight = 1;
		weiboButton = new ImageButton(this.context);
		weiboButton.setOnClickListener(clickListener);
		// Only the fourth and fifth share icons get the long-press listener.
		weiboButton.setOnLongClickListener(longClickListener);
		weiboButton.setButtonImage(R.drawable.weibo, R.drawable.weibohover);
		shareIcons.addView(weiboButton, iconItemParams);

		// 分享到qq空间
		iconItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		iconItemParams.weight = 1;
		iconItemParams.leftMargin = Utils.getRealPixel(14);
		iconItemParams.rightMargin = Utils.getRealPixel(14);
		qzoneButton = new ImageButton(this.context);
		qzoneButton.setOnClickListener(clickListener);
		qzoneButton.setOnLongClickListener(longClickListener);
		qzoneButton.setButtonImage(R.drawable.qzone, R.drawable.qzonehover);
		shareIcons.addView(qzoneButton, iconItemParams);

		// The ad bar is created only when loadPhoto found the ad picture on disk; otherwise adBar
		// stays null and adViewCallback does nothing.
		if (hasAdBar) {
			LinearLayout.LayoutParams adBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			adBar = new SaveAdvBar(this.getContext());
			adBar.setId(555);
			adBar.setOnCallBackListener(adViewCallback);
			adBar.initView();
			ctlBars.addView(adBar, adBarParams); //add bars collection to root layout
		}
	}

	/**
	 * Ignores null or empty URLs; a value containing "http" is counted as a network hit, and
	 * anything else is tracked as a plain event name.
	 */
	private void reportUrl(String url) {
		if (url != null && url.length() > 0 && !url.equals("")) {
			if (url.contains("http"))//网络
			{
				TongJi.addHttpCount(url);
			} else {
				TongJi.trackSimpleEvent(url);
			}
		}
	}

	/**
	 * Entry point for the page: stores the inputs, sizes the reserved areas, decides whether there
	 * is an ad bar, decodes and scales the photo, then builds the layout. If the file at photoPath
	 * does not exist, nothing is decoded or built and the page stays empty.
	 */
	public void loadPhoto(String photoPath, float photoScale, StyleBean styleBean) {

		this.photoPath = photoPath;
		this.photoScale = photoScale;
		this.styleBean = styleBean;
		// The context has to be an Activity here; any other Context makes the cast throw
		// ClassCastException.
		ShareData.initScreenInfo((Activity) this.getContext());
		topBarHeight = ShareData.scaleSize(74);
		photoAreaHeight = Utils.getRealPixel(404);

		adData = MainAdBusyResource.getInstance().getAd("share");
		// The ad bar is shown only when the "share" ad has a non-empty picture path that exists on
		// disk.
		if (adData != null && adData.pic != null && adData.pic.length() > 0 && !adData.pic.equals("")) {
			File mFile = new File(adData.pic);
			if (mFile.exists())
			{
				adBarHeight = ShareData.scaleSize(83);
				hasAdBar = true;
			}
			else
			{
				adBarHeight = 0;
				hasAdBar = false;
			}
		} else {
			// In debug mode the ad height is reserved even without an ad, but no bar is built.
			if (Configure.isDebugMode()) {
				adBarHeight = ShareData.scaleSize(83);
				hasAdBar = false;
			} else {
				adBarHeight = 0;
				hasAdBar = false;
			}
		}

		// The preview may use 85% of the screen width and whatever height remains after the bottom
		// controls, the top bar, the ad band and a 40-pixel gap.
		maxPhotoWidth = (int) (Utils.getScreenW() * 0.85);
		maxPhotoHeight = Utils.getScreenH() - photoAreaHeight - topBarHeight - adBarHeight - Utils.getRealPixel(40);
		if (new File(photoPath).exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// First pass reads only the image dimensions, without allocating pixels.
			options.inJustDecodeBounds = true;
			int rawSize = maxPhotoWidth > maxPhotoHeight ? maxPhotoWidth : maxPhotoHeight;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			BitmapFactory.decodeFile(photoPath, options);
			int ow = options.outWidth;
			int oh = options.outHeight;
			// Integer division of the longer side by the larger bound. For example, 4000 / 1200
			// gives 3, which BitmapFactory rounds down to the power of two 2; any result of 0 or 1
			// means no subsampling.
			options.inSampleSize = (ow > oh ? ow : oh) / rawSize;
			options.inJustDecodeBounds = false;
			photoBitmap = BitmapFactory.decodeFile(photoPath, options);
			if (photoBitmap != null && !photoBitmap.isRecycled()) {
				int bitmapWidth = photoBitmap.getWidth();
				int bitmapHeight = photoBitmap.getHeight();
				// Takes the smaller of the two scale factors so the result fits both bounds. For
				// example, a 2000x1500 decode with bounds 900x1200 gives min(0.45, 0.8) = 0.45, so
				// the preview is 900x675.
				float ratio = maxPhotoWidth / (float) bitmapWidth < maxPhotoHeight / (float) bitmapHeight
						? maxPhotoWidth / (float) bitmapWidth : maxPhotoHeight / (float) bitmapHeight;
				Matrix matrix = new Matrix();
				matrix.setScale(ratio, ratio);
				// Keeps a reference to the full decode so it can be recycled once the scaled copy
				// exists.
				Bitmap tmpBitmap = photoBitmap;
				photoBitmap = BitmapFactoryUtils.createScaledBitmap(tmpBitmap, ratio, matrix, Bitmap.Config.RGB_565);
				imageWidth = photoBitmap.getWidth();
				imageHeight = photoBitmap.getHeight();
				if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
					tmpBitmap.recycle();
					tmpBitmap = null;
				}
			}
			// Marked tall when the image's height-to-width ratio is larger than the screen's. A
			// 900x675 preview on a 1080x1920 screen gives 0.75 against 1.78, so it is not tall;
			// with zero sizes the ratio is NaN and the result is false.
			if ((float) Utils.getScreenH() / (float) Utils.getScreenW() < (float) imageHeight / (float) imageWidth) {
				isTallPhoto = true;
			} else {
				isTallPhoto = false;
			}
			buildLayout();
			// Starts the page timing that onClose ends.
			ThirdStatistics.onPageStart(context,"保存成功后");
		}
	}

	/**
	 * Rounded action button with an optional icon and a label; it dims itself while pressed.
	 */
	class ItemView extends LinearLayout {

		public ImageButton icon;
		public TextView label;
		private boolean hasIcon = true;

		public ItemView(Context context, boolean hasIcon) {

			super(context);
			// Set before initView because initView reads it to decide whether to create the icon.
			this.hasIcon = hasIcon;
			initView(context);
		}

		private void initView(Context context) {

			this.setBackgroundResource(R.drawable.savepage_btn_bg);
			this.setPadding(Utils.getRealPixel(40), Utils.getRealPixel(20), Utils.getRealPixel(40), Utils.getRealPixel(20));
			this.setGravity(Gravity.CENTER);
			this.setClickable(true);

			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(Utils.getRealPixel(42), Utils.getRealPixel(42));
			if (hasIcon) {
				icon = new ImageButton(context);
				this.addView(icon, iconParams);
			}

			LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The label is only pushed right when there is an icon in front of it.
			if (hasIcon) {
				labelParams.leftMargin = Utils.getRealPixel(18);
			}
			label = new TextView(context);
			label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			label.setTextColor(Color.WHITE);
			this.addView(label, labelParams);
		}

		/**
		 * On press the icon drops to 40% alpha and the label to a translucent white; on release
		 * both are restored. Calling super keeps the normal click handling.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (hasIcon) {
					this.icon.setAlpha((int) (255 * .4));
				}
				this.label.setTextColor(0x66ffffff);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (hasIcon) {
					this.icon.setAlpha(255);
				}
				this.label.setTextColor(Color.WHITE);
			}
			return super.onTouchEvent(event);
		}
	}

	/**
	 * Null unless loadPhoto found an ad picture.
	 */
	private SaveAdvBar adBar;          //广告条
	private ImageButton otherShareButton = null;
	private ImageButton wechatButton = null;
	private ImageButton weiboButton = null;
	private ImageButton momentsButton = null;
	private ImageButton qzoneButton = null;
	private ImageButton circleShareButton = null;

	/**
	 * Kept in step with the ad bar's visibility by adViewCallback.
	 */
	public int adBarState = 0;                //广告条的状态 0:关闭状态,1:开启状态

	/**
	 * Shows or hides the ad bar when asked; each show reports the ad's impression URL through
	 * reportUrl. Before the bar exists, the calls are ignored.
	 */
	public SaveAdvBar.AdViewCallBack adViewCallback = new SaveAdvBar.AdViewCallBack() {

		@Override
		public void onVisibilityChanged(boolean isShow) {
			if (adBar != null) {
				if (isShow) {
					PLog.verbose("adlog", "显示广告条");
					if (adData != null && adData.adShow != null && adData.adShow.length() > 0) {
						reportUrl(adData.adShow);
					}
					adBar.setVisibility(VISIBLE);
					adBarState = 1;
				} else {
					PLog.verbose("adlog", "影藏广告条");
					adBar.setVisibility(GONE);
					adBarState = 0;
				}
			}
		}
	};

	/**
	 * Type code of the share last started from the icons; shareCallback uses it to pick the
	 * success event and resets it to -1 after either outcome.
	 */
	private int pendingShareType = -1;

	/*--------------------------------------------------分享模块---------------------------------------------------*/
	private Handler handler = new Handler();
	/**
	 * One listener for every tappable view. The first if-chain handles the share targets and the
	 * second handles navigation and actions; each view matches at most one branch in all.
	 */
	private OnClickListener clickListener = new NoDoubleClickListener() {
		@Override
		public void onNoDoubleClick(View v) {
			if (v == SavePage.this.circleShareButton) {


				TongJi.trackEvent("分享到在一起(保存页)");
				// This target shares the original photoPath through its own manager and grants
				// points in its own success callback, separately from shareCallback.
				CircleManager
						.getInstance(SavePage.this.context)
						.setImagePath(photoPath)
						.setCallBack(new CircleManager.ShareCallBack() {
							@Override
							public void onSuccess() {
								TongJi.trackEvent("分享到在一起成功(保存页)");
								UserIntegralManager.getInstance(context).incomeByAction(UserIntegralManager.IncomeActionId.SharePhotoToThirdPart);
							}

							@Override
							public void onError(int msg) {
							}
						})
						.share();
				pendingIntegral = true;
			} else if (v == momentsButton) {
				// Each share icon passes its type code to shareTo and records it in
				// pendingShareType; the same codes select the matching success event in
				// shareCallback.
				shareTo(10001);
				pendingShareType = 10001;
				TongJi.trackEvent("保存界面/底部分享按钮/分享到朋友圈");
				pendingIntegral = true;
			} else if (v == wechatButton) {
				shareTo(10000);
				pendingShareType = 10000;
				TongJi.trackEvent("保存界面/底部分享按钮/分享到微信");
				pendingIntegral = true;
			} else if (v == weiboButton) {
				shareTo(1005);
				pendingShareType = 1005;
				TongJi.trackEvent("保存界面/底部分享按钮/分享到新浪");
				pendingIntegral = true;
			} else if (v == qzoneButton) {
				shareTo(10004);
				pendingShareType = 10004;
				TongJi.trackEvent("保存界面/底部分享按钮/分享到qq空间");
				pendingIntegral = true;
				// Makes a later success schedule the points through UserIntegralManager instead of
				// granting them at once.
				isQzoneShare = true;
			} else if (v == otherShareButton) {//其它
				shareTo(1006);
				pendingShareType = 1006;
			}

			if (v == backButton) {
				// Releases the preview before leaving so the recycled bitmap is detached from
				// photoView first.
				releaseBitmaps();
				MainActivity.instance.onBackPressed();
			} else if (v == homeButton) {
				// Going home asks for confirmation; the cancel button has no listener and only
				// closes the dialog.
				AlertDialog alertDialog = new AlertDialog(getContext());
				alertDialog.setMessage("真的回到首页吗？");
				alertDialog.addButton("取消", null);
				alertDialog.setMessageGravity(Gravity.CENTER);
				alertDialog.addButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Clears the shared draft, text-editing and label state so the next
						// editing session does not pick up this one's texts, shapes or selection.
						DraftBoxData.isSaving = false;
						DraftBoxData.currentDraftId = null;
						TextTempInfo.memoryTexts.clear();
						TextTempInfo.textInfos.clear();
						TextTempInfo.signatureInfo = null;
						TextTempInfo.shapes.clear();
						TextTempInfo.lastPath = null;
						TextTempInfo.selectedIndex = -1;
						TextTempInfo.editIndex = -1;
						TextTempInfo.styleIndex = -1;
						TextTempInfo.selectedFont = null;
						TextTempInfo.isEditing = false;
						TextTempInfo.isEnabled = true;
						DrawLabelHelper.getInstance().clearLabels();

						dialog.dismiss();
						releaseBitmaps();
						MainActivity.instance.backToHome();
					}
				});
				alertDialog.show();
			} else if (v == photoView) {
				openPhotoBrowser(photoPath);
			} else if (v == joinActItem) {
				// Joining requires both the activity data file on the SD card and the
				// open-activity flag; otherwise a short toast is shown.
				File topicFile = new File(FileUtils.getSdcardPath() + "PocoJane/appdata/ToBeauty/tobeauty.xml");
				//活动文件存在且活动已开启
				if(topicFile.exists() && Configure.isActivityOpen()){
					publishToActivity();
					TongJi.trackEvent("保存界面/底部分享按钮/分享到poco");
				}else{
					Toast.makeText(context,"当前没有活动",Toast.LENGTH_SHORT).show();
				}

			} else if (v == uploadItem) {
				loginForShare();
			} else if (v == addTextItem) {
				TongJi.trackEvent("保存界面/底部添加文字按钮");
				// Releases the preview before opening the text page, which only receives the path,
				// scale and style and not the bitmap.
				releaseBitmaps();
				MainActivity.instance.showTextAddPage(photoPath, photoScale, styleBean);
			} else if ((v == shareButton) || (v == shareLabel)) {
				TongJi.trackEvent("保存界面/底部分享按钮");
				if (MainActivity.instance.packageSource != null && (!MainActivity.instance.packageSource.isEmpty())) {
					TongJi.trackEvent(MainActivity.instance.packageSource + "/分享");
				}
			} else if (v == themeItem) {
				if (photoPath != null && !photoPath.isEmpty()) {
					int componentId = Utils.getComponentId(context);
					if (componentId == 1115
							|| componentId == 1116) {
						Configure.setToBeautyShowTip(true);
						Configure.saveConfig(context);
					}
				}
			}
		}
	};

	/**
	 * 长按事件
	 */
	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			onItemLongClick(v);
			return false;
		}
	};
	private String shareStatEvent;
	private String shareSuccessStatEvent;
	private ShareManager2 shareManager;
	/**
	 * Default share mode; shareTo resets it to this value before every share.
	 */
	private int shareMode = 4354;
	private String shareTitle = "";
	private String shareUrl = null;
	private String shareExtraText = null;
	private int shareType = -1;
	private boolean shareFlag = false;
	private String sharePath = null;

	/**
	 * The screenshot is taken before any overlay is shown, so it captures this page. Not logged in
	 * leads to a login overlay; logged in without a square account leads to loginSquare; otherwise
	 * it goes straight to onLoginSuccess.
	 */
	private void publishToActivity() {
		final Bitmap bitmap0 = Utils.prepareScreenShot(ScreenCutUtils.takeScreenShot((Activity) context));
		final OnShareLoginListener listener = new OnShareLoginListener() {
			@Override
			public void onLoginSuccess() {
				// Rechecks the square account, so after the login overlay succeeds without one,
				// loginSquare is called with this same listener and comes back here once it is
				// saved.
				if (Configure.isSquareAccountValid()) {
					// The network request and image writing run on a worker thread, off the thread
					// that owns the views.
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							String info = null;
							if (NetWorkUtils.isNetworkAvailable(context) && Configure.refreshLogin()) {
								JSONObject args = new JSONObject();
								try {
									args.put("user_id", Configure.getSquareId());
									args.put("pwh_hash", Configure.getSquarePwdHash());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								info = ServiceUtils.postRequest("https://api.example/app/api/get_activity_tag_list_api.php",
										APIConfig.getInstance().getVersion(), APIConfig.getInstance().getAppKey(), args);
								ActTopicData.parseTopics(context, info, true);
							}
							// info stays null when there is no network, the login refresh fails,
							// or the request returns null; topics then come from the cache.
							if (info == null) {
								ActTopicData.loadFromCache(context);
							}
							// The resized share copy is written before the publish page is shown.
							saveShareImage(photoPath);
							// The publish page is created back on the handler's thread because
							// views cannot be built on the worker thread.
							handler.post(new Runnable() {
								@Override
								public void run() {
									PublishActPage publishActPage = new PublishActPage(context);
									publishActPage.setData(bitmap0,
											ActTopicData.getTopics(context), photoPath);
									MainActivity.instance.showOverlayPage(publishActPage);
								}
							});
						}
					});
					thread.start();
				} else {
					loginSquare(this);
				}
			}

			@Override
			public void onCancel() {

			}

		};
		if (!Configure.refreshLogin()) {//未登录
			// The login overlay gets its own mutable ARGB_8888 copy, while the original screenshot
			// is kept for the publish page; a null screenshot passes null.
			HomeLoginPage homeLoginPage = new HomeLoginPage((Activity) context, bitmap0 != null ? bitmap0.copy(Bitmap.Config.ARGB_8888, true) : null);
			homeLoginPage.setOnLoginListener(listener);
			MainActivity.instance.showOverlayPage(homeLoginPage);
		} else {
			if (!Configure.isSquareAccountValid()) {
				loginSquare(listener);
			} else {
				listener.onLoginSuccess();
			}
		}
	}


	/**
	 * 登录广场账号，成功后回调 listener
	 */
	private void loginSquare(final OnShareLoginListener listener) {
		// Any dialog left from an earlier call is dismissed first so two dialogs never stack.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在登陆广场，请稍等...");
		progressDialog.show();

		LoginBiz.getBeautyIdToPocoIdAsync(Configure.getUid2(), Configure.getAccessToken(), handler, new RequestCallback() {
			@Override
			public void callback(final Object result) {
				handleLoginResult((BeautyIdToPocoIdInfo) result);
			}

			public void handleLoginResult(BeautyIdToPocoIdInfo user) {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				// Succeeds only with a non-null result whose code is 0; the account is saved
				// before the listener runs so its isSquareAccountValid check passes.
				if (user != null && user.mCode == 0) {
					Configure.saveSquareAccount(user, context);
					listener.onLoginSuccess();
				} else {
					ToastUtils.showToast(context, "抱歉，登陆失败，无法参加活动!");
				}
			}
		});
	}

	private void loginForShare() {
		// The screenshot is taken before the login overlay covers the page and is copied for that
		// overlay.
		Bitmap bitmap0 = Utils.prepareScreenShot(ScreenCutUtils.takeScreenShot((Activity) context));
		if (!Configure.refreshLogin()) {//未登录
			HomeLoginPage homeLoginPage = new HomeLoginPage((Activity) context, bitmap0 != null ? bitmap0.copy(Bitmap.Config.ARGB_8888, true) : null);
			homeLoginPage.setOnLoginListener(new OnShareLoginListener() {
				@Override
				public void onLoginSuccess() {
					if (!TextUtils.isEmpty(sharePath)) {
					}
				}

				@Override
				public void onCancel() {

				}
			});
			MainActivity.instance.showOverlayPage(homeLoginPage);
		} else {
			if (!TextUtils.isEmpty(photoPath)) {
			}
		}
	}

	public void onItemLongClick(View vsrc) {
		final AlertDialog ets = new AlertDialog(getContext());
		ets.addButton("否", null);
		if (vsrc == momentsButton || vsrc == wechatButton || vsrc == weiboButton
				|| vsrc == qzoneButton || vsrc != otherShareButton) {
		}
	}

	/**
	 * Writes a resized copy of imgPath into the ShareImg folder under the same file name. The
	 * target box comes from the template's theme and the first resource's proportion; 9999999
	 * works as an effectively unbounded limit, so no scaling happens on that side.
	 */
	private void saveShareImage(String imgPath) {
		int w,h;
		w = 1080;
		h = 9999999;
		int theme = 0;
		String proportion = null;
		TemplatePreview templatePreview = null;
		if(styleBean.templatePreview != null){
			templatePreview =styleBean.templatePreview;
			theme = templatePreview.getTheme();
			// The proportion is read from the first entry of res_arr only.
			proportion = templatePreview.res_arr.get(0).getProportion();
		}
		File temp = new File(imgPath);
		if (temp.exists()) {
			if (templatePreview != null && proportion != null) {
				// Themes 0, 1, 2 and 4 keep width 1080 with a height set by the proportion, theme
				// 3 limits only the width to 768, theme 5 uses its own heights, and any other
				// theme gets 1080x1920. An unknown proportion in themes 0-2, 4 or 5 leaves both
				// limits unbounded.
				switch (theme) {
					case 0:
					case 1:
					case 2:
					case 4:
						if ("square".equals(proportion)) {
							h = 1080;
						} else if ("vertical".equals(proportion)) {
							h = 1920;
						} else if ("vertical3_4".equals(proportion)) {
							h = 1440;
						} else {
							w = 9999999;
							h = 9999999;
						}
						break;
					case 3:
						w = 768;
						h = 9999999;
						break;
					case 5:
						if("Horizontal".equals(proportion)){
							h = 725;
						}else if("vertical".equals(proportion)){
							h = 1609;
						}else{
							w = 9999999;
							h = 9999999;
						}
						break;
					default:
						h = 1920;
						break;
				}
			}else{
				w = 9999999;
				h = 9999999;
			}
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imgPath, opt);
			// Sampling keeps the decoded size above the limit, so the scaling below still applies.
			int sampleH = (3 == theme) ? 0 : h;
			int sample = 1;
			// Doubles the sample only while a further halving would keep the width above w and the
			// height at least sampleH. For example, 4320x7680 against 1080x1920 stops at 2 (4320/4
			// = 1080 is not above 1080), which decodes to 2160x3840.
			while (opt.outWidth / (sample * 2) > w && opt.outHeight / (sample * 2) >= sampleH) {
				sample *= 2;
			}
			opt.inSampleSize = sample;
			opt.inJustDecodeBounds = false;
			Bitmap sourceBitmap = BitmapFactory.decodeFile(imgPath, opt);
			//模板三不需要压缩判断
			if (3 == theme) {
				h = opt.outHeight;
			}
			Bitmap bitmap;
			// Scales only when the decoded image is wider than w and at least h tall. Continuing
			// the example, min(1080/2160, 1920/3840) = 0.5 gives 1080x1920.
			if(opt.outWidth > w && opt.outHeight >= h){
				if ((null != sourceBitmap) && !sourceBitmap.isRecycled()) {
					int width = sourceBitmap.getWidth();
					int height = sourceBitmap.getHeight();
					float ratio;
					Matrix matrix = new Matrix();
					ratio = (float) w / width;
					float ratioH = (float) h / height;
					if (ratioH < ratio) {
						ratio = ratioH;
					}
					matrix.setScale(ratio, ratio);
					bitmap = BitmapFactoryUtils.createScaledBitmap(sourceBitmap, ratio, matrix, Bitmap.Config.ARGB_8888);
					// Once the scaled copy exists, the decoded source is recycled and nulled so
					// the cleanup below skips it.
					if (sourceBitmap != null && !bitmap.isRecycled()) {
						sourceBitmap.recycle();
						sourceBitmap = null;
					}
				}else{
					bitmap = sourceBitmap;
				}
			}else{
				bitmap = sourceBitmap;
			}

			String storePath = FileUtils.getSdcardPath() + "PocoJane/appdata/Resource/ShareImg/";
			FileUtils.makeDirs(storePath);
			String shareImgPath = imgPath;
			if (shareImgPath != null) {
				PLog.verbose("SavePage", "相册imgPath --> " + shareImgPath);
			}
			String filename = shareImgPath;
			// Keeps only the part after the last slash; a path with no slash is used whole, since
			// lastIndexOf returns -1.
			filename = filename.substring(filename.lastIndexOf("/") + 1, filename.length()); // get name
			shareImgPath = FileUtils.getSdcardPath() + "PocoJane/appdata/Resource/ShareImg/" + filename;
			if (shareImgPath != null) {
				PLog.verbose("SavePage", "保存图片的路径imgPath --> " + shareImgPath);
			}
			// Saves at quality 100 on Wi-Fi and 80 on other networks.
			if (NetWorkUtils.isWifiConnected(getContext())) {//WIFI
				PLog.verbose("SavePage", "使用wifi -- ");
				ImageUtils2Java.saveBitmap(bitmap, 100, shareImgPath);
			} else {
				PLog.verbose("SavePage", "使用   数据网络-- ");
				ImageUtils2Java.saveBitmap(bitmap, 80, shareImgPath);
			}
			// Frees the source only if it is still alive and is not the bitmap just written, then
			// frees the written bitmap.
			if (sourceBitmap != null && sourceBitmap != bitmap && !sourceBitmap.isRecycled()) {
				sourceBitmap.recycle();
			}
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	/**
	 * Reuses one ShareManager2 for every share. Each call resets the mode and extra text, records
	 * the type and path, refreshes the statistic strings, and adds a title and link only for type
	 * 1005 before starting the share with shareCallback.
	 */
	private void shareTo(int type) {
		if (shareManager == null) {
			shareManager = new ShareManager2(context);
		}
		shareMode = 4354;
		shareExtraText = "";
		this.shareType = type;
		this.sharePath = photoPath;
		setShareStrings();
		if (this.shareType == 1005) {
			shareManager.setShareTitle("正在使用简拼APP分享图片~#简拼# - ").setShareLink("http://share.example/app/share.php");
		}
		// The image is attached only when there is a path; an empty photoPath shares without one.
		if (!TextUtils.isEmpty(sharePath)) {
			shareManager.setShareImage(sharePath);
		}
		shareManager.setShowStartToast(true).setShareType(this.shareType).setShareCallback(shareCallback).share();
	}

	private boolean isQzoneShare = false; // 标记是否分享到qq空间
	/**
	 * On success it shows a toast, clears ShareManager2's static callback, tracks the event for
	 * pendingShareType, and grants points at most once through pendingIntegral. On failure it
	 * shows a toast, clears the callback and resets the type.
	 */
	private ShareManager2.ShareCallback shareCallback = new ShareManager2.ShareCallback() {
		@Override
		public void onSuccess() {
			ToastUtils.showToast(context, "分享成功！");
			ShareManager2.shareCallback = null;

			switch (pendingShareType) {
				case 1005:
					TongJi.trackEvent("保存界面/底部分享按钮/分享到新浪" + "-成功");
					break;
				case 10000:
					TongJi.trackEvent("保存界面/底部分享按钮/分享到微信" + "-成功");
					break;
				case 10001:
					TongJi.trackEvent("保存界面/底部分享按钮/分享到朋友圈" + "-成功");
					break;
				case 10004:
					TongJi.trackEvent("保存界面/底部分享按钮/分享到qq空间" + "-成功");
					break;
			}
			// Points are granted only when a share icon set pendingIntegral, and the flag is
			// cleared here so a repeat success does not grant them again.
			if (pendingIntegral) {
				if (isQzoneShare) {
					UserIntegralManager.getInstance(context).scheduleSharePhotoIncome();
				} else {
					UserIntegralManager.getInstance(context).incomeByAction(UserIntegralManager.IncomeActionId.SharePhotoToThirdPart);
				}
				pendingIntegral = false;
			}
			pendingShareType = -1;
		}

		@Override
		public void onFailure() {
			ToastUtils.showToast(context, "分享失败！");
			ShareManager2.shareCallback = null;
			pendingShareType = -1;
		}
	};
	/**
	 * The dialog shown by loginSquare; it is dismissed when login finishes or when the page
	 * closes.
	 */
	private ProgressDialog progressDialog = null;
	private boolean pendingIntegral = false;

	/**
	 * Fills the statistic strings and share extras for the current mode and type. Mode 4354 only
	 * sets event names (and a link for 1007); 4355 points sharePath at the about picture, copying
	 * it from assets if missing; 4356 falls back to that picture when sharePath is null or does
	 * not exist.
	 */
	private void setShareStrings() {
		switch (this.shareMode) {
			case 4354:
				shareExtraText = "";
				switch (this.shareType) {
					case 1005:
						shareStatEvent = "保存界面/底部分享按钮/分享到新浪";
						shareSuccessStatEvent = "保存界面/底部分享按钮/分享到新浪" + "-成功";
						break;
					case 10000:
						shareStatEvent = "保存界面/底部分享按钮/分享到微信";
						shareSuccessStatEvent = "保存界面/底部分享按钮/分享到微信" + "-成功";
						break;
					case 10001:
						shareStatEvent = "保存界面/底部分享按钮/分享到朋友圈";
						shareSuccessStatEvent = "保存界面/底部分享按钮/分享到朋友圈" + "-成功";
						break;
					case 10004:
						shareStatEvent = "保存界面/底部分享按钮/分享到qq空间";
						shareSuccessStatEvent = "保存界面/底部分享按钮/分享到qq空间" + "-成功";
						break;
					case 1009:
						shareStatEvent = "保存界面/底部分享按钮/分享到instagram";
						shareSuccessStatEvent = "保存界面/底部分享按钮/分享到instagram" + "-成功";
						break;
					case 1007:
						shareStatEvent = "保存界面/底部分享按钮/分享到poco";
						shareSuccessStatEvent = "保存界面/底部分享按钮/分享到poco" + "-成功";
						shareUrl = "http://share.example/app/share.php";
						break;
				}
				break;
			case 4355:
				shareStatEvent = "关于/分享给好友";
				shareSuccessStatEvent = "关于/分享给好友" + "/成功分享";
				shareExtraText = "";
				sharePath = FileUtils.getSdcardPath() + "PocoJane/appdata/ShareAboutPic/about_share_pic.img";
				shareTitle = "【限时推荐】简拼APP-提升照片格调、极简风格的拼图";
				shareUrl = "http://share.example/app/share.php";
				File sharePathFile = new File(sharePath);
				if (sharePathFile != null && !sharePathFile.exists()) {
					AssertManagerUtils.copyAssetToSdcard(context, "PocoJane/appdata/ShareAboutPic/about_share_pic.img", "ShareAboutPic/about_share_pic.img");
				}
				break;
			case 4356:
				shareStatEvent = "网页/分享给好友";
				shareSuccessStatEvent = "网页/分享给好友/成功分享";
				shareExtraText = "";
				if (sharePath == null || new File(sharePath) == null || !new File(sharePath).exists()) {
					sharePath = FileUtils.getSdcardPath() + "PocoJane/appdata/ShareAboutPic/about_share_pic.img";
					AssertManagerUtils.copyAssetToSdcard(context, "PocoJane/appdata/ShareAboutPic/about_share_pic.img", "ShareAboutPic/about_share_pic.img");
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 打开图片浏览页
	 */
	private void openPhotoBrowser(String photoPath) {
		if (isTallPhoto) {
			JoinImgBroeswePage browserPage = new JoinImgBroeswePage(getContext(), photoPath,photoScale);
			MainActivity.instance.showOverlayPage(browserPage);
		} else {
			ImageBrowserPage browserPage = new ImageBrowserPage(getContext());
			browserPage.setImage(photoPath);
			MainActivity.instance.showOverlayPage(browserPage);
		}
	}


	/**
	 * Detaches the drawable before recycling so photoView never draws a recycled bitmap; fields
	 * are nulled, so repeat calls do nothing more.
	 */
	private void releaseBitmaps() {
		photoView.setImageDrawable(null);
		if (photoBitmap != null && !photoBitmap.isRecycled()) {
			photoBitmap.recycle();
			photoBitmap = null;
		}
		if (backupBitmap != null && !backupBitmap.isRecycled()) {
			backupBitmap.recycle();
			backupBitmap = null;
		}
	}

	/**
	 * Dismisses any progress dialog so it does not outlive the page, ends the page timing started
	 * in loadPhoto, and registers the page with the leak watcher.
	 */
	@Override
	public void onClose() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		ThirdStatistics.onPageEnd(context,"保存成功后");
		LeakWatcher.getRefWatcher(getContext()).watch(this);
	}

	@Override
	public void onRestore() {
	}

	@Override
	public boolean handleBack() {
		return false;
	}

	@Override
	public boolean onActivityStopped() {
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

	/**
	 * Hides the soft keyboard 50 ms after resume, posted through the page's handler with this
	 * view's window token.
	 */
	@Override
	public boolean onActivityResumed() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Utils.hideSoftInput(context, getApplicationWindowToken());
			}
		}, 50);
		return false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {

		// Forwards activity results to the QQ Zone and Sina sharers, if they were created, so their
		// shares can finish.
		if (shareManager != null) {
			if (shareManager.getQzoneBlog() != null) {
				shareManager.getQzoneBlog().onActivityResult(requestCode, resultCode, data);
			}
			if (shareManager.getSinaBlog() != null) {
				shareManager.getSinaBlog().onActivityResult(requestCode, resultCode, data, -1);
			}
		}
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
}
