/*
 * Shows a full-screen page where the user crops an image into either a head icon or a cover
 * picture. The constructor stores the type twice: once in the shared static iconType and once in
 * the per-page field pageIconType. It then calls initViews, which sizes a crop frame from the
 * screen dimensions. Inside the frame it stacks a CutQRIconView under a DashView, and it loads the
 * image path when one is given. Pressing OK crops the image, writes a PNG to a path chosen by
 * type, reports the result to the listener and closes the page. Cancel goes through the activity's
 * back handling, where handleBack passes both bitmaps to BitmapUtils.recycleBitmap.
 */
package cn.garmevio.userCenterPage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.puzzle.utils.BitmapUtils;
import cn.garmevio.qrcodepage.CutQRIconView;
import cn.garmevio.qrcodepage.QRUtils;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.Utils;
import cn.garmevio.utils.UtilsIni;

public class EditHeadIconImgPage extends RelativeLayout implements IPage {

	public static int HEAD_TYPE = 0;
	public static int COVER_TYPE = 1;
	/**
	 * Being static, this is shared by every instance, and each constructor overwrites it.
	 * pageIconType keeps this page's own value for initViews and the OK handler.
	 */
	public static int iconType = -1;
	private int pageIconType = -1;
	private OnBackClickListener backListener;

	private String imagePath;
	private Bitmap bitmap;

	private ImageButton cancelButton;
	private ImageButton okButton;
	private CutQRIconView cutIconView;


	private int frameWidth =  UtilsIni.getRealPixel(510) ;
	private int frameHeight = UtilsIni.getRealPixel(510) ;
	/**
	 * Stays -1 unless the type is HEAD_TYPE or COVER_TYPE, and in that case the frame also keeps
	 * its 510-unit default size.
	 */
	private int frameTopMargin = -1;

	private Bitmap blankBitmap = null;

	private Context context;

	private DashView dashView;

	public EditHeadIconImgPage(Context context, String imagePath, Bitmap bitmap, int iconType, OnBackClickListener l) {
		super(context);
		this.context = context;
		this.imagePath = imagePath;
		this.bitmap = bitmap;
		this.iconType = iconType;
		this.pageIconType = iconType;
		backListener = l;
		initViews();
	}

	private void initViews(){
		if(pageIconType == HEAD_TYPE){
			// For HEAD_TYPE the frame is a square 74.5% of the screen width, so a 1080-wide screen
			// gives 804 by 804 after the int cast truncates 804.6.
			frameWidth = (int)(ShareData.screenWidth * 0.745);
			frameHeight = (int)(ShareData.screenWidth * 0.745);
			frameTopMargin = (int) (ShareData.screenHeight * 0.22115);
		}else if(pageIconType == COVER_TYPE){
			// For COVER_TYPE the width comes from the screen width and the height from the screen
			// height. A 1080 by 1920 screen gives 938 by 627.
			frameWidth = (int)(ShareData.screenWidth * 0.869);
			frameHeight = (int)(ShareData.screenHeight * 0.3268);
			frameTopMargin = (int) (ShareData.screenHeight * 0.2845);
		}

		// Without a background bitmap the page turns grey, and blankBitmap is filled with the same
		// grey at frame size. blankBitmap is released in handleBack.
		if (bitmap != null){
			setBackgroundDrawable(new BitmapDrawable(bitmap));
		}else{
			setBackgroundColor(0xff53535a);
			blankBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(blankBitmap);
			canvas.drawColor(0xff53535a);
		}

		LayoutParams btnLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnLayoutParams.addRule(CENTER_HORIZONTAL);
		btnLayoutParams.topMargin = (int)(ShareData.screenHeight * 0.028);
		cancelButton = new ImageButton(context);
		cancelButton.setButtonImage(R.drawable.cancel, R.drawable.cancel_hover);
		cancelButton.setOnClickListener(clickListener);
		addView(cancelButton, btnLayoutParams);
		cancelButton.setId(1000);
		
		LayoutParams contentLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		RelativeLayout contentLayout = new RelativeLayout(getContext());
		// This fills the whole page and is added after the cancel button, so it draws over it. The
		// OK button is added later and draws above both.
		addView(contentLayout,contentLayoutParams);
		
		LayoutParams frameLayoutParams = new LayoutParams(frameWidth, frameHeight);
		frameLayoutParams.addRule(CENTER_HORIZONTAL);
		frameLayoutParams.topMargin = frameTopMargin;

		RelativeLayout frameLayout = new RelativeLayout(context);
		contentLayout.addView(frameLayout, frameLayoutParams);

		LayoutParams cutIconLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		cutIconLayoutParams.addRule(CENTER_IN_PARENT);
		cutIconView = new CutQRIconView(context);
		cutIconView.setDef_space_size(0);
		cutIconView.setDef_max_size(2);
		frameLayout.addView(cutIconView, cutIconLayoutParams);
		
		LayoutParams dashViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		dashViewLayoutParams.addRule(CENTER_IN_PARENT);
		dashView = new DashView(context);
		// Added after the cutter, so the dashed overlay draws on top of the image.
		frameLayout.addView(dashView,dashViewLayoutParams);

		LayoutParams okButtonLayoutParams = new LayoutParams(UtilsIni.getRealPixel(136),UtilsIni.getRealPixel(136));
		okButtonLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
		okButtonLayoutParams.addRule(CENTER_HORIZONTAL);
		okButtonLayoutParams.bottomMargin = UtilsIni.getRealPixel(80);
		okButton = new ImageButton(context);
		okButton.setButtonImage(R.drawable.puzzlewordtips_icon_ok_normal, R.drawable.puzzlewordtips_icon_ok_highlight);
		okButton.setOnClickListener(clickListener);
		addView(okButton, okButtonLayoutParams);
		okButton.setId(1001);

		// An image is loaded only for a path that is neither null nor whitespace. The flag is set
		// before the path is handed over.
		if (imagePath != null && !imagePath.trim().equals("")){
			cutIconView.setGifAsJpgOrPng(true);
			cutIconView.setImagePath(imagePath);
		}
		
		
	}

