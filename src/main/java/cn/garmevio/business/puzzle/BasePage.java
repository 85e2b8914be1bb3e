/*
 * Abstract FrameLayout base for puzzle pages. Subclasses must implement setup, makeImage,
 * makePolygonImage and isValid; every other hook does nothing here or returns 0. All three
 * constructors call init, which sets ready to true.
 */
package cn.garmevio.business.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.puzzle.PolygonTemplate;
import cn.garmevio.puzzle.RotationImg;

import java.util.HashMap;

public abstract class BasePage extends FrameLayout {

	/**
	 * Handed to makeImage and makePolygonImage; this class never calls it itself.
	 */
	public interface Callback {
		void onFinished(boolean ok);

		String processBitmap(Bitmap bmp, String suffix);
	}

	public boolean ready;


	public BasePage(Context context)
	{
		super(context);
		init();
	}

	public BasePage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public BasePage(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	public abstract boolean setup(int res_id, int type, int srcWidth, int srcHeight, String styleResourcePath, boolean edit, String customTxt);

	public abstract boolean makeImage(RotationImg[] imgs, StyleBean style, HashMap<String, Object> params, Callback callback);
	public abstract boolean makePolygonImage(RotationImg[] imgs, PolygonImageInfoV2[] infos, StyleBean style, PolygonTemplate polygonTemplate, HashMap<String, Object> params, Callback callback);

	public abstract boolean isValid();

	public void onRecycle(){}

	/**
	 * Runs from the superclass constructors, before a subclass's own field initializers, so an
	 * override must not depend on subclass fields and should call super.init() to keep ready true.
	 */
	protected void init()
	{
		ready = true;
	}

	public void applyParams(HashMap<String, Object> params, Bitmap srcBmp, float rate, Bitmap previewBmp){}

	/**
	 * 0 here; subclasses with a real UI size override both getters.
	 */
	public int getViewUIWidth()
	{
		return 0;
	}

	public int getViewUIHeight()
	{
		return 0;
	}
	public void setOpenEditTextListener(PolygonPage.OpenEditTextInterface openEditTextInterface){}

	public void getTemplate()
	{

	}
	public void onResume(){
	}

	/**
	 * Redraws the puzzle after its texts or colours changed.
	 */
	public void refresh(){
	}
	//设置编辑回调
	public void setJpOpenETListener(JionPage.OpenJpETInterface listener){

	}
}
