/*
 * Shows a translucent dark overlay with a hint image and a button image laid out in one of two
 * styles, picked by a numeric type. The constructor adds the empty overlay; show then adds the
 * views for the chosen type and makes the whole overlay clickable. A tap anywhere on the overlay
 * reports completion through OnCompleteCallBack, so closing the overlay is left to the callback's
 * owner.
 */
package cn.garmevio.IntroPage;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.exception.LeakWatcher;
import cn.garmevio.page2Beauty.ToBeauty;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.Utils;

public class IntroPage extends RelativeLayout implements IPage {
    private Context context;
    private RelativeLayout overlay;
    /**
     * Scratch layout params, reassigned for each view that show adds rather than kept for one
     * view.
     */
    private LayoutParams imageParams;

    /**
     * Stored by show but not read anywhere else in this class.
     */
    private int type;
    private OnCompleteCallBack completeCallback;

    public IntroPage(Context context) {
        super(context);
        this.context = context;

        initOverlay();
    }

    private void initOverlay() {
        this.imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.overlay = new RelativeLayout(this.context);
        // Translucent black fill that covers the whole page behind the hint views.
        this.overlay.setBackgroundColor(0xa6000000);
        addView(this.overlay, this.imageParams);
    }

    /**
     * The images array holds resource ids and needs at least three entries for type 1 or 2. Type 1
     * uses images[0] as the picture and images[1] and images[2] as the button's two images. Type 2
     * uses images[0] as the picture, images[1] as the button image, and images[2] as a flag, not a
     * resource. Any other type adds no views, but the overlay still becomes clickable. Each call
     * adds new views without removing earlier ones.
     */
    public void show(int type, int[] images, OnCompleteCallBack callback) {
        this.type = type;

        if(type == 1)
        {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getContext().getResources(), images[0], opts);
            float targetWidth = Utils.getScreenWidth() * 0.7f;
            // Keeps the picture's aspect ratio at 70% of screen width; on a 1080-wide screen, a
            // 600x400 image becomes 756x504.
            float targetHeight = targetWidth * opts.outHeight / opts.outWidth;
            opts.inJustDecodeBounds = false;

            this.imageParams = new LayoutParams((int)targetWidth, (int)targetHeight);
            imageParams.addRule(CENTER_HORIZONTAL);
            imageParams.topMargin = (int)(Utils.getScreenHeight() * 0.15f);
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setImageResource(images[0]);
            this.overlay.addView(image, this.imageParams);

            this.imageParams = new LayoutParams(Utils.getRealPixel(136), Utils.getRealPixel(136));
            this.imageParams.addRule(CENTER_HORIZONTAL);
            this.imageParams.addRule(ALIGN_PARENT_BOTTOM);
            imageParams.bottomMargin = (int)(Utils.getScreenHeight() * 0.12f);
            ImageButton button = new ImageButton(getContext());
            button.setButtonImage(images[1], images[2]);
            this.overlay.addView(button, this.imageParams);
        }
        else if(type == 2)
        {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getContext().getResources(), images[0], opts);
            float targetWidth = Utils.getScreenWidth();
            float targetHeight = targetWidth * opts.outHeight / opts.outWidth;

            opts.inJustDecodeBounds = false;

            this.imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            imageParams.addRule(ALIGN_PARENT_BOTTOM);
            // A flag value of 1 lifts the whole bottom block 100 real pixels above the screen's
            // bottom edge.
            if(images[2] == 1)
                imageParams.bottomMargin = Utils.getRealPixel(100);
            RelativeLayout container = new RelativeLayout(getContext());
            this.overlay.addView(container, this.imageParams);

            this.imageParams = new LayoutParams((int)targetWidth, (int)targetHeight);
            ImageView image = new ImageView(getContext());
            // Id 1 is the anchor for the button's BELOW rule.
            image.setId(1);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setImageResource(images[0]);
            container.addView(image, this.imageParams);

            this.imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            this.imageParams.addRule(BELOW, 1);
            this.imageParams.addRule(ALIGN_PARENT_RIGHT);
            // Half of a 150-unit width, subtracted so the margin sits at the button's centre
            // instead of its edge. If getRealPixel(150) returns 150 on a 1080-wide screen, the
            // margin is 180-75=105 or 270-75=195.
            int offset = Utils.getRealPixel(150) / 2;
            if(ToBeauty.shouldShowButton())
                imageParams.rightMargin = Utils.getScreenWidth()/6 - offset;
            else
                imageParams.rightMargin = Utils.getScreenWidth()/4 - offset;
            ImageView button = new ImageView(getContext());
            button.setImageResource(images[1]);
            container.addView(button, this.imageParams);
        }

        // The callback is set only after the views are built, and the click listener is attached
        // to the overlay alone.
        this.completeCallback  = callback;
        this.overlay.setOnClickListener(this.clickListener);

    }

    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(completeCallback != null)
                completeCallback.onComplete();
        }
    };

    @Override
    public void onClose() {
        // Hands this page to the LeakWatcher's ref watcher when it closes.
        LeakWatcher.getRefWatcher(getContext()).watch(this);
    }

    @Override
    public void onRestore() {

    }

    @Override
    public boolean handleBack() {
        return false;
    }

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
     * Implemented by the caller of show, and run on each tap on the overlay.
     */
    public interface OnCompleteCallBack
    {
        void onComplete();
    }
}
