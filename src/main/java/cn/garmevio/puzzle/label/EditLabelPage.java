/*
 * Full-screen page for creating or editing a photo label: a header bar with cancel, title and
 * confirm, then a label editor (EditLabeView) above two SelLabelLayout pickers, one for the label
 * type icon and one for the label style. Picker taps go straight to the editor through setIconType
 * or setLabelType and close the keyboard, but nothing is stored until confirm. On confirm the page
 * renders the editor to a bitmap and either updates the selected label or adds a new one through
 * the DrawLabelHelper singleton, then leaves via MainActivity.instance.onBackPressed(). The static
 * arrays are the parallel icon, hover icon and name tables the pickers are built from.
 */
package cn.garmevio.puzzle.label;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.SoftInputUtils;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.utils.Utils;

/**
 * 编辑标签页面
 */
public class EditLabelPage extends FrameLayout implements View.OnClickListener,  IPage {

    /**
     * Image shown behind the page, turned into a background drawable in initViews; when that
     * returns null the page keeps its default background.
     */
    private Bitmap backgroundBitmap;
    private ImageView cancelButton;
    private ImageView okButton;
    /**
     * Initial style and icon type; they only seed the editor and the pickers, and on confirm the
     * current choice is read back from editView instead.
     */
    private EditLabeView.LABEL_TYPE labelType;
    private EditLabeView.ICON_TYPE iconType;

    private EditLabeView editView;

    private SelLabelLayout typeLayout;
    private SelLabelLayout styleLayout;
    /**
     * Text prefilled into the editor; only the second constructor sets it, so with the first it
     * stays null and the editor keeps its own content.
     */
    private String labelText;
    /**
     * True only when the second constructor started the statistics page, so onClose ends exactly
     * the page that was started.
     */
    private boolean statsPageStarted;


    private TextView titleText;

    /**
     * Opens the page with no prefilled text and without recording any statistics.
     */
    public EditLabelPage(Context context, Bitmap bmp, EditLabeView.LABEL_TYPE labelType, EditLabeView.ICON_TYPE iconType) {
        super(context);
        this.backgroundBitmap = bmp;
        this.labelType = labelType;
        this.iconType = iconType;
        initViews();
    }

    /**
     * Opens the page with existing text, and also records the edit-button event and starts the
     * statistics page that onClose ends.
     */
    public EditLabelPage(Context context, Bitmap bmp, String labelText, EditLabeView.LABEL_TYPE labelType, EditLabeView.ICON_TYPE iconType) {
        super(context);
        this.backgroundBitmap = bmp;
        this.labelType = labelType;
        this.iconType = iconType;
        this.labelText = labelText;
        initViews();

        TongJi.trackEvent("编辑标签按钮");   // 统计
        ThirdStatistics.onPageStart(context, "编辑标签界面");
        statsPageStarted = true;
    }

    /**
     * Builds the whole view tree once from the constructor fields, so labelText, labelType and
     * iconType must already be assigned when it runs.
     */
    private void initViews() {
        Drawable d = Utils.createBackgroundDrawable(backgroundBitmap);   // 处理为背景
        if (d != null) {
            this.setBackgroundDrawable(d);
        }
        {
            RelativeLayout topLayout = new RelativeLayout(getContext());   // 头部
            {
                // The bar image repeats horizontally so it fills the full header width on any
                // screen.
                BitmapDrawable bg = new BitmapDrawable(BitmapFactory.decodeResource(this.getResources(), R.drawable.main_topbar_bg_fill));
                bg.setTileModeX(Shader.TileMode.REPEAT);
                topLayout.setBackgroundDrawable(bg);
            }
            // Header is 74 scaled units tall; the content column uses the same value as its top
            // margin so it starts just under the bar.
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, ShareData.getScaledSize(74));
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            topLayout.setLayoutParams(layoutParams);
            this.addView(topLayout);

            cancelButton = new ImageView(getContext());
            cancelButton.setImageResource(R.drawable.puzzles_cancel_btn);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params1.leftMargin = ShareData.getScaledSize(10);
            params1.topMargin = ShareData.getScaledSize(3);
            cancelButton.setLayoutParams(params1);
            topLayout.addView(cancelButton);
            cancelButton.setOnClickListener(this);

            titleText = new TextView(getContext());
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
            titleText.setTextColor(Color.WHITE);
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params2.addRule(RelativeLayout.CENTER_IN_PARENT);
            params2.leftMargin = ShareData.getScaledSize(103);
            titleText.setLayoutParams(params2);
            titleText.setText("添加标签");
            topLayout.addView(titleText);

            okButton = new ImageView(getContext());
            okButton.setId(101);
            okButton.setImageResource(R.drawable.puzzle_label_ok_btn);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            okButton.setLayoutParams(params);
            okButton.setPadding(Utils.getRealPixel(30), Utils.getRealPixel(3), Utils.getRealPixel(5), Utils.getRealPixel(3));
            topLayout.addView(okButton);
            okButton.setOnClickListener(this);
        }

