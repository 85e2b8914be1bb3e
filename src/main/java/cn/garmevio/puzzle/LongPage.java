/*
 * Runs the long-image puzzle editor. A LongPuzzlesFrame fills the screen, and a bottom button bar,
 * a per-image control menu, a label edit panel and a slide-up effect panel are stacked over it.
 * Taps reported by the frame's listeners either open overlay pages through MainActivity or drive
 * the frame directly. Effect thumbnails are built by an AsyncTask and handed to the UI thread as
 * messages, while applying an effect runs on a plain Thread whose own completion message clears
 * the shared makeImageThread and makeImageRunnable fields. loadPuzzleData merges caller defaults
 * and remembered card and text state into the template before showing it, saveImageAndFinish
 * renders and saves on a worker thread and reports through Callback, and checkState detaches every
 * listener and frees bitmaps.
 */
package cn.garmevio.puzzle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import cn.garmevio.DraftBox.DraftBoxData;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.cardpage.CardResource;
import cn.garmevio.cardpage.EditBusinessCardPage;
import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jsonBean.EffectItem;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.pageModelList.ThumbInfo;
import cn.garmevio.pageModelList.ThumbItem;
import cn.garmevio.pagePhotoPicker.ImageStore;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.pageSignature.SignaturePage;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.puzzle.info.PolygonImageInfo;
import cn.garmevio.puzzle.info.TemplateInfo;
import cn.garmevio.puzzle.label.DrawLabelHelper;
import cn.garmevio.puzzle.label.EditLabeView;
import cn.garmevio.puzzle.label.EditLabelPage;
import cn.garmevio.puzzle.signature.SignatureCallback;
import cn.garmevio.puzzle.utils.BitmapUtils;
import cn.garmevio.qrcodepage.EditQRCodeImgPage;
import cn.garmevio.qrcodepage.EditQRCodeInfoPage;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.textPage.TextInfo;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.transitions.SlibTransAnimation;
import cn.garmevio.ui.ElasticHorizontalScrollView;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.ArrayListToDeepClone;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.ScreenCutUtils;
import cn.garmevio.utils.TimerFactory;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Most handlers below branch on isEffectPanelShown. When it is false, image taps move the control
 * menu. When it is true, they rebuild the effect thumbnail row for the tapped image. Every
 * listener here is reached through callbacks that run on the thread that created the page.
 */
public class LongPage extends BasePage {
    private String logTag = this.getClass().getName();
    /**
     * Public so other code can reach puzzlesFrame.puzzleView directly. This class does so
     * throughout for selection, signature, text and card state, so the frame must exist before any
     * listener below fires.
     */
    public LongPuzzlesFrame puzzlesFrame;
    /**
     * Set on each loadPuzzleData call. saveImageAndFinish and captureAndCallback skip their work
     * when it is null, which is also the state after checkState clears it.
     */
    private Callback callback;
    /**
     * Receives template-text and added-text taps. When it is null, those taps are ignored, and a
     * template-text tap then also leaves the control menu and the image selection as they are.
     */
    OpenJpETInterface openJpEtListener;
    /**
     * Full-screen layer that holds puzzlesFrame. A click on it reaches clickListener, which closes
     * the effect panel through hideEffectPanel.
     */
    private FrameLayout contentLayout2;
    /**
     * Root of the effect panel. GONE means the panel is closed, and the changeEffectBtn branch
     * opens the panel only from that state, so repeated presses while it is open do nothing.
     */
    private RelativeLayout bottomPanel;
    /**
     * Floating delete and edit buttons for a long-pressed label. Placement reads its width, so it
     * is hidden with INVISIBLE rather than GONE.
     */
    private RelativeLayout labelEditPanel;
    /**
     * Floating menu placed under the selected image cell. Its visibility is also read by
     * canTouchImage in modes 16387 and 16388, and by several handlers that hide it before opening
     * other editors.
     */
    private RelativeLayout controlMenu;
    private FrameLayout effectButtonContainer;
    /**
     * Holds the apply-to-all button and its spinner. A finished animation on this container is the
     * condition hideEffectPanel and the deselect path check before they close the panel.
     */
    private FrameLayout allEffectContainer;

    /**
     * One EffectIconView per effect, added in effect order, with each child's view id set to its
     * effect index. The icon click handler reads that id back as the effect to apply.
     */
    private LinearLayout effectItemsLayout;
    ColorBarCallback colorBarCallback;
    /**
     * Only one of effectListLayout and alphaSliderLayout is shown inside effectPanelFrame at a
     * time. Re-tapping the checked effect swaps to the slider, and alphaBackBtn swaps back.
     */
    private LinearLayout effectListLayout;
    private ElasticHorizontalScrollView effectScrollView;
    private LinearLayout alphaSliderLayout;
    private LinearLayout sliderRow;
    private FrameLayout sliderAllBtnContainer;
    /**
     * Range is 0 to 100, set in initEffectPanel. The progress value is passed unchanged to
     * setImageEffectAlph, and values read back from the frame outside that range are not written
     * to it.
     */
    private SeekBar effectAlphaSeekBar;
    private ImageView alphaBackBtn;
    private FrameLayout effectPanelFrame;
    private ImageView effectBackBtn;
    private ImageView allEffectBtn;
    private ImageView sliderAllBtn;
    /**
     * Spinners shown over the two apply-to-all buttons while the apply-all job runs. Message 3 of
     * MakeAllImageRunnable hides both and clears their animations.
     */
    private ImageView allEffectLoadingIcon;
    private ImageView sliderAllLoadingIcon;
    /**
     * Tip bubble pointing at the apply-all button. showEffectTips and hideEffectTips animate it,
     * and a saved Configure flag stops it once apply-all has been used.
     */
    private ImageView effectTipsView;

    private ImageButton changeEffectBtn;
    /**
     * Badge on the effect button. It is hidden and its saved flag cleared the first time the
     * effect panel is opened.
     */
    private ImageView effectNewIcon;
    /**
     * Control-menu buttons. All of them share clickListener, which tells them apart by identity.
     */
    private ImageButton changeImageBtn;
    private ImageButton scaleRotateBtn;
    private ImageButton scaleBigBtn;
    private ImageButton scaleSmallBtn;
    private ImageButton labelEditBtn;
    private ImageButton labelDeleteBtn;
    private boolean isLoadingFlag = false;
    /**
     * At most one dialog is kept here. Each start callback dismisses any previous dialog before
     * creating a new one, and the finish callbacks and checkState dismiss it and drop the
     * reference.
     */
    private ProgressDialog loadingDialog = null;
    /**
     * Set on the first touch of the slider. The seek listener never clears it. Code that sets the
     * progress itself clears it first.
     */
    private boolean  isTrackingSeekBar = false;

    /**
     * True once the current effect has been pushed to every image. A new effect choice or an alpha
     * drag on a multi-image puzzle resets it, and with it the apply-all button images. showPuzzle
     * resets it for each new puzzle.
     */
    private boolean allEffectApplied = false;


