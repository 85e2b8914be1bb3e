/*
 * Subclasses get a debug overlay that onCreate builds and keeps hidden until
 * onDebugModeChanged(true). Its receiver follows the activity lifecycle: onCreate registers it
 * once and onDestroy unregisters it. Both onDebugModeChanged and the radio group reconfigure
 * APIConfig by releasing it and initialising it for the chosen environment, keeping
 * ConfigIni.buildEnv and the saved Configure value in step.
 */
package cn.garmevio.jane;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.config.ConfigIni;
import cn.garmevio.config.Configure;
import cn.garmevio.myShare.MissionHelper;
import cn.garmevio.pageframework.PageActivity;
import cn.garmevio.utils.Utils;

/**
 * Adds a hidden debug overlay on top of the page's rootLayout: a toggle label, an environment
 * switch, a memory line and a log. onDebugModeChanged shows it, and a broadcast receiver fills in the
 * text.
 */
public abstract class DebugActivity extends PageActivity {
    private TextView mDebugToggle;
    private TextView mDebugLogView;
    private TextView mMemoryView;
    //环境切换
    private RadioGroup mEnvGroup;
    private RadioButton mBetaButton;
    private RadioButton mProdButton;

    private DebugReceiver mDebugReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // Registers the debug receiver; repeated calls register it only once.
        requestContainerFocus();
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered before super.onDestroy, so it does not outlive the
        // activity.
        unregisterDebugReceiver();
        super.onDestroy();
    }

    /**
     * rootLayout comes from PageActivity and must exist once super.onCreate returns. The column is
     * added to it at wrap size, at the frame's default top-start position.
     */
    private void initViews() {
        LinearLayout rLayout = new LinearLayout(this);
        rLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mDebugToggle = new TextView(this);
        mDebugToggle.setText("调试");
        mDebugToggle.setTextColor(Color.RED);
        mDebugToggle.setVisibility(View.GONE);
        rLayout.addView(mDebugToggle, layoutParams);

        mEnvGroup = new RadioGroup(this);
        mEnvGroup.setOrientation(LinearLayout.HORIZONTAL);
        mEnvGroup.setOnCheckedChangeListener(mEnvChangeListener);
        mEnvGroup.setVisibility(View.GONE);
        mBetaButton = new RadioButton(this);
        mBetaButton.setText("beta");
        mEnvGroup.addView(mBetaButton);

        mProdButton = new RadioButton(this);
        mProdButton.setText("prod");
        mEnvGroup.addView(mProdButton);
        rLayout.addView(mEnvGroup, layoutParams);

        mMemoryView = new TextView(this);
        mMemoryView.setMaxLines(1);
        mMemoryView.setTextColor(Color.BLUE);
        mMemoryView.setVisibility(View.GONE);
        rLayout.addView(mMemoryView, layoutParams);

        mDebugLogView = new TextView(this);
        mDebugLogView.setMaxLines(40);
        mDebugLogView.setTextColor(Color.BLUE);
        mDebugLogView.setMovementMethod(ScrollingMovementMethod.getInstance());
        mDebugLogView.setVisibility(View.GONE);
        rLayout.addView(mDebugLogView, layoutParams);

        FrameLayout.LayoutParams fLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(rLayout, fLayoutParams);
    }

    public void onDebugModeChanged(boolean visible) {
        if (visible) {
            // A saved environment overrides the build default; an empty saved value keeps
            // ConfigIni.buildEnv.
            ConfigIni.buildEnv = TextUtils.isEmpty(Configure.getDebugApiVersion()) ? ConfigIni.buildEnv :
                    Configure.getDebugApiVersion();
            String channel = Utils.getAppChannel(DebugActivity.this);
            // The API layer is released and rebuilt, so later requests use the environment chosen
            // above.
            APIConfig.release();
            APIConfig.initForEnvironment(this, channel, ConfigIni.buildEnv);
            mDebugToggle.setVisibility(View.VISIBLE);
            mMemoryView.setVisibility(View.VISIBLE);
            mDebugLogView.setVisibility(View.VISIBLE);
            mEnvGroup.setVisibility(View.VISIBLE);

            // When the button was not already checked, checking it fires mEnvChangeListener, which
            // reinitialises APIConfig again and saves the choice.
            if (ConfigIni.buildEnv.equals("beta")) {
                mBetaButton.setChecked(true);
            } else {
                mProdButton.setChecked(true);
            }

            // The label toggles only the log and the environment switch; the memory line stays
            // visible while debug mode is on.
            mDebugToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDebugLogView.getVisibility() == View.VISIBLE) {
                        mDebugLogView.setVisibility(View.GONE);
                        mEnvGroup.setVisibility(View.GONE);
                    } else {
                        mDebugLogView.setVisibility(View.VISIBLE);
                        mEnvGroup.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            mDebugToggle.setVisibility(View.GONE);
            mMemoryView.setVisibility(View.GONE);
            mDebugLogView.setVisibility(View.GONE);
            mEnvGroup.setVisibility(View.GONE);
        }
    }

    public void requestContainerFocus() {
        if (mDebugReceiver == null) {
            mDebugReceiver = new DebugReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("cn.garmevio.jane.DEBUG_RECEIVER");
            registerReceiver(mDebugReceiver, intentFilter);
        }
    }

    public void unregisterDebugReceiver() {
        if (mDebugReceiver != null) {
            unregisterReceiver(mDebugReceiver);
            mDebugReceiver = null;
        }
    }

    private class DebugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered without a handler, so this runs on the main thread and
            // may touch the views. Each message is appended on a new line, so the log begins with
            // a blank line. Memory text replaces the previous line, and empty memory text is
            // ignored.
            String message = intent.getStringExtra("debugmsg");
            String memoryMessage = intent.getStringExtra("memorymsg");
            if (message != null) {
                String text = mDebugLogView.getText().toString();
                text += "\n";
                text += message;
                mDebugLogView.setText(text);
            }
            if (!TextUtils.isEmpty(memoryMessage)) {
                mMemoryView.setText(memoryMessage);
            }
        }
    }

    /**
     * The choice is saved so the next onDebugModeChanged(true) restores it. Any label other than
     * "beta" counts as prod, and only beta turns on MissionHelper debug mode.
     */
    private RadioGroup.OnCheckedChangeListener mEnvChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            RadioButton rButton = (RadioButton) group.findViewById(checkedId);
            String channel = Utils.getAppChannel(DebugActivity.this);
            APIConfig.release();
            if (rButton.getText().toString().equals("beta")) {
                APIConfig.initForEnvironment(getApplicationContext(), channel, "beta");
                ConfigIni.buildEnv = "beta";
                Configure.setDebugApiVersion(ConfigIni.buildEnv);
                MissionHelper.setDebugMode(true);
            } else {
                APIConfig.initForEnvironment(getApplicationContext(), channel, "prod");
                ConfigIni.buildEnv = "prod";
                Configure.setDebugApiVersion(ConfigIni.buildEnv);
                MissionHelper.setDebugMode(false);
            }
        }
    };
}
