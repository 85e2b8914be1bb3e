/*
 * Builds a full-screen signature editor: a SignaturePad sits over an optional background bitmap,
 * with back, save, eraser, history and color controls around it. A bottom panel shows either a
 * 12-swatch color grid or a horizontally scrolling HistoryPanel. All control clicks go through one
 * shared click listener. Opening the panel hides the controls behind a full-screen overlay, and
 * closing it restores them once the slide-out animation ends. Saving writes the pad to a
 * timestamped file, reports the path or null to OnSinatureFinishListener, frees bitmaps and then
 * calls MainActivity.instance.onBackPressed().
 */
package cn.garmevio.pageSignature;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.transitions.SlibTransAnimation;
import cn.garmevio.ui.ElasticHorizontalScrollView;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.CircleButtonV2;

import java.util.ArrayList;

public class SignaturePage extends RelativeLayout implements IPage {
    private Context context;
    /**
     * Stays null until setOnSinatureFinishListener is called, and release() nulls it again, so
     * every callback after release is skipped by the null checks.
     */
    private OnSinatureFinishListener finishListener = null;
    private Bitmap backgroundBitmap;
    private RelativeLayout backLayout;
    private RelativeLayout sureLayout;
    private RelativeLayout eraserLayout;
    private RelativeLayout historyLayout;
    private RelativeLayout colorLayout;
    private ImageButton backButton;
    private ImageButton sureButton;
    private ImageButton eraserButton;
    private ImageButton historyButton;
    private ImageButton colorButton;
    private FrameLayout overlayLayout;
    /**
     * Set by the save button; handleBack reads it with returned so that it does not send onCancel
     * after the page already finished.
     */
    private boolean saved = false;
    private boolean returned = false;
    private RelativeLayout panelLayout;
    private LinearLayout colorRowOne;
    private LinearLayout colorRowTwo;
    private ImageButton panelBackButton;
    private SignaturePad signaturePad;
    private HistoryPanel historyPanel;
    private ElasticHorizontalScrollView scrollView;
    private LinearLayout colorContainer;
    private CircleButtonV2 currentColorButton;
    private ArrayList<CircleButtonV2> colorButtons;
    /**
     * Index of the checked swatch in paintColors and colorButtons, or -1 for none; buildLayout
     * sets it to a real index before any click can happen.
     */
    private int selectedColorIndex = -1;
    private int pendingColorIndex = -1;

    /**
     * colorResIds, colorHoverResIds and paintColors are parallel arrays: entry i of each describes
     * swatch i, and the button built for it gets id i. A new color needs an entry in all three,
     * and buildLayout only places indices 0 to 11 into its two rows.
     */
    private int[] colorResIds = {
            R.drawable.signature_color_bcbcbc,
            R.drawable.signature_color_44abb4,
            R.drawable.signature_color_c45e6b,
            R.drawable.signature_color_3c6b8c,
            R.drawable.signature_color_0f2446,
            R.drawable.signature_color_000000,
            R.drawable.signature_color_e0d8c2,
            R.drawable.signature_color_bdd8cf,
            R.drawable.signature_color_c26400,
            R.drawable.signature_color_6c3b4c,
            R.drawable.signature_color_5f4239,
            R.drawable.signature_color_ffffff
    };

    private int[] colorHoverResIds = {
            R.drawable.signature_color_bcbcbc_hover,
            R.drawable.signature_color_44abb4_hover,
            R.drawable.signature_color_c45e6b_hover,
            R.drawable.signature_color_3c6b8c_hover,
            R.drawable.signature_color_0f2446_hover,
            R.drawable.signature_color_000000_hover,
            R.drawable.signature_color_e0d8c2_hover,
            R.drawable.signature_color_bdd8cf_hover,
            R.drawable.signature_color_c26400_hover,
            R.drawable.signature_color_6c3b4c_hover,
            R.drawable.signature_color_5f4239_hover,
            R.drawable.signature_color_ffffff_hover
    };

    /**
     * Opaque ARGB paint values; buildLayout compares them with signaturePad.getPaintColor() to
     * choose which swatch starts checked.
     */
    private int[] paintColors = {
            0xffbcbcbc,
            0xff44abb4,
            0xffc45e6b,
            0xff3c6b8c,
            0xff0f2446,
            0xff000000,
            0xffe0d8c2,
            0xffbdd8cf,
            0xffc26400,
            0xff6c3b4c,
            0xff5f4239,
            0xffffffff
    };


