/*
 * Wraps another RecyclerView adapter and can show one footer row at footerPosition; every other
 * position, view type and holder goes straight to the inner adapter. A footer exists only when
 * footerView or footerLayoutId is set, and then getItemCount reports one more row than the inner
 * adapter. Binding the footer fires the load-more listener instead of binding data, and grid or
 * staggered layouts give the footer the full row width.
 */
package cn.garmevio.pageModelList;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.widget.recyclerviewX.HeaderAndFooter.base.ViewHolder;
import cn.garmevio.widget.recyclerviewX.HeaderAndFooter.utils.WrapperUtils;

public class EnterMaterialWrapper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private RecyclerView.Adapter innerAdapter;

    public EnterMaterialWrapper(RecyclerView.Adapter adapter) {
        innerAdapter = adapter;
    }

    /**
     * Index that isFooterPosition treats as the footer; a negative value matches no position, and
     * this class never changes it when the inner count changes.
     */
    public int footerPosition;
    private int footerLayoutId;
    private View footerView;

    private boolean hasFooter() {
        return footerView != null || footerLayoutId !=0;
    }


    public interface OnLoadMoreListener
    {
        void onLoadMore();

    }

    private OnLoadMoreListener loadMoreListener;

    private boolean isFooterPosition(int position) {
        return hasFooter() && footerPosition >= 0 && (footerPosition == position) ;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer view type must equal the value checked in onCreateViewHolder, and the inner
        // adapter must not return that value for its own rows.
        if (isFooterPosition(position)) {
            // footer view type
            return 2147483644;
        }
        return innerAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {


        if (viewType == 2147483644) {
            // A prebuilt footerView takes precedence; otherwise footerLayoutId is inflated into
            // the parent.
            if (footerView != null){
                return ViewHolder.createViewHolder(parent.getContext(),footerView);
            }
            ViewHolder holder = ViewHolder.createViewHolder(parent.getContext(), parent, footerLayoutId);
            return holder;
        }

        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
    {
        // Positions reach the inner adapter unshifted, which lines up only when footerPosition
        // equals the inner count, e.g. 10 inner rows put the footer at index 10.
        if (isFooterPosition(position)) {

            // Each rebind of the footer calls onLoadMore again, so scrolling it back into view
            // fires the listener again.
            if (loadMoreListener != null) {
                 loadMoreListener.onLoadMore();
            }
            return;
        }

        innerAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        WrapperUtils.onAttachedToRecyclerView(innerAdapter, recyclerView, new WrapperUtils.SpanSizeCallback() {
            @Override
            public int getSpanSize(GridLayoutManager layoutManager, GridLayoutManager.SpanSizeLookup oldLookup, int position) {
                // In a grid the footer takes all columns; other rows keep the previous lookup's
                // size, or 1 when there was none.
                return isFooterPosition(position)
                        ? layoutManager.getSpanCount()
                        : oldLookup != null ? oldLookup.getSpanSize(position) : 1;
            }
        });
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        innerAdapter.onViewAttachedToWindow(holder);
        // Staggered grids have no span lookup, so the full-span flag is set on the footer holder's
        // layout params when it is attached.
        int position = holder.getLayoutPosition();
        if (isFooterPosition(position)) {
            setFooterFullSpan(holder);
        }
    }

    private void setFooterFullSpan(RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
            params.setFullSpan(true);
        }
    }


    @Override
    public int getItemCount()
    {
        int count = innerAdapter.getItemCount();
        count = hasFooter() ?  count + 1 : count;
        return count;
    }

}
