/*
 * Caps the page's checked items at maxSelect and keeps selectedCount and the comma-terminated
 * selectedTags in step with each checkbox. Unchecked items are dimmed when the count reaches the
 * cap and restored when it drops back.
 */
package cn.garmevio.cardpage;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener
{
	EditBusinessCardPage2 page;
	
	private int previousCount;
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(page.selectedCount >= page.maxSelect && isChecked)
		{
			// The check is undone with the listener detached, so the call does not re-enter and
			// the count and tags stay unchanged.
			buttonView.setOnCheckedChangeListener(null);
			buttonView.setChecked(false);
			buttonView.setOnCheckedChangeListener(this);
		} else
		{
			if(isChecked)
			{
				page.selectedCount++;
				//判断存在
				if(!page.selectedTags.contains(buttonView.getTag().toString()))
				{
					page.selectedTags = page.selectedTags + buttonView.getTag() + ",";
				}
			} else
			{
				page.selectedCount--;
				page.selectedTags = page.selectedTags.replace(buttonView.getTag()+",", "");
			}
			
			int childCount = page.itemContainer.getChildCount();
			
			// For example, with maxSelect 3, the third check makes the count 3 and dims every
			// unchecked item. Unchecking one then gives count 2 with previousCount 3, so those
			// items are re-enabled.
			if((previousCount >= page.maxSelect && page.selectedCount == page.maxSelect-1) || page.selectedCount >= page.maxSelect)
			{
				
				//设置控件样式
				for(int i = 0; i < childCount; i++)
				{
					EditBusinessCardPage2.ItemView itemView = (EditBusinessCardPage2.ItemView)page.itemContainer.getChildAt(i);
					// Assumes each item's second child is a RelativeLayout whose third child is
					// the checkbox.
					RelativeLayout layout = (RelativeLayout)itemView.getChildAt(1);
					CheckBox checkBox = (CheckBox)layout.getChildAt(2);
					
					if(!checkBox.isChecked())
					{
						if(page.selectedCount == page.maxSelect-1)
						{
							itemView.applyStyle(true);
							
						} 
						else
						{
							itemView.applyStyle(false);
						}
						
					}
				}
				
			}
			
			previousCount = page.selectedCount;
		}
		
	}

}
