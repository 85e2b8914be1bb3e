/*
 * On animation end, clears the page's animation and reports it ready without running onInit or
 * releasing its cache; onFinished(false) follows even when page is null.
 */
package cn.garmevio.framework;

final class Framework$8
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
			if(Framework.callback != null) {
				Framework.callback.onPageReady(this.page);
			}
		}
		if(Framework.callback != null) {
			Framework.callback.onFinished(false);
		}
	}
}
