/*
 * A bottom sheet dialog offering bill list, help and cancel options, sized to the full screen
 * width and a fraction of the screen height. onCreate inflates the layout, binds the three
 * TextViews and makes this dialog their click handler. onClick forwards bill list and help taps to
 * the listener, and cancel dismisses. show does nothing while the dialog is already shown.
 */
package com.elnenor.missionhall.views;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenor.missionhall.R;

public class WalletBottomSheetDialog extends AppCompatDialog implements View.OnClickListener {

    private TextView billListButton, helpButton, cancelButton;
    private boolean canShow = true;
    private final Integer enabledFlag;
    private OnBottomSheetListener bottomSheetListener;

    public WalletBottomSheetDialog(Context context, int themeResId) {
        super(context, R.style.dialog_share);
        this.enabledFlag = themeResId;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //加载布局前 请求无标题窗口
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        if (enabledFlag != null) {
            // 设置布局
            setContentView(R.layout.layout_popupwindow);

            //设置对话框大小和位置
            final int dialogWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            try {
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.width = dialogWidth;
                // Height is the screen height divided by 3.69: a 1920-pixel screen gives 520
                // pixels.
                attributes.height = (int) (getContext().getResources().getDisplayMetrics().heightPixels / 3.69f);
                attributes.gravity = Gravity.BOTTOM;
                attributes.y = 0;
                getWindow().setAttributes(attributes);
            } catch (RuntimeException e) {
                Toast.makeText(getContext(), "稍后再试", Toast.LENGTH_SHORT).show();
            }
        }

        // 绑定布局
        bindViews();
        // 设置监听
        setClickListeners();
    }


    private void bindViews() {
        billListButton = (TextView) findViewById(R.id.tv_billList);
        helpButton = (TextView) findViewById(R.id.tv_help);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
    }

    private void setClickListeners() {
        cancelButton.setOnClickListener(this);
        billListButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
    }

    @Override
    public void show() {
        if (canShow) {
            super.show();
            canShow = !canShow;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        canShow = true;
        // Dismissing also drops the listener, so callers must set it again after each dismiss for
        // taps to be reported.
        setOnBottomSheetListener(null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Without a listener, bill list and help taps are ignored; cancel dismisses in either
        // case.
        if (id == R.id.tv_billList) {
            if (bottomSheetListener != null)
                bottomSheetListener.onBillListClick();
        } else if (id == R.id.tv_help) {
            if (bottomSheetListener != null)
                bottomSheetListener.onHelpClick();
        } else if (id == R.id.tv_cancel) {
            dismiss();
        }
    }

    public void setOnBottomSheetListener(OnBottomSheetListener listener) {
        this.bottomSheetListener = listener;
    }


    /**
     * 对话框按钮接口
     */
    public interface OnBottomSheetListener {
        void onHelpClick();

        void onBillListClick();
    }
}
