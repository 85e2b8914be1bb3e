/*
 * Activity that passes its launch intent, with itself as context, to CircleSDK.getApi(this,
 * 2).handleResult. Only the launch intent is handled, since onNewIntent is not overridden.
 */
package cn.garmevio.jane.circleapi;

import android.app.Activity;
import android.os.Bundle;

import com.garnefen.cn.circlesdk.CircleSDK;

/**
 * 接收圈子SDK回调的activity类
 */
public class CircleReceiveActivity extends Activity{
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //SDK回调处理
        CircleSDK.getApi(this, 2).handleResult(this.getIntent(), this);
    }
}
