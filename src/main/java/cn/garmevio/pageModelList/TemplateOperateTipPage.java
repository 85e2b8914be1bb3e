package cn.garmevio.pageModelList;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.utils.Utils;

/**
 * Overlay page that shows a tip box, centered and inflated from a layout, which closes by
 * triggering the activity's back press when tapped or after a delay. The constructor starts a 2000
 * ms hide timer. setType restyles the box, picks the duration, restarts the timer and shows the
 * page through showOverlayPage. handleBack cancels the pending hide and returns false so back
 * handling goes on. The other IPage callbacks do nothing and return false.
 */
public class TemplateOperateTipPage extends RelativeLayout implements IPage{

    public enum Type {
        TYPE_LONG_CLICK_TEMPLATE_TIP,   // 长按图片操作的提示
        TYPE_ADD_TEMPLATE_SUCCESS_TIP   //添加图片成功的提示
    }

    private Context context;

    private RelativeLayout tipLayout;   // 提示

    private ImageView tipIcon;  // 提示图标
    private TextView tipText;   // 提示说明文字

    private Type type = Type.TYPE_ADD_TEMPLATE_SUCCESS_TIP;    // 提示框的类型,默认是添加模板成功的提示

    private int duration = 2000;    // 提示框显示时长,默认是2000毫秒

    private Handler handler;    // 用来提示框自动消失
    private Runnable hideTask;

    public  TemplateOperateTipPage(Context context){
        super(context);
        this.context = context;
        initViews();
        // The timer starts before any setType call, so it first uses the default 2000 ms until
        // setType restarts it.
        scheduleHide();

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.instance.onBackPressed();
            }
        });
    }

    // 设置提示框的type
    public void setType(Type type){
        this.type = type;

        RelativeLayout.LayoutParams params;
        // The cast holds because initViews added tipLayout with RelativeLayout params.
        params = (RelativeLayout.LayoutParams)tipLayout.getLayoutParams();
        // The float product is truncated before scaling: 430*1.1 gives 473, 115*1.1 gives 126 and
        // 273*1.1 gives 300.
        params.width = Utils.scalePixel((int)(430*1.1f));

        switch (type){
            case TYPE_LONG_CLICK_TEMPLATE_TIP:  // 长按的提示
                duration = 4000;
                params.height = Utils.scalePixel((int)(115 *1.1f));
                tipLayout.setBackgroundResource(R.drawable.tip_onlongclick_template_bg);
                tipIcon.setVisibility(View.GONE);
                tipText.setText(R.string.tip_long_click_template);
                break;
            case TYPE_ADD_TEMPLATE_SUCCESS_TIP: // 添加图片成功的提示
                duration = 2000;
                params.height = Utils.scalePixel((int)(273*1.1f));
                tipLayout.setBackgroundResource(R.drawable.tip_has_added_bg);

                tipIcon.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams tipIconParams = (RelativeLayout.LayoutParams)tipIcon.getLayoutParams();
                // 94*1.1 truncates to 103 and 68*1.1 truncates to 74 before scaling.
                tipIconParams.width = Utils.scalePixel((int)(94*1.1f));
                tipIconParams.height = Utils.scalePixel((int)(68*1.1f));
                tipIcon.setLayoutParams(tipIconParams);
                tipIcon.setImageResource(R.drawable.tip_right);
                tipText.setText(R.string.tip_add_template_success);
                break;
        }
        // 按新的显示时长重新计时
        handler.removeCallbacks(hideTask);
        handler.postDelayed(hideTask, duration);
        // Each setType call shows this page as an overlay again.
        MainActivity.instance.showOverlayPage(this);
    }

    // 初始化View.
    private void initViews(){
        RelativeLayout.LayoutParams layoutParams;
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Inflating with a null root drops the root's XML layout params, so the params passed to
        // addView decide its size and position.
        tipLayout = (RelativeLayout) View.inflate(context, R.layout.onlongclick_template_tip_layout, null);
        addView(tipLayout, layoutParams);
        RelativeLayout imageNtext = (RelativeLayout)tipLayout.findViewById(R.id.imageview_textview);
        tipIcon = (ImageView)imageNtext.findViewById(R.id.imageview);
        tipText = (TextView)imageNtext.findViewById(R.id.textview);
    }

    // 提示框显示一定的时间自动消失
    private void scheduleHide(){
        handler = new Handler();
        hideTask = new Runnable() {
            @Override
            public void run() {
                MainActivity.instance.onBackPressed();
            }
        };
        handler.postDelayed(hideTask, duration);
    }

    // 实现IPage的函数
    @Override
    public void onRestore() {

    }

    @Override
    public void onClose() {

    }

    @Override
    public boolean handleBack() {
        // Cancelling the timer here stops a second, delayed back press after the page has already
        // closed.
        handler.removeCallbacks(hideTask);
        return false;
    }

    @Override
    public boolean onActivityStarted() {
        return false;
    }

    @Override
    public boolean onActivityResumed() {
        return false;
    }

    @Override
    public boolean onActivityPaused() {
        return false;
    }

    @Override
    public boolean onActivityStopped() {
        return false;
    }

    @Override
    public boolean onActivityDestroyed() {
        return false;
    }

    @Override
    public boolean onActivityResult_2(int reqeustCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
}
