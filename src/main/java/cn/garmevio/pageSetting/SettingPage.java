/*
 * Hosts the settings screens as a page: a content area holds a CustomViewSwitcher whose first view
 * is SetViewOne, and the switcher is shown and hidden with animations. showingSetting tracks
 * whether the settings are up. If otherView is set, it is hidden once the settings finish
 * animating in and shown again as they start animating out. Back handling and closeSetting step
 * from a SetViewShare screen back to the main view instead of closing.
 */
package cn.garmevio.pageSetting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import cn.garmevio.jane.R;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.transitions.SlibTransAnimation;
import cn.garmevio.utils.Utils;

public class SettingPage extends RelativeLayout implements IPage{
	
	private Bitmap background;
	private Context context;
	
	private boolean showingSetting;
	private int sideMargin = Utils.getRealPixel(70);
	private RelativeLayout contentLayout;
	private CustomViewSwitcher viewSwitcher;
	private SetViewOne mainView;
	private View otherView;
	
	public SettingPage(Context context,Bitmap back) {
		super(context);
		this.context = context;
		this.background = back;
		initViews();
	}

	/**
	 * With a background bitmap, the content is inset by sideMargin on both sides; without one, the
	 * margin drops to 0 and the content spans the screen. For example, a 720-pixel screen with a
	 * margin of 70 gives a content area 580 pixels wide that starts at 70.
	 */
	private void initViews(){
		if(background != null){
			setBackgroundDrawable(new BitmapDrawable(background));
		}else{
			sideMargin = 0;
		}
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Utils.getScreenWidth()-sideMargin*2, LayoutParams.FILL_PARENT);
		lp.leftMargin = sideMargin;
		contentLayout = new RelativeLayout(context);
		addView(contentLayout, lp);
		
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		viewSwitcher = new CustomViewSwitcher(context);
		viewSwitcher.setBackgroundResource(R.drawable.aboutbg);
		contentLayout.addView(viewSwitcher, lp);
		
		mainView = new SetViewOne(context);
		mainView.setViewSwitch(viewSwitcher);
		mainView.setPreView(SettingPage.this);
		viewSwitcher.setFirstView(mainView);
	}
	
	/**
	 * Stores the view to hide and also hands it to the main view when one exists.
	 */
	public void setOtherView(View other){
		this.otherView = other;
		if(this.mainView != null) mainView.setOtherView(other);
	}
	
	@Override
	public void onClose() {
	}

	@Override
	public void onRestore() {
		
	}
 
	public boolean isShowingSetting(){
		return showingSetting;
	}
	
	public void setShowSetting(boolean show){
		showingSetting = show;
	}
	
	/**
	 * The flag turns true at once, before the animation runs, so isShowingSetting already reports
	 * true while the settings animate in.
	 */
	public void showSetting(){
		this.showingSetting = true;
		SlibTransAnimation.animateIn(viewSwitcher, 300L, new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
		 
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				 if(otherView != null) otherView.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Always returns true, whether it steps back or starts closing. The flag clears and the
	 * switcher is hidden only when the close animation ends.
	 */
	public boolean closeSetting(){
		View v = viewSwitcher.getCurrentView();
		// From the share page, this only steps back to the main view. The switcher stays visible,
		// and showingSetting stays set.
		if(v != null && v instanceof SetViewShare){
			viewSwitcher.switchToPrevious(this.mainView);
			showingSetting = true;
		}else{
			SlibTransAnimation.animateOut(viewSwitcher, 300L, new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					if(otherView != null) otherView.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					showingSetting = false;
					viewSwitcher.setVisibility(View.GONE);
				}
			});
		}
		return true;
	}
	
	/**
	 * None of the activity callbacks is handled here, and each one returns false.
	 */
	@Override
	public boolean onActivityStarted() {
		return false;
	}
	@Override
	public boolean onActivityStopped() {
		return false;
	}
 	@Override
	public boolean onActivityResumed() {
		return false;
	}
 	
	@Override
	public boolean onActivityPaused() {
		return false;
	}
	@Override
	public boolean onActivityDestroyed() {
		return false;
	}
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		return false;
	}
	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
		return false;
	}
	/**
	 * Consumes back only when no otherView is set and a SetViewShare screen is current; in that
	 * case it returns to the main view. Otherwise it returns false and leaves back handling to the
	 * caller.
	 */
	@Override
	public boolean handleBack() {
		if(this.otherView == null){
			View v = viewSwitcher.getCurrentView();
			if(v != null){
				if(v instanceof SetViewShare){
					viewSwitcher.switchToPrevious(mainView);
					showingSetting = true;
					return true;
				}
			}
		}
		return false;
	}


}
