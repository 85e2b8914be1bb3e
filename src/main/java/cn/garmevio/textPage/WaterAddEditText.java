/*
 * Implements a text-editing panel on top of BaseWaterAddEditText, with an input field, a tab bar
 * that swaps between font, size and color choosers, and a bottom panel with a settable background.
 * Clicks on the font and size lists, and calls to applyTextInfo, keep one selected index per list.
 * Each change disables the previous item and refreshes that list's adapter. Choices go out through
 * the OnInputListener given to setOnInputListener. onClick switches the panel between the text
 * view (showButton) and the input view (inputButton), and toggles the enabled flag around those
 * switches.
 */
package cn.garmevio.textPage;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.garmevio.jane.R;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.ui.UIAlertViewDialog;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.AlertDialog;
import cn.garmevio.widget.CircleButtonV2;

import java.util.ArrayList;

public class WaterAddEditText extends BaseWaterAddEditText {
    protected ArrayList<CircleButtonV2> circleButtons;
    /**
     * Computed once per instance from the screen width; on a 720-pixel-wide screen this is
     * (int)63.36 = 63.
     */
    private int circleSize = (int) (Utils.getScreenW() * 0.088);

    public WaterAddEditText(Context context) {
        super(context);
        // Only an exact 480x800 screen overrides the list height. For example, (int)(800 * 0.514)
        // = 411, minus barHeight.
        if (Utils.screenWidth == 480 && Utils.screenHeight == 800) {
            listHeight = (int) (Utils.screenHeight * 0.514) - barHeight;
        }
        // Adds ten size entries with widths 7 * i + 10, so 17, 24, 31 and so on up to 80; the list
        // position of a width is i - 1.
        for (int i = 1; i <= 10; i++) {
            tempItem = new ListItemInfo();
            tempItem.setWidth(7 * i + 10);
            sizeItems.add(tempItem);
        }
    }

