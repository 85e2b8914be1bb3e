/*
 * Builds a full-screen startup page from a center-cropped background bitmap and, when
 * Constant.selectedIndex is non-zero, a logo pinned bottom-centre. showAdvertisement with findex
 * 4132 paints a solid colour and lays an AdvertisementView over everything. When that view's
 * listener ticks with 4132, the whole page slides left by its own width, home is restored if this
 * page is still current, and both bitmaps are released. onClose releases the same bitmaps, and the
 * null and isRecycled checks let whichever path runs second skip the recycling.
 */
package cn.garmevio.jane;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.DraftBox.DraftBoxUtils;
import cn.garmevio.bootScreen.AdvertiseListener;
import cn.garmevio.bootScreen.AdvertisementInfo;
import cn.garmevio.config.Constant;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.utils.MakeBmp;
import cn.garmevio.utils.MyBitmapFactoryV2;
import cn.garmevio.utils.Utils;
import cn.garmevio.utils.UtilsIni;

public class WelcomePage extends RelativeLayout implements IPage
{
	private ImageView logoView;
	private ImageView bgView;
	/**
	 * Backs bgView's drawable, so the drawable is always cleared before this bitmap is recycled
	 * and the view never draws a recycled bitmap.
	 */
	private Bitmap welcomeBitmap;
	
	private AdvertisementView adView;
	/**
	 * Stays null when selectedIndex is 0; initViews may swap it for a scaled copy.
	 */
	private Bitmap logoBitmap = null;
	private	boolean				started = false;
	/**
	 * Set by every constructor before init runs, because showAdvertisement and its listener need
	 * it later.
	 */
	private Context context;
	
	public WelcomePage(Context context) {  
        super(context);  
        this.context =context;
        init(context);  
    }
	
	public WelcomePage(Context context, AttributeSet attrs)   
    {  
        super(context, attrs);  
        this.context =context;
        init(context);  
    }  
  
    public WelcomePage(Context context, AttributeSet attrs, int defStyle)   
    {  
        super(context, attrs, defStyle);  
        this.context =context;
        init(context);  
    }  
    
    /**
     * Runs from the constructors, so a subclass overriding initViews runs before its own field
     * initialisers.
     */
    public void init(Context context){
    	initViews(context);
    }
    
