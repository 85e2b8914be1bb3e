/*
 * A FrameLayout page base whose constructor runs a fixed sequence: preInit, inflation of
 * getLayoutId() when it is non-zero, ButterKnife.bind, initData, initViews, then initListeners.
 * Subclasses fill in these hooks, but all of them run inside the super constructor, before the
 * subclass's own field initialisers. The IPage callbacks do nothing by default, and the boolean
 * ones return false.
 */
package cn.garmevio.jane.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import cn.garmevio.pageframework.IPage;

public abstract class BasePage extends FrameLayout implements View.OnClickListener, BaseViewInterface,
        IPage {


    protected Context context;

    public BasePage(Context context) {
        // Same as passing a null Bundle.
        this(context, null);
    }

    public BasePage(Context context, Bundle arg) {
        // Passes a null AttributeSet, whatever attributes the caller had.
        super(context, null);
        this.context = context;
        preInit();
        // The default of 0 means no layout is inflated.
        if (getLayoutId() != 0) {
            // With a null parent the root's own layout attributes are dropped, and addView gives
            // it FrameLayout's default match_parent size.
            View root = inflate(this.context, getLayoutId(), null);
            addView(root);
        }
        // Binds after inflation so views in the inflated layout can be found.
        ButterKnife.bind(this);
        // Data is loaded before initViews so the views can use it.
        initData(arg);
        initViews();
        initListeners();
    }

    protected void preInit() {
    }

    protected void initData(Bundle arg) {

    }



    @Override
    public boolean handleBack() {
        return false;
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void onClose() {

    }

    @Override
    public void onRestore() {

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


    protected int getLayoutId() {
        return 0;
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
