/*
 * Builds a share panel entirely in code: a fixed-height white content area holding a title, a row
 * of five share icons with labels, a divider, download and delete tiles, and a cancel bar pinned
 * to the bottom. Every button shares one click listener that identifies the source by reference
 * and reports to the ShareClickListener. It does so either with a fixed integer code through
 * onShareTarget or, for download, through onDownloadToggle. A download tap locks the whole panel
 * and starts a spinner until the owner calls resetDownloadState. Most buttons also dim while
 * pressed, and each construction records a tracking event.
 */
package cn.garmevio.pageTimeline.pageBrowseWorks;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.R;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.utils.Utils;

public class TimelineWindow extends RelativeLayout {
	
	/**
	 * Kept so the click handler can load the rotation animation long after construction.
	 */
	private Context context;
	/**
	 * Null until setShareClickListener is called; every branch checks it, so earlier taps only
	 * record events or, for download, change the panel's state.
	 */
	private ShareClickListener shareListener;
	
	/**
	 * These references let the shared click listener tell which button was tapped by comparing
	 * identity. downloadIcon is kept because a download tap and resetDownloadState swap its image
	 * and animation.
	 */
	private ImageView timelineButton;
	private ImageView wechatButton;
	private ImageView friendsButton;
	private ImageView weiboButton;
	private ImageView qqZoneButton;
	private LinearLayout downloadButton;
	private ImageView downloadIcon;
	private LinearLayout deleteButton;
	private LinearLayout cancelButton;
	
	/**
	 * onShareTarget carries a fixed code chosen by the tapped button, used for the share targets
	 * as well as delete and cancel, so the receiver tells them apart only by value.
	 * onDownloadToggle receives the panel's new enabled flag, which the click handler passes as
	 * false.
	 */
	public interface ShareClickListener {
		void onShareTarget(int shareTo);
		void onDownloadToggle(boolean enabled);
	}
	
	/**
	 * The tracking event is recorded once per window created, before any child view exists.
	 */
	public TimelineWindow(Context context) {
		super(context);
		this.context = context;
		TongJi.trackEvent("作品详情---分享作品");
		initViews();
	}
	
	public void setShareClickListener(ShareClickListener listener) {
		this.shareListener = listener;
	}
	
