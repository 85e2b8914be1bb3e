/*
 * Holds the state of a share-text entry page: the input field and its hint, the close and confirm
 * views, the share target (source and share ids, image path, title, url, screen bitmap) and an
 * OperatorListener. Its fields are package-private so that the listener classes
 * ShareEditTextPage$1 and ShareEditTextPage$2 in this package can read and write them. Every IPage
 * hook returns false or does nothing, except onActivityResult_2.
 */
package cn.garmevio.pageShare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.myShare.ShareManager2;
import cn.garmevio.pageframework.IPage;

public class ShareEditTextPage extends RelativeLayout implements IPage
{
	/**
	 * From ShareEditTextPage$2, onConfirm gets the tagged text for share id 1005 and null for any
	 * other id.
	 */
	public interface OperatorListener {
		void onCancel();
		void onConfirm(String content);
	}

	Context context;			//上下文Context
	String imagePath;
	int sourceId;
	int shareId;
	String shareUrl;
	String content;				//输入框中要分享的内容
	String shareTitle;
	Bitmap screenBitmap;
	OperatorListener listener;	//确定/取消的监听器
	ImageView closeButton;		//关闭按钮
	TextView confirmButton;		//确定按钮
	EditText inputEdit;			//文本框
	LinearLayout bottomBar;
	String hintText;			//文本框的默认文字，获得焦点时清空

	/**
	 * Created on the constructing thread; ShareEditTextPage$2 posts its 4000 ms click re-enable
	 * through it.
	 */
	Handler handler = new Handler();

	private ShareManager2 shareManager;

	View.OnClickListener clickListener;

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
		return false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		// Each handler is reached only when shareManager and that handler are both non-null. Sina
		// is called before Qzone, the reverse of ShareButtonsPage.
		if (shareManager != null && shareManager.getSinaBlog() != null) {
			shareManager.getSinaBlog().onActivityResult(requestCode, resultCode,data, -1);
		}
		if (shareManager != null && shareManager.getQzoneBlog() != null)
		{
			shareManager.getQzoneBlog().onActivityResult(requestCode, resultCode, data);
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

	}

	@Override
	public void onRestore() {

	}

	protected ShareEditTextPage(Context context)
	{
		// Passes the given context to RelativeLayout, which reads its configuration from it.
		super(context);
		// Kept separately from getContext() so the listener classes can read it directly as
		// page.context.
		this.context = context;
	}
}
