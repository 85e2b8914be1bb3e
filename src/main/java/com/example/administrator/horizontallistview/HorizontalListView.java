package com.example.administrator.horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * The horizontal list: adapter items between fixed header views (at the left) and footer views
 * (at the right). It draws no dividers between items.
 */
public class HorizontalListView extends AbsHorizontalListView {

	private final ArrayList<FixedView> headerViews = new ArrayList<FixedView>();
	private final ArrayList<FixedView> footerViews = new ArrayList<FixedView>();
	private ListAdapter userAdapter;

	private static class FixedView {
		View view;
		Object data;
		boolean selectable;
	}

	public HorizontalListView(Context context) {
		super(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void addHeaderView(View view, Object data, boolean isSelectable) {
		headerViews.add(fixedView(view, data, isSelectable));
		rewrap();
	}

	public void addFooterView(View view, Object data, boolean isSelectable) {
		footerViews.add(fixedView(view, data, isSelectable));
		rewrap();
	}

	public int getHeaderViewsCount() {
		return headerViews.size();
	}

	public int getFooterViewsCount() {
		return footerViews.size();
	}

	/**
	 * This list draws no dividers, so there is nothing to turn off.
	 */
	public void setHeaderDividersEnabled(boolean enabled) {
	}

	public void setFooterDividersEnabled(boolean enabled) {
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		userAdapter = adapter;
		super.setAdapter(adapter == null ? null : new FixedViewsAdapter(adapter));
	}

	/**
	 * Shows position (headers counted) at the left edge in the next layout.
	 */
	@Override
	public void setSelection(int position) {
		if (position < 0) {
			return;
		}
		pendingSelection = position;
		requestLayout();
		invalidate();
	}

	private FixedView fixedView(View view, Object data, boolean selectable) {
		FixedView fixed = new FixedView();
		fixed.view = view;
		fixed.data = data;
		fixed.selectable = selectable;
		return fixed;
	}

	/** Headers or footers added after setAdapter take effect at once. */
	private void rewrap() {
		if (userAdapter != null) {
			setAdapter(userAdapter);
		}
	}

	/**
	 * The user's adapter with the header views before and the footer views after its items.
	 */
	private class FixedViewsAdapter implements ListAdapter {
		private final ListAdapter wrapped;

		FixedViewsAdapter(ListAdapter wrapped) {
			this.wrapped = wrapped;
		}

		private FixedView fixedAt(int position) {
			if (position < headerViews.size()) {
				return headerViews.get(position);
			}
			int footer = position - headerViews.size() - wrapped.getCount();
			return footer >= 0 ? footerViews.get(footer) : null;
		}

		@Override
		public int getCount() {
			return headerViews.size() + wrapped.getCount() + footerViews.size();
		}

		@Override
		public Object getItem(int position) {
			FixedView fixed = fixedAt(position);
			return fixed != null ? fixed.data : wrapped.getItem(position - headerViews.size());
		}

		@Override
		public long getItemId(int position) {
			return fixedAt(position) != null ? -1 : wrapped.getItemId(position - headerViews.size());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FixedView fixed = fixedAt(position);
			return fixed != null ? fixed.view : wrapped.getView(position - headerViews.size(), convertView, parent);
		}

		@Override
		public int getItemViewType(int position) {
			return fixedAt(position) != null ? ITEM_VIEW_TYPE_HEADER_OR_FOOTER : wrapped.getItemViewType(position - headerViews.size());
		}

		@Override
		public int getViewTypeCount() {
			return wrapped.getViewTypeCount();
		}

		@Override
		public boolean hasStableIds() {
			return wrapped.hasStableIds();
		}

		@Override
		public boolean isEmpty() {
			return getCount() == 0;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			FixedView fixed = fixedAt(position);
			return fixed != null ? fixed.selectable : wrapped.isEnabled(position - headerViews.size());
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			wrapped.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			wrapped.unregisterDataSetObserver(observer);
		}
	}
}
