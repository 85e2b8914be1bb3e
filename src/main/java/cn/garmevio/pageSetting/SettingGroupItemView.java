/*
 * Builds one settings row with a title on the left and, on the right, an arrow icon and a check
 * box, both created but with only the arrow visible at first. An optional horizontal container
 * fills the gap between the title and the arrow. A text view to the arrow's left starts hidden.
 * Callers reach the public child views directly to fill in text, toggle visibility or listen for
 * checks.
 */
package cn.garmevio.pageSetting;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.R;
import cn.garmevio.utils.Utils;

public class SettingGroupItemView extends RelativeLayout
{
	public TextView titleView;
	public ImageView arrowIcon;
	public CheckBox checkBox;
	/**
	 * Stays null unless the constructor got showContainer true, so callers must check it before
	 * adding children.
	 */
	public LinearLayout container;
	public TextView phoneText;
	private Context context;
	
	public SettingGroupItemView(Context context)
	{
		super(context);
		this.context = context;
		initViews(false);
	}

	public SettingGroupItemView(Context context, boolean showContainer)
	{
		super(context);
		this.context = context;
		initViews(showContainer);
	}

	private void initViews(boolean showContainer)
	{
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		titleView = new TextView(context);
		titleView.setId(1);
		titleView.setTextSize(15);
		titleView.setTextColor(0xffffffff);
		addView(titleView, lp);

		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		// Id 2 is the arrow icon, which is added later. RelativeLayout resolves the rule by id at
		// layout time, so the order of adding does not matter.
		lp.addRule(RelativeLayout.LEFT_OF, 2);
		phoneText = new TextView(context);
		phoneText.setTextSize(15);
		phoneText.setTextColor(0xffffffff);
		phoneText.setText("13000000000");
		addView(phoneText, lp);
		// Stays hidden until a caller shows it. GONE also removes the view from layout, so it
		// takes no space.
		phoneText.setVisibility(View.GONE);
		
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.leftMargin = Utils.getRealPixel(12);
		arrowIcon = new ImageView(context);
		arrowIcon.setId(2);
		arrowIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		arrowIcon.setImageResource(R.drawable.setting_arrow);
		addView(arrowIcon, lp);

		// The check box starts GONE. Both the check box and the arrow align to the parent's right,
		// so showing the check box without hiding the arrow draws the two on top of each other.
		lp = new LayoutParams(Utils.getRealPixel(118), Utils.getRealPixel(75));
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.leftMargin = Utils.getRealPixel(12);
		checkBox = new CheckBox(context);
		checkBox.setVisibility(View.GONE);
		checkBox.setButtonDrawable(createCheckDrawable(R.drawable.check_on, R.drawable.check_off));
		addView(checkBox, lp);

		if(showContainer)
		{
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Spans between the title (id 1) and the arrow (id 2), and pushes its children to the
			// right end.
			lp.addRule(RelativeLayout.RIGHT_OF, 1);
			lp.addRule(RelativeLayout.LEFT_OF, 2);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			container = new LinearLayout(context);
			container.setOrientation(LinearLayout.HORIZONTAL);
			container.setGravity(Gravity.RIGHT);
			addView(container, lp);
		}
	}
	
	/**
	 * checkedResId is the checked image and uncheckedResId the image for any enabled state. States are matched in the
	 * order they are added, so checked is listed first; a checked box that is also enabled still
	 * shows checkedResId. A disabled, unchecked box matches neither state and shows no image. Bounds come
	 * from the intrinsic size at creation.
	 */
	public Drawable createCheckDrawable(int checkedResId, int uncheckedResId)
	{
		int[] checkedState = { android.R.attr.state_checked };
		int[] enabledState = { android.R.attr.state_enabled };
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(checkedState, context.getResources().getDrawable(checkedResId));
		drawable.addState(enabledState, context.getResources().getDrawable(uncheckedResId));
		Rect rect = new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawable.setBounds(rect);
		return drawable;
	}


}
