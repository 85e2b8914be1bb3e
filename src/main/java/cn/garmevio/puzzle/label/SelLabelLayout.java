/*
 * Icon picker used for both label type and label style: callers set the title, normal and selected
 * icon resources, optional captions and the starting index, then call init, which builds state
 * drawables and lays the icons out under a title line, four to a row with the rest in a second
 * row. Selection is a single index, selectIcon; each tap clears every icon's selected state and
 * marks the chosen one, so its state drawable swaps to the hover image. Taps on an icon report
 * onSelected with its index, while taps on the layout itself report onDeselected and keep the
 * previous selection.
 */
package cn.garmevio.puzzle.label;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.R;
import cn.garmevio.utils.Utils;

/**
 * 标签类型、样式 切换布局
 */
public class SelLabelLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * Icon views in index order; index i here is the position reported to Call.onSelected.
     */
    private View[] iconViews;
    private Drawable[] iconDrawables;
    private int[] iconBackgrounds;
    private int[] iconBackgroundsHover;
    private String labelTitle;
    private String[] iconTexts;


    public SelLabelLayout(Context context) {
        super(context);
    }

    /**
     * Index of the selected icon; it is 0 when setSelectIcon is never called, and a value outside
     * the icon range leaves no icon marked.
     */
    private int selectIcon;

    private Call btnOnClickListener;

    public void setBtnOnClickListener(Call call) {
        this.btnOnClickListener = call;
    }

    /**
     * Runs for icon taps and for taps on the layout itself. Example: with icon 2 selected, a tap
     * on icon 3 sets selectIcon to 3 and reports onSelected(3); a tap on empty space leaves
     * selectIcon at 2, marks icon 2 again and reports onDeselected().
     */
    @Override
    public void onClick(View v) {
        boolean isClick = false;
        for (int i = 0; i < iconViews.length; i++) {
            iconViews[i].setSelected(false);
            if (v == iconViews[i]) {
                selectIcon = i;
                isClick = true;
            }
        }
        // Bounds check so a preset -1 or too large index does not throw here.
        if (selectIcon != -1 && selectIcon < iconViews.length) {
            iconViews[selectIcon].setSelected(true);
        }
        if (btnOnClickListener != null && !isClick) {
            btnOnClickListener.onDeselected();
        } else if (btnOnClickListener != null) {
            btnOnClickListener.onSelected(selectIcon);
        }
    }


    public void setLabelTitle(String title) {
        this.labelTitle = title;
    }

    public void setIconBg(int[] value) {
        iconBackgrounds = value;
    }

    public void setIconBgHover(int[] value) {
        iconBackgroundsHover = value;
    }

    public void setIconText(String[] value) {
        this.iconTexts = value;
    }

    public void setSelectIcon(int value) {
        this.selectIcon = value;
    }

    /**
     * Must run after the setters: iconBackgroundsHover, and iconTexts when set, are indexed at
     * every position of iconBackgrounds, and each call adds the views again.
     */
    public void init() {
        iconDrawables = new Drawable[iconBackgrounds.length];
        for (int i = 0; i < iconBackgrounds.length; i++) {
            StateListDrawable stateBtn = createIconDrawable(getContext(), iconBackgrounds[i], iconBackgroundsHover[i]);
            iconDrawables[i] = stateBtn;
        }
        // Makes the whole layout clickable so taps outside the icons reach onClick and become
        // onDeselected.
        this.setOnClickListener(this);
        initViews();
    }

    private void initViews() {

        LinearLayout labelTitleLayout = new LinearLayout(getContext());
        labelTitleLayout.setId(121);
        RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleParam.setMargins(Utils.getRealPixel(50), 0, 0, 0);
        labelTitleLayout.setGravity(Gravity.CENTER_VERTICAL);
        labelTitleLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(labelTitleLayout, titleParam);
        {
            TextView summary = new TextView(getContext());
            summary.setTextSize(12);
            summary.setTextColor(this.getResources().getColor(R.color.puzzle_label_title_color));
            summary.setText(labelTitle);
            summary.setPadding(0, 0, Utils.getRealPixel(14), 0);
            labelTitleLayout.addView(summary);

            View view = new View(this.getContext());
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(1));
            view.setBackgroundColor(this.getResources().getColor(R.color.puzzle_label_line_color));
            labelTitleLayout.addView(view, params1);
        }
        // The first row takes at most four icons: six icons put indices 0 to 3 here and 4 to 5 in
        // the second row, while four or fewer give a single row.
        iconViews = new View[iconDrawables.length];
        int line = 0;
        if (iconDrawables.length > 4) {
            line = 4;
        } else {
            line = iconDrawables.length;
        }

        //第一排
        LinearLayout line1 = new LinearLayout(getContext());
        line1.setId(122);
        RelativeLayout.LayoutParams params01 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        line1.setOrientation(LinearLayout.HORIZONTAL);
        params01.setMargins(Utils.getRealPixel(50), 0, 0, 0);
        params01.addRule(RelativeLayout.BELOW, labelTitleLayout.getId());
        this.addView(line1, params01);
        for (int i = 0; i < line; i++) {
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Every icon but the last in the row gets an 84 px right gap, so the row ends without
            // trailing space.
            if ((line - 1) != i) {
                params1.setMargins(0, Utils.getRealPixel(52), Utils.getRealPixel(84), 0);
            } else {
                params1.setMargins(0, Utils.getRealPixel(52), 0, 0);
            }

            LinearLayout contendLayout = new LinearLayout(getContext());   // 内容
            contendLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            contendLayout.setOrientation(LinearLayout.VERTICAL);
            contendLayout.setLayoutParams(params1);
            // Clickable, so taps on a caption or around an icon are consumed by this column and do
            // not reach the layout's own listener that reports onDeselected.
            contendLayout.setClickable(true);
            line1.addView(contendLayout);

            ImageView imageView = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.getRealPixel(92), Utils.getRealPixel(92));
            imageView.setImageDrawable(iconDrawables[i]);
            imageView.setId(i);
            // Stored by index so onClick can map the tapped view back to its position.
            iconViews[i] = imageView;
            if (selectIcon == i) {
                imageView.setSelected(true);
            }
            imageView.setOnClickListener(this);
            contendLayout.addView(imageView, params);
            // Captions are optional; when given, iconTexts needs an entry for every icon.
            if (iconTexts != null) {
                TextView textView = new TextView(getContext());
                textView.setText(iconTexts[i]);
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params2.setMargins(0, Utils.getRealPixel(10), 0, 0);
                textView.setTextSize(11);
                textView.setTextColor(this.getResources().getColor(R.color.puzzle_label_text_color));
                contendLayout.addView(textView, params2);
            }

        }

        //第二排
        if ((line != iconDrawables.length) && (line < iconDrawables.length)) {
            LinearLayout line2 = new LinearLayout(getContext());
            line2.setId(123);
            RelativeLayout.LayoutParams params02 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            line2.setOrientation(LinearLayout.HORIZONTAL);
            params02.setMargins(Utils.getRealPixel(50), 0, 0, 0);
            params02.addRule(RelativeLayout.BELOW, line1.getId());
            this.addView(line2, params02);
            for (int i = line; i < iconDrawables.length; i++) {
                LinearLayout l = new LinearLayout(getContext());
                LinearLayout.LayoutParams params10 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if ((iconDrawables.length - 1) != i) {
                    // The second row adds a bottom margin, giving space below the picker that a
                    // single-row picker does not get.
                    params10.setMargins(0, Utils.getRealPixel(39), Utils.getRealPixel(84), Utils.getRealPixel(58));
                } else {
                    params10.setMargins(0, Utils.getRealPixel(39), 0, Utils.getRealPixel(58));
                }

                l.setGravity(Gravity.CENTER_HORIZONTAL);
                l.setOrientation(LinearLayout.VERTICAL);
                l.setClickable(true);
                l.setLayoutParams(params10);
                line2.addView(l);

                ImageView imageView = new ImageView(getContext());
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(Utils.getRealPixel(92), Utils.getRealPixel(92));
                imageView.setImageDrawable(iconDrawables[i]);
                imageView.setId(i);
                iconViews[i] = imageView;
                if (selectIcon == i) {
                    imageView.setSelected(true);
                }
                imageView.setOnClickListener(this);
                l.addView(imageView, params1);
                if (iconTexts != null) {
                    TextView textView = new TextView(getContext());
                    textView.setText(iconTexts[i]);
                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params2.setMargins(0, Utils.getRealPixel(10), 0, 0);
                    textView.setTextSize(11);
                    textView.setTextColor(this.getResources().getColor(R.color.puzzle_label_text_color));
                    l.addView(textView, params2);
                }

            }
        }
    }

    /**
     * The selected state is added first because a StateListDrawable uses the first matching entry
     * and the empty state set matches every state, so in the other order selectRes would never
     * show.
     */
    public static StateListDrawable createIconDrawable(Context context, int normalRes, int selectRes) {
        StateListDrawable stateButtonDrawable = new StateListDrawable();
        stateButtonDrawable.addState(new int[]{android.R.attr.state_selected}, context.getResources().getDrawable(selectRes));
        stateButtonDrawable.addState(new int[]{}, context.getResources().getDrawable(normalRes));
        return stateButtonDrawable;
    }


    /**
     * Picker callback: onSelected gets the tapped icon's index, and onDeselected fires for taps on
     * the layout outside any icon, with the earlier selection kept.
     */
    public interface Call {
        void onSelected(int position);

        void onDeselected();
    }
}
