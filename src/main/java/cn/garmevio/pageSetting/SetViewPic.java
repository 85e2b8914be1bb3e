/*
 * Builds a settings sub-screen with a back button at the top, a heading label, and a full-width
 * divider line under the label. The back button's listener shows a short toast and then asks the
 * CustomViewSwitcher to return to previousView. Both values must be supplied through setViewSwitch
 * and setNextView first, or the click only shows the toast.
 */
package cn.garmevio.pageSetting;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.jane.R;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.Utils;

public class SetViewPic extends RelativeLayout
{
	public ImageButton backButton;
	public TextView qualityLabel;
	public ImageView dividerLine;
	private CustomViewSwitcher viewSwitcher;
	private SetViewOne previousView;

	public SetViewPic(Context context)
	{
		super(context);
		initViews();
	}

	public void setViewSwitch(CustomViewSwitcher vs)
	{
		viewSwitcher = vs;
	}

	/**
	 * Despite the method's name, this stores v as the view to return to. v must be a SetViewOne,
	 * or the cast throws ClassCastException.
	 */
	public void setNextView(View v)
	{
		previousView = (SetViewOne)v;
	}

	public void initViews()
	{
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = Utils.getRealPixel(50);
		backButton = new ImageButton(getContext());
		backButton.setButtonImages(R.drawable.setting_back, R.drawable.setting_back_hover);
		backButton.setOnClickListener(backClickListener);
		addView(backButton, lp);

		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.topMargin = Utils.getRealPixel(174);
		lp.leftMargin = Utils.getRealPixel(30);
		qualityLabel = new TextView(getContext());
		qualityLabel.setText("照片质量");
		// Id 11 is what the divider below anchors to, so it must differ from the ids of the other
		// children in this layout.
		qualityLabel.setId(11);
		qualityLabel.setTextSize(13);
		qualityLabel.setTextColor(0xffffffff);
		addView(qualityLabel, lp);

		lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Places the line under the label with id 11 and stretches it between 30-unit side margins
		// scaled by Utils.getRealPixel.
		lp.addRule(RelativeLayout.BELOW, 11);
		lp.leftMargin = Utils.getRealPixel(30);
		lp.topMargin = Utils.getRealPixel(20);
		lp.rightMargin = Utils.getRealPixel(30);
		dividerLine = new ImageView(getContext());
		dividerLine.setImageResource(R.drawable.setting_line);
		dividerLine.setId(12);
		dividerLine.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(dividerLine, lp);
	}

	public OnClickListener backClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(v == backButton)
			{
				Toast.makeText(getContext(), "返回上一页", 250).show();
				if(viewSwitcher != null && previousView != null)
				{
					viewSwitcher.switchToPrevious(previousView);
				}
			}
		}
	};
}
