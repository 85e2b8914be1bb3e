/*
 * Hosts the wallet's pages as fragments in one container and picks the first one when the activity
 * is created without saved state. In fragment mode it adds ConfirmationFragment after a successful
 * mobile binding, or else the RemainingFragment or AccountFragment named by the "wallet_road"
 * preference. Otherwise it adds the bill list when the tag is "mission_hall_activity", and in any
 * other case the home page, which is given a cached background bitmap. handleIntent reads userId,
 * appName, the mode and the tag from three optional bundles, and back presses go to a listener on
 * the shared HallCallBack when one is set.
 */
package com.elnenor.missionhall.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnenor.missionhall.R;
import com.elnenor.missionhall.callback.common.HallCallBack;
import com.elnenor.missionhall.model.interact_gz.MissionStoreSPParams;
import com.elnenor.missionhall.ui.fragments.AccountFragment;
import com.elnenor.missionhall.ui.fragments.BillListFragment;
import com.elnenor.missionhall.ui.fragments.ConfirmationFragment;
import com.elnenor.missionhall.ui.fragments.HallBaseFragment;
import com.elnenor.missionhall.ui.fragments.RemainingFragment;
import com.elnenor.missionhall.ui.fragments.WalletHomepageFragment;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.sp.SharePreferenceUtil;
import com.alibaba.fastjson.JSON;

import java.io.File;

/**
 * 钱包入口页：显示钱包首页或者直接显示余额或者显示确认提现页
 */
public class WalletActivity extends HallBaseActivity implements Handler.Callback {

    private static final String logTag=WalletActivity.class.getSimpleName();
    private FrameLayout fragmentContainer;
    /**
     * Cleared when state is restored, so initViews adds no fragment on top of the ones the
     * fragment manager brings back.
     */
    public boolean shouldAddFragment=true;
    private boolean bindMobileSuccess;
    /**
     * While set, onKeyDown consumes the back key and pops currentFragment instead of going back
     * normally.
     */
    private boolean backIntercepted=false;
    /**
     * 0 pops to the root; a positive n pops n entries.
     */
    private int backStackLevel = 0;
    /**true:直接显示余额或确认提现页*/
    private boolean fragmentMode;
    private Fragment currentFragment;
    private String appName;
    private String userId;
    private String missionActivityTag;


    private FrameLayout containerLayout;
    private TextView cancelView;
    private TextView helpView;
    private TextView billListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Bundle.getBoolean returns false when the key is absent, so any restored state turns
        // fragment adding off.
        if(savedInstanceState!=null){

            shouldAddFragment=savedInstanceState.getBoolean("shouldAddFragment");

        }
        super.onCreate(savedInstanceState);

