/*
 * Runnable whose run slides the page's first view in from the top.
 */
package cn.garmevio.business.share;

class ShowFirstViewTask implements Runnable {

    UnlockSharePage page;


    @Override
    public void run() {
        page.showFirstViewFromTop();
    }
}
