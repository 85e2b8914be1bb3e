/*
 * Shows a confirmation panel that slides in from above when the view is ready. When its button is
 * tapped, the panel slides out downward and the fragment in fl_fragment_container is then
 * replaced. initViews must run before initData and bindListeners, since both use confirmLayout.
 * The destination depends on the inherited tag: "AccountFragment" leads to a new AccountFragment,
 * and any other value, null included, leads to a new RemainingFragment.
 */
package com.elnenor.missionhall.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenor.missionhall.R;

/**
 * 关联提交成功以及返回退入退出的动画
 */

public class SubmitSuccessFragment extends HallBaseFragment {

    private TextView submitButton;
    private LinearLayout confirmLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_submit_success, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initData();
        bindListeners();
    }


    @Override
    protected void initViews() {
        submitButton = (TextView) contentView.findViewById(R.id.tv_submit);
        confirmLayout = (LinearLayout) contentView.findViewById(R.id.ll_confirm);
    }

    @Override
    protected void initData() {
        //平移动画的实现(从上边过来)
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, -0.5f, Animation.RELATIVE_TO_PARENT, 0f);
        // The panel starts half the parent's height above its place and moves to its normal
        // position over 200 ms, so no fill-after is needed.
        translateAnimation.setDuration(200);
        confirmLayout.setAnimation(translateAnimation);
        translateAnimation.start();
    }

    @Override
    protected void bindListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //平移动画的实现(向下移出)
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1f);
                translateAnimation.setDuration(150);
                // Keeps the panel at its end offset, one parent height down, once the 150 ms slide
                // finishes; without it the panel would jump back into view before the replacement
                // is committed.
                translateAnimation.setFillAfter(true);
                // Drops the entry animation if it is still running, so the exit slide takes over
                // at once.
                confirmLayout.clearAnimation();
                confirmLayout.setAnimation(translateAnimation);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The replacement only happens after the exit slide ends, so the panel is
                        // off-screen when the new fragment appears; TextUtils.equals treats a null
                        // tag as unequal.
                        if (TextUtils.equals("AccountFragment", tag)) {
                            AccountFragment accountFragment = new AccountFragment();
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment_container, accountFragment).commit();
                        } else {
                            RemainingFragment remainingFragment = new RemainingFragment();
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment_container, remainingFragment).commit();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                translateAnimation.start();
            }
        });
    }
}
