package cn.garmevio.DraftBox;

import cn.garmevio.puzzle.RotationImg;

/**
 * A draft as a template preview carries it (TemplatePreview.draft): its pictures and its name
 * (the draft folder). DraftListPage2.toDraft builds it.
 */
public class Draft
{
	public RotationImg[] images;
	public String name;
	/** An edited (long) draft, opened from its SaveDatas. */
	public boolean edited;
	/** The draft tip is still to be shown on its thumb. */
	public boolean showTip;
	/** The draft's folder. */
	public String path;
}
