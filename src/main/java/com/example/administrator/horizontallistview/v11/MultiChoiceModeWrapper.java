/*
 * Sits between the list view and a client's multi-choice listener, forwarding each callback to the
 * wrapped listener first and then adjusting the list. Starting a mode disables long-click,
 * destroying it clears choices and re-enables long-click, and unchecking the last item finishes
 * the mode. wrappedListener is dereferenced without a null check, so setWrappedListener must run
 * before any callback.
 */
package com.example.administrator.horizontallistview.v11;

import android.annotation.TargetApi;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.example.administrator.horizontallistview.AbsHorizontalListView;

public class MultiChoiceModeWrapper implements MultiChoiceModeListener{

	private MultiChoiceModeListener wrappedListener;
	
	private AbsHorizontalListView listView;
	
	public MultiChoiceModeWrapper(AbsHorizontalListView listView)
	{
		this.listView = listView;
	}
	
	 public void setWrappedListener(MultiChoiceModeListener listener) {
         wrappedListener = listener;
	}
	 
	public boolean hasWrappedListener()
	{
		return (wrappedListener!=null);
	}
	@TargetApi(11)
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// Long-click is turned off only if the client accepts the mode; otherwise nothing changes.
		if(wrappedListener.onCreateActionMode(mode, menu))
		{
			listView.setLongClickable(false);
			return true;
		}
		return false;
	}
	@TargetApi(11)
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return wrappedListener.onPrepareActionMode(mode, menu);
	}
	@TargetApi(11)
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		return wrappedListener.onActionItemClicked(mode, item);
	}
	@TargetApi(11)
	@Override
	public void onDestroyActionMode(ActionMode mode) {
		wrappedListener.onDestroyActionMode(mode);
		listView.choiceActionMode = null;
		listView.clearChoices();
		listView.dataChanged = true;
		listView.rememberSyncState();
		listView.requestLayout();
		listView.setLongClickable(true);
	}
	@TargetApi(11)
	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position,
			long id, boolean checked) {
		wrappedListener.onItemCheckedStateChanged(mode, position, id, checked);
		// With no items left checked, the mode is finished.
		if(listView.getCheckedItemCount()==0) mode.finish();
	}

}
