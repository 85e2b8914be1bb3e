package cn.garmevio.pageModelList;

/**
 * Told when a page opens over a template list and when it closes again (ModelListPage stops and
 * resumes its pager on these).
 */
public interface OpenCloseListener
{
	boolean onPageOpen();

	boolean onPageClose();
}
