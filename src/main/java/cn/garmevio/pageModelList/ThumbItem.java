/*
 * A grid cell that shows one template thumbnail, with a badge and a status icon, and on long press
 * opens an overlay with a copy or favourite button and a delete button. bind() sizes the cell from
 * ThumbInfo.height and the content area from the preview's own height. It takes the
 * TemplatePreview from data.data, either directly or through a StyleBean, and picks the icons by
 * mode and download state. One shared clickListener routes taps on the content, the status icon,
 * the overlay buttons and the draft tip to Listener callbacks or to download and lock handling,
 * and throttles repeat taps through handler. The overlay and the draft tip are built on first use
 * and then reused.
 */
package cn.garmevio.pageModelList;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.ModelManage.ModelManageUtils;
import cn.garmevio.ModelManage.ModelTheme;
import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dao.previewDic;
import cn.garmevio.dao.res_arr;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.image.filter;
import cn.garmevio.jane.R;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.Utils;

import com.nostra13.universalimageloader.core.imageaware.ImageViewX;

import java.util.List;

public class ThumbItem extends RelativeLayout{
    private static String TAG = "ThumbItem";

    /**
     * Taken from getContext() after super and used to create every child view.
     */
    private Context context;
    public ImageViewX thumbImage;
    public ImageView badgeView;
    public ImageView statusIcon;
    public TextView textTrackingId;
    public TextView textStylePath;
    public TextView textThumb120;
    public RelativeLayout contentLayout;
    public RelativeLayout operationLayout;
    public ImageButton leftButton;
    public ImageButton deleteButton;
    public RelativeLayout draftTipLayout;
    public TextView draftTipText;
    /**
     * The preview shown now: bind sets it, and in mode 2 a tap may swap it for the draft preview
     * stored under the same tracking id.
     */
    TemplatePreview templatePreview;
    /**
     * Fixed width in pixels, reused for the cell, the thumbnail, the content area and the
     * operation overlay.
     */
    private int thumbWidth = Utils.getRealPixel(333);
    /**
     * Key into ModelTheme.themeTypes. bind's fast-path test reads the previously stored value
     * before overwriting it, and the long-press handler reads it too.
     */
    private int themeId = 0;
    ThumbInfo thumbInfo;
    /**
     * Set to this only by the four-argument constructor. It is passed to startDownload and
     * showLockedPreview and used for postInvalidate.
     */
    public ThumbItem self;
    /**
     * Read as 0, 1 or 2. It chooses the icons in bind, blocks the long-press overlay when 1, and
     * when 2 forces a full rebind and makes taps look up the draft preview.
     */
    public int mode;
    /**
     * initViews creates the three debug text views only when this equals View.VISIBLE, which it
     * forces in debug mode.
     */
    int textVisibility = Constant.threadCount;
    Listener listener;
    public int position = 0;
    private OpenCloseListener openCloseListener;
    /**
     * Only passed through to startDownload.
     */
    GridView gridView;

    /**
     * Callbacks raised by clickListener: a tap on a downloaded preview, the left overlay button
     * (copy or favourite) and the delete button.
     */
    public interface Listener
    {
        /**
         * clickListener always passes null as styleBean.
         */
        void onPreviewClick(TemplatePreview previewBean,StyleBean styleBean);

        void onFavourite(TemplatePreview previewBean);

        /**
         * Raised after the overlay and both buttons have been hidden, with the cell's current
         * ThumbInfo.
         */
        void onDelete(TemplatePreview previewBean,ThumbInfo thumbItemInfo);

        /**
         * Raised instead of onFavourite when the preview has a draft.
         */
        void onCopy(TemplatePreview previewBean);
    }

    /**
     * Leaves mode at 0 and self, gridView and openCloseListener unset.
     */
    public ThumbItem(Context context)
    {
        super(context);
        this.context = getContext();
        initViews();
    }

