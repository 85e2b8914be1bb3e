/*
 * Keeps a list of label bitmaps placed over a rectangular drawing area, scales each one to that
 * area's width, draws them, and moves or mirrors them in response to touches. A single static
 * instance is created by resetInstance and read through getInstance, and setLayout must supply
 * bounds before labels are added, because scaling and default centring both read bounds. Touch
 * handling shares state across events: the selected index, the down coordinates and static press
 * flags, plus a main-looper Handler that runs a long-press check 500 ms after a press. Labels
 * convert to MixLabel records whose coordinates are fractions of bounds; saveLabels writes these
 * as JSON under a draft folder and loadLabels rebuilds the labels from them.
 */
package cn.garmevio.puzzle.label;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;

import cn.garmevio.DraftBox.DraftBoxData;
import cn.garmevio.puzzleMix.parseObject.MixLabel;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.FileUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DrawLabelHelper {
	private static DrawLabelHelper instance = null;
	private static final String labelBmpPath = Environment.getExternalStorageDirectory() + File.separator + "bmpLabel.jpg";
	/**
	 * These flags are static, so they are shared by every instance and survive resetInstance;
	 * onTouchEvent, the long-press runnable and flipSelected read them together to tell a tap from
	 * a drag or a long press.
	 */
	private static boolean isLongPressing = false;
	private static boolean isDragging = false;
	private static boolean longPressFired = false;

	/**
	 * Null until the first setLayout and again after release; scaleBitmap, clampSelectedToBounds
	 * and getMixLabels dereference it.
	 */
	private Rect bounds = null;
	/**
	 * -1 means nothing is selected; every accessor below checks the range before indexing.
	 */
	private int selectedIndex = -1;
	private boolean isChanged = false;
	/**
	 * Added to the vertical centre only when bounds are at least as tall as the screen; setLayout
	 * resets it to 0, so setTopOffset has to be called after setLayout.
	 */
	private int topOffset = 0;
	private ArrayList<DrawLabelInfo> labels = new ArrayList<>();
	private Matrix flipMatrix = new Matrix();
	Paint paint = new Paint();
	private Resources resources;

	private DrawLabelHelper() {
	}

	/**
	 * Only a height change with labels present triggers rescaling, and the old rect is kept so
	 * positions can be mapped proportionally; for example, a height change from 1000 to 500 moves
	 * a label at y=300 to y=150. A width-only change just replaces bounds.
	 */
	public void setLayout(Resources r, Rect rect) {
		if (bounds == null) {
			bounds = rect;
		} else if (bounds.height() != rect.height() && labels.size() != 0) {
			Rect tempRect = bounds;
			bounds = rect;
			rescaleLabels(r, tempRect);
		} else {
			bounds = rect;
		}

		resources = r;
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		setTopOffset(0);
	}

	/**
	 * Each label becomes its icon index, File.pathSeparator, its text and a comma, so one label
	 * with index 2 and text "hi" gives "2:hi," on Android; no labels gives "".
	 */
	public String getLabelsString() {
		StringBuilder stringBuilder = new StringBuilder();
		if (labels == null || labels.size() == 0) {
			//do nothing
		} else {
			for (int i = 0; i < labels.size(); i++) {
				int type = EditLabeView.iconTypeToIndex(labels.get(i).getIconType());
				String text = labels.get(i).getText();
				stringBuilder.append(type).append(File.pathSeparator).append(text).append(",");
			}
		}
		return stringBuilder.toString();
	}

	/**
	 * The old instance is released first, which recycles its bitmaps and clears its pending
	 * long-press, and a fresh instance replaces it; getInstance returns null until this has run
	 * once.
	 */
	public static void resetInstance() {
		if (instance != null) {
			instance.release();
			instance = null;
		}
		instance = new DrawLabelHelper();
	}

	public static DrawLabelHelper getInstance() {
		return instance;
	}

	public void setTopOffset(int topOffset) {
		this.topOffset = topOffset;
	}

	/**
	 * 添加一个标签
	 * @param bmp 添加的标签的Bitmap
	 * @param point 存储的坐标，左上角原点的
	 * @func 注意，会将bmp回收，故该bmp请不要在其他地方使用
	 */
	public void addLabel(Bitmap bmp, Point point, EditLabeView.ICON_TYPE iconType, EditLabeView.LABEL_TYPE labelType, String text) {
		// With no point given, the label is centred horizontally in bounds. Vertically it is
		// centred in bounds when bounds are shorter than the screen, otherwise on the screen
		// height plus topOffset: bounds 1080x2400, screen 2000, bitmap 200x100 and offset 300 give
		// (440, 1250).
		if (bmp != null && !bmp.isRecycled()) {
			DrawLabelInfo info = new DrawLabelInfo();
			Bitmap scaledBmp = scaleBitmap(bmp);
			bmp.recycle();
			info.setBitmap(scaledBmp);
			info.setFlipped(false);
			info.setIconType(iconType);
			info.setLabelType(labelType);
			info.setText(text);
			if (point == null) {
				if(scaledBmp != null && !scaledBmp.isRecycled()) {
					if(bounds.height() < ShareData.getScreenHeight()) {
						point = new Point((bounds.width() - scaledBmp.getWidth()) / 2, (bounds.height() - scaledBmp.getHeight()) / 2);
					}
					else {
						point = new Point((bounds.width() - scaledBmp.getWidth()) / 2, (ShareData.getScreenHeight() - scaledBmp.getHeight()) / 2 + topOffset);
					}
				} else {
					point = new Point();
				}
			}
			info.setPosition(point);
			labels.add(info);
		}
	}

	/**
	 * 从文件中读取编辑时使用
	 */
	private void addLabelInternal(Bitmap bmp, Point point, EditLabeView.ICON_TYPE iconType, EditLabeView.LABEL_TYPE labelType, String text, boolean isFlipped) {
		// Differs from addLabel only in taking the flipped state from the caller instead of
		// setting it to false.
		if (bmp != null && !bmp.isRecycled()) {
			DrawLabelInfo info = new DrawLabelInfo();
			Bitmap scaledBmp = scaleBitmap(bmp);
			bmp.recycle();
			info.setBitmap(scaledBmp);
			info.setFlipped(isFlipped);
			info.setIconType(iconType);
			info.setLabelType(labelType);
			info.setText(text);
			if (point == null) {
				if(scaledBmp != null && !scaledBmp.isRecycled()) {
					if(bounds.height() < ShareData.getScreenHeight()) {
						point = new Point((bounds.width() - scaledBmp.getWidth()) / 2, (bounds.height() - scaledBmp.getHeight()) / 2);
					}
					else {
						point = new Point((bounds.width() - scaledBmp.getWidth()) / 2, (ShareData.getScreenHeight() - scaledBmp.getHeight()) / 2 + topOffset);
					}
				} else {
					point = new Point();
				}
			}
			info.setPosition(point);
			labels.add(info);
		}
	}

	@Nullable
	private Bitmap scaleBitmap(Bitmap bitmapSrc) {
		// The output width is the source width divided by 1334, times the bounds width, and the
		// height keeps the aspect ratio: a 267x100 bitmap in 1080-wide bounds gives width
		// round(216.2)=216 and height round(216/2.67)=81.
		float scale_bmp = (float)bitmapSrc.getWidth()/1334;
		float source_scale = (float)bitmapSrc.getWidth() / (float)bitmapSrc.getHeight();
		int width = Math.round(scale_bmp * bounds.width());
		int height = Math.round(width / source_scale);
		bitmapSrc = Bitmap.createScaledBitmap(bitmapSrc, width, height, true);
		return bitmapSrc;
	}

	/**
	 * The position is kept and the old bitmap is recycled; unlike addLabel, the bitmap passed in
	 * is not recycled here.
	 */
	public void updateSelectedLabel(Bitmap bmp, EditLabeView.ICON_TYPE iconType, EditLabeView.LABEL_TYPE labelType, String text, boolean isFlipped) {
		if (selectedIndex >= 0 && selectedIndex < labels.size()) {
			DrawLabelInfo info = labels.get(selectedIndex);
			if (info.getBitmap() != null && !info.getBitmap().isRecycled()) {
				info.getBitmap().recycle();
			}
			info.setIconType(iconType);
			info.setLabelType(labelType);
			info.setText(text);
			info.setBitmap(scaleBitmap(bmp));
			info.setFlipped(isFlipped);
		}
	}

	/**
	 * Each bitmap is rebuilt from the label's text, types and flip state, then scaled to the new
	 * bounds. The intermediate is recycled unless scaleBitmap handed back the same object.
	 * Positions keep their fraction of the old width and height, truncated to int.
	 */
	private void rescaleLabels(Resources res, Rect lastBounds) {
		assert lastBounds != null;
		for (DrawLabelInfo labelInfo : labels) {
			Bitmap bmp = EditLabeView.createLabelBitmap(res, labelInfo.text, labelInfo.getIconType(), labelInfo.getLabelType(), labelInfo.isFlipped());
			if (labelInfo.getBitmap() != null && !labelInfo.getBitmap().isRecycled()) {
				labelInfo.getBitmap().recycle();
			}
			labelInfo.setBitmap(scaleBitmap(bmp));
			if (labelInfo.getBitmap() != bmp) {
				bmp.recycle();
			}
			float widthFactor = (float) labelInfo.getPosition().x / lastBounds.width();
			float heightFactor = (float)labelInfo.getPosition().y / lastBounds.height();
			labelInfo.getPosition().x = (int)(bounds.width() * widthFactor);
			labelInfo.getPosition().y = (int)(bounds.height() * heightFactor);
		}
	}

	/**
	 * longPressFired is only reset when a callback is registered.
	 */
	public void deleteSelected() {
		TongJi.trackEvent("删除标签按钮");
		if (selectedIndex >= 0 && selectedIndex < labels.size()) {
			labels.get(selectedIndex).recycleBitmap();
			labels.remove(selectedIndex);
			selectedIndex = -1;
			if (callback != null) {
				callback.onSelectionCleared();
				longPressFired = false; // 删除后清除长按标志
			}
		}
	}

	/**
	 * With nothing selected, this and the three getters below return defaults: DEFAULT, DEFAULT,
	 * null and false.
	 */
	public EditLabeView.LABEL_TYPE getSelectedLabelType() {
		if (selectedIndex >= 0 && selectedIndex < labels.size()) {
			return labels.get(selectedIndex).getLabelType();
		} else
			return EditLabeView.LABEL_TYPE.DEFAULT;
	}

	public EditLabeView.ICON_TYPE getSelectedIconType() {
		if (selectedIndex >= 0 && selectedIndex < labels.size()) {
			return labels.get(selectedIndex).getIconType();
		} else {
			return EditLabeView.ICON_TYPE.DEFAULT;
		}
	}

	public String getSelectedText() {
		if (selectedIndex >= 0 && selectedIndex < labels.size()) {
			return labels.get(selectedIndex).getText();
		} else
			return null;
	}

	public boolean isSelectedFlipped() {
		if (selectedIndex >= 0 && selectedIndex < labels.size()) {
			return labels.get(selectedIndex).isFlipped();
		} else
			return false;
	}

	/**
	 * 释放所有的bitmap对象
	 */
	private void release() {
		// Removes from the last index down, so a removal does not shift the remaining labels.
		// The callback is still set here, so it hears one onSelectionCleared per label.
		for (int i = labels.size() - 1; i >= 0; i--) {
			labels.get(i).recycleBitmap();
			labels.remove(i);
			if (callback != null) {
				callback.onSelectionCleared();
				longPressFired = false;
			}
		}
		selectedIndex = -1;
		callback = null;
		bounds = null;
		// Drops any pending long-press runnable before the Handler is discarded, so it cannot run
		// against a released instance.
		handler.removeCallbacksAndMessages(null);
		handler = null;
	}

	/**
	 * Unlike release, this leaves selectedIndex, callback and bounds in place; a stale
	 * selectedIndex is then rejected by the range checks.
	 */
	public void clearLabels() {
		for (int i = 0; i < labels.size(); i++) {
			labels.get(i).recycleBitmap();
		}
		labels.clear();

	}

	/**
	 * The draw filter turns on anti-aliasing and bitmap filtering for the canvas; labels are drawn
	 * in list order, so later ones cover earlier ones.
	 */
	public void draw(Canvas canvas) {
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		for (DrawLabelInfo label : labels) {
			if (label.getBitmap() != null && !label.getBitmap().isRecycled()) {
				synchronized (label.getBitmap()) {
					canvas.drawBitmap(label.getBitmap(), label.getPosition().x, label.getPosition().y, paint);

				}
			}
		}
		// The flag is set after every call, even when there are no labels.
		DraftBoxData.labelDrawn = true;
	}

	/**
	 * Only hitTestLabels sets this to true. It stays true until up, cancel or pointer-up, so a
	 * finger that slides off the label keeps dragging it.
	 */
	private boolean isTouchingLabel = false;
	/**
	 * These are captured on ACTION_DOWN. Each move places the label at its start position plus the
	 * total finger travel, so rounding does not build up over many moves.
	 */
	private int downX = 0, downY = 0, labelStartX = 0, labelStartY = 0;

	/**
	 * 用于判断是否点击到标签
	 *
	 * @return true - 点击到标签， false - 未点击到标签
	 */
	private boolean hitTestLabels(int x, int y) {
		// Scans in list order and stops at the first label containing the point. While dragging,
		// the selection is left alone so crossing another label does not change the one being
		// moved.
		for (int i = 0; i < labels.size(); i++) {
			boolean isContained = labels.get(i).containsPoint(x, y);
			isTouchingLabel = isContained || isTouchingLabel;
			if (isContained) {
				if (!isDragging) {
					selectedIndex = i;
				}
				return true;
			}
		}

		return false;
	}

	private void moveSelected(int distX, int distY) {
		if (selectedIndex >= 0 && selectedIndex < labels.size()) {
			DrawLabelInfo info = labels.get(selectedIndex);
			info.getPosition().x += distX;
			info.getPosition().y += distY;
		}
	}

	private Point getSelectedPosition() {
		if (selectedIndex >= 0 && selectedIndex < labels.size()) {
			return labels.get(selectedIndex).getPosition();
		} else
			return new Point();
	}

	private int getSelectedWidth() {
		if (selectedIndex >= 0 && selectedIndex < labels.size()) {
			return labels.get(selectedIndex).getBitmap().getWidth();
		} else
			return 0;
	}

	private int getSelectedHeight() {
		if (selectedIndex >= 0 && selectedIndex < labels.size()) {
			return labels.get(selectedIndex).getBitmap().getHeight();
		} else
			return 0;
	}

	private void setSelectedPosition(int x, int y) {
		if (selectedIndex >= 0 && selectedIndex < labels.size()) {
			labels.get(selectedIndex).getPosition().x = x;
			labels.get(selectedIndex).getPosition().y = y;
		}
	}

	/**
	 * Uses the main looper, so the long-press runnable runs on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable longPressRunnable = new Runnable() {
		@Override
		public void run() {
			// This runs 500 ms after a press and reports only if the press is still active.
			// Setting longPressFired stops the following release from flipping the label.
			if (isLongPressing && callback != null) {
				TongJi.trackEvent("长按标签");
				longPressFired = true; // 标记长按已触发
				Rect labelRect = new Rect(getSelectedPosition().x, getSelectedPosition().y, getSelectedPosition().x + getSelectedWidth(), getSelectedPosition().y + getSelectedHeight());
				callback.onLongPress(labelRect);
			}
		}
	};

	/**
	 * The hit test runs on every event, including up, and the branch is taken when the event hits
	 * a label or a label touch is already in progress. The return value is true during an active
	 * press and false after release.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if ((event != null && hitTestLabels((int) event.getX(), (int) event.getY())) || isTouchingLabel) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					isLongPressing = true;
					downX = (int) event.getX();
					downY = (int) event.getY();
					labelStartX = getSelectedPosition().x;
					labelStartY = getSelectedPosition().y;
					// Cancels a long-press still pending from an earlier press before posting the
					// new one.
					handler.removeCallbacksAndMessages(null);
					handler.postDelayed(longPressRunnable, 500);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// The flip runs before the flags are reset, because flipSelected reads
					// isLongPressing and isDragging.
					flipSelected((int) event.getX(), (int) event.getY());
					isLongPressing = false;
					isDragging = false;
					isTouchingLabel = false;
					break;
				case MotionEvent.ACTION_MOVE:
					isLongPressing = isTouchingLabel;
					if (isLongPressing) {
						// Travel beyond 10 px on either axis marks a drag.
						if (Math.abs(event.getX() - downX) > 10 || Math.abs(event.getY() - downY) > 10) {
							// 如果正在拖动，清除选择框
							if (callback != null) {
								callback.onSelectionCleared();
								longPressFired = false; // 清除长按标志
							}
							isDragging = true;
						}
						// Down at (100,100) with the label starting at (50,60), a move to (130,95)
						// places the label at (80,55), and the result is then clamped to bounds.
						setSelectedPosition(labelStartX, labelStartY);
						moveSelected((int) (event.getX() - downX), (int) (event.getY() - downY));
						clampSelectedToBounds();
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
					isTouchingLabel = false;
					break;
				default:
					break;
			}
			return isLongPressing;
		} else {
			// A touch that neither hits a label nor continues one clears the selection, whatever
			// its action.
			if (callback != null) {
				callback.onSelectionCleared();
				longPressFired = false; // 清除长按标志
			}
		}
		return false;
	}

	/**
	 * The right and bottom tests use >=. At right 1080 with width 216, x=900 becomes 864. For a
	 * label wider than bounds, the right clamp runs last and wins.
	 */
	private void clampSelectedToBounds() {
		if (selectedIndex >= 0 && selectedIndex < labels.size()) {
			DrawLabelInfo info = labels.get(selectedIndex);
			if (info.getPosition().x < bounds.left) {
				info.getPosition().x = bounds.left;
			}

			if (info.getPosition().x + info.getBitmap().getWidth() >= bounds.right) {
				info.getPosition().x = bounds.right - info.getBitmap().getWidth();
			}

			if (info.getPosition().y < bounds.top) {
				info.getPosition().y = bounds.top;
			}

			if (info.getPosition().y + info.getBitmap().getHeight() >= bounds.bottom) {
				info.getPosition().y = bounds.bottom - info.getBitmap().getHeight();
			}
		}
	}

	/**
	 * 点击标签时触发标签翻转事件
	 */
	private void flipSelected(int touchX, int touchY) {
		// A tap means the press is still active, no drag happened and no long press fired. The
		// flip flag toggles whenever these conditions hold, but the bitmap is rebuilt only when
		// the release point lies inside the label.
		if (isLongPressing && !isDragging && !longPressFired && selectedIndex >= 0 && selectedIndex < labels.size()) {
			TongJi.trackEvent("左右变换标签");
			flipMatrix.reset();
			flipMatrix.postScale(-1, 1);
			DrawLabelInfo label = labels.get(selectedIndex);
			label.setFlipped(!label.isFlipped()); // 取反翻转状态
			if (label.getBitmap() != null && !label.getBitmap().isRecycled() && label.containsPoint(touchX, touchY)) {
				label.getBitmap().recycle();
				Bitmap flippedBmp = EditLabeView.createLabelBitmap(resources, label.getText(), label.getIconType(),
						label.getLabelType(), label.isFlipped());
				label.setBitmap(scaleBitmap(flippedBmp));
				if (label.getBitmap() != flippedBmp) {
					flippedBmp.recycle();
				}
				// Read after the new bitmap is set, so this is the new width at the old x.
				Rect pastLabelRect = label.getBounds();
				// 修正位置
				label.getPosition().x += (touchX - pastLabelRect.left) - (pastLabelRect.right - touchX);
				clampSelectedToBounds();
 			}
		}
	}

	private Callback callback = null;

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * Positions are stored as fractions of bounds, so x=540 in 1080-wide bounds becomes 0.5.
	 */
	public ArrayList<MixLabel> getMixLabels() {
		ArrayList<MixLabel> results = new ArrayList<>();
		if (labels == null || labels.size() == 0) {
			//do nothing
		} else {
			for (int i = 0; i < labels.size(); i++) {
				MixLabel label = new MixLabel();
				label.setText(labels.get(i).getText());
				label.setTypeIndex(EditLabeView.iconTypeToIndex(labels.get(i).getIconType()));
				label.setStyleIndex(EditLabeView.labelTypeToIndex(labels.get(i).getLabelType()));
				label.setX((float) labels.get(i).getPosition().x / bounds.width());
				label.setY((float) labels.get(i).getPosition().y / bounds.height());
				label.setXinvert(labels.get(i).isFlipped());
				results.add(label);
			}
		}
		return results;
	}

	/**
	 * An empty or null draft name does nothing. Parent folders are created only when the file is
	 * missing, and an IOException from createNewFile reaches the caller.
	 */
	public void saveLabels(String draftName) throws IOException {
		if (!TextUtils.isEmpty(draftName)) {
			String jsonPath = FileUtils.getStorageRoot() + "PocoJane" + "/appdata" + "/DraftBox" + File.separator +
					draftName + File.separator + "label.json";
			ArrayList<MixLabel> saveArray = getMixLabels();
			Gson gson = new Gson();
			String result = gson.toJson(saveArray);
			File jsonFile = new File(jsonPath);
			if (!jsonFile.exists()) {
				jsonFile.getParentFile().mkdirs();
				jsonFile.createNewFile();
			}
			FileUtils.writeStringToFile(result, jsonPath);
		}
	}

	/**
	 * Existing labels are cleared first. Saved fractions are multiplied by the current bounds, so
	 * 0.5 becomes x=540 at width 1080, and a draft reopens proportionally in a different layout.
	 */
	public void loadLabels(String draftName) {
		// 重置，清除掉其中的内容
		clearLabels();
		if (!TextUtils.isEmpty(draftName)) {
			String jsonPath = FileUtils.getStorageRoot() + "PocoJane" + "/appdata" + "/DraftBox" + File.separator +
					draftName + File.separator + "label.json";
			String jsonContent = FileUtils.readStringFromFile(jsonPath);
			if (!TextUtils.isEmpty(jsonContent)) {
				Gson gson = new Gson();
				// 类型转换标志
				Type listType = new TypeToken<List<MixLabel>>(){}.getType();
				List<MixLabel> labelContent = gson.fromJson(jsonContent, listType);
				if (labelContent != null && labelContent.size() != 0) {
					for (int i = 0; i < labelContent.size(); i++) {
						MixLabel mixLabel = labelContent.get(i);
						Bitmap bmpSrcLabel = EditLabeView.createLabelBitmap(resources, mixLabel.getText(), EditLabeView.indexToIconType(mixLabel.getTypeIndex()),
								EditLabeView.indexToLabelType(mixLabel.getStyleIndex()),
								mixLabel.isXinvert());
						Point point = null;
						if (bounds != null) {
							point = new Point();
							point.x = (int)(mixLabel.getX() * bounds.width());
							point.y = (int)(mixLabel.getY() * bounds.height());
						}
						addLabelInternal(bmpSrcLabel, point,EditLabeView.indexToIconType(mixLabel.getTypeIndex()),EditLabeView.indexToLabelType(mixLabel.getStyleIndex()),
							mixLabel.getText(), mixLabel.isXinvert());
					}
				}
			}
		}
	}

	/**
	 * onSelectionCleared fires on delete, release, drag start and touches outside every label;
	 * onLongPress receives the selected label's rect in bounds coordinates.
	 */
	public interface Callback {
		void onSelectionCleared();
		void onLongPress(Rect rect);
	}

	public boolean hasEnoughMemory() {

		// Each figure is whole megabytes by integer division, so max 256 and total 250 give 6 and
		// the method returns false; free space inside the current heap is not counted.
		long memoryAvailable = (Runtime.getRuntime().maxMemory() / 1024 / 1024) -
				(Runtime.getRuntime().totalMemory() / 1024 / 1024);
		return memoryAvailable > 8;
	}

	/**
	 * Callers change the Point returned by getPosition in place to move the label; the bitmap is
	 * recycled through recycleBitmap or by the outer class.
	 */
	private static class DrawLabelInfo {
		private Bitmap bitmap = null;
		private Point position;
		private boolean flipped = false;
		private EditLabeView.ICON_TYPE iconType;
		private EditLabeView.LABEL_TYPE labelType;
		private String text;

		public Point getPosition() {
			return position;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		public void setBitmap(Bitmap bmp) {
			this.bitmap = bmp;
		}

		public void setPosition(Point position) {
			this.position = position;
		}

		public boolean isFlipped() {
			return flipped;
		}

		public void setFlipped(boolean flipped) {
			this.flipped = flipped;
		}

		private void recycleBitmap() {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}

		public EditLabeView.ICON_TYPE getIconType() {
			return iconType;
		}

		public void setIconType(EditLabeView.ICON_TYPE iconType) {
			this.iconType = iconType;
		}

		public EditLabeView.LABEL_TYPE getLabelType() {
			return labelType;
		}

		public void setLabelType(EditLabeView.LABEL_TYPE labelType) {
			this.labelType = labelType;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		/**
		 * Rect.contains excludes the right and bottom edges; false when there is no bitmap or
		 * position yet.
		 */
		public boolean containsPoint(int x, int y) {
			if (bitmap != null && position != null) {
				Rect bound = new Rect(position.x, position.y, position.x + bitmap.getWidth(), position.y + bitmap.getHeight());
				return bound.contains(x, y);
			} else {
				return false;
			}
		}

		/**
		 * Unlike containsPoint, this does not check for a null bitmap or position.
		 */
		public Rect getBounds() {
			return new Rect(position.x, position.y, position.x + bitmap.getWidth(), position.y + bitmap.getHeight());
		}
	}
}
