/*
 * Reports each lifecycle stage to Loader.invokeNative with the fixed code 3 and a stage code: 1
 * for create, 2 for resume, 3 for pause and 4 for destroy. Only the create call also passes the
 * activity itself. Destroy is reported before the superclass teardown runs.
 */
package cn.ixtafen;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.loader.Loader;

/**
 * 将生命周期事件转发给加载器的Activity, 返回键会被拦截
 */
public class BackInterceptActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Loader.invokeNative(this, 3, 1, this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Loader.invokeNative(this, 3, 2);
    }

    @Override
    protected void onPause() {
        super.onPause();

        Loader.invokeNative(this, 3, 3);
    }

    @Override
    protected void onDestroy() {
        Loader.invokeNative(this, 3, 4);

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key here means the default handling that would close the activity
        // never runs; every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 拦截返回键事件
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
