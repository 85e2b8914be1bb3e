/*
 * Selectable effect tile built from stacked layers: a centered icon, a frame image showing the
 * item's thumb, a one-line label at the bottom and a full-size check overlay, plus an animated
 * view in one state. An ItemInfos supplies resource ids: res[0] is the icon, res[1] the overlay
 * for the item labelled ORIGINAL and for the animating state, res[2] the checked overlay of other
 * items. setItemInfos and bindItem store item, animating and checked, then updateView decodes and
 * shows bitmaps; setCheck and refreshOriginal redraw only the overlay. Each decoded bitmap is
 * recycled before it is replaced and in recycleBitmaps.
 */
package cn.garmevio.business.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.jane.R;
import cn.garmevio.utils.Utils;

public class EffectIconView extends FrameLayout {

    public ImageView iconView;
    public TextView labelView;
    public ImageView frameView;
    public ImageView checkView;
    /**
     * Exists only while a non-ORIGINAL item is animating; setCheck or a non-animating updateView
     * stops, removes and nulls it.
     */
    public ImageView animView;

    private ItemInfos itemInfos;
    /**
     * Decoded res[0], shown in iconView.
     */
    private Bitmap selectedBitmap;
    /**
     * Decoded overlay, res[1] or res[2], shown in checkView; recycled before each new decode.
     */
    private Bitmap normalBitmap;

    private boolean checked = false;
    /**
     * Set by setItemInfos; setCheck clears it only when an animView exists, and refreshOriginal
     * clears it for an ORIGINAL item.
     */
    private boolean animating = false;

    public EffectIconView(Context context) {
        super(context);
        initViews();
    }

    public EffectIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public EffectIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Label of the bound item, or null before any item is bound.
     */
    public String getViewText(){
        return itemInfos!=null?itemInfos.label:null;
    }

    public void initViews(){
        // Children are added bottom to top, so the check overlay, added last here, draws over
        // icon, frame and label; an animView added later sits above all of them.
        LayoutParams iconLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        iconLayoutParams.gravity = Gravity.CENTER;
        iconView = new ImageView(getContext());
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(iconView,iconLayoutParams);

        // Frame 94 by 90 at the top left and label 94 by 20 at the bottom left, both sized through
        // Utils.scalePixel.
        LayoutParams frameLayoutParams = new LayoutParams(Utils.scalePixel(94),Utils.scalePixel(90));
        frameView = new ImageView(getContext());
        frameView.setScaleType(ImageView.ScaleType.FIT_XY);
        frameLayoutParams.gravity = Gravity.LEFT|Gravity.TOP;
        addView(frameView,frameLayoutParams);

        LayoutParams textLayoutParams = new LayoutParams(Utils.scalePixel(94),
                Utils.scalePixel(20));
        textLayoutParams.gravity = Gravity.LEFT|Gravity.BOTTOM;
        labelView = new TextView(getContext());
        labelView.setSingleLine();
        labelView.setGravity(Gravity.CENTER);
        labelView.setTextColor(0xffffffff);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,7);
        addView(labelView,textLayoutParams);

