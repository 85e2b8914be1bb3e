/*
 * Supplies a ViewPager with one zoomable PhotoView per TimelineInfo in the list passed to
 * setTimelines, which must be called before any page is created or looked up. instantiateItem
 * reads the item's "width,height" resolution, picks one of three Universal Image Loader option
 * sets by item type and height, and starts an asynchronous load of the cover URL. The load
 * listener hides the page while loading and reports start and end to the TitleShowingListener. A
 * recycle callback on the PhotoView repeats the load, and the returned view itself serves as the
 * page key.
 */
package cn.garmevio.pageTimeline.pageBrowseWorks;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.api.timeline.info.TimelineInfo;
import cn.garmevio.cloudAlbum1.PhotoView;
import cn.garmevio.jane.R;
import cn.garmevio.puzzle.utils.BitmapUtils;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.utils.Utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.Callback;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class BrowseWorksPagerAdapter extends PagerAdapter {

    private Context context;
    /**
     * Held by reference from setTimelines and null until then; getCount reports zero pages for
     * null, while getItemId, getCachePath and instantiateItem assume it is set.
     */
    private List<TimelineInfo> timelines;
    private ImageLoader imageLoader;

    /**
     * onLoadingChanged(true) fires when a page's image starts loading and (false) when it
     * completes, fails or is cancelled; onImageClicked fires when a page is tapped.
     */
    public interface TitleShowingListener {
        void onLoadingChanged(boolean loadingStart);
        void onImageClicked();
    }
    private TitleShowingListener titleListener;

    public BrowseWorksPagerAdapter(Context context) {
        this.context = context;
        initOptions();
    }

    public void setTitleListener(TitleShowingListener listener) {
        this.titleListener = listener;
    }

    /**
     * The three option sets share placeholder and caching settings and differ only in scale type:
     * power-of-two downsampling, exact downsampling to the target size, or no scaling at all.
     */
    private DisplayImageOptions defaultOptions;
    private DisplayImageOptions longImageOptions;
    private DisplayImageOptions noScaleOptions;
    private void initOptions() {
        imageLoader = ImageLoader.getInstance();

        defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.cloudalbum_bigphoto_empty)
                .showImageForEmptyUri(R.drawable.cloudalbum_bigphoto_empty)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        longImageOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.cloudalbum_bigphoto_empty)
                .showImageForEmptyUri(R.drawable.cloudalbum_bigphoto_empty)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        noScaleOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.cloudalbum_bigphoto_empty)
                .showImageForEmptyUri(R.drawable.cloudalbum_bigphoto_empty)
                .imageScaleType(ImageScaleType.NONE)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public void setTimelines(List<TimelineInfo> list) {
        timelines = list;
    }

    // 获取缓存路径
    public String getCachePath(int position) {
        // Keys the disk cache lookup by the item's source image URL; a position outside the list
        // gives null.
        if (position >= 0 && position < timelines.size() && imageLoader != null)
            return imageLoader.getDiskCache().get(timelines.get(position).getSourceImgUrl()).getAbsolutePath();
        return null;
    }

    public String getItemId(int position) {
        // A page's identity is its source image URL, returned as a String rather than a numeric
        // id; out-of-range positions give null.
        if (position >= 0 && position < timelines.size()) {
            return timelines.get(position).getSourceImgUrl();
        }
        return null;
    }

    @Override
    public int getCount() {
        return timelines != null ? timelines.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // instantiateItem returns the PhotoView itself as the page key, so an identity comparison
        // is enough, and destroyItem removes that same view.
        return view == obj;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager)container).removeView((View)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final TimelineInfo info = timelines.get(position);
        int width = 0;
        int height = 0;
        // Resolution is text like "1080,1920", giving width 1080 and height 1920. When it is null
        // or empty, both stay 0 and reach the layout params and target ImageSize as 0. Non-numeric
        // parts or a missing comma throw.
        if (info.getResolution() != null && !info.getResolution().equals("")) {
            String[] resolution = splitString(info.getResolution(), ",");
            width = Integer.valueOf(resolution[0]);
            height = Integer.valueOf(resolution[1]);
        }

        Log.e(BitmapUtils.TAG, info.getSourceImgUrl() + " " + width + " " + height);

        // Final copies so the anonymous load listener and the recycle callback can capture them.
        final int imageWidth = width;
        final int imageHeight = height;
        final PhotoView photoView = new PhotoView(context);
        photoView.setLayoutParams(
                new RelativeLayout.LayoutParams(imageWidth, imageHeight));
        if (imageLoader != null && timelines != null && timelines.size() > 0) {
            DisplayImageOptions options;
            // For types 7 and 4, height decides the options. At 6000 or more it takes
            // longImageOptions and leaves the PhotoView's scale type untouched. Shorter images
            // decode unscaled and are top-aligned only when taller than the screen minus a 90dp
            // margin.
            if (info.getType() == 7 || info.getType() == 4) { // 类型 7、4 不缩放，长图使用 EXACTLY 解码
                if (imageHeight >= 6000) {
                    options = longImageOptions;
                }
                else {
                    options = noScaleOptions;
                    // Example: a screen height of 1920 and a 270-pixel margin give 1650, so an
                    // image 1800 high is top-aligned and one 1200 high is centred.
                    if (imageHeight > Utils.getScreenHeight() - Utils.dpToPx(90.0F)) {
                        photoView.setScaleType(ImageView.ScaleType.FIT_START);
                    }
                    else {
                        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                }
            }
            else {
                photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                options = defaultOptions;
            }
            // 加载资源
            imageLoader.displayImage(info.getCoverImgUrl(), new ImageViewAware(photoView), options, new ImageSize(imageWidth, imageHeight), new SimpleImageLoadingListener() {
                // The page stays GONE while loading. Each of the three end callbacks makes it
                // visible again and reports false, so the listener can pair every true with a
                // false.
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    super.onLoadingStarted(imageUri, view);
                    photoView.setVisibility(View.GONE);
                    if (titleListener != null) {
                        titleListener.onLoadingChanged(true);
                        Log.d("BrowseWorksPagerAdapter", "onLoadingStarted");
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    photoView.setVisibility(View.VISIBLE);
                    if (titleListener != null) {
                        titleListener.onLoadingChanged(false);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {
                    super.onLoadingComplete(imageUri, view, bmp);
                    photoView.setVisibility(View.VISIBLE);
                    if (titleListener != null) {
                        titleListener.onLoadingChanged(false);
                        Log.d("BrowseWorksPagerAdapter", "onLoadingComplete");
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    super.onLoadingCancelled(imageUri, view);
                    photoView.setVisibility(View.VISIBLE);
                    if (titleListener != null) {
                        titleListener.onLoadingChanged(false);
                    }
                }
            }, null);
        }
        // When the PhotoView reports its bitmap was recycled, the cover is displayed again at the
        // same target size with no listener, so a reload neither hides the page nor notifies the
        // title listener. For types 7 and 4 the scale type chosen at creation is kept.
        photoView.setBmppRecycleCallback(new Callback() {
            @Override
            public void onBitmapRecycle() {
                DisplayImageOptions options;
                if (info.getType() == 7 || info.getType() == 4) { // 类型 7、4 不缩放，长图使用 EXACTLY 解码
                    options = noScaleOptions;
                    if (imageHeight >= 6000) {
                        options = longImageOptions;
                    }
                }
                else {
                    photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    options = defaultOptions;
                }
                imageLoader.displayImage(info.getCoverImgUrl(), new ImageViewAware(photoView), options, new ImageSize(imageWidth, imageHeight), null, null);
            }
        });
        ((ViewPager) container).addView(photoView, 0);
        photoView.refresh();
        // Taps reach onImageClicked only when a title listener has been set.
        photoView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                if (titleListener != null) {
                    titleListener.onImageClicked();
                }
            }
        });
        return photoView;
    }
    
    /**
     * String.split treats the separator as a regular expression; a comma has no special meaning
     * there, so this is a plain split.
     */
    private String[] splitString(String string, String separator) {
        return string.split(separator);
    }
}
