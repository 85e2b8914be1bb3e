/*
 * A full-width dialog aligned to the bottom that always uses the dialog_share style and inflates
 * layout_share_dialog. The constructor's theme argument is stored only as enabledFlag. show and
 * dismiss together make repeated show calls do nothing until the dialog is dismissed.
 */
package com.elnenor.missionhall.views;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.elnenor.missionhall.R;

public class ShareDialog extends AppCompatDialog {

    private final Integer enabledFlag;
    private boolean canShow = true;

    public ShareDialog(Context context, int theme) {
        super(context, R.style.dialog_share);
        this.enabledFlag = theme;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //加载布局前 请求无标题窗口
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        // The int passed to the constructor is boxed into enabledFlag, so this check passes for
        // every instance built here.
        if (enabledFlag != null) {
            setContentView(R.layout.layout_share_dialog);

            //设置对话框大小和位置
            final int dialogWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            try {
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.width = dialogWidth;
                attributes.gravity = Gravity.BOTTOM;
                getWindow().setAttributes(attributes);

            } catch (RuntimeException e) {
                Toast.makeText(getContext(), "稍后再试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void show() {
        // canShow goes false after the first show, and only dismiss sets it back.
        if(canShow){
            super.show();
            canShow = !canShow;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        canShow = true;
    }
}
