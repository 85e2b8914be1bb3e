/*
 * Row view for a choice list. Each row has a fixed height and shows a title on the left, a hidden
 * arrow on the right and a hidden check mark to the arrow's left, with a one-pixel divider along
 * the bottom. setText changes the title, and the two visibility setters show or hide the icons.
 */
package cn.garmevio.userCenterPage;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.R;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.Utils;

public class ChooseItem extends RelativeLayout
{

	public TextView titleView;
	private ImageView arrowView;
	public ImageView checkView;

	public ChooseItem(Context context)
	{
		super(context);

		// The row is as wide as its content and 88 scaled pixels tall, and every part sits inside
		// this inner layout.
		RelativeLayout.LayoutParams ItemParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel(88));
		RelativeLayout itemMainLayout = new RelativeLayout(context);
		addView(itemMainLayout, ItemParams);

		RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
		titleViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		titleViewParams.leftMargin = ShareData.getRealPixel(30);
		titleView = new TextView(context);
		titleView.setTextSize(16);
		titleView.setTextColor(0xf0333333);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		itemMainLayout.addView(titleView, titleViewParams);

		RelativeLayout.LayoutParams arrowViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		arrowViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
		arrowViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		arrowViewParams.rightMargin = ShareData.getRealPixel(30);
		// The arrow is built with getContext(), which here is the same context passed to the
		// constructor.
		arrowView = new ImageView(getContext());
		// The id 2 is what the check view's LEFT_OF rule refers to, so the id and that rule must
		// stay in step.
		arrowView.setId(2);
		arrowView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		arrowView.setImageResource(R.drawable.portfolio_arrow);
		arrowView.setVisibility(GONE);
		itemMainLayout.addView(arrowView, arrowViewParams);

		RelativeLayout.LayoutParams checkViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		checkViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
		checkViewParams.addRule(RelativeLayout.LEFT_OF, 2);
		checkViewParams.rightMargin = ShareData.getRealPixel(30);
		checkView = new ImageView(context);
		checkView.setImageResource(R.drawable.userinfo_area_edit_ok);
		checkView.setVisibility(View.GONE);
		itemMainLayout.addView(checkView, checkViewParams);

		// The divider is one pixel tall and inset 30 scaled pixels from the left, like the title,
		// and is pinned to the row's bottom.
		RelativeLayout.LayoutParams itemLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		itemLayoutParams.leftMargin = ShareData.getRealPixel(30);
		itemLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		View itemLayout = new View(context);
		itemLayout.setBackgroundColor(0xffc2cbc3);
		itemMainLayout.addView(itemLayout, itemLayoutParams);

	}

	public void setText(String text)
	{
		titleView.setText(text);
	}

	public void setCheckVisible(boolean isChecked)
	{
		// GONE is used rather than INVISIBLE, so a hidden icon takes up no space in the row.
		checkView.setVisibility(isChecked ? VISIBLE : GONE);
	}

	public void setArrowVisible(boolean isOpen)
	{
		arrowView.setVisibility(isOpen ? VISIBLE : GONE);
	}
}
