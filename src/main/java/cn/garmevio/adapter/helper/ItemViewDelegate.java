package cn.garmevio.adapter.helper;

/**
 * BaseAdapter 使用代理方式实现多元素布局
 */
public interface ItemViewDelegate<T> {
    /**
     * 功能:获得布局资源ID
     */
    int getItemViewType();

    /**
     * 功能:每次调用这个方法都会回传一个元素 看当前pos下是否适配item数据源
     * @param item
     * @param position
     * @return
     */
    boolean isForItem(T item, int position);

    /**
     * 功能:每个元素调用一次
     */
    void convert(BaseAdapterHelper helper, T item, int position);

}
