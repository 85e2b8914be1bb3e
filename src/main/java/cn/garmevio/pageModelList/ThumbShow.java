/*
 * Displays one RecyclerView item as a rotating template preview. A blurred background sits behind
 * a tip strip, which holds an effect icon, and a centred thumbnail is drawn on top of both.
 * update() reads the style from ModelTheme.themeTypes, sizes every child for full- or half-screen,
 * reloads the preview lists from TemplatePreviewUtils and posts rotateTask. Each run of rotateTask
 * picks the next preview, decodes its thumb from disk or starts a download, and cross-fades both
 * images. While more than one preview is shown, it repeats every 7 seconds. release() nulls the
 * handler, so it must be the last call.
 */
package cn.garmevio.pageModelList;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.ModelManage.ModelTheme;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.image.filter;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.DownloadUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThumbShow extends FrameLayout {

    /**
     * Tag passed to PLog when a thumb is loaded.
     */
    private static String TAG = "ThumbShow";

    private Context context;
    /**
     * Same object as this. It is used inside the anonymous click listener to post the unlock
     * runnable.
     */
    private ThumbShow selfView;
    /**
     * Centred thumbnail, added last in initViews so it draws over blurView and the tip strip. It
     * holds a placeholder until applyPreview cross-fades a real thumb in.
     */
    public ImageView thumbView;// 背景模糊图
    public ImageView blurView;// 样图

    /**
     * Set only by the constructor. update() takes its own position argument and stores it in
     * themeIndex, not here.
     */
    public int position;
    /**
     * All sizes go through Utils.getRealPixel. itemHeight is reassigned by relayout() to match the
     * current layout.
     */
    private int itemWidth = Utils.getRealPixel(333);
    private static final int BASE_HEIGHT = Utils.getRealPixel(592);
    private int itemHeight = Utils.getRealPixel(592);
    private int collapsedHeight = Utils.getRealPixel(223);
    private int expandedHeight = Utils.getRealPixel(496);
    /**
     * Index into ModelTheme.themeTypes, set by update().
     */
    private int themeIndex = 0;
    /**
     * The layout code handles styles 0, 1, 3 and 5 specially and sends every other value to its
     * default branch. It is still 0 when initViews runs from the constructor, so the style-5
     * branches there are not taken at construction.
     */
    private int styleType = 0; // ModelTheme.themeTypes.get(themeIndex)
    private boolean isFullSize = true;// 标识item为整屏还是半屏

    private int sourceType = 0;

    /**
     * The preview now on screen. nextPreview locates it by indexOf to find the one after it.
     */
    private TemplatePreview currentPreview;
    /**
     * Placeholder thumbnail owned by this view. It is recycled before relayout() decodes a new
     * one, and again in release().
     */
    private Bitmap thumbBitmap; // 占位样图
    /**
     * Mirrors effectIcon's visibility. refreshPreviews sets it to VISIBLE only when previews is
     * non-empty, and a click sets it back to GONE.
     */
    private int effectVisibility = View.GONE;
    private ImageView effectIcon;

    private RelativeLayout tipLayout;
    private ImageView tipBgView;

    private ThumbItem.Listener itemListener;
    private OpenCloseListener openCloseListener;

    /**
     * A no-argument Handler binds to the looper of the constructing thread, so rotateTask and
     * every delayed post run there.
     */
    private Handler handler = new Handler();
    private Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
            // nextPreview also prunes and trims showPreviews, so every run can shrink the list.
            TemplatePreview next = nextPreview(currentPreview);
            // Rotation stops when nothing comes back or the same preview comes back. With a single
            // preview, the first run shows it at index 0; a later run computes (0 + 1) % 1 = 0 and
            // returns the same object, so nothing is rescheduled.
            if (next != null && next != currentPreview) {
                currentPreview = next;
                Bitmap bitmap = loadThumb(currentPreview);
                // A null bitmap means the thumb is still a web URL and a download was just
                // posted, or the local file is missing. Retrying in 7 s lets a finished download
                // be decoded from disk on the next pass.
                if (bitmap == null) { // 如果未下载
                    scheduleRotation();
                } else {
                    // Both the blurred drawable and the scaled thumb are built from bitmap before
                    // it is recycled on the next lines.
                    Drawable blurDrawable = createBlurDrawable(bitmap);
                    Bitmap thumb = scaleBitmap(bitmap);
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    applyPreview(blurDrawable, thumb);
                    scheduleRotation();
                }
            }
        }
    };

    /**
     * Set on a click and cleared 2 s later by a posted runnable. Any click in between does
     * nothing, on top of NoDoubleClickListener's own filtering.
     */
    private boolean clickLocked = false;
    private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            if (!clickLocked) {
                clickLocked = true;
                // Opening the list hides the new-effect icon.
                effectVisibility = View.GONE;
                effectIcon.setVisibility(effectVisibility);
                MainActivity.instance.showMaterialListInline(
                        null,
                        styleType,
                        isFullSize,
                        sourceType,
                        itemListener,
                        openCloseListener,
                        false
                );
                selfView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickLocked = false;
                    }
                }, 2000);
                // previews is the list loaded by the last refreshPreviews. Each entry is saved
                // with its new-tip flag cleared.
                if (previews != null) {
                    for (TemplatePreview preview : previews) {
                        preview.setIsNewMustTip(false);
                        TemplatePreviewUtils.saveTemplatePreviewWithResources(preview);
                    }
                }
            }
        }
    };

    /**
     * Stores the item position, source type and item listener, then builds the children. initViews
     * does not read openCloseListener, so the five-argument constructor can set it afterwards.
     */
    public ThumbShow(Context context, int position, int sourceType, ThumbItem.Listener itemListener) {
        super(context);
        this.context = context;
        selfView = this;

        this.position = position;
        this.sourceType = sourceType;
        this.itemListener = itemListener;
        initViews();
    }

    /**
     * @param openCloseListener 设置模板列表的打开关闭事件监听器
     */
    public ThumbShow(Context context, int position, int sourceType, ThumbItem.Listener itemListener, OpenCloseListener openCloseListener) {
        this(context, position, sourceType, itemListener);
        this.openCloseListener = openCloseListener;
    }

    /**
     * 创建子视图
     */
    private void initViews() {
        // Starts at BASE_HEIGHT. relayout() later reads this as RecyclerView.LayoutParams, and
        // each child's params as FrameLayout or RelativeLayout params, so the types set here must
        // stay the same.
        int pixelHeight = BASE_HEIGHT;
        setLayoutParams(new RecyclerView.LayoutParams(itemWidth, pixelHeight));

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemWidth, pixelHeight);
        layoutParams.gravity = Gravity.TOP;
        blurView = new ImageView(context);
        addView(blurView, layoutParams);
        blurView.setScaleType(ImageView.ScaleType.FIT_XY);
        layoutParams = new FrameLayout.LayoutParams(itemWidth, pixelHeight);
        layoutParams.gravity = Gravity.TOP;
        blurView.setImageResource(R.drawable.material_center_choose_template_thumber_image_blur_image);

        // The tip strip height is a fixed fraction of itemWidth and hangs from the bottom of the
        // item.
        if (styleType == 5) {
            layoutParams = new FrameLayout.LayoutParams(itemWidth, (int) (itemWidth * 0.7702703f));
        } else {
            layoutParams = new FrameLayout.LayoutParams(itemWidth, (int) (itemWidth * 0.8918919f));
        }
        layoutParams.gravity = Gravity.BOTTOM;
        tipLayout = new RelativeLayout(context);
        addView(tipLayout, layoutParams);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipBgView = new ImageView(context);
        tipLayout.addView(tipBgView, lp);

        switch (styleType) {
            case 3:
                tipBgView.setImageResource(R.drawable.material_lib_tip_splice_bg);
                break;
            case 5:
                tipBgView.setImageResource(R.drawable.material_lib_tip_postcard_bg);
                break;
            default:
                tipBgView.setImageResource(R.drawable.material_lib_tip_9_16_bg);
                break;
        }

        // The effect icon sits at the bottom of the tip strip, 206 units in from the left. It
        // stays hidden until refreshPreviews finds previews.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.leftMargin = Utils.getRealPixel(206);
        params.bottomMargin = Utils.getRealPixel(126);
        effectIcon = new ImageView(context);
        effectIcon.setImageResource(R.drawable.puzzle_control_chang_effect_new);
        tipLayout.addView(effectIcon, params);
        effectIcon.setVisibility(effectVisibility);

        if (styleType == 5) {
            layoutParams = new FrameLayout.LayoutParams(Utils.getRealPixel(198), Utils.getRealPixel(290));
        } else {
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (isFullSize) {
            layoutParams.topMargin = Utils.getRealPixel(25);
        }
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).gravity = Gravity.CENTER_HORIZONTAL;
        thumbView = new ImageView(context);
        addView(thumbView, layoutParams);
        thumbView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The placeholder is scaled with the full-screen factor, so it comes out about 0.5946 ×
        // itemWidth wide. The decoded source is recycled only when scaleBitmap produced a
        // different object.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.material_center_choose_template_thumber_image2);
        thumbBitmap = scaleBitmap(bitmap);
        if (bitmap != null && bitmap != thumbBitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (thumbBitmap != null && !thumbBitmap.isRecycled()) {
            thumbView.setImageBitmap(thumbBitmap);
        }
        selfView.setOnClickListener(clickListener);
    }

    /**
     * 更新调用
     */
    public void update(int position, boolean isFullSize) {
        // The argument is a theme index, so it must be inside ModelTheme.themeTypes' range.
        this.themeIndex = position;
        this.styleType = ModelTheme.themeTypes.get(themeIndex);
        this.isFullSize = isFullSize;
        refreshPreviews();
        // Pending rotations are cleared first, so only one rotateTask is queued. The 1 ms delay
        // shows a first preview almost at once. currentPreview is kept; if it is not in the new
        // list, indexOf gives -1 and rotation starts at index 0.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(rotateTask, 1);
    }

    /**
     * Drops already-downloaded previews while more than one is left, keeps at most the first 3,
     * and returns the entry after current, wrapping around. Take [A (downloaded), B, C, D, E] with
     * current null: A is removed and E is trimmed, giving [B, C, D], and B is returned. Current B
     * gives C, and current D gives 3 % 3 = 0, which is B again. The pruning is done in place, so
     * it persists between calls.
     */
    private TemplatePreview nextPreview(TemplatePreview current) {
        if (showPreviews != null) {
            // 过滤掉已下载的模板，至少保留一个
            int i = 0;
            while (i < showPreviews.size()) {
                if (showPreviews.get(i).getDownedSuccess() && showPreviews.size() > 1) {
                    showPreviews.remove(i);
                    continue;
                }
                i++;
            }
            // indexOf returns -1 for an absent current, so the result is never below 0. An absent
            // current therefore restarts at the first entry.
            int currentIndex = current != null ? showPreviews.indexOf(current) + 1 : 0;
            if (showPreviews != null && showPreviews.size() > 0) {
                while (showPreviews.size() > 3) {
                    showPreviews.remove(showPreviews.size() - 1);
                }
                if (currentIndex >= 0) {
                    currentIndex %= showPreviews.size();
                    return showPreviews.get(currentIndex);
                }
            }
        }
        return null;
    }

    /**
     * Nothing is queued with one preview or none, so a single preview stays on screen. Clearing
     * the handler first keeps the queue to one pending rotateTask.
     */
    private void scheduleRotation() {
        if (showPreviews != null && showPreviews.size() > 1) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(rotateTask, 7 * 1000);
        }
    }

    /**
     * showPreviews is the rotated subset, taken from queryPreviewsByTheme. previews comes from
     * loadVisiblePreviews and drives the effect icon and the click handler.
     */
    private List<TemplatePreview> showPreviews;
    List<TemplatePreview> previews;

    /**
     * relayout() runs first, which resets the placeholders before the new lists are loaded for the
     * current styleType and isFullSize.
     */
    private void refreshPreviews() {
        relayout();
        showPreviews = getShowTemplatePreviews();
        previews = TemplatePreviewUtils.loadVisiblePreviews(1, styleType, isFullSize);
        if (previews != null && previews.size() > 0) {
            effectVisibility = View.VISIBLE;
        } else {
            effectVisibility = View.GONE;
        }
        effectIcon.setVisibility(effectVisibility);
    }

    /**
     * 按整屏/半屏及样式重新布局
     */
    private void relayout() {
        // The item height depends on the mode and style. Full-screen style 5 uses expandedHeight
        // and other full-screen styles use BASE_HEIGHT. Half-screen style 5 uses collapsedHeight
        // and other half-screen styles use itemWidth, which gives a square item.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) getLayoutParams();
        layoutParams.width = itemWidth;
        if (isFullSize) {
            switch (styleType) {
                case 5:
                    layoutParams.height = itemHeight = expandedHeight;
                    break;
                default:
                    layoutParams.height = itemHeight = BASE_HEIGHT;
                    break;
            }
        } else {
            switch (styleType) {
                case 5:
                    layoutParams.height = itemHeight = collapsedHeight;
                    break;
                default:
                    layoutParams.height = itemHeight = itemWidth;
                    break;
            }
        }
        setLayoutParams(layoutParams);

        FrameLayout.LayoutParams bgLayoutParams;
        // The rotated blurred image is cleared, and its placeholder resource is set again below on
        // every relayout.
        blurView.setImageBitmap(null);
        bgLayoutParams = (FrameLayout.LayoutParams) blurView.getLayoutParams();
        bgLayoutParams.width = itemWidth;
        if (isFullSize) {
            switch (styleType) {
                // In full-screen style 3, the background is 35 units shorter than the item, which
                // leaves a strip below it.
                case 3:
                    bgLayoutParams.height = itemHeight - Utils.getRealPixel(35);
                    bgLayoutParams.bottomMargin = Utils.getRealPixel(35);
                    break;
                case 5:
                    bgLayoutParams.height = itemWidth;
                    break;
                default:
                    bgLayoutParams.height = itemHeight = BASE_HEIGHT;
                    break;
            }
        } else {
            switch (styleType) {
                case 5:
                    bgLayoutParams.height = collapsedHeight;
                    break;
                default:
                    bgLayoutParams.height = itemWidth;
                    break;
            }
        }
        blurView.setLayoutParams(bgLayoutParams);
        blurView.setScaleType(ImageView.ScaleType.FIT_XY);
        blurView.setImageResource(R.drawable.material_center_choose_template_thumber_image_blur_image);

        // The tip strip height is a fraction of itemWidth. In half-screen mode with itemWidth at
        // 333 px, style 5 gets (int)(333 × 0.33333334) = 111, so the icon's bottomMargin is 55.
        // Other styles get 166, so bottomMargin is 83 minus getRealPixel(5).
        bgLayoutParams = (FrameLayout.LayoutParams) tipLayout.getLayoutParams();
        bgLayoutParams.width = itemWidth;
        bgLayoutParams.gravity = Gravity.BOTTOM;
        if (isFullSize) {
            switch (styleType) {
                case 3:
                    bgLayoutParams.height = (int) (itemWidth * 0.8918919f);
                    tipLayout.setLayoutParams(bgLayoutParams);
                    tipBgView.setImageResource(R.drawable.material_lib_tip_splice_bg);
                    break;
                case 5:
                    bgLayoutParams.height = (int) (itemWidth * 0.7702703f);
                    tipLayout.setLayoutParams(bgLayoutParams);
                    tipBgView.setImageResource(R.drawable.material_lib_tip_postcard_bg);
                    break;
                default:
                    bgLayoutParams.height = (int) (itemWidth * 0.8918919f);
                    tipLayout.setLayoutParams(bgLayoutParams);
                    tipBgView.setImageResource(R.drawable.material_lib_tip_9_16_bg);
                    break;
            }
        } else {
            // The icon's margins are recomputed only in half-screen mode.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) effectIcon.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.leftMargin = Utils.getRealPixel(206);
            switch (styleType) {
                case 5:
                    bgLayoutParams.height = (int) (itemWidth * 0.33333334f);
                    tipLayout.setLayoutParams(bgLayoutParams);
                    tipBgView.setImageResource(R.drawable.material_lib_tip_postcard_bg_horizotal);
                    params.leftMargin = Utils.getRealPixel(196);
                    params.bottomMargin = bgLayoutParams.height / 2;
                    break;
                default:
                    bgLayoutParams.height = (int) (itemWidth * 0.5f);
                    tipLayout.setLayoutParams(bgLayoutParams);
                    tipBgView.setImageResource(R.drawable.material_lib_tip_puzzlewall_puzzlenote_bg_horizontal);
                    params.bottomMargin = bgLayoutParams.height / 2 - Utils.getRealPixel(5);
                    break;
            }
            effectIcon.setLayoutParams(params);
        }
        // Sizes the placeholder frame. For half-screen styles 0 and 1, the width keeps the 246:186
        // ratio at height 202: (int)(246.0 / 186 × 202) = 267. For style 5, (int)(31750 / 121.0) =
        // 262. Other half-screen styles keep the size the frame already had and use the generic
        // placeholder.
        bgLayoutParams = (FrameLayout.LayoutParams) thumbView.getLayoutParams();
        bgLayoutParams.topMargin = Utils.getRealPixel(25);
        int bitmapId = R.drawable.material_center_choose_template_thumber_image2;
        if (isFullSize) {
            int imgWidth = 230;
            int imgHeight = 394;
            switch (styleType) {
                case 5:
                    int scaledWidth = (int) (63360 / 290.0);
                    bgLayoutParams.width = Utils.getRealPixel(198);
                    bgLayoutParams.height = Utils.getRealPixel(290);
                    bgLayoutParams.topMargin = Utils.getRealPixel(10);
                    break;
                default:
                    bgLayoutParams.width = Utils.getRealPixel(imgWidth);
                    bgLayoutParams.height = Utils.getRealPixel(imgHeight);
                    break;
            }
        } else {
            int imgWidth = 246;
            int imgHeight = 186;
            switch (styleType) {
                case 0:
                    imgWidth = (int) (246.0 / 186 * 202);
                    imgHeight = 202;
                    bgLayoutParams.width = Utils.getRealPixel(imgWidth);
                    bgLayoutParams.height = Utils.getRealPixel(imgHeight);
                    bitmapId = R.drawable.material_center_choose_template_thumber_image_puzzlewall_horizontal;
                    bgLayoutParams.topMargin = Utils.getRealPixel(9);
                    break;
                case 1:
                    imgWidth = (int) (246.0 / 186 * 202);
                    imgHeight = 202;
                    bgLayoutParams.width = Utils.getRealPixel(imgWidth);
                    bgLayoutParams.height = Utils.getRealPixel(imgHeight);
                    bitmapId = R.drawable.material_center_choose_template_thumber_image_puzzlenote_horizontal;
                    bgLayoutParams.topMargin = Utils.getRealPixel(9);
                    break;
                case 5:
                    imgWidth = (int) (31750 / 121.0);
                    imgHeight = 127;
                    bgLayoutParams.width = Utils.getRealPixel(imgWidth);
                    bgLayoutParams.height = Utils.getRealPixel(imgHeight);
                    bitmapId = R.drawable.material_center_choose_template_thumber_image_postcard_horizontal;
                    bgLayoutParams.topMargin = Utils.getRealPixel(19);
                    break;
            }
        }
        bgLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        thumbView.setLayoutParams(bgLayoutParams);
        // The old placeholder is recycled before the new one is decoded. Unlike in initViews, this
        // one is not passed through scaleBitmap.
        if (thumbBitmap != null && !thumbBitmap.isRecycled()) {
            thumbBitmap.recycle();
        }
        thumbBitmap = null;
        thumbBitmap = BitmapFactory.decodeResource(getResources(), bitmapId);
        thumbView.setImageBitmap(thumbBitmap);
        loaded = false;
        // The padding is in raw pixels, not getRealPixel units.
        thumbView.setPadding(17, 17, 17, 17);
        // The background is cleared here; applyPreview puts the shadow back once a real thumb
        // arrives.
        thumbView.setBackgroundDrawable(null);
    }

    /**
     * Scales uniformly so the width becomes itemWidth. A 120 px-wide thumb with itemWidth 333 is
     * scaled by 2.775 on both axes. The result is then passed through filter.blurWithMask. A null
     * or recycled input gives null, and applyPreview then skips the update.
     */
    private Drawable createBlurDrawable(Bitmap bitmap) {
        Bitmap blurBitmap = bitmap;
        BitmapDrawable drawable = null;
        if (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            float scaleWidth = (float) itemWidth / (float) width;
            matrix.postScale(scaleWidth, scaleWidth);
            blurBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }
        if (blurBitmap != null && !blurBitmap.isRecycled()) {
            blurBitmap = filter.blurWithMask(blurBitmap, 0x33000000);
            drawable = new BitmapDrawable(blurBitmap);
        }
        return drawable;
    }

    /**
     * In full-screen mode the output width is 0.5946 × itemWidth, which is 198 px when itemWidth
     * is 333. Half-screen styles 0, 1 and 5 use 0.6757 × itemWidth, which is 225 px. An invalid
     * input is returned as it is; otherwise a new bitmap from createBitmap is returned, and the
     * caller then holds both bitmaps.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            float scale = 0f;
            if (isFullSize) {
                scale = 0.5945946f * itemWidth / width; //按比例缩放
            } else {
                switch (styleType) {
                    case 0:
                    case 1:
                        scale = 0.6756757f * itemWidth / width;
                        break;
                    case 5:
                        scale = 0.6756757f * itemWidth / width;
                        break;
                }
            }
            matrix.postScale(scale, scale);
            if (width > 0 && height > 0) {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            }
        }
        return bitmap;
    }

    /**
     * Changes nothing unless the blur drawable, a live thumb and currentPreview are all present.
     * It then resizes the thumb frame for the mode and style, adds the shadow background and
     * cross-fades the blurred background and the thumb.
     */
    private void applyPreview(Drawable currentBlurView, Bitmap thumb) {
        if (currentBlurView != null && thumb != null && !thumb.isRecycled() && currentPreview != null) {
            crossFade(blurView, currentBlurView);

            FrameLayout.LayoutParams bgLayoutParams = (FrameLayout.LayoutParams) thumbView.getLayoutParams();
            if (isFullSize) {
                switch (styleType) {
                    case 5:
                        bgLayoutParams.width = Utils.getRealPixel(201);
                        bgLayoutParams.height = Utils.getRealPixel(295);
                        bgLayoutParams.topMargin = Utils.getRealPixel(23);
                        break;
                    default:
                        bgLayoutParams.width = Utils.getRealPixel(230 * 1);
                        bgLayoutParams.height = Utils.getRealPixel(394 * 1);
                        bgLayoutParams.topMargin = Utils.getRealPixel(20);
                        break;
                }
            } else {
                switch (styleType) {
                    case 0:
                        bgLayoutParams.width = Utils.getRealPixel(192);
                        bgLayoutParams.height = Utils.getRealPixel(192);
                        break;
                    case 1:
                        bgLayoutParams.width = Utils.getRealPixel(192);
                        bgLayoutParams.height = Utils.getRealPixel(192);
                        break;
                    case 5:
                        bgLayoutParams.width = Utils.getRealPixel(179);
                        bgLayoutParams.height = Utils.getRealPixel(121);
                        break;
                }
                // In half-screen mode every style shares this top margin. Styles other than 0, 1
                // and 5 keep the frame's previous width and height.
                bgLayoutParams.topMargin = Utils.getRealPixel(12);
            }
            bgLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            thumbView.setLayoutParams(bgLayoutParams);

            thumbView.setBackgroundResource(R.drawable.img_shadow);
            if (thumb != null && !thumb.isRecycled()) {
                thumbView.setBackgroundResource(R.drawable.img_shadow);
                crossFade(thumbView, new BitmapDrawable(thumb));
            }
        }
    }

    /**
     * Fades from the bitmap now in view to the new one over 800 ms. Both must be BitmapDrawables,
     * because the layers are cast back to that type.
     */
    private void crossFade(ImageView view, Drawable drawable) {
        if (view == null || drawable == null) return;

        TransitionDrawable current = null;

        // The drawable is read before recycleDrawable clears the view; otherwise there would be
        // nothing to fade from.
        Drawable currentDrawable = view.getDrawable();

        recycleDrawable(view);

        BitmapDrawable to = null;
        BitmapDrawable from = null;

        // The layers are looked up by the ids 0 and 1 assigned below. Layer 1, the last target,
        // becomes the new source.
        if (currentDrawable instanceof TransitionDrawable) {
            current = (TransitionDrawable) currentDrawable;
            to = (BitmapDrawable) current.findDrawableByLayerId(current.getId(0));
            from = (BitmapDrawable) current.findDrawableByLayerId(current.getId(1));
        } else if (currentDrawable instanceof BitmapDrawable) {
            from = (BitmapDrawable) currentDrawable;
        }

        // For the first fade from a plain bitmap, a two-layer transition is built with ids 0 and
        // 1, so later calls and recycleDrawable can find the layers.
        if (current == null && from != null && drawable != null) {
            current = new TransitionDrawable(new Drawable[]{from, drawable});
            current.setId(0, 0);
            current.setId(1, 1);

            current.setCrossFadeEnabled(true);
            if (current != null) {
                view.setImageDrawable(current);
            }
            if (to != null) {
                Bitmap bitmap = to.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        } else {
            // For a repeat fade, the existing TransitionDrawable is reused: the previous target
            // moves into layer 0 and the new drawable into layer 1.
            if (from != null) {
                Bitmap bitmap = from.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    current.setDrawableByLayerId(current.getId(0), from);
                }
            }
            if (drawable != null) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null && !bitmap.isRecycled() && current != null) {
                    current.setDrawableByLayerId(current.getId(1), drawable);
                }
            }
        }
        if (current != null) {
            view.setImageDrawable(current);
            // startTransition restarts from layer 0, so each fade runs from the last shown image
            // to the new one.
            current.startTransition(800);
        }
    }

    /**
     * Detaches drawable callbacks and clears the ImageView. For a TransitionDrawable it reads
     * layer id 1, which must exist and be a BitmapDrawable, as crossFade sets up.
     */
    private void recycleDrawable(ImageView view) {
        if (view == null) return;

        Drawable drawable = view.getDrawable();
        if (drawable instanceof TransitionDrawable) {
            drawable.setCallback(null);
            TransitionDrawable current = (TransitionDrawable) drawable;
            Drawable to = current.findDrawableByLayerId(1);
            to.setCallback(null);
            Bitmap bitmap = ((BitmapDrawable) to).getBitmap();
            if (((BitmapDrawable) to).getBitmap().isRecycled()) {
                bitmap.recycle();
            }
        } else if (drawable instanceof BitmapDrawable) {
            drawable.setCallback(null);
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (((BitmapDrawable) drawable).getBitmap().isRecycled()) {
                bitmap.recycle();
            }
        }
        view.setImageDrawable(null);
        view.setImageBitmap(null);
    }

    /**
     * The download is posted to ThreadUtils' handler. On success, downloadThumb rewrites thumb_120
     * to a local path, so a later rotation decodes the file on disk.
     */
    private Bitmap loadThumb(TemplatePreview preview) {
        Bitmap bitmap = null;
        if (preview != null && preview.getThumb_120() != null) {
            PLog.verbose(TAG, "id- " + preview.getFile_tracking_id() + "  getThumb_120()-->" + preview.getThumb_120());
            // Only a value starting with "http:" or "https:" triggers a download, and that pass
            // still returns null. Only a value starting with the file separator is decoded from disk. Any other
            // value also gives null.
            if (preview.getThumb_120().startsWith("http:") || preview.getThumb_120().startsWith("https:")) {
                ThreadUtils.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        downloadThumb(preview);
                    }
                });
            } else if (preview.getThumb_120().startsWith(File.separator)) {
                if (FileUtils.isFileExists(preview.getThumb_120())) {
                    bitmap = BitmapFactoryUtils.loadBitmapWithSampling(
                            getContext(),
                            preview.getThumb_120(),
                            1,
                            Bitmap.Config.ARGB_8888,
                            false,
                            0,
                            true
                    );
                }
            }
        }
        return bitmap;
    }

    /**
     * The query result is copied into a new ArrayList, so nextPreview's removals only affect this
     * copy. A null query gives an empty list, and nextPreview then returns null.
     */
    private List<TemplatePreview> getShowTemplatePreviews() {
        List<TemplatePreview> allTemplatePreviews = new ArrayList<>();
        List<TemplatePreview> tempPreviews = TemplatePreviewUtils.queryPreviewsByTheme(1, styleType, isFullSize);
        if (tempPreviews != null) {
            allTemplatePreviews.addAll(tempPreviews);
        }
        return allTemplatePreviews;
    }

    /**
     * Clears pending rotations and then nulls the handler. After this, update and scheduleRotation
     * can no longer post, so no calls should follow.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        handler = null;
        if (thumbBitmap != null && !thumbBitmap.isRecycled()) {
            thumbBitmap.recycle();
        }
        ThreadUtils.release();
    }


    boolean loaded = false;

    /**
     * The saved name is the last path segment without its extension, plus ".img". A value ending
     * in /x/pic.jpg gives pic.img. If the only dot is before the last separator, as in a host
     * name, the whole last segment is kept. After a download that leaves a non-empty file,
     * thumb_120 becomes the local path and thumb_80 the bare name, and the preview is saved. The
     * method returns null in every case.
     */
    private Bitmap downloadThumb(TemplatePreview preview) {
        if (preview != null && preview.getThumb_120() != null) {
            String name = preview.getThumb_120();
            int extIndex = name.lastIndexOf(".");
            String fileName = name.substring(name.lastIndexOf(File.separator) + 1, extIndex > name.lastIndexOf(File.separator) ? extIndex : name.length()) + ".img";
            if ((preview.getThumb_120().startsWith("http:") || preview.getThumb_120().startsWith("https:")) && DownloadUtils.downloadWithDomainFallback(preview.getThumb_120(),
                    preview.getStyleJsonPath() + fileName, "http://thumbs.example", 4)) {
                File file = new File(preview.getStyleJsonPath() + fileName);
                if (file.exists() && file.length() > 0) {
                    preview.setThumb_120(preview.getStyleJsonPath() + fileName);
                    preview.setThumb_80(fileName);
                    TemplatePreviewUtils.saveTemplatePreviewWithResources(preview);
                }
            }
        }
        return null;
    }
}
