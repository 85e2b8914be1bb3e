/*
 * Wraps a ShareEditTextPage in a themed dialog that fills the whole content area and passes every
 * share parameter on to the page's constructor. A dismiss listener turns any dismissal that did
 * not come from the page's buttons into an onCancel call on the same listener the page itself
 * reports to.
 */
package cn.garmevio.business.share;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

public class ShareEditDialog extends Dialog {
	
	private Context context = null;
	boolean showBackground = false;
	String extra = null;
	
	boolean cancelable = false;
	
	private ShareEditTextPage editPage = null;

	private String sharePath = null;
	private int shareType = -1;
  private int platform = -1;
	private int sourceFlag = -1;
	private String defaultContent;
	private String shareContent = null;
	private String shareTag = null;
	private String shareTagExtra = null;
	private String serverUrl = null;
  
  private Bitmap screenshot = null;
  
  private ShareEditTextPage.OperatorListener listener = null;
  
	/**
	 * @param context 上下文对象。
	 * @param theme 对话框样式。
	 * @param screenshot 当前屏幕Bitmap。
	 */
	public ShareEditDialog(Context context, String sharePath, int theme, Bitmap screenshot, int shareType, int platform, int sourceFlag, String defaultContent, String shareContent, String extra, String shareTag, String shareTagExtra, String serverUrl, boolean showBackground,
      ShareEditTextPage.OperatorListener listener) {
		super(context, theme);
		this.context = context;
		this.sharePath = sharePath;
		this.shareType = shareType;
    this.platform = platform;
		this.sourceFlag = sourceFlag;
		this.defaultContent = defaultContent;
		this.shareContent = shareContent;
		this.extra = extra;
		this.shareTag = shareTag;
		this.shareTagExtra = shareTagExtra;
		this.serverUrl = serverUrl;
    
    this.screenshot = screenshot;
		this.showBackground = showBackground;
    this.listener = listener;
    
		// 未通过按钮关闭时，通知取消
		this.setOnDismissListener(new DialogInterface.OnDismissListener() {
      
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The page sets its clicked flag for either button, so a dismissal after back or
				// send does not report a second cancel.
				if (editPage != null && !editPage.isClicked() && ShareEditDialog.this.listener != null) {
					ShareEditDialog.this.listener.onCancel();
				}
			}
		});
		// Runs only after every field is assigned, because initLayout reads those fields to build
		// the page.
		initLayout();
	}

	private void initLayout() {
		// MATCH_PARENT in both directions lets the page fill the dialog and center its edit panel
		// within it.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		// Arguments map by position, not by name: sourceFlag becomes shareCategory, defaultContent
		// becomes subject, shareContent becomes shareTitle, extra becomes shareLink, shareTag
		// becomes shareSource, shareTagExtra becomes editedText and serverUrl becomes shareUrl.
		editPage = new ShareEditTextPage(context, sharePath, screenshot, shareType, platform, sourceFlag, defaultContent, shareContent, extra, shareTag, shareTagExtra,
				serverUrl, showBackground, listener);
		setContentView(editPage, params);
	}
}
