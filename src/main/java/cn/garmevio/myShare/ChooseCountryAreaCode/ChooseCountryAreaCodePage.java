package cn.garmevio.myShare.ChooseCountryAreaCode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.utils.Utils;

import java.util.HashMap;

/**
 * Lists the countries and areas by index letter; a tap reports the name and calling code to the
 * listener and closes the page. The SideBar on the right jumps to a letter.
 */
public class ChooseCountryAreaCodePage extends RelativeLayout implements IPage
{
	public interface OnCountryAreaCodeListener
	{
		void onCountryAreaCodeSelected(String countryName, String code);
	}

	private OnCountryAreaCodeListener listener;
	private ScrollView scrollView;
	private HashMap<String, View> letterRows = new HashMap<String, View>();

	public ChooseCountryAreaCodePage(Context context, Bitmap background)
	{
		super(context);
		setBackgroundColor(Color.WHITE);
		if(background != null)
		{
			setBackgroundDrawable(Utils.bitmapToDrawable(background));
		}

		TextView back = new TextView(context);
		back.setId(1);
		back.setText("< 选择国家和地区");
		back.setTextColor(0xff333333);
		back.setBackgroundColor(0xffeeeeee);
		back.setGravity(Gravity.CENTER_VERTICAL);
		back.setPadding(Utils.getRealPixel(24), 0, 0, 0);
		back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MainActivity.instance.closePage(ChooseCountryAreaCodePage.this);
			}
		});
		addView(back, new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(90)));

		scrollView = new ScrollView(context);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.BELOW, 1);
		addView(scrollView, lp);
		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(list);

		String letter = null;
		for(final String[] area : ChooseAreaUtils.AREAS)
		{
			if(!area[0].equals(letter))
			{
				letter = area[0];
				TextView header = new TextView(context);
				header.setText(letter);
				header.setTextColor(0xff999999);
				header.setBackgroundColor(0xfff2f2f2);
				header.setPadding(Utils.getRealPixel(24), Utils.getRealPixel(8), 0, Utils.getRealPixel(8));
				list.addView(header);
				letterRows.put(letter, header);
			}
			TextView row = new TextView(context);
			row.setText(area[1] + "  +" + area[2]);
			row.setTextColor(0xff333333);
			row.setPadding(Utils.getRealPixel(24), Utils.getRealPixel(24), 0, Utils.getRealPixel(24));
			row.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(listener != null)
					{
						listener.onCountryAreaCodeSelected(area[1], area[2]);
					}
					MainActivity.instance.closePage(ChooseCountryAreaCodePage.this);
				}
			});
			list.addView(row);
		}

		SideBar sideBar = new SideBar(context);
		lp = new LayoutParams(Utils.getRealPixel(50), LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.BELOW, 1);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(sideBar, lp);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener()
		{
			@Override
			public void onTouchingLetterChanged(String s)
			{
				View row = letterRows.get(s);
				if(row != null)
				{
					scrollView.scrollTo(0, row.getTop());
				}
			}
		});
	}

	public void setCountryAreaCodeListener(OnCountryAreaCodeListener listener)
	{
		this.listener = listener;
	}

	@Override
	public boolean handleBack()
	{
		return false;
	}

	@Override
	public void onClose()
	{
		listener = null;
	}

	@Override
	public void onRestore()
	{
	}

	@Override
	public boolean onActivityResumed()
	{
		return false;
	}

	@Override
	public boolean onActivityPaused()
	{
		return false;
	}

	@Override
	public boolean onActivityStarted()
	{
		return false;
	}

	@Override
	public boolean onActivityStopped()
	{
		return false;
	}

	@Override
	public boolean onActivityDestroyed()
	{
		return false;
	}

	@Override
	public boolean onActivityKeyDown(int keycode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		return false;
	}
}
