/*
 * Builds a vertical group of settings rows with 30-unit side padding. A group-name label and a
 * divider come first, and callers then append rows or their own views below them. Each add call
 * makes a fresh layout params object and stores it in itemParams, so earlier children keep their
 * own params.
 */
package cn.garmevio.pageSetting;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.jane.R;
import cn.garmevio.utils.Utils;

public class SettingGroupView extends LinearLayout
{
	private Context context;
	private TextView groupNameView;

	LinearLayout.LayoutParams itemParams;
	
	public SettingGroupView(Context context)
	{
		super(context);
		this.context = context;
		initViews();
	}

	private void initViews()
	{
		setOrientation(LinearLayout.VERTICAL);
		int m = Utils.getRealPixel(30);
		// The padding keeps the label, rows and dividers 30 scaled units away from both sides.
		setPadding(m, 0, m, 0);

		itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		itemParams.bottomMargin = Utils.getRealPixel(20);
		groupNameView = new TextView(context);
		groupNameView.setTextSize(13);
		groupNameView.setTextColor(0xffffffff);
		addView(groupNameView, itemParams);
		addDivider();
	}

	public void addDivider()
	{
		itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(R.drawable.setting_line);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(imageView, itemParams);
	}
	
	public void setGroupName(String name)
	{
		groupNameView.setText(name);
	}

	/**
	 * The overloads default to no container and a trailing divider. The full form creates the row,
	 * pads its title 22 units from the left and returns the row for further setup.
	 */
	public SettingGroupItemView addItem(String name)
	{
		return addItem(name, false);
	}

	public SettingGroupItemView addItem(String name, boolean showContainer)
	{
		return addItem(name, showContainer, true);
	}

	public SettingGroupItemView addItem(String name, boolean showContainer, boolean divider)
	{
		itemParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, Utils.getRealPixel(88));
		SettingGroupItemView item = new SettingGroupItemView(context, showContainer);
		item.titleView.setText(name);
		item.titleView.setPadding(Utils.getRealPixel(22), 0, 0, 0);
		addView(item, itemParams);
		
		if(divider)
		{
			itemParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			ImageView imageView = new ImageView(context);
			imageView.setImageResource(R.drawable.setting_line);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			addView(imageView, itemParams);
		}

		return item;
	}
	
	/**
	 * Adds any view as a full-width row 88 units high with no divider. Callers add a divider with
	 * addDivider if they need one.
	 */
	public void addItemView(View view){
		itemParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, Utils.getRealPixel(88));
		addView(view, itemParams);
	}
}
