/*
 * A page view whose itemContainer children are all ItemViews, each holding a title, an edit box,
 * an icon and a tagged checkbox. CheckedChangeListener and ClickListener work on its
 * package-visible state. selectedCount, maxSelect and selectedTags track checkbox choices,
 * backButton and confirmButton identify clicks, and type decides whether confirm collects the
 * fields. getCardInfo turns the items into a BusinessCardInfo; the IPage callbacks do nothing and
 * return false.
 */
package cn.garmevio.cardpage;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.pageframework.IPage;
import cn.garmevio.ui.ImageButton;

public class EditBusinessCardPage2 extends RelativeLayout implements IPage
{
	private Context context;
	ImageButton backButton;
	ImageButton confirmButton;
	LinearLayout itemContainer;
	private InputMethodManager inputMethodManager;
	int selectedCount;
	int type;
	/**
	 * Comma-terminated list of checked tags, edited by CheckedChangeListener and copied into the
	 * card by getCardInfo.
	 */
	String selectedTags;
	int maxSelect;

	protected EditBusinessCardPage2()
	{
		super(null);
	}

	public BusinessCardInfo getCardInfo()
	{
		BusinessCardInfo businessCard = new BusinessCardInfo();
		int itemCount = itemContainer.getChildCount();
		for(int i=0; i < itemCount; i++)
		{
			ItemView itemView = (ItemView) itemContainer.getChildAt(i);
			// Tags are matched by substring in this order and the first match wins, so any tag
			// containing name is taken as the name. For example, a tag qq reaches setQQ, and a tag
			// that matches none is skipped.
			if(itemView.checkBox.getTag().toString().contains("name"))
			{
				businessCard.setName(itemView.editView.getText().toString());
			} else if(itemView.checkBox.getTag().toString().contains("mobilephone"))
			{
				businessCard.setMobilePhone(itemView.editView.getText().toString());
			} else if(itemView.checkBox.getTag().toString().contains("phoneorfax"))
			{
				businessCard.setPhoneOrFax(itemView.editView.getText().toString());
			} else if(itemView.checkBox.getTag().toString().contains("qq"))
			{
				businessCard.setQQ(itemView.editView.getText().toString());
			} else if(itemView.checkBox.getTag().toString().contains("company"))
			{
				businessCard.setCompany(itemView.editView.getText().toString());
			} else if(itemView.checkBox.getTag().toString().contains("address"))
			{
				businessCard.setAddress(itemView.editView.getText().toString());
			} else if(itemView.checkBox.getTag().toString().contains("email"))
			{
				businessCard.setEmail(itemView.editView.getText().toString());
			} else if(itemView.checkBox.getTag().toString().contains("personalhp"))
			{
				businessCard.setPersonalHomepage(itemView.editView.getText().toString());
			} else if(itemView.checkBox.getTag().toString().contains("taobaohp"))
			{
				businessCard.setTaobaoHomepage(itemView.editView.getText().toString());
			} else if(itemView.checkBox.getTag().toString().contains("weidianhp"))
			{
				businessCard.setWeidianHomepage(itemView.editView.getText().toString());
			} else if(itemView.checkBox.getTag().toString().contains("weibo"))
			{
				businessCard.setWeiboNum(itemView.editView.getText().toString());
			} else if(itemView.checkBox.getTag().toString().contains("weixin"))
			{
				businessCard.setWeixinNum(itemView.editView.getText().toString());
			}
		}
		
		// Stores the current string, so later checkbox changes, which reassign selectedTags, do
		// not alter this card.
		businessCard.setSelectedTags(selectedTags);
		
		Log.i("bbb", businessCard.toString());
		
		return businessCard;
	}

	/**
	 * One card row; getCardInfo reads its checkBox and editView fields directly.
	 */
	class ItemView extends RelativeLayout
	{
		private int textColor;
		private int alpha;
		
		public TextView titleView;
		public EditText editView;
		public ImageView iconView;
		public CheckBox checkBox;
		
		protected ItemView()
		{
			super(null);
		}
		
		/**
		 * Enabled gives opaque white text and a fully opaque icon. Disabled uses alpha 0x24 (36 of
		 * 255, about 14%) for both the text colour and the icon.
		 */
		public void applyStyle(boolean enabled)
		{
			
			if(enabled)
			{
				alpha = 255;
				textColor = 0xffffffff;
			} else
			{
				alpha = 0x24;
				textColor = 0x24ffffff;
			}
			titleView.setTextColor(textColor);
			editView.setTextColor(textColor);
			iconView.setAlpha(alpha);
		}
	}

	/**
	 * Looks up the InputMethodManager once and caches it, then hides the soft input for this
	 * window's token; ClickListener calls this before handling any click.
	 */
	final void hideKeyboard()
	{
		if(inputMethodManager == null)
		{
			inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		inputMethodManager.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
	}
	
	@Override
	public void onClose()
	{

	}

	@Override
	public void onRestore()
	{

	}

	@Override
	public boolean handleBack()
	{
		return false;
	}

	@Override
	public boolean onActivityPaused()
	{
		return false;
	}

	@Override
	public boolean onActivityResumed()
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
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}
}
