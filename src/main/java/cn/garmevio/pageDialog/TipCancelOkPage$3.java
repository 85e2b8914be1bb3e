/*
 * Click listener for the tip page's two buttons. Either button asks the activity to handle back.
 * It then stores in okPressed whether OK or cancel was the button pressed, and hide reads that
 * value later.
 */
package cn.garmevio.pageDialog;

import android.view.View;

import cn.garmevio.jane.MainActivity;

class TipCancelOkPage$3 implements View.OnClickListener {
    final TipCancelOkPage page;

    TipCancelOkPage$3(TipCancelOkPage page) {
        this.page = page;
    }

    public void onClick(View v) {

        if(v == page.okButton)
        {
            MainActivity.instance.onBackPressed();
            page.okPressed = true;

        }
        else if(v == page.cancelButton)
        {
            MainActivity.instance.onBackPressed();
            page.okPressed = false;

        }
    }
}
