/*
 * Orders ThumbInfo objects by height, tallest first. The height comes from a TemplatePreview, from
 * a StyleBean's templatePreview, or otherwise from ThumbInfo.height. For heights 300 and 500,
 * Integer.compare(500, 300) returns 1, which sorts the 500 item first. Both arguments must be
 * ThumbInfo, or the cast throws ClassCastException.
 */
package cn.garmevio.pageModelList;

import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.jsonBean.StyleBean;

import java.util.Comparator;

public class SortThumbInfos {

    static class ThumbInfoComparable implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareHeights((ThumbInfo) lhs, (ThumbInfo) rhs);
        }

        public int compareHeights(ThumbInfo t1, ThumbInfo t2) {
            int height1 = getHeight2(t1);
            int height2 = getHeight2(t2);
            return Integer.compare(height2, height1);
        }

        private int getHeight2(ThumbInfo t) {
            int height;
            if (t.data instanceof TemplatePreview) {
                height = ((TemplatePreview) t.data).getHeight();
            } else if (t.data instanceof StyleBean) {
                StyleBean tmp = ((StyleBean) t.data);
                if (tmp != null && tmp.templatePreview != null) {
                    height = tmp.templatePreview.getHeight();
                } else

                {
                    height = t.height;
                }
            } else {
                height = t.height;
            }
            return height;
        }
    }

}
