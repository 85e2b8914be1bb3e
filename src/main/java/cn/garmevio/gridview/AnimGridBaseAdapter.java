package cn.garmevio.gridview;

/**
 * Adapter of an AnimGridView, told which item the grid selects.
 */
public interface AnimGridBaseAdapter
{
	void onItemSelected(int index);
}
