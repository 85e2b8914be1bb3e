package com.elnenor.missionhall.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.elnenor.missionhall.R;

/**
 * Base for hall screens. It fixes the creation order initViews, initData, initListeners,
 * initToolbar and supplies the slide transitions.
 */
public abstract class HallBaseActivity extends AppCompatActivity {

    private String logTag = HallBaseActivity.class.getSimpleName();
    private boolean hasLaunchData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before a content view is set, which initViews does
        // later. Moving this after initViews makes it throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent intent = getIntent();
        boolean backgroundGiven = false;
        if (intent.hasExtra("data")) {
            // This is set whenever the "data" extra exists, even if its bundle is null.
            setHasLaunchData(true);
            Bundle bundle = intent.getBundleExtra("data");
            if (bundle != null) {
                if (bundle.containsKey("background")) {
                    Bitmap bitmap = bundle.getParcelable("background");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && bitmap != null) {
                        backgroundGiven = true;
                        getWindow().getDecorView().setBackground(new BitmapDrawable(getResources(), bitmap));
                        // Kept in the cache dir, so a later start without the bitmap shows it too.
                        SaveBitmapThread saveThread = new SaveBitmapThread();
                        saveThread.bitmap = bitmap;
                        saveThread.activity = this;
                        saveThread.fileName = backgroundFileName();
                        saveThread.start();
                    }
                }
            }
        } else {
            setHasLaunchData(false);
        }
        if (!backgroundGiven) {
            loadCachedBackground();
        }

        // Order matters: initData and initListeners use the views found in initViews. A subclass's
        // own onCreate code after super runs only after all four.
        initViews();
        initData();
        initListeners();
        initToolbar();
    }

    /**
     * start other activity with data
     *
     * @param targetActivity target activity need to start
     * @param data           the data want to bring to other activity
     */
    public void startActivityWithData(Class targetActivity, Bundle data) {
        Intent intent = new Intent(HallBaseActivity.this, targetActivity);
        // A null or empty bundle adds no "data" extra, so the target finds no extra rather than an
        // empty bundle.
        if (data != null && data.size() != 0) {
            intent.putExtra("data", data);
        }
        startActivity(intent);
        applyForwardTransition();
    }

    /**
     * Cache file of the launch background, one a screen; the background loaders read these names.
     */
    private String backgroundFileName() {
        if (this instanceof HallActivity) return "mission_hall_activity";
        if (this instanceof MissionInfoActivity) return "mission_info_activity";
        if (this instanceof MissionRecordActivity) return "mission_record_activity";
        if (this instanceof WalletActivity) return "mission_wallet_activity";
        return null;
    }

    /**
     * Started without a background: the one cached by an earlier start is set off the main thread.
     */
    private void loadCachedBackground() {
        if (this instanceof HallActivity) {
            CachedBackgroundThread loader = new CachedBackgroundThread();
            loader.activity = (HallActivity) this;
            loader.start();
        } else if (this instanceof MissionInfoActivity) {
            CacheBackgroundThread loader = new CacheBackgroundThread();
            loader.activity = (MissionInfoActivity) this;
            loader.start();
        } else if (this instanceof MissionRecordActivity) {
            MissionRecordBackgroundLoader loader = new MissionRecordBackgroundLoader();
            loader.activity = (MissionRecordActivity) this;
            loader.start();
        } else if (this instanceof WalletActivity) {
            WalletBackgroundLoader loader = new WalletBackgroundLoader();
            loader.activity = (WalletActivity) this;
            loader.start();
        }
    }

    private void setHasLaunchData(boolean hasData) {
        this.hasLaunchData = hasData;
    }

    /**
     * overridePendingTransition takes effect only when called right after startActivity or finish.
     */
    public void applyForwardTransition() {
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    public void applyBackTransition() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    protected abstract void initData();

    protected abstract void initViews();

    protected abstract void initListeners();

    /**
     * Screens with a toolbar set it up here; the others keep this empty default.
     */
    public void initToolbar() {
    }
}
