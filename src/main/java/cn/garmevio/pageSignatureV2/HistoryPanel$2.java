/*
 * Click handler shared by history frames and their ImageButton. A button click deletes that item
 * through removeItem, hides the frame's second child and drops the selection. Any other click
 * first only clears an existing selection. With nothing selected, a click on a filled slot
 * releases the signature page and goes back through MainActivity.
 */
package cn.garmevio.pageSignatureV2;

import android.view.View;
import android.widget.FrameLayout;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.ui.ImageButton;

class HistoryPanel$2 implements View.OnClickListener {
    HistoryPanel panel;

    @Override
    public void onClick(View v) {
        if ((v instanceof ImageButton)) {
            FrameLayout parent = (FrameLayout) v.getParent();
            this.panel.removeItem(Integer.parseInt(parent.getTag().toString()));
            parent.getChildAt(1).setVisibility(View.GONE);
            this.panel.selectedView = null;
        } else if (this.panel.selectedView != null) {
            this.panel.clearSelection();
        } else {
            int index = Integer.parseInt(v.getTag().toString());
            if (index <= this.panel.bitmaps.size() - 1) {
                this.panel.signaturePage.release();
                MainActivity.instance.onBackPressed();
            }
        }
    }
}
