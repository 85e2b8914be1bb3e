/*
 * Hosts a full-screen page where a picture is framed inside a square grid view and clipped.
 * setupPage must be called first. It stores the callback and builds a background from the source
 * bitmap blended with the puzzle_bg resource. It then keeps the RotationImg, builds the child
 * views through initViews and animates the content in. The OK button decodes the picture again,
 * asks the grid view to clip it, hands a copy to the callback, and asks MainActivity to close the
 * page once the slide-out ends. The click listener, handleBack and onClose share the exiting and
 * finished flags, and onClose recycles the bitmaps the page keeps.
 */
package cn.garmevio.clipImagePage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.transitions.SlibTransAnimation;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.BitmapUtils;
import cn.garmevio.utils.ScreenCutUtils;
import cn.garmevio.utils.Utils;

public class ClipPage extends RelativeLayout implements IPage {
    private RotationImg rotationImg;
    private GrilView gridView;
    private ImageView placeholderView;

    private RelativeLayout contentLayout;
    private ImageButton cancelButton;
    private ImageButton okButton;
    private View rootView;

    /**
     * Both sides are three quarters of the screen width, so the clip area is square; for example,
     * a 1080 px wide screen gives 810 x 810. They size the grid view and bound the decode in
     * loadBitmap.
     */
    private int clipWidth = Utils.getScreenWidth() * 3 / 4;
    private int clipHeight = Utils.getScreenWidth() * 3 / 4;

    private clipCallBack callback;

    /**
     * Set by setupPage and recycled in onClose after the view background has been detached.
     */
    private Bitmap backgroundBitmap;
    /**
     * Holds the last clipped bitmap. The callback gets a copy of it, so this one stays owned by
     * the page and is recycled in onClose.
     */
    private Bitmap resultBitmap;

