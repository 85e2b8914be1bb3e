package cn.garmevio.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * One row of a settings list. Type 0 is a section title with only label. Any other type is a
 * white row with nameText, a red newTipDot after it (hidden at first) and an arrow at the right;
 * showDivider adds a 1px line along its bottom.
 */
public class ItemView extends RelativeLayout
{
	public TextView label;
	public TextView nameText;
	public View newTipDot;

	public ItemView(Context context, int type, boolean showDivider)
	{
		super(context);
		float dp = context.getResources().getDisplayMetrics().density;
		int side = (int) (15 * dp);
		if(type == 0)
		{
			label = new TextView(context);
			label.setTextColor(Color.argb(153, 255, 255, 255));
			label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(ALIGN_PARENT_LEFT);
			lp.addRule(ALIGN_PARENT_BOTTOM);
			lp.leftMargin = side;
			lp.bottomMargin = (int) (10 * dp);
			addView(label, lp);
			return;
		}
		setBackgroundColor(0xe6ffffff);

		nameText = new TextView(context);
		nameText.setId(View.generateViewId());
		nameText.setTextColor(0xff57484b);
		nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_VERTICAL);
		lp.leftMargin = side;
		addView(nameText, lp);

		newTipDot = new View(context);
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(0xffff3b30);
		newTipDot.setBackgroundDrawable(dot);
		newTipDot.setVisibility(GONE);
		int dotSize = (int) (7 * dp);
		lp = new LayoutParams(dotSize, dotSize);
		lp.addRule(CENTER_VERTICAL);
		lp.addRule(RIGHT_OF, nameText.getId());
		lp.leftMargin = (int) (6 * dp);
		addView(newTipDot, lp);

		TextView arrow = new TextView(context);
		arrow.setText("\u203a");
		arrow.setTextColor(0x66000000);
		arrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_RIGHT);
		lp.addRule(CENTER_VERTICAL);
		lp.rightMargin = side;
		addView(arrow, lp);

		if(showDivider)
		{
			View divider = new View(context);
			divider.setBackgroundColor(0xffc2cbc3);
			lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
			lp.addRule(ALIGN_PARENT_BOTTOM);
			lp.leftMargin = side;
			addView(divider, lp);
		}
	}
}
