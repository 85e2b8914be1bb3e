/*
 * A Runnable holding a page and a bitmap: run() shows a short fixed toast through the page's
 * context, then recycles the bitmap.
 */
package cn.garmevio.savepage;

import android.graphics.Bitmap;
import android.widget.Toast;

// Shows the login failure toast and frees the screenshot
class LoginFailedTask
implements Runnable {
    final SavePage page;
    final Bitmap bitmap;

    LoginFailedTask(SavePage page, Bitmap bitmap) {
        this.page = page;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        Toast.makeText(this.page.context, "\u767b\u5f55\u5931\u8d25", Toast.LENGTH_SHORT).show();
        // Null and already recycled bitmaps are skipped, so running the task twice does not
        // recycle twice.
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            this.bitmap.recycle();
        }
    }
}