    /**
     * Handles a swatch tap by checking the tapped button, unchecking the old one and repainting
     * the pad. Example: with index 5 selected, tapping button 2 checks it, unchecks button 5, sets
     * selectedColorIndex to 2 and calls fillWithColor(0xffc45e6b, true). Tapping the swatch that
     * is already selected still calls fillWithColor with the same color.
     */
    private CircleButtonV2.OnCkickInterface colorClickListener = new CircleButtonV2.OnCkickInterface() {
        @Override
        public void onClick(View view, boolean isClick) {
            if (view instanceof CircleButtonV2) {
                CircleButtonV2 cube = (CircleButtonV2) view;
                // The view id doubles as the array index because buildLayout calls setId(i) on
                // each swatch.
                int index = cube.getId();
                if (cube.isChecked() == false || (index == pendingColorIndex)) {
                    cube.setCheck(true);
                    pendingColorIndex = -1;
                }
                // Unchecking the old swatch before selectedColorIndex changes leaves only one
                // swatch checked at a time.
                if (selectedColorIndex != -1 && selectedColorIndex != index) {
                    colorButtons.get(selectedColorIndex).setCheck(false);
                }
                selectedColorIndex = index;
                signaturePad.fillWithColor(paintColors[selectedColorIndex], true);
            }
        }
    };

    /**
     * True while the color grid is the panel content and false while the history strip is.
     * hidePanel's animation end reads it to decide which child to hide, so it must still hold the
     * value that showPanel used.
     */
    private boolean historyMode = false;

