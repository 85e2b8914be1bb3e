/*
 * Draws a two-step progress card: a checked icon beside a submitted note and the withdrawal and
 * arrival amounts, then a vertical line, then a final step whose icon and text colour depend on
 * the selected flag. The constructor loads both icons and derives the text size from their height.
 * onMeasure fixes the horizontal positions from the view width, and onDraw draws nothing until
 * setData supplies all three strings.
 */
package com.elnenor.missionhall.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class ScheduleView2 extends View {
	private Bitmap checkedBitmap, uncheckedBitmap;
	private int bitmapHeight;
	private int textSize;
	private String activeColor = "#5E8ACC";
	private String inactiveColor = "#9E9E9E";
	private String hintColor = "#BABABA";

	private String withdrawAmount,arrivalAmount,tipText;// 用户填写的提现额度
	private String submitTip = "提交申请已经提交";
	private String processTip = "我们将在7个工作日内进行处理";
	private int offsetX, lineX, textX;// 横向偏移量
	private int measuredWidth, measuredHeight;
	private boolean selected = false;// 完成提现申请

	/**
	 * If attrs is null no icons are loaded; otherwise it must refer to drawables named checked and check. Text size comes
	 * from the unchecked icon's height.
	 */
	public ScheduleView2(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		if (attrs == null) return;
		// 获取自定义属性
		int resourceId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "checked", -1);
		checkedBitmap = BitmapFactory.decodeResource(getResources(), resourceId);
		int resourceId1 = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "check", -1);
		uncheckedBitmap = BitmapFactory.decodeResource(getResources(), resourceId1);

		bitmapHeight = uncheckedBitmap.getHeight();
		// An icon 60 pixels high gives a text size of 48, which is also the unit for every row's
		// baseline in onDraw.
		textSize = (int)(bitmapHeight * 0.8);
	}


	public ScheduleView2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScheduleView2(Context context) {
		this(context, null);
	}

	public void setData(String withdrawAmount, String arrivalAmount, String tipText) {
		this.withdrawAmount = withdrawAmount;
		this.arrivalAmount = arrivalAmount;
		this.tipText = tipText;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		measuredHeight = getMeasuredHeight();
		measuredWidth = getMeasuredWidth();

		// With width 1000 and icon height 60, offsetX of 200 moves everything left: the icon's
		// left edge lands at 300, the line at 330 and the text at 360.
		lineX = measuredWidth/2 + bitmapHeight/2;
		offsetX = (int)(measuredWidth * 0.2);
		textX = measuredWidth/2 + bitmapHeight;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// submitTip and processTip start non-null; the other three stay null until setData, so
		// nothing is drawn before it is called.
		if (withdrawAmount == null || arrivalAmount == null || tipText == null ||submitTip == null||processTip == null) return;


		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);// 描边模式下
		paint.setStrokeWidth(8.0f);
		paint.setColor(Color.parseColor(activeColor));

		Paint paint1 = new Paint();
		paint1.setStyle(Paint.Style.FILL);
		paint1.setAntiAlias(true);// 设置消除图形的抖动
		paint1.setStrokeWidth(1.0f);
		paint1.setColor(Color.parseColor(activeColor));
		paint1.setTextSize(textSize);

		Paint paint2 = new Paint();
		paint2.setStyle(Paint.Style.FILL);
		paint2.setAntiAlias(true);// 设置消除图形的抖动
		paint2.setStrokeWidth(1.0f);
		paint2.setColor(Color.parseColor(hintColor));
		paint2.setTextSize(textSize);

		Paint paint3 = new Paint();
		paint3.setStyle(Paint.Style.FILL);
		paint3.setAntiAlias(true);// 设置消除图形的抖动
		paint3.setStrokeWidth(2.0f);
		paint3.setColor(Color.parseColor(activeColor));
		paint3.setTextSize((float) (textSize * 1.5));


		// 中部--显示已经完成
		canvas.drawBitmap(checkedBitmap, measuredWidth/2 - offsetX, 0, paint);

		// Baselines sit at 1, 3, 5 and 7 text sizes; with text size 48 that is 48, 144, 240 and
		// 336.
		canvas.drawText(submitTip, textX - offsetX, textSize*1, paint1);

		canvas.drawText("提现 ", textX - offsetX, textSize*3, paint1);
		// The amount starts three text sizes after the label and uses paint3, whose text is 1.5
		// times larger.
		canvas.drawText(withdrawAmount+"元", textX - offsetX + textSize * 3, textSize*3, paint3);
		canvas.drawText("到账 "+arrivalAmount, textX - offsetX, textSize*5, paint1);

		canvas.drawText(tipText, textX - offsetX, textSize*7, paint2);


		// Colours change only after the upper rows are drawn, so selected affects just the bottom
		// tip, the line and the bottom icon.
		if (selected) {
			paint.setColor(Color.parseColor(activeColor));
			paint1.setColor(Color.parseColor(activeColor));
		} else {
			paint.setColor(Color.parseColor(inactiveColor));
			paint1.setColor(Color.parseColor(inactiveColor));
		}

		// 底部--审核成功/驳回
		canvas.drawText(processTip, textX - offsetX, textSize*10, paint1);


		Path path = new Path();
		// The line runs from the first icon's bottom down to nine text sizes, where the second
		// icon's top is drawn.
		path.moveTo(lineX-offsetX, bitmapHeight);
		path.lineTo(lineX-offsetX, textSize*9);
		canvas.drawPath(path, paint);

		if (selected) {
			canvas.drawBitmap(checkedBitmap, measuredWidth/2 - offsetX, textSize*9, paint);
		}
		else {
			canvas.drawBitmap(uncheckedBitmap, measuredWidth/2 - offsetX, textSize*9, paint);
		}
	}

}