        {
            LinearLayout contendLayout = new LinearLayout(getContext());   // 内容
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            frameLayoutParams.setMargins(0, ShareData.getScaledSize(74), 0, 0);
            contendLayout.setOrientation(LinearLayout.VERTICAL);

            this.addView(contendLayout, frameLayoutParams);

            editView = new EditLabeView(getContext(), labelType, iconType);   // 内容-图片编辑
            // Only non-empty text is prefilled, so a null or empty labelText leaves the editor
            // untouched.
            if (!TextUtils.isEmpty(labelText)) {
                editView.setEditText(labelText);
            }
            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(237));
            contendLayout.addView(editView, params3);

            typeLayout = new SelLabelLayout(getContext());   // 标签类型选择
            typeLayout.setLabelTitle("请选择标签类型");
            typeLayout.setIconBg(labelTypeIcons);
            typeLayout.setIconBgHover(labelTypeIconsHover);
            typeLayout.setIconText(labelTypeNames);
            // Preselects the picker entries matching the incoming types, converted to picker
            // indices by EditLabeView.
            typeLayout.setSelectIcon(EditLabeView.iconTypeToIndex(iconType));

            typeLayout.setBtnOnClickListener(new SelLabelLayout.Call() {
                @Override
                public void onSelected(int position) {
                    // Every picker tap closes the keyboard, whether it picked an icon or hit empty
                    // space in the picker.
                    SoftInputUtils.hideSoftInput(editView);

                    editView.setIconType(EditLabeView.indexToIconType(position));

                    // 统计
                    if (position != -1 && position < labelTypeIcons.length) {
                        TongJi.trackEvent(labelTypeNames[position]);   // 统计
                    }
                }

                @Override
                public void onDeselected() {
                    SoftInputUtils.hideSoftInput(editView);
                }
            });
            // init must follow all the setters above, because the picker builds its views from
            // them a single time.
            typeLayout.init();
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Raw 20 pixels between the two pickers, unlike the scaled sizes used elsewhere.
            params1.bottomMargin = 20;
            contendLayout.addView(typeLayout, params1);

