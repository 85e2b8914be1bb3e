/*
 * Holds the signature editing screen's views and state, which the package's listeners read and
 * change directly. colorMode picks whether the sliding tool panel shows the color picker or the
 * history scroll, so it must be set before showPanel and stay unchanged until hidePanel's
 * animation ends. showPanel hides the toolbar buttons and shows the mask at once, while hidePanel
 * restores them only after the panel has slid out. release frees the pad and bitmaps and drops the
 * finish listener, so notifyFinish has to run before it.
 */
package cn.garmevio.pageSignatureV2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.jane.R;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.transitions.SlibTransAnimation;
import cn.garmevio.ui.ElasticHorizontalScrollView;
import cn.garmevio.widget.CircleButtonV2;

import java.util.ArrayList;

public class SignaturePage extends RelativeLayout implements IPage
{
	RelativeLayout saveLayout;
	RelativeLayout eraserLayout;
	RelativeLayout historyLayout;
	RelativeLayout colorLayout;
	RelativeLayout backLayout;

	FrameLayout maskLayout;
	ImageButton closeButton;
	private RelativeLayout toolPanel;
	private LinearLayout colorPickerLayout;
	private ElasticHorizontalScrollView historyScroll;
	HistoryPanel historyPanel;
	ArrayList<CircleButtonV2> colorButtons;
	SignaturePadV2 aSignaturePadv;
	private ImageButton eraserIcon;
	boolean colorMode;
	int checkedId;
	/**
	 * -1 means no button is selected; otherwise it indexes both colorButtons and colorValues.
	 */
	int selectedId;
	int[] colorValues;

	private Bitmap signatureBitmap;

	private OnSinatureFinishListener finishListener;

	public interface OnSinatureFinishListener {
		void onSignatureFinished(LineEntity entity);
	}

	private void hideButtons(){
		backLayout.setVisibility(GONE);
		saveLayout.setVisibility(GONE);
		eraserLayout.setVisibility(GONE);
		historyLayout.setVisibility(GONE);
		colorLayout.setVisibility(GONE);
	}

	private void showButtons() {
		backLayout.setVisibility(VISIBLE);
		saveLayout.setVisibility(VISIBLE);
		eraserLayout.setVisibility(VISIBLE);
		historyLayout.setVisibility(VISIBLE);
		colorLayout.setVisibility(VISIBLE);
	}

	/**
	 * Shows the selected eraser icon for the 100 ms slide and swaps back to the unselected icon
	 * when it ends; fillAfter false returns the layout to its place.
	 */
	final void playEraserAnimation() {
		eraserIcon.setBackgroundResource(R.drawable.signature_eraser_select);
		// 向右平移自身宽度的 0.406 倍，结束后复位。
		AnimationSet animSet = new AnimationSet(true);
		TranslateAnimation translateAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,  0.406f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		translateAnim.setDuration(100);
		translateAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				eraserIcon.setBackgroundResource(R.drawable.signature_eraser_no_select);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}
		});
		animSet.addAnimation(translateAnim);
		animSet.setFillAfter(false);
		eraserLayout.startAnimation(animSet);
	}

	/**
	 * Requires a listener set through setOnSinatureFinishListener and not yet cleared by
	 * release(), since it is called without a null check.
	 */
	public void notifyFinish(LineEntity entity){
		finishListener.onSignatureFinished(entity);
	}

	public void release(){
		aSignaturePadv.release();
		historyPanel.recycleBitmaps();
		// Recycles only a present, unrecycled bitmap and then nulls it, so a second release skips
		// this step.
		if(signatureBitmap != null && !signatureBitmap.isRecycled()){
			signatureBitmap.recycle();
			signatureBitmap  = null;
		}
		finishListener = null;
	}

	public void setOnSinatureFinishListener(OnSinatureFinishListener listener){
		finishListener = listener;
	}

	/**
	 * Does nothing unless the panel is visible; hiding the contents, mask and panel and restoring
	 * the buttons all wait for the 100 ms slide-out to end.
	 */
	final void hidePanel(){
		if (toolPanel.getVisibility() == VISIBLE) {
			SlibTransAnimation.animateOut(toolPanel, 100, new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					if (colorMode) {
						colorPickerLayout.setVisibility(GONE);
					} else {
						historyScroll.setVisibility(GONE);
					}
					toolPanel.setVisibility(GONE);
					maskLayout.setVisibility(GONE);
					historyPanel.clearSelection();
					// An empty history goes back to the 0.4 dimmed look once the panel closes.
					if (!historyPanel.hasItems()){
						historyLayout.setAlpha(0.4f);
					}
					showButtons();
				}
			});
		}
	}

	/**
	 * The buttons hide and the mask appears immediately, but the slide-in runs only when the panel
	 * is GONE, so a call while it is open changes nothing more.
	 */
	final void showPanel(){
		hideButtons();
		maskLayout.setVisibility(VISIBLE);
		if (toolPanel.getVisibility() == GONE) {
			SlibTransAnimation.animateIn(toolPanel, 100, new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							toolPanel.setVisibility(VISIBLE);
							if (colorMode) {
								colorPickerLayout.setVisibility(VISIBLE);
							} else {
								historyScroll.setVisibility(VISIBLE);
								// 滚动到最右侧
								new Handler().post(
										new Runnable() {
											public void run() {
												historyScroll.smoothScrollTo(historyPanel.getWidth() - historyScroll.getWidth(), 0);
											}
										}
								);
							}
						}
					}
			);
		}
	}

	/**
	 * Returning false leaves back handling to the caller; the remaining IPage callbacks likewise
	 * do nothing and return false.
	 */
	@Override
	public boolean handleBack() {
		return false;
	}

	@Override
	public void onClose() {

	}

	@Override
	public void onRestore() {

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

	@Override
	public boolean onActivityStarted() {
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
	public boolean onActivityStopped() {
		return false;
	}

	@Override
	public boolean onActivityDestroyed() {
		return false;
	}

	protected SignaturePage(Context context) {
		super(context);
	}
}