	/**
	 * Field initializers, including this one and the two listeners declared further down, run
	 * before the constructor body, so all are already set when initViews reads them.
	 */
	private int rowHeight = Utils.dpToPx(70.0F);
	private void initViews() {
		// Only this inner panel gets a colour, nearly opaque white at a fixed height; the outer
		// layout is given a fully transparent background.
		RelativeLayout content = new RelativeLayout(context);
		content.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, Utils.scaleSize(620)));
		content.setBackgroundColor(0xf2ffffff);
		addView(content);

		setBackgroundDrawable(new ColorDrawable(0x00ffffff));
		setFocusable(true);

		LinearLayout.LayoutParams linearParams;
		TextView textView;
		
		TextView titleView = new TextView(context);
		// Ids 1 to 5 are set by hand only so RelativeLayout rules such as BELOW, ALIGN_LEFT and
		// RIGHT_OF can point at siblings; they must stay distinct within the content panel.
		titleView.setId(1);
		titleView.setTextColor(0xff6c6c6c);
		titleView.setTextSize(Utils.dpToPx(5.0F));
		titleView.setText("分享到");
		
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The title sets the left indent; the button row and the download column align their left
		// edge to it, so changing this margin moves them too.
		relativeParams.setMargins(Utils.scaleSize(40), Utils.scaleSize(40), 0, Utils.scaleSize(40));
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		content.addView(titleView, relativeParams);
		
		LinearLayout buttonRow = new LinearLayout(context);
		buttonRow.setId(2);
		buttonRow.setOrientation(LinearLayout.HORIZONTAL);
		
		// The row's height is fixed to rowHeight while its width wraps the five columns.
		relativeParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, rowHeight);
		relativeParams.addRule(RelativeLayout.BELOW, titleView.getId());
		relativeParams.addRule(RelativeLayout.ALIGN_LEFT, titleView.getId());
		relativeParams.setMargins(0, 0, 0, Utils.scaleSize(40));
		
		content.addView(buttonRow, relativeParams);
		
		// Each share target is a vertical, centred column holding a square icon over a small
		// label, with an 18dp right gap between columns. The block repeats for all five targets in
		// left-to-right order.
		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setOrientation(LinearLayout.VERTICAL);
		buttonLayout.setGravity(Gravity.CENTER);
		linearParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		linearParams.setMargins(0, 0, Utils.dpToPx(18.0F), 0);
		buttonRow.addView(buttonLayout, linearParams);
		
		// The icon, not its column, gets both listeners, so only the image area dims and responds
		// to taps.
		timelineButton = new ImageView(context);
		timelineButton.setImageResource(R.drawable.timeline_share_zaiyiqi_icon);
		timelineButton.setOnClickListener(clickListener);
		timelineButton.setOnTouchListener(touchListener);
		linearParams = new LinearLayout.LayoutParams(Utils.scaleSize(92), Utils.scaleSize(92));
		linearParams.setMargins(0, 0, 0, Utils.dpToPx(6.0F));
		buttonLayout.addView(timelineButton, linearParams);
		
		textView = new TextView(context);
		textView.setTextColor(0xff888888);
		// Labels use COMPLEX_UNIT_DIP, so unlike sp sizes they do not follow the system font scale
		// setting.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
		textView.setText("在一起");
		linearParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		buttonLayout.addView(textView, linearParams);
		
		// Reassigning buttonLayout, linearParams and textView creates new objects each time, so
		// views already added keep their own params.
		buttonLayout = new LinearLayout(context);
		buttonLayout.setOrientation(LinearLayout.VERTICAL);
		buttonLayout.setGravity(Gravity.CENTER);
		linearParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		linearParams.setMargins(0, 0, Utils.dpToPx(18.0F), 0);
		buttonRow.addView(buttonLayout, linearParams);
		
		friendsButton = new ImageView(context);
		friendsButton.setImageResource(R.drawable.timeline_share_friends_icon);
		friendsButton.setOnClickListener(clickListener);
		friendsButton.setOnTouchListener(touchListener);
		linearParams = new LinearLayout.LayoutParams(Utils.scaleSize(92), Utils.scaleSize(92));
		linearParams.setMargins(0, 0, 0, Utils.dpToPx(6.0F));
		buttonLayout.addView(friendsButton, linearParams);
		
		textView = new TextView(context);
		textView.setTextColor(0xff888888);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
		textView.setText("朋友圈");
		linearParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		buttonLayout.addView(textView, linearParams);

		buttonLayout = new LinearLayout(context);
		buttonLayout.setOrientation(LinearLayout.VERTICAL);
		buttonLayout.setGravity(Gravity.CENTER);
		linearParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		linearParams.setMargins(0, 0, Utils.dpToPx(18.0F), 0);
		buttonRow.addView(buttonLayout, linearParams);

		wechatButton = new ImageView(context);
		wechatButton.setImageResource(R.drawable.timeline_share_wechat_icon);
		wechatButton.setOnClickListener(clickListener);
		wechatButton.setOnTouchListener(touchListener);
		linearParams = new LinearLayout.LayoutParams(Utils.scaleSize(92), Utils.scaleSize(92));
		linearParams.setMargins(0, 0, 0, Utils.dpToPx(6.0F));
		buttonLayout.addView(wechatButton, linearParams);
		
		textView = new TextView(context);
		textView.setTextColor(0xff888888);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
		textView.setText("微信好友");
		linearParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		buttonLayout.addView(textView, linearParams);

		buttonLayout = new LinearLayout(context);
		buttonLayout.setOrientation(LinearLayout.VERTICAL);
		buttonLayout.setGravity(Gravity.CENTER);
		linearParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		linearParams.setMargins(0, 0, Utils.dpToPx(18.0F), 0);
		buttonRow.addView(buttonLayout, linearParams);
		
		weiboButton = new ImageView(context);
		weiboButton.setImageResource(R.drawable.timeline_share_weibo_icon);
		weiboButton.setOnClickListener(clickListener);
		weiboButton.setOnTouchListener(touchListener);
		linearParams = new LinearLayout.LayoutParams(Utils.scaleSize(92), Utils.scaleSize(92));
		linearParams.setMargins(0, 0, 0, Utils.dpToPx(6.0F));
		buttonLayout.addView(weiboButton, linearParams);
		
		textView = new TextView(context);
		textView.setTextColor(0xff888888);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
		textView.setText("微博");
		linearParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		buttonLayout.addView(textView, linearParams);

		buttonLayout = new LinearLayout(context);
		buttonLayout.setOrientation(LinearLayout.VERTICAL);
		buttonLayout.setGravity(Gravity.CENTER);
		linearParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		linearParams.setMargins(0, 0, Utils.dpToPx(18.0F), 0);
		buttonRow.addView(buttonLayout, linearParams);
		
		qqZoneButton = new ImageView(context);
		qqZoneButton.setImageResource(R.drawable.timeline_share_qqzone_icon);
		qqZoneButton.setOnClickListener(clickListener);
		qqZoneButton.setOnTouchListener(touchListener);
		linearParams = new LinearLayout.LayoutParams(Utils.scaleSize(92), Utils.scaleSize(92));
		linearParams.setMargins(0, 0, 0, Utils.dpToPx(6.0F));
		buttonLayout.addView(qqZoneButton, linearParams);
		
		textView = new TextView(context);
		textView.setTextColor(0xff888888);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
		textView.setText("QQ空间");
		linearParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		buttonLayout.addView(textView, linearParams);
		
		// A full-width divider of black at alpha 0x26, about 15% opaque, under the button row. The
		// download column hangs below it.
		View lineView = new View(context);
		lineView.setId(3);
		lineView.setBackgroundColor(0x26000000);
		relativeParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(0.2f));
		relativeParams.addRule(RelativeLayout.BELOW, buttonRow.getId());
		relativeParams.addRule(RelativeLayout.ALIGN_LEFT, buttonRow.getId());
		relativeParams.setMargins(0, 0, 0, Utils.scaleSize(40));
		
		content.addView(lineView, relativeParams);
		
		// Its right margin is the gap to the delete column, which is placed RIGHT_OF and ALIGN_TOP
		// against this column's id.
		LinearLayout downloadColumn = new LinearLayout(context);
		downloadColumn.setId(4);
		downloadColumn.setGravity(Gravity.CENTER);
		downloadColumn.setOrientation(LinearLayout.VERTICAL);
		relativeParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		relativeParams.setMargins(0, 0, Utils.scaleSize(40), Utils.scaleSize(40));
		relativeParams.addRule(RelativeLayout.ALIGN_LEFT, titleView.getId());
		relativeParams.addRule(RelativeLayout.BELOW, lineView.getId());
		content.addView(downloadColumn, relativeParams);
		
		// The tile holds the listeners and the icon inside it has none, so touches on the icon are
		// handled by the tile.
		downloadButton = new LinearLayout(context);
		downloadButton.setGravity(Gravity.CENTER);
		downloadButton.setBackgroundResource(R.drawable.timeline_writh_bg);
		downloadButton.setOnClickListener(clickListener);
		downloadButton.setOnTouchListener(touchListener);
		linearParams = new LinearLayout.LayoutParams(Utils.scaleSize(92), Utils.scaleSize(92));
		linearParams.setMargins(0, 0, 0, Utils.scaleSize(15));
		downloadColumn.addView(downloadButton, linearParams);
		
		downloadIcon = new ImageView(context);
		downloadIcon.setImageResource(R.drawable.timeline_download_icon);
		linearParams = new LinearLayout.LayoutParams(Utils.scaleSize(42), Utils.scaleSize(42));
		downloadButton.addView(downloadIcon, linearParams);
		
		textView = new TextView(context);
		textView.setId(5);
		textView.setTextColor(0xff888888);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		textView.setText("下载");
		textView.setGravity(Gravity.CENTER);
		linearParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		downloadColumn.addView(textView, linearParams);
				
		buttonLayout = new LinearLayout(context);
		buttonLayout.setGravity(Gravity.CENTER);
		buttonLayout.setOrientation(LinearLayout.VERTICAL);
		relativeParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		relativeParams.addRule(RelativeLayout.RIGHT_OF, downloadColumn.getId());
		relativeParams.addRule(RelativeLayout.ALIGN_TOP, downloadColumn.getId());
		content.addView(buttonLayout, relativeParams);
		
		// Gets only the click listener, so unlike the icons and the download tile it does not dim
		// when pressed.
		deleteButton = new LinearLayout(context);
		deleteButton.setGravity(Gravity.CENTER);
		deleteButton.setBackgroundResource(R.drawable.timeline_writh_bg);
		deleteButton.setOnClickListener(clickListener);
		linearParams = new LinearLayout.LayoutParams(Utils.scaleSize(92), Utils.scaleSize(92));
		linearParams.setMargins(0, 0, 0, Utils.scaleSize(15));
		buttonLayout.addView(deleteButton, linearParams);
		
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(R.drawable.timeline_delete_icon);
		linearParams = new LinearLayout.LayoutParams(Utils.scaleSize(42), Utils.scaleSize(42));
		deleteButton.addView(imageView, linearParams);
		
		textView = new TextView(context);
		textView.setTextColor(0xff888888);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		textView.setText("删除");
		textView.setGravity(Gravity.CENTER);
		linearParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		buttonLayout.addView(textView, linearParams);
		
		// A full-width bar pinned to the bottom of the fixed-height panel. Its centre gravity
		// centres the single label.
		cancelButton = new LinearLayout(context);
		cancelButton.setBackgroundColor(0xffffffff);
		cancelButton.setGravity(Gravity.CENTER);
		cancelButton.setOnClickListener(clickListener);
		relativeParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, Utils.scaleSize(108));
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		textView = new TextView(context);
		textView.setTextColor(0xff6c6c6c);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		textView.setText("取消");
		linearParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		cancelButton.addView(textView, linearParams);
		
		content.addView(cancelButton, relativeParams);
	}
	
	public int currentIndex = -1;
	
	/**
	 * Gate for every button: while it is false, all clicks, cancel included, are ignored. Only the
	 * download branch clears it, and only resetDownloadState sets it back.
	 */
	private boolean enabled = true;
	
	private OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (!enabled)
				return;
			if (v == timelineButton) {
				// This event is recorded even with no listener set, while the other share buttons
				// record theirs only inside the null check.
				TongJi.trackEvent("分享至在一起(Timeline详情页)");
				if (shareListener != null)
					shareListener.onShareTarget(16736263);
			}
			else if (v == friendsButton) {
				if (shareListener != null) {
					TongJi.trackEvent("作品详情---分享至朋友圈");
					shareListener.onShareTarget(10001);
				}
			}
			else if (v == wechatButton) {
				if (shareListener != null) {
					TongJi.trackEvent("作品详情---分享至微信好友");
					shareListener.onShareTarget(10000);
				}
			}
			else if (v == weiboButton) {
				if (shareListener != null) {
					TongJi.trackEvent("作品详情---分享至新浪微博");
					shareListener.onShareTarget(1005);
				}
			}
			else if (v == qqZoneButton) {
				if (shareListener != null) {
					TongJi.trackEvent("作品详情---分享至QQ空间");
					shareListener.onShareTarget(10004);
				}
			}
			else if (v == downloadButton) {
				// Cleared before the listener is called, so further taps, including a second
				// download tap, are ignored while the spinner runs. This happens even with no
				// listener set, which leaves the panel locked until resetDownloadState.
				enabled = false;
				downloadIcon.setImageResource(R.drawable.timeline_download_loading_icon);
				Animation rotateAnimation = AnimationUtils.loadAnimation(
						context, R.anim.cloudalbum_rotating);
				// resetDownloadState clears this animation and puts back the static icon.
				downloadIcon.startAnimation(rotateAnimation);
				if (shareListener != null) {
					TongJi.trackEvent("作品详情---下载作品");
					// enabled is false at this point, so the listener is told the panel is now
					// disabled.
					shareListener.onDownloadToggle(enabled);
				}
			}
			else if (v == deleteButton) {
				if (shareListener != null) {
					TongJi.trackEvent("作品详情---删除作品");
					shareListener.onShareTarget(16736264);
				}
			}
			else if (v == cancelButton) {
				// Cancel records no tracking event, and like every other button it is blocked
				// while a download is in progress.
				if (shareListener != null)
					shareListener.onShareTarget(16736265);
			}
		}
	};

	/**
	 * Undoes the three changes a download tap makes: it stops the spinner, restores the icon and
	 * re-enables clicks. The owner must call it when the download ends, on the UI thread as with
	 * any view change, or every button stays inert.
	 */
	public void resetDownloadState() {
		downloadIcon.clearAnimation();
		downloadIcon.setImageResource(R.drawable.timeline_download_icon);
		enabled = true;
	}
	
	/**
	 * Dims the pressed view to half alpha on ACTION_DOWN and restores full alpha on ACTION_UP
	 * or ACTION_CANCEL.
	 * Returning false lets the click go through.
	 */
	private OnTouchListener touchListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Alpha is set on the touched view itself, so each button dims on its own;
				// ACTION_UP or ACTION_CANCEL restores full opacity.
				v.setAlpha(0.5f);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				v.setAlpha(1.0f);
				break;
			default:
				break;
			}
			return false;
		}
	};
}
