/*
 * Builds a tile view that shows an image above a caption, centered as one block, plus a badge in
 * the top-right corner that starts hidden. The constructor creates all child views once through
 * initViews, and each setter forwards to the inner image or text view. The integer iconId is
 * stored only so callers can read it back; no view uses it.
 */
package cn.garmevio.pageModelList;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.R;
import cn.garmevio.utils.Utils;

public class Icon extends RelativeLayout {
    private ImageView iconImage;
    private RelativeLayout contentLayout;
    private TextView titleText;
    private ImageView newBadge; // 新标记
    private int iconId;

    public Icon(Context context) {
        super(context);
        initViews();
    }

    /**
     * The image and title are nested in contentLayout so the pair is centered as one block. The
     * badge is added to this view directly, so its corner rules align to the outer bounds and not
     * to the content block.
     */
    public void initViews() {
        contentLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        contentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(contentLayout, contentParams);

        iconImage = new ImageView(getContext());
        RelativeLayout.LayoutParams iconImageParams = new RelativeLayout.LayoutParams(
                Utils.scalePixel(60), Utils.scalePixel(60));
        iconImageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The image needs a view id so the title's BELOW rule can refer to it within
        // contentLayout.
        iconImage.setId(16);
        contentLayout.addView(iconImage, iconImageParams);

        titleText = new TextView(getContext());
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, Utils.scalePixel(30));
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParams.addRule(RelativeLayout.BELOW, iconImage.getId());
        contentLayout.addView(titleText, titleParams);

        // 添加是否有新的图片标记
        RelativeLayout.LayoutParams paramsImgNew = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramsImgNew.addRule(ALIGN_PARENT_TOP);
        paramsImgNew.addRule(ALIGN_PARENT_RIGHT);
        newBadge = new ImageView(getContext());
        newBadge.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        newBadge.setImageResource(R.drawable.puzzle_control_chang_effect_new);
        // GONE means the hidden badge takes no layout space until setImgNewVisibility shows it.
        newBadge.setVisibility(View.GONE);
        addView(newBadge, paramsImgNew);
    }

    public void setBmp(Bitmap bmp) {
        iconImage.setImageBitmap(bmp);
    }

    public void setImageResource(int resid) {
        iconImage.setImageResource(resid);
    }

    public void setText(String text) {
        titleText.setText(text);
    }

    public void setTextColor(int color) {
        titleText.setTextColor(color);
    }

    public void setTextSize(int unit, float size) {
        titleText.setTextSize(unit, size);
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    // 设置是否显示new标记
    public void setImgNewVisibility(int visibility) {

        // Any value other than VISIBLE, INVISIBLE included, maps to GONE.
        if (visibility == View.VISIBLE) {
            newBadge.setVisibility(View.VISIBLE);
        } else {
            newBadge.setVisibility(View.GONE);
        }
    }
}
