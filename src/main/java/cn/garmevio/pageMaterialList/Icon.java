/*
 * Builds a tab for one material type, made of centered text, a red dot at its upper right and a
 * line along the bottom that marks the selected tab. setIconState switches between the selected
 * and unselected looks. It also decides whether the red dot shows, based on whether any preview of
 * this type is flagged for a must-see tip and on whether that tip is still unseen.
 */
package cn.garmevio.pageMaterialList;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.config.Configure;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.jane.R;
import cn.garmevio.utils.Utils;

import java.util.List;

public  class Icon extends RelativeLayout{
    private ImageView redPoint;
    private TextView label;
    private ImageView bottomLine;
    /**
     * Used as the theme for preview lookup and in the tip key, which is Mater followed by this
     * number, such as Mater2 for type 2.
     */
    private int materialType = 0;

    public Icon(Context context,int materialType) {
        super(context);
        this.materialType = materialType;
        initViews();
    }

    public void initViews()
    {
        label = new TextView(getContext());
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Default text, shown until setText replaces it.
        label.setText("简约");
        label.setTextSize(17);
        label.setTextColor(0xFF888888);
        // A fixed id lets the red dot's layout rules refer to the label.
        label.setId(65569);
        this.addView(label,params1);

        redPoint = new ImageView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_TOP,label.getId());
        params.addRule(RelativeLayout.RIGHT_OF,label.getId());
        params.leftMargin =  Utils.getRealPixel(13);
        redPoint.setImageResource(R.drawable.src_update_redpoint);
        redPoint.setVisibility(GONE);
        this.addView(redPoint,params);

        bottomLine = new ImageView(getContext());
        LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bottomLine.setImageResource(R.drawable.shape_sel_line);
        this.addView(bottomLine,params2);
    }

    //设置文本
    public void setText(String str)
    {
        label.setText(str);
    }

    //设置被选中时采取下划线的形式
    public void setIconState(boolean state)
    {
        // Selecting hides the red dot and passes Configure.markNewTip the same key that the
        // unselected branch checks with isNewTipUnseen.
        if(state)
        {
            label.setTextColor(0xffffffff);
            bottomLine.setVisibility(VISIBLE);

            redPoint.setVisibility(GONE);
            //清除提示
            Configure.markNewTip("Mater"+materialType);
        }else
        {
            label.setTextColor(0xFF888888);
            // INVISIBLE rather than GONE keeps the line's space, so the tab's height does not
            // change when the selection moves.
            bottomLine.setVisibility(View.INVISIBLE);


            // Queries the previews for this type on every unselect; the loop stops at the first
            // preview flagged for a must-see tip.
            List<TemplatePreview> temps = TemplatePreviewUtils.loadNonAssertPreviewsByTheme(materialType);
            boolean hasNewTip = false;
            for(TemplatePreview template : temps) {
                if(template.getIsNewMustTip()){
                    hasNewTip = true;
                    break;
                }
            }

            // The dot shows only when a flagged preview exists and the tip for this type is still
            // unseen; if either is missing, the dot is hidden.
            if(hasNewTip && Configure.isNewTipUnseen("Mater"+materialType)){
                redPoint.setVisibility(VISIBLE);
            }else{
                redPoint.setVisibility(GONE);
            }

        }
    }

}
