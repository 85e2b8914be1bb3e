/*
 * Builds a centred placeholder for a list row: a stack of icons above a multi-line message. All
 * three constructors lead to initViews, which builds the view tree once. showState then picks
 * showPreset, showDownloaded or showEmptyDraft by type and sizes the row from the screen height.
 * The show methods only change drawables, sizes, visibility and text on the views that initViews
 * built, so initViews must run before any of them.
 */
package cn.garmevio.pageModelList;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.R;
import cn.garmevio.utils.Utils;

public class TipItem extends RelativeLayout {

    /**
     * Holds image and draftsImage on top of each other, both centred, so the smaller icon sits
     * inside the larger one.
     */
    private RelativeLayout imageContainer;
    private ImageView image;
    public TextView tipText;
    /**
     * Always this view; the show methods set the row's own height and visibility through it.
     */
    private RelativeLayout root;

    private LinearLayout contentLayout;
    private ImageView draftsImage;
    private Context context;

    public TipItem(Context context) {
        this(context, null);
    }

    public TipItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the view tree exists as soon as the object does.
     */
    public TipItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        root = this;
        initViews();
    }

    /**
     * Places contentLayout in the centre of this view and stacks imageContainer above tipText.
     * Calling it again would add a second copy of the whole tree.
     */
    public void initViews() {
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams rowHolderLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rowHolderLp.addRule(CENTER_IN_PARENT);
        addView(contentLayout, rowHolderLp);

        LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imageLp.gravity = Gravity.CENTER;
        imageContainer = new RelativeLayout(context);
        contentLayout.addView(imageContainer, imageLp);
        // The outer icon starts at 176 scaled pixels. The show methods later set it to 107 and
        // never set it back.
        LayoutParams iconLp = new LayoutParams(Utils.getRealPixel(176), Utils.getRealPixel(176));
        iconLp.addRule(CENTER_IN_PARENT);
        image = new ImageView(context);
        image.setImageResource(R.drawable.save_puzzle_alterview_waiquan);
        imageContainer.addView(image, iconLp);
        LayoutParams draftsLp = new LayoutParams(Utils.getRealPixel(72), Utils.getRealPixel(72));
        draftsLp.addRule(CENTER_IN_PARENT);
        draftsImage = new ImageView(context);
        draftsImage.setImageResource(R.drawable.save_drafts_alterview_savedrafts_but);
        imageContainer.addView(draftsImage, draftsLp);

        LinearLayout.LayoutParams tipLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tipLp.gravity = Gravity.CENTER_HORIZONTAL;
        tipLp.topMargin = Utils.getRealPixel(28);
        tipText = new TextView(context);
        tipText.setText("亲,明信片模板最多支持6张拼图哦~\n去试试其他风格模板吧");
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tipText.setClickable(false);
        tipText.setTextColor(0xF2FFFFFF);
        tipText.setSelected(false);
        tipText.setGravity(Gravity.CENTER);
        tipText.setPadding(6, 6, 6, 6);
        tipText.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentLayout.addView(tipText, tipLp);
    }

    /**
     * Type 0 shows a preset-category message for category, and 1 shows the downloaded-all message.
     * Type 2, or any other value, shows the empty-draft message. subCategory is passed on as
     * counts.
     */
    public void showState(int type, int category, int subCategory) {
        // The height is set before branching, so showEmptyDraft still gets it even though it sets
        // no height itself. For a 1920-pixel screen, with getRealPixel leaving values unchanged,
        // the height is 1920 − 150 − 107 = 1663. RecyclerView.LayoutParams is the type a
        // RecyclerView requires on its item views.
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getScreenHeight() - Utils.getRealPixel(150) - Utils.getRealPixel(107)));
        switch (type) {
            case 0:
                showPreset(category, subCategory);
                break;
            case 1:
                showDownloaded(category, subCategory);
                break;
            case 2:
                showEmptyDraft();
                break;
            default:
                showEmptyDraft();
                break;
        }
    }

    /**
     * ads indexes both the nine messages and the nine icons, which are in matching order, so it
     * must lie between 0 and 8. counts is not read.
     */
    public void showPreset(int ads, int counts) {
        String[] strs = {
                "亲，该类型没有适用的模板了~\n去试试其他风格模板吧",//墙纸
                "亲，该类型没有适用的模板了~\n去试试其他风格模板吧",//手记
                "此分类只支持1张图片哦",//封面间
                "亲，该类型没有适用的模板了~\n去试试其他风格模板吧",//拼图
                "亲，该类型没有适用的模板了~\n去试试其他风格模板吧",//长图
                "亲，该类型没有适用的模板了~\n去试试其他风格模板吧",//名片
                "亲，该类型没有适用的模板了~\n去试试其他风格模板吧",//明信片
                "你还没有将任何模板添加到【我的最爱】哦~\n试试长按模板进行添加吧!",//收藏
                "没有历史记录哦"//历史记录
        };
        // Entries 2, 7 and 8 have their own messages; the remaining six share one text.
        tipText.setText(strs[ads]);
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getScreenHeight() - Utils.getRealPixel(150) - Utils.getRealPixel(107)));
        root.setVisibility(VISIBLE);
        imageContainer.setVisibility(VISIBLE);
        // The inner overlay icon stays hidden here, so only the category icon shows.
        draftsImage.setVisibility(GONE);
        tipText.setVisibility(VISIBLE);
        int[] iconArr = {R.drawable.logo_wall, R.drawable.logo_note, R.drawable.logo_cover_model,
                R.drawable.logo_splice, R.drawable.logo_long, R.drawable.logo_businesscard, R.drawable.logo_postcard,
                R.drawable.logo_favourite, R.drawable.logo_history};
        if (ads >= 0 && ads < iconArr.length) {
            ViewGroup.LayoutParams lp = image.getLayoutParams();
            if (ads == 7 || ads == 2) {
                ((RelativeLayout.LayoutParams) lp).width = Utils.getRealPixel(107);
                ((RelativeLayout.LayoutParams) lp).height = Utils.getRealPixel(107);
            } else {
                ((RelativeLayout.LayoutParams) lp).width = Utils.getRealPixel(107);
                ((RelativeLayout.LayoutParams) lp).height = Utils.getRealPixel(107);
            }
            image.setLayoutParams(lp);
            image.setImageResource(iconArr[ads]);
            imageContainer.setVisibility(VISIBLE);
            draftsImage.setVisibility(GONE);
        }
    }

    /**
     * Does not resize the row or change root visibility. It relies on showState having set the
     * height first.
     */
    public void showEmptyDraft() {
        imageContainer.setVisibility(VISIBLE);
        ViewGroup.LayoutParams lp = image.getLayoutParams();
        ((RelativeLayout.LayoutParams) lp).width = Utils.getRealPixel(107);
        ((RelativeLayout.LayoutParams) lp).height = Utils.getRealPixel(107);
        image.setImageResource(R.drawable.save_drafts_alterview_savedrafts_but_b);
        // draftsImage gets the same drawable but stays hidden, so only image displays it.
        draftsImage.setImageResource(R.drawable.save_drafts_alterview_savedrafts_but_b);
        draftsImage.setVisibility(GONE);
        tipText.setText("没编辑完成的稿件\n可以先暂存到草稿箱哦!");
        tipText.setVisibility(VISIBLE);
    }

    /**
     * Follows the same flow as showPreset, but with a seven-entry icon list and one fixed message.
     * If ads is outside 0 to 6, the previous icon and its size are kept, but the message is still
     * set.
     */
    public void showDownloaded(int ads, int counts) {
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getScreenHeight() - Utils.getRealPixel(150) - Utils.getRealPixel(107)));
        root.setVisibility(VISIBLE);
        int[] iconArr = {R.drawable.logo_wall, R.drawable.logo_note, R.drawable.logo_cover,
                R.drawable.logo_splice, R.drawable.logo_long, R.drawable.logo_businesscard, R.drawable.logo_postcard};
        if (ads >= 0 && ads < iconArr.length) {
            ViewGroup.LayoutParams lp = image.getLayoutParams();
            if (ads == 7 || ads == 2) {
                ((RelativeLayout.LayoutParams) lp).width = Utils.getRealPixel(107);
                ((RelativeLayout.LayoutParams) lp).height = Utils.getRealPixel(107);
            } else {
                ((RelativeLayout.LayoutParams) lp).width = Utils.getRealPixel(107);
                ((RelativeLayout.LayoutParams) lp).height = Utils.getRealPixel(107);
            }
            image.setLayoutParams(lp);
            image.setImageResource(iconArr[ads]);
            imageContainer.setVisibility(VISIBLE);
            draftsImage.setVisibility(GONE);
        }
        tipText.setText("你已下载完此分类素材\n去其他分类看看吧");
        tipText.setVisibility(VISIBLE);
    }
}
