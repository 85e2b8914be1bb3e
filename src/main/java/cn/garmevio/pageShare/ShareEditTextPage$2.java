/*
 * Handles close, confirm and bottom-bar clicks for a ShareEditTextPage through its package-private
 * fields, one accepted click per 4000 ms. Close clears the page's clickListener and calls
 * onCancel. Confirm hides the keyboard and stores the trimmed input in page.content. For share id
 * 1005 it appends a tag and passes the text to onConfirm. Otherwise it calls onConfirm(null) and
 * opens a ShareStatePage overlay carrying the page's bitmap and share parameters.
 */
package cn.garmevio.pageShare;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.garmevio.jane.MainActivity;

class ShareEditTextPage$2 implements View.OnClickListener
{
	ShareEditTextPage page;
	boolean clickEnabled = true;

	@Override
	public void onClick(View v)
	{
		// The flag turns false for 4000 ms after a click, and the branches below run only when
		// it was set.
		if(clickEnabled)
		{
			clickEnabled = false;
			page.handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					clickEnabled = true;
				}
			}, 4000);
		}
		else
		{
			return;
		}
		
		if(v == page.closeButton)
		{
			page.clickListener = null;
			if (page.listener != null)
			{
				page.listener.onCancel();
			}
		}
		else if(v == page.confirmButton)
		{
			//收起软键盘
			InputMethodManager imm = (InputMethodManager) page.context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(page.inputEdit.getWindowToken(), 0);

			
			page.content = page.inputEdit.getText().toString().trim();

			if(1005 == page.shareId)
			{
				// Example: input " hi " is trimmed to "hi" and becomes "hi  #简拼#  ".
				page.content = page.content + "  #简拼#  ";


				if(page.listener != null)
				{
					page.listener.onConfirm(page.content);
				}
			}
			else
			{
				if(page.listener != null)
				{
					page.listener.onConfirm(null);
				}

				//其他分享渠道跳转到分享状态页面
				ShareStatePage sharePage = new ShareStatePage(page.context);
				if(sharePage != null)
				{
					sharePage.setScreen(page.screenBitmap);
					sharePage.setShareParams(page.content, page.sourceId, page.shareId, page.imagePath, page.shareTitle, page.shareUrl);
					MainActivity.instance.showOverlayPage(sharePage);
				}
			}

		}
		else if(v == page.bottomBar)
		{
			// The bottom bar only asks MainActivity to set up its Weibo API.
			MainActivity.instance.initWeiboApi();
		}
	}
};