	private Drawable getShapeDrawable(){
		float[] outerRadii = new float[]{116,116,116,116,116,116,116,116};
		RectF rectF = new RectF(0f, 0, 0, 0f);
		RoundRectShape roundRectShape = new RoundRectShape(outerRadii, rectF, outerRadii);
		ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
		shapeDrawable.getPaint().setColor(0xffffffff);
		shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
		return shapeDrawable;
	}

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Buttons are matched by reference, so any other view's click does nothing.
			if (v == cancelButton){
				MainActivity.instance.onBackPressed();
			}
			else if (v == okButton){
				String savePath = null;
				boolean resetPhoto = true;
				if (pageIconType == HEAD_TYPE) {
					savePath = Utils.getSdcardPath() + "/PocoJane/appdata/userinfo/headicon.png";
					// A head crop is a square of QRUtils.scaledSize; a cover crop keeps the
					// frame's aspect ratio at the same width. The bitmap is recycled
					// once written, because only the file path is handed on.
					Bitmap bitmap = cutIconView.getCutBitmap(QRUtils.scaledSize, QRUtils.scaledSize);
					BitmapUtils.saveBitmapToFile(bitmap, savePath, Bitmap.CompressFormat.PNG);
					if (bitmap != null && !bitmap.isRecycled())bitmap.recycle();
				}
				else if (pageIconType == COVER_TYPE){
					savePath = Utils.getSdcardPath() + "/PocoJane/appdata/userinfo/covericon.png";
					// The multiplication happens before the integer division, which keeps the
					// ratio exact until the final truncation. With scaledSize 400 and a 938 by 627
					// frame, 400 * 627 / 938 gives 267.
					Bitmap bitmap = cutIconView.getCutBitmap(QRUtils.scaledSize, QRUtils.scaledSize * frameHeight / frameWidth);
					BitmapUtils.saveBitmapToFile(bitmap, savePath, Bitmap.CompressFormat.PNG);
					if (bitmap != null && !bitmap.isRecycled())bitmap.recycle();
					// Only a cover crop reports false. Any other type leaves resetPhoto true.
					resetPhoto = false;
				}
				// When the type is neither HEAD_TYPE nor COVER_TYPE, the listener receives true
				// with a null path and no file is written.
				if (backListener != null)backListener.onBackResult(resetPhoto, savePath);
				MainActivity.instance.closePage(EditHeadIconImgPage.this);
			}
		}
	};

	@Override
	public boolean handleBack() {
		// Either bitmap may be null, depending on which branch initViews took.
		BitmapUtils.recycleBitmap(this.bitmap);
		BitmapUtils.recycleBitmap(blankBitmap);
		return false;
	}

	@Override
	public boolean onActivityStopped() {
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
	public boolean onActivityStarted() {
		return false;
	}

	@Override
	public boolean onActivityResumed() {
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

	@Override
	public void onClose() {
		// The listener is notified only if one was passed to the constructor.
		if (backListener != null) backListener.onBackClick();
	}

	@Override
	public void onRestore() {

	}
}
