/*
 * Re-declares convert as abstract, so subclasses fill each row themselves.
 */
package cn.garmevio.adapter.helper;

public abstract class CommonAdapter<T> extends MultiItemAdapter<T> {
    @Override
    protected abstract void convert(BaseAdapterHelper helper, T item, int position);
}
