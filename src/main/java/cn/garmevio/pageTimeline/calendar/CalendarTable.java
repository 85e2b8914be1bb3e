/*
 * Draws either one week row or a whole month grid of DateItem cells and reports taps on days.
 * onMeasure fills in the current month and a default week when none were given, onDraw paints each
 * cell and stores its on-screen Rect in the item, and onTouchEvent hit-tests taps against those
 * stored Rects, so a tap is recognised only on cells already drawn. Highlight flags live in the
 * shared DateItem objects, so a tap clears them before setting the tapped day.
 */
package cn.garmevio.pageTimeline.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.jane.R;
import cn.garmevio.pageTimeline.calendar.item.DateItem;
import cn.garmevio.utils.CalendarUtils;
import cn.garmevio.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CalendarTable extends View {

	private int downX;
	private int downY;

	/**
	 * The constructor maps 0 to MODE_WEEK and keeps any other value; a value that is neither mode
	 * draws nothing and is measured like month mode.
	 */
	private int mode = -1;
	private int cellHeight = Utils.toRealPixel(50);
	
	private Map<Integer, List<DateItem>> monthItems;
	private List<DateItem> weekItems;
	public static final int MODE_WEEK = 32773;
	public static final int MODE_MONTH = 32774;
	
	public CalendarTable(Context context, int mode) {
		super(context);
		this.mode = mode;
		if (mode == 0) {
			this.mode = MODE_WEEK;
		}
	}

	/**
	 * Only stores the mode; the new height and layout apply at the next measure and draw.
	 */
	public void setModel(int mode) {
		this.mode = mode;
	}
	/**
	 * weekItems is expected to be one row of monthItems: onDraw compares it with the last row to
	 * choose its alignment, and week taps clear highlights across monthItems.
	 */
	public void setItems(List<DateItem> weekItems, Map<Integer, List<DateItem>> monthItems) {
		this.weekItems = weekItems;
		this.monthItems = monthItems;
	}

	public void setOnDateItemClickListener(
			OnDateItemClickListener dateItemClickListener) {
		this.dateItemClickListener = dateItemClickListener;
	}

	private OnDateItemClickListener dateItemClickListener;

	public interface OnDateItemClickListener {
		public void onDateItemClick(DateItem item);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) event.getX();
			downY = (int) event.getY();
			break;

		case MotionEvent.ACTION_UP:
			int upX = (int) event.getX();
			int upY = (int) event.getY();
			// Counts as a tap only when the finger moved less than 10 pixels on both axes; the hit
			// point is the midpoint of down and up.
			if (Math.abs(upX - downX) < 10 && Math.abs(upY - downY) < 10) {

				int cX = (upX + downX) / 2;
				int cY = (downY + upY) / 2;

				// Week mode first clears the highlight on every month day, so only one day stays
				// highlighted even if the week row is a separate list.
				if(mode == MODE_WEEK && monthItems != null && weekItems != null){
					List<Integer> keys = new ArrayList<Integer>();  
					keys.addAll(monthItems.keySet()); 
					for (int i = 0; i < monthItems.size(); i++) {
						List<DateItem> oneWeekItem = monthItems.get(keys.get(i));
						for (int j = 0; j < oneWeekItem.size(); j++) {
							DateItem item = oneWeekItem.get(j);
							item.setHighlighted(false);
						}
					}
					for (int i = 0; i < weekItems.size(); i++) {
						DateItem item = weekItems.get(i);
						item.setHighlighted(false);
						if (cX <= item.getBounds().right
								&& cX >= item.getBounds().left
								&& cY <= item.getBounds().bottom
								&& cY >= item.getBounds().top) {
							// Only visible or selected days react: the listener is told first,
							// then the day is highlighted and the view redrawn. Bounds are
							// inclusive on every side, so a point on a shared edge matches both
							// neighbours.
							if ((item.isSelected() || item.isVisible())) {
								if (dateItemClickListener != null)
									dateItemClickListener.onDateItemClick(item);
								item.setHighlighted(true);
								invalidate();
							}
						}
					}
				}else if (mode == MODE_MONTH && monthItems != null) {
					List<Integer> keys = new ArrayList<Integer>();  
					keys.addAll(monthItems.keySet()); 
					for (int i = 0; i < monthItems.size(); i++) {
						List<DateItem> oneWeekItem = monthItems.get(keys.get(i));
						for (int j = 0; j < oneWeekItem.size(); j++) {
							DateItem item = oneWeekItem.get(j);
							item.setHighlighted(false);
							if (cX <= item.getBounds().right
									&& cX >= item.getBounds().left
									&& cY <= item.getBounds().bottom
									&& cY >= item.getBounds().top) {
								if ((item.isSelected() || item.isVisible())) {
									if (dateItemClickListener != null)
										dateItemClickListener.onDateItemClick(item);
									item.setHighlighted(true);
									invalidate();
								}
							}
						}
					}
				}

			}
			break;
		}
		// Returns true for every event so the view keeps receiving the up event after a down.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Seven equal columns across the padded width; leftover pixels from the division stay
		// unused.
		int cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / 7;
		int initialCellHeight = cellHeight;
		int X = getPaddingLeft();
		int Y = getPaddingTop();

		if(mode == MODE_WEEK){
			if (weekItems != null) {
				List<Integer> keys = new ArrayList<Integer>();  
				keys.addAll(monthItems.keySet());
				// A week that is not contained in the last month row is right-aligned, since only
				// the first row can start short; the last row stays left-aligned. Example: a 4-day
				// first week shifts right by 3 cells.
				if (!monthItems.get(keys.get(keys.size()-1)).containsAll(weekItems)) {
					X = X + (7-weekItems.size())*cellWidth;
				}
				for (int i = 0; i < weekItems.size(); i++) {
					DateItem item = weekItems.get(i);
					Paint paint = item.getPaint();
					if (item.isVisible()) {
						// Days with data draw white; when highlighted a dot of radius
						// cellWidth*3/12 sits behind the number, white with orange text for the
						// selected day, otherwise semi-transparent black, and when not highlighted
						// the record icon is drawn instead.
						paint.setColor(-1);
						if (item.isHighlighted()) {	
							paint.setTextSize(Utils.toRealTextSize(15));
							if (item.isSelected()) {
								paint.setColor(0xFFFB942E);
								paint.setFakeBoldText(true);
								drawDot(0xFFffffff, X+cellWidth*i+cellWidth/2,initialCellHeight / 2+Y, cellWidth * 3 / 12, canvas);
							}else {
								drawDot(0x4D000000, X+cellWidth*i+cellWidth/2,initialCellHeight / 2+Y, cellWidth * 3 / 12, canvas);
							}
						} else {
							drawIcon(R.drawable.timeline_record_icon, X+cellWidth*i+cellWidth/2,initialCellHeight / 2+Y, canvas);
							if (item.isSelected()) {
								paint.setFakeBoldText(true);
							}
						}
					}else {
						// Days without data are dimmed; only the selected one is drawn larger,
						// bold and white, gaining a white dot and orange text when highlighted.
						paint.setTextSize(Utils.toRealTextSize(14));
						paint.setColor(0x59ffffff);
						if (item.isSelected()) {
							paint.setTextSize(Utils.toRealTextSize(15));
							paint.setColor(-1);
							paint.setFakeBoldText(true);
							if (item.isHighlighted()) {
								paint.setColor(0xFFFB942E);
								drawDot(0xFFffffff, X+cellWidth*i+cellWidth/2,initialCellHeight / 2+Y, cellWidth * 3 / 12, canvas);
							}
						}
					}
					// The number is centred by its measured width; the baseline is half the row
					// height minus the mean of ascent and descent. With row height 50, ascent -14
					// and descent 4: 25 - (-5) = 30.
					int textCellCenterAlignmentStartX = ((cellWidth - (int) item.getPaint().measureText(String.valueOf(item.getWidth()))) / 2)+cellWidth * i + X;
					int textCellCenterAlignmentStartY = (int)(initialCellHeight/2-((item.getPaint().ascent() + item.getPaint().descent())/2)) + Y;
					canvas.drawText(String.valueOf(item.getWidth()), textCellCenterAlignmentStartX, textCellCenterAlignmentStartY, paint);

					Rect rect = new Rect();
					// Stores the cell rectangle in the item; onTouchEvent hit-tests against it, so
					// taps need a prior draw.
					rect.set(cellWidth * i + X, Y, cellWidth * (i + 1) + X, Y + initialCellHeight);
					item.setBounds(rect);

				}
			}else {
				System.out.println("!!!!!WeekItems Getting Exception");
			}
		}else if(mode == MODE_MONTH){
			if (monthItems != null) {
				List<Integer> keys = new ArrayList<Integer>();  
				keys.addAll(monthItems.keySet()); 
				for (int i = 0; i < monthItems.size(); i++) {
					List<DateItem> oneWeekItem = monthItems.get(keys.get(i));
					int curX = X;
					// Every row but the last is pushed right by its missing cells, e.g. a 4-day
					// first row by 3 cells; the last row starts at the left edge.
					if(i < monthItems.size()-1){
						curX = X + (7-oneWeekItem.size())*cellWidth;
					}
					for (int j = 0; j < oneWeekItem.size(); j++) {
						DateItem item = oneWeekItem.get(j);
						Paint paint = item.getPaint();
						if (item.isVisible()) {
							paint.setColor(-1);
							if (item.isHighlighted()) {	
								paint.setTextSize(Utils.toRealTextSize(15));
								if (item.isSelected()) {
									paint.setFakeBoldText(true);
									paint.setColor(0xFFFB942E);
									drawDot(0xFFffffff, curX+cellWidth*j+cellWidth/2,initialCellHeight / 2+Y, cellWidth * 3 / 12, canvas);
								}else {
									drawDot(0x4D000000, curX+cellWidth*j+cellWidth/2,initialCellHeight / 2+Y, cellWidth * 3 / 12, canvas);
								}
							} else {
								drawIcon(R.drawable.timeline_record_icon, curX+cellWidth*j+cellWidth/2,initialCellHeight / 2+Y, canvas);
							}
						}else {
							paint.setTextSize(Utils.toRealTextSize(14));
							paint.setColor(0x59ffffff);
							if (item.isSelected()) {
								paint.setFakeBoldText(true);
								paint.setTextSize(Utils.toRealTextSize(15));
								paint.setColor(-1);
								if (item.isHighlighted()) {
									paint.setColor(0xFFFB942E);
									drawDot(0xFFffffff, curX+cellWidth*j+cellWidth/2,initialCellHeight / 2+Y, cellWidth * 3 / 12, canvas);
								}
							}
						}
						int textCellCenterAlignmentStartX = ((cellWidth - (int) item.getPaint().measureText(String.valueOf(item.getWidth()))) / 2)+cellWidth * j + curX;
						int textCellCenterAlignmentStartY = (int)(initialCellHeight/2-((item.getPaint().ascent() + item.getPaint().descent())/2)) + Y;
						canvas.drawText(String.valueOf(item.getWidth()), textCellCenterAlignmentStartX, textCellCenterAlignmentStartY, paint);

						Rect rect = new Rect();
						rect.set(cellWidth * j + curX, Y, cellWidth * (j + 1) + curX, Y + initialCellHeight);
						item.setBounds(rect);
					}
					// Each month row is drawn one cellHeight lower than the last.
					Y += initialCellHeight;
				}
			}else {
				System.out.println("!!!!!MonthItems Getting Exception");
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Without data the view falls back to the current month and its default week before
		// sizing.
		if(monthItems == null || monthItems.size() == 0){
			Map<Integer, List<DateItem>> allMonth = CalendarHelper.buildMonth(CalendarUtils.getYear(), CalendarUtils.getMonth());
			monthItems = allMonth;
		}
		if (weekItems == null || weekItems.size() == 0 ) {
			weekItems = CalendarHelper.pickDefaultWeek(monthItems);
		}
		// Week mode is one row tall; month mode is one row per week, e.g. 5 rows give 5 ×
		// cellHeight.
		if(mode == MODE_WEEK) {
			setMeasuredDimension(width, cellHeight);
		}else {
			setMeasuredDimension(width, cellHeight*monthItems.size());
		}
	}

	/**
	 * length is the circle's radius.
	 */
	private void drawDot(int color, int X, int Y, int length, Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(X, Y, length, paint);
	}

	private void drawIcon(int resId, float x, float y, Canvas canvas) {
		Paint paint = new Paint();
		// On every call the resource is decoded, scaled to 70% and drawn centred on (x, y); both
		// the decoded and scaled bitmaps are recycled afterwards.
		Bitmap temp = scaleBitmap(loadBitmap(resId));
		int width = temp.getWidth();
		int height = temp.getHeight();

		x = x - width/2;
		y = y - height/2;
		if (temp != null) {
			canvas.drawBitmap(temp, x, y, paint);
			temp.recycle();
		}
	}


	private Bitmap scaleBitmap(Bitmap temp) {
		Matrix m = new Matrix();
		// Scales by 0.7 on both axes with filtering; the source bitmap is recycled here, so
		// callers must not use it again.
		m.postScale(0.7f, 0.7f);
		Bitmap bmp2 = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(),
				temp.getHeight(), m, true);
		if (temp != null) {
			temp.recycle();
		}
		return bmp2;
	}

	private Bitmap loadBitmap(int resId) {
		return BitmapFactory.decodeResource(getContext().getResources(), resId);
	}


	/**
	 * Returns the live lists themselves, so changes to their items show on the next draw.
	 */
	public List<DateItem> getWeekItem(){
		return weekItems;
	}

	public Map<Integer, List<DateItem>> getMonthItems(){
		return monthItems;
	}
}
