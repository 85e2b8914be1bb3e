/*
 * Builds a fixed-height row that shows a left arrow icon followed by a small hint text, centred
 * horizontally at the top. The constructor builds everything at once through initViews, and the
 * row height comes from tipHeight.
 */
package cn.garmevio.pageModelList;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.R;
import cn.garmevio.utils.Utils;

public class FootTipItem extends RelativeLayout {

    private LinearLayout container = null;
    private ImageView arrowIcon = null;
    private TextView tipText = null;

    /**
     * Top margin, content height and bottom margin of the hint, each scaled by Utils.getRealPixel;
     * the sum becomes the row height in initViews.
     */
    private int tipHeight = Utils.getRealPixel(24) + Utils.getRealPixel(24) + Utils.getRealPixel(24);

    private Context context;

    public FootTipItem(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public void initViews()
    {

        // AbsListView.LayoutParams suit a ListView or GridView parent; the row fills the list's
        // width and is tipHeight tall.
        this.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, tipHeight));

        // The container height and its top and bottom margins are the three terms summed in
        // tipHeight, so changing one here needs the same change there.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Utils.getRealPixel(24));
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        lp.topMargin = Utils.getRealPixel(24);
        lp.bottomMargin = Utils.getRealPixel(24);


        container = new LinearLayout(context);

        this.addView(container, lp);

        LinearLayout.LayoutParams arrowLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Scaled gap between the arrow and the text.
        arrowLp.rightMargin = Utils.getRealPixel(5);

        arrowIcon = new ImageView(context);
        arrowIcon.setImageResource(cn.garmevio.jane.R.drawable.left_direction);
        container.addView(arrowIcon, arrowLp);

        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        tipText = new TextView(context);
        tipText.setText("向左滑还有更多模板哦");
        // Size 9 is in sp, the default unit of setTextSize(float).
        tipText.setTextSize(9);
        // The colour is ARGB with alpha 0xAA, so the text is partly transparent.
        tipText.setTextColor(0xAADFDBDC);
        container.addView(tipText, lp3);

    }


}
