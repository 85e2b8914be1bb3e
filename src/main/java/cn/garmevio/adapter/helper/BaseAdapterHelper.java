package cn.garmevio.adapter.helper;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 通用Adapter辅助类
 */
public class BaseAdapterHelper {
    /** ViewHolder只是专门用来保存视图类的,作为中间句柄 **/
    private final SparseArray<View> views;
    private final Context context;/**当前上下文**/

    private View convertView;/**元素布局**/

    /**当前坐标**/
    private int position;

    /**
     * Constructor
     * @param context 上下文
     * @param parent
     */
    protected BaseAdapterHelper(Context context, ViewGroup parent, int layoutId, int position) {
        this.context = context;
        this.position = position;
        this.views = new SparseArray<View>();
        // Inflated with attachToRoot false, so the parent's layout params apply while the list
        // adds the row itself.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);

        // The tag links the row back to this helper so obtain can reuse it when the row is
        // recycled.
        convertView.setTag(this);
    }

    /**
     * This method is the only entry point to get a ViewHolder.
     *
     * @param context     The context.
     * @param convertView The convertView in the getView() method.
     * @param parent      The parent in the getView() method.
     * @param layoutId    The layoutId for the view.
     * @param position    The position in the getView() method.
     * @return A new or recycled ViewHolder.
     */
    static BaseAdapterHelper obtain(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        BaseAdapterHelper holder = null;
        if (convertView == null) {
            holder = new BaseAdapterHelper(context, parent, layoutId, position);
        } else {
            holder = (BaseAdapterHelper) convertView.getTag();
            // A recycled row keeps its helper and cached views; only the position is updated.
            // convertView must have been built by obtain, or the cast fails.
            holder.position = position;
        }
        return holder;
    }

    public View getConvertView() {
        return convertView;
    }

}