    /**
     * Shared by the cancel and OK buttons, which are told apart by comparing the clicked view with
     * the stored button fields.
     */
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == cancelButton) {
                MainActivity.instance.onBackPressed();
            } else if (v == okButton && !exiting) {
                exiting = true;
                // The picture is decoded afresh from its path and rotation at the clip-area size,
                // instead of reusing the bitmap handed to the grid view in initViews.
                Bitmap to_handlBitmap = loadBitmap(rotationImg.pic, rotationImg.rotation);
                resultBitmap = gridView.clipBitmap(to_handlBitmap);
                if (resultBitmap != null && !resultBitmap.isRecycled() && callback != null) {
                    // The callback gets a mutable RGB_565 copy, so recycling resultBitmap in
                    // onClose does not touch the bitmap the callback keeps.
                    callback.onClipped(resultBitmap.copy(Bitmap.Config.RGB_565, true));
                }
                SlibTransAnimation.animateOut(contentLayout, 250L, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Closing waits for the 250 ms slide-out to end so the animation is seen
                        // in full.
                        MainActivity.instance.closeClipPage();
                    }
                });
            }
        }
    };

    /**
     * Receives the clipped bitmap when the OK button is pressed.
     */
    public interface clipCallBack {
        public void onClipped(final Bitmap bitmap);
    }

    public ClipPage(Context context) {
        super(context);
        // Each constructor switches this view to a software layer through Utils, passing the layer
        // type by name.
        Utils.setViewLayerType(this, "LAYER_TYPE_SOFTWARE");
    }

    public ClipPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        Utils.setViewLayerType(this, "LAYER_TYPE_SOFTWARE");
    }

    public ClipPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Utils.setViewLayerType(this, "LAYER_TYPE_SOFTWARE");
    }

    /**
     * Must run before the page is used, because initViews reads rotationImg. For that reason the
     * field is assigned before initViews is called. A null src skips the blended background.
     */
    public void setupPage(Bitmap src, RotationImg rotationImg, clipCallBack callback) {
        this.callback = callback;
        Bitmap outBitmap = null;
        if (src != null) {
            // The puzzle_bg resource is scaled with a matrix to exactly bg's size so the two
            // bitmaps line up pixel for pixel before blending; for example, a 720 x 1280 bg and a
            // 360 x 640 resource give a 2 x 2 scale.
            Bitmap bg = Utils.createBackgroundBitmap(src);
            if (bg != null) {
                Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.puzzle_bg);
                int maks_Width = bg.getWidth();
                int maks_Height = bg.getHeight();
                Matrix matrix = new Matrix();
                matrix.setScale((float) maks_Width / bitmap.getWidth(), (float) maks_Height / bitmap.getHeight());
                Bitmap scaleBitmap = BitmapFactoryUtils.createBitmapWithMatrix(bitmap,
                        maks_Width, maks_Height, matrix,
                        Bitmap.Config.ARGB_8888);
                // The unscaled resource is no longer needed once the scaled copy exists.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }

                if (scaleBitmap != null && !scaleBitmap.isRecycled()) {
                    // The overlay with alpha 60 yields a new bitmap, so both inputs are recycled
                    // afterwards. If scaling gave no bitmap, bg itself becomes the background.
                    outBitmap = BitmapFactoryUtils.overlayBitmapWithAlpha(bg, scaleBitmap, 60);
                    bg.recycle();
                    scaleBitmap.recycle();
                } else {
                    outBitmap = bg;
                }
            }

            if (outBitmap != null) {
                backgroundBitmap = outBitmap;
                BitmapDrawable d = new BitmapDrawable(outBitmap);
                setBackgroundDrawable(d);
            } else {
                // In this fallback, backgroundBitmap holds the decoded resource while the view
                // background is built from src.
                backgroundBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.puzzle_bg);
                BitmapDrawable drawable = new BitmapDrawable(src);
                setBackgroundDrawable(drawable);
            }
        } else {
            backgroundBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.puzzle_bg);
            BitmapDrawable drawable = new BitmapDrawable(src);
            setBackgroundDrawable(drawable);
        }
        this.rotationImg = rotationImg;

        // The views are created only here, so contentLayout exists by the time the slide-in
        // animation below starts.
        initViews();

        SlibTransAnimation.animateIn(contentLayout, 250L, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
    }

    /**
     * Builds a full-size contentLayout that holds a top-centred cancel button and a bottom strip
     * with the OK button. Between them sits a centred row that holds the grid view at clipWidth x
     * clipHeight, plus a hidden placeholder.
     */
    private void initViews() {
        rootView = this;
        contentLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams rellp8 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(contentLayout, rellp8);

        cancelButton = new ImageButton(getContext());
        RelativeLayout.LayoutParams rellp1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rellp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rellp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        cancelButton.setButtonImage(R.drawable.cancel,
                R.drawable.cancel_hover);
        cancelButton.setOnClickListener(clickListener);
        // Ids 1 and 2 let the BELOW and ABOVE rules further down place views between the cancel
        // button and the button strip.
        cancelButton.setId(1);
        contentLayout.addView(cancelButton, rellp1);

        LinearLayout buttonLayout = new LinearLayout(getContext());
        // The strip is 20% of the screen height; on a 1920 px tall screen it is 384 px high.
        RelativeLayout.LayoutParams rellp6 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) ((float) Utils.getScreenHeight() * 0.2f));
        rellp6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setId(2);
        buttonLayout.setGravity(Gravity.CENTER);
        contentLayout.addView(buttonLayout, rellp6);
        LinearLayout.LayoutParams linlp1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        okButton = new ImageButton(getContext());
        okButton.setButtonImage(R.drawable.tipsicon_ok_normal,
                R.drawable.tipsicon_ok_hover);
        okButton.setOnClickListener(clickListener);
        buttonLayout.addView(okButton, linlp1);

        LinearLayout lin1 = new LinearLayout(getContext());
        RelativeLayout.LayoutParams rellp7 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rellp7.addRule(RelativeLayout.BELOW, cancelButton.getId());
        rellp7.addRule(RelativeLayout.ABOVE, buttonLayout.getId());
        lin1.setGravity(Gravity.CENTER);
        lin1.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.addView(lin1, rellp7);

        LinearLayout.LayoutParams linlp = new LinearLayout.LayoutParams(clipWidth, clipHeight);
        gridView = new GrilView(getContext(), clipWidth, clipHeight);
        gridView.setControlCallback(new GrilView.ControlCallback() {
            @Override
            public void onControlStart() {
            }

            @Override
            public void onControlEnd() {
            }
        });
        // If the picture cannot be decoded, the page marks itself finished, shows a toast and
        // closes itself, so handleBack then returns false.
        Bitmap to_handlBitmap = loadBitmap(rotationImg.pic, rotationImg.rotation);
        if (to_handlBitmap != null && !to_handlBitmap.isRecycled()) {
            gridView.setImage(to_handlBitmap);
        } else {
            Toast.makeText(getContext(), "这张图片已损坏，返回上一个页面", 250).show();
            finished = true;
            // The page is shown only after setupPage returns, so it is closed once it is attached.
            post(new Runnable() {
                @Override
                public void run() {
                    MainActivity.instance.closeClipPage();
                }
            });
        }
        // These grid-view calls run whether or not an image was set above.
        gridView.resetImage();
        gridView.refresh();
        gridView.overlay.reset();
        lin1.addView(gridView, linlp);

        // A square the width of the screen, centred between the cancel button and the button
        // strip. It stays GONE here, and onClose clears it.
        RelativeLayout.LayoutParams rellp3 = new RelativeLayout.LayoutParams(
                Utils.getScreenWidth(),
                Utils.getScreenWidth());
        rellp3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rellp3.addRule(RelativeLayout.BELOW, cancelButton.getId());
        rellp3.addRule(RelativeLayout.ABOVE, buttonLayout.getId());
        placeholderView = new ImageView(getContext());
        placeholderView.setVisibility(View.GONE);
        contentLayout.addView(placeholderView, rellp3);
    }

    /**
     * Returns null for a null or empty path. Otherwise it decodes the picture with the given
     * rotation, bounded by the clip size, in RGB_565.
     */
    public Bitmap loadBitmap(String path, int rotation) {
        if (path != null && path.length() > 0) {
            return BitmapUtils.decodeBitmap(getContext(), path, rotation, -1.0f, clipWidth, clipHeight, Bitmap.Config.RGB_565);
        } else {
            return null;
        }
    }

    /**
     * Captures one view off the UI thread and sets the capture as another view's background.
     * params[0] is the view to capture and params[1] the target. The clipPage field must be set
     * before execute, because the capture is stored in its backgroundBitmap.
     */
    class BgAsynckLoad extends AsyncTask {
        View targetView;
        ClipPage clipPage;

        @Override
        protected Object doInBackground(Object[] params) {
            return cutScreenDrawable(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // onPostExecute runs on the UI thread, so the background is applied from there.
            setDrawableBackground((Drawable) o);
        }

        protected Drawable cutScreenDrawable(Object... params) {
            View rootView = (View) params[0];
            this.targetView = (View) params[1];

            clipPage.backgroundBitmap = ScreenCutUtils.captureView(rootView);
            if (clipPage.backgroundBitmap != null) {
                return Utils.toDrawable(clipPage.backgroundBitmap);
            }
            return null;
        }

        protected void setDrawableBackground(Drawable drawable) {
            if (drawable != null) {
                targetView.setBackgroundDrawable(drawable);
            } else {
                // When the capture gave no bitmap, the target falls back to the puzzle_bg
                // resource.
                targetView.setBackgroundResource(R.drawable.puzzle_bg);
            }
        }
    }

    public void setclipCallBack(clipCallBack callBack) {
        this.callback = callBack;
    }

    /**
     * exiting is set once an exit has begun; finished is set once the page should let the back
     * press through to the host.
     */
    private boolean exiting = false;
    private boolean finished = false;

    /**
     * Returns true to consume the back press while the page exits on its own. The first press
     * slides the whole page out. When that animation ends, finished is set and onBackPressed is
     * called again, and this time the method returns false so the host can go on. Presses made
     * during the animation are consumed.
     */
    @Override
    public boolean handleBack() {
        boolean result = true;
        if (!finished) {
            if (!exiting) {
                exiting = true;
                if (contentLayout.getVisibility() == View.VISIBLE) {
                    SlibTransAnimation.animateOut(this, 250L, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            finished = true;
                            MainActivity.instance.onBackPressed();
                        }
                    });

                }
            }
        }
        if (finished) {
            result = false;
        }
        return result;
    }


    /**
     * Each of these lifecycle and key hooks returns false, leaving the event to the host.
     */
    @Override
    public boolean onActivityStopped() {
        return false;
    }

    @Override
    public boolean onActivityPaused() {
        return false;
    }

    @Override
    public boolean onActivityDestroyed() {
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

    /**
     * Releases the grid view's image and detaches the background drawable before recycling
     * backgroundBitmap, so the view no longer draws it. It then recycles the last clipped result
     * and clears the placeholder.
     */
    @Override
    public void onClose() {
        if (gridView != null) {
            gridView.clearImage();
            gridView.release();
        }
        this.setBackgroundDrawable(null);

        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            resultBitmap.recycle();
            resultBitmap = null;
        }
        if (placeholderView != null) {
            placeholderView.setBackgroundDrawable(null);
            placeholderView.setImageBitmap(null);
            placeholderView = null;
        }
        System.gc();
    }

    @Override
    public void onRestore() {

    }

}
