/*
 * Shows a full-screen page of share buttons over a background bitmap, arranged in two centred
 * table rows. A click on any of these buttons first fills the share fields with fixed values. It
 * then either sets a channel code on ShareManager2 and starts a share with shareCallback, or, for
 * the system button, opens an ACTION_SEND chooser. A click on the page or table outside the
 * buttons recycles the background and triggers back. Activity results are passed on to the Qzone
 * and Sina handlers that ShareManager2 holds. The page stays registered with LeakWatcher after it
 * closes.
 */
package cn.garmevio.pageShare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.exception.LeakWatcher;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.myShare.ShareManager2;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.AssertManagerUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.utils.UtilsIni;
import cn.garmevio.widget.AlertDialog;

import java.io.File;

public class ShareButtonsPage extends RelativeLayout implements IPage
{
	private Context context = null;
	private int pageId = -1;
	private int shareType = -1;
	private Bitmap backgroundBitmap = null;
	private TableLayout tableLayout = null;
	private TableRow firstRow = null;
	private TableRow secondRow = null;
	private ImageButton shareButton4 = null;
	private ImageButton shareButton0 = null;
	private ImageButton shareButton3 = null;
	private ImageButton shareButton1 = null;
	private ImageButton shareButton2 = null;
	private ImageButton systemShareButton = null;

	private String shareUrl = null;
	/**
	 * Set by the constructor but overwritten with a fixed storage path on every click, so shares
	 * always use that path.
	 */
	private String imagePath = null;// 图片存储路径
	private String shareText = null;// 要分享的文字
	private String shareDesc = null;
	private String shareLink = null;// 分享链接
	/**
	 * Only the shareButton1 branch passes this to TongJi.trackEvent.
	 */
	private String eventName = null;// TongJi.trackEvent() 的统计事件名

	/**
	 * Handles clicks from the buttons, the page and the table; anything that is not a known button
	 * falls through to the final else and leaves the page.
	 */
	private OnClickListener clickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			PLog.verbose(tag, "v == onClick 1111111111");
			imagePath = FileUtils.getStoragePath() + "PocoJane/appdata/ShareAboutPic/about_share_pic.img";
			shareText = "【限时推荐】简拼APP-提升照片格调、极简风格的拼图";
			shareDesc = "";
			shareLink = "http://share.example/app/share.php";
			eventName = "关于/分享给好友";

			// The share image must exist at imagePath before any share branch reads it, so the
			// copy from assets happens before the channel is chosen.
			File file = new File(imagePath);
			if(file != null && !file.exists())
			{
				// 本地没有分享图时从assets复制一份
				AssertManagerUtils.copyAssetToSdcard(context, "PocoJane/appdata/ShareAboutPic/about_share_pic.img", "ShareAboutPic/about_share_pic.img");
			}
			shareType = -1;

			// Each branch only configures shareManager with a channel code and title or text; the
			// share itself is fired once after the chain.
			if(v == shareButton4)
			{
				shareManager.setShareType(1006);
			}
			else if(v == shareButton0)
			{
				shareManager.setShareType(10000).setShareTitle(shareText);
			}
			else if(v == shareButton1)
			{
				shareManager.setShareType(10001).setShareTitle(shareText);
				// Only this channel records a statistics event.
				TongJi.trackEvent(eventName);
			}
			else if(v == shareButton2)
			{
				shareManager.setShareType(10004).setShareTitle("来自简拼的分享").setShareText(shareText);
			}
			else if(v == shareButton3)
			{
				shareManager.setShareType(1005).setShareTitle("#简拼# - ");
			}
			else if(v == systemShareButton)
			{
				//share
				ShareButtonsPage.this.shareImage();
			}
			else
			{
				// Reached for taps on the page background or the table between buttons, because
				// both were given this listener in initViews.
				recycleBitmap();
				MainActivity.instance.onBackPressed();
				return;
			}

