/*
 * Delegate that matches every item, because isForItem always returns true; it forwards convert to
 * its CommonAdapter and returns the viewType field unchanged.
 */
package cn.garmevio.adapter.helper;

/**
 * 通用Adapter的代理类
 */
class CommonAdapterItemDelegate implements ItemViewDelegate {
    CommonAdapter adapter;
    int viewType;

    CommonAdapterItemDelegate() {

    }

    @Override
    public int getItemViewType() {
        return viewType;
    }


    @Override
    public boolean isForItem(Object item, int position) {
        return true;
    }

    @Override
    public void convert(BaseAdapterHelper holder, Object item, int position) {
        adapter.convert(holder, item, position);
    }
}
