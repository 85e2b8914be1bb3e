/*
 * Holds one entry built by EffectParse.loadEffectInfoMap: an effect string and an integer opacity.
 */
package cn.garmevio.jsonBean;

public class EffectInfo
{
	public String effect;
	public int opacity;
}
