/*
 * Base ListView adapter that hands each row to a helper supplied by subclasses and lets an
 * ItemViewDelegateManager choose the row type and fill the row in. getView asks createHelper for a
 * new or recycled helper, then convert passes it with the item to the manager.
 */
package cn.garmevio.adapter.helper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseMultiItemAdapter<T, H extends BaseAdapterHelper> extends BaseAdapter {
    protected Context context;
    /**
     * 数据
     */
    protected List<T> data;

    protected abstract H createHelper(int position, View convertView, ViewGroup parent);

    protected ItemViewDelegateManager delegateManager;

    private boolean hasDelegates() {
        return delegateManager.getDelegateCount() > 0;
    }

    @Override
    public int getViewTypeCount() {
        // With no delegates, it falls back to BaseAdapter's single view type.
        if (hasDelegates()) {
            return delegateManager.getDelegateCount();
        }
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (hasDelegates()) {
            return delegateManager.getItemViewType(data.get(position), position);
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getCount() {
        // A null list counts as empty and gives zero rows.
        return this.data != null ? this.data.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return data != null ? this.data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        H helper = createHelper(position, convertView, parent);
        convert(helper, getItem(position), position);
        return helper.getConvertView();
    }

    protected void convert(BaseAdapterHelper helper, T item, int position) {
        this.delegateManager.convert(helper, item, position);
    }

    @Override
    public boolean isEnabled(int position) {
        // Positions below the list size are enabled, and any position beyond it is reported as
        // disabled.
        return position < data.size() ? true : false;
    }

}
