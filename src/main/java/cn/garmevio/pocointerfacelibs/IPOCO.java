/*
 * Supplies the app id, key and secret that PocoWebUtils sends.
 */
package cn.garmevio.pocointerfacelibs;

public abstract interface IPOCO
{
	public abstract String getAppId();

	public abstract String getAppKey();

	public abstract String getAppSecret();
}