        handleIntent(getIntent());

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);

    }

    /**
     * The three extras are read independently. "data" turns fragment mode off and the bind-mobile
     * bundle turns it on, so with both present the mode ends up on. "data" overwrites userId even
     * with null, while the bind-mobile userId replaces it only when non-empty.
     */
    private void handleIntent(Intent intent) {
         if(intent.hasExtra("data")){
            setHasLaunchData(false);

            Bundle bundle = intent.getBundleExtra("data");

            String userId = bundle.getString("userId");
            String appName = bundle.getString("appName");

            setUserId(userId);
            setAppName(appName);

            Logger.log(logTag, "getIntentParams-----: " + "appName = " + appName + " : " + "userId = " + userId
            );

        }


        if (intent.hasExtra("gz_start_misson_activity_from_bindmobile_intent_key")) {
            Bundle bundle = intent.getBundleExtra("gz_start_misson_activity_from_bindmobile_intent_key");
            bindMobileSuccess = bundle.getBoolean("mission_bindmobile_success");
            if (!TextUtils.isEmpty(bundle.getString("mission_bindmobile_userId"))) {
                setUserId(bundle.getString("mission_bindmobile_userId"));
            }

            setHasLaunchData(true);


        }

        // This tag decides between the bill list and the wallet home page in initViews.
        if(intent.hasExtra("mission_info_to_other_activity_intent_bundle_key")){
            Bundle bundle = intent.getBundleExtra("mission_info_to_other_activity_intent_bundle_key");
            missionActivityTag = bundle.getString("mission_activity_tag");
        }



    }

    /**
     * Both listeners registered on the shared HallCallBack have empty bodies; onDestroy sets them
     * back to null.
     */
    @Override
    protected void onStart() {
        super.onStart();
        HallCallBack.getInstance().setOnDataTransmissionListener(new HallCallBack.OnDataTransmissionListener() {
            @Override
            public void onReceiveTransmissionData() {

            }


        });



        HallCallBack.getInstance().setOnBackIsFinish(new HallCallBack.OnBackIsFinish() {
            @Override
            public void onBackIsFinish(boolean fromAccount,int backCount) {


            }
        });
        }

    /**
     * setContentView and handleIntent come first because the fragment choice reads fragmentMode,
     * bindMobileSuccess and missionActivityTag. In fragment mode without a bind-mobile success, a
     * "wallet_road" value matching neither string adds nothing and leaves the transaction
     * uncommitted.
     */
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_wallet);
        handleIntent(getIntent());

        fragmentContainer=(FrameLayout)findViewById(R.id.fl_fragment_container);
        if(shouldAddFragment){
            FragmentTransaction ft=getSupportFragmentManager().beginTransaction();


            if(isFragmentMode()){
                if(bindMobileSuccess){
                    ft.add(R.id.fl_fragment_container,new ConfirmationFragment()).commit();
                }else{


                    if(TextUtils.equals("missionhall_remaining_fragment", (CharSequence)SharePreferenceUtil.getSharedValue(this,"wallet_road", ""))) {
                        ft.add(R.id.fl_fragment_container,new RemainingFragment()).commit();
                    }

                    if(TextUtils.equals("missionhall_account_fragmnet", (CharSequence)SharePreferenceUtil.getSharedValue(this,"wallet_road", ""))) {
                        ft.add(R.id.fl_fragment_container, new AccountFragment()).commit();
                    }
                }
            }else {
                if (TextUtils.equals("mission_hall_activity", missionActivityTag)) {
                    ft.add(R.id.fl_fragment_container, new BillListFragment(), "WalletHomepageActivity").commit();
                } else {
                    WalletHomepageFragment walletHomepageFragment = new WalletHomepageFragment();
                    ft.add(R.id.fl_fragment_container, walletHomepageFragment, "WalletHomepageActivity")
                            .commit();
                    // commit() only schedules the transaction, so the fragment gets the bitmap,
                    // which may be null, before it is attached.
                    walletHomepageFragment.onBlurReady(loadBackgroundBitmap());
                }
            }
        }

        billListView = (TextView)findViewById(R.id.tv_billList);
        helpView = (TextView)findViewById(R.id.tv_help);
        cancelView = (TextView)findViewById(R.id.tv_cancel);
        containerLayout = (FrameLayout)findViewById(R.id.fl_fragment_container);
    }

    /**
     * Reads the file named after the runtime class's simple name, "WalletActivity" here, from the
     * cache directory, and returns null when it is missing or can't be decoded.
     */
    private Bitmap loadBackgroundBitmap() {
        return BitmapFactory.decodeFile(new File(getCacheDir(), getClass().getSimpleName()).getAbsolutePath());
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Writing false makes a recreated activity skip adding fragments.
        outState.putBoolean("shouldAddFragment",false);

    }

    /**
     * Restores appName and userId from "mission_wallet_activity", but not the tag; null fields
     * leave current values.
     */
    @Override
    protected void initData() {

        restoreSpParams();

    }

    @Override
    protected void initListeners() {

    }

    public void refreshData() {

    }

    private void restoreSpParams() {
        MissionStoreSPParams storeSPParams = JSON.parseObject((String) SharePreferenceUtil.getSharedValue(this, "mission_wallet_activity", ""), MissionStoreSPParams.class);
        if (storeSPParams != null) {
            if (storeSPParams.getAppName() != null) {
                setAppName(storeSPParams.getAppName());
            }
            if (storeSPParams.getReceiverId() != null) {
                setUserId(storeSPParams.getReceiverId());
            }


        }
    }


    /**
     * The wallet's launch parameters, as saved under "mission_wallet_activity".
     */
    public String getWalletParam() {
        // Unlike saveSpParams, this passes missionActivityTag as the last argument.
        return JSON.toJSONString(new MissionStoreSPParams(getHallUserId(), getAppName(), null, null, missionActivityTag));
    }

    /**
     * A page started another activity from the wallet: it slides in.
     */
    public void onOpenActivity() {
        applyForwardTransition();
    }

    /**
     * The wallet pages changed: a back intercept set for the previous page no longer applies.
     */
    public void onFragmentSwitch() {
        clearBackIntercept();
    }

    /**
     * The wallet home page finished the activity: its back listener goes and it slides out.
     */
    public void onWalletClosed() {
        // With the listener gone, onBackPressed falls back to finish().
        HallCallBack.getInstance().walletBackPressedListener = null;
        applyBackTransition();
    }

    public void clearBackIntercept() {
        backIntercepted=false;
    }

    /**
     * Only a back-key down while intercepted is handled: with backStackLevel 2 the fragment pops 2
     * entries, with 0 it pops to its root, and both fields reset so the next press is ordinary.
     * currentFragment must be a HallBaseFragment for the cast. Returning true keeps
     * super.onKeyDown from starting back-key tracking, so onBackPressed doesn't also run for this
     * press.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(backIntercepted&&keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){
            if(backStackLevel==0){

                ((HallBaseFragment)currentFragment).popToRoot();

            }
            else {
                ((HallBaseFragment)currentFragment).popBackCount(backStackLevel);
            }
            backStackLevel=0;
            backIntercepted=false;
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Returning false leaves any message to the Handler's own handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    private void setAppName(String appName) {
        this.appName = appName;
    }


    private void setUserId(String userId) {
        this.userId = userId;
    }

    // Not getUserId: Context has a hidden getUserId() of its own, returning an int.
    public String getHallUserId() {
        return userId;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * @param hasLounchData true:直接显示余额或确认提现页
     */
    private void setHasLaunchData(boolean hasLounchData) {
        this.fragmentMode = hasLounchData;
    }

    public boolean isFragmentMode() {
        return fragmentMode;
    }

    /**
     * Saving here as well as in onDestroy keeps userId and appName even when the process is killed
     * without onDestroy running.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        saveSpParams();
    }

    /**
     * Clearing the listeners set in onStart stops the singleton from holding anonymous classes
     * that reference this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        HallCallBack.getInstance().setOnDataTransmissionListener(null);
        HallCallBack.getInstance().setOnBackIsFinish(null);
        saveSpParams();
    }

    /**
     * The tag is passed as null; restoreSpParams reads only appName and userId.
     */
    private void saveSpParams() {

        SharePreferenceUtil.putSharedValue(this
                , "mission_wallet_activity"
                , JSON.toJSONString(new MissionStoreSPParams(getHallUserId()
                        , getAppName(), null
                        ,null, null)));
    }

    /**
     * A listener registered on HallCallBack takes the press and this method doesn't finish;
     * without one the activity finishes.
     */
    @Override
    public void onBackPressed(){

        if(HallCallBack.getInstance().walletBackPressedListener!=null){

            HallCallBack.getInstance().walletBackPressedListener.onBackPressed();
        }
        else{

            finish();
            HallCallBack.getInstance().walletBackPressedListener = null;
        }
    }

}
