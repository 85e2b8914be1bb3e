/*
 * Runnable that holds a TipCancelOkPage and runs that page's show animation.
 */
package cn.garmevio.pageDialog;

class TipCancelOkPage$1 implements Runnable {
    final TipCancelOkPage page;

    TipCancelOkPage$1(TipCancelOkPage page) {
        this.page = page;
    }

    public void run() {
        page.show();
    }
}