    /**
     * Any findex other than 4132 does nothing. A second matching call adds another
     * AdvertisementView and repoints adView at it.
     */
    public void showAdvertisement(AdvertisementInfo info,int findex){
    	if(findex == 4132){
    		setBackgroundColor(-278575);
    		// Added last with match_parent, so the ad view draws over the background and the logo.
    		LayoutParams adParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
    		adView = new AdvertisementView(context, new AdvertiseListener() {
				
				@Override
				public void onTick(int second) {
					Log.d("aaaaaaaaaa", "onAdListener");
					// Only a tick of 4132 starts the exit; every other value is ignored.
					if(second == 4132){
						// X goes from 0 to -1 of the page's own width and Y stays at 0, so the
						// page slides fully off to the left.
						TranslateAnimation openAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,-1f,Animation.RELATIVE_TO_SELF, 0,Animation.RELATIVE_TO_SELF, 0);
						// Without fill-after the page would snap back into place when the 500 ms
						// ends.
						openAnimation.setFillAfter(true);
						openAnimation.setDuration(500);
						openAnimation.setAnimationListener(new Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation animation) {
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								// Checked when the slide ends, not when it starts, and reads the
								// adView field as it is at that moment.
								if(AdvertisementView.sPocoJumped){
									adView.openInMainActivity();
								}
							}
						});
						// Animates this page rather than adView, so the background, logo and ad
						// all move together.
						WelcomePage.this.startAnimation(openAnimation);
						// Home and the temporary draft are restored as the slide starts, not when
						// it ends, unless a page (the editor of pictures sent in) has replaced this one.
						if(MainActivity.instance.getCurrentPage() == WelcomePage.this){
							MainActivity.instance.showHomeOrIntro(false);
							DraftBoxUtils.restoreTempDraft(WelcomePage.this.context);
						}
						
						
						// Bitmaps are freed just after the slide starts, each after its view's
						// drawable is cleared.
						if(logoView != null){
							logoView.setImageDrawable(null);
						}
						if(logoBitmap != null && !logoBitmap.isRecycled()){
							logoBitmap.recycle();
							logoBitmap = null;
						}
						if(bgView != null){
							bgView.setImageDrawable(null);
						}
						if(welcomeBitmap != null && !welcomeBitmap.isRecycled()){
							welcomeBitmap.recycle();
							welcomeBitmap = null;
						}
					}
				}
				
				@Override
				public void onProgress(float progress) {
				}
			});
    		// The ad is configured before it is attached to the page.
    		adView.showAdvertisement(info, findex);
    		addView(adView,adParams);
    	}
    }
    
    protected void initViews(Context context)
	{
		// welcome bg
		bgView = new ImageView(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		bgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Kept in a field so onClose or the ad exit can recycle it.
		welcomeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.main_welcome);
		bgView.setImageDrawable(new BitmapDrawable(welcomeBitmap));
		addView(bgView, params);
		
		// logo
		int logoId = R.drawable.main_appmarket_360logo;
		// Indexes 0 and 2, and any value not listed, keep the default logoId; index 0 still shows
		// no logo because of the check below.
		switch(Constant.selectedIndex){
			case 0:
				break;
			case 1:
				logoId = R.drawable.main_appmarket_yingyongbaologo;
				break;
			case 2:
				break;
			case 3:
				logoId = R.drawable.main_appmarket_91logo;
				break;
			case 4:
				logoId = R.drawable.main_appmarket_baidulogo;
				break;
			case 5:
				logoId = R.drawable.main_appmarket_pp;
				break;
			case 6:
				logoId = R.drawable.main_appmarket_jinli2;
				break;
			case 7:
				logoId = R.drawable.main_appmarket_leshi;
				break;
			case 8:
				logoId = R.drawable.main_appmarket_huawei;
				break;
			case 9:
				logoId = R.drawable.main_appmarket_sogou;
				break;
			case 10:
				logoId = R.drawable.main_appmarket_xiaomi;
				break;
			case 11:
				logoId = R.drawable.main_appmarket_sanxing;
				break;
		}
		if(Constant.selectedIndex != 0){
			LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			
			logoBitmap = MyBitmapFactoryV2.decodeScaled(context, Integer.valueOf(logoId),0,-1f,-1,-1);
			int iniWidth = UtilsIni.getScreenWidth();
            // For example, a 300x90 logo on a 720-wide screen gives a width of 300*720/1080 = 200
            // and a rate of about 0.667, so the height is (int)(0.667*90) = 60.
            if(iniWidth != 1080){
               	// 按1080宽度等比缩放logo
               	float finalImgWidthF = (logoBitmap.getWidth()*(iniWidth*1.0f/1080));
               	int finalImgWidth,finalImgHeight;
               	finalImgWidth = (int)finalImgWidthF;
               	float rate = finalImgWidthF/logoBitmap.getWidth();
                // Clamped to 1 so that a very narrow screen or logo never asks for a zero-sized
                // bitmap.
                if(finalImgWidth <= 0){
                    finalImgWidth = 1;
                }
                finalImgHeight = (int)(rate*logoBitmap.getHeight());
                if(finalImgHeight <= 0){
                    finalImgHeight = 1;
                }
                Bitmap mbitmap2 = MakeBmp.scaleBitmap(logoBitmap, finalImgWidth, finalImgHeight,0, Bitmap.Config.ARGB_8888);
                // The unscaled decode is freed once the copy exists, and logoBitmap now holds the
                // copy.
                logoBitmap.recycle();
                logoBitmap = mbitmap2;
            }    	
			params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// A 40-unit margin, converted by Utils.toRealPixel, above the bottom edge.
			params2.bottomMargin = Utils.toRealPixel(40);
			logoView = new ImageView(context);
			logoView.setImageBitmap(logoBitmap);
			addView(logoView, params2);
		}
		
	}
	
	@Override
	public boolean handleBack()
	{
		// This is the only hook here that returns true; all the other boolean hooks return false.
		return true;
	}
	
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		return false;
	}
	
	@Override
	public void onClose()
	{
		// 释放图片资源
		if(logoView != null){
			logoView.setImageDrawable(null);
		}
		// After the ad exit has already run, these fields are null and only the drawables are
		// cleared again.
		if(logoBitmap != null && !logoBitmap.isRecycled()){
			logoBitmap.recycle();
			logoBitmap = null;
		}
		if(bgView != null){
			bgView.setImageDrawable(null);
		}
		if(welcomeBitmap != null && !welcomeBitmap.isRecycled()){
			welcomeBitmap.recycle();
			welcomeBitmap = null;
		}
	}
	
	@Override
	public void onRestore()
	{
		
	}
	
	@Override
	public boolean onActivityResumed()
	{
		return false;
	}
	
	@Override
	public boolean onActivityStopped()
	{
		return false;
	}
	
	@Override
	public boolean onActivityPaused()
	{
		return false;
	}
	
	@Override
	public boolean onActivityDestroyed()
	{
		return false;
	}
	
	@Override
	public boolean onActivityStarted()
	{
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
}