    /**
     * -1 means no alpha timer is pending. Any other value is the id TimerFactory returned, and it
     * is cancelled when the finger lifts.
     */
    private int alphaTimerId = -1;
    /**
     * Applies alpha changes in two ways: through a timer while the thumb is dragged, and once more
     * with the final value when the touch ends.
     */
    private SeekBar.OnSeekBarChangeListener alphaSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress changes act only after a touch has begun. The image-selection handler and
            // the slider's opening clear the flag before setting the progress programmatically, so
            // that change is not taken as an edit.
            if (isTrackingSeekBar) {
                // With several images, any alpha edit undoes a previous apply-all. Both apply-all
                // buttons are therefore restored to their active images, and the slider's one is
                // made visible again.
                if (puzzlesFrame.puzzleView.hasMultipleImages()) {
                    allEffectApplied = false;
                    allEffectBtn.setImageDrawable(getResources().getDrawable(R.drawable.choose_effect_all_btn));
                    sliderAllBtn.setVisibility(VISIBLE);
                    sliderAllBtn.setImageDrawable(getResources().getDrawable(cn.garmevio.jane.R.drawable.choose_effect_slib_all_btn));
                }
                isOriginalMode = false;

                // Only one timer is started per drag. Later progress events reuse the pending id
                // instead of starting more timers.
                if (alphaTimerId < 0) {
                    alphaTimerId = TimerFactory.startTimer(alphaTimerListener, 500);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Marks the slider as user-driven so that onProgressChanged starts acting on progress
            // events.
            if(!isTrackingSeekBar){
                isTrackingSeekBar = true;
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (isTrackingSeekBar) {
                // The timer is cancelled before the final value is applied, so a late tick cannot
                // follow the final call with an outdated progress.
                if (alphaTimerId >= 0) {
                    TimerFactory.cancelTimer(alphaTimerId);
                    alphaTimerId = -1;
                }

                // Applies the progress at release. For example, a drag that ends at 35 sets alpha
                // 35 even if no timer tick happened during the drag.
                puzzlesFrame.setImageEffectAlph(effectAlphaSeekBar.getProgress());
            }
        }
    };

    /**
     * Pushes the live slider value to the frame while the thumb is still moving, started with a
     * 500 ms interval by the seek listener.
     */
    private TimerFactory.OnTimerListener alphaTimerListener = new TimerFactory.OnTimerListener() {
        @Override
        public void onTimer() {
            puzzlesFrame.setImageEffectAlph(effectAlphaSeekBar.getProgress());
        }
    };

    /**
     * Set for 500 ms after a signature page opens. A second onResult during that window returns at
     * once instead of stacking another page.
     */
    private boolean isSignatureOpening = false;
    /**
     * Bridges the frame's signature events to the signature overlay page. onResult opens the page,
     * and onComplete removes the signature from the view.
     */
    private SignatureCallback signatureCallback = new SignatureCallback() {
        @Override
        public void onResult(final boolean success, final String signature) {
            if (isSignatureOpening) {
                return;
            }
            isSignatureOpening = true;
            // The overlay's background is made from a screenshot of the current screen, so the
            // editor stays visible behind the signature page.
            Bitmap bmp = ScreenCutUtils.captureScreen((Activity) getContext());
            bmp = Utils.createPageBackground(bmp);
            SignaturePage signaturePage = new SignaturePage(getContext(), bmp, signature);
            MainActivity.instance.showOverlayPage(signaturePage);
            signaturePage.setOnSinatureFinishListener(new SignaturePage.OnSinatureFinishListener() {
                @Override
                public void onSaved(String signature) {
                    puzzlesFrame.setSinature(signature);
                }

                @Override
                public void onCancel() {
                    // On cancel, an existing signatureInfo is kept only when the onResult call
                    // that opened the page reported success. Otherwise the pending signature is
                    // dropped.
                    if(puzzlesFrame.puzzleView != null && puzzlesFrame.puzzleView.signatureInfo!=null) {
                        if (!success) {
                            puzzlesFrame.puzzleView.signatureInfo = null;
                        }
                    }
                }
            });

            // Clears the guard on the page's handler after 500 ms, re-enabling onResult.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isSignatureOpening = false;
                }
            }, 500);
        }

        // Releases the signature's resources first, then clears both references to it (the view's
        // and TextTempInfo's), then redraws so the signature disappears.
        @Override
        public void onComplete() {
            if (puzzlesFrame.puzzleView != null) {
                if(puzzlesFrame.puzzleView.signatureInfo != null) {
                    puzzlesFrame.puzzleView.signatureInfo.release();
                }
                puzzlesFrame.puzzleView.signatureInfo = null;
                TextTempInfo.signatureInfo = null;
                puzzlesFrame.puzzleView.invalidate();
            }
        }
    };

    /**
     * Last image cell chosen. Tapping the same cell again deselects it, and in effect mode the
     * same cell does not rebuild thumbnails.
     */
    private PolygonImageInfo previousSelectedInfo = null;
    /**
     * Receives image, QR code, card and add-text taps from the frame.
     */
    private LongPuzzlesView.OnItemClickListener itemClickListener = new LongPuzzlesView.OnItemClickListener() {
        @Override
        public boolean canTouchImage() {
            // In modes 16387 and 16388, image touches are refused while the control menu is not
            // visible. In every other mode, or before the menu has been created, they are allowed.
            if (controlMenu != null &&
                    (puzzleMode == 16387 || puzzleMode == 16388) &&
                    controlMenu.getVisibility() != VISIBLE) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        public void onImageSelected(PolygonImageInfo info) {
            // Outside the effect panel a tap drives the control menu. While the panel is open, a
            // tap picks which image the effect thumbnails are built for.
            if (!isEffectPanelShown) {
                // A null selection hides the menu, forgets the previous cell and gives scrolling
                // back to the frame.
                if (info == null) {
                    controlMenu.setVisibility(GONE);
                    previousSelectedInfo = null;
                    puzzlesFrame.setScroll(true);
                } else {
                    if (info != previousSelectedInfo) {
                        // An empty cell skips the menu and goes straight to the photo picker
                        // through the change-image button's listener.
                        if (info.isPicEmpty()) {
                            changeImageBtn.performClick();
                        } else {
                            FrameLayout.LayoutParams layoutParams = (LayoutParams) controlMenu.getLayoutParams();
                            Rect rect = info.clipRect;
                            if (rect != null) {
                                // clipRect is relative to the cell's own page. The cell's offset
                                // height is added to its top and bottom to place it in the long
                                // view's coordinates.
                                rect = new Rect(rect.left, rect.top + info.getOffsetHeight(), rect.right, rect.bottom + info.getOffsetHeight());
                            }
                            if (rect != null) {
                                controlMenu.setVisibility(VISIBLE);
                                // Centres the menu under the cell. With viewLeft 0, rect.left 100,
                                // a 300px wide cell and a 200px menu, leftMargin is 100 + (300 -
                                // 200) / 2 = 150. The top lands at 98% of the cell height, just
                                // above its bottom edge.
                                layoutParams.leftMargin = puzzlesFrame.getViewLeft() + rect.left
                                        + (rect.width() - controlMenu.getWidth()) / 2;
                                layoutParams.topMargin = puzzlesFrame.getViewTop() + rect.top
                                        + (int) (rect.height() * 0.98F);
                                // Clamps leftMargin to the range 0 to screenWidth minus the menu
                                // width, keeping the menu fully on screen horizontally.
                                if (layoutParams.leftMargin < 0) {
                                    layoutParams.leftMargin = 0;
                                }
                                if (layoutParams.leftMargin > Utils.getScreenWidth() - controlMenu.getWidth()) {
                                    layoutParams.leftMargin = Utils.getScreenWidth() - controlMenu.getWidth();
                                }

                                // If the menu would end below getViewTopMax, it is moved up so
                                // that its bottom sits exactly there.
                                if (layoutParams.topMargin > puzzlesFrame.getViewTopMax() - controlMenu.getHeight()) {
                                    layoutParams.topMargin = puzzlesFrame.getViewTopMax() - controlMenu.getHeight();
                                }

                                controlMenu.setLayoutParams(layoutParams);
                            }
                            previousSelectedInfo = info;
                            // Frame scrolling is turned off while a cell is selected, and turned
                            // back on when the selection is cleared or toggled off.
                            puzzlesFrame.setScroll(false);
                        }
                    } else {
                        // Tapping the already selected cell toggles the menu off and gives
                        // scrolling back.
                        puzzlesFrame.setScroll(true);
                        controlMenu.setVisibility(GONE);
                        previousSelectedInfo = null;
                    }
                }
            } else {
                if (info != null) {
                    // Only a different cell that has a picture path rebuilds the thumbnails. The
                    // same cell, or one with no image or an empty path, leaves the panel
                    // unchanged.
                    if (info != previousSelectedInfo && info.img != null && !info.img.pic.equals("")) {
                        previousSelectedInfo = info;
                        // Any unfinished thumbnail task is cancelled first, so icons for the
                        // previous image are not added after the row is cleared.
                        if (scrollViewItemTask != null
                                && scrollViewItemTask.getStatus() != AsyncTask.Status.FINISHED) {
                            scrollViewItemTask.cancel(true);
                            scrollViewItemTask = null;
                        } else {
                            scrollViewItemTask = null;
                        }
                        effectScrollView.setVisibility(INVISIBLE);
                        if (effectItemsLayout != null) {
                            // Index 0 is removed repeatedly until the row is empty. Each icon's
                            // bitmaps are released only after it has left the layout.
                            while (effectItemsLayout.getChildCount() > 0) {
                                EffectIconView iconView = (EffectIconView) effectItemsLayout.getChildAt(0);
                                effectItemsLayout.removeView(iconView);
                                iconView.releaseBitmaps();
                            }
                        }

                        if (info.isPicEmpty()) {
                            changeImageBtn.performClick();
                        } else {
                            effectScrollView.setVisibility(VISIBLE);
                            if (scrollViewItemTask == null) {
                                scrollViewItemTask = new MakeScrollViewItemTask();
                                scrollViewItemTask.execute(info);
                            }

                            // If the slider is open, it is synced to the new image's stored alpha.
                            // The tracking flag is cleared first so the sync is not treated as an
                            // edit, and a value outside 0 to 100 leaves the slider where it was.
                            if (alphaSliderLayout.getVisibility() == VISIBLE) {
                                isTrackingSeekBar = false;
                                int alph = puzzlesFrame.getSelectImageEffectAlph();
                                if (alph >= 0 && alph <= 100) {
                                    effectAlphaSeekBar.setProgress(alph);
                                }
                            }
                        }
                    }
                } else {
                    // A tap off every image while the panel is open hides the menu and then closes
                    // the panel. The panel closes only when no effect job is tracked and the
                    // apply-all container has finished its last animation.
                    if (controlMenu.getVisibility() == VISIBLE) {
                        controlMenu.setVisibility(GONE);
                    }
                    previousSelectedInfo = null;
                    if (makeImageThread == null
                            || (makeImageThread != null && makeImageThread.isInterrupted())) {
                        Animation animation = allEffectContainer.getAnimation();
                        if (animation != null && animation.hasEnded()) {
                            if (allEffectContainer.getVisibility() == VISIBLE) {
                                SlibTransAnimation.scaleOut(allEffectContainer, 400, null);
                            }
                            SlibTransAnimation.hideToBottom(effectPanelFrame, 400, panelHideListener);
                        }
                    }

                    // The view's selection is cleared whether or not the panel actually closed.
                    puzzlesFrame.puzzleView.setSelectedImageInfo(null);
                }
            }
        }

        // Opens the QR code info page over a screenshot. The code it creates replaces the image at
        // index, and its source text is stored in TextTempInfo.cachedText when that text is not
        // null.
        @Override
        public void onQrCodeClick(final int index) {
            Bitmap bmp = ScreenCutUtils.captureScreen((Activity) getContext());
            bmp = Utils.createPageBackground(bmp);
            EditQRCodeInfoPage editQRCodeInfoPage
                    = new EditQRCodeInfoPage(getContext(), bmp);
            editQRCodeInfoPage.setQRData(0, null, null);
            editQRCodeInfoPage.setQRCodeImgCallBack(new EditQRCodeImgPage.QRCodeImgCallBack() {
                @Override
                public void onQRCodeCreated(String source, Bitmap qrcodeBmp) {
                    if (source != null) {
                        TextTempInfo.cachedText = source;
                    }
                    puzzlesFrame.replaceImage(index, source, qrcodeBmp);
                }
            });
            MainActivity.instance.showOverlayPage(editQRCodeInfoPage);
        }

        // Opens the business card editor on a deep copy of the card list, so the caller's list
        // changes only through onCardSelected and setCardList.
        @Override
        public void onCardClick(final int index, int type, List<CardInfo> list) {
            Bitmap bmp = ScreenCutUtils.captureScreen((Activity) getContext());
            // A null screenshot is passed to the card page unchanged instead of building a
            // background from it.
            Bitmap where = bmp;
            if (where != null) {
                bmp = Utils.createPageBackground(where);
            } else {
                bmp = where;
            }
            EditBusinessCardPage businessCardPage =
                    new EditBusinessCardPage(getContext(), bmp);
            List<CardInfo> tempList = null;
            try {
                // If copying throws either checked exception, tempList stays null and the card
                // page receives null as its list.
                tempList = ArrayListToDeepClone.deepCopy(list);
            } catch (IOException e) {
            } catch (ClassNotFoundException e) {
            }
            businessCardPage.setCardInfos(tempList, type);
            businessCardPage.setEditCardSelCallBack(index, new EditBusinessCardPage.EditCardSelCallBack() {
                @Override
                public void onCardSelected(int index, List<CardInfo> infoList, int type) {
                    puzzlesFrame.setCardList(index, infoList, type);
                }
            });
            MainActivity.instance.showOverlayPage(businessCardPage);
        }

        // A touch on the add-text area stops frame scrolling so the drag goes to the text.
        @Override
        public void onAddTextTouched() {
            puzzlesFrame.setScroll(false);
        }
    };
    /**
     * True from the changeEffectBtn click or the start of the show animation until the end of the
     * hide animation.
     */
    private boolean isEffectPanelShown = false;

    public boolean isEffectPanelShowing() {
        return isEffectPanelShown;
    }
    /**
     * Handler bound to the thread that builds the page. It serves the delayed guards for clicks
     * and signatures and the scroll-to-centre posts.
     */
    private Handler handler = new Handler();
    /**
     * Current thumbnail job. It is cancelled and replaced rather than reused, because an AsyncTask
     * instance can execute only once.
     */
    private MakeScrollViewItemTask scrollViewItemTask = null;
    /**
     * Effect index of the checked icon, -1 when none. Because icons are added in index order, it
     * is also used as the child position in effectItemsLayout, always after a bounds check.
     */
    private int selectedEffectIndex = -1;
    /**
     * Starts true, so the checked icon animates when first bound. After the first icon tap, later
     * thumbnail tasks bind without that animation.
     */
    private boolean shouldAnimateEffects = true;
    /**
     * At most one effect job is tracked. Its completion message sets both fields back to null, and
     * the click handlers start a new job only when makeImageThread is null.
     */
    private Thread makeImageThread = null;
    private Runnable makeImageRunnable = null;
    /**
     * Handles taps on effect thumbnails. An unchecked icon applies its effect on a new thread. The
     * checked icon, tapped again, either applies ORIGINAL to all images or opens the alpha slider.
     */
    private OnClickListener effectIconClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The first tap turns off the bind animation for thumbnails built afterwards.
            if (shouldAnimateEffects) {
                shouldAnimateEffects = false;
            }
            // The view id was set to the effect index when the icon was created.
            int index = view.getId();

            EffectIconView iconView = (EffectIconView) view;
            Rect hitRect = new Rect();
            iconView.getHitRect(hitRect);
            Rect drawingRect = new Rect();
            effectScrollView.getDrawingRect(drawingRect);
            // If the tapped icon is within 1.2 icon widths of either visible edge, the row scrolls
            // one icon width that way. For example, with 100px icons and the visible area starting
            // at x = 500, an icon whose left edge is between 380 and 620 makes the row scroll
            // 100px left.
            if (hitRect.left > drawingRect.left - iconView.getWidth() * 1.2f
                    && hitRect.left < drawingRect.left + iconView.getWidth() * 1.2f) {
                effectScrollView.smoothScrollBy(-iconView.getWidth(), 0);
            } else if (hitRect.right > drawingRect.right - iconView.getWidth() * 1.2f
                    && hitRect.right < drawingRect.right + iconView.getWidth() * 1.2f) {
                effectScrollView.smoothScrollBy(iconView.getWidth(), 0);
            }
            // Choosing a new effect undoes apply-all and original mode when there are several
            // images, and moves the check mark from the old icon to this one.
            if (!iconView.isChecked()) {
                if (puzzlesFrame.puzzleView.hasMultipleImages()) {
                    allEffectApplied = false;
                    allEffectBtn.setImageDrawable(getResources().getDrawable(R.drawable.choose_effect_all_btn));
                }
                isOriginalMode = false;
                if (selectedEffectIndex >= 0) {
                    EffectIconView iconView1 = (EffectIconView) effectItemsLayout.getChildAt(selectedEffectIndex);
                    if (iconView1 != null) {
                        iconView1.setCheck(false);
                    }
                }
                // Offers the apply-all tip again, now that a single image has its own effect.
                showEffectTips();
                iconView.setCheck(true);
                selectedEffectIndex = index;
                // Frame event interception is turned off while a single-image effect is applied.
                puzzlesFrame.setInterceptEv(false);
                // A still-tracked job is dropped and its pending completion message removed, so
                // that message cannot clear the fields of the job started just below.
                if (makeImageThread != null && !makeImageThread.isInterrupted()) {
                    makeImageThread.isInterrupted();
                    makeImageThread = null;
                    if (makeImageRunnable != null) {
                        if (makeImageRunnable instanceof MakeImageRunnable) {
                            ((MakeImageRunnable) makeImageRunnable).cancelPendingMessages();
                        } else if (makeImageRunnable instanceof MakeAllImageRunnable) {
                            ((MakeAllImageRunnable) makeImageRunnable).cancelPendingMessages();
                        }
                    }
                }
                if (makeImageThread == null) {
                    // Starts the job for this effect index. Its completion message later frees the
                    // job fields.
                    makeImageRunnable = new MakeImageRunnable(index);
                    makeImageThread = new Thread(makeImageRunnable);
                    makeImageThread.start();
                    iconView.setCheck(true);
                }
            } else {
                // Re-tapping the checked icon: ORIGINAL spreads the original look to every image,
                // and any other effect opens the alpha slider.
                String text = iconView.getViewText();
                if (text != null) {
                    // When apply-all has not been done yet, applyEffectsToAllImages runs at once
                    // on the UI thread. Both flags are then set, the icon is reset to its original
                    // look, and the apply-all button shows as already used.
                    if (text.equals("ORIGINAL")) {
                        if (!allEffectApplied) {
                            puzzlesFrame.puzzleView.applyEffectsToAllImages();
                            allEffectApplied = true;
                            isOriginalMode = true;
                            iconView.resetOriginal();
                            allEffectBtn.setImageResource(R.drawable.choose_change_all_effect_button_no);
                        }
                    } else {
                        // The slider slides in while the list slides out and the apply-all
                        // container scales away. The list and the container are set GONE only
                        // after the slide-out ends.
                        alphaSliderLayout.setVisibility(VISIBLE);
                        SlibTransAnimation.slideIn(alphaSliderLayout, 250, 250, 1.2f, 0.0f, new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // The tracking flag is cleared before the progress is synced from
                                // the selected image, so the sync is not treated as a user edit.
                                isTrackingSeekBar = false;
                                int alph = puzzlesFrame.getSelectImageEffectAlph();
                                if (alph >= 0 && alph <= 100) {
                                    effectAlphaSeekBar.setProgress(alph);
                                }
                                // If apply-all has already been done, the slider's all-button gets
                                // the used image at alpha 75 of 255. Otherwise the active image is
                                // restored, and if the list's spinner is still turning, the
                                // slider's spinner starts too.
                                if (allEffectApplied) {
                                    Drawable drawable = getResources().getDrawable(R.drawable.choose_effect_slider_all_change_button);
                                    drawable.setAlpha(75);
                                    sliderAllBtn.setImageDrawable(drawable);
                                } else {
                                    sliderAllBtn.setVisibility(VISIBLE);
                                    sliderAllBtn.setImageDrawable(getResources().getDrawable(cn.garmevio.jane.R.drawable.choose_effect_slib_all_btn));
                                    Animation allEffectLoadingAnimation = allEffectLoadingIcon.getAnimation();
                                    if (allEffectLoadingAnimation != null && !allEffectLoadingAnimation.hasEnded()) {
                                        SlibTransAnimation.rotate(sliderAllLoadingIcon, 250, null);
                                    }
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }
                        });
                        // Starting this scale-out also hides the tip without saving the setting,
                        // so the tip can come back later.
                        SlibTransAnimation.scaleOut(allEffectContainer, 250, new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                hideEffectTips(false);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }
                        });
                        SlibTransAnimation.slideOut(effectListLayout, 250, new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                effectListLayout.setVisibility(GONE);
                                allEffectContainer.setVisibility(GONE);
                            }
                        });
                    }
                }
            }
        }
    };

    /**
     * At animation start the panel is marked open, the frame is told it cannot move down, and the
     * apply-all button image is matched to allEffectApplied. The bottom bar is hidden only when
     * the panel has finished sliding in.
     */
    private Animation.AnimationListener panelShowListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            isEffectPanelShown = true;
            puzzlesFrame.setIsCanDown(false);
            if (allEffectApplied) {
                allEffectBtn.setImageResource(R.drawable.choose_change_all_effect_button_no);
            } else {
                allEffectBtn.setImageDrawable(getResources().getDrawable(R.drawable.choose_effect_all_btn));
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            contentLayout.setVisibility(View.INVISIBLE);
        }
    };
    /**
     * The bottom bar is shown again as the hide starts, so it is visible under the sliding panel.
     * At the end every part of the panel is returned to its closed state.
     */
    private Animation.AnimationListener panelHideListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            contentLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        // Resets the layout for the next open: the slider is gone, the effect list is visible, the
        // apply-all container is gone, and every animation is cleared so no leftover animation
        // state remains.
        @Override
        public void onAnimationEnd(Animation animation) {
            puzzlesFrame.setInterceptEv(false);
            bottomPanel.setVisibility(View.GONE);
            bottomPanel.clearAnimation();

            if (alphaSliderLayout.getVisibility() == VISIBLE) {
                alphaSliderLayout.setVisibility(View.GONE);
            }
            alphaSliderLayout.clearAnimation();

            if (effectListLayout.getVisibility() == View.GONE) {
                effectListLayout.setVisibility(View.VISIBLE);
            }
            effectListLayout.clearAnimation();

            if (allEffectContainer.getVisibility() == View.VISIBLE) {
                allEffectContainer.setVisibility(View.GONE);
            }
            allEffectContainer.clearAnimation();

            // The flags, the thumbnail task and the icon row are cleared last, so the next open
            // starts with an empty row and a new task.
            isEffectPanelShown = false;
            puzzlesFrame.setIsCanDown(true);
            if (scrollViewItemTask != null
                    && scrollViewItemTask.getStatus() != AsyncTask.Status.FINISHED) {
                scrollViewItemTask.cancel(true);
                scrollViewItemTask = null;
            } else {
                scrollViewItemTask = null;
            }
            if (effectItemsLayout != null) {
                while (effectItemsLayout.getChildCount() > 0) {
                    EffectIconView iconView = (EffectIconView) effectItemsLayout.getChildAt(0);
                    effectItemsLayout.removeView(iconView);
                    iconView.releaseBitmaps();
                }
            }
        }
    };

    private boolean isPuzzleLoading = false;
    /**
     * 0 until the bottom bar has been measured once. loadPuzzleData waits for a layout pass only
     * while it is 0.
     */
    private int bottomOffset = 0;
    /**
     * Gap below the bottom bar, 10 dp in pixels. It is added to the bar height when the bottom
     * offset is computed.
     */
    private int bottomMarginPx = Utils.dpToPx(10);
    /**
     * Mode code set through setPuzzleMode. Mode 16385 keeps the floating button backgrounds hidden
     * in the scroll callbacks, modes 16387 and 16388 gate image touches, and 16387 also controls
     * templateBtn.
     */
    private int puzzleMode = 16385;
    /**
     * Set when ORIGINAL has been applied to every image. While apply-all also holds, newly bound
     * checked thumbnails are reset to the original look.
     */
    private boolean isOriginalMode = false;
    /**
     * Shows or hides the floating bottom buttons and their background images as the frame scrolls
     * or reaches a border.
     */
    private LongPuzzlesFrame.OnChangeFloatBtnStatus floatBtnStatusListener = new LongPuzzlesFrame.OnChangeFloatBtnStatus() {
        @Override
        public void onScrollBorder(boolean changeBtn) {
            // Backgrounds appear only when the frame reports a border change and the mode is not
            // 16385. Otherwise every background in the set is hidden. Each visibility is written
            // only when it differs.
            if(changeBtn && 16385 != puzzleMode){
                if(templateBtn.bgImage.getVisibility() != View.VISIBLE){
                    templateBtn.bgImage.setVisibility(View.VISIBLE);
                }
                if(colorBtn.bgImage.getVisibility() != View.VISIBLE){
                    colorBtn.bgImage.setVisibility(View.VISIBLE);
                }
                if(addBtn.bgImage.getVisibility() != View.VISIBLE){
                    addBtn.bgImage.setVisibility(View.VISIBLE);
                }
                if(textBtn.bgImage.getVisibility() != View.VISIBLE){
                    textBtn.bgImage.setVisibility(View.VISIBLE);
                }
                if(signatureBtn.bgImage.getVisibility() != View.VISIBLE){
                    signatureBtn.bgImage.setVisibility(View.VISIBLE);
                }
                if(labelBtn.bgImage.getVisibility() != View.VISIBLE){
                    labelBtn.bgImage.setVisibility(View.VISIBLE);
                }
                if(backBtn.bgImage.getVisibility() != View.VISIBLE){
                    backBtn.bgImage.setVisibility(View.VISIBLE);
                }
            }else {
                if(templateBtn.bgImage.getVisibility() == View.VISIBLE){
                    templateBtn.bgImage.setVisibility(View.INVISIBLE);
                }
                if(colorBtn.bgImage.getVisibility() == View.VISIBLE){
                    colorBtn.bgImage.setVisibility(View.INVISIBLE);
                }
                if(addBtn.bgImage.getVisibility() == View.VISIBLE){
                    addBtn.bgImage.setVisibility(View.INVISIBLE);
                }
                if(textBtn.bgImage.getVisibility() == View.VISIBLE){
                    textBtn.bgImage.setVisibility(View.INVISIBLE);
                }
                if(signatureBtn.bgImage.getVisibility() == View.VISIBLE){
                    signatureBtn.bgImage.setVisibility(View.INVISIBLE);
                }
                if(labelBtn.bgImage.getVisibility() == View.VISIBLE){
                    labelBtn.bgImage.setVisibility(View.INVISIBLE);
                }
                if(backBtn.bgImage.getVisibility() == View.VISIBLE){
                    backBtn.bgImage.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void onOffsetChanged(boolean scroll) {
            // While scrolling in any mode other than 16385, every floating button and background
            // is shown. templateBtn takes part only in mode 16387, and labelBtn's own visibility
            // is never changed here.
            if(scroll && 16385 != puzzleMode){
                if(16387 == puzzleMode && templateBtn.getVisibility() != View.VISIBLE){
                    templateBtn.setVisibility(View.VISIBLE);
                }
                if(colorBtn.getVisibility() != View.VISIBLE){
                    colorBtn.setVisibility(View.VISIBLE);
                }
                if(addBtn.getVisibility() != View.VISIBLE){
                    addBtn.setVisibility(View.VISIBLE);
                }
                if(textBtn.getVisibility() != View.VISIBLE){
                    textBtn.setVisibility(View.VISIBLE);
                }
                if(signatureBtn.getVisibility() != View.VISIBLE){
                    signatureBtn.setVisibility(View.VISIBLE);
                }
                if(backBtn.getVisibility() != View.VISIBLE){
                    backBtn.setVisibility(View.VISIBLE);
                }
                if(16387 == puzzleMode && templateBtn.bgImage.getVisibility() != View.VISIBLE){
                    templateBtn.bgImage.setVisibility(View.VISIBLE);
                }
                if(colorBtn.bgImage.getVisibility() != View.VISIBLE){
                    colorBtn.bgImage.setVisibility(View.VISIBLE);
                }
                if(addBtn.bgImage.getVisibility() != View.VISIBLE){
                    addBtn.bgImage.setVisibility(View.VISIBLE);
                }
                if(textBtn.bgImage.getVisibility() != View.VISIBLE){
                    textBtn.bgImage.setVisibility(View.VISIBLE);
                }
                if(signatureBtn.bgImage.getVisibility() != View.VISIBLE){
                    signatureBtn.bgImage.setVisibility(View.VISIBLE);
                }
                if(labelBtn.bgImage.getVisibility() != View.VISIBLE){
                    labelBtn.bgImage.setVisibility(View.VISIBLE);
                }
                if(backBtn.bgImage.getVisibility() != View.VISIBLE){
                    backBtn.bgImage.setVisibility(View.VISIBLE);
                }
            }else {
                // When scrolling stops, buttons that were INVISIBLE become visible again. Buttons
                // that are GONE, such as templateBtn in mode 16388, stay gone.
                if(16387 == puzzleMode && templateBtn.getVisibility() == View.INVISIBLE){
                    templateBtn.setVisibility(View.VISIBLE);
                }
                if(colorBtn.getVisibility() == View.INVISIBLE){
                    colorBtn.setVisibility(View.VISIBLE);
                }
                if(addBtn.getVisibility() == View.INVISIBLE){
                    addBtn.setVisibility(View.VISIBLE);
                }
                if(textBtn.getVisibility() == View.INVISIBLE){
                    textBtn.setVisibility(View.VISIBLE);
                }
                if(signatureBtn.getVisibility() == View.INVISIBLE){
                    signatureBtn.setVisibility(View.VISIBLE);
                }
                if(backBtn.getVisibility() == View.INVISIBLE){
                    backBtn.setVisibility(View.VISIBLE);
                }
                if(templateBtn.bgImage.getVisibility() == View.INVISIBLE){
                    templateBtn.bgImage.setVisibility(View.VISIBLE);
                }
                if(colorBtn.bgImage.getVisibility() == View.INVISIBLE){
                    colorBtn.bgImage.setVisibility(View.VISIBLE);
                }
                if(16387 == puzzleMode && templateBtn.bgImage.getVisibility() != View.INVISIBLE){
                    templateBtn.bgImage.setVisibility(View.VISIBLE);
                }
                if(addBtn.bgImage.getVisibility() == View.INVISIBLE){
                    addBtn.bgImage.setVisibility(View.VISIBLE);
                }
                if(textBtn.bgImage.getVisibility() == View.INVISIBLE){
                    textBtn.bgImage.setVisibility(View.VISIBLE);
                }
                if(signatureBtn.bgImage.getVisibility() == View.INVISIBLE){
                    signatureBtn.bgImage.setVisibility(View.VISIBLE);
                }
                if(labelBtn.bgImage.getVisibility() == View.INVISIBLE){
                    labelBtn.bgImage.setVisibility(View.VISIBLE);
                }
                if(backBtn.bgImage.getVisibility() == View.INVISIBLE){
                    backBtn.bgImage.setVisibility(View.VISIBLE);
                }

                // These final lines hide all seven backgrounds, whatever the checks above set for
                // them.
                templateBtn.bgImage.setVisibility(View.INVISIBLE);
                colorBtn.bgImage.setVisibility(View.INVISIBLE);
                addBtn.bgImage.setVisibility(View.INVISIBLE);
                textBtn.bgImage.setVisibility(View.INVISIBLE);
                signatureBtn.bgImage.setVisibility(View.INVISIBLE);
                backBtn.bgImage.setVisibility(View.INVISIBLE);
                labelBtn.bgImage.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Receives the first page's template when the color button is pressed.
     */
    public interface ColorBarCallback {
        public void onColorSelected(PolygonTemplate defaultItemTemplate);
    }

    /**
     * Shows a blocking progress dialog while the frame loads or reloads pictures, and removes it
     * when loading finishes.
     */
    private LongPuzzlesView.OnInitializeListener initializeListener = new LongPuzzlesView.OnInitializeListener() {

        @Override
        public void onInitStart() {
            // Any earlier dialog is dismissed first. Dismissing can throw if its window is already
            // gone, and the finally block drops the reference either way.
            try {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            } catch (IllegalArgumentException e) {

            } catch (Exception e) {
            } finally {
                loadingDialog = null;
            }
            // The dialog cannot be cancelled by the user. Only a finish callback or checkState
            // removes it.
            loadingDialog = new ProgressDialog(getContext());
            loadingDialog.setCancelable(false);
            loadingDialog.setMessage("加载图片中");
            loadingDialog.show();
        }

        @Override
        public void onInitFinish() {
            isPuzzleLoading = false;
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
                // The floating button status is refreshed only when a dialog was actually showing,
                // that is, after an onInitStart or onReloadStart.
                puzzlesFrame.updateFloatBtnStatus();
            }
        }

        @Override
        public void onReloadStart() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            loadingDialog = new ProgressDialog(getContext());
            loadingDialog.setCancelable(false);
            loadingDialog.setMessage("重新加载图片中");
            loadingDialog.show();
        }

        @Override
        public void onReloadFinish() {
            isPuzzleLoading = false;
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    };

    /**
     * Receives the photo picker's choice and replaces the selected cell's picture with it.
     */
    private PhotoPickerPage.OnChooseImageListener chooseImageListener = new PhotoPickerPage.OnChooseImageListener() {
        @Override
        public void onImagesChosen(String source, String[] paths, StyleBean style) {
            // Only paths[0] is used, even when several paths are returned.
            if (paths != null && paths.length > 0) {
                if (paths != null && paths.length > 0) {
                    // Looks up the picked file among the stored images by exact path. When nothing
                    // matches, imageInfo stays null and the page-parameter update below is
                    // skipped.
                    ArrayList<ImageStore.ImageInfo> infoList = ImageStore.loadImages(getContext());
                    ImageStore.ImageInfo imageInfo = null;
                    if (infoList != null) {
                        ImageStore.ImageInfo[] array = infoList.toArray(new ImageStore.ImageInfo[infoList.size()]);
                        for (int i = 0; i < array.length; i++) {
                            ImageStore.ImageInfo info = array[i];
                            if (paths[0].equals(info.path)) {
                                imageInfo = info;
                                break;
                            }
                        }
                    }
                    TemplateInfo tempInfo = puzzlesFrame.puzzleView.getSelectedTemplateInfo();
                    // Only for templates with restype 0: the selected cell's position in
                    // mPolygonImageInfos is found with equals, and the same slot of the image
                    // array stored as page parameter 5 is overwritten. A slot outside that array
                    // is skipped.
                    if (imageInfo != null && tempInfo != null && tempInfo.mTemplate.restype == 0) {
                        PolygonImageInfo selectInfo = puzzlesFrame.puzzleView.getSelectedImageInfo();
                        int sinfo = -1;
                        if (selectInfo != null) {
                            for (int i = 0; i < tempInfo.mPolygonImageInfos.length; i++) {
                                if (selectInfo.equals(tempInfo.mPolygonImageInfos[i])) {
                                    sinfo = i;
                                    break;
                                }
                            }
                        }

                        if (sinfo != -1) {
                            Object[] arrayPrams = MainActivity.instance.getPageParams(5);
                            if (arrayPrams != null && arrayPrams.length > 0 && arrayPrams[0] != null) {
                                ImageStore.ImageInfo[] infos = (ImageStore.ImageInfo[]) arrayPrams[0];
                                if (infos != null && sinfo >= 0 && sinfo < infos.length) {
                                    infos[sinfo] = imageInfo;
                                }
                            }
                        }
                    }

                    // The new picture goes to the frame with the rotation read for that path.
                    // Afterwards every overlay page, the picker included, is closed.
                    RotationImg rotationImg = new RotationImg();
                    rotationImg.pic = paths[0];
                    rotationImg.rotation = Utils.getRotation(paths[0]);
                    puzzlesFrame.applyRotationImg(rotationImg);
                }
                MainActivity.instance.clearOverlayPages();
            }
        }
    };
    /**
     * -1 until computeShapeOffset runs. slideBack does nothing while it holds -1.
     */
    private float textOffsetRatio = -1;

    public interface OnJionCompleteLoadImage {
    }


    /**
     * Records the entry event, then calls initResources and initLayout in that order. initLayout
     * attaches clickListener to the buttons it builds, so that listener must already exist by
     * then.
     */
    public LongPage(Context context) {
        super(context);
        TongJi.trackEvent("长图入口");
        initResources();
        initLayout();
    }

    @Override
    public void setJpOpenETListener(OpenJpETInterface l) {
        openJpEtListener = l;
    }

    /**
     * 根据风格名称获取对应风格的颜色的drawable的id数组
     */
    public int[] getStyleColors(String styleName) {
        // Maps each of six fixed style names to one of the drawable-id arrays, and returns null
        // for any other name; the thumbnail code stores that null as the icon's resIds. styleName
        // must not be null, because equals is called on it.
        if (styleName.equals("原图")) {
            return orangeBgIds;
        } else if (styleName.equals("风光")) {
            return fBgIds;
        } else if (styleName.equals("人像")) {
            return redBgIds;
        } else if (styleName.equals("美食")) {
            return magentaBgIds;
        } else if (styleName.equals("个性")) {
            return greenBgIds;
        } else if (styleName.equals("黑白")) {
            return whiteBgIds;
        }
        return null;
    }

    /**
     * Builds the page in stacking order: puzzle layer, bottom bar, control menu, label panel,
     * effect panel. A FrameLayout draws later children on top, so each floating layer lies over
     * the puzzle and the bar.
     */
    protected void initLayout() {
        // The whole page is drawn with a software layer.
        Utils.setLayerType(this,"LAYER_TYPE_SOFTWARE");
        contentLayout2 = new FrameLayout(getContext());
        LayoutParams flp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        flp.gravity = Gravity.CENTER;
        addView(contentLayout2, flp);

        flp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        puzzlesFrame = new LongPuzzlesFrame(getContext());
        puzzlesFrame.setInitializeListener(initializeListener);
        puzzlesFrame.setChangeFloatBtnStatusListener(floatBtnStatusListener);
        puzzlesFrame.setOnItemClickListener(itemClickListener);
        puzzlesFrame.setSignatureCallback(signatureCallback);
        // A tap on the puzzle layer outside its own handled areas reaches clickListener, which
        // closes the effect panel.
        contentLayout2.setOnClickListener(clickListener);
        puzzlesFrame.setOnTextItemClickListener(new LongPuzzlesView.OnTextClickListener() {
            @Override
            public void onTemplateTextClick(int position, PolygonTemplate template, Rect rect) {
                // Before the text editor opens, the control menu is hidden and the image selection
                // cleared, so no image stays selected behind the editor.
                if (openJpEtListener != null) {
                    controlMenu.setVisibility(View.GONE);
                    puzzlesFrame.puzzleView.setSelectedImage(null, null);
                    openJpEtListener.onPolygonSelected(position, template, rect);
                }
            }

            @Override
            public void onAddTextClick(TextInfo textInfo, ShapeEx shape, int pageIndex) {
                if (openJpEtListener != null) {
                    openJpEtListener.onTextSelected(textInfo, shape, pageIndex);
                }
            }

            @Override
            public void onAddTextDown() {
                if(controlMenu.getVisibility() == VISIBLE){
                    controlMenu.setVisibility(GONE);
                }
            }
        });
        contentLayout2.addView(puzzlesFrame, flp);

        // The bar is a scaled 83 units tall. The same scaled value gives the bottom offset on
        // later loads and the button size in updateLayoutForMode.
        int bottomNavigationBarHeight = ShareData.scalePx(83);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                bottomNavigationBarHeight);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        //添加底栏容器
        contentLayout = new FrameLayout(getContext());
        layoutParams.bottomMargin = bottomMarginPx;
        addView(contentLayout, layoutParams);
        contentLayout.setId(1);
        // The two button rows go into contentLayout once it is attached. The control menu and the
        // effect panel are added after it, so they sit above the bar.
        buildFirstRow();
        buildSecondRow();
        initControlMenu();
        initEffectPanel();
    }

    /**
     * Centres the label panel above the label. For example, with viewTop 0, a label top of 400 and
     * a height of 100, topMargin is 400 - 98 = 302. A null rect leaves the panel as it was.
     */
    private void showLabelEditPanel(Rect labelBounds) {
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (labelBounds != null) {
            labelEditPanel.setVisibility(View.VISIBLE);
            layoutParams.leftMargin = puzzlesFrame.getViewLeft() + labelBounds.left
                    + (labelBounds.width() - labelEditPanel.getWidth()) / 2;
            layoutParams.topMargin = puzzlesFrame.getViewTop() + labelBounds.top
                    - (int) (labelBounds.height() * 0.98f);
            // Keeps the panel on screen horizontally, clamping leftMargin to the range 0 to
            // screenWidth minus the panel width.
            if (layoutParams.leftMargin < 0) {
                layoutParams.leftMargin = 0;
            }
            if (layoutParams.leftMargin > Utils.getScreenWidth() - labelEditPanel.getWidth()) {
                layoutParams.leftMargin = Utils.getScreenWidth() - labelEditPanel.getWidth();
            }
            // If placing the panel above the label would put it above the frame's top, it goes
            // just below the label instead, at viewTop + label top + label height.
            if (layoutParams.topMargin < puzzlesFrame.getViewTop()) {
                layoutParams.topMargin = puzzlesFrame.getViewTop() + labelBounds.top + labelBounds.height();
            }
            labelEditPanel.setLayoutParams(layoutParams);
        }
    }

    /**
     * INVISIBLE keeps the panel laid out, so getWidth still returns its real size when
     * showLabelEditPanel next centres it.
     */
    private void hideLabelEditPanel() {
        if (labelEditPanel.getVisibility() == VISIBLE) {
            labelEditPanel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the per-image control menu (effect, change image, scale/rotate, and two scale
     * buttons) and the label edit panel, and registers the label helper callback that shows and
     * hides that panel.
     */
    private void initControlMenu() {
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP;
        controlMenu = new RelativeLayout(getContext());
        controlMenu.setBackgroundResource(R.drawable.puzzle_control_menu_bg);
        addView(controlMenu, layoutParams);
        // The menu starts INVISIBLE rather than GONE, so it is measured and getWidth and getHeight
        // are valid when onImageSelected first positions it.
        controlMenu.setVisibility(View.INVISIBLE);
        controlMenu.setClickable(true);

        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rl.addRule(RelativeLayout.CENTER_IN_PARENT);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        controlMenu.addView(layout, rl);

        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1
        );
        // The effect button sits in a FrameLayout so the new-badge can be drawn over its top-right
        // corner.
        effectButtonContainer = new FrameLayout(getContext());
        ll.rightMargin = Utils.dpToPx(2);
        layout.addView(effectButtonContainer, ll);

        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        );
        flp.gravity = Gravity.CENTER;
        changeEffectBtn = new ImageButton(getContext());
        changeEffectBtn.setButtonImage(R.drawable.puzzle_control_chang_effect, R.drawable.puzzle_control_chang_effect_hover);
        flp.topMargin = Utils.dpToPx(4);
        flp.bottomMargin = Utils.dpToPx(4);
        changeEffectBtn.setOnClickListener(clickListener);
        effectButtonContainer.addView(changeEffectBtn, flp);

        flp = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        );
        flp.gravity = Gravity.RIGHT | Gravity.TOP;
        effectNewIcon = new ImageView(getContext());
        effectNewIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        effectNewIcon.setImageResource(R.drawable.puzzle_control_chang_effect_new);
        // The badge shows while the saved flag is on. Opening the effect panel hides it and saves
        // the flag off.
        if (Configure.isShowEffectNew()) {
            effectNewIcon.setVisibility(VISIBLE);
        } else {
            effectNewIcon.setVisibility(GONE);
        }
        effectButtonContainer.addView(effectNewIcon, flp);

        ll = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1
        );
        ll.rightMargin = Utils.dpToPx(2);
        changeImageBtn = new ImageButton(getContext());
        changeImageBtn.setButtonImage(R.drawable.puzzle_control_change_image, R.drawable.puzzle_control_change_image_hover);
        changeImageBtn.setOnClickListener(clickListener);
        layout.addView(changeImageBtn, ll);
        ll = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1
        );
        ll.rightMargin = Utils.dpToPx(2);
        scaleRotateBtn = new ImageButton(getContext());
        scaleRotateBtn.setButtonImage(R.drawable.puzzle_control_scale_rotate, R.drawable.puzzle_control_scale_rotate_hover);
        scaleRotateBtn.setOnClickListener(clickListener);
        layout.addView(scaleRotateBtn, ll);

        ll = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1
        );
        ll.rightMargin = Utils.dpToPx(2);
        scaleBigBtn = new ImageButton(getContext());
        scaleBigBtn.setButtonImage(R.drawable.puzzle_control_scale_big, R.drawable.puzzle_control_scale_big_hover);
        scaleBigBtn.setOnClickListener(clickListener);
        layout.addView(scaleBigBtn, ll);


        ll = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1
        );
        scaleSmallBtn = new ImageButton(getContext());
        scaleSmallBtn.setButtonImage(R.drawable.puzzle_control_scale_small, R.drawable.puzzle_control_scale_small_hover);
        scaleSmallBtn.setOnClickListener(clickListener);
        layout.addView(scaleSmallBtn, ll);

        layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelEditPanel = new RelativeLayout(getContext());
        labelEditPanel.setVisibility(View.INVISIBLE);
        labelEditPanel.setClickable(true);
        addView(labelEditPanel, layoutParams);

        LinearLayout panel = new LinearLayout(getContext());
        RelativeLayout.LayoutParams rll = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        panel.setOrientation(LinearLayout.HORIZONTAL);
        panel.setBackgroundResource(R.drawable.puzzle_label_edit_btn_bg);
        rll.addRule(RelativeLayout.CENTER_VERTICAL);
        rll.addRule(RelativeLayout.CENTER_HORIZONTAL);
        labelEditPanel.addView(panel, rll);

        LinearLayout delete = new LinearLayout(getContext());
        LinearLayout.LayoutParams deleteParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1
        );
        delete.setGravity(Gravity.CENTER);
        delete.setOrientation(LinearLayout.VERTICAL);
        panel.addView(delete, deleteParams);
        labelDeleteBtn = new ImageButton(getContext());
        labelDeleteBtn.setButtonImage(R.drawable.puzzle_label_del, R.drawable.puzzle_label_del_hover);
        labelDeleteBtn.setOnClickListener(clickListener);
        delete.addView(labelDeleteBtn);

        LinearLayout edit = new LinearLayout(getContext());
        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1
        );
        edit.setGravity(Gravity.CENTER);
        edit.setOrientation(LinearLayout.VERTICAL);
        panel.addView(edit, editParams);
        labelEditBtn = new ImageButton(getContext());
        labelEditBtn.setButtonImage(R.drawable.puzzle_label_edit, R.drawable.puzzle_label_edit_hover);
        labelEditBtn.setOnClickListener(clickListener);
        edit.addView(labelEditBtn);

        // A long press on a label shows the edit panel at the label's clip rect, and clearing the
        // label selection hides it. The helper is a shared instance, so checkState removes this
        // callback again.
        DrawLabelHelper.getInstance().setCallback(new DrawLabelHelper.Callback() {
            @Override
            public void onLongPress(Rect clipRect) {
                showLabelEditPanel(clipRect);
            }

            @Override
            public void onSelectionCleared() {
                hideLabelEditPanel();
            }
        });
    }

    /**
     * Builds the slide-up effect panel: a frame that holds either the effect list or the alpha
     * slider, the apply-all button with its spinner above the frame, and the tip bubble above that
     * button.
     */
    private void initEffectPanel() {
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomPanel = new RelativeLayout(getContext());
        layoutParams.gravity = Gravity.BOTTOM;
        bottomPanel.setVisibility(View.GONE);
        addView(bottomPanel, layoutParams);

        RelativeLayout.LayoutParams panelLayout = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        effectPanelFrame = new FrameLayout(getContext());
        panelLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        effectPanelFrame.setBackgroundResource(R.drawable.choose_splice_bg);
        // Id 11 lets allEffectContainer be placed above this frame, and id 12 lets the tip be
        // placed above that container.
        effectPanelFrame.setId(11);
        bottomPanel.addView(effectPanelFrame, panelLayout);

        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(-1, -2);
        flp.gravity = Gravity.CENTER_VERTICAL;
        effectListLayout = new LinearLayout(getContext());
        effectListLayout.setOrientation(LinearLayout.HORIZONTAL);
        effectPanelFrame.addView(effectListLayout, flp);

        flp = new FrameLayout.LayoutParams(-1, -2);
        flp.gravity = Gravity.CENTER_VERTICAL;
        alphaSliderLayout = new LinearLayout(getContext());
        alphaSliderLayout.setOrientation(LinearLayout.HORIZONTAL);
        alphaSliderLayout.setVisibility(View.GONE);
        effectPanelFrame.addView(alphaSliderLayout, flp);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(-1, -2);
        sliderRow = new LinearLayout(getContext());
        sliderRow.setOrientation(LinearLayout.HORIZONTAL);
        // The empty listener makes the slider row consume taps, so they do not reach the puzzle
        // layer below.
        sliderRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        alphaSliderLayout.addView(sliderRow, ll);


        ll = new LinearLayout.LayoutParams(-2, -2, 1);
        ll.gravity = Gravity.CENTER_VERTICAL;
        effectAlphaSeekBar = new SeekBar(getContext());
        effectAlphaSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style2));
        effectAlphaSeekBar.setThumb(getResources().getDrawable(R.drawable.seekbar_thumb_selector));
        // Alpha runs from 0 to 100, the same range the selection handlers check before setting the
        // progress.
        effectAlphaSeekBar.setMax(100);
        effectAlphaSeekBar.setPadding(Utils.dpToPx(30), 0, Utils.dpToPx(30), 0);
        effectAlphaSeekBar.setOnSeekBarChangeListener(alphaSeekListener);
        sliderRow.addView(effectAlphaSeekBar, ll);
        ll = new LinearLayout.LayoutParams(-2, -2, 0);
        ll.gravity = Gravity.CENTER;
        sliderAllBtnContainer = new FrameLayout(getContext());
        sliderAllBtnContainer.setPadding(Utils.dpToPx(20), 0, Utils.dpToPx(20), 0);
        sliderRow.addView(sliderAllBtnContainer, ll);
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        frameLayoutParams.gravity = Gravity.CENTER;
        sliderAllBtn = new ImageView(getContext());
        sliderAllBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        sliderAllBtn.setImageDrawable(getResources().getDrawable(cn.garmevio.jane.R.drawable.choose_effect_slib_all_btn));
        sliderAllBtn.setOnClickListener(clickListener);
        sliderAllBtnContainer.addView(sliderAllBtn, frameLayoutParams);
        frameLayoutParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        frameLayoutParams.gravity = Gravity.CENTER;
        sliderAllLoadingIcon = new ImageView(getContext());
        sliderAllLoadingIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        sliderAllLoadingIcon.setVisibility(View.GONE);
        sliderAllLoadingIcon.setImageResource(R.drawable.choose_effect_slider_all_change_button_loading);
        sliderAllBtnContainer.addView(sliderAllLoadingIcon, frameLayoutParams);

        ll = new LinearLayout.LayoutParams(-2, -2, 0);
        ll.gravity = Gravity.CENTER;
        alphaBackBtn = new ImageView(getContext());
        alphaBackBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        alphaBackBtn.setImageDrawable(getResources().getDrawable(R.drawable.choose_eff_alpha_back));
        alphaBackBtn.setPadding(0, 0, Utils.dpToPx(20), 0);
        alphaBackBtn.setOnClickListener(clickListener);
        sliderRow.addView(alphaBackBtn, ll);

        // The back button is 110 dp tall, the same height as each effect icon, so the row lines
        // up.
        ll = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, Utils.dpToPx(110));
        effectBackBtn = new ImageView(getContext());
        effectBackBtn.setImageDrawable(getResources().getDrawable(R.drawable.choose_effect_icon_back_btn));
        effectBackBtn.setScaleType(ImageView.ScaleType.FIT_XY);
        effectBackBtn.setOnClickListener(clickListener);
        effectListLayout.addView(effectBackBtn, ll);

        effectScrollView = new ElasticHorizontalScrollView(getContext());
        ll = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        effectScrollView.setOverScrollMode(ElasticHorizontalScrollView.OVER_SCROLL_NEVER);
        effectScrollView.setHorizontalScrollBarEnabled(false);
        effectScrollView.setHorizontalFadingEdgeEnabled(false);
        effectScrollView.setBackgroundResource(R.drawable.choose_effect_bg);
        effectListLayout.addView(effectScrollView, ll);

        effectItemsLayout = new LinearLayout(getContext());
        ll = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        effectItemsLayout.setOrientation(LinearLayout.HORIZONTAL);
        effectScrollView.addView(effectItemsLayout, ll);
        // The scroll view is told which child is its content.
        effectScrollView.setContentLayout(effectItemsLayout);

        panelLayout = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        allEffectContainer = new FrameLayout(getContext());
        // RelativeLayout rules: ABOVE 11 places this container over effectPanelFrame, aligned to
        // the right edge.
        panelLayout.addRule(RelativeLayout.ABOVE, 11);
        panelLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        allEffectContainer.setId(12);
        bottomPanel.addView(allEffectContainer, panelLayout);


        flp = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        allEffectBtn = new ImageView(getContext());
        flp.gravity = Gravity.CENTER;
        allEffectBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        allEffectBtn.setOnClickListener(clickListener);
        // Large padding around the apply-all button gives it a bigger touch area than its image.
        allEffectBtn.setPadding(Utils.dpToPx(20), Utils.dpToPx(20), Utils.dpToPx(20), Utils.dpToPx(20));
        allEffectContainer.addView(allEffectBtn, flp);

        flp = new FrameLayout.LayoutParams(-2, -2);
        allEffectLoadingIcon = new ImageView(getContext());
        allEffectLoadingIcon.setVisibility(View.GONE);
        flp.gravity = Gravity.CENTER;
        allEffectLoadingIcon.setImageResource(R.drawable.choose_change_all_effect_button_loading_animation);
        allEffectLoadingIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        allEffectContainer.addView(allEffectLoadingIcon, flp);

        panelLayout = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        panelLayout.addRule(RelativeLayout.ABOVE, 12);
        panelLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        panelLayout.rightMargin = Utils.dpToPx(15);
        effectTipsView = new ImageView(getContext());
        effectTipsView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        effectTipsView.setVisibility(View.GONE);
        effectTipsView.setImageResource(R.drawable.choose_effect_chang_all_tips);
        bottomPanel.addView(effectTipsView, panelLayout);
    }

    /**
     * Returns the same flag as isEffectPanelShowing.
     */
    public boolean isEffectMenuShowing() {
        return isEffectPanelShown;
    }

    /**
     * Always hides the control menu and restores frame scrolling. The panel itself closes only
     * when it is open and the apply-all container's last animation has finished, and
     * panelHideListener then resets the panel's parts.
     */
    public void hideEffectPanel() {
        if (controlMenu.getVisibility() == VISIBLE) {
            controlMenu.setVisibility(View.GONE);
        }
        puzzlesFrame.setScroll(true);
        if (isEffectPanelShown) {
            Animation animation = allEffectContainer.getAnimation();
            if (animation != null && animation.hasEnded()) {
                if (allEffectContainer.getVisibility() == View.VISIBLE) {
                    SlibTransAnimation.scaleOut(allEffectContainer, 400, null);
                }
                SlibTransAnimation.hideToBottom(effectPanelFrame, 400, panelHideListener);
            }
        }
    }

    /**
     * Creates the single click listener shared by every button, which dispatches by view identity.
     * Every click first marks the draft as edited, even clicks that end up doing nothing.
     */
    @Override
    public void initComponents() {
        clickListener = new OnClickListener() {

            // Debounce shared by four buttons: it blocks template and color presses for 1500 ms
            // and add and back presses for 50 ms. While it is false, those presses fall through
            // every branch and do nothing.
            private boolean clickAllowed = true;
            @Override
            public void onClick(View v) {
                DraftBoxData.hasEdited = true;
                if (v == scaleRotateBtn) {
                    // The scale/rotate button only clears the frame's selection.
                    puzzlesFrame.clearSelection();
                } else if (v == changeEffectBtn) {
                    // Opening the effect panel hides the control menu first and gives scrolling
                    // back to the frame.
                    controlMenu.setVisibility(View.GONE);
                    puzzlesFrame.setScroll(true);
                    if (effectNewIcon.getVisibility() == VISIBLE) {
                        effectNewIcon.setVisibility(GONE);
                        if (Configure.isShowEffectNew()) {
                            Configure.setShowEffectNew(false);
                            Configure.saveConfig(getContext());
                        }
                    }
                    // The panel opens only from the closed state. The old thumbnail task is
                    // cancelled and the row emptied before a new task starts.
                    if (bottomPanel.getVisibility() == GONE) {
                        bottomPanel.setVisibility(VISIBLE);
                        isEffectPanelShown = true;
                        if (scrollViewItemTask != null
                                && scrollViewItemTask.getStatus() != AsyncTask.Status.FINISHED) {
                            scrollViewItemTask.cancel(true);
                            scrollViewItemTask = null;
                        } else {
                            scrollViewItemTask = null;
                        }
                        if (effectItemsLayout != null) {
                            while (effectItemsLayout.getChildCount() > 0) {
                                EffectIconView iconView = (EffectIconView) effectItemsLayout.getChildAt(0);
                                effectItemsLayout.removeView(iconView);
                                iconView.releaseBitmaps();
                            }
                        }
                        PolygonImageInfo info = puzzlesFrame.puzzleView.getSelectedImageInfo();
                        // Thumbnails are built only when an image is selected. The checked index
                        // starts from that image's stored effectIndex.
                        if (info != null && scrollViewItemTask == null) {
                            selectedEffectIndex = info.effectIndex;
                            scrollViewItemTask = new MakeScrollViewItemTask();
                            scrollViewItemTask.execute(info);
                        }
                        // The panel slides up from the bottom while the apply-all container scales
                        // in. The tip is offered as that scale begins.
                        SlibTransAnimation.showFromBottom(effectPanelFrame, 400, panelShowListener);
                        SlibTransAnimation.scaleIn(allEffectContainer, 400, new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                showEffectTips();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }
                        });
                    }
                } else if (v == allEffectBtn || v == sliderAllBtn) {
                    // Apply-all runs only once per effect choice and only on a puzzle with several
                    // images. A new effect choice or an alpha edit makes it available again.
                    if (!allEffectApplied && puzzlesFrame.puzzleView.hasMultipleImages()) {
                        // Pressing apply-all hides the tip and saves the setting off, so the tip
                        // is not offered again.
                        hideEffectTips(true);
                        allEffectApplied = true;
                        // Frame events are intercepted until the apply-all job's message 3 turns
                        // interception off.
                        puzzlesFrame.setInterceptEv(true);
                        if (makeImageThread != null && !makeImageThread.isInterrupted()) {
                            makeImageThread.isInterrupted();
                            makeImageThread = null;
                            if (makeImageRunnable != null) {
                                if (makeImageRunnable instanceof MakeImageRunnable) {
                                    ((MakeImageRunnable) makeImageRunnable).cancelPendingMessages();
                                } else if (makeImageRunnable instanceof MakeAllImageRunnable) {
                                    ((MakeAllImageRunnable) makeImageRunnable).cancelPendingMessages();
                                }
                            }
                        }
                        if (makeImageThread == null) {
                            makeImageRunnable = new MakeAllImageRunnable();
                            makeImageThread = new Thread(makeImageRunnable);
                            makeImageThread.start();
                        }
                        // The spinner starts next to whichever apply-all button was pressed.
                        if (v == allEffectBtn) {
                            if (allEffectLoadingIcon.getVisibility() == GONE) {
                                allEffectLoadingIcon.setVisibility(View.VISIBLE);
                            }
                            SlibTransAnimation.rotate(allEffectLoadingIcon, 250, null);
                        } else {
                            if (sliderAllLoadingIcon.getVisibility() == View.GONE) {
                                sliderAllLoadingIcon.setVisibility(View.VISIBLE);
                            }
                            SlibTransAnimation.rotate(sliderAllLoadingIcon, 250, null);
                        }
                    }
                } else if (v == alphaBackBtn) {
                    // Reverses the slider opening: the list slides back in, the apply-all
                    // container reappears after 250 ms, and the slider slides out and is set GONE
                    // at the end.
                    if (alphaSliderLayout.getVisibility() == VISIBLE) {
                        effectListLayout.setVisibility(VISIBLE);
                        SlibTransAnimation.slideIn(effectListLayout, 250, 250, 1.2f, 0.0f, null);
                        SlibTransAnimation.showDelayed(allEffectContainer, 250, 250, new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // If the slider's spinner is still turning, the list's spinner
                                // starts too, so apply-all progress stays visible after switching
                                // views.
                                if (allEffectApplied) {
                                    allEffectBtn.setImageResource(R.drawable.choose_change_all_effect_button_no);
                                } else {
                                    allEffectBtn.setVisibility(View.VISIBLE);
                                    allEffectBtn.setImageDrawable(getResources().getDrawable(R.drawable.choose_effect_all_btn));
                                    Animation allEffectLoadingAnimation = sliderAllLoadingIcon.getAnimation();
                                    if (allEffectLoadingAnimation != null && !allEffectLoadingAnimation.hasEnded()) {
                                        SlibTransAnimation.rotate(allEffectLoadingIcon, 250, null);
                                    }
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Scrolls the row so the checked icon's left edge sits at the
                                // row's centre. For example, an icon at left 800 in a 1000px row
                                // scrolls to 300.
                                if (selectedEffectIndex >= 0
                                        && selectedEffectIndex < effectItemsLayout.getChildCount()) {
                                    View child = effectItemsLayout.getChildAt(selectedEffectIndex);
                                    int scrollWidth = effectScrollView.getWidth();
                                    int childLeft = child.getLeft();
                                    effectScrollView.smoothScrollTo(childLeft - scrollWidth/2, 0);
                                }
                                showEffectTips();
                            }
                        });
                        SlibTransAnimation.slideOut(alphaSliderLayout, 250, new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                alphaSliderLayout.setVisibility(View.GONE);
                                alphaSliderLayout.clearAnimation();
                            }
                        });
                    }
                } else if (v == changeImageBtn) {
                    // The change-image button opens the photo picker. The picker's choice comes
                    // back through chooseImageListener.
                    openPhotoPicker();
                } else if (v == scaleBigBtn) {
                    // The two scale buttons call pausePuzzle and resumePuzzle on the frame.
                    puzzlesFrame.pausePuzzle();
                } else if (v == scaleSmallBtn) {
                    puzzlesFrame.resumePuzzle();
                } else if (v == templateBtn && clickAllowed) {
                    // The same template press cannot repeat for 1500 ms.
                    clickAllowed = false;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(v != null){
                                clickAllowed = true;
                            }
                        }
                    }, 1500);
                    // The current page data is marked as the data to be replaced, and the template
                    // list opens for its theme and picture count. Picks from that list go to
                    // thumbSelectListener. With no current data, the list does not open, but the
                    // tracking, onReady and refresh still run.
                    PuzzleData data = puzzlesFrame.getCurrentPuzzleData();
                    if(data != null){
                        puzzlesFrame.puzzleView.setBeReplacedPuzzleData(data);
                        MainActivity.instance.addModelListPage(
                                data.styleBean.templatePreview, data.styleBean.templatePreview.getTheme(), data.mPicNumber, thumbSelectListener
                                ,true);
                    }
                    TongJi.trackEvent("拼图制作/底部换模板按钮");
                    if(openJpEtListener != null){
                        openJpEtListener.onReady();
                    }
                    // The frame's bitmaps are refreshed after the template list has been opened.
                    puzzlesFrame.refreshBitmaps();
                } else if (v == colorBtn) {
                    if(clickAllowed){
                        clickAllowed = false;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(v != null){
                                    clickAllowed = true;
                                }
                            }
                        }, 1500);
                        // Nothing happens without a colorBarCallback, apart from the debounce.
                        if (colorBarCallback != null) {
                            TongJi.trackEvent("拼图制作/底部换底色按钮");
                            // 调用颜色栏设置的回调方法
                            if(controlMenu.getVisibility() == View.VISIBLE){
                                controlMenu.setVisibility(GONE);
                                puzzlesFrame.puzzleView.setSelectedImage(null, null);
                            }
                            // Only the first page's template is passed on. If that template is
                            // null, the callback is not called.
                            if(puzzlesFrame.puzzleView.getPuzzleDatas().get(0).mPolygonTemplate != null) {
                                PolygonTemplate polygonTemplate = puzzlesFrame.puzzleView.getPuzzleDatas().get(0).mPolygonTemplate;
                                colorBarCallback.onColorSelected(polygonTemplate);
                            }
                        }
                    }

                } else if (v == contentLayout2 || v == effectBackBtn){
                    hideEffectPanel();
                } else if (
                        (v == addBtn || v == backBtn) && clickAllowed) {
                    // Add and back share a 50 ms debounce and both play the switch animation.
                    TongJi.trackEvent("添加入口");
                    clickAllowed = false;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clickAllowed = true;
                        }
                    }, 50);
                    playSwitchAnimation();
                } else if(v == textBtn){
                    TongJi.trackEvent("添加----添加文本");
                    if (puzzlesFrame != null) {
                        // New text is placed relative to the frame's current scroll position.
                        int y = puzzlesFrame.getScollViewY();
                        puzzlesFrame.puzzleView.updateAddTextPosition(y);
                    }
                    if(controlMenu.getVisibility() == View.VISIBLE){
                        controlMenu.setVisibility(GONE);
                    }
                }  else if(v == labelBtn){
                    TongJi.trackEvent("标签入口");
                    // Labels need enough memory, checked by the helper. When memory is short, only
                    // a toast is shown.
                    if (DrawLabelHelper.getInstance().hasEnoughMemory()) {
                        // The helper gets the view's scroll offset first, then a screenshot
                        // becomes the label page's background. A null screenshot opens nothing.
                        DrawLabelHelper.getInstance().setTopOffset(puzzlesFrame.puzzleView.scrollOffset);
                        Bitmap editBmp = ScreenCutUtils.captureScreen((Activity) context);
                        if (editBmp != null) {
                            EditLabelPage editLabelPage = new EditLabelPage(getContext(), editBmp, EditLabeView.LABEL_TYPE.LABEL_TYPE_1, EditLabeView.ICON_TYPE.BRAND);
                            MainActivity.instance.showOverlayPage(editLabelPage);
                        }
                    } else {
                        ToastUtils.showToast(getContext().getApplicationContext(), "抱歉！内存不足，无法完成标签操作。");
                    }

                } else if(v == signatureBtn){
                    TongJi.trackEvent("添加----添加签名");
                    puzzlesFrame.puzzleView.showSignature();
                } else if (v == labelEditBtn) {
                    // Same as the label button, but it edits the selected label, passing its text
                    // and types. The edit panel is hidden before the screenshot so that it does
                    // not appear in it.
                    if (DrawLabelHelper.getInstance().hasEnoughMemory()) {
                        DrawLabelHelper.getInstance().setTopOffset(puzzlesFrame.puzzleView.scrollOffset);
                        hideLabelEditPanel();
                        Bitmap editBmp = ScreenCutUtils.captureScreen((Activity) context);
                        if (editBmp != null) {
                            EditLabelPage editLabelPage =
                                    new EditLabelPage(getContext(), editBmp, DrawLabelHelper.getInstance().getSelectedText(),
                                            DrawLabelHelper.getInstance().getSelectedLabelType(), DrawLabelHelper.getInstance().getSelectedIconType());
                            MainActivity.instance.showOverlayPage(editLabelPage);
                        }
                    } else {
                        ToastUtils.showToast(getContext().getApplicationContext(), "抱歉！内存不足，无法完成标签操作。");
                    }

                } else if (v == labelDeleteBtn) {
                    // Deletes the selected label through the helper and redraws the view so it
                    // disappears.
                    DrawLabelHelper.getInstance().deleteSelected();
                    puzzlesFrame.puzzleView.invalidate();
                }
            }
        };
    }

    /**
     * Shows the apply-all tip only when every condition holds: several images, the all-container
     * visible, the tip hidden, the saved setting on, and apply-all not done. The tip grows from
     * nothing about a pivot at 82% of its width on its bottom edge.
     */
    public void showEffectTips() {
        if (puzzlesFrame.puzzleView.hasMultipleImages() &&
                allEffectContainer.getVisibility() == VISIBLE &&
                effectTipsView.getVisibility() == GONE && Configure.isShowChangeAllTips() && !allEffectApplied) {
            effectTipsView.setVisibility(VISIBLE);
            AnimationSet animation = new AnimationSet(true);
            ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1f, 0, 1.0f
                    , Animation.RELATIVE_TO_SELF, 0.82f
                    , Animation.RELATIVE_TO_SELF, 1.0f);
            scaleAnimation.setDuration(250);
            animation.addAnimation(scaleAnimation);
            effectTipsView.startAnimation(animation);
        }
    }

    /**
     * Shrinks the tip to the same pivot and hides it when the shrink ends. With updateConfigure
     * true, the setting is saved off even when no tip was showing, so showEffectTips never shows
     * it again.
     */
    public void hideEffectTips(boolean updateConfigure) {
        if (puzzlesFrame.puzzleView.hasMultipleImages() && effectTipsView.getVisibility() == VISIBLE) {
            AnimationSet animation = new AnimationSet(true);
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0f, 1.0f, 0f
                    , Animation.RELATIVE_TO_SELF, 0.82f
                    , Animation.RELATIVE_TO_SELF, 1.0f);
            scaleAnimation.setDuration(250);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    effectTipsView.setVisibility(GONE);
                }
            });
            animation.addAnimation(scaleAnimation);
            effectTipsView.startAnimation(animation);
        }
        if (updateConfigure && Configure.isShowChangeAllTips()) {
            Configure.setShowChangeAllTips(false);
            Configure.saveConfig(getContext());
        }
    }

    /**
     * Listener handed to the template list when the template button is pressed.
     */
    private ThumbItem.Listener thumbSelectListener;
    /**
     * Stores l for the template button and also gives the frame a wrapper that forwards only
     * preview clicks. Delete, copy and favourite from the frame are ignored.
     */
    public void setmSelectListener(ThumbItem.Listener l) {
        thumbSelectListener = l;
        puzzlesFrame.setSelectListener(new ThumbItem.Listener() {
            @Override
            public void onPreviewClick(TemplatePreview templatePreview, StyleBean styleBean) {
                if(thumbSelectListener != null)
                {
                    thumbSelectListener.onPreviewClick(templatePreview, styleBean);
                }
            }

            @Override
            public void onDelete(TemplatePreview previewInfo, ThumbInfo thumbInfo) {

            }

            @Override
            public void onCopy(TemplatePreview previewInfo) {

            }

            @Override
            public void onFavourite(TemplatePreview previewInfo) {

            }
        });
    }

    public void applyTextStyle(int colorBgIndex, int wenliIndex, String colorBgStr, float alpha) {
        puzzlesFrame.puzzleView.setColorAndWenli(colorBgIndex, wenliIndex, colorBgStr, alpha);
    }

    @Override
    public int getViewUIWidth() {
        return puzzlesFrame.getViewUIWidth();
    }

    @Override
    public int getViewUIHeight() {
        return puzzlesFrame.getViewUIHeight();
    }

    /**
     * The view receives the mode before the bottom bar is laid out again for it.
     */
    public void setPuzzleMode(int mode) {
        puzzleMode = mode;
        puzzlesFrame.puzzleView.setPuzzleMode(mode);
        updateLayoutForMode();
    }

    /**
     * Only mode 16388 changes the bar. templateBtn is removed, and colorBtn and addBtn become
     * squares one bar-height wide, with left margins of 195/622 and 232/622 of the width left
     * after two bar heights. For example, a 1080px screen with a 160px bar leaves 760px, giving
     * margins of 238 and 283.
     */
    public void updateLayoutForMode() {
        switch (puzzleMode) {
            case 16388: {
                int bottomEdge = ShareData.scalePx(83);

                int addBtnMarginLeft = (int)((Utils.getScreenWidth() - bottomEdge * 2) / 622f * 195);
                int labelBtnMarginLeft = (int)((Utils.getScreenWidth() - bottomEdge * 2) / 622f * 232);
                templateBtn.setVisibility(View.GONE);
                LinearLayout.LayoutParams addBtnParams = (LinearLayout.LayoutParams) colorBtn.getLayoutParams();
                addBtnParams.width = bottomEdge;
                addBtnParams.height = bottomEdge;
                addBtnParams.leftMargin = addBtnMarginLeft;
                colorBtn.setLayoutParams(addBtnParams);

                LinearLayout.LayoutParams labelBtnParams = (LinearLayout.LayoutParams) addBtn.getLayoutParams();
                labelBtnParams.width = bottomEdge;
                labelBtnParams.height = bottomEdge;
                labelBtnParams.leftMargin = labelBtnMarginLeft;
                addBtn.setLayoutParams(labelBtnParams);
                break;
            }
        }
    }

    /**
     * Prepares data's template and shows it. It returns false when data is null or no template can
     * be built, and the latter also returns to home; otherwise it returns true, even though
     * showing may still be waiting for layout. Synchronized, so two loads cannot merge parameters
     * into templates at the same time.
     */
    public synchronized boolean loadPuzzleData(final PuzzleData data, HashMap<String, Object> defaultParams, Callback callback) {
        if (data == null) {
            return false;
        }

        this.callback = callback;

        // A template is derived from the style bean only when it is missing, and the caller's
        // picture and card parameters are applied to it once there. The block below then applies
        // them again to any template.
        if(data.mPolygonTemplate == null){
            data.mPolygonTemplate = StyleBean2PolygonTemplate.toPolygonTemplate(getContext(), data.styleBean, data.mPicNumber);
            applyTemplateParams(data, defaultParams);
        }
        if (data.mPolygonTemplate == null) {
            Toast.makeText(getContext(), "拼图出错，返回主页", Toast.LENGTH_LONG).show();
            MainActivity.instance.backToHome();

            return false;
        }
        // Original mode follows the template's own isOrgAll flag.
        isOriginalMode = data.mPolygonTemplate.isOrgAll;
        // Each key is read only if its value has the expected boxed type. Otherwise a sentinel
        // stays (-1 for wenliIndex and effAlpha, -2 for colorBg, null for the strings), and the
        // matching template field is left as it was.
        if (defaultParams != null && defaultParams.size() > 0) {
            int styleBg;
            float effAlpha;
            String effStr;
            String fontcolor;
            int wenliIndex;
            wenliIndex = -1;
            styleBg = -2;
            effAlpha = -1;
            effStr = null;
            fontcolor = null;
            if (defaultParams.get("wenliIndex") instanceof Integer) {
                wenliIndex = (int) defaultParams.get("wenliIndex");
            }
            if (defaultParams.get("colorBg") instanceof Integer) {
                styleBg = (int) defaultParams.get("colorBg");
            }
            if (defaultParams.get("effAlpha") instanceof Float) {
                effAlpha = (float) defaultParams.get("effAlpha");
            }
            if (defaultParams.get("effStr") instanceof String) {
                effStr = (String) defaultParams.get("effStr");
            }
            if (defaultParams.get("fontColor") instanceof String) {
                fontcolor = (String) defaultParams.get("fontColor");
            }
            Log.i(logTag, "setImages2: fontColor = " + fontcolor);
            if (wenliIndex != -1) {
                data.mPolygonTemplate.wenliIndex = wenliIndex;
            }
            if (styleBg != -2) {
                data.mPolygonTemplate.clrBackground = styleBg;
            }
            if (effAlpha != -1) {
                data.mPolygonTemplate.mixAlpha = effAlpha;
            }
            if (effStr != null) {
                data.mPolygonTemplate.mixStr = effStr;
            }



            boolean isSetTemple = false;
            ArrayList<List<CardInfo>> tempSelCardInfos = null;

            // isSetTemple chooses between the two card merge rules below. Without a Boolean value
            // it is false.
            if (defaultParams.get("isSetTemple") instanceof Boolean) {
                isSetTemple = (boolean) defaultParams.get("isSetTemple");
            }

            // A value that is not an ArrayList throws on the cast, is caught, and is treated as
            // absent.
            if (defaultParams.get("selCardInfo") != null) {
                tempSelCardInfos = null;
                try {
                    tempSelCardInfos = (ArrayList<List<CardInfo>>) defaultParams.get("selCardInfo");
                } catch(Exception e) {
                    tempSelCardInfos = null;
                }
            }

            // Any non-null headPic replaces the template's header picture, whatever its type.
            Object headPic = defaultParams.get("headPic");
            if (headPic != null) {
                data.mPolygonTemplate.header_pic = headPic;
            }

            // "DrawableInt" replaces every QR picture with the default drawable id, and an
            // existing file path replaces them all with that path; each entry is replaced in
            // place. Both apply only when pictures and points have the same count. Any other
            // string is ignored.
            if (defaultParams.get("qrcodePic") instanceof String) {
                String qrcodePic = (String)defaultParams.get("qrcodePic");
                if (qrcodePic.equals("DrawableInt")) {
                    if (data.mPolygonTemplate.qrcode_pic != null && data.mPolygonTemplate.qrcode_point != null) {
                        if (data.mPolygonTemplate.qrcode_pic.size() == data.mPolygonTemplate.qrcode_point.size()) {
                            for (int i = 0; i < data.mPolygonTemplate.qrcode_pic.size(); i++) {
                                data.mPolygonTemplate.qrcode_pic.remove(i);
                                data.mPolygonTemplate.qrcode_pic.add(i, R.drawable.defauqrcode);
                            }
                        }
                    }
                } else if (FileUtils.isFileExist(qrcodePic)) {
                    if (data.mPolygonTemplate.qrcode_pic != null && data.mPolygonTemplate.qrcode_point != null) {
                        if (data.mPolygonTemplate.qrcode_pic.size()== data.mPolygonTemplate.qrcode_point.size()) {
                            for (int i = 0; i < data.mPolygonTemplate.qrcode_pic.size(); i++) {
                                data.mPolygonTemplate.qrcode_pic.remove(i);
                                data.mPolygonTemplate.qrcode_pic.add(i, qrcodePic);
                            }
                        }
                    }
                }
            }

            // cards fall back to the defaults when nothing usable was passed in
            boolean useDefaultCards = true;
            if (tempSelCardInfos != null && tempSelCardInfos.size() > 0) {
                // Without isSetTemple, card datas and passed lists are paired up to the shorter of
                // the two. For example, three card datas and two lists pair only the first two.
                if (!isSetTemple) {
                    int cmpCount = 0;
                    if (tempSelCardInfos.size() < data.mPolygonTemplate.cardDatas.size()) {
                        cmpCount = tempSelCardInfos.size();
                    } else {
                        cmpCount = data.mPolygonTemplate.cardDatas.size();
                    }

                    int k = 0;
                    while (k < cmpCount) {
                        PolygonCardData pData = data.mPolygonTemplate.cardDatas.get(k);
                        List<CardInfo> cardInfos = tempSelCardInfos.get(k);
                        if (cardInfos != null && cardInfos.size() > 0) {
                            // Sorting puts the selected cards first, so the last selected index
                            // below equals the selected count minus one.
                            sortCardsBySelection(cardInfos);
                            int tempCountIndex = -1;
                            // Searching from the end finds the last selected card. For example, [A
                            // selected, B, C selected] sorts to [A, C, B], the last selected index
                            // is 1, and checkCount becomes 2.
                            for (int n = cardInfos.size() -1 ; n >= 0; n--) {
                                if (cardInfos.get(n).isSel) {
                                    tempCountIndex = n;
                                    break;
                                }
                            }
                            if (tempCountIndex >= 0 ) {
                                try {
                                    pData.selOptionKey = ArrayListToDeepClone.deepCopyList(cardInfos);
                                    // A pending TextTempInfo.pageIndex replaces the count once and
                                    // is reset to -1, so it does not reach the next card data.
                                    if (TextTempInfo.pageIndex != -1) {
                                        pData.checkCount = TextTempInfo.pageIndex;
                                        TextTempInfo.pageIndex = -1;
                                    } else {
                                        pData.checkCount = (tempCountIndex + 1);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                                k++;
                                continue;
                            } else {
                                // With nothing selected, the list is rebuilt from the template's
                                // auto option keys and the passed values.
                                if (cardInfos != null && cardInfos.size() > 0) {
                                    List<CardInfo> tempSelCardInfos2 = new ArrayList<>();
                                    List<CardInfo> tempSelCardInfos3 = new ArrayList<>();
                                    List<CardInfo> tempSelCardInfos4 = new ArrayList<>();

                                    // Cards whose key matches no auto option key (isNew stays
                                    // false) are collected in tempSelCardInfos4, to be appended
                                    // after the auto entries.
                                    for (int i = 0; i < cardInfos.size(); i++) {
                                        CardInfo cardInfo = cardInfos.get(i);
                                        boolean isNew = false;
                                        for (int x = 0; x < pData.autoOptionKey.size(); x++) {
                                            CardInfo item = pData.autoOptionKey.get(x);
                                            if (cardInfo.key.equals(item.key)) {
                                                isNew = true;
                                            }
                                        }
                                        if (!isNew) {
                                            CardInfo tempcard = cardInfo.copy();
                                            tempcard.isSel = false;
                                            tempSelCardInfos4.add(cardInfo);
                                        }
                                    }

                                    try {
                                        // Auto keys are visited in template order. A matching card
                                        // with a value becomes selected; one without a value
                                        // becomes unselected and is placed after all the selected
                                        // ones.
                                        if (pData.autoOptionKey != null) { //如果是默认选项
                                            for(int i = 0; i < pData.autoOptionKey.size(); i++) {
                                                CardInfo autoCard = pData.autoOptionKey.get(i);
                                                for (int j = 0; j < cardInfos.size(); j++) {
                                                    CardInfo defCard = cardInfos.get(j);
                                                    if (autoCard.key.equals(defCard.key)) {
                                                        if (!TextUtils.isEmpty(defCard.itemValue)) {
                                                            CardInfo cardInfo1 = defCard.copy();
                                                            cardInfo1.isSel = true;
                                                            tempSelCardInfos2.add(cardInfo1);
                                                        } else {
                                                            CardInfo cardInfo1 = defCard.copy();
                                                            cardInfo1.isSel = false;
                                                            tempSelCardInfos3.add(cardInfo1);
                                                        }
                                                    }
                                                }
                                            }
                                            if (tempSelCardInfos3.size() > 0) {
                                                tempSelCardInfos2.addAll(tempSelCardInfos3);
                                            }

                                            // For example, auto keys [name, phone] and cards
                                            // [name=A, phone empty, email=x] give [name selected,
                                            // phone, email] with checkCount 2, because the count
                                            // is taken after the unselected auto entries have been
                                            // added.
                                            if (tempSelCardInfos2 != null && tempSelCardInfos2.size() > 0) {
                                                pData.selOptionKey = tempSelCardInfos2;
                                                pData.checkCount = (pData.selOptionKey.size());
                                                pData.selOptionKey.addAll(tempSelCardInfos4);
                                            } else { //默认
                                                // If no passed card matched an auto key, a deep copy
                                                // of the auto options becomes the selection,
                                                // followed by the other cards.
                                                pData.selOptionKey = ArrayListToDeepClone.deepCopy(pData.autoOptionKey);
                                                pData.checkCount = (pData.selOptionKey.size());
                                                pData.selOptionKey.addAll(tempSelCardInfos4);
                                            }
                                        } else {
                                            //默认
                                            pData.selOptionKey = ArrayListToDeepClone.deepCopy(pData.autoOptionKey);
                                            pData.checkCount = (pData.selOptionKey.size());
                                            pData.selOptionKey.addAll(tempSelCardInfos4);
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } catch (ClassNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    k++;
                                    continue;
                                }
                            }
                        }
                        k++;
                    }
                    // Once passed lists are used this way, the default fill below is skipped for
                    // every card data.
                    useDefaultCards = false;
                } else {
                    // With isSetTemple, the same pairing is used, but each passed list is first
                    // checked for being blank.
                    int cmpCount = 0;
                    if (tempSelCardInfos.size() < data.mPolygonTemplate.cardDatas.size()) {
                        cmpCount = tempSelCardInfos.size();
                    } else {
                        cmpCount = data.mPolygonTemplate.cardDatas.size();
                    }

                    boolean isTemplDirty = false;

                    int k = 0;
                    while (k < cmpCount) {
                        int isEmptySel = 0;
                        int selCount = 0;
                        List<CardInfo> tempSelCardInfos2 = new ArrayList<>();
                        List<CardInfo> tempSelCardInfos3 = new ArrayList<>();
                        List<CardInfo> tempSelCardInfos4 = new ArrayList<>();
                        PolygonCardData pData = data.mPolygonTemplate.cardDatas.get(k);
                        List<CardInfo> cardInfos = tempSelCardInfos.get(k);
                        if (cardInfos != null && cardInfos.size() > 0) {
                            for (int i = 0; i < cardInfos.size(); i++) {
                                CardInfo cardInfo = cardInfos.get(i);
                                boolean isNew = false;
                                for (int x = 0; x < pData.autoOptionKey.size(); x++) {
                                    CardInfo item = pData.autoOptionKey.get(x);
                                    if (cardInfo.key.equals(item.key)) {
                                        isNew = true;
                                    }
                                }
                                if (!isNew) {
                                    CardInfo tempcard = cardInfo.copy();
                                    tempcard.isSel = false;
                                    tempSelCardInfos4.add(cardInfo);
                                } else {
                                    selCount++;
                                    if (cardInfo.itemValue == null || cardInfo.itemValue.trim().isEmpty()) {
                                        isEmptySel += 1;
                                    }
                                }
                            }

                            // If at least one card matches an auto key and every such card has a
                            // blank value after trimming, the passed data is treated as unusable:
                            // the loop stops and defaults are filled below. For example, auto
                            // [name, phone] with name empty and phone a single space gives
                            // selCount 2 and isEmptySel 2.
                            if (selCount != 0 && isEmptySel == selCount) {
                               isTemplDirty = true;
                                break;
                            } else {
                                try {
                                    if (pData.autoOptionKey != null) { //如果是默认选项
                                        for(int i = 0; i < pData.autoOptionKey.size(); i++) {
                                            CardInfo autoCard = pData.autoOptionKey.get(i);
                                            for (int j = 0; j < cardInfos.size(); j++) {
                                                CardInfo defCard = cardInfos.get(j);
                                                if (autoCard.key.equals(defCard.key)) {
                                                    if (!TextUtils.isEmpty(defCard.itemValue)) {
                                                        CardInfo cardInfo1 = defCard.copy();
                                                        cardInfo1.isSel = true;
                                                        tempSelCardInfos2.add(cardInfo1);
                                                    } else {
                                                        CardInfo cardInfo1 = defCard.copy();
                                                        cardInfo1.isSel = false;
                                                        tempSelCardInfos3.add(cardInfo1);
                                                    }
                                                }
                                            }
                                        }
                                        if (tempSelCardInfos3.size() > 0) {
                                            tempSelCardInfos2.addAll(tempSelCardInfos3);
                                        }

                                        if (tempSelCardInfos2 != null && tempSelCardInfos2.size() > 0) {
                                            pData.selOptionKey = tempSelCardInfos2;
                                            pData.checkCount = (pData.selOptionKey.size());
                                            pData.selOptionKey.addAll(tempSelCardInfos4);
                                        } else { //默认
                                            pData.selOptionKey = ArrayListToDeepClone.deepCopy(pData.autoOptionKey);
                                            pData.checkCount = (pData.selOptionKey.size());
                                            pData.selOptionKey.addAll(tempSelCardInfos4);
                                        }
                                    } else {
                                        //默认
                                        pData.selOptionKey = ArrayListToDeepClone.deepCopy(pData.autoOptionKey);
                                        pData.checkCount = (pData.selOptionKey.size());
                                        pData.selOptionKey.addAll(tempSelCardInfos4);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        k++;
                    }

                    useDefaultCards = isTemplDirty;
                }
            }

            // Only card datas whose selection is still null or empty are filled. The global
            // CardResource.cardList is the source here instead of the passed lists, with the same
            // ordering rule.
            if (useDefaultCards) {
                if (data.mPolygonTemplate.cardDatas != null && data.mPolygonTemplate.cardDatas.size() > 0) {
                    for (int x = 0; x < data.mPolygonTemplate.cardDatas.size(); x++) {
                        PolygonCardData cardData = data.mPolygonTemplate.cardDatas.get(x);
                        if (cardData != null && (cardData.selOptionKey == null || cardData.selOptionKey.size() == 0)) {
                            try {
                                List<CardInfo> tempSelCardInfos2 = new ArrayList<>();
                                List<CardInfo> tempSelCardInfos3 = new ArrayList<>();
                                List<CardInfo> tempSelCardInfos4 = new ArrayList<>();

                                for (int j = 0; j < CardResource.cardList.size(); j++) {
                                    CardInfo cardInfo = CardResource.cardList.get(j);
                                    boolean isNew = false;
                                    for (int i = 0; i < cardData.autoOptionKey.size(); i++) {
                                        CardInfo item = cardData.autoOptionKey.get(i);
                                        if (cardInfo.key.equals(item.key)) {
                                            isNew = true;
                                        }
                                    }
                                    if (!isNew) {
                                        CardInfo tempcard = cardInfo.copy();
                                        tempcard.isSel = false;
                                        tempSelCardInfos4.add(cardInfo);
                                    }
                                }

                                if (CardResource.cardList != null && cardData.autoOptionKey != null) { //如果是默认选项
                                    for(int j = 0; j < cardData.autoOptionKey.size(); j++) {
                                        CardInfo autoCard = cardData.autoOptionKey.get(j);
                                        for (int n = 0; n < CardResource.cardList.size(); n++) {
                                            CardInfo defCard = CardResource.cardList.get(n);
                                            if (autoCard.key.equals(defCard.key)) {
                                                if (!TextUtils.isEmpty(defCard.itemValue)) {
                                                    CardInfo cardInfo1 = defCard.copy();
                                                    cardInfo1.isSel = true;
                                                    tempSelCardInfos2.add(cardInfo1);
                                                } else {
                                                    CardInfo cardInfo1 = defCard.copy();
                                                    cardInfo1.isSel = false;
                                                    tempSelCardInfos3.add(cardInfo1);
                                                }
                                            }
                                        }
                                    }
                                    if (tempSelCardInfos3.size() > 0) {
                                        tempSelCardInfos2.addAll(tempSelCardInfos3);
                                    }

                                    if (tempSelCardInfos2 != null && tempSelCardInfos2.size() > 0) {
                                        cardData.checkCount = tempSelCardInfos2.size();
                                        cardData.selOptionKey = tempSelCardInfos2;
                                        cardData.selOptionKey.addAll(tempSelCardInfos4);
                                    } else { //默认
                                        cardData.selOptionKey = ArrayListToDeepClone.deepCopy(cardData.autoOptionKey);
                                        cardData.selOptionKey.addAll(tempSelCardInfos4);
                                    }
                                } else {
                                    //默认
                                    cardData.selOptionKey = ArrayListToDeepClone.deepCopy(cardData.autoOptionKey);
                                    cardData.selOptionKey.addAll(tempSelCardInfos4);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // A given font colour replaces the colour of every template text and the watermark
            // colour.
            if (fontcolor != null && data.mPolygonTemplate != null && data.mPolygonTemplate.textInfos != null && data.mPolygonTemplate.textInfos.size() > 0) {
                for (int k = 0; k < data.mPolygonTemplate.textInfos.size(); k++) {
                    data.mPolygonTemplate.textInfos.get(k).FontColor = fontcolor;
                }
                data.mPolygonTemplate.waterColor = fontcolor;
            }

            // An 8-character string is read as ARGB, so 80FF0000 becomes 0x80FF0000. Any other
            // length is read as RGB and made opaque, so FF0000 becomes 0xFFFF0000. Spaces are
            // removed before parsing, and a non-hex string throws NumberFormatException.
            int fontColorInt = -1;
            if (fontcolor != null && !fontcolor.equals("")) {
                if (fontcolor.length() == 8) {
                    fontColorInt = (int) Long.parseLong(fontcolor.replace(" ", ""), 16);
                } else {
                    fontColorInt = 0xff000000 | Integer.parseInt(fontcolor.replace(" ", ""), 16);
                }
            }

            // The parsed colour also tints every variable foreground item and every card's text
            // and thumb colour.
            if (fontColorInt != -1) {
                if (data.mPolygonTemplate.variableFgData != null) {
                    for (int k = 0; k < data.mPolygonTemplate.variableFgData.size(); k++) {
                        data.mPolygonTemplate.variableFgData.get(k).colorInt = (fontColorInt);
                    }
                }

                if (data.mPolygonTemplate.cardDatas != null) {
                    for (int k = 0; k < data.mPolygonTemplate.cardDatas.size(); k++) {
                        PolygonCardData cardData = data.mPolygonTemplate.cardDatas.get(k);
                        if (cardData != null) {
                            cardData.textColor = (fontColorInt);
                            cardData.thumberColor = (fontColorInt);
                        }
                    }
                }
            }
        }

        // On the first load the bar's real height is not known yet, so the puzzle is shown from a
        // one-shot global layout listener that measures contentLayout. The listener removes itself
        // first, so it runs only once.
        if (bottomOffset == 0) {
            contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // The offset is the measured bar height plus the margin. For example, a 166px
                    // bar with a 30px margin gives 196.
                    bottomOffset = contentLayout.getHeight() + bottomMarginPx;
                    if (data.mTemplateInfo != null) {
                        PolygonImageInfo[] infos = data.mTemplateInfo.mPolygonImageInfos;
                    }
                    showPuzzle(data, bottomOffset);
                    // Remembered text is applied after the data reaches the frame, and only while
                    // TextTempInfo.isEnabled is set.
                    if (TextTempInfo.isEnabled) {
                        applyTextInfos(data);
                    }
                }
            });
        } else {
            // Later loads skip measuring and use the scaled bar height plus the margin.
            bottomOffset = ShareData.scalePx(83) + bottomMarginPx;
            showPuzzle(data, bottomOffset);
            if (TextTempInfo.isEnabled) {
                applyTextInfos(data);
            }
        }
        return true;
    }

    /**
     * Applies only the picture and card keys of defaultParams, with the same rules as
     * loadPuzzleData. Style, alpha and font keys are handled there. Nothing happens without data,
     * a template or a params map.
     */
    private void applyTemplateParams(PuzzleData data, HashMap<String, Object> defaultParams){
        if (data != null && data.mPolygonTemplate != null && defaultParams != null && defaultParams.size() >= 0) {
            boolean isSetTemple = false;
            ArrayList<List<CardInfo>> tempSelCardInfos = null;
            PolygonTemplate temple = data.mPolygonTemplate;

            if (defaultParams.get("isSetTemple") instanceof Boolean) {
                isSetTemple = (boolean) defaultParams.get("isSetTemple");
            }

            if (defaultParams.get("selCardInfo") != null) {
                tempSelCardInfos = null;
                try {
                    tempSelCardInfos = (ArrayList<List<CardInfo>>) defaultParams.get("selCardInfo");
                } catch (Exception e) {
                    tempSelCardInfos = null;
                }
            }

            Object headPic = defaultParams.get("headPic");
            if (headPic != null) {
                data.mPolygonTemplate.header_pic = headPic;
            }

            if (defaultParams.get("qrcodePic") instanceof String) {
                String qrcodePic = (String) defaultParams.get("qrcodePic");
                if (qrcodePic.equals("DrawableInt")) {
                    if (data.mPolygonTemplate.qrcode_pic != null && data.mPolygonTemplate.qrcode_point != null) {
                        if (data.mPolygonTemplate.qrcode_pic.size()
                                == data.mPolygonTemplate.qrcode_point.size()) {
                            for (int i = 0; i < data.mPolygonTemplate.qrcode_pic.size(); i++) {
                                data.mPolygonTemplate.qrcode_pic.remove(i);
                                data.mPolygonTemplate.qrcode_pic.add(i, R.drawable.defauqrcode);
                            }
                        }
                    }
                } else if (FileUtils.isFileExist(qrcodePic)) {
                    // temple is the same object as data.mPolygonTemplate, so writes through either
                    // name change the same template.
                    if (temple.qrcode_pic != null && temple.qrcode_point != null) {
                        if (temple.qrcode_pic.size() == temple.qrcode_point.size()) {
                            for (int i = 0; i < temple.qrcode_pic.size(); i++) {
                                temple.qrcode_pic.remove(i);
                                temple.qrcode_pic.add(i, qrcodePic);
                            }
                        }
                    }
                }
            }

            // cards fall back to the defaults when nothing usable was passed in
            boolean useDefaultCards = true;
            // Same card merge as in loadPuzzleData, with the same pairing, sorting and auto-key
            // ordering.
            if (tempSelCardInfos != null && tempSelCardInfos.size() > 0) {
                if (!isSetTemple) {
                    int cmpCount = 0;
                    if (tempSelCardInfos.size() < data.mPolygonTemplate.cardDatas.size()) {
                        cmpCount = tempSelCardInfos.size();
                    } else {
                        cmpCount = data.mPolygonTemplate.cardDatas.size();
                    }

                    int k = 0;
                    while (k < cmpCount) {
                        PolygonCardData pData = data.mPolygonTemplate.cardDatas.get(k);
                        List<CardInfo> cardInfos = tempSelCardInfos.get(k);
                        if (cardInfos != null && cardInfos.size() > 0) {
                            sortCardsBySelection(cardInfos);
                            int tempCountIndex = -1;
                            for (int n = cardInfos.size() - 1; n >= 0; n--) {
                                if (cardInfos.get(n).isSel) {
                                    tempCountIndex = n;
                                    break;
                                }
                            }
                            if (tempCountIndex >= 0) {
                                try {
                                    pData.selOptionKey = ArrayListToDeepClone.deepCopyList(cardInfos);
                                    // When loadPuzzleData has just built the template, this call
                                    // consumes any pending pageIndex. The second merge there then
                                    // falls back to the counted number of selected cards.
                                    if (TextTempInfo.pageIndex != -1) {
                                        pData.checkCount = TextTempInfo.pageIndex;
                                        TextTempInfo.pageIndex = -1;
                                    } else {
                                        pData.checkCount = (tempCountIndex + 1);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                                k++;
                                continue;
                            } else {
                                if (cardInfos != null && cardInfos.size() > 0) {
                                    List<CardInfo> tempSelCardInfos2 = new ArrayList<>();
                                    List<CardInfo> tempSelCardInfos3 = new ArrayList<>();
                                    List<CardInfo> tempSelCardInfos4 = new ArrayList<>();

                                    for (int i = 0; i < cardInfos.size(); i++) {
                                        CardInfo cardInfo = cardInfos.get(i);
                                        boolean isNew = false;
                                        for (int x = 0; x < pData.autoOptionKey.size(); x++) {
                                            CardInfo item = pData.autoOptionKey.get(x);
                                            if (cardInfo.key.equals(item.key)) {
                                                isNew = true;
                                            }
                                        }
                                        if (!isNew) {
                                            CardInfo tempcard = cardInfo.copy();
                                            tempcard.isSel = false;
                                            tempSelCardInfos4.add(cardInfo);
                                        }
                                    }

                                    try {
                                        if (pData.autoOptionKey != null) { //如果是默认选项
                                            for (int i = 0; i < pData.autoOptionKey.size(); i++) {
                                                CardInfo autoCard = pData.autoOptionKey.get(i);
                                                for (int j = 0; j < cardInfos.size(); j++) {
                                                    CardInfo defCard = cardInfos.get(j);
                                                    if (autoCard.key.equals(defCard.key)) {
                                                        if (!TextUtils.isEmpty(defCard.itemValue)) {
                                                            CardInfo cardInfo1 = defCard.copy();
                                                            cardInfo1.isSel = true;
                                                            tempSelCardInfos2.add(cardInfo1);
                                                        } else {
                                                            CardInfo cardInfo1 = defCard.copy();
                                                            cardInfo1.isSel = false;
                                                            tempSelCardInfos3.add(cardInfo1);
                                                        }
                                                    }
                                                }
                                            }
                                            if (tempSelCardInfos3.size() > 0) {
                                                tempSelCardInfos2.addAll(tempSelCardInfos3);
                                            }

                                            if (tempSelCardInfos2 != null && tempSelCardInfos2.size() > 0) {
                                                pData.selOptionKey = tempSelCardInfos2;
                                                pData.checkCount = (pData.selOptionKey.size());
                                                pData.selOptionKey.addAll(tempSelCardInfos4);
                                            } else { //默认
                                                pData.selOptionKey = ArrayListToDeepClone.deepCopy(pData.autoOptionKey);
                                                pData.checkCount = (pData.selOptionKey.size());
                                                pData.selOptionKey.addAll(tempSelCardInfos4);
                                            }
                                        } else {
                                            //默认
                                            pData.selOptionKey = ArrayListToDeepClone.deepCopy(pData.autoOptionKey);
                                            pData.checkCount = (pData.selOptionKey.size());
                                            pData.selOptionKey.addAll(tempSelCardInfos4);
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } catch (ClassNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    k++;
                                    continue;
                                }
                            }
                        }
                        k++;
                    }
                    useDefaultCards = false;
                } else {
                    int cmpCount = 0;
                    if (tempSelCardInfos.size() < data.mPolygonTemplate.cardDatas.size()) {
                        cmpCount = tempSelCardInfos.size();
                    } else {
                        cmpCount = data.mPolygonTemplate.cardDatas.size();
                    }

                    boolean isTemplDirty = false;

                    int k = 0;
                    while (k < cmpCount) {
                        int isEmptySel = 0;
                        int selCount = 0;
                        List<CardInfo> tempSelCardInfos2 = new ArrayList<>();
                        List<CardInfo> tempSelCardInfos3 = new ArrayList<>();
                        List<CardInfo> tempSelCardInfos4 = new ArrayList<>();
                        PolygonCardData pData = data.mPolygonTemplate.cardDatas.get(k);
                        List<CardInfo> cardInfos = tempSelCardInfos.get(k);
                        if (cardInfos != null && cardInfos.size() > 0) {
                            for (int i = 0; i < cardInfos.size(); i++) {
                                CardInfo cardInfo = cardInfos.get(i);
                                boolean isNew = false;
                                for (int x = 0; x < pData.autoOptionKey.size(); x++) {
                                    CardInfo item = pData.autoOptionKey.get(x);
                                    if (cardInfo.key.equals(item.key)) {
                                        isNew = true;
                                    }
                                }
                                if (!isNew) {
                                    CardInfo tempcard = cardInfo.copy();
                                    tempcard.isSel = false;
                                    tempSelCardInfos4.add(cardInfo);
                                } else {
                                    selCount++;
                                    if (cardInfo.itemValue == null || cardInfo.itemValue.trim().isEmpty()) {
                                        isEmptySel += 1;
                                    }
                                }
                            }

                            if (selCount != 0 && isEmptySel == selCount) {
                                isTemplDirty = true;
                                break;
                            } else {
                                try {
                                    if (pData.autoOptionKey != null) { //如果是默认选项
                                        for (int i = 0; i < pData.autoOptionKey.size(); i++) {
                                            CardInfo autoCard = pData.autoOptionKey.get(i);
                                            for (int j = 0; j < cardInfos.size(); j++) {
                                                CardInfo defCard = cardInfos.get(j);
                                                if (autoCard.key.equals(defCard.key)) {
                                                    if (!TextUtils.isEmpty(defCard.itemValue)) {
                                                        CardInfo cardInfo1 = defCard.copy();
                                                        cardInfo1.isSel = true;
                                                        tempSelCardInfos2.add(cardInfo1);
                                                    } else {
                                                        CardInfo cardInfo1 = defCard.copy();
                                                        cardInfo1.isSel = false;
                                                        tempSelCardInfos3.add(cardInfo1);
                                                    }
                                                }
                                            }
                                        }
                                        if (tempSelCardInfos3.size() > 0) {
                                            tempSelCardInfos2.addAll(tempSelCardInfos3);
                                        }

                                        if (tempSelCardInfos2 != null && tempSelCardInfos2.size() > 0) {
                                            pData.selOptionKey = tempSelCardInfos2;
                                            pData.checkCount = (pData.selOptionKey.size());
                                            pData.selOptionKey.addAll(tempSelCardInfos4);
                                        } else { //默认
                                            pData.selOptionKey = ArrayListToDeepClone.deepCopy(pData.autoOptionKey);
                                            pData.checkCount = (pData.selOptionKey.size());
                                            pData.selOptionKey.addAll(tempSelCardInfos4);
                                        }
                                    } else {
                                        //默认
                                        pData.selOptionKey = ArrayListToDeepClone.deepCopy(pData.autoOptionKey);
                                        pData.checkCount = (pData.selOptionKey.size());
                                        pData.selOptionKey.addAll(tempSelCardInfos4);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        k++;
                    }

                    useDefaultCards = isTemplDirty;
                }
            }

            // The default fill also runs when no card lists were passed at all, so a freshly built
            // template gets its card selections.
            if (useDefaultCards) {
                if (temple != null && temple.cardDatas != null && temple.cardDatas.size() > 0) {
                    for (int x = 0; x < temple.cardDatas.size(); x++) {
                        PolygonCardData cardData = temple.cardDatas.get(x);
                        if (cardData != null && (cardData.selOptionKey == null || cardData.selOptionKey.size() == 0)) {
                            try {
                                List<CardInfo> tempSelCardInfos2 = new ArrayList<>();
                                List<CardInfo> tempSelCardInfos3 = new ArrayList<>();
                                List<CardInfo> tempSelCardInfos4 = new ArrayList<>();

                                for (int j = 0; j < CardResource.cardList.size(); j++) {
                                    CardInfo cardInfo = CardResource.cardList.get(j);
                                    boolean isNew = false;
                                    for (int i = 0; i < cardData.autoOptionKey.size(); i++) {
                                        CardInfo item = cardData.autoOptionKey.get(i);
                                        if (cardInfo.key.equals(item.key)) {
                                            isNew = true;
                                        }
                                    }
                                    if (!isNew) {
                                        CardInfo tempcard = cardInfo.copy();
                                        tempcard.isSel = false;
                                        tempSelCardInfos4.add(cardInfo);
                                    }
                                }

                                if (CardResource.cardList != null && cardData.autoOptionKey != null) { //如果是默认选项
                                    for (int j = 0; j < cardData.autoOptionKey.size(); j++) {
                                        CardInfo autoCard = cardData.autoOptionKey.get(j);
                                        for (int n = 0; n < CardResource.cardList.size(); n++) {
                                            CardInfo defCard = CardResource.cardList.get(n);
                                            if (autoCard.key.equals(defCard.key)) {
                                                if (!TextUtils.isEmpty(defCard.itemValue)) {
                                                    CardInfo cardInfo1 = defCard.copy();
                                                    cardInfo1.isSel = true;
                                                    tempSelCardInfos2.add(cardInfo1);
                                                } else {
                                                    CardInfo cardInfo1 = defCard.copy();
                                                    cardInfo1.isSel = false;
                                                    tempSelCardInfos3.add(cardInfo1);
                                                }
                                            }
                                        }
                                    }
                                    if (tempSelCardInfos3.size() > 0) {
                                        tempSelCardInfos2.addAll(tempSelCardInfos3);
                                    }

                                    if (tempSelCardInfos2 != null && tempSelCardInfos2.size() > 0) {
                                        cardData.checkCount = tempSelCardInfos2.size();
                                        cardData.selOptionKey = tempSelCardInfos2;
                                        cardData.selOptionKey.addAll(tempSelCardInfos4);
                                    } else { //默认
                                        cardData.selOptionKey = ArrayListToDeepClone.deepCopy(cardData.autoOptionKey);
                                        cardData.selOptionKey.addAll(tempSelCardInfos4);
                                    }
                                } else {
                                    //默认
                                    cardData.selOptionKey = ArrayListToDeepClone.deepCopy(cardData.autoOptionKey);
                                    cardData.selOptionKey.addAll(tempSelCardInfos4);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Copies text remembered from an earlier template (TextTempInfo) into data's text infos, then
     * lets user-name fields take TextTempInfo.currentText. Matching is by alignment tag or by
     * position, depending on the template's memoryTextAlign flag. data.mPolygonTemplate and its
     * textInfos must not be null.
     */
    public void applyTextInfos(PuzzleData data) {
        // A remembered lastPath becomes the template's watermark colour value.
        if (TextTempInfo.lastPath != null) {
            data.mPolygonTemplate.waterColor = TextTempInfo.lastPath;
        }
        if (TextTempInfo.memoryTexts.size() > 0) {
            int textInfosSize = data.mPolygonTemplate.textInfos.size();
            int memorySize = TextTempInfo.memoryTexts.size();
            // Only the first min(template texts, remembered texts) entries are walked. For
            // example, five text infos and three remembered texts walk three.
            int cmpCount = 0;
            if (textInfosSize >= memorySize) {
                cmpCount = memorySize;
            } else {
                cmpCount = textInfosSize;
            }
            for (int x = 0; x < cmpCount; x++) {
                // Without memoryTextAlign, every text info whose saveTextAlign equals the
                // remembered entry's alignment takes that entry's text. A later entry with the
                // same alignment overwrites an earlier one, and only the text is copied.
                if (!data.mPolygonTemplate.memoryTextAlign) {
                    for (int i = 0; i < textInfosSize; i++) {
                        if (TextTempInfo.memoryTexts.get(x).textAlign.equals(data.mPolygonTemplate.textInfos.get(i).saveTextAlign)) {
                            data.mPolygonTemplate.textInfos.get(i).saveStr = TextTempInfo.memoryTexts.get(x).text;
                        }
                    }
                } else {
                    // With memoryTextAlign, entry x goes to text info x, including size (-1 means
                    // keep), font and colour. A copied colour also clears mJustChangeColor.
                    data.mPolygonTemplate.textInfos.get(x).saveStr = TextTempInfo.memoryTexts.get(x).text;
                    if (TextTempInfo.memoryTexts.get(x).fontSize != -1) {
                        data.mPolygonTemplate.textInfos.get(x).DefaultSize = TextTempInfo.memoryTexts.get(x).fontSize;
                    }
                    if (TextTempInfo.memoryTexts.get(x).font != null) {
                        data.mPolygonTemplate.textInfos.get(x).Font = TextTempInfo.memoryTexts.get(x).font;
                    }
                    if (TextTempInfo.memoryTexts.get(x).fontColor != null) {
                        data.mPolygonTemplate.textInfos.get(x).FontColor = TextTempInfo.memoryTexts.get(x).fontColor;
                        data.mPolygonTemplate.textInfos.get(x).mJustChangeColor = false;
                    }
                }
                // A user-name field at position x takes currentText instead, while keeping entry
                // x's font settings.
                if (data.mPolygonTemplate.textInfos.get(x).isUserName && TextTempInfo.currentText != null && !TextTempInfo.currentText.equals("")) {
                    data.mPolygonTemplate.textInfos.get(x).saveStr = TextTempInfo.currentText;
                    if (TextTempInfo.memoryTexts.get(x).fontSize != -1) {
                        data.mPolygonTemplate.textInfos.get(x).DefaultSize = TextTempInfo.memoryTexts.get(x).fontSize;
                    }
                    if (TextTempInfo.memoryTexts.get(x).font != null) {
                        data.mPolygonTemplate.textInfos.get(x).Font = TextTempInfo.memoryTexts.get(x).font;
                    }
                    if (TextTempInfo.memoryTexts.get(x).fontColor != null) {
                        data.mPolygonTemplate.textInfos.get(x).FontColor = TextTempInfo.memoryTexts.get(x).fontColor;
                        data.mPolygonTemplate.textInfos.get(x).mJustChangeColor = false;
                    }
                }
            }
            
            // With memoryTextAlign, a second pass over all remembered entries copies them by
            // alignment as well and sets mChangText on each match.
            if (data.mPolygonTemplate.memoryTextAlign) {
                for (int y = 0; y < memorySize; y++) {
                    for (int z = 0; z < textInfosSize; z++) {
                        if (data.mPolygonTemplate.textInfos.get(z).saveTextAlign.equals(TextTempInfo.memoryTexts.get(y).textAlign)) {
                            data.mPolygonTemplate.textInfos.get(z).saveStr = TextTempInfo.memoryTexts.get(y).text;
                            data.mPolygonTemplate.textInfos.get(z).mChangText = true;
                            if (TextTempInfo.memoryTexts.get(y).fontSize != -1) {
                                data.mPolygonTemplate.textInfos.get(z).DefaultSize = TextTempInfo.memoryTexts.get(y).fontSize;
                            }
                            if (TextTempInfo.memoryTexts.get(y).font != null) {
                                data.mPolygonTemplate.textInfos.get(z).Font = TextTempInfo.memoryTexts.get(y).font;
                            }
                            if (TextTempInfo.memoryTexts.get(y).fontColor != null) {
                                data.mPolygonTemplate.textInfos.get(z).FontColor = TextTempInfo.memoryTexts.get(y).fontColor;
                                data.mPolygonTemplate.textInfos.get(z).mJustChangeColor = false;
                            }
                        }
                    }
                }
            }
        }
        // A final pass over every text info. User-name fields take currentText unless a draft is
        // being saved. With memoryTextAlign, the other fields take the first remembered text with
        // the same alignment.
        if (TextTempInfo.memoryTexts.size() > 0) {
            int textInfosSize = data.mPolygonTemplate.textInfos.size();
            int memorySize = TextTempInfo.memoryTexts.size();
            for (int x = 0; x < textInfosSize; x++) {
                String saveTextAlign = data.mPolygonTemplate.textInfos.get(x).saveTextAlign;
                if (data.mPolygonTemplate.textInfos.get(x).isUserName && !DraftBoxData.isSaving) {
                    if (TextTempInfo.currentText != null && !TextTempInfo.currentText.equals("")) {
                        data.mPolygonTemplate.textInfos.get(x).saveStr = TextTempInfo.currentText;
                    }
                } else {
                    if (data.mPolygonTemplate.memoryTextAlign) {
                        for (int i = 0; i < memorySize; i++) {
                            if (TextTempInfo.memoryTexts.get(i).textAlign.equals(saveTextAlign)) {
                                data.mPolygonTemplate.textInfos.get(x).saveStr = TextTempInfo.memoryTexts.get(i).text;
                                data.mPolygonTemplate.textInfos.get(x).mChangText = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves selected cards ahead of unselected ones, in place. Collections.sort is stable, so
     * order within each group is kept: [B, A selected, C, D selected] becomes [A, D, B, C].
     */
    public void sortCardsBySelection(List<CardInfo> cardInfos) {

        Collections.sort(cardInfos, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareCards((CardInfo) o1, (CardInfo) o2);
            }

            public int compareCards(CardInfo card1, CardInfo card2) {

                if (!card1.isSel && card2.isSel) {
                    return 1;
                } else if (card1.isSel && !card2.isSel) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Gives the frame the bottom height before the data and asks for layout last. Apply-all state
     * starts over for the new puzzle.
     */
    private void showPuzzle(PuzzleData data, int bottomOffset) {
        puzzlesFrame.setBottomHeight(bottomOffset);
        puzzlesFrame.setPuzzleData(data);
        allEffectApplied = false;
        puzzlesFrame.updateLayout();
    }

    /**
     * Renders the puzzle on a worker thread and reports the result on the main thread. It always
     * returns false at once, and the outcome comes through callback. When callback is null, the
     * worker does nothing.
     */
    public boolean saveImageAndFinish(final int pageIndex, final int bgIndex, final int wenliIndex, final String bgColor, final boolean defaultMaterial) {
        puzzlesFrame.restoreScroll(true);
        // The first page's rotation images and cell infos are captured now, on the calling thread,
        // for the fallback branch taken when no bitmap is produced.
        final List<PuzzleData> puzzleDatas = puzzlesFrame.puzzleView.getPuzzleDatas();
        final PuzzleData firstData = puzzleDatas.get(0);
        final RotationImg[] rotationImgs = firstData.mRotationImg;
        final PolygonImageInfo[] infos = firstData.mTemplateInfo.mPolygonImageInfos;

        Thread saveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // callback is read on the worker thread, so a checkState that runs before this
                // point makes the save do nothing.
                if(callback != null){
                    int maxPicSize;
                    boolean isV = puzzlesFrame.getViewUIWidth() > puzzlesFrame.getViewUIHeight();
                    if(isV){
                        maxPicSize = puzzlesFrame.getViewUIWidth();
                    }else{
                        maxPicSize = puzzlesFrame.getViewUIHeight();
                    }
                    Bitmap bitmap = puzzlesFrame.getPuzzleBitmap();
                    if(bitmap != null && !bitmap.isRecycled()){
                        if(bitmap.getWidth() > bitmap.getHeight()){
                            maxPicSize = bitmap.getWidth();
                        }else {
                            maxPicSize = bitmap.getHeight();
                        }
                        Handler handler = new Handler(Looper.getMainLooper());
                        // The file is written from the worker thread. A null path means saving
                        // failed, and the main thread then reports onStateChanged(false).
                        final String path = BitmapUtils.saveBitmap(context, bitmap, "/DCIM/Camera");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                if(path != null){
                                    // When canProceed is false, the save page opens after effect
                                    // bitmaps are freed, template drawing is switched on and the
                                    // bitmap cache is cleared. When it is true, an open
                                    // SaveBtnsPage shows 30% and the path goes to onResult.
                                    if(!callback.canProceed()){
                                        callback.onStateChanged(true);
                                        puzzlesFrame.puzzleView.releaseEffectBitmaps();
                                        puzzlesFrame.puzzleView.setTemplatesDrawing(true);
                                        XqBitmapManager.clearAll();
                                        MainActivity.instance.showSavePage(path, 1.0f, puzzleDatas, pageIndex, bgIndex, wenliIndex, bgColor, defaultMaterial);
                                    }else{
                                        IPage page = MainActivity.instance.peekOverlayPage();
                                        if(page instanceof SaveBtnsPage){
                                            ((SaveBtnsPage) page).setLoaingPercent(30);
                                        }
                                        callback.onResult(path);
                                    }
                                }else{
                                    callback.onStateChanged(false);
                                }

                                // The rendered bitmap is recycled on the main thread after the
                                // result has been handled, in every outcome.
                                if(bitmap != null && !bitmap.isRecycled()){
                                    bitmap.recycle();
                                }
                            }
                        });
                    }else{
                        // Without a usable bitmap, the page state is stored as page parameter 6.
                        // The existing array is reused if it has at least 9 slots, otherwise a new
                        // one with 14 is made, and slots 0 to 8 are filled in the order shown.
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(rotationImgs != null && firstData.styleBean != null && firstData.mPolygonTemplate != null){
                                    Object[] params = MainActivity.instance.getPageParams(6);
                                    // Slots 9 and above of a reused array keep their old values.
                                    if(params == null || params.length < 9){
                                        params = new Object[14];
                                    }
                                    params[0] = rotationImgs;
                                    params[1] = firstData.styleBean;
                                    params[2] = firstData.mPolygonTemplate;
                                    params[3] = pageIndex;
                                    params[4] = bgIndex;
                                    params[5] = wenliIndex;
                                    params[6] = bgColor;
                                    params[7] = defaultMaterial;
                                    params[8] = infos;

                                    MainActivity.instance.savePageParams(6, params);
                                    callback.onStateChanged(false);
                                }
                            }
                        });
                    }
                }
            }
        });
        saveThread.start();
        return false;
    }

    /**
     * Renders a preview half the screen wide at a 0.5625 width-to-height ratio (a 1080px screen
     * gives 540 by 960) and returns what callback makes of it together with qrcode. Without a
     * callback it returns null.
     */
    public String captureAndCallback(String logo, String qrcode){
        Handler handler = new Handler(Looper.getMainLooper());
        // The scroll restore is posted to the main looper rather than run here, so on the main
        // thread it runs after this method has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                puzzlesFrame.restoreScroll(true);
            }
        });

        if(callback != null){
            int ls = Utils.getScreenWidth();
            Bitmap bitmap = puzzlesFrame.puzzleView.createExportBitmap(ls / 2, (int)((ls / 2) / 0.5625f));
            return callback.onImageProcessed(bitmap, qrcode);
        }
        return null;
    }

    /**
     * Tears the page down: detaches and nulls every listener, dismisses the dialog, releases the
     * frame, cancels the thumbnail task and the effect job's pending messages, frees icon bitmaps
     * and unhooks the shared label helper. Returns true.
     */
    @Override
	public boolean checkState() {
        puzzlesFrame.setInitializeListener(null);
        initializeListener = null;
        puzzlesFrame.setChangeFloatBtnStatusListener(null);
        floatBtnStatusListener = null;
        puzzlesFrame.setOnItemClickListener(null);
        itemClickListener = null;
        puzzlesFrame.setSignatureCallback(null);
        signatureCallback = null;
        contentLayout2.setOnClickListener(null);
        clickListener = null;
        callback = null;
        openJpEtListener = null;
        puzzlesFrame.setOnTextItemClickListener(null);
        if(loadingDialog != null){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if(puzzlesFrame != null){
            puzzlesFrame.release();
        }
        if(scrollViewItemTask != null
                && scrollViewItemTask.getStatus() != AsyncTask.Status.FINISHED){
            scrollViewItemTask.cancel(true);
            scrollViewItemTask = null;
        }else{
            scrollViewItemTask = null;
        }
        // The effect job's pending completion message is removed as well, so it cannot run after
        // teardown.
        if(makeImageThread != null && !makeImageThread.isInterrupted()){
            makeImageThread.isInterrupted();
            makeImageThread = null;
            if(makeImageRunnable != null) {
                if(makeImageRunnable instanceof MakeImageRunnable){
                    ((MakeImageRunnable) makeImageRunnable).cancelPendingMessages();
                    PLog.verbose("MakeImg", "取消单个图片添加效果线程");
                }else if(makeImageRunnable instanceof MakeAllImageRunnable){
                    ((MakeAllImageRunnable) makeImageRunnable).cancelPendingMessages();
                    PLog.verbose("MakeImg", "取消所有图片添加效果线程");
                }
                makeImageRunnable = null;
            }
        }
        if(effectItemsLayout != null){
            while (effectItemsLayout.getChildCount() > 0){
                EffectIconView iconView = (EffectIconView)effectItemsLayout.getChildAt(0);
                effectItemsLayout.removeView(iconView);
                iconView.releaseBitmaps();
            }
        }
        // The label helper is a shared instance, so its callback is cleared to stop it from
        // reaching this page's panels.
        DrawLabelHelper.getInstance().setCallback((DrawLabelHelper.Callback) null);

		return true;
	}

    /**
     * Opens the picker in mode 0. chooseImageListener replaces the selected image and closes the
     * overlay pages.
     */
    public void openPhotoPicker() {
        PhotoPickerPage page = new PhotoPickerPage(getContext());
        page.setOnChooseListener(chooseImageListener);
        page.setMode(0);
        page.refreshImagePage();
        MainActivity.instance.showOverlayPage(page);
    }


    /**
     * Moves the frame up by the fraction computed for the selected text, over 200 ms.
     */
    public void slideToSelectedText() {
        float offsetRatio = computeTextOffset();
        SlibTransAnimation.translateY(puzzlesFrame, 200, null, offsetRatio);
    }

    /**
     * Reuses the ratio stored by computeShapeOffset. It does nothing until that method has run.
     */
    public void slideBack() {
        if (textOffsetRatio != -1) {
            SlibTransAnimation.translateY(puzzlesFrame, 200, null, textOffsetRatio);
        }
    }

    /**
     * Returns how far the frame must move, as a fraction of its height, for the selected text's
     * bottom to stay a tenth of the screen above the edit bars. It returns 0 when there is already
     * room or no text is selected.
     */
    public float computeTextOffset() {
        float offsetRatio = 0;
        if (puzzlesFrame != null) {
            if (puzzlesFrame.getSelectedTextInfo() != null) {
                PolygonTextInfo textInfo = puzzlesFrame.getSelectedTextInfo();
                final int topBanarHeight = ShareData.scalePx(74);
                //最下面的点的y
                float posY = textInfo.polygons[2].y;
                int offsetHeight = textInfo.getOffsetHeight();
                final double topOffsetRatio = 0.029;
                // topOffset is the scaled 74-unit top bar plus 2.9% of the screen height.
                int topOffset = topBanarHeight + (int)(Utils.screenHeight * topOffsetRatio);
                //文字底部距屏幕顶部的距离
                int vMaxY = (int)(posY * textInfo.getContainerRect().height() + offsetHeight - puzzlesFrame.getScollViewY()) + topOffset;
                int minY = Utils.screenHeight - (Constant.textEditBarHeight + Constant.bottomBarHeight + Constant.inputBarHeight + 3);
                // Keeps a gap of screenHeight/10. With screenHeight 2000, minY 1400 and vMaxY
                // 1300, the gap is 100, so the ratio is (200 - 100)/frameHeight, about 0.0556 for
                // an 1800px frame. With vMaxY 1500 it is (100 + 200)/1800, about 0.1667.
                if (minY - vMaxY < Utils.screenHeight / 10) {
                    if (minY - vMaxY >= 0) {
                        offsetRatio = (float) (Utils.screenHeight / 10 - (minY - vMaxY)) / puzzlesFrame.getHeight();
                    } else if (minY - vMaxY < 0) {
                        offsetRatio = (vMaxY - minY + Utils.screenHeight / 10) / (float)puzzlesFrame.getHeight();
                    } else {
                        offsetRatio = -1;
                    }
                }
            }
        }
        return offsetRatio;
    }

    /**
     * Same calculation as computeTextOffset, but for a shape whose bottom is its y plus its bound
     * height in pixels. The result is also stored for slideBack.
     */
    public float computeShapeOffset(int text, ShapeEx shape) {
        float offsetRatio = 0;
        final int topBanarHeight = ShareData.scalePx(74);
        //最下面的点的y
        float posY = shape.y + shape.boundHeight;
        final double topOffsetRatio = 0.029;
        int topOffset = topBanarHeight + (int)(Utils.screenHeight * topOffsetRatio);
        //文字底部距屏幕顶部的距离
        int vMaxY = topOffset + (int)posY - puzzlesFrame.getScollViewY();
        int minY = Utils.screenHeight - (Constant.shapeEditBarHeight + Constant.bottomBarHeight + Constant.inputBarHeight + 3);
        if (minY - vMaxY < Utils.screenHeight / 10) {
            if (minY - vMaxY >= 0) {
                int overlap = Utils.screenHeight / 10 - (minY - vMaxY);
                // A frame not yet laid out has height 0, and the ratio then stays 0 instead of
                // dividing by zero.
                if (puzzlesFrame.getHeight() != 0) {
                    offsetRatio = (float) overlap / puzzlesFrame.getHeight();
                }
            } else if (minY - vMaxY < 0) {
                if (puzzlesFrame.getHeight() != 0) {
                    offsetRatio = (vMaxY - minY + Utils.screenHeight / 10) / (float)puzzlesFrame.getHeight();
                }
            } else {
                offsetRatio = -1;
            }
        }
        textOffsetRatio = offsetRatio;
        return offsetRatio;
    }

    public void setColorBarCallBackListener(ColorBarCallback callback) {
        colorBarCallback = callback;
    }

    /**
     * Builds one thumbnail per effect in doInBackground and sends each as message 10 to a Handler
     * created with the task. Tasks here are created in UI callbacks, so icons are added on the UI
     * thread one by one as they finish. Cancelling stops the loop between effects and drops
     * messages still queued.
     */
    private class MakeScrollViewItemTask extends AsyncTask{

        private Handler messageHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 10:{
                        int index = msg.arg1;
                        Bitmap bitmap = (Bitmap)msg.obj;
                        Bundle bundle = msg.getData();
                        String name = bundle.getString("colorName");
                        String style = bundle.getString("colorType");
                        boolean defaultIsChecked = bundle.getBoolean("check");
                        // Icons are 94 by 110 dp with 4 dp gaps. The first has no left gap, and
                        // the last gets 8 dp on the right.
                        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                                Utils.dpToPx(94), Utils.dpToPx(110));
                        if (index == 0) {
                            lp2.leftMargin = 0;
                        } else {
                            lp2.leftMargin = Utils.dpToPx(4);
                        }
                        // The last-index test uses the global effect list size, the same list
                        // doInBackground walks.
                        if (index == MakeMixAndEffect.effectItems.size() - 1) {
                            lp2.rightMargin = Utils.dpToPx(4) * 2;
                        } else {
                            lp2.rightMargin = Utils.dpToPx(4);
                        }

                        EffectIconView iconView = new EffectIconView(getContext());
                        // The id carries the effect index to effectIconClickListener.
                        iconView.setId(index);
                        ItemInfos iteminfo = new ItemInfos();
                        iteminfo.name = name;
                        iteminfo.resIds = getStyleColors(style);
                        if(bitmap != null && !bitmap.isRecycled()){
                            iteminfo.thumb = bitmap;
                        }
                        iconView.setOnClickListener(effectIconClickListener);
                        // After cancellation the icon is not added and its bitmap is recycled
                        // here, since no view holds it.
                        if(effectItemsLayout != null && !isCancelled()){
                            effectItemsLayout.addView(iconView,lp2);
                            // Only the checked icon uses the animated bind, and never the one at
                            // index 0. Unchecked icons bind without animation.
                            if (defaultIsChecked) {
                                if (index == 0) {
                                    iconView.bindItem(iteminfo, false, defaultIsChecked);
                                } else {
                                    iconView.bindItem(iteminfo, shouldAnimateEffects, defaultIsChecked);
                                }
                                if (allEffectApplied) {
                                    if (isOriginalMode) {
                                        iconView.resetOriginal();
                                    }
                                }
                            } else {
                                iconView.bindItem(iteminfo, defaultIsChecked);
                            }
                        } else{
                            if(bitmap != null && !bitmap.isRecycled()){
                                bitmap.recycle();
                            }
                        }
                        // After the last effect, centring the checked icon is posted rather than
                        // run at once, so it runs after this message.
                        if(index == MakeMixAndEffect.effectItems.size() - 1){
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(selectedEffectIndex >= 0
                                            && selectedEffectIndex < effectItemsLayout.getChildCount()){
                                        View child = effectItemsLayout.getChildAt(selectedEffectIndex);
                                        int scrollWidth = effectScrollView.getWidth();
                                        int childLeft = child.getLeft();
                                        effectScrollView.smoothScrollTo(childLeft - scrollWidth/2, 0);
                                    }
                                }
                            });
                        }
                   }break;
                }
            }
        };
        private boolean isRunning = false;
        @Override
        protected Object doInBackground(Object[] params) {
            return buildEffectThumbs(params);
        }

        /**
         * Pending icon messages are removed so that no icons for a cancelled image are added.
         */
        @Override
        protected void onCancelled() {
            messageHandler.removeMessages(10);
            super.onCancelled();
        }

        /**
         * Loads the selected image's bitmap, scales it into a fixed thumbnail, and produces one
         * effected copy per effect item. It returns null and sends nothing when the info or its
         * bitmap is missing.
         */
        protected Void buildEffectThumbs(Object... params){
            isRunning = true;
            PolygonImageInfo info = (PolygonImageInfo) params[0];
            if(info != null) {
                info.loadBitmap();
                Bitmap srcBitmap = null;
                if (info.mainBitmap != null) {
                    srcBitmap = info.mainBitmap.bitmap;
                }
                // The image's current effect index decides which icon starts checked. It also sets
                // selectedEffectIndex from this background thread.
                int currentIndex = info.effectIndex;
                if (srcBitmap != null) {
                    int scaleAndTranslateWidth = Utils.dpToPx(94);
                    int scaleAndTranslateHeigth = Utils.dpToPx(90);
                    int tempWidth = srcBitmap.getWidth();
                    int tempHeight = srcBitmap.getHeight();
                    float scale;
                    // The larger of the two scale ratios is used, so the picture covers the whole
                    // thumbnail and the overflow is cropped.
                    if ((scaleAndTranslateWidth * 1.0f / tempWidth) > (scaleAndTranslateHeigth * 1.0f / tempHeight)) {
                        scale = scaleAndTranslateWidth * 1.0f / tempWidth;
                    } else {
                        scale = scaleAndTranslateHeigth * 1.0f / tempHeight;
                    }
                    Matrix matrix = new Matrix();
                    // Translating first centres the source on the thumbnail, and scaling about the
                    // thumbnail centre keeps it centred. For example, a 940 by 600 source into a
                    // 94 by 90 px thumbnail gives ratios 0.1 and 0.15, scale 0.15, a 141 by 90
                    // drawing, and 23.5px cropped on each side.
                    matrix.postTranslate((scaleAndTranslateWidth - tempWidth) / 2.0f, (scaleAndTranslateHeigth - tempHeight) / 2.0f);
                    matrix.postScale(scale, scale, scaleAndTranslateWidth / 2.0f, scaleAndTranslateHeigth / 2.0f);
                    // RGB_565 thumbnails use 2 bytes per pixel and have no alpha.
                    Bitmap dstBitmap = Bitmap.createBitmap(scaleAndTranslateWidth, scaleAndTranslateHeigth, Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(dstBitmap);
                    PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                    canvas.setDrawFilter(pfd);
                    Paint innerPaint = new Paint();
                    innerPaint.setAntiAlias(true);
                    innerPaint.setFilterBitmap(true);
                    canvas.drawBitmap(srcBitmap, matrix, innerPaint);
                    for (int i = 0; i < MakeMixAndEffect.effectItems.size() && !isCancelled(); i++) {
                        EffectItem effectItem = MakeMixAndEffect.effectItems.get(i);
                        String name = effectItem.name;
                        String style = effectItem.type;
                        // makeEffect gets its own mutable copy, so the base thumbnail stays
                        // unchanged for the next effect. Its result is copied and then recycled,
                        // and a null or recycled result falls back to a plain copy of the
                        // thumbnail.
                        Bitmap innerBitmap = MakeMixAndEffect.makeEffect(context, dstBitmap.copy(Bitmap.Config.RGB_565, true), i, false);
                        Bitmap copyBitmap;
                        boolean defaultIsChecked;
                        if(innerBitmap != null && !innerBitmap.isRecycled()){
                            copyBitmap = innerBitmap.copy(Bitmap.Config.RGB_565, true);
                            if(innerBitmap != null && !innerBitmap.isRecycled()){
                                innerBitmap.recycle();
                            }
                        }else{
                            copyBitmap = dstBitmap.copy(Bitmap.Config.RGB_565, true);
                        }
                        if(currentIndex == i){
                            defaultIsChecked = true;
                            selectedEffectIndex = currentIndex;
                        }else {
                            defaultIsChecked = false;
                        }
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("colorName", name);
                        bundle.putString("colorType", style);
                        bundle.putBoolean("check", defaultIsChecked);
                        msg.setData(bundle);
                        msg.what = 10;
                        msg.arg1 = i;
                        msg.obj = copyBitmap;
                        // Ownership of copyBitmap passes with the message. The handler either
                        // gives it to an icon or recycles it.
                        messageHandler.sendMessage(msg);
                    }
                    // The base thumbnail is recycled once every effect has been derived from it,
                    // or when cancellation stops the loop.
                    if(dstBitmap != null && !dstBitmap.isRecycled()){
                        dstBitmap.recycle();
                    }
                }
            }
            isRunning = false;
            return null;
        }
    }

    /**
     * Asks the puzzle view to refresh.
     */
    @Override
    public void refreshPage() {
        puzzlesFrame.puzzleView.refresh();
    }

    /**
     * Resets the frame's scroll state when the page is reset, if the frame exists.
     */
    @Override
    public void onResetPage() {
        if(puzzlesFrame != null){
            puzzlesFrame.refreshScrollState();
        }
    }

    /**
     * Applies one effect index through the frame off the UI thread, then sends message 1. That
     * message clears makeImageRunnable and makeImageThread so the next selection can start a job.
     */
    private class MakeImageRunnable implements Runnable{

        private int targetIndex = -1;

        /**
         * The handler is created with the runnable, which the icon click handler does on the UI
         * thread, so message 1 is handled there.
         */
        private Handler messageHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 1:{
                        int index = msg.arg1;
                        makeImageRunnable = null;
                        makeImageThread = null;
                    }
                }
            }
        };

        public MakeImageRunnable(int index){
            targetIndex = index;
        }

        /**
         * Removes a queued message 1, so a replaced job cannot clear the fields that now point to
         * its successor.
         */
        public void cancelPendingMessages(){
            if(messageHandler != null){
                messageHandler.removeMessages(1);
            }
        }

        @Override
        public void run() {
            if(targetIndex < 0){
                return;
            }
            // 拼图view刷新图片
            puzzlesFrame.setCurrentIndex(targetIndex);
            // The index is sent in the message, but the handler only uses the message to clear the
            // job fields.
            messageHandler.obtainMessage(1, targetIndex).sendToTarget();
        }
    }


    /**
     * Runs puzzlesFrame.recycle on a worker thread. Message 3 then, on the UI thread, stops both
     * spinners, shows both apply-all buttons as used, enters original mode if the checked icon is
     * ORIGINAL, clears the job fields and turns off frame event interception.
     */
    private class MakeAllImageRunnable implements Runnable{

        private Handler messageHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 3:{
                        allEffectLoadingIcon.setVisibility(View.GONE);
                        allEffectLoadingIcon.clearAnimation();
                        sliderAllLoadingIcon.setVisibility(View.GONE);
                        sliderAllLoadingIcon.clearAnimation();
                        // The slider's all-button shows the used image at alpha 75 of 255,
                        // matching the slider-opening code.
                        Drawable drawable = getResources().getDrawable(R.drawable.choose_effect_slider_all_change_button);
                        drawable.setAlpha(75);
                        sliderAllBtn.setImageDrawable(drawable);
                        allEffectBtn.setImageResource(R.drawable.choose_change_all_effect_button_no);
                        // Bounds-checked because the icon row may have been cleared while the job
                        // ran.
                        if (selectedEffectIndex >=0 && selectedEffectIndex < effectItemsLayout.getChildCount()) {
                            EffectIconView iconView = (EffectIconView)effectItemsLayout.getChildAt(selectedEffectIndex);
                            if (iconView.getViewText().equals("ORIGINAL")) {
                                isOriginalMode = true;
                                iconView.resetOriginal();
                            }
                        }
                        makeImageRunnable = null;
                        makeImageThread = null;
                        puzzlesFrame.setInterceptEv(false);
                    }break;
                    default:
                        break;
                }
            }
        };

        public MakeAllImageRunnable(){
        }

        /**
         * Removes queued messages 2 and 3, so a replaced apply-all job cannot reset the buttons or
         * clear the fields afterwards.
         */
        public void cancelPendingMessages(){
            if(messageHandler != null) {
                messageHandler.removeMessages(2);
                messageHandler.removeMessages(3);
            }
        }

        @Override
        public void run() {
            // Message 3 is sent only after recycle returns, so the buttons stay in their loading
            // state until the frame work is done.
            puzzlesFrame.recycle();
            messageHandler.obtainMessage(3).sendToTarget();
        }
    }

}
