/*
 * Asks the grid's listener to refresh, then animates the header back to zero height and clears its
 * refreshing state.
 */
package cn.garmevio.widget.waterfall;

class HeaderRunnable implements Runnable {

    PullUpAndDownStaggeredGridView grid;

    @Override
    public void run() {
	if (grid.dataRequestListener != null)
	    grid.dataRequestListener.onRefresh();
	grid.scrollHeader(0, grid.header.getHeight(), 0,
		-grid.header.getHeight());
	grid.header.finishRefresh();
    }
}
