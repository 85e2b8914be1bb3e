/*
 * Holds one unlock value, preset to "YES" until overwritten.
 */
package cn.garmevio.jsonBean;

public class UnlockBean
{
	public String unlockValue = "YES";
}