    /**
     * Stores mode, the open/close listener and the grid used by bind and clicks, then builds the
     * views.
     */
    public ThumbItem(Context context, int mode,OpenCloseListener listener,GridView gridView) {
        super(context);
        this.context = getContext();
        self = this;
        this.mode = mode;
        this.openCloseListener = listener;
        this.gridView = gridView;
        initViews();
    }

    public ThumbItem(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = getContext();
        initViews();
    }

    public ThumbItem(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = getContext();
        initViews();
    }

    /**
     * Builds the fixed tree: contentLayout holds the thumbnail, a badge at the top right and a
     * status icon at the bottom right, both hidden at first, plus the optional debug texts.
     */
    public void initViews()
    {
        if (Configure.isDebugMode()) {
            textVisibility = View.VISIBLE;
        }
        // bind casts getLayoutParams() back to RecyclerView.LayoutParams, so this type must stay.
        setLayoutParams(new RecyclerView.LayoutParams(thumbWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutParams p=new LayoutParams(thumbWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout = new RelativeLayout(context);
        addView(contentLayout, p);

        p=new LayoutParams(thumbWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        thumbImage = new ImageViewX(context);
        contentLayout.addView(thumbImage, p);

        LayoutParams p1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        p1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        p1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        badgeView = new ImageView(context);
        contentLayout.addView(badgeView, p1);
        badgeView.setImageResource(R.drawable.downloader_yindao_material);
        badgeView.setVisibility(View.GONE);

        p1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        p1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        p1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        statusIcon = new ImageView(context);
        contentLayout.addView(statusIcon, p1);
        statusIcon.setImageResource(R.drawable.downloader_yindao);
        statusIcon.setVisibility(View.GONE);

        // textThumb120 shares the bottom-right corner with statusIcon.
        if(textVisibility == View.VISIBLE)
        {
            p1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            p1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            p1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            textTrackingId = new TextView(context);
            textTrackingId.setTextColor(Color.RED);
            textTrackingId.setVisibility(textVisibility);
            contentLayout.addView(textTrackingId, p1);

            p1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            p1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            p1.addRule(RelativeLayout.CENTER_VERTICAL);
            textStylePath = new TextView(context);
            textStylePath.setTextColor(Color.RED);
            textStylePath.setVisibility(textVisibility);
            contentLayout.addView(textStylePath, p1);

            p1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            p1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            p1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            textThumb120 = new TextView(context);
            textThumb120.setVisibility(textVisibility);
            textThumb120.setTextColor(Color.RED);
            contentLayout.addView(textThumb120, p1);
        }


        // One listener object serves every clickable view and tells them apart by identity.
        contentLayout.setOnClickListener(clickListener);
        contentLayout.setOnLongClickListener(longClickListener);
        statusIcon.setOnClickListener(clickListener);
    }

    public ThumbInfo getThumbItemInfo()
    {
        return thumbInfo;
    }

    public TemplatePreview getTemplatePreview()
    {
        return templatePreview;
    }

    /**
     * Either refreshes only templatePreview, or redoes the size, icons and debug text for the new
     * data. A null data stores null and the new themeId and does nothing more.
     */
    public void bind(int themeId, ThumbInfo data)
    {
        // Fast path: the same ThumbInfo object (identity, not equals), a theme type other than 7
        // for the previously stored themeId, and a mode other than 2 only refresh templatePreview.
        // The layout, the icons and the themeId argument are left untouched.
        if(this.thumbInfo != null && this.thumbInfo == data  && ModelTheme.themeTypes.get(this.themeId) != 7 && this.mode != 2) {//adapter的信息没有发生改变
            if(data.data != null)
            {
                if(data.data instanceof TemplatePreview){
                    this.templatePreview = (TemplatePreview) data.data;
                }
                else if(data.data instanceof StyleBean){
                    this.templatePreview = ((StyleBean) data.data).templatePreview;
                }
                else {
                    this.templatePreview = null;
                }
            }
            else {
                this.templatePreview = null;
            }
            return;
        }

        this.themeId = themeId;
        this.thumbInfo = data;
        if(thumbInfo != null){
            // thumbInfo.height sets the height of both the cell and the thumbnail, while the content
            // area takes the preview's own height.
            int viewHeight = this.thumbInfo.height;

            // Example: with ThumbInfo.height 400 and a preview height of 300, the cell and
            // thumbnail become thumbWidth by 400, while contentLayout becomes 300 high.
            RecyclerView.LayoutParams heightparam = (RecyclerView.LayoutParams) getLayoutParams();
            heightparam.width = thumbWidth;
            heightparam.height = viewHeight;
            setLayoutParams(heightparam);

            // addRule on a verb that is already set just overwrites it, so repeating it on each
            // bind is harmless.
            RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)thumbImage.getLayoutParams();
            lp.width=thumbWidth;
            lp.height = viewHeight;
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            thumbImage.setLayoutParams(lp);

            // Unlike the early-return path, an unknown type of data.data keeps the previous
            // templatePreview.
            if(data.data != null)
            {
                if(data.data instanceof TemplatePreview){
                    this.templatePreview = (TemplatePreview) data.data;
                }
                else if(data.data instanceof StyleBean){
                    this.templatePreview = ((StyleBean) data.data).templatePreview;
                }
            }


            // Icons are reset first, so a recycled cell shows nothing left over from its previous
            // template.
            if(data.data != null && templatePreview != null)
            {
                statusIcon.clearAnimation();
                statusIcon.setAnimation(null);
                statusIcon.setImageDrawable(null);
                statusIcon.setVisibility(GONE);
                badgeView.setVisibility(View.INVISIBLE);

                if(templatePreview != null ){
                    int imageHeight = templatePreview.getHeight();

                    LayoutParams p2 = (LayoutParams) contentLayout.getLayoutParams();
                    p2.addRule(ALIGN_PARENT_TOP);
                    p2.width = thumbWidth;
                    p2.height = imageHeight;
                    contentLayout.setLayoutParams(p2);
                    contentLayout.setBackgroundDrawable(null);

                    // For an undownloaded template the icons change only when the first res_arr
                    // entry carries info. A download that is already tracked (mStyleResDownLoad
                    // set) goes back to startDownload with showMask false, whereas a tap passes
                    // true.
                    if (templatePreview.getNeedDown()){
                        res_arr res_arr = null;
                        if(templatePreview.getRes_arr() != null && templatePreview.getRes_arr().size() > 0)
                        {
                            res_arr = templatePreview.getRes_arr().get(0);
                        }
                        Object info = null;
                        if(res_arr != null)
                        {
                            info = res_arr.getInfo();
                        }
                        if(info != null) {
                            if(templatePreview.mStyleResDownLoad != null)
                            {
                                startDownload(templatePreview, self, false,gridView);
                            }
                            else {
                                // In mode 0 the status icon shows either the lock or the download
                                // image. In mode 1 the red badge is shown instead, and in mode 2
                                // nothing is shown.
                                if(this.mode == 0) {
                                    badgeView.setVisibility(View.GONE);
                                    statusIcon.clearAnimation();

                                    cn.garmevio.dao.previewDic previewDic = null;
                                    List<res_arr> list = templatePreview.getRes_arr();
                                    if (list != null && list.size() > 0 && list.get(0).getPreviewDic() != null) {
                                        previewDic = list.get(0).getPreviewDic();
                                    }
                                    // The lock icon needs Configure.isTemplateSwitchOn() and a preview lock that is
                                    // non-empty and not "none". The click handler runs the same
                                    // test, so the icon shown matches what a tap does.
                                    if (Configure.isTemplateSwitchOn() && previewDic != null && previewDic.getPreviewLock() != null && !previewDic.getPreviewLock().isEmpty() && !previewDic.getPreviewLock().equals("none")) {
                                        statusIcon.setImageResource(R.drawable.downloader_lock);
                                    } else {
                                        statusIcon.setImageResource(R.drawable.downloader_yindao);
                                    }
                                    statusIcon.setVisibility(View.VISIBLE);
                                }
                                else if(this.mode == 1){//下载页面显示右上角红点，不显示下载按钮
                                    // The same badge view is reused across binds, so its size is
                                    // set explicitly: 32 real pixels here, and back to
                                    // WRAP_CONTENT in mode 0's downloaded branch.
                                    LayoutParams params = (LayoutParams) badgeView.getLayoutParams();
                                    params.width = Utils.getRealPixel(32);
                                    params.height = Utils.getRealPixel(32);
                                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                    badgeView.setLayoutParams(params);
                                    badgeView.setImageResource(R.drawable.downloader_yindao_material);
                                    badgeView.setVisibility(View.VISIBLE);

                                    statusIcon.clearAnimation();
                                    statusIcon.setVisibility(View.GONE);
                                }

                            }
                        }
                    }
                    else{
                        // Downloaded or not needed: both icons start hidden. Only
                        // getDownedSuccess() shows a tick, large in mode 1 and as the badge in
                        // mode 0, and mode 2 shows none.
                        statusIcon.clearAnimation();
                        statusIcon.setVisibility(View.GONE);
                        badgeView.setVisibility(View.GONE);
                        if(templatePreview.getDownedSuccess()) {
                            if(this.mode == 1) {//下载页面显示大图“√”，不显示右上角红点
                                badgeView.setVisibility(View.GONE);
                                statusIcon.setVisibility(View.VISIBLE);
                                statusIcon.setImageResource(R.drawable.materail_downed_success);
                            }
                            else if(this.mode == 0) {//复拍页面显示右上角“√”，不显示大图

                                badgeView.setVisibility(View.VISIBLE);
                                // The status image is cleared because mode 0 shows the tick only
                                // as the badge.
                                statusIcon.setImageBitmap(null);
                                LayoutParams params = (LayoutParams) badgeView.getLayoutParams();
                                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                badgeView.setLayoutParams(params);
                                statusIcon.setVisibility(View.GONE);
                                badgeView.setImageResource(R.drawable.materail_downed_success_new);
                            }
                        }

                    }

                    // The debug texts exist only when initViews created them, so all three are
                    // checked.
                    if(textTrackingId != null && textStylePath != null && textThumb120 != null) {
                        String trackingId = "0";
                        trackingId += "id " + templatePreview.getFile_tracking_id();
                        textTrackingId.setText(trackingId);
                        textStylePath.setText("0 path =" + templatePreview.getStyleJsonPath());
                        textThumb120.setText("0  120 " + templatePreview.getThumb_120());
                    }
                    self.postInvalidate();
                }else{
                    setVisibility(View.GONE);
                }

                showDraftTip();
                // A recycled cell also drops any overlay opened by an earlier long press.
                if(operationLayout != null)
                {
                    operationLayout.setBackgroundDrawable(null);
                    operationLayout.setVisibility(View.GONE);
                    leftButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * 草稿显示“长按可删除或复制”的提示
     */
    private void showDraftTip() {
        // The tip appears only for drafts whose draft.showTip is set and when Configure.isHelpTipUnseen accepts the
        // key.
        if (templatePreview != null && templatePreview.draft != null && templatePreview.draft.showTip &&
			Configure.isHelpTipUnseen("draftcopydeltip")) {
            // The key is marked as soon as the tip is shown, not when it is dismissed.
            Configure.markHelpTip("draftcopydeltip");
            // The tip views are built once and kept. Later calls only reattach the listeners and
            // replay the animation.
            if (draftTipLayout == null) {
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                draftTipLayout = new RelativeLayout(context);
                draftTipLayout.setVisibility(GONE);
                contentLayout.addView(draftTipLayout, params);
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                draftTipText = new TextView(context);
                draftTipText.setBackgroundResource(R.drawable.long_press_tip_bg);
                draftTipText.setText("长按可删除或复制");
                draftTipText.setGravity(Gravity.CENTER);
                draftTipText.setTextColor(Color.WHITE);
                draftTipText.setVisibility(GONE);
                draftTipLayout.addView(draftTipText, params);
            }
            draftTipLayout.setOnClickListener(clickListener);
            draftTipText.setOnClickListener(clickListener);
            draftTipLayout.setVisibility(VISIBLE);
            draftTipText.setVisibility(VISIBLE);
            // The tip scales from 0 to full size over 500 ms, pivoted at the top centre, then
            // fades from opaque to clear over 1000 ms starting at 3500 ms, so it vanishes at 4500
            // ms. fillAfter keeps it clear while the view itself stays VISIBLE.
            AnimationSet asShow = new AnimationSet(true);
            ScaleAnimation saShow = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
            saShow.setDuration(500);
            asShow.addAnimation(saShow);
            AlphaAnimation aaShow = new AlphaAnimation(1.0f, 0.0f);
            aaShow.setDuration(1000);
            aaShow.setStartOffset(3500);
            asShow.addAnimation(aaShow);
            asShow.setFillAfter(true);
            draftTipText.startAnimation(asShow);
        }
    }

    /**
     * Tap handler with two guards. clickEnabled ignores every tap for 2000 ms after one is
     * accepted, and the tapped view loses its listener for 2560 ms; a tap on the content or the
     * status icon disables both.
     */
    public OnClickListener clickListener = new OnClickListener() {
        // One flag for all views of this cell, since they share this single listener instance.
        private boolean clickEnabled = true;
        @Override
        public void onClick(final View v) {
            if (clickEnabled) {
                clickEnabled = false;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickEnabled = true;
                    }
                }, 2000);
                v.setOnClickListener(null);


                // contentLayout and statusIcon lead to the same preview action, so both are
                // disabled together.
                if(v == contentLayout || v == statusIcon)
                {
                    contentLayout.setOnClickListener(null);
                    statusIcon.setOnClickListener(null);
                }

                // 1280 * 2 = 2560 ms, longer than the 2000 ms flag reset. From 2000 to 2560 ms,
                // other views of the cell accept taps again while the tapped one still has no
                // listener.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (v == contentLayout || v == statusIcon) {
                            contentLayout.setOnClickListener(clickListener);
                            statusIcon.setOnClickListener(clickListener);
                        }
                        v.setOnClickListener(clickListener);
                    }
                }, 1280 * 2);


                // Delete hides the overlay before calling back, so the cell is back in its plain
                // state.
                if(v == deleteButton && templatePreview != null && listener != null && thumbInfo != null)
                {
                    operationLayout.setVisibility(GONE);
                    leftButton.setVisibility(GONE);
                    deleteButton.setVisibility(GONE);

                    listener.onDelete(ThumbItem.this.templatePreview, ThumbItem.this.thumbInfo);
                }
                // The left button copies a draft and favourites anything else, matching the icon
                // initOperationButtons chose.
                if(v == leftButton && listener != null && templatePreview != null &&
                        templatePreview.draft != null){
                    listener.onCopy(templatePreview);
                }
                else if(v == leftButton && listener != null && templatePreview != null){
                    listener.onFavourite(templatePreview);
                }
                if ((v == contentLayout || v == statusIcon) && templatePreview != null) {
                    // In mode 2 an undownloaded preview is replaced by the draft preview found by
                    // tracking id, keeping the current draft object. The swap stays in the field
                    // until the next bind.
                    if (mode == 2 && templatePreview.getNeedDown()) {
                        TemplatePreview tp = TemplatePreviewUtils.findDraftPreview(templatePreview.getFile_tracking_id());
                        if (tp != null) {
                            tp.draft = templatePreview.draft;
                            templatePreview = tp;
                        }
                    }
                    if (templatePreview.getNeedDown())
                    {
                        // Without a first res_arr entry carrying a previewDic there is no lock to
                        // test, so the download starts at once with the mask.
                        if (templatePreview.getRes_arr() == null || templatePreview.getRes_arr().size() <= 0 || templatePreview.getRes_arr().get(0).getPreviewDic() == null)
                        {
                            startDownload(templatePreview, self, true, gridView);
                            return;
                        }

                        previewDic previewDic = templatePreview.getRes_arr().get(0).getPreviewDic();
                        // Same lock test as bind's icon choice: a locked preview goes to
                        // showLockedPreview, and anything else starts a download with the mask.
                        if (!Configure.isTemplateSwitchOn() || previewDic == null || previewDic.getPreviewLock() == null ||
                                previewDic.getPreviewLock().isEmpty() || previewDic.getPreviewLock().equals("none"))
                        {
                            startDownload(templatePreview, self, true, gridView);
                        }
                        else {
                            showLockedPreview(templatePreview, self);
                        }
                    }
                    else {
                        // A downloaded template opens through the listener. Without one, the tap
                        // only triggers the throttling.
                        if(listener != null)
                        {
                            listener.onPreviewClick(templatePreview, null);
                        }
                    }
                }
                else if (v == draftTipText || v == draftTipLayout) {
                    hideDraftTip();
                }
            }
        }
    };

