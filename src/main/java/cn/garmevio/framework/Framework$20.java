/*
 * On animation end, clears the page's animation, reruns onInit, moves its cached files to trash
 * and reports it ready; onFinished(false) follows whether or not page is set.
 */
package cn.garmevio.framework;

final class Framework$20
		implements AnimatorHolder.AnimatorListener
{
	IPage page;

	@Override
	public void onStart() {}

	@Override
	public void onEnd()
	{
		if(this.page != null)
		{
			this.page.clearAnimation();
			this.page.onInit();
			FileCacheMgr.releasePageCache(this.page);
			if(Framework.callback != null) {
				Framework.callback.onPageReady(this.page);
			}
		}
		if(Framework.callback != null) {
			Framework.callback.onFinished(false);
		}
	}
}
