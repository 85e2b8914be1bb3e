package cn.garmevio.widget.recyclerviewX.HeaderAndFooter.wrapper;

import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.widget.recyclerviewX.HeaderAndFooter.base.ViewHolder;
import cn.garmevio.widget.recyclerviewX.HeaderAndFooter.utils.WrapperUtils;

/**
 * Adapter that puts header views before the items of another adapter. Headers take the whole
 * row on a grid or a staggered grid.
 */
public class HeaderAndFooterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	private static final int BASE_ITEM_TYPE_HEADER = 100000;

	private final SparseArrayCompat<View> headerViews = new SparseArrayCompat<View>();
	private final RecyclerView.Adapter innerAdapter;

	public HeaderAndFooterWrapper(RecyclerView.Adapter adapter)
	{
		innerAdapter = adapter;
		// Changes of the inner items move the positions of this adapter too.
		innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver()
		{
			@Override
			public void onChanged()
			{
				notifyDataSetChanged();
			}

			@Override
			public void onItemRangeChanged(int start, int count)
			{
				notifyItemRangeChanged(start + headerViews.size(), count);
			}

			@Override
			public void onItemRangeInserted(int start, int count)
			{
				notifyItemRangeInserted(start + headerViews.size(), count);
			}

			@Override
			public void onItemRangeRemoved(int start, int count)
			{
				notifyItemRangeRemoved(start + headerViews.size(), count);
			}

			@Override
			public void onItemRangeMoved(int from, int to, int count)
			{
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Adds a header view after those already added.
	 */
	public void addHeaderView(View view)
	{
		headerViews.put(headerViews.size() + BASE_ITEM_TYPE_HEADER, view);
	}

	private boolean isHeader(int position)
	{
		return position < headerViews.size();
	}

	@Override
	public int getItemViewType(int position)
	{
		if(isHeader(position))
		{
			return headerViews.keyAt(position);
		}
		return innerAdapter.getItemViewType(position - headerViews.size());
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View header = headerViews.get(viewType);
		if(header != null)
		{
			return ViewHolder.createViewHolder(parent.getContext(), header);
		}
		return innerAdapter.onCreateViewHolder(parent, viewType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		if(isHeader(position))
		{
			return;
		}
		innerAdapter.onBindViewHolder(holder, position - headerViews.size());
	}

	@Override
	public int getItemCount()
	{
		return headerViews.size() + innerAdapter.getItemCount();
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView)
	{
		WrapperUtils.onAttachedToRecyclerView(innerAdapter, recyclerView, new WrapperUtils.SpanSizeCallback()
		{
			@Override
			public int getSpanSize(GridLayoutManager layoutManager, GridLayoutManager.SpanSizeLookup oldLookup, int position)
			{
				if(isHeader(position))
				{
					return layoutManager.getSpanCount();
				}
				return oldLookup != null ? oldLookup.getSpanSize(position - headerViews.size()) : 1;
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder)
	{
		int position = holder.getLayoutPosition();
		if(isHeader(position))
		{
			ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
			if(lp instanceof StaggeredGridLayoutManager.LayoutParams)
			{
				((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
			}
			return;
		}
		innerAdapter.onViewAttachedToWindow(holder);
	}
}
