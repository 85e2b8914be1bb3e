package cn.garmevio.pageModelList;

/**
 * One cell of a template grid: its TemplatePreview or StyleBean (null for a header cell) and the
 * thumb's height, used to lay out the staggered grid.
 */
public class ThumbInfo
{
	public Object data;
	public int height;
}
