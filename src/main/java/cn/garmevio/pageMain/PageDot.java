/*
 * Shows a row or column of dot images that marks the current page out of max pages. The dot
 * images, margin and max must be set before the first valid setSelection, which builds the dots
 * from those values; later setSelection calls only swap the images of the old and new selected
 * dots.
 */
package cn.garmevio.pageMain;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class PageDot extends LinearLayout {

    /**
     * Once true, the dots are never rebuilt, so later changes to max or to the images add or
     * restyle no dots.
     */
    private boolean dotsCreated;
    private int normalResId, selectedResId;
    private int dotMargin = 5;
    /**
     * -1 means no dot has been highlighted yet.
     */
    private int selection = -1;
    private int max;
    private ImageView tempDot;

    public PageDot(Context context) {
        super(context);
    }

    public void setDotImages(int normal, int selected)
    {
        normalResId = normal;
        selectedResId = selected;
    }

    public void setDotMargin(int margin) {
        dotMargin = margin;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setSelection(int index) {
        // An index outside 0 to max-1, or a max of 0 or less, is ignored.
        if (max > 0 && index >= 0 && index < max) {
            if (dotsCreated) {
                if (index != selection) {
                    if (selection >= 0) {
                        tempDot = (ImageView) getChildAt(selection);
                        if (tempDot != null) {
                            tempDot.setImageResource(normalResId);
                        }
                    }
                    tempDot = (ImageView) getChildAt(index);
                    if (tempDot != null) {
                        tempDot.setImageResource(selectedResId);
                    }
                    selection = index;
                }
            }
            else {
                // Margins go on both sides along the layout direction, so with the default of 5
                // adjacent dots sit 10 apart.
                int orientation = getOrientation();
                LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (orientation == HORIZONTAL) {
                    params.setMargins(dotMargin, 0, dotMargin, 0);
                }
                else {
                    params.setMargins(0, dotMargin, 0, dotMargin);
                }
                for (int i = 0; i < max; i++) {
                    tempDot = new ImageView(getContext());
                    tempDot.setImageResource(normalResId);
                    addView(tempDot, params);
                }
                dotsCreated = true;
                // Recurses only once: dotsCreated is now true, so this call takes the first branch
                // and highlights the index.
                setSelection(index);
            }
        }
    }

}
