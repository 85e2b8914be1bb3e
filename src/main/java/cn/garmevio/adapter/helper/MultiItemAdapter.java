/*
 * Creates row helpers by asking the delegate manager for the layout of the item's delegate, then
 * inflating that layout or reusing the recycled view's helper.
 */
package cn.garmevio.adapter.helper;

import android.view.View;
import android.view.ViewGroup;

public class MultiItemAdapter<T> extends BaseMultiItemAdapter<T, BaseAdapterHelper> {
    @Override
    protected BaseAdapterHelper createHelper(int position, View convertView, ViewGroup parent) {
        T data = getItem(position);
        int type = delegateManager.getDelegateViewType(data, position);
        return BaseAdapterHelper.obtain(context, convertView, parent, type, position);
    }

}
