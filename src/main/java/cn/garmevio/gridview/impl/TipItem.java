/*
 * A full-width placeholder view that shows an icon above a centred message. The constructor builds
 * the layout once: a centred vertical container holding an icon layer and a text line, where the
 * icon layer is a large icon with a smaller draft icon stacked on it. updateTip picks one of three
 * display routines from a page id. Each routine swaps the icon image and message, resizes the icon
 * and toggles which layers are visible. The icon image and size persist until another routine
 * changes them.
 */
package cn.garmevio.gridview.impl;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.R;
import cn.garmevio.utils.Utils;

public class TipItem extends RelativeLayout{

    public TextView tipText;
    private RelativeLayout imageHolder;
    private ImageView iconView;
    private ImageView draftIconView;
    private RelativeLayout rootView;

    private LinearLayout container;
    private String defaultTipMessage = "亲,明信片模板最多支持6张拼图哦~\n去试试其他风格模板吧";
    private String noTemplateMessage = "亲，该类型没有适用的模板了~\n去试试其他风格模板吧";
    private String singlePictureMessage = "此分类只支持1张图片哦";
    private String noHistoryMessage = "没有历史记录哦";
    private String unfinishedDraftMessage = "没编辑完成的稿件\n可以先暂存到草稿箱哦!";
    private String downloadedMaterialMessage = "你已下载完此分类素材\n去其他分类看看吧";
    private String favouriteHintMessage = "你还没有将任何模板添加到【我的最爱】哦~\n试试长按模板进行添加吧!";
    private Context context;

