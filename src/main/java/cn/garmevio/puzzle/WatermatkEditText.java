/*
 * Drives a bottom panel for editing one text entry of a puzzle template: it switches between
 * showing and typing the text, and lets the user pick a font, size or colour that is written back
 * into the entry chosen with setSelectIndex. Callers set the template and index first.
 * refreshListItems then builds five size options from that entry's font range, and
 * updateSelectedItems marks the font, size and colour that match the entry. Taps in the font and
 * size lists change the entry and tell the OnInputListener, while onClick handles the buttons, the
 * tabs and the shared enabled typing flag.
 */
package cn.garmevio.puzzle;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Constant;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.jane.R;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.textPage.BaseWaterAddEditText;
import cn.garmevio.textPage.ListItemInfo;
import cn.garmevio.textPage.OnInputListener;
import cn.garmevio.ui.UIAlertViewDialog;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.AlertDialog;

public class WatermatkEditText extends BaseWaterAddEditText{

    private String className = getClass().getName();
    private int defaultTextValue = Constant.marginSmallAlt;

    public WatermatkEditText(Context context) {
        super(context);
    }

    /**
     * The bottom panel is sized to hold the tab bar, the list and one extra pixel, so with
     * barHeight 50 and height 300 the panel is 351 tall and the list container 300.
     */
    public void setListFrameHeight(int height) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, barHeight + height + 1);
        this.bottomPanel.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height);
        this.listContainer.setLayoutParams(layoutParams1);

    }
    /**
     * Appends one size option whose width holds the given value. tempItem is overwritten on each
     * call, so afterwards it refers only to the last item appended.
     */
    private void setListItemIndoSize(float size) {

        tempItem = new ListItemInfo();
        tempItem.setWidth(size);
        sizeItems.add(tempItem);
    }

    @Override
    public void initSubclass() {
        // Font taps work on the template entry at selectedTextIndex, so setTemplate and
        // setSelectIndex must already have been called.
        fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, final int position, long id) {
                // true when the font's resources have already been downloaded
                boolean canDown = false;
                if (fontItems.get(position).getPreview() != null) {
                    if (fontItems.get(position).getPreview().mFontsResDonLoad != null) {
                        canDown = true;
                    }
                }
                // The row's edited flag is refreshed from the preview's need-download flag before
                // it is tested below, so a font still needing a download is not made the selected
                // row.
                if (fontItems.get(position).getPreview() != null) {
                    fontItems.get(position).setEdited(fontItems.get(position).getPreview().getNeedDown());
                }
                if (!fontItems.get(position).isEdited() && !canDown) {
                    // The listener receives the entry's Font as it was before this tap, because
                    // Font is only reassigned further down.
                    polygonTemplate.textInfos.get(selectedTextIndex).downFont = fontItems.get(position).isLocked();
                    if (inputListener != null) {
                        inputListener.onTextConfirmed(polygonTemplate.textInfos.get(selectedTextIndex).Font,polygonTemplate.textInfos.get(selectedTextIndex).downFont);
                    }
                    // Only one font row stays enabled: the previous selection is switched off
                    // before the new index is stored.
                    if (selectedFontIndex != -1) {
                        fontItems.get(selectedFontIndex).setEnabled(false);
                    }
                    selectedFontIndex = position;
                }
                if (fontItems.get(position).isLocked()) {
                    // A locked font that still needs its resources shows a no-network toast or a
                    // confirmation dialog. Confirming does not change Font; it only records
                    // waitingDownload and waitingIndex and refreshes the rows so the adapter can
                    // react to them.
                    if (fontItems.get(position).getPreview().getNeedDown() && !canDown) {
                        if (!NetWorkUtils.isNetworkAvailable(getContext())) {
                            Toast.makeText(getContext(), "无网络连接！", Toast.LENGTH_LONG).show();
                        } else {
                            new UIAlertViewDialog(getContext())
                                    .setMessage("免费下载此字体？")
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    waitingDownload = true;
                                    waitingIndex = position;
                                    if(fontAdapter != null)fontAdapter.notifyDataSetChanged();
                                }
                            }).create().show();
                        }
                    } else if (!canDown) {
                        // Locked fonts whose resources are already downloaded (canDown true) are
                        // not assigned here.
                        polygonTemplate.textInfos.get(selectedTextIndex).Font = fontItems.get(position).getDescription();
                    }

                } else {
                    polygonTemplate.textInfos.get(selectedTextIndex).Font = fontItems.get(position).getDescription();
                }
                fontAdapter.notifyDataSetChanged();
            }
        });
        sizeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // DefaultSize takes the option's computed preview height from refreshListItems,
                // not a raw font size. updateSelectedItems later finds it again by exact float
                // equality.
                polygonTemplate.textInfos.get(selectedTextIndex).DefaultSize = sizeItems.get(position).getWidth();
                if (inputListener != null)inputListener.onSizeChanged(polygonTemplate.textInfos.get(selectedTextIndex).DefaultSize);
                if (selectedSizeIndex != -1) sizeItems.get(selectedSizeIndex).setEnabled(false);
                selectedSizeIndex = position;
                sizeAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first; the branches below then react to whichever
        // control was tapped.
        super.onClick(view);
        if (view == saveButton) {
            if (inputListener != null)
                inputListener.onStart();
        } else if (view == deleteButton || view == deleteContainer) {
            // When the field still holds the text passed to setSourceText, it is cleared without
            // asking. Any other content needs confirmation in a dialog before everything is
            // cleared.
            if (getTextString().equals(currentTitle)) {
                inputEdit.setText("");
                setDeleteVisible(View.GONE);
            } else {
                AlertDialog dialog = new AlertDialog(getContext());
                dialog.setMessage("是否清除所有文字？");
                dialog.setStyle(1);
                dialog.addButton("取消", null);
                dialog.addButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        inputEdit.setText("");
                        setDeleteVisible(View.GONE);
                    }
                });
                dialog.show();
            }
        } else if (view == showButton) {
            PLog.verbose("text", "onClick v == mText ");
            TongJi.trackEvent("拼图制作/进入编辑文字/点击修改样式按钮");
            // Switching to style editing turns typing off, swaps the show button for the input
            // button, calls onFinish and reveals the tab bar and lists.
            enabled = false;
            setTextVisible(View.GONE);
            setInputVisible(View.VISIBLE);
            if (inputListener != null)
                inputListener.onFinish();
            setListVisible(View.VISIBLE);
        } else if (view == inputButton) {
            // Going back to typing restores the field from text, selects all of it and calls
            // onCancel.
            enabled = false;
            inputEdit.setText(text);
            focusAndSelectText();
            setTextVisible(View.VISIBLE);
            setInputVisible(View.GONE);
            if (inputListener != null)
                inputListener.onCancel();
            // Typing is re-enabled only after one second, so the field ignores input for that
            // moment after the switch.
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    enabled = true;
                }
            }, 1000);
        } else if (view == inputEdit) {
            enabled = true;
        } else if (view == fontIcon || view == fontText || view == fontLayout) {
            TongJi.trackEvent("首页/模板/编辑文字/修改文字样式/字体");
            fontList.setVisibility(View.VISIBLE);
            sizeList.setVisibility(View.GONE);
            colorBar.setVisibility(View.GONE);
            fontIcon.setImageResource(R.drawable.text_font_hover);
            colorIcon.setImageResource(R.drawable.text_color);
            sizeIcon.setImageResource(R.drawable.text_size);
            fontText.setTextColor(Color.argb(100, 255, 255, 255));
            colorText.setTextColor(Color.argb(255, 255, 255, 255));
            sizeText.setTextColor(Color.argb(255, 255, 255, 255));
        } else if (view == colorIcon || view == colorText || view == colorLayout) {
            TongJi.trackEvent("首页/模板/编辑文字/修改文字样式/颜色");
            fontList.setVisibility(View.GONE);
            sizeList.setVisibility(View.GONE);
            colorBar.setVisibility(View.VISIBLE);
            fontIcon.setImageResource(R.drawable.text_font);
            colorIcon.setImageResource(R.drawable.text_color_hover);
            sizeIcon.setImageResource(R.drawable.text_size);
            fontText.setTextColor(Color.argb(255, 255, 255, 255));
            colorText.setTextColor(Color.argb(100, 255, 255, 255));
            sizeText.setTextColor(Color.argb(255, 255, 255, 255));
        } else if (view == sizeIcon || view == sizeText || view == sizeLayout) {
            TongJi.trackEvent("首页/模板/编辑文字/修改文字样式/字号");
            fontList.setVisibility(View.GONE);
            sizeList.setVisibility(View.VISIBLE);
            colorBar.setVisibility(View.GONE);
            fontIcon.setImageResource(R.drawable.text_font);
            colorIcon.setImageResource(R.drawable.text_color);
            sizeIcon.setImageResource(R.drawable.text_size_hover);
            fontText.setTextColor(Color.argb(255, 255, 255, 255));
            colorText.setTextColor(Color.argb(255, 255, 255, 255));
            sizeText.setTextColor(Color.argb(100, 255, 255, 255));
        }
    }

    /** Opens the field for typing (as a tap on it does). */
    public void startEdit() {
        enabled = true;
    }

    /** Leaves editing: the field takes no typing until the next startEdit. */
    public void clearState() {
        enabled = false;
    }

    public String getTextString() {
        return inputEdit.getText().toString();
    }

    /**
     * Stores the reference text that the delete branch compares against to decide whether to clear
     * without confirmation.
     */
    public void setSourceText(String text) {
        currentTitle = text;
    }

    public void setDeleteVisible(int visible) {
        deleteButton.setVisibility(visible);
    }

    public void setListVisible(int visible) {
        tabBar.setVisibility(visible);
        listContainer.setVisibility(visible);
        bottomLine.setVisibility(visible);
    }

    public void setTextVisible(int visible) {
        showButton.setVisibility(visible);
    }

    public void setInputVisible(int visible) {
        inputButton.setVisibility(visible);
    }

    public void focusAndSelectText() {
        this.inputEdit.requestFocus();
        this.inputEdit.selectAll();
    }

    /**
     * The position must lie between 0 and the current text length, or EditText throws
     * IndexOutOfBoundsException.
     */
    public void setCursor(int pos) {
        inputEdit.setSelection(pos);
    }

    public void setOnInputListener(OnInputListener listener) {
        inputListener = listener;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        return super.dispatchKeyEventPreIme(event);
    }

    public void setTemplate(PolygonTemplate polygonTemplate) {
        this.polygonTemplate = polygonTemplate;
    }

    public void setSelectIndex(int selectedTextIndex) {
        this.selectedTextIndex = selectedTextIndex;
    }

    /**
     * The arguments only decide which branch runs. The sizes are read from the template stored by
     * setTemplate at selectedTextIndex.
     */
    public void refreshListItems(PolygonTemplate polygonTemplate, Rect mWaterRect) {
        if (polygonTemplate != null && mWaterRect != null) {
            int maxFontSize = this.polygonTemplate.textInfos.get(selectedTextIndex).MaxFontSize;
            int minFontSize = this.polygonTemplate.textInfos.get(selectedTextIndex).MinFontSize;

            // Integer division splits the font range into quarters. For min 20 and max 60, range
            // is 10 and the options are built from 20, 30, 40, 60 and 60*120/100 = 72. The point
            // at min + 3*range is replaced by max, and the last option is 20% above max.
            int range = (maxFontSize - minFontSize) / 4;

            // The entry's LayoutHeight is the divisor for every option in computeItemHeight.
            // textWidth is read here but not used below.
            int width = this.polygonTemplate.textInfos.get(selectedTextIndex).LayoutHeight;
            int textWidth = this.polygonTemplate.textInfos.get(selectedTextIndex).LayoutWidth;

            ListItemInfo info = null;
            // Each old item has its checked flag, preview, icon and image cleared before the list
            // is emptied. Both branches do this, so the list is always rebuilt from empty.
            for (int i = 0; i < sizeItems.size(); i++) {
                info = sizeItems.get(i);
                info.setChecked(false);
                info.setPreview((TemplatePreview) null);
                info.setIcon(null);
                info.setImage(null);
            }
            sizeItems.clear();

            setListItemIndoSize(computeItemHeight(minFontSize, mWaterRect, width));
            setListItemIndoSize(computeItemHeight(minFontSize + range, mWaterRect, width));
            setListItemIndoSize(computeItemHeight(minFontSize + 2 * range, mWaterRect, width));
            setListItemIndoSize(computeItemHeight(maxFontSize, mWaterRect, width));
            setListItemIndoSize(computeItemHeight(maxFontSize * 120 / 100, mWaterRect, width));

        } else {
            for (int i = 0; i < sizeItems.size(); i++) {
                ListItemInfo info = sizeItems.get(i);
                info.setChecked(false);
                info.setPreview((TemplatePreview) null);
                info.setIcon(null);
                info.setImage(null);
            }
            sizeItems.clear();

        }

        if (sizeAdapter != null)
            sizeAdapter.notifyDataSetChanged();
    }

    /**
     * Scales a font size by the ratio of the watermark rect's height to the layout height. For
     * size 30, layout 60 and a rect 400 tall, the result is 0.5 * 400 = 200. The division is done
     * in float, so a layout height of 0 gives Infinity, or NaN when the size is also 0.
     */
    private float computeItemHeight(int defaultFontSize, Rect mWaterRect, int width) {
        return (defaultFontSize * 1f / width) * mWaterRect.height();
    }

    public void setBackgroundBitmap(Bitmap bitmap, Bitmap sourceBitmap) {

        // The default background resource is used when the bitmap is null, recycled, or cannot be
        // turned into a drawable.
        if (bitmap != null && !bitmap.isRecycled()) {
            Drawable drawable = Utils.bitmapToDrawable(bitmap);

            if (drawable != null) {
                this.bottomPanel.setBackgroundDrawable(drawable);
            } else {
                this.bottomPanel.setBackgroundResource(R.drawable.uichooseeffectviewbg);
            }

        } else {
            this.bottomPanel.setBackgroundResource(R.drawable.uichooseeffectviewbg);
        }
        // sourceBitmap is stored in every case, even when it is null.
        this.sourceBitmap = sourceBitmap;
    }

    public void updateSelectedItems(PolygonTemplate polygonTemplate, Rect mWaterRect) {
        // Selection indices are reset to -1 so that an entry with no match leaves nothing
        // selected. Every font and size row is disabled before the matches are searched.
        if (this.polygonTemplate != null && this.polygonTemplate.textInfos != null && this.polygonTemplate.textInfos.get(selectedTextIndex) != null) {
            selectedFontIndex = -1;
            selectedSizeIndex = -1;

            int width = this.polygonTemplate.textInfos.get(selectedTextIndex).LayoutHeight;
            for (int i = 0; i < fontItems.size(); i++) {
                fontItems.get(i).setEnabled(false);
            }
            for (int i = 0; i < sizeItems.size(); i++) {
                sizeItems.get(i).setEnabled(false);
            }
            // Fonts match by case-insensitive name and the loop does not break, so with duplicate
            // names the last match wins.
            for (int i = 0; i < fontItems.size(); i++) {
                if (this.polygonTemplate.textInfos.get(selectedTextIndex).Font.equalsIgnoreCase(fontItems.get(i).getDescription())) {
                    selectedFontIndex = i;
                }
            }
            for (int i = 0; i < sizeItems.size(); i++) {
                // A DefaultSize of -1 means no size was chosen, so the option computed from
                // MaxFontSize is marked instead. Sizes are compared with exact float equality
                // against the heights stored by refreshListItems.
                if (this.polygonTemplate.textInfos.get(selectedTextIndex).DefaultSize == -1) {
                    if (computeItemHeight(this.polygonTemplate.textInfos.get(selectedTextIndex).MaxFontSize, mWaterRect, width) == sizeItems
                            .get(i).getWidth())
                        selectedSizeIndex = i;
                } else {
                    if (this.polygonTemplate.textInfos.get(selectedTextIndex).DefaultSize == sizeItems.get(i).getWidth())
                        selectedSizeIndex = i;
                }
            }

            // The previously highlighted colour button goes back to its normal icon before the new
            // match is searched. If no colour matches, nothing is highlighted and the old index is
            // kept.
            if (selectedColorButton != null && selectedColorIndex != -1)
                selectedColorButton.setRes(colorIconRes[selectedColorIndex]);
            // Colours match by case-insensitive value and stop at the first hit. A null FontColor
            // matches none.
            for (int i = 0; i < colorValues.length; i++) {
                if (this.polygonTemplate.textInfos.get(selectedTextIndex).FontColor != null && this.polygonTemplate.textInfos.get(selectedTextIndex).FontColor
                        .equalsIgnoreCase(colorValues[i])) {
                    if (colorButtons != null) {
                        colorButtons.get(i).setRes(colorHoverRes[i]);
                        selectedColorButton = colorButtons.get(i);
                        selectedColorIndex = i;
                    }
                    break;
                }
            }
            fontAdapter.notifyDataSetChanged();
            sizeAdapter.notifyDataSetChanged();
        }

    }

}
