/*
 * When created, hands its launching intent and itself to the CircleSDK object obtained with this
 * activity and 2.
 */
package com.elnenor.jane.circleapi;

import android.app.Activity;
import android.os.Bundle;

import com.garnefen.cn.circlesdk.CircleSDK;

public class CircleReceiveActivity extends Activity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // 将分享结果处理交给圈子Api
        CircleSDK.a(this, 2).a(getIntent(), this);
    }
}
