package cn.garmevio.cardpage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.ui.ImageButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Card editor opened from a card slot of a puzzle: one row per card field (name, mobile, ...),
 * each with its text and a check box; at most maxCount fields can be checked. Confirm writes the
 * texts and checks into the list, updates the user's card (CardResource) and hands the list,
 * ticked fields first, to the callback with the slot index and their count; back leaves without
 * changes.
 */
public class EditBusinessCardPage extends RelativeLayout implements IPage
{
	public interface EditCardSelCallBack
	{
		void onCardSelected(int index, List<CardInfo> infoList, int checkedCount);
	}

	private ImageButton backButton;
	private ImageButton confirmButton;
	private LinearLayout itemContainer;
	private List<CardInfo> cardInfos = new ArrayList<CardInfo>();
	private List<EditText> edits = new ArrayList<EditText>();
	private List<CheckBox> checks = new ArrayList<CheckBox>();
	private int maxCount;
	private int index;
	private EditCardSelCallBack callBack;

	public EditBusinessCardPage(Context context, Bitmap background)
	{
		super(context);
		if(background != null)
		{
			setBackgroundDrawable(new BitmapDrawable(getResources(), background));
		}
		else
		{
			setBackgroundColor(0xff333333);
		}
		setClickable(true);
		LinearLayout top = new LinearLayout(context);
		top.setId(1);
		backButton = new ImageButton(context);
		backButton.setImageResource(R.drawable.puzzles_cancel_btn);
		backButton.setOnClickListener(clickListener);
		top.addView(backButton, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		confirmButton = new ImageButton(context);
		confirmButton.setImageResource(R.drawable.puzzles_ok_btn);
		confirmButton.setOnClickListener(clickListener);
		top.addView(confirmButton, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		ScrollView scrollView = new ScrollView(context);
		itemContainer = new LinearLayout(context);
		itemContainer.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(itemContainer);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.addRule(BELOW, 1);
		addView(scrollView, lp);
	}

	/**
	 * A null list shows the user's saved card (CardResource.cardList).
	 */
	public void setCardInfos(List<CardInfo> infos, int maxCount)
	{
		this.maxCount = maxCount;
		if(infos == null)
		{
			infos = new ArrayList<CardInfo>();
			if(CardResource.cardList != null)
			{
				for(CardInfo info : CardResource.cardList)
				{
					infos.add(info.copy());
				}
			}
		}
		cardInfos = infos;
		itemContainer.removeAllViews();
		edits.clear();
		checks.clear();
		for(CardInfo info : infos)
		{
			LinearLayout row = new LinearLayout(getContext());
			TextView title = new TextView(getContext());
			title.setText(CardResource.getItemName(info.key));
			title.setTextColor(0xffffffff);
			row.addView(title, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			EditText edit = new EditText(getContext());
			edit.setText(info.itemValue);
			edit.setTextColor(0xffffffff);
			row.addView(edit, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
			CheckBox check = new CheckBox(getContext());
			check.setChecked(info.isSel);
			check.setOnCheckedChangeListener(checkListener);
			row.addView(check, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			itemContainer.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			edits.add(edit);
			checks.add(check);
		}
	}

	public void setEditCardSelCallBack(int index, EditCardSelCallBack callBack)
	{
		this.index = index;
		this.callBack = callBack;
	}

	private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			if(isChecked && maxCount > 0)
			{
				int count = 0;
				for(CheckBox check : checks)
				{
					if(check.isChecked())
					{
						count++;
					}
				}
				if(count > maxCount)
				{
					buttonView.setChecked(false);
				}
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(v == confirmButton)
			{
				confirm();
			}
			MainActivity.instance.onBackPressed();
		}
	};

	private void confirm()
	{
		for(int i = 0; i < cardInfos.size(); i++)
		{
			CardInfo info = cardInfos.get(i);
			info.itemValue = edits.get(i).getText().toString();
			info.isSel = checks.get(i).isChecked();
		}
		if(CardResource.cardList == null)
		{
			CardResource.cardList = new ArrayList<CardInfo>();
		}
		for(CardInfo info : cardInfos)
		{
			CardInfo stored = null;
			for(CardInfo item : CardResource.cardList)
			{
				if(item.key.equals(info.key))
				{
					stored = item;
				}
			}
			if(stored == null)
			{
				CardResource.cardList.add(info.copy());
			}
			else
			{
				stored.itemValue = info.itemValue;
				stored.isSel = info.isSel;
			}
		}
		CardResource.saveCardInfo();
		if(callBack != null)
		{
			List<CardInfo> ticked = new ArrayList<CardInfo>();
			for(CardInfo info : cardInfos)
			{
				if(info.isSel) ticked.add(info);
			}
			int count = ticked.size();
			for(CardInfo info : cardInfos)
			{
				if(!info.isSel) ticked.add(info);
			}
			callBack.onCardSelected(index, ticked, count);
		}
	}

	@Override
	public void onRestore()
	{
	}

	@Override
	public void onClose()
	{
	}

	@Override
	public boolean handleBack()
	{
		return false;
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
