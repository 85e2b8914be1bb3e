/*
 * Shows a full-screen progress page that starts one of two template operations on a background
 * thread as soon as it is constructed, then reports the outcome. The constructor sets the
 * background and calls initViews, which builds a spinner and a caption and then calls
 * startProcess. The isReset flag picks the captions and whether resetCache or clearCache runs.
 * Each worker thread passes its boolean result to a ThreadHandlerCallback, whose onSuccess or
 * onFail calls showSuccess or showFailure. Those swap the icon and text, then after a short delay
 * set finished and trigger a back press, which handleBack now lets through.
 */
package cn.garmevio.pageSetting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.ModelManage.ModelManageUtils;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jsonParse.ParseJsonUtils;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.utils.AnimationUtils;
import cn.garmevio.utils.Utils;

/**
 * 清除/重置状态页面
 */
public class CacheSettingStatePage extends RelativeLayout implements IPage {
    private Context context = null;
    private Handler handler = new Handler();
    private String logTag = this.getClass().getName();

    private LayoutParams layoutParams = null;
    private RelativeLayout container = null;
    private ImageView loadingView = null;
    private TextView messageView = null;
    //false:清除缓存；true：重置
    private boolean isReset = false;
    /**
     * Stays false while the work runs and the result is on screen; only the delayed close
     * runnables set it, and that changes what handleBack returns.
     */
    private boolean finished = false;

    /**
     *
     * @param context 上下文
     * @param bmp 背景位图
     * @param isReset 是否重置
     */
    public CacheSettingStatePage(Context context,Bitmap bmp,boolean isReset) {
        super(context);
        this.context = context;
        this.isReset = isReset;
        Drawable drawable = Utils.bitmapToDrawable(bmp);
        // When bitmapToDrawable yields null, the background is left unset instead of being
        // cleared.
        if (drawable != null) {
            this.setBackgroundDrawable(drawable);
        }
        // initViews ends by calling startProcess, so constructing the page already starts the
        // background work.
        initViews();
    }


    /**
     * 清空缓存
     */
    public void clearCache(){

        // The callback is final so the worker's Runnable can capture it; the thread only reports a
        // State and leaves every view change to these two methods.
        final ThreadHandlerCallback callback = new ThreadHandlerCallback() {
            @Override
            public void onSuccess(Object[] objects) {
                showSuccess();
            }

            @Override
            public void onFail(Object[] objects) {
                showFailure();
            }
        };

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the new thread; the boolean alone decides the outcome, e.g. false leads
                // to showFailure and the "failed" caption.
                boolean flag = ModelManageUtils.resetTemplateData(context);
                if(flag){
                    callback.postResult(ThreadHandlerCallback.State.Success);
                }else{
                    callback.postResult(ThreadHandlerCallback.State.Fail);
                }
            }
        });
        thread.start();
    }

    /**
     * 重置
     */
    public void resetCache(){

        final ThreadHandlerCallback callback = new ThreadHandlerCallback() {
            @Override
            public void onSuccess(Object[] objects) {
                // On success the data JSON is parsed again before the success state is shown, a
                // step the clear-cache path does not take.
                ParseJsonUtils.parseDataJson(getContext());
                showSuccess();
            }

            @Override
            public void onFail(Object[] objects) {
                showFailure();
            }
        };

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Calls restoreHiddenTemplates instead of resetTemplateData; otherwise the flow
                // matches clearCache.
                boolean flag = ModelManageUtils.restoreHiddenTemplates(context);
                if(flag){
                    callback.postResult(ThreadHandlerCallback.State.Success);
                }else{
                    callback.postResult(ThreadHandlerCallback.State.Fail);
                }
            }
        });
        thread.start();
    }

    private void initViews() {
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        container = new RelativeLayout(context);
        addView(container,layoutParams);

        int topWidth = Utils.getRealPixel(225);
        layoutParams = new LayoutParams(topWidth,LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        loadingView = new ImageView(context);
        loadingView.setImageResource(R.drawable.save_puzzle_alterview_loading_image);
        // The id lets messageView be placed BELOW this view, so it must match the value used in
        // that rule further down.
        loadingView.setId(2);

        container.addView(loadingView,layoutParams);

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.BELOW, 2);
        layoutParams.topMargin = Utils.getRealPixel(120);
        messageView = new TextView(context);
        messageView.setText("");
        messageView.setTextSize(17);
        messageView.setTextColor(0xffffffff);
        container.addView(messageView,layoutParams);

        container.setVisibility(VISIBLE);
        container.setClickable(false);
        // Called last, once both views exist, because startProcess writes to loadingView and
        // messageView.
        startProcess();
    }

    /**
     * 启动耗时操作
     */
    private void startProcess() {
        loadingView.clearAnimation();
        loadingView.setImageResource(R.drawable.save_puzzle_alterview_loading_image);
        if(isReset){
            messageView.setText("正在重置");
        }else {
            messageView.setText("正在清除缓存");
        }
        messageView.setVisibility(VISIBLE);
        AnimationUtils.startLoadingAnimation(loadingView, 500, -1);
        if(isReset){
            resetCache();
        }else{
            clearCache();
        }
    }


    /**
     * 成功
     */
    private void showSuccess() {
        PLog.verbose("doing","setSuccess()  ");
        loadingView.clearAnimation();
        loadingView.setAnimation(null);
        loadingView.setImageResource(R.drawable.share_state_success);
        messageView.setVisibility(VISIBLE);
        if(isReset){
            messageView.setText("重置成功");
        }else{
            messageView.setText("清除成功！");
        }

        // After 800 ms finished is set before onBackPressed, so the back press that follows sees
        // handleBack return false.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finished = true;
                MainActivity.instance.onBackPressed();
            }
        }, 800);
    }

    /**
     * 失败
     */
    private void showFailure() {
        loadingView.clearAnimation();
        loadingView.setImageResource(R.drawable.share_state_fail);
        messageView.setVisibility(VISIBLE);
        if(isReset){
            messageView.setText("重置失败");
        }else{
            messageView.setText("清除失败！");
        }

        // Same close sequence as showSuccess but with a 500 ms delay.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finished = true;
                MainActivity.instance.onBackPressed();
            }
        }, 500);
    }

    @Override
    public boolean handleBack() {
        // Returns true for every back press until a result has been shown and its delay has
        // passed; afterwards it returns false.
        if(finished) return false;
        else return true;
    }

    @Override
    public boolean onActivityStopped() {
        return false;
    }

    @Override
    public boolean onActivityPaused() {
        PLog.verbose(logTag,"----onActivityPaused");
        return false;
    }

    @Override
    public boolean onActivityDestroyed() {
        PLog.verbose(logTag,"----onActivityDestroyed");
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
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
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

    @Override
    public void onClose() {
        PLog.verbose(logTag,"----onClose()");
    }

    @Override
    public void onRestore() {
        PLog.verbose(logTag,"----onRestore()");
    }
}
