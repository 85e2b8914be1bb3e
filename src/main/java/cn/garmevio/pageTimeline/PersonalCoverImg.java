package cn.garmevio.pageTimeline;

import android.content.Context;

import com.nostra13.universalimageloader.core.imageaware.ImageViewX;

/**
 * The timeline's cover picture: an ImageViewX, so a recycled cover bitmap is reported through
 * setBmppRecycleCallback and loaded again.
 */
public class PersonalCoverImg extends ImageViewX {

    public PersonalCoverImg(Context context) {
        super(context);
    }
}