        LayoutParams checklayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        checkView = new ImageView(getContext());
        checklayoutParams.gravity = Gravity.CENTER;
        checkView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(checkView, checklayoutParams);
    }

    public boolean isChecked(){
        // Querying has side effects: while animating it calls setCheck(true), which marks the tile
        // checked and, for a non-ORIGINAL item, stops and removes the animation.
        if(animating){
            setCheck(true);
            return true;
        }else {
            return checked;
        }

    }
    /**
     * Acts only on the ORIGINAL item: clears animating, then decodes res[1] into the overlay if
     * checked or recycles the overlay bitmap if not. No animView is created for ORIGINAL, so none
     * is removed here.
     */
    public void refreshOriginal(){
        if(itemInfos!=null) {
            int[] res = itemInfos.resIds;
            if (itemInfos.label.equals("ORIGINAL")) {
                if(animating){
                    animating = false;
                }
                if (checked) {
                    if (normalBitmap != null && !normalBitmap.isRecycled()) {
                        normalBitmap.recycle();
                        normalBitmap = null;
                    }
                    normalBitmap = BitmapFactory.decodeResource(getContext().getResources(), res[1]);
                    checkView.setImageBitmap(normalBitmap);
                } else {
                    if (normalBitmap != null && !normalBitmap.isRecycled()) {
                        normalBitmap.recycle();
                        normalBitmap = null;
                    }
                }
            }
        }
    }
    public void setCheck(boolean check){
        // The flag is stored even with no item bound, but drawing happens only when one is.
        checked = check;
        if(itemInfos!=null) {
            int[] res = itemInfos.resIds;
            if (animView != null) {
                // The background was already cast the same way in updateView, where this view was
                // created.
                AnimationDrawable animationDrawable = (AnimationDrawable) animView.getBackground();
                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
                animating = false;
                removeView(animView);
                animView = null;
            }
            // Cleared before any recycle below, so checkView never draws a recycled bitmap.
            checkView.setImageBitmap(null);
            // Checked shows res[1] for ORIGINAL and res[2] for every other label; unchecked
            // recycles the overlay and leaves it empty.
            if (itemInfos.label.equals("ORIGINAL")) {
                if (check) {
                    if (normalBitmap != null && !normalBitmap.isRecycled()) {
                        normalBitmap.recycle();
                        normalBitmap = null;
                    }
                    normalBitmap = BitmapFactory.decodeResource(getContext().getResources(), res[1]);
                    checkView.setImageBitmap(normalBitmap);
                } else {
                    if (normalBitmap != null && !normalBitmap.isRecycled()) {
                        normalBitmap.recycle();
                        normalBitmap = null;
                    }
                }
            } else {
                if (check) {
                    if (normalBitmap != null && !normalBitmap.isRecycled()) {
                        normalBitmap.recycle();
                        normalBitmap = null;
                    }
                    normalBitmap = BitmapFactory.decodeResource(getContext().getResources(), res[2]);
                    checkView.setImageBitmap(normalBitmap);
                } else {
                    if (normalBitmap != null && !normalBitmap.isRecycled()) {
                        normalBitmap.recycle();
                        normalBitmap = null;
                    }
                }
            }
        }
    }

    public void setItemInfos(ItemInfos itemInfos, boolean animating,boolean check) {
        // Replaces item, animating and checked together, then redraws everything from them.
        this.itemInfos = itemInfos;
        this.animating = animating;
        this.checked = check;
        updateView();
    }

    public void bindItem(ItemInfos item, boolean check) {
        setItemInfos(item, false, check);
    }

    public void recycleBitmaps(){
        // Bitmaps are detached from the ImageViews before recycling so none of them draws a
        // recycled bitmap.
        iconView.setImageBitmap(null);
        frameView.setImageBitmap(null);
        checkView.setImageBitmap(null);
        if(itemInfos!=null) {
            // The thumb belongs to the shared ItemInfos; recycling and nulling it here affects
            // every other holder of that object.
            if (itemInfos.thumb != null && !itemInfos.thumb.isRecycled()) {
                itemInfos.thumb.recycle();
                itemInfos.thumb = null;
            }
        }
        if (selectedBitmap != null && !selectedBitmap.isRecycled()) {
            selectedBitmap.recycle();
            selectedBitmap = null;
        }
        if (normalBitmap != null && !normalBitmap.isRecycled()) {
            normalBitmap.recycle();
            normalBitmap = null;
        }
    }

    public void updateView(){
        // Does nothing without an item or its resIds. Always redecodes the icon, then picks the
        // overlay: animating non-ORIGINAL shows res[1] and starts the animation; animating
        // ORIGINAL shows res[1] only if checked; otherwise the animation is removed and a checked
        // item shows res[1] for ORIGINAL or res[2] for others.
        if(itemInfos!=null){
            int[] res = itemInfos.resIds;
            if(res != null){
                // The old icon bitmap is recycled first, so repeated updates don't pile up decoded
                // copies.
                if (selectedBitmap != null && !selectedBitmap.isRecycled()) {
                    selectedBitmap.recycle();
                    selectedBitmap = null;
                }
                selectedBitmap = BitmapFactory.decodeResource(getContext().getResources(), res[0]);
                if (selectedBitmap != null) {
                    iconView.setImageBitmap(selectedBitmap);
                }
                if (itemInfos.label != null) {
                    labelView.setText(itemInfos.label);
                }
                if (itemInfos.thumb != null) {
                    // The thumb is shown but not owned here: only recycleBitmaps recycles it.
                    frameView.setImageBitmap(itemInfos.thumb);
                }
                if (animating) {
                    if (!itemInfos.label.equals("ORIGINAL")) {
                        if (normalBitmap != null && !normalBitmap.isRecycled()) {
                            normalBitmap.recycle();
                            normalBitmap = null;
                        }
                        normalBitmap = BitmapFactory.decodeResource(getContext().getResources(), res[1]);
                        if(normalBitmap!=null) {
                            checkView.setImageBitmap(normalBitmap);
                        }
                        // Built only once, so a repeated animating update keeps the running
                        // animation instead of stacking views.
                        if(animView == null) {
                            FrameLayout.LayoutParams animViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                            animView = new ImageView(getContext());
                            animViewLayoutParams.gravity = Gravity.CENTER;
                            animView.setBackgroundResource(R.drawable.choose_effect_button_anim);
                            AnimationDrawable animationDrawable = (AnimationDrawable) animView.getBackground();
                            // Started before the view is attached; the isRunning check avoids
                            // restarting it.
                            if (!animationDrawable.isRunning()) {
                                animationDrawable.start();
                            }
                            addView(animView, animViewLayoutParams);
                        }
                    } else {
                        if (checked) {
                            if (normalBitmap != null && !normalBitmap.isRecycled()) {
                                normalBitmap.recycle();
                                normalBitmap = null;
                            }
                            normalBitmap = BitmapFactory.decodeResource(getContext().getResources(), res[1]);
                            if (normalBitmap != null && !normalBitmap.isRecycled()) {
                                checkView.setImageBitmap(normalBitmap);
                            }
                        } else {
                            // Unchecked ORIGINAL while animating shows no overlay.
                            checkView.setImageBitmap(null);
                            if (normalBitmap != null && !normalBitmap.isRecycled()) {
                                normalBitmap.recycle();
                                normalBitmap = null;
                            }
                        }
                    }

                }else {
                    // Leaving the animating state stops and removes the animated view.
                    if (animView != null) {
                        AnimationDrawable animationDrawable = (AnimationDrawable) animView.getBackground();
                        if (animationDrawable.isRunning()) {
                            animationDrawable.stop();
                        }
                        removeView(animView);
                        animView = null;
                    }
                    // Overlay cleared first, so an unchecked item ends with no overlay at all.
                    checkView.setImageBitmap(null);
                    if (itemInfos.label.equals("ORIGINAL")) {
                        if (checked) {
                            if (normalBitmap != null && !normalBitmap.isRecycled()) {
                                normalBitmap.recycle();
                                normalBitmap = null;
                            }
                            normalBitmap = BitmapFactory.decodeResource(getContext().getResources(), res[1]);
                            if (normalBitmap != null && !normalBitmap.isRecycled()) {
                                checkView.setImageBitmap(normalBitmap);
                            }
                        } else {
                            if (normalBitmap != null && !normalBitmap.isRecycled()) {
                                normalBitmap.recycle();
                                normalBitmap = null;
                            }
                        }
                    } else {
                        if (checked) {
                            if (normalBitmap != null && !normalBitmap.isRecycled()) {
                                normalBitmap.recycle();
                                normalBitmap = null;
                            }
                            normalBitmap = BitmapFactory.decodeResource(getContext().getResources(), res[2]);
                            if (normalBitmap != null && !normalBitmap.isRecycled()) {
                                checkView.setImageBitmap(normalBitmap);
                            }
                        } else {
                            if (normalBitmap != null && !normalBitmap.isRecycled()) {
                                normalBitmap.recycle();
                                normalBitmap = null;
                            }
                        }
                    }
                }
            }
        }
    }


}