    /**
     * Expects draftTipText to have been built by showDraftTip, and acts only while that text is
     * VISIBLE.
     */
    final void hideDraftTip() {
        if (draftTipText.getVisibility() == VISIBLE) {
            AnimationSet asShow = new AnimationSet(true);
            // Shrinks to zero over 250 ms about the same top-centre pivot that was used to grow
            // it.
            ScaleAnimation saShow = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
            saShow.setDuration(250);
            saShow.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (templatePreview != null && templatePreview.draft != null)
                    {
                        // Clearing draft.showTip makes showDraftTip's condition fail for this draft on
                        // later binds.
                        templatePreview.draft.showTip = false;
                    }
                    if (draftTipLayout != null && draftTipText != null) {
                        draftTipText.setVisibility(GONE);
                        draftTipLayout.setVisibility(GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            asShow.addAnimation(saShow);
            draftTipText.startAnimation(asShow);
        }
    }

    /**
     * Created with the cell, so it posts to the looper of the thread that constructed the view.
     * Both click delays run on it.
     */
    Handler handler = new Handler();
    /**
     * Opens the overlay only for contentLayout, outside mode 1, for a preview whose getNeedDown()
     * is false and whose type isn't -2. A preview whose tracking id equals
     * ModelManageUtils.cachePath qualifies only under theme type 7 or in mode 2.
     */
    private OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if((contentLayout == v) && mode != 1 && templatePreview != null
               && (!templatePreview.getFile_tracking_id().equals(ModelManageUtils.cachePath)
				|| ModelTheme.themeTypes.get(ThumbItem.this.themeId) == 7 || mode == 2 )
               && !templatePreview.getNeedDown() && templatePreview.getType() != -2
               ) {
                initOperationButtons();

                // Snapshots the thumbnail through its drawing cache and copies it with
                // createBitmap before the cache is disabled, which discards it. filter.process
                // then turns the copy into the overlay background.
                thumbImage.setDrawingCacheEnabled(true);
                Bitmap bitmap = Bitmap.createBitmap(thumbImage.getDrawingCache());
                thumbImage.setDrawingCacheEnabled(false);

                Bitmap resultmap =  filter.process(bitmap, 0);

                BitmapDrawable bd = new BitmapDrawable(resultmap);

                if(bd != null){
                    operationLayout.setVisibility(View.VISIBLE);
                    operationLayout.setBackgroundDrawable(bd);
                }


                // The draft and default branches size the overlay to the filtered bitmap's height
                // when there is one, else to the preview height. Theme type 6 keeps the size
                // initOperationButtons set and shows only delete.
                if(templatePreview.draft != null){
                    LayoutParams p2 = (LayoutParams) operationLayout.getLayoutParams();
                    p2.width = thumbWidth;
                    p2.height = templatePreview.getHeight();
                    if (resultmap != null) {
                        p2.height = resultmap.getHeight();
                    }
                    operationLayout.setLayoutParams(p2);
                    operationLayout.setVisibility(View.VISIBLE);
                    leftButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);

                }
                else if(ModelTheme.themeTypes.get(ThumbItem.this.themeId) == 6)
                {
                    operationLayout.setVisibility(View.VISIBLE);
                    leftButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.VISIBLE);

                }
                else {
                    LayoutParams p2 = (LayoutParams) operationLayout.getLayoutParams();
                    p2.width = thumbWidth;
                    p2.height = templatePreview.getHeight();
                    if (resultmap != null) {
                        p2.height = resultmap.getHeight();
                    }
                    operationLayout.setLayoutParams(p2);
                    operationLayout.setVisibility(View.VISIBLE);
                    leftButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                }
            }
            // Returns true even when no overlay opens, which consumes the long press so no click
            // follows it.
            return true;
        }
    };

    /**
     * Builds the overlay only once per cell and needs templatePreview to be non-null. The left
     * icon follows the current preview's draft state.
     */
    private void initOperationButtons() {
        // The overlay is added to contentLayout after the thumbnail and icons, so it draws above
        // them.
        if(operationLayout == null)
        {
            LayoutParams p1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            operationLayout = new RelativeLayout(context);
            operationLayout.setVisibility(GONE);
            contentLayout.addView(operationLayout, p1);


            p1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            p1.addRule(CENTER_IN_PARENT);
            LinearLayout l = new LinearLayout(context);
            operationLayout.addView(l, p1);

            // Each button is 90 real pixels square with 18 on each side. Equal weights share any
            // spare width in the row.
            LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(Utils.getRealPixel(90), Utils.getRealPixel(90));
            p2.weight = 1.0f;
            p2.leftMargin = Utils.getRealPixel(18);
            p2.rightMargin = Utils.getRealPixel(18);
            leftButton = new ImageButton(context);
            leftButton.setVisibility(GONE);
            l.addView(leftButton, p2);

            p2 = new LinearLayout.LayoutParams(Utils.getRealPixel(90), Utils.getRealPixel(90));
            p2.weight = 1.0f;
            p2.leftMargin = Utils.getRealPixel(18);
            p2.rightMargin = Utils.getRealPixel(18);
            deleteButton = new ImageButton(context, R.drawable.delete, R.drawable.deletehover);
            deleteButton.setVisibility(GONE);
            l.addView(deleteButton, p2);

        }

        if(templatePreview.draft != null)
        {
            leftButton.setButtonImage(R.drawable.copy, R.drawable.copyhover);
        }
        else {
            leftButton.setButtonImage(R.drawable.favourite, R.drawable.favouritehover);
        }

        // The height follows the preview here; the long-press handler may replace it with the
        // filtered bitmap's height.
        LayoutParams op = (LayoutParams) operationLayout.getLayoutParams();
        op.width = thumbWidth;
        op.height = templatePreview.getHeight();

        operationLayout.setLayoutParams(op);

        leftButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
    }


    public void startDownload(final TemplatePreview previewBean, final ThumbItem item, boolean showMask, GridView gridView){
    }

    private void showLockedPreview(TemplatePreview previewBean,ThumbItem item) {
    }

    /**
     * Without a listener, taps are still throttled but raise no callbacks.
     */
    public void setListener(Listener listener)
    {
        this.listener = listener;
    }
}
