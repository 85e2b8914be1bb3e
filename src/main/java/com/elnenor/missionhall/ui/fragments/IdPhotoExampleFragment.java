/*
 * Shows an ID-photo example over the blurred background the page was handed. The example panel
 * slides down into place when bindListeners runs, and tapping the confirm text slides it down out
 * of view and then pops the page.
 */
package com.elnenor.missionhall.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.missionhall.R;
import com.elnenor.missionhall.utils.common.Logger;

/**
 * 证件照示例
 */

public class IdPhotoExampleFragment extends HallBaseFragment {


    //views
    private TextView confirmText;
    private RelativeLayout rootLayout;
    private LinearLayout exampleLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_idphoto_example,container,false);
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
        confirmText = (TextView) contentView.findViewById(R.id.tv_confirm);
        rootLayout = (RelativeLayout) contentView.findViewById(R.id.rl_root);
        exampleLayout = (LinearLayout) contentView.findViewById(R.id.ll_example);
        // This has an effect only if onBlurReady was called before this view was created;
        // otherwise the layout keeps its own background.
        applyBlurBackground(rootLayout);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void bindListeners() {
        //好的的点击事件
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("fuck","onClick: ");

                // Moves the panel from its place down by one full parent height, off the bottom.
                // fillAfter keeps it there until the pop, so it does not snap back.
                TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0,Animation.RELATIVE_TO_PARENT,0,
                        Animation.RELATIVE_TO_PARENT,0,Animation.RELATIVE_TO_PARENT,1);
                animation.setFillAfter(true);
                animation.setDuration(150);
                Animation running = exampleLayout.getAnimation();
                // clearAnimation ends a running animation and fires its onAnimationEnd. Removing
                // the old listener first stops a second tap during the closing slide from calling
                // popBack twice.
                if (running != null) {
                    running.setAnimationListener(null);
                }
                exampleLayout.clearAnimation();
                exampleLayout.setAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Popping after the 150 ms slide lets the panel leave the screen first.
                        popBack();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                animation.start();
            }
        });

        // The panel starts half a parent height above its place and slides down over 200 ms. This
        // runs each time bindListeners does, which is on every onActivityCreated.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0,Animation.RELATIVE_TO_PARENT,0,
                Animation.RELATIVE_TO_PARENT,-0.5f,Animation.RELATIVE_TO_PARENT,0);
        animation.setDuration(200);
        exampleLayout.setAnimation(animation);
        animation.start();

    }
}
