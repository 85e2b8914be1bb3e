/*
 * Adds nothing to AbsBaseInfo, so subclasses still implement parseData.
 */
package cn.garmevio.pocointerfacelibs;

public abstract class AbsBaseInfo2
	extends AbsBaseInfo
{
}
