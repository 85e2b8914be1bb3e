/*
 * Reports lifecycle stages to Loader.invokeNative with the fixed code 6 and stage codes 1 (create)
 * to 4 (destroy), passing the activity itself only on create. The back key keeps its default
 * behaviour.
 */
package cn.ixtafen;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.loader.Loader;

/**
 * 生命周期汇报Activity的实现, 它会将所有的生命周期事件转发给加载器
 */
public class LifecycleReportActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Loader.invokeNative(this, 6, 1, this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Loader.invokeNative(this, 6, 2);
    }

    @Override
    protected void onPause() {
        super.onPause();

        Loader.invokeNative(this, 6, 3);
    }

    @Override
    protected void onDestroy() {
        // Reported before super.onDestroy, so the loader is told while the activity is still
        // intact.
        Loader.invokeNative(this, 6, 4);

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 不拦截返回键事件
        return super.onKeyDown(keyCode, event);
    }
}
