/*
 * Asks the grid's listener for more data, then animates the footer back to zero height and ends
 * its loading state.
 */
package cn.garmevio.widget.waterfall;

class FooterRunnable implements Runnable {
    PullUpAndDownStaggeredGridView grid;

    @Override
    public void run() {
	if (grid.dataRequestListener != null)
	    grid.dataRequestListener.onLoadMore();
	grid.scrollFooter(0, grid.footer.getHeight(), 0,
		-grid.footer.getHeight());
	grid.footer.finishLoading();
    }
}
