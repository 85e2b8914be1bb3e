package cn.garmevio.puzzle;

/**
 * The effect of one photo slot: its effect index and the effect's opacity (0-100).
 */
public class ImgEffect
{
	public int effectIndex;
	public int effectAlph;
}