    public TipItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // rootView is the view itself; the update methods resize and show it through this field.
        this.rootView = this;
        initViews();
    }

    public TipItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TipItem(Context context) {
        this(context, null, 0);
    }

    /**
     * Called from the constructor; each further call adds another container and repoints the view
     * fields to the new children.
     */
    public void initViews() {
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        LayoutParams rlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(container, rlp);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;

        //图标层
        imageHolder = new RelativeLayout(context);
        container.addView(imageHolder, lp);


        //图标
        LayoutParams params = new LayoutParams(Utils.scalePixel(176), Utils.scalePixel(176));
        params.addRule(CENTER_IN_PARENT);
        iconView = new ImageView(context);
        // Only the starting image: the page, draft and download routines replace it and resize the
        // icon to a square of Utils.scalePixel(107).
        iconView.setImageResource(R.drawable.save_puzzle_alterview_waiquan);
        imageHolder.addView(iconView, params);

        //草稿图标
        params = new LayoutParams(Utils.scalePixel(72), Utils.scalePixel(72));
        params.addRule(CENTER_IN_PARENT);
        draftIconView = new ImageView(context);
        draftIconView.setImageResource(R.drawable.save_drafts_alterview_savedrafts_but);
        // Added after iconView, so within the holder it draws over the large icon at the same
        // centre.
        imageHolder.addView(draftIconView, params);


        //text 文本
        lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.topMargin = Utils.scalePixel(28);
        tipText = new TextView(context);
        tipText.setText(defaultTipMessage);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tipText.setClickable(false);
        tipText.setTextColor(0xf2ffffff);
        tipText.setSelected(false);
        tipText.setGravity(Gravity.CENTER);
        tipText.setPadding(6, 6, 6, 6);
        // Replaced by the LinearLayout params passed to addView below, which are the ones the
        // container measures with.
        RecyclerView.LayoutParams tlp = new  RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tipText.setLayoutParams(tlp);
        container.addView(tipText, lp);
    }

    /**
     * 根据不同的情况更新提示语
     */
    public void updateTip(int mPageId, int mThemeBtn, int mPicNum) {
        PLog.verbose("why113", "setTipViewTextVISIBLE(mPageId = " + mPageId + "　mThemeBtn　=　" + mThemeBtn + " mPicNum = " + mPicNum);
        // Full width, with a height of the screen height less Utils.scalePixel(150) and
        // Utils.scalePixel(107). The page and download routines set the same size again.
        rootView.setLayoutParams(new  RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getScreenHeight() - Utils.scalePixel(150) - Utils.scalePixel(107)));
        // For page 0 and page 1, the theme button index is passed on as the index into the tip and
        // icon arrays. Page 2 and any other value show the draft tip.
        switch (mPageId) {
            case 0:
                //首页
                showPageTip(mThemeBtn, mPicNum);
                break;
            case 1:
                //下载的素材
                showDownloadTip(mThemeBtn,
                        mPicNum
                );
                break;
            case 2:
                //草稿箱
                showDraftTip();
                break;
            default:
                showDraftTip();
                break;
        }
    }

    /**
     * 根据不同情况显示不同的提示语
     */
    public void showPageTip(int mPageId, int picNum) {
        // Indexed by the first argument: 2 gives the single-picture message, 7 the favourites
        // hint, 8 the no-history message and the rest the no-template message. This lookup comes
        // before any range check, so an index outside 0..8 throws ArrayIndexOutOfBoundsException.
        String[] tip = {noTemplateMessage, noTemplateMessage,
                singlePictureMessage, noTemplateMessage,
                noTemplateMessage, noTemplateMessage, noTemplateMessage, favouriteHintMessage, noHistoryMessage
        };
        tipText.setText(tip[mPageId]);
        rootView.setLayoutParams(new  RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getScreenHeight() - Utils.scalePixel(150) - Utils.scalePixel(107)));
        rootView.setVisibility(View.VISIBLE);
        imageHolder.setVisibility(View.VISIBLE);
        draftIconView.setVisibility(View.GONE);
        tipText.setVisibility(View.VISIBLE);
        // Parallel to the tip array, so each index gets the icon for the same slot as its message.
        int[] images = {
                R.drawable.logo_wall,
                R.drawable.logo_note,
                R.drawable.logo_cover_model,
                R.drawable.logo_splice,
                R.drawable.logo_long,
                R.drawable.logo_businesscard,
                R.drawable.logo_postcard,
                R.drawable.logo_favourite,
                R.drawable.logo_history
        };
        // Holds whenever the tip lookup above succeeded, since both arrays have nine entries.
        if (mPageId >= 0 && mPageId < images.length) {
            LayoutParams lp = (LayoutParams) iconView.getLayoutParams();
            if (mPageId != 7 && mPageId != 2) {
                lp.width = Utils.scalePixel(107);
                lp.height = Utils.scalePixel(107);
            } else {
                lp.width = Utils.scalePixel(107);
                lp.height = Utils.scalePixel(107);
            }
            iconView.setLayoutParams(lp);
            iconView.setImageResource(images[mPageId]);
            imageHolder.setVisibility(View.VISIBLE);
            draftIconView.setVisibility(View.GONE);
        }
    }


    /**
     * 显示草稿箱的提示语
     */
    public void showDraftTip() {
        // Leaves the root's size and visibility as updateTip set them; the icon size is changed
        // directly on its existing params object.
        imageHolder.setVisibility(View.VISIBLE);
        LayoutParams lp = (LayoutParams) iconView.getLayoutParams();
        lp.width = Utils.scalePixel(107);
        lp.height = Utils.scalePixel(107);
        iconView.setImageResource(R.drawable.save_drafts_alterview_savedrafts_but_b);
        draftIconView.setImageResource(R.drawable.save_drafts_alterview_savedrafts_but_b);
        // Both icons get the same image, but only the large one stays visible.
        draftIconView.setVisibility(View.GONE);
        tipText.setText(unfinishedDraftMessage);
        tipText.setVisibility(View.VISIBLE);
    }


    /**
     * 显示下载素材的提示语
     */
    public void showDownloadTip(int mPageId, int picNum) {
        rootView.setLayoutParams(new  RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getScreenHeight() - Utils.scalePixel(150) - Utils.scalePixel(107)));
        rootView.setVisibility(View.VISIBLE);
        // Seven entries, so indices 7 and 8 have no download icon. For those and any other
        // out-of-range index the previous icon stays, while the text below still changes.
        int[] images = {
                R.drawable.logo_wall,
                R.drawable.logo_note,
                R.drawable.logo_cover,
                R.drawable.logo_splice,
                R.drawable.logo_long,
                R.drawable.logo_businesscard,
                R.drawable.logo_postcard
        };
        if (mPageId >= 0 && mPageId < images.length) {
            LayoutParams lp = (LayoutParams) iconView.getLayoutParams();
            if (mPageId != 7 && mPageId != 2) {
                lp.width = Utils.scalePixel(107);
                lp.height = Utils.scalePixel(107);
            } else {
                lp.width = Utils.scalePixel(107);
                lp.height = Utils.scalePixel(107);
            }
            iconView.setLayoutParams(lp);
            iconView.setImageResource(images[mPageId]);
            imageHolder.setVisibility(View.VISIBLE);
            draftIconView.setVisibility(View.GONE);
        }
        // Set whatever the index, so every download case shows the same message.
        tipText.setText(downloadedMaterialMessage);
        tipText.setVisibility(View.VISIBLE);
    }

}
