/*
 * Keeps item-view delegates keyed by view type and, for a given item, picks the first delegate in
 * key order whose isForItem accepts it. Each lookup throws IllegalArgumentException when no
 * delegate accepts the item.
 */
package cn.garmevio.adapter.helper;

import android.support.v4.util.SparseArrayCompat;

public class ItemViewDelegateManager<T> {
    /**
     * SparseArrayCompat keeps its keys sorted, so valueAt and keyAt walk the delegates in
     * ascending key order and the lowest matching key wins.
     */
    SparseArrayCompat<ItemViewDelegate<T>> delegates = new SparseArrayCompat<>();


    public int getDelegateCount() {
        return delegates.size();
    }

    /**
     * 得到当前位置的布局样式
     * @param item
     * @param position
     * @return
     */
    public int getItemViewType(T item, int position) {
        int delegatesCount = delegates.size();
        for (int i = 0; i < delegatesCount; i++) {
            ItemViewDelegate<T> delegate = delegates.valueAt(i);
            //当前数据要适配此样式
            if (delegate.isForItem(item, position)) {
                // Returns the map key, not the delegate's own getItemViewType; ListView expects
                // this value to lie between 0 and getViewTypeCount() minus one.
                return delegates.keyAt(i);//当前pos用的是IDtype是多少
            }
        }
        throw new IllegalArgumentException("No ItemViewDelegate added that matches position=" + position + " in data source");
    }
    /**
     * 得到当前位置的布局样式
     * @param item
     * @param position
     * @return
     */
    public int getDelegateViewType(T item, int position) {
        int delegatesCount = delegates.size();
        for (int i = 0; i < delegatesCount; i++) {
            ItemViewDelegate<T> delegate = delegates.valueAt(i);
            //当前数据要适配此样式
            if (delegate.isForItem(item, position)) {
                // Returns the delegate's own value, which MultiItemAdapter passes on as the layout
                // to inflate.
                return delegate.getItemViewType();
            }
        }
        throw new IllegalArgumentException("No ItemViewDelegate added that matches position=" + position + " in data source");
    }


    public void convert(BaseAdapterHelper helper, T item, int position) {
        int delegatesCount = delegates.size();
        for (int i = 0; i < delegatesCount; i++) {
            ItemViewDelegate<T> delegate = delegates.valueAt(i);
            //当前台数据对在此适配器中适配多个布局样式用来区分,如果是则执行一次,每个元素下只对应一个布局样式 所以执行一次就足够了
            if (delegate.isForItem(item, position)) {
                delegate.convert(helper, item, position);
                return;//这里如果不退出方法 在遍历后 item如果在多个样式中都适配 都能得到呈现
            }
        }
        throw new IllegalArgumentException("No ItemViewDelegateManager added that matches position=" + position + " in data source");
    }
}
