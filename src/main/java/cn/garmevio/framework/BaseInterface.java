package cn.garmevio.framework;

/**
 * What the framework calls on a page: onInit once the page is shown.
 */
public interface BaseInterface
{
	void onInit();
}
