/*
 * Abstract BasePage whose sole constructor hands a null Context to its superclass.
 */
package cn.garmevio.framework;

public abstract class IPage extends BasePage
{
	protected IPage()
	{
		super(null);
	}
}