    // 控件点击监听
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The eraser clears the pad at once; playEraserAnimation only animates the icon and
            // does not wait for it.
            if (v == eraserLayout) {
                //橡皮擦按钮
                TongJi.trackEvent("添加----编辑签名----橡皮擦");
                playEraserAnimation();
                signaturePad.clear();
            } else if (v == colorLayout) {
                //颜色按钮
                TongJi.trackEvent("添加----编辑签名----签名颜色");
                // Set before showPanel because showPanel's animation-end callback reads it to pick
                // the color grid.
                historyMode = true;
                showPanel();
            } else if (v == historyLayout) {
                //历史按钮
                if (historyPanel.hasHistory()) {
                    TongJi.trackEvent("添加----编辑签名----历史签名");
                    historyMode = false;
                    showPanel();
                }
            } else if (v == backLayout) {
                //返回按钮
                TongJi.trackEvent("添加----编辑签名----返回");
                // Records that onCancel has already fired, so handleBack does not send it again.
                returned = true;
                if (finishListener != null) {
                    finishListener.onCancel();
                }
                // release() frees the pad, history and background bitmaps and drops the listener
                // before the activity navigates back.
                release();
                MainActivity.instance.onBackPressed();
            } else if (v == sureLayout) {
                //完成按钮
                saved = true;
                TongJi.trackEvent("添加----编辑签名----保存签名");
                // History thumbnails are freed before the save; refresh() may reload them below.
                historyPanel.releaseImages();
                // The file name is the current time in milliseconds, so each save gets a new
                // history file.
                String fileName = String.valueOf(System.currentTimeMillis());
                boolean success = signaturePad.saveToFile("PocoJane/appdata/signature/history/", fileName, false);
                if (success) {
                    String path = signaturePad.getSavePicPath();
                    notifyFinished(path);
                    // History is reloaded, and the history button set to full opacity, only when
                    // the pad reports a change.
                    if (signaturePad.isModified()) {
                        historyPanel.refresh();
                        historyLayout.setAlpha(1.0f);
                    }
                    historyMode = false;
                } else {
                    // A null path tells the listener that the save failed.
                    notifyFinished(null);
                }
                release();
                MainActivity.instance.onBackPressed();
            } else if (v == overlayLayout || v == panelBackButton) {
                //遮罩或面板返回按钮
                hidePanel();
            }
        }
    };

    // 控件触摸监听
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        // The eraser layout has no touch listener, so only the color, history, back and save
        // buttons dim.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Taps dim the button to 0.5 while pressed and restore it on release or cancel.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (v == colorLayout) {
                    colorLayout.setAlpha(0.5f);
                } else if (v == historyLayout) {
                    historyLayout.setAlpha(0.5f);
                } else if (v == backLayout) {
                    backLayout.setAlpha(0.5f);
                } else if (v == sureLayout) {
                    sureLayout.setAlpha(0.5f);
                }
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (v == colorLayout) {
                    colorLayout.setAlpha(1f);
                } else if (v == historyLayout) {
                    // On release the history button goes back to 1 only if history exists, and
                    // otherwise to its disabled 0.4 level.
                    if (historyPanel.hasHistory()) {
                        historyLayout.setAlpha(1f);
                    } else {
                        historyLayout.setAlpha(0.4f);
                    }
                } else if (v == backLayout) {
                    backLayout.setAlpha(1f);
                } else if (v == sureLayout) {
                    sureLayout.setAlpha(1f);
                }
            }

            // Returning false leaves the event unconsumed, so the layout's click listener still
            // receives the tap.
            return false;
        }
    };

    /**
     * @param context  上下文
     * @param bp       背景图片
     * @param filePath 背景透明图路径
     */
    public SignaturePage(Context context, Bitmap bp, String filePath) {
        // The layout is built at once in the constructor, and bp may be null.
        super(context);
        TongJi.trackEvent("添加----点击编辑签名");
        this.context = context;
        this.backgroundBitmap = bp;
        buildLayout(filePath);
    }

    /**
     * 创建控件
     *
     * @param filePath 背景透明图路径
     */
    private void buildLayout(String filePath) {
        // With a null bitmap the page keeps its default background.
        if (backgroundBitmap != null) {
            setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
        }

        // The pad is added first, so it lies below every control and the overlay in drawing order.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        signaturePad = new SignaturePad(context, filePath);
        addView(signaturePad, params);

        // 返回
        params = new LayoutParams(Utils.scaleSize(96), Utils.scaleSize(84));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        backLayout = new RelativeLayout(context);
        addView(backLayout, params);
        backLayout.setOnClickListener(clickListener);
        backLayout.setOnTouchListener(touchListener);

        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        backButton = new ImageButton(context);
        backLayout.addView(backButton, params);
        backButton.setBackgroundResource(R.drawable.signature_back);
        // The inner buttons are made non-clickable so that taps fall through to the parent layout,
        // which holds the click and touch listeners.
        backButton.setClickable(false);

        // 完成
        params = new LayoutParams(Utils.scaleSize(84), Utils.scaleSize(124));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        sureLayout = new RelativeLayout(context);
        addView(sureLayout, params);
        sureLayout.setOnClickListener(clickListener);
        sureLayout.setOnTouchListener(touchListener);

        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        sureButton = new ImageButton(context);
        sureLayout.addView(sureButton, params);
        sureButton.setBackgroundResource(R.drawable.signature_sure);
        sureButton.setClickable(false);

        // 擦除
        params = new LayoutParams(Utils.scaleSize(143), Utils.scaleSize(113));
        params.topMargin = Utils.scaleSize(16);
        // The negative left margin pushes the eraser partly off the left edge; playEraserAnimation
        // slides it right briefly.
        params.leftMargin = Utils.scaleSize(-50);
        eraserLayout = new RelativeLayout(context);
        addView(eraserLayout, params);
        eraserLayout.setOnClickListener(clickListener);

        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        eraserButton = new ImageButton(context);
        eraserLayout.addView(eraserButton, params);
        eraserButton.setBackgroundResource(R.drawable.signature_eraser_no_select);
        eraserButton.setClickable(false);

        // 历史
        params = new LayoutParams(Utils.scaleSize(106), Utils.scaleSize(126));
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.bottomMargin = Utils.scaleSize(23);
        historyLayout = new RelativeLayout(context);
        addView(historyLayout, params);
        historyLayout.setOnClickListener(clickListener);
        historyLayout.setOnTouchListener(touchListener);
        // The id 1001 lets the color button be placed above the history button through the ABOVE
        // rule below.
        historyLayout.setId(1001);
        // The history button starts dimmed and goes to full opacity at the end of buildLayout if
        // history exists.
        historyLayout.setAlpha(0.4f);    // 透明度

        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        historyButton = new ImageButton(context);
        historyLayout.addView(historyButton, params);
        historyButton.setBackgroundResource(R.drawable.signature_history);
        historyButton.setClickable(false);

        // 颜色
        params = new LayoutParams(Utils.scaleSize(106), Utils.scaleSize(120));
        params.addRule(RelativeLayout.ABOVE, 1001);
        params.bottomMargin = Utils.scaleSize(21);
        colorLayout = new RelativeLayout(context);
        addView(colorLayout, params);
        colorLayout.setOnClickListener(clickListener);
        colorLayout.setOnTouchListener(touchListener);

        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        colorButton = new ImageButton(context);
        colorLayout.addView(colorButton, params);
        colorButton.setBackgroundResource(R.drawable.signature_color);
        colorButton.setClickable(false);

        // The overlay is added last, so it covers the pad and all controls while shown; a tap on
        // it closes the panel.
        overlayLayout = new FrameLayout(getContext());
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        overlayLayout.setVisibility(View.GONE);
        overlayLayout.setOnClickListener(clickListener);
        addView(overlayLayout, flp);

        flp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.BOTTOM;
        panelLayout = new RelativeLayout(context);
        overlayLayout.addView(panelLayout, flp);
        panelLayout.setBackgroundColor(0xff715f5f);
        panelLayout.setVisibility(View.GONE);
        // Giving the panel its own click listener stops taps inside it from reaching the overlay
        // and closing the panel; they only reset the history panel's state.
        panelLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                historyPanel.resetState();
            }
        });

        params = new LayoutParams(Utils.scaleSize(80), Utils.scaleSize(80));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        panelBackButton = new ImageButton(context);
        panelLayout.addView(panelBackButton, params);
        panelBackButton.setBackgroundResource(R.drawable.signature_back);
        // The id 1002 anchors both the color grid and the history scroll view directly below the
        // panel's back button.
        panelBackButton.setId(1002);
        panelBackButton.setOnClickListener(clickListener);

        LayoutParams rlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.BELOW, 1002);
        rlp.topMargin = Utils.scaleSize(43);
        colorContainer = new LinearLayout(context);
        panelLayout.addView(colorContainer, rlp);
        colorContainer.setOrientation(LinearLayout.VERTICAL);
        colorContainer.setVisibility(View.GONE);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        colorRowOne = new LinearLayout(context);
        colorContainer.addView(colorRowOne, lp);
        colorRowOne.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, unlike the Utils.scaleSize values used elsewhere.
        lp2.topMargin = 10;
        lp2.bottomMargin = 43;
        lp2.gravity = Gravity.CENTER_HORIZONTAL;
        colorRowTwo = new LinearLayout(context);
        colorContainer.addView(colorRowTwo, lp2);
        colorRowTwo.setOrientation(LinearLayout.HORIZONTAL);

        // Each swatch gets a width of (screen width minus 18) / 6 pixels, for example (1080 - 18)
        // / 6 = 177 on a 1080-pixel screen, and weight 1 spreads six swatches across each row.
        LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams((int) ((Utils.getScreenWidth() - 2 * 9) / 6f), LayoutParams.WRAP_CONTENT);
        btnLp.gravity = Gravity.CENTER;
        btnLp.weight = 1f;
        colorButtons = new ArrayList<>();
        for (int i = 0; i < colorResIds.length; i++) {
            currentColorButton = new CircleButtonV2(context, colorResIds[i], colorHoverResIds[i]);
            currentColorButton.setId(i);
            colorButtons.add(currentColorButton);
            // Indices 0 to 5 fill the first row and 6 to 11 fill the second.
            if (i >= 0 && i < 6) {
                colorRowOne.addView(currentColorButton, btnLp);
            } else if (i >= 0 && i < 12) {
                colorRowTwo.addView(currentColorButton, btnLp);
            }
            currentColorButton.setOnclickInterface(colorClickListener);
        }


        // 默认颜色
        selectedColorIndex = 5;
        for (int i = 0; i < paintColors.length; i++) {
            if (signaturePad.getPaintColor() == paintColors[i]) {
                selectedColorIndex = i;
                break;
            }
        }
        colorButtons.get(selectedColorIndex).setCheck(true);

        rlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The history strip uses the same anchor as the color grid; only one of the two is shown
        // at a time, chosen by historyMode.
        rlp.setMargins(Utils.scaleSize(5), Utils.scaleSize(51), Utils.scaleSize(5), 0);
        rlp.addRule(RelativeLayout.BELOW, 1002);
        scrollView = new ElasticHorizontalScrollView(context);
        panelLayout.addView(scrollView, rlp);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scrollView.setVisibility(View.GONE);

        rlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        historyPanel = new HistoryPanel(context, this);
        scrollView.addView(historyPanel, rlp);
        // setInnerView is given the same HistoryPanel that was just added as the scroll view's
        // child.
        scrollView.setInnerView(historyPanel);
        // Brings the history button from its 0.4 starting alpha to full opacity when stored
        // signatures already exist.
        if (historyPanel.hasHistory()) {
            historyLayout.setAlpha(1f);
        }
    }

    /**
     * 隐藏控件
     */
    private void hideControls() {
        // showPanel calls this so that no control stays tappable above the overlay while the panel
        // is open.
        backLayout.setVisibility(View.GONE);
        sureLayout.setVisibility(View.GONE);
        eraserLayout.setVisibility(View.GONE);
        historyLayout.setVisibility(View.GONE);
        colorLayout.setVisibility(View.GONE);
    }

    /**
     * 显示控件
     */
    private void showControls() {
        backLayout.setVisibility(View.VISIBLE);
        sureLayout.setVisibility(View.VISIBLE);
        eraserLayout.setVisibility(View.VISIBLE);
        historyLayout.setVisibility(View.VISIBLE);
        colorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 橡皮擦动画
     */
    private void playEraserAnimation() {
        // The selected icon is shown only while the slide runs; the animation-end callback puts
        // back the unselected icon.
        eraserButton.setBackgroundResource(R.drawable.signature_eraser_select);

        AnimationSet animationSet = new AnimationSet(true);
        //图标平移动画
        float delta = 0.406f;
        // Moves eraserLayout right by 0.406 of its own width over 100 ms. Because fillAfter is
        // false, it snaps back to the margin-offset position at the end.
        Animation translateAnimate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                delta, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        translateAnimate.setDuration(100);
        translateAnimate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                eraserButton.setBackgroundResource(R.drawable.signature_eraser_no_select);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        animationSet.addAnimation(translateAnimate);
        animationSet.setFillAfter(false);
        eraserLayout.startAnimation(animationSet);
    }

    /**
     * 隐藏面板
     */
    private void hidePanel() {
        // Does nothing unless the panel is visible. Otherwise it animates the panel out, and only
        // when the animation ends hides the content that historyMode names, the panel and the
        // overlay, resets the history panel, dims the history button if history is now empty and
        // shows the controls again.
        if (panelLayout.getVisibility() == View.VISIBLE) {
            SlibTransAnimation.hideAnimation(panelLayout, 100l, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (historyMode) {
                        colorContainer.setVisibility(View.GONE);
                    } else {
                        scrollView.setVisibility(View.GONE);
                    }
                    panelLayout.setVisibility(View.GONE);
                    overlayLayout.setVisibility(View.GONE);

                    historyPanel.resetState();
                    if (!historyPanel.hasHistory()) {
                        historyLayout.setAlpha(0.4f);
                    }
                    showControls();
                }
            });
        }
    }

    /**
     * 显示面板
     */
    private void showPanel() {
        // Controls are hidden and the overlay shown at once; the panel content becomes visible
        // only when the slide-in ends. If the panel is already visible, no animation runs.
        hideControls();
        overlayLayout.setVisibility(View.VISIBLE);
        if (panelLayout.getVisibility() == View.GONE) {
            SlibTransAnimation.showAnimation(panelLayout, 100l, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    panelLayout.setVisibility(View.VISIBLE);
                    if (historyMode) {
                        colorContainer.setVisibility(View.VISIBLE);
                    } else {
                        scrollView.setVisibility(View.VISIBLE);
                        // Posting defers the scroll until the newly visible scroll view has been
                        // laid out. It then scrolls to the right end: for example, a 1500-pixel
                        // history panel in a 1000-pixel view scrolls to x = 500.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.smoothScrollTo(historyPanel.getWidth() - scrollView.getWidth(), 0);
                            }
                        });
                    }
                }
            });
        }
    }


    /**
     * 通知保存结果
     *
     * @param path -成功返回图路径；失败返回null
     */
    public void notifyFinished(String path) {
        // Sends the result only if a listener is still set, so a call after release() reports
        // nothing.
        if (finishListener != null) {
            finishListener.onSaved(path);
        }
    }

    /**
     * 释放内存
     */
    public void release() {
        // The background bitmap is recycled only if it has not been recycled already, and is then
        // nulled, so a second release() skips it. Nulling the listener silences later
        // notifyFinished and handleBack calls.
        signaturePad.releaseBitmap();
        historyPanel.releaseImages();
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        finishListener = null;
    }

    @Override
    public void onClose() {
    }

    /**
     * 设置保存监听
     */
    public void setOnSinatureFinishListener(OnSinatureFinishListener listener) {
        this.finishListener = listener;
    }

    /**
     * Like the other activity callbacks here, this does nothing and returns false.
     */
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
    public boolean handleBack() {
        // Sends onCancel only when the page was neither saved nor left through its back button and
        // a listener is still set; it returns false in every case.
        if (!saved && !returned && finishListener != null) {
            finishListener.onCancel();
        }
        return false;
    }

    @Override
    public void onRestore() {

    }

    /**
     * onCancel is called when the user leaves without saving, and onSaved receives the saved file
     * path or null when saving failed.
     */
    public interface OnSinatureFinishListener {
        void onCancel();

        void onSaved(String path);
    }
}