    /**
     * The bottom panel is one pixel taller than the tab bar plus the list. For example, height 300
     * with barHeight 50 gives a panel of 351 and a list container of 300.
     */
    public void setListFrameHeight(int height) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, barHeight + height + 1);
        bottomPanel.setLayoutParams(params);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height);
        listContainer.setLayoutParams(params1);
    }

    @Override
    public void initSubclass() {
        // A font click reports the font's description through onTextConfirmed and moves the
        // selection. Whether it can do so right away depends on the item's preview: whether it
        // needs a download and whether a local resource exists.
        fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                boolean fontsResDonLoad = false;// 判断本地资源是否存在的的变量
                // A non-null mFontsResDonLoad on the preview counts as a local resource being
                // present; with no preview the flag stays false.
                if (fontItems.get(position).getPreview() != null) {
                    fontsResDonLoad = fontItems.get(position).getPreview().mFontsResDonLoad != null ? true : false;
                }

                // The edited flag is overwritten from the preview's need-download state on every
                // click, before the selection test below reads it.
                if (fontItems.get(position).getPreview() != null) {
                    fontItems.get(position).setEdited(fontItems.get(position).getPreview().getNeedDown());
                }
                // The selection moves only when the font neither needs a download nor has a local
                // resource flagged. Otherwise selectedFontIndex stays where it was.
                if (!fontItems.get(position).isEdited() && !fontsResDonLoad) {
                    if (fontItems.get(position).isLocked()) {
                        inputListener.onKeyboardVisibility(true);
                    } else {
                        inputListener.onKeyboardVisibility(false);
                    }

                    if (inputListener != null) {
                        inputListener.onTextConfirmed(fontItems.get(position).getDescription(), false);
                    }

                    // Clearing the old item's enabled flag first keeps at most one font marked; -1
                    // means nothing is selected yet.
                    if (selectedFontIndex != -1) {
                        fontItems.get(selectedFontIndex).setEnabled(false);
                    }

                    selectedFontIndex = position;
                }
                // A locked font that needs a download and has no local resource only prompts.
                // Confirming records waitingIndex and waitingDownload and refreshes the adapter;
                // this handler starts no download itself.
                if (fontItems.get(position).isLocked()) {
                    //需要下载且本地还没有资源时，提示下载
                    if (fontItems.get(position).getPreview().getNeedDown() && !fontsResDonLoad) {
                        // With no network, the only feedback is a long toast and the selection is
                        // left unchanged.
                        if (!NetWorkUtils.isNetworkAvailable(getContext())) {
                            Toast.makeText(getContext(), "无网络连接！", Toast.LENGTH_LONG).show();
                        } else {
                            new UIAlertViewDialog(getContext()).setMessage("免费下载此字体？").setNegativeButton("取消", new DialogInterface.OnClickListener() {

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
                                    fontAdapter.notifyDataSetChanged();
                                }
                            }).build().showDialog();
                        }
                    } else {
                        if (!fontsResDonLoad) {
                            inputListener.onTextConfirmed(fontItems.get(position).getDescription(), false);
                        }
                    }
                } else {
                    inputListener.onTextConfirmed(fontItems.get(position).getDescription(), false);
                }

                // Runs on every click path, including the ones that only show a toast or a dialog.
                fontAdapter.notifyDataSetChanged();
            }
        });

        // Reports the width of the chosen entry as the new size; position 2 sends 7 * 3 + 10 = 31.
        // It then moves the selection in the same way as the font list.
        sizeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                if (inputListener != null) {
                    inputListener.onSizeChanged(sizeItems.get(position).getWidth());
                }

                if (selectedSizeIndex != -1) {
                    sizeItems.get(selectedSizeIndex).setEnabled(false);
                }

                selectedSizeIndex = position;
                sizeAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, so every branch below runs after it.
        super.onClick(v);
        if (v == saveButton) {
            if (inputListener != null) {
                inputListener.onStart();
            }
        } else if (v == deleteButton || v == deleteContainer) {
            // When the field holds exactly this fixed literal, it is cleared at once; any other
            // text needs the confirmation dialog.
            if (getTextString().equals("你好·时光")) {
                inputEdit.setText("");
                setDeleteVisible(View.GONE);
            } else {
                // Style 1 with a null cancel listener leaves the text unchanged. Only the confirm
                // button clears it and hides the delete button.
                AlertDialog dialog = new AlertDialog(getContext());
                dialog.setMessage("是否清除所有文字？");
                dialog.setStyle(1);
                dialog.addButton("取消", null);
                dialog.addButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        inputEdit.setText("");
                        setDeleteVisible(View.GONE);
                    }
                });
                dialog.show();
            }
        } else if (v == showButton) {
            TongJi.trackEvent("拼图制作/进入编辑文字/点击修改样式按钮");
            // Switches to style editing: showButton is hidden, inputButton is shown, the listener
            // is told onFinish, and the tab bar and lists become visible.
            enabled = false;
            setTextVisible(View.GONE);
            setInputVisible(View.VISIBLE);

            if (inputListener != null) {
                inputListener.onFinish();
            }

            setListVisible(View.VISIBLE);
        } else if (v == inputButton) {
            // Goes back to typing. The stored text is restored and selected, and enabled stays
            // false for 1000 ms. The delayed runnable then sets it true.
            inputEdit.setText(text);
            enabled = false;
            focusEditText();
            setTextVisible(View.VISIBLE);
            setInputVisible(View.GONE);

            if (inputListener != null) {
                inputListener.onCancel();
            }

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    enabled = true;
                }
            }, 1000);
        } else if (v == fontIcon || v == fontText || v == fontLayout) {
            // Each of the three tab branches shows one chooser, hides the other two, and gives
            // only the active tab its hover icon.
            TongJi.trackEvent("首页/模板/编辑文字/修改文字样式/字体");
            fontList.setVisibility(View.VISIBLE);
            sizeList.setVisibility(View.GONE);
            colorBar.setVisibility(View.GONE);
            fontIcon.setImageResource(R.drawable.text_font_hover);
            colorIcon.setImageResource(R.drawable.text_color);
            sizeIcon.setImageResource(R.drawable.text_size);

            // An alpha of 100 instead of 255 dims the active tab's label, which marks the current
            // tab.
            fontText.setTextColor(Color.argb(100, 255, 255, 255));
            colorText.setTextColor(Color.argb(255, 255, 255, 255));
            sizeText.setTextColor(Color.argb(255, 255, 255, 255));
        } else if (v == colorIcon || v == colorText || v == colorLayout) {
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
        } else if (v == sizeIcon || v == sizeText || v == sizeLayout) {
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
        } else if (v == inputEdit) {
            // A direct tap on the input field sets enabled at once, without the one-second wait
            // used by inputButton.
            enabled = true;
        }
    }

    public String getTextString() {
        return inputEdit.getText().toString();
    }

    public void setSourceText(String title) {
        currentTitle = title;
    }

    public EditText getEditText() {
        return inputEdit;
    }

    public void reset(){

    }

    public void setDeleteVisible(int visibility) {
        deleteButton.setVisibility(visibility);
    }

    public void setListVisible(int visibility) {
        tabBar.setVisibility(visibility);
        listContainer.setVisibility(visibility);
        bottomLine.setVisibility(visibility);
    }

    public void setTextVisible(int visibility) {
        showButton.setVisibility(visibility);
    }

    public void setInputVisible(int visibility) {
        inputButton.setVisibility(visibility);
    }

    public void focusEditText() {
        inputEdit.requestFocus();
        inputEdit.selectAll();
    }

    public void setCursor(int pos) {
        inputEdit.setSelection(pos);

    }

    public void setOnInputListener(OnInputListener listener) {
        inputListener = listener;
    }

    /**
     * A null or recycled bitmap falls back to the default background resource. source is stored in
     * either case.
     */
    public void setBackgroundImage(Bitmap bmp, Bitmap source) {
        if (bmp != null && !bmp.isRecycled()) {
            bottomPanel.setBackgroundDrawable(Utils.toDrawable(bmp));
        } else {
            bottomPanel.setBackgroundResource(R.drawable.uichooseeffectviewbg);
        }
        sourceBitmap = source;
    }

    public void setSelectIndex(int index) {
        selectedTextIndex = index;
    }

    /**
     * Rebuilds every selection from a TextInfo. All flags are cleared and both indexes reset to
     * -1, so a font or size with no match leaves nothing selected.
     */
    public void applyTextInfo(TextInfo info) {
        selectedFontIndex = -1;
        selectedSizeIndex = -1;

        for (int i = 0; i < fontItems.size(); i++) {
            fontItems.get(i).setEnabled(false);
        }

        for (int i = 0; i < sizeItems.size(); i++) {
            sizeItems.get(i).setEnabled(false);
        }

        // The loop does not break, so if two descriptions match case-insensitively, the last one
        // wins.
        for (int i = 0; i < fontItems.size(); i++) {
            if (info.fontName.equalsIgnoreCase(fontItems.get(i).getDescription())) {
                selectedFontIndex = i;
            }
        }

        // Sizes match by exact width; a textSize of 31 selects index 2, while 30 matches nothing.
        for (int i = 0; i < sizeItems.size(); i++) {
            if (info.textSize == sizeItems.get(i).getWidth()) {
                selectedSizeIndex = i;
            }
        }

        // Puts the previously highlighted color button back to its normal icon before a new one is
        // chosen.
        if (selectedColorButton != null && selectedColorIndex != -1) {
            selectedColorButton.setRes(colorIconRes[selectedColorIndex]);
        }

        // The first case-insensitive color match gets the hover icon and becomes the selection. If
        // circleButtons is null or no color matches, selectedColorIndex keeps its old value.
        for (int i = 0; i < colorValues.length; i++) {
            if (info.color.equalsIgnoreCase(colorValues[i])) {
                if (circleButtons != null) {
                    circleButtons.get(i).setRes(colorHoverRes[i]);
                    selectedColorButton = circleButtons.get(i);
                    selectedColorIndex = i;
                    break;
                }
            }
        }

        // Both adapters redraw so the enabled flags reset above are shown.
        fontAdapter.notifyDataSetChanged();
        sizeAdapter.notifyDataSetChanged();
    }

}
