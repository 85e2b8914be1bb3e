/*
 * Base class for wallet pages. It tracks visibility, registers each page as the activity's
 * back-press listener once its view exists, and wraps fragment transactions on
 * fl_fragment_container. Subclasses implement initViews, initData and bindListeners and call them
 * themselves. replaceFragment, popToRoot and popBackCount first tell WalletActivity about the
 * switch. captureBlurredBackground builds a blurred screenshot that another page receives through
 * onBlurReady and shows with applyBlurBackground, and onBackPressed chooses a back action by
 * comparing the runtime class's simple name with known page classes.
 */
package com.elnenor.missionhall.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.elnenor.missionhall.R;
import com.elnenor.missionhall.callback.common.HallCallBack;
import com.elnenor.missionhall.ui.activities.WalletActivity;
import com.elnenor.missionhall.utils.common.ImageUtils;
import com.elnenor.missionhall.utils.sp.SharePreferenceUtil;
import com.commit451.nativestackblur.NativeStackBlur;

/**
 * 钱包各页面的基类，统一处理页面跳转与返回键
 */

public abstract class HallBaseFragment extends Fragment implements HallCallBack.OnWalletActivityBackPressedListener{
    //毛玻璃背景图
    protected Bitmap blurBitmap;
    protected String tag;
    protected boolean userVisible;
    /**
     * Set in onCreate and null before it; subclasses pass it to isFragmentAttached from async
     * callbacks.
     */
    protected Fragment selfFragment;
    protected View contentView;
    /**
     * A subclass can set this to false to keep the soft keyboard open on resume.
     */
    protected boolean hideKeyboardOnResume = true;
    protected  boolean created = false;
    /**
     * True until a page that binds its views only once has done so.
     */
    protected boolean isFirstCreate = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // onVisibilityHidden runs on every false hint, repeated ones included, not only when the
        // page goes from visible to hidden.
        if (getUserVisibleHint()){
            userVisible = true;
        }else {
            userVisible = false;
            onVisibilityHidden();
        }
    }


    /**
     * 当fragment隐藏的时候
     */
    protected void onVisibilityHidden() {

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selfFragment = this;
        created = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //设置该页的返回键监听
        HallCallBack.getInstance().setOnWalletActivityBackPressedListener(null);
        HallCallBack.getInstance().setOnWalletActivityBackPressedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses this page's view token; getView() must be non-null here.
        if (hideKeyboardOnResume) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    //======================================
    // 初始化方法
    //======================================
    /**
     * 初始化view
     */
    protected abstract void initViews();

    /**
     * 初始化数据
     */
    protected abstract void initData();


    /**
     * 绑定监听器
     */
    protected abstract void bindListeners();


    /**
     * 打开有数据传递的activity
     * @param cls 目标activity
     * @param bundle 传递的数据
     */
    public void openActivity(Class cls,Bundle bundle){
        Intent intent = new Intent(getActivity(),cls);
        // A null or empty bundle adds no extra; otherwise the bundle goes under the key "data".
        if (bundle!=null && bundle.size()!=0){
            intent.putExtra("data",bundle);
        }
        startActivity(intent);
        ((WalletActivity) getActivity()).onOpenActivity();
    }

    //======================================
    // Fragment的跳转方法
    //======================================
    /**
     * 以滑动动画替换当前Fragment并加入回退栈
     * @param containerViewId 未使用，固定替换 fl_fragment_container
     * @param fragment 目标Fragment
     * @param transition 未使用
     * @param tag 回退栈标识
     */
    public void replaceFragment(@IdRes int containerViewId, Fragment fragment, int transition, String tag){
        updateActivityState();
        if (getActivity()!= null) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                    .beginTransaction();
            // Enter, exit, pop-enter and pop-exit: the new page slides in from the right, and on
            // pop it leaves the same way.
            transaction.setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right);
            transaction.addToBackStack(tag)
                    .replace(R.id.fl_fragment_container, fragment)
                    .commit();
        }
    }

    /**
     * 跳转页面，不设置动画，加入回退栈
     * @param fragment 要跳转的fragment
     * @param tag 该fragment的标识
     */
    public void addFragmentToStack(HallBaseFragment fragment, String tag) {
        // Unlike replaceFragment this has no activity null check and notifies nothing, so it needs
        // an attached page.
        getActivity().getSupportFragmentManager().beginTransaction()
                .addToBackStack(tag)
                .replace(R.id.fl_fragment_container, fragment)
                .commit();

    }

    /**
     * 替换fragment
     * 设置自定义 fragment 切换动画 在原有容器 而不添加至回退栈
     * @param fragment 要跳转的fragment
     */
    public void switchFragment(HallBaseFragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // The animations are mirrored from replaceFragment, so a switch looks like going back.
        // With no back-stack entry, the replaced page cannot be popped back to.
        transaction.setCustomAnimations(R.anim.slide_from_left, R.anim.slide_to_right, R.anim.slide_from_right, R.anim.slide_to_left);
        transaction.replace(R.id.fl_fragment_container, fragment);
        transaction.commit();
    }


    /**
     * 退至最初页面
     */
    public void popToRoot() {
        updateActivityState();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // popBackStackImmediate pops synchronously, so the count drops each pass and the loop
        // stops once the stack is empty.
        while (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate();
        }
    }

    /**
     * 返回页面
     */
    public void popBack() {
        // popBackStack is asynchronous; two calls in a row queue two pops, as the
        // ConfirmationFragment branch does.
        if (getActivity() != null)
            getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * 点击按钮 返回 同时activity做相应改变
     * @param num 返回的页数
     */
    public void popBackCount(int num){
        updateActivityState();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // A num of zero or less pops nothing. Pops after the stack is empty do nothing.
        for (int i=0;i<num;i++){
            fragmentManager.popBackStackImmediate();
        }
    }

    /**
     * 通知钱包activity页面切换
     */
    private void updateActivityState() {
        if (getActivity() instanceof WalletActivity){
            ((WalletActivity) getActivity()).onFragmentSwitch();
        }
    }


    /**
     * 拿到毛玻璃背景图
     */
    protected Bitmap captureBlurredBackground() {
        View decorView = getActivity().getWindow().getDecorView();
        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache(true);
        Bitmap bitmap = decorView.getDrawingCache();
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        //缩小bitmap质量
        bitmap = ImageUtils.scaleBitmap(bitmap, width / 3, height / 3, true);
        bitmap = NativeStackBlur.process(bitmap, 100);
        // The drawing cache is released only after the scaled and blurred copies have been made
        // from it.
        decorView.destroyDrawingCache();
        bitmap = ImageUtils.processBitmap(bitmap);
        return bitmap;
    }

    /**
     * Hands the page its blurred background; applyBlurBackground shows it.
     */
    public void onBlurReady(Bitmap bitmap) {
        // Only stores the bitmap, so it must be called before the receiving page's view applies
        // it, as EditWithdrawFragment does before its transaction.
        blurBitmap = bitmap;
    }

    protected void applyBlurBackground(View rootView) {
        // View.setBackground needs API 16. With no bitmap, or on older versions, the background is
        // left as it is.
        if (blurBitmap != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rootView.setBackground(new BitmapDrawable(blurBitmap));
        }
    }

    protected boolean isFragmentAttached(Fragment fragment) {
        boolean result = false;
        try {
            // A missing activity raises NullPointerException here, which is caught and reported as
            // not attached.
            result = getActivity().getSupportFragmentManager().getFragments().contains(fragment);
        } catch (NullPointerException e) {
            result = false;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        //首页返回
        if (TextUtils.equals(getClass().getSimpleName(),WalletHomepageFragment.class.getSimpleName())){
            getActivity().finish();
            ((WalletActivity) getActivity()).onWalletClosed();
        }

        //未绑定返回---》终止操作
        if (TextUtils.equals(getClass().getSimpleName(),AccountFragment.class.getSimpleName())){
            switchFragment(new WalletHomepageFragment());
        }

        if (TextUtils.equals(getClass().getSimpleName(),DialogUnbindAccountFragment.class.getSimpleName())){
            popBack();
        }

        if (TextUtils.equals(getClass().getSimpleName(),ConfirmationFragment.class.getSimpleName())){
            // The stored "wallet_road" value picks where the confirmation page returns to. Failing
            // that, a tag equal to "AccountFragment" pops once, and any other case pops twice.
            if (TextUtils.equals("missionhall_remaining_fragment", (CharSequence) SharePreferenceUtil.getSharedValue(getContext(),"wallet_road",""))){
                switchFragment(new RemainingFragment());
            }else if (TextUtils.equals("missionhall_account_fragmnet",(CharSequence) SharePreferenceUtil.getSharedValue(getContext(),"wallet_road",""))){
                switchFragment(new AccountFragment());
            }else if (TextUtils.equals(AccountFragment.class.getSimpleName(),tag)){
                //账户绑定的返回
                popBack();
            }else {
                popBack();
                popBack();
            }
        }



        //未绑定返回---》终止操作
        if (TextUtils.equals(getClass().getSimpleName(),BindFragment.class.getSimpleName())){
            if (TextUtils.equals("missionhall_remaining_fragment", (CharSequence) SharePreferenceUtil.getSharedValue(getContext(),"wallet_road",""))){
                //当前的来源 返回到 之前的来源
                switchFragment(new RemainingFragment());
            }else if (TextUtils.equals("missionhall_account_fragmnet",(CharSequence) SharePreferenceUtil.getSharedValue(getContext(),"wallet_road",""))){
                switchFragment(new AccountFragment());
            }else {
                // When no known source is stored, the bind page falls back to the account page.
                switchFragment(new AccountFragment());
            }
        }


        //提现提交后返回
        if (TextUtils.equals(getClass().getSimpleName(),SubmitSuccessFragment.class.getSimpleName())){

            // The tag given through setTag decides the target. Both targets replace the container
            // without a back-stack entry.
            if (TextUtils.equals("AccountFragment",tag)){
                //从 账户进入到提现的
                AccountFragment accountFragment = new AccountFragment();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment_container,accountFragment).commit();
            }else {
                //从 钱包首页 进入 到提现的
                RemainingFragment remainingFragment = new RemainingFragment();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment_container,remainingFragment).commit();
            }
        }

        //提现错误框
        if (TextUtils.equals(getClass().getSimpleName(),DialogWithDrawErrorSingleLine.class.getSimpleName())){
            popBack();
        }

        //从编辑界面返回
        if (TextUtils.equals(getClass().getSimpleName(),EditWithdrawFragment.class.getSimpleName())){
            popBack();
        }

        if (TextUtils.equals(getClass().getSimpleName(), DeleteDialog.class.getSimpleName())){
            popBack();
        }

        //返回首页
        if (TextUtils.equals(getClass().getSimpleName(), RemainingFragment.class.getSimpleName())){
            switchFragment(new WalletHomepageFragment());
        }

        //返回提现框
        if (TextUtils.equals(getClass().getSimpleName(), WithdrawFragment.class.getSimpleName())){
            switchFragment(new RemainingFragment());
        }

        if (TextUtils.equals(getClass().getSimpleName(), WithdrawSuccessFragment.class.getSimpleName())){
            switchFragment(new WalletHomepageFragment());
        }

        if (TextUtils.equals(getClass().getSimpleName(), DialogWithDrawError.class.getSimpleName())){
            popBack();
        }

        if (TextUtils.equals(getClass().getSimpleName(), BillDetailiFragment.class.getSimpleName())){
            popBack();
        }

        if (TextUtils.equals(getClass().getSimpleName(), BillListFragment.class.getSimpleName())){
            switchFragment(new WalletHomepageFragment());
        }

    }

    private String getSimpleClassName(){
        return this.getClass().getSimpleName();
    }


    /**
     * This field is separate from Fragment's own tag; onBackPressed reads it for the confirmation
     * and submit-success pages.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }
}