            styleLayout = new SelLabelLayout(getContext());   // 标签样式选择
            styleLayout.setLabelTitle("请选择标签样式");
            styleLayout.setIconBg(styleIcons);
            styleLayout.setIconBgHover(styleIconsHover);
            // No captions are set for styles, so this picker shows icons only; styleNames is used
            // just for event tracking.
            styleLayout.setSelectIcon(EditLabeView.labelTypeToIndex(labelType));
            styleLayout.setBtnOnClickListener(new SelLabelLayout.Call() {
                @Override
                public void onSelected(int position) {
                    SoftInputUtils.hideSoftInput(editView);

                    editView.setLabelType(EditLabeView.indexToLabelType(position));

                    // 统计
                    if (position != -1 && position < styleNames.length) {
                        TongJi.trackEvent(styleNames[position]);   // 统计
                    }
                }

                @Override
                public void onDeselected() {
                    SoftInputUtils.hideSoftInput(editView);
                }
            });
            styleLayout.init();
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            contendLayout.addView(styleLayout, params2);
        }
    }

    @Override
    public boolean handleBack() {
        return false;
    }

    @Override
    public void onRestore() {
    }

    @Override
    public void onClose() {
        if (statsPageStarted) {
            ThirdStatistics.onPageEnd(getContext(), "编辑标签界面");
        }
    }

    /**
     * Activity start, resume, pause, stop, destroy, result and key events are all left unhandled
     * here; each of these hooks returns false.
     */
    @Override
    public boolean onActivityStarted() {
        return false;
    }

    @Override
    public boolean onActivityResumed() {
        return false;
    }

    @Override
    public boolean onActivityPaused() {
        return false;
    }

    @Override
    public boolean onActivityStopped() {
        return false;
    }

    @Override
    public boolean onActivityDestroyed() {
        return false;
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Confirm: null or empty text is refused with a toast and the page stays open.
        if (v.equals(okButton)) {
            String text = this.editView.getEditLabelText();
            if (TextUtils.isEmpty(text)) {
                ToastUtils.showToast(getContext().getApplicationContext(), "文字不能为空！");
            } else {
                TongJi.trackEvent("保存标签");
                SoftInputUtils.hideSoftInput(this);

                // Types are read back from the editor, since the pickers may have changed them
                // after construction.
                EditLabeView.ICON_TYPE iconType = this.editView.getIcon_type();   //  icon 类型
                EditLabeView.LABEL_TYPE labelType = this.editView.getLabel_type();  // 标签类型
                // 保存
                if (this.editView.isEditMode()) {
                    // In edit mode the selected label's flip state is reused both for rendering
                    // and for storing, so an edited label keeps its orientation.
                    boolean flip = DrawLabelHelper.getInstance().isSelectedFlipped();
                    Bitmap bm = this.editView.createLabelBitmap(flip);
                    DrawLabelHelper.getInstance().updateSelectedLabel(bm, iconType, labelType, text, flip);
                } else {

                    // A new label is always rendered unflipped and appended through addLabel.
                    Bitmap bm = this.editView.createLabelBitmap(false);
                    DrawLabelHelper.getInstance().addLabel(bm, null, iconType, labelType, text);

                }
                // 返回
                MainActivity.instance.onBackPressed();
            }
        } else if (v.equals(cancelButton)) {
            // Cancel leaves without sending anything to DrawLabelHelper, so editor changes are
            // dropped.
            SoftInputUtils.hideSoftInput(this);
            MainActivity.instance.onBackPressed();
        }

    }


    /**
     * Parallel tables indexed by picker position: labelTypeIcons, labelTypeIconsHover and
     * labelTypeNames have six entries each, styleIcons, styleIconsHover and styleNames four each;
     * SelLabelLayout reads hover[i] for every normal[i], so each pair must keep the same length.
     */
    public static int[] labelTypeIcons = {
            R.drawable.puzzle_label_type_brand,
            R.drawable.puzzle_label_type_location,
            R.drawable.puzzle_label_type_character,
            R.drawable.puzzle_label_type_price,
            R.drawable.puzzle_label_type_weather,
            R.drawable.puzzle_label_type_customize};
    public static int[] labelTypeIconsHover = {
            R.drawable.puzzle_label_type_brand_hover,
            R.drawable.puzzle_label_type_location_hover,
            R.drawable.puzzle_label_type_character_hover,
            R.drawable.puzzle_label_type_price_hover,
            R.drawable.puzzle_label_type_weather_hover,
            R.drawable.puzzle_label_type_customize_hover
    };

    public static String labelTypeNames[] = {"品牌", "地点", "人物", "价格", "天气", "自定义"};
    public static String styleNames[] = {"样式一", "样式二", "样式三", "样式四"};

    public static int[] styleIcons = {
            R.drawable.puzzle_label_style_1,
            R.drawable.puzzle_label_style_2,
            R.drawable.puzzle_label_style_3,
            R.drawable.puzzle_label_style_4};
    public static int[] styleIconsHover = {
            R.drawable.puzzle_label_style_1_hover,
            R.drawable.puzzle_label_style_2_hover,
            R.drawable.puzzle_label_style_3_hover,
            R.drawable.puzzle_label_style_4_hover
    };

}