			// The system button has already started its own intent through shareImage, so
			// ShareManager2 is skipped for it.
			if(v != systemShareButton)
			{
				// Uses imagePath and shareLink as just set above, so every ShareManager2 channel
				// receives the same image and link.
				shareManager.setShareImage(imagePath).setShareLink(shareLink).setShareCallback(shareCallback).share();
			}
		}
	};

	/**
	 * Reports the ShareManager2 result as a toast and then clears the static
	 * ShareManager2.shareCallback field in both outcomes.
	 */
	private ShareManager2.ShareCallback shareCallback = new ShareManager2.ShareCallback()
	{
		@Override
		public void onSuccess()
		{
			ToastUtils.showToast(context, "分享成功！");
			ShareManager2.shareCallback = null;
		}

		@Override
		public void onFailure()
		{
			ToastUtils.showToast(context, "分享失败！");
			ShareManager2.shareCallback = null;
		}
	};

	private ShareManager2 shareManager;
	/**
	 * Field initializers run in declaration order before the constructor body, so tag is set
	 * before any click can log with it.
	 */
	private String tag = getClass().getName();
	private OnLongClickListener longClickListener = new OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View v)
		{
			showCancelDialog(v);
			return false;
		}
	};

	/**
	 * shareManager must exist before any click, because every share branch calls it without a null
	 * check.
	 */
	public ShareButtonsPage(Context context, int id, Bitmap bitmap, String imagePath) {
		super(context);
		this.context = context;
		shareManager = new ShareManager2(this.context);
		backgroundBitmap = bitmap;
		this.imagePath = imagePath;
		initViews();
	}
	/**
	 * Builds the layout. The first row holds buttons 0, 1 and 2; the second holds button 3, the
	 * system button and button 4. Each button has 45 scaled px left and right margins, and each
	 * row has 28 scaled px above and below.
	 */
	public void initViews()
	{
		Drawable drawable = Utils.bitmapToDrawable(backgroundBitmap);
		if(drawable != null) // 设置背景图
		{
			this.setBackgroundDrawable(drawable);
		}

		// Making the page itself clickable is what lets a tap outside the buttons exit through the
		// click listener's else branch.
		this.setOnClickListener(clickListener);

		tableLayout = new TableLayout(context);
		LayoutParams la = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		la.addRule(CENTER_IN_PARENT);
		tableLayout.setOnClickListener(clickListener);
		this.addView(tableLayout, la);

		firstRow = new TableRow(context);
		TableLayout.LayoutParams row_la = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
		firstRow.setGravity(Gravity.CENTER);
		row_la.setMargins(0, UtilsIni.scaleSize(28), 0, UtilsIni.scaleSize(28));
		tableLayout.addView(firstRow, row_la);

		shareButton0 = new ImageButton(context);
		// Ids 1 to 6 are unique per button: 0→1, 1→2, 2→3, 3→4, 4→5, system→6.
		shareButton0.setId(1);
		shareButton0.setOnClickListener(clickListener);
		shareButton0.setOnLongClickListener(longClickListener);
		shareButton0.setButtonImage(R.drawable.share_btn0, R.drawable.share_btn0h);
		TableRow.LayoutParams trla_one = new TableRow.LayoutParams(
				ListView.LayoutParams.WRAP_CONTENT,
				ListView.LayoutParams.WRAP_CONTENT);
		trla_one.leftMargin = UtilsIni.scaleSize(45);
		trla_one.rightMargin = UtilsIni.scaleSize(45);
		firstRow.addView(shareButton0, trla_one);

		shareButton1 = new ImageButton(context);
		shareButton1.setId(2);
		shareButton1.setOnClickListener(clickListener);
		shareButton1.setOnLongClickListener(longClickListener);
		shareButton1.setButtonImage(R.drawable.share_btn1, R.drawable.share_btn1h);
		TableRow.LayoutParams trla_two = new TableRow.LayoutParams(
				ListView.LayoutParams.WRAP_CONTENT,
				ListView.LayoutParams.WRAP_CONTENT);
		trla_two.leftMargin = UtilsIni.scaleSize(45);
		trla_two.rightMargin = UtilsIni.scaleSize(45);
		firstRow.addView(shareButton1, trla_two);

		shareButton2 = new ImageButton(context);
		shareButton2.setId(3);
		shareButton2.setOnClickListener(clickListener);
		shareButton2.setOnLongClickListener(longClickListener);
		shareButton2.setButtonImage(R.drawable.share_btn2, R.drawable.share_btn2h);
		TableRow.LayoutParams trla_three = new TableRow.LayoutParams(
				ListView.LayoutParams.WRAP_CONTENT,
				ListView.LayoutParams.WRAP_CONTENT);
		trla_three.leftMargin = UtilsIni.scaleSize(45);
		trla_three.rightMargin = UtilsIni.scaleSize(45);
		firstRow.addView(shareButton2, trla_three);

		secondRow = new TableRow(context);
		TableLayout.LayoutParams row_la2 = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
		secondRow.setGravity(Gravity.CENTER);
		row_la2.setMargins(0, UtilsIni.scaleSize(28), 0, UtilsIni.scaleSize(28));
		tableLayout.addView(secondRow, row_la2);

		shareButton3 = new ImageButton(context);
		shareButton3.setId(4);
		shareButton3.setOnClickListener(clickListener);
		shareButton3.setOnLongClickListener(longClickListener);
		shareButton3.setButtonImage(R.drawable.share_btn3, R.drawable.share_btn3h);
		TableRow.LayoutParams trla_FiveOne = new TableRow.LayoutParams(
				ListView.LayoutParams.WRAP_CONTENT,
				ListView.LayoutParams.WRAP_CONTENT);
		trla_FiveOne.leftMargin = UtilsIni.scaleSize(45);
		trla_FiveOne.rightMargin = UtilsIni.scaleSize(45);
		secondRow.addView(shareButton3, trla_FiveOne);

		systemShareButton = new ImageButton(context);
		systemShareButton.setButtonImage(R.drawable.share_btn5, R.drawable.share_btn5h);
		systemShareButton.setId(6);
		systemShareButton.setOnClickListener(clickListener);
		systemShareButton.setOnLongClickListener(longClickListener);
		TableRow.LayoutParams trla_FiveThr = new TableRow.LayoutParams(
				ListView.LayoutParams.WRAP_CONTENT,
				ListView.LayoutParams.WRAP_CONTENT);
		trla_FiveThr.leftMargin = UtilsIni.scaleSize(45);
		trla_FiveThr.rightMargin = UtilsIni.scaleSize(45);
		secondRow.addView(systemShareButton, trla_FiveThr);

		shareButton4 = new ImageButton(context);
		shareButton4.setId(5);
		shareButton4.setButtonImage(R.drawable.share_btn4, R.drawable.share_btn4h);
		TableRow.LayoutParams trla_FiveTwo = new TableRow.LayoutParams(
				ListView.LayoutParams.WRAP_CONTENT,
				ListView.LayoutParams.WRAP_CONTENT);
		trla_FiveTwo.leftMargin = UtilsIni.scaleSize(45);
		trla_FiveTwo.rightMargin = UtilsIni.scaleSize(45);
		secondRow.addView(shareButton4, trla_FiveTwo);
		// INVISIBLE rather than GONE keeps the button's space in the row, so the other two
		// second-row buttons keep their positions.
		shareButton4.setVisibility(View.INVISIBLE);
	}


	/**
	 * Function: 调用系统分享功能
	 */
	public void shareImage()
	{
		// Reads the imagePath and shareText fields, which the click handler has just set before
		// calling this.
		startShareIntent("image/*", imagePath, shareText);
	}


	/**
	 * Function 执行系统分享
	 * @param type
	 * @param imagePath
	 * @param text
	 */
	private void startShareIntent(String type, String imagePath, String text)
	{
		// context must be an Activity, since the chooser is started through a cast with request
		// code 11. The image goes as a file Uri in EXTRA_STREAM and the text in EXTRA_TEXT.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(type);
		Uri uri = Uri.fromFile(new File(imagePath));
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		((Activity)context).startActivityForResult(Intent.createChooser(intent, "Share to"), 11);
	}


	/**
	 * Function: 长按分享按钮时对应的dialog
	 * @param view
	 */
	public void showCancelDialog(View view)
	{  
		new AlertDialog(this.getContext()).setNegativeButton("否", null);

		return;
	}

	/**
	 * Checks isRecycled so a second call does not recycle twice, and nulls the field so later
	 * calls skip it.
	 */
	private void recycleBitmap()
	{
		if(backgroundBitmap != null && !backgroundBitmap.isRecycled())
		{
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
	}

	/**
	 * Handler() binds to the Looper of the thread that constructs the page, so posted runnables
	 * run on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * All of handleBack, the started, paused, stopped and destroyed hooks and both key hooks only
	 * return false; the page adds work only on resume, on activity result and on close.
	 */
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
	@Override
	public boolean onActivityResumed() {
		// Hides the soft keyboard 50 ms after resume instead of at once, so it runs after the
		// resume call has returned.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Utils.hideKeyboard(context, getApplicationWindowToken());
			}
		}, 50);
		return false;
	}
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		// Activity results reach the Qzone and Sina handlers only when ShareManager2 has created them.
		if (shareManager.getQzoneBlog() != null)
		{
			shareManager.getQzoneBlog().onActivityResult(requestCode, resultCode, data);
		}
		if (shareManager.getSinaBlog() != null)
		{
			shareManager.getSinaBlog().onActivityResult(requestCode, resultCode, data, -1);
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
	@Override
	public void onClose() {
		// The page is handed to the watcher only once it is being closed.
		LeakWatcher.getRefWatcher(getContext()).watch(this);
	}
	@Override
	public void onRestore() {

	}
}
