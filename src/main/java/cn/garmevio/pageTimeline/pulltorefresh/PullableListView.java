package cn.garmevio.pageTimeline.pulltorefresh;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

/**
 * ListView that can be pulled down at its first row and pulled up at its last row.
 */
public class PullableListView extends ListView {

    public PullableListView(Context context) {
        super(context);
    }

    public boolean canPullDown() {
        if (getCount() == 0) {
            return true;
        }
        View first = getChildAt(0);
        return getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0;
    }

    public boolean canPullUp() {
        if (getCount() == 0) {
            return true;
        }
        View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
        return getLastVisiblePosition() == getCount() - 1 && last != null && last.getBottom() <= getMeasuredHeight();
    }
}
