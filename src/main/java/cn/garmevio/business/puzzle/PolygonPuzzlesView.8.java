package cn.garmevio.business.puzzle;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.jsonBean.PolygonVariableFgData;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.puzzle.PolygonCardData;
import cn.garmevio.puzzle.PolygonTemplate;
import cn.garmevio.utils.TimerFactory;
import cn.garmevio.utils.Utils;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class PolygonPuzzlesView extends View
{
    public boolean editable;
	private TimerFactory timerFactory;
	private int currentIndex;

	private int lastIndex,selectedIndex;

	public interface OnItemClickListener
	{
		public void onItemClick(int index);
		public void onCardClick(int index, int maxCount, List<CardInfo> cards);
		public void onItemReplaced(int index);
		public void onItemDeleted(int index);
	}

	public interface OnTextClickListener{
		public void onTextClick(int index, PolygonTemplate template, Rect bounds);
	}

	public interface OnInitializeListener{
		public void onInitStart();
		public void onInitFinish();
	}

	public Rect bounds;
	public PolygonImageInfoV2[] imageInfos;
	private PolygonWaterInfo[] waterInfos;
	private PolygonCardInfo[] cardInfos;

	private PolygonVarFgInfo[] varFgInfos;

	private PolygonTemplate template;

	private int currentIndex2;

	private final int anchorMode;

	private OnItemClickListener itemClickListener;
	private OnTextClickListener textClickListener;

	private String colorHex;
	private int sampleCount, pressX;

	private int activeIndex, dragIndex;
	private int downX, downY;

	private boolean isDragging, isDragging2, isClick;

	private long animStartTime;
	private long lastHitTime, lastDeleteTime, lastDrawTime;

	private final String cacheTag;

	private boolean initialized;
	private OnInitializeListener initListener;

	private long downTime;
	private int downIndex;

	private int pivotDx,pivotDy,moveCount;
	private float pinchStartScale;
	private float startAngle;

	Calendar calendar;

	private boolean bitmapsReady;

	private boolean isCanDown;

	private TimerFactory.OnTimerListener refreshTimerListener;
	private Handler handler2;
	private int colorValue;
	//照片选择界面
	PhotoPickerPage photoPicker;
	private class PolygonCardInfo
	{
		PolygonCardData cardData;
		List<XqBitmap> bitmaps;
		List<CardInfo> cards;
		int state = 0 ;
		int count;
		HashMap<String,Integer> textLengths;
	}
	private class PolygonWaterInfo
	{
		Object data;
		PointF[] points;
		XqBitmap bitmap;
	}
	private class PolygonVarFgInfo
	{
		PolygonVariableFgData fgData;
		XqBitmap bitmap;
	}

	private class PolygonQRCodeInfo
	{
		Object data;
		PointF[] points;
		XqBitmap bitmap;
	}
	private class SignatureInfo{

		PointF [] polygonPts;

		@Override
		public String toString() {
			return "SignatureInfo{" +
					"polygonPts=" + Arrays.toString(polygonPts) +
					'}';
		}
	}
	private class PolygonHeaderInfo
	{
		Object data;
		PointF[] points;
		XqBitmap bitmap;
	}


    /**
     * Shrinks the rect by 10 dp on every side. Returns null for a null input or when nothing would
     * be left, e.g. a rect 20 dp wide or less.
     */
    public Rect insetRect(Rect networkpath) {
        Rect temprect = null;
        if (networkpath != null) {
            temprect = new Rect();
            temprect.left = networkpath.left + Utils.dpToPx(10);
            temprect.top = networkpath.top + Utils.dpToPx(10);
            temprect.right = networkpath.right - Utils.dpToPx(10);
            temprect.bottom = networkpath.bottom - Utils.dpToPx(10);
            if (temprect.left >= temprect.right || temprect.top >= temprect.bottom) {
                temprect = null;
            }
        }
        return temprect;
    }



	public void setChangeAllColor(String value) {
		// 转成RGB
		String colorValue2="ff000000";
		colorValue = (int) (Long.parseLong(colorValue2,16) + Long.parseLong(value,16));

		int color = 0xffffffff;
		boolean isColor = false;
		colorHex = value;
		if(value != null && !value.equals("")) {
			try {
                // Eight hex digits are used as ARGB as given. Any other length is forced opaque,
                // e.g. "ff8800" becomes 0xffff8800.
                if (value.length() == 8) {
                    color = Integer.parseInt(value, 16);
                } else {
                    color = Integer.parseInt(value, 16) | 0xff000000;
                }
                isColor = true;
				// waterColor is only updated when the value parsed, so isColor also gates every
				// recolour below.
				template.waterColor = value;
			} catch (NumberFormatException e) {

			}
		}

		if(waterInfos!=null&&imageInfos.length>0) {
			for (int i = 0; i < waterInfos.length; i++) {
				if (isColor) {
					PolygonWaterInfo waterInfo = waterInfos[i];
					if(waterInfo.bitmap != null && waterInfo.bitmap.bitmap != null && !waterInfo.bitmap.bitmap.isRecycled()) {
						Bitmap temp = MakeMixAndEffect.changeColor(waterInfo.bitmap.bitmap, color);
						// The old bitmap is released before the recoloured copy is cached under
						// cacheTag and marked active.
						XqBitmapManager.recycleBitmap(waterInfo.bitmap);
						waterInfo.bitmap = XqBitmapManager.cacheBitmap(cacheTag, temp);
						if (waterInfo.bitmap != null) {
							waterInfo.bitmap.setActive(true);
						}
					}
				}
			}
		}

		if(cardInfos != null && cardInfos.length>0){
			for(int i= 0;i <cardInfos.length; i++){
				if(isColor){
					PolygonCardInfo cardInfo = cardInfos[i];
					if(cardInfo != null){
						if(cardInfo.cardData != null) {
							cardInfo.cardData.thumberColor = color;
							cardInfo.cardData.textColor = color;
						}
						if(cardInfo.bitmaps != null && cardInfo.bitmaps.size()>0){
							for(int j= 0; j< cardInfo.bitmaps.size(); j++){
								XqBitmap xqBitmap = cardInfo.bitmaps.get(j);
								if(xqBitmap != null && xqBitmap.bitmap != null && !xqBitmap.bitmap.isRecycled()) {
									Bitmap newXqBitmap = MakeMixAndEffect.changeColor(xqBitmap.bitmap, color);
									// The old bitmap is only recycled when changeColor returned a
									// different bitmap. The replacement goes in at the same index,
									// so the list order is kept.
									if (newXqBitmap != null && !newXqBitmap.isRecycled() && !newXqBitmap.equals(xqBitmap.bitmap)) {
										XqBitmapManager.recycleBitmap(xqBitmap);
										XqBitmap item = XqBitmapManager.cacheBitmap(cacheTag, newXqBitmap);
										if(item != null) {
											item.setActive(true);
										}
										cardInfo.bitmaps.remove(j);
										cardInfo.bitmaps.add(j, item);
									}
								}
							}
						}
					}
				}
			}
		}

		if(varFgInfos != null && varFgInfos.length>0){
			for(int i=0; i<varFgInfos.length; i++){
				PolygonVarFgInfo varFgInfo = varFgInfos[i];
				if(varFgInfo != null){
					if(varFgInfo.fgData != null){
						// The colour is stored on the data even when there is no bitmap to
						// recolour.
						varFgInfo.fgData.colorInt = color;
						if(varFgInfo.bitmap != null && varFgInfo.bitmap.bitmap != null && !varFgInfo.bitmap.bitmap.isRecycled()){
							Bitmap bmp = MakeMixAndEffect.changeColor(varFgInfo.bitmap.bitmap, color);
							if(bmp != null && !bmp.isRecycled() && !bmp.equals(varFgInfo.bitmap.bitmap)){
								XqBitmapManager.recycleBitmap(varFgInfo.bitmap);
								varFgInfo.bitmap = XqBitmapManager.cacheBitmap(cacheTag, bmp);
								if(varFgInfo.bitmap != null){
									varFgInfo.bitmap.setActive(true);
								}
							}
						}
					}
				}
			}
		}

	}

	public void setIsCanDown(boolean b) {
		isCanDown = b;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Until the view has images, bounds and loaded bitmaps, touches pass straight to the
		// default handling.
		if(imageInfos == null || bounds == null || !bitmapsReady)
		{
			return super.dispatchTouchEvent(event);
		}
		int action = event.getAction();
		int upX = (int)event.getX();
		int upY = (int)event.getY();

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				// A new gesture starts as a click with no drag or pinch. The image under the
				// finger becomes the one moved or scaled.
				dragIndex = -1;
				activeIndex = hitTestImage(upX, upY);
				currentIndex2 = -1;
				invalidate();
				isDragging = false;
				isDragging2 = false;
				isClick = true;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_POINTER_2_UP:
				// A single-finger drag that ends over a different image swaps the two images and
				// clears the selection, reporting -1 to the listener.
				if(isDragging2){
					int target = hitTestImage(upX, upY);
					if(target != activeIndex)
					{
						selectedIndex = -1;
						if(itemClickListener != null)
						{
							itemClickListener.onItemClick(selectedIndex);
						}
						swapImages(activeIndex, target, false);
					}
				}
				// Each tap target has its own timestamp and fires at most once per 1000 ms. Text
				// wins over card, card over QR code, QR code over image. Signature and header are
				// checked separately.
				if(isClick) {
					if(isCanDown) {
						lastIndex = selectedIndex;
						selectedIndex = hitTestImage(upX, upY);
						downIndex = hitTestText(upX, upY);
						int cardIndex = hitTestCard(upX, upY);
						int qrCodeIndex = hitTestQRCode(upX, upY);
						int signatureIndex = hitTestSignature(upX, upY);
						PLog.verbose("signature","mSelSignatureIndex = " + signatureIndex);
						if(signatureIndex != -1){
							//判断是否是单击事件
							long time = Calendar.getInstance().getTimeInMillis();
							long interval = time - lastDrawTime;
							if(interval > 1000){
								lastDrawTime = time;
								if (itemClickListener != null) {
									itemClickListener.onItemReplaced(qrCodeIndex);
								}
							}
						}
						if(downIndex != -1) {
							//判断是否是单击事件
							long time = Calendar.getInstance().getTimeInMillis();
							long interval = time - downTime;
							if(interval > 1000){
								downTime = time;
								if (lastIndex != -1 && selectedIndex != -1) {
									if (lastIndex == selectedIndex) {
										//	选择当前图片
										itemClickListener.onItemClick(selectedIndex);
									}
								}
								//打开文字编辑页
								if(downIndex != -1 && textClickListener != null){
									textClickListener.onTextClick(downIndex, template, bounds);
								}
							}
						}else if(cardIndex != -1){
							//判断是否是单击事件
							long time = Calendar.getInstance().getTimeInMillis();
							long interval = time - animStartTime;
							if(interval > 1000){
								animStartTime = time;
								if(itemClickListener != null) {
									if(cardInfos[cardIndex]!=null&& cardInfos[cardIndex].cardData!=null){
										itemClickListener.onCardClick(cardIndex,cardInfos[cardIndex].cardData.card_maxCount,
												cardInfos[cardIndex].cards);
									}
								}
							}
						}else if(qrCodeIndex != -1){
							//判断是否是单击事件
							long time = Calendar.getInstance().getTimeInMillis();
							long interval = time - lastDeleteTime;
							if(interval > 1000){
								lastDeleteTime = time;
								if(itemClickListener != null) {
									itemClickListener.onItemDeleted(qrCodeIndex);
								}
							}
						}else if(selectedIndex != -1) {
							if (itemClickListener != null) {
								editable = true;
								// 0 means no refresh timer is running. The previous timer is
								// cancelled first so only one 150 ms refresh timer is ever active.
								if (currentIndex != 0) {
									TimerFactory.cancelTimer(currentIndex);
								}
								currentIndex = TimerFactory.startTimer(refreshTimerListener, 150);
								itemClickListener.onItemClick(selectedIndex);
							}
						}

						long time = Calendar.getInstance().getTimeInMillis();
						long interval = time - lastHitTime;
						if(interval > 1000){
							//判断是否点击了头部
							lastHitTime = time;
							if(hitTestHeader(upX, upY)){
								openPhotoPicker();
							}
						}

					}else{
						selectedIndex = hitTestImage(upX, upY);
						if (itemClickListener != null) {
							editable = true;
							if (currentIndex != 0) {
								TimerFactory.cancelTimer(currentIndex);
							}
							currentIndex = TimerFactory.startTimer(refreshTimerListener, 150);
							itemClickListener.onItemClick(selectedIndex);
						}
					}
				}
				isDragging = false;
				isDragging2 = false;

				if(activeIndex >= 0 && activeIndex < imageInfos.length) {
					if (action == MotionEvent.ACTION_UP) {
						PolygonImageInfoV2 info = imageInfos[activeIndex];
						Rect bounds = info.bounds;
						if(info.effectIndex > 0)
						{
							info.effectIndex = 0;
						}
						// On the final ACTION_UP only, the pan offsets are clamped so the scaled
						// photo still covers its cell: the x offset stays between bounds.width()
						// minus the scaled width and 0. Example: a 300 px wide cell and a 400 px
						// bitmap at scale 1 allow -100 to 0. Lifting one finger of a pinch
						// (pointer-up) does not snap.
						if(info.effectIndex < (bounds.width() - info.bitmap.bitmap.getWidth() * info.scale))
						{
							info.effectIndex = (int)(bounds.width() - info.bitmap.bitmap.getWidth() * info.scale);
						}
						if(info.effectAlpha > 0)
						{
							info.effectAlpha = 0;
						}
						if(info.effectAlpha < (bounds.height() - info.bitmap.bitmap.getHeight() * info.scale))
						{
							info.effectAlpha = (int)(bounds.height() - info.bitmap.bitmap.getHeight() * info.scale);
						}
					}
				}

				invalidate();
				isClick = false;
				dragIndex = -1;
				break;
			case MotionEvent.ACTION_MOVE:
				int pointerCount = event.getPointerCount();
				if(activeIndex >= 0 && activeIndex < imageInfos.length) {
					PolygonImageInfoV2 info = imageInfos[activeIndex];
					Rect bounds = info.bounds;
					if(pointerCount == 1) { //单手指移动
						dragIndex = -1;
						int target = hitTestImage(upX, upY);
                        if (target != activeIndex) {
                            dragIndex = target;
                        }
						isDragging = false;
						// Single finger: the offset is the one saved at the first move plus the
						// finger's travel since then. More than 5 px on either axis cancels the
						// click.
						if (isDragging2) {
							int offsetX = upX - downX;
							int offsetY = upY - downY;
							info.effectIndex = sampleCount + offsetX;
							info.effectAlpha = pressX + offsetY;
							if (Math.abs(offsetX) > 5 || Math.abs(offsetY) > 5) {
								isClick = false;
							}
						}
						if (!isDragging2) {
							sampleCount = info.effectIndex;
							pressX = info.effectAlpha;
							downX = upX;
							downY = upY;
							isDragging2 = true;
						}
					} else {
						dragIndex = -1;
						isClick = false;
						isDragging2 = false;
						int x0 = (int) event.getX(0);
						int y0 = (int) event.getY(0);
						int x1 = (int) event.getX(1);
						int y1 = (int) event.getY(1);
						int dx = Math.abs(x0 - x1);
						int dy = Math.abs(y0 - y1);
						int maxVal = dy;
						if(dx > dy) {
							maxVal = dx;
						}
						float angle = angleBetween(x0, y0, x1, y1);
						if (isDragging) {
							// The new scale is the start scale times the ratio of the current
							// finger span to the span at pinch start, where span is the larger of
							// dx and dy. Example: span 200 to 300 at scale 1 gives 1.5. It never
							// goes below borderRatio.
							info.scale = pinchStartScale * maxVal / moveCount;
							if (info.scale < info.borderRatio) {
								info.scale = info.borderRatio;
							}

							// keep the pinch centre fixed while scaling
							info.effectIndex = sampleCount - (int) (pivotDx * info.scale / pinchStartScale - pivotDx);
							info.effectAlpha = pressX - (int) (pivotDy * info.scale / pinchStartScale - pivotDy);
						}
						// The first two-finger move only records the start span, scale, offsets,
						// pinch centre and angle. Later moves are measured against these.
						if (!isDragging) {
							isDragging = true;
							moveCount = maxVal;
							pinchStartScale = info.scale;
							int topLeftX = (x0 < x1)?x0:x1;
							int topLeftY = (y0 < y1)?y0:y1;
							pivotDx = dx / 2 + topLeftX - bounds.left - info.effectIndex;
							pivotDy = dy / 2 + topLeftY - bounds.top - info.effectAlpha;
							sampleCount = info.effectIndex;
							pressX = info.effectAlpha;
							startAngle = angle;
						}
					}
					invalidate();
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_2_DOWN:
				dragIndex = -1;
				currentIndex2 = -1;
				invalidate();
				break;
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Returns the angle of the line between the two touch points in radians. A half-turn is added
	 * when the second point lies above the first.
	 */
	private float angleBetween(int x0, int y0, int x1, int y1) {
		int w = Math.abs((x0 - x1));
		int h = Math.abs((y0 - y1));
		int len = (int) Math.sqrt(w * w + h * h);
		// y of the left-hand point and of the other point
		int leftY, rightY;
		if (x0 < x1) {
			rightY = y1;
			leftY = y0;
		} else {
			rightY = y0;
			leftY = y1;
		}
		float angle;
		if (leftY < rightY) {
			angle = (float) (Math.PI / 2 + Math.acos((double) h / len));
		} else {
			angle = (float) Math.acos((double) w / len);
		}
		return y1 < y0 ? (float) (angle + Math.PI) : angle;
	}

	public void refresh(){
		invalidate();
	}

	class AsynchronousLoadPicRunnable implements Runnable
	{
		private boolean isEffDefault = false;

		public AsynchronousLoadPicRunnable(boolean isEff){
			isEffDefault = isEff;
		}

		@Override
		public void run()
		{
			// initialized stays true while this runs off the main thread. All images are loaded
			// before any effect is applied.
			initialized = true;
			for(int i = 0; i < imageInfos.length; i++)
			{
				PolygonImageInfoV2 imageInfo = imageInfos[i];
				loadImageInfo(imageInfo, isEffDefault, false);
			}
			for (int i = 0; i < imageInfos.length; i++) {
				PolygonImageInfoV2 imageInfo = imageInfos[i];
				if (imageInfo == null) /* 如果当前图片已被去掉，则不需要加滤镜 */
					continue;

				// Only images with an effect index above 0 get a mask. It is made from a mutable
				// ARGB_8888 copy, so the loaded bitmap itself is not altered.
				if (imageInfo.selectedIndex > 0 ) {
					if(imageInfo.bitmap != null && imageInfo.bitmap.bitmap != null) {
						Bitmap bm = imageInfo.bitmap.bitmap.copy(Bitmap.Config.ARGB_8888, true);
						Bitmap maskBitmap = MakeMixAndEffect.makeEffect(getContext(), bm, imageInfo.selectedIndex, false);
						XqBitmapManager.recycleBitmap(imageInfo.maskBitmap);
						imageInfo.maskBitmap = null;
						imageInfo.maskBitmap = XqBitmapManager.cacheBitmap(cacheTag, maskBitmap);
						if (imageInfo.maskBitmap != null) {
							imageInfo.maskBitmap.setActive(true);
							if(handler2!=null){
								// Message 25 is sent after each mask is cached, and message 26
								// once the whole load is done.
								handler2.obtainMessage(25).sendToTarget();
							}
						}
					}
				}

			}

			if(initListener != null)
			{
				new Handler(Looper.getMainLooper()).post(new Runnable(){
					@Override
					public void run() {
						// This runs later on the main looper, so the listener is checked again in
						// case it was cleared meanwhile.
						if(initListener != null) {
							initListener.onInitFinish();
						}
					}
				});
			}
			handler2.sendEmptyMessageAtTime(26,200);
			initialized = false;
		}
	}

	/**
	 * owner must be set before execute. The params order is index, bitmap, colour, type,
	 * effDefault.
	 */
	private class MaskFgTask extends AsyncTask
	{
		PolygonPuzzlesView owner;
		int index;
		Bitmap bitmap;
		int color;
		int type;
		boolean effDefault;

		@Override
		protected Object doInBackground(Object... params)
		{
			// Builds the mask on the background thread. onPostExecute then applies it on the UI
			// thread.
			return decodeMask(params);
		}

		@Override
		protected void onPostExecute(Object result)
		{
			XqBitmap xqBitmap = (XqBitmap)result;
			applyMask(xqBitmap);
		}

		protected XqBitmap decodeMask(Object ... params)
		{
			index = (Integer)params[0];
			bitmap = (Bitmap)params[1];
			color = (Integer)params[2];
			type = (Integer)params[3];
			effDefault = (Boolean)params[4];
			XqBitmap xqBitmap = owner.makeMaskBitmap(index, bitmap, color, type);
			return xqBitmap;
		}

		protected void applyMask(XqBitmap xqBitmap)
		{
			owner.setOverlayBitmap(xqBitmap, effDefault);
			super.onPostExecute(xqBitmap);
		}
	}

	/**
	 * owner and handler must be set before run. Message 1 carrying the mask is sent only when a
	 * usable bitmap was made.
	 */
	class MaskFgTaskRunnble implements Runnable
	{
		PolygonPuzzlesView owner;
		int index;
		Bitmap bitmap;
		int color;
		int type;
		boolean effDefault;
		Handler handler;

		@Override
		public void run()
		{
			XqBitmap xqBitmap = owner.makeMaskBitmap(index, bitmap, color, type);
			if(xqBitmap != null && xqBitmap.bitmap != null && !xqBitmap.bitmap.isRecycled()) {
				handler.obtainMessage(1, xqBitmap).sendToTarget();
			}
		}
	}

}
