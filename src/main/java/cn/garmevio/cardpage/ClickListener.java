/*
 * Back and confirm both hide the keyboard and leave through the activity's back action; confirm
 * first gathers the card fields when the page type is 1.
 */
package cn.garmevio.cardpage;

import android.view.View;

import cn.garmevio.jane.MainActivity;

class ClickListener implements View.OnClickListener
{
	EditBusinessCardPage2 page;
	
	@Override
	public void onClick(View v)
	{
		page.hideKeyboard();
		if(v == page.backButton)
		{
			MainActivity.instance.onBackPressed();
		} else if(v == page.confirmButton)
		{
			if(page.type == 1)
			{
				page.getCardInfo();
			}
			MainActivity.instance.onBackPressed();
		}
	}
}
