package cn.garmevio.pageTimeline.pageBrowseWorks;

import android.widget.Toast;

class BrowseWorksPage$11$2
implements Runnable
{

	BrowseWorksPage$11 owner;

	/**
	 * Shows the login-failure toast, then recycles the owner's bitmap unless it is already
	 * recycled.
	 */
	public void run()
	{
		Toast.makeText(owner.page.context, "登录失败", Toast.LENGTH_SHORT).show();
		if(owner.bitmap != null && owner.bitmap.isRecycled()==false){owner.bitmap.recycle();}
	}
}
