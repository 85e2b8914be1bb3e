/*
 * Builds an ad screen inside a RelativeLayout: a bottom bar with the app logo, an ad image above
 * it, a small ad badge and, depending on the mode given to showAdvertisement, either a countdown
 * skip control (welcome mode) or a back button with swipe and tap handling (notification or alarm
 * modes). Ad data flows from AdvertisementInfo into showImageAt, which decodes a local file for
 * each index, falls back to a background download, and in auto-advance mode schedules the next
 * index on mHandler. Video ads, where getSkipSeconds returns 2, open a VideoDialog instead of
 * running a carousel. showAdvertisement must run first, because playAdvertisement, triggerBack and
 * openInMainActivity read the mAdInfo and mDisplayMode it stores. Outcomes reach the host through
 * AdvertiseListener.onTick and onProgress.
 */
package cn.garmevio.jane;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;

import cn.garmevio.bootScreen.AdvertiseListener;
import cn.garmevio.bootScreen.AdvertisementInfo;
import cn.garmevio.pageAbout.PhoneTools;
import cn.garmevio.pageSplashScreen.FanProgressBar;
import cn.garmevio.pageSplashScreen.VideoDialog;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.SimpleOkHttpDownloadUtils;
import cn.garmevio.utils.Utils;

public class AdvertisementView extends RelativeLayout {
    /**
     * Set only by openBrowser when the link contains a fixed marker, and then no browser is
     * opened. It is cleared by playAdvertisement and openInMainActivity, and because it is static
     * the value is shared by every instance.
     */
    public static boolean sPocoJumped = false;
    private Context mContext;

    private RelativeLayout mContainerLayout;
    private ImageView mAdImageView;
    private LinearLayout mSkipLayout;
    private FanProgressBar mProgressBar;
    private ImageView mBackButton;
    private VideoDialog mVideoDialog;
    /**
     * Stored by showAdvertisement. playAdvertisement, triggerBack and openInMainActivity
     * dereference it without checking, so each of them needs an earlier successful
     * showAdvertisement call.
     */
    private AdvertisementInfo mAdInfo;
    private boolean mDebugEnabled = false;

    /**
     * Gets onTick(mode) when the ad ends or is dismissed and onProgress(offset) during a leftward
     * swipe. It is null with the one-argument constructor, and every call site checks for that.
     */
    private AdvertiseListener mAdvertiseListener;

    /**
     * Height of the bottom logo bar. It is computed in a field initializer, so
     * MainActivity.instance must already be set when any AdvertisementView is constructed, because
     * getNavigationBarHeight calls getSystemService on it.
     */
    private int mBottomHeight = Utils.getRealPixelWithOffset(232, getNavigationBarHeight(MainActivity.instance));
    // 4132: welcome screen, 4134 / 4136: opened from notification or alarm
    private int mDisplayMode = -1;

    private ImageView mAdLogoView;
    //自动轮播
    private boolean mAutoAdvance = false;

    public AdvertisementView(Context context) {
        super(context);
        this.mContext = context;
    }

    public AdvertisementView(Context context, AdvertiseListener listener) {
        super(context);
        this.mContext = context;
        this.mAdvertiseListener = listener;
    }

    /**
     * The mode is recorded before the null check, so it changes even when the ad is rejected. A
     * null ad, or a getSkipSeconds of -1, adds no views at all.
     */
    public void showAdvertisement(AdvertisementInfo adInfo, int mode) {
        mDisplayMode = mode;
        if (adInfo == null || adInfo.getSkipSeconds() == -1) {
            return;
        }
        mAdInfo = adInfo;
        int skipSeconds = adInfo.getSkipSeconds();
        /*主容器*/
        mContainerLayout = new RelativeLayout(mContext);
        mContainerLayout.setId(1);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mBottomHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.addView(mContainerLayout, layoutParams);

        /*logo*/
        ImageView logoImageView = new ImageView(mContext);
        logoImageView.setImageResource(R.drawable.jane_logo);
        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(Utils.getRealPixel(397), Utils.getRealPixel(143));
        logoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mContainerLayout.addView(logoImageView, logoParams);

        // Only the three listed modes add anything beyond the logo bar; any other mode leaves just
        // the bar.
        switch (mDisplayMode) {
            case 4132:
                // Welcome mode records the impression as soon as the view is built; the other two
                // modes record it later, in playAdvertisement.
                if (adInfo.getImageUrl()!=null && !TextUtils.isEmpty(adInfo.getImageUrl())){
                    TongJi.addHttpCount(adInfo.getImageUrl());
                }
                mContainerLayout.setBackgroundColor(0xfffbbfd1);
                initSkipView();
                initImageView(skipSeconds);
                break;
            // 4134 has no statements of its own and falls through, so it is handled exactly like
            // 4136.
            case 4134:

            case 4136:
                setBackgroundColor(0xfffbbfd1);
                initImageView(skipSeconds);
                initBackButton();
                // The same touch listener goes on the image and on the bar. For image ads in these
                // modes it returns true, so the image's click listener does not fire, and taps
                // reach openBrowser through ACTION_UP instead.
                if (mAdImageView != null) {
                    mAdImageView.setOnTouchListener(mTouchListener);
                }
                mContainerLayout.setOnTouchListener(mTouchListener);
                break;
        }
    }

    public void setAdvertisement(AdvertisementInfo adInfo, int mode) {
        showAdvertisement(adInfo, mode);
    }

    /**
     * Builds the skip control at the right of the bar: a countdown arc, a label and an arrow, all
     * inside mSkipLayout so one click listener covers the whole group. The countdown starts at
     * once, and when it finishes it clicks mSkipLayout itself, so a timeout and a user tap take
     * the same path through mClickListener.
     */
    private void initSkipView() {
        mSkipLayout = new LinearLayout(mContext);
        mSkipLayout.setOrientation(LinearLayout.HORIZONTAL);
        mSkipLayout.setOnClickListener(mClickListener);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.setMargins(0, 0, Utils.getRealPixel(24), 0);
        mContainerLayout.addView(mSkipLayout, layoutParams);
        /*圆弧进度条*/
        mProgressBar = new FanProgressBar(mContext);
        // Uses the same getStartTime value that initImageView divides among the images, so the
        // countdown spans the total time of the carousel.
        mProgressBar.setMaxTime(mAdInfo.getStartTime());
        LinearLayout.LayoutParams pbLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pbLayoutParams.setMargins(0, 0, Utils.getRealPixel(12), 0);
        pbLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        mSkipLayout.addView(mProgressBar, pbLayoutParams);
        /*进度条计时开启*/
        if (mProgressBar != null) {
            mProgressBar.start(new FanProgressBar.FanProgressCallBack() {
                @Override
                public void onProgressComplete(int operateCode) {
                    // 16746068: the timer has run out
                    if (operateCode == 16746068 && mSkipLayout != null) {
                        mSkipLayout.callOnClick();
                        if (mDebugEnabled) {
                            Log.d("AdvertisementView", "callBack mSkipLayout" + mSkipLayout.callOnClick());
                        }
                    }
                }
            });
        }
        /*跳过文本*/
        TextView skipTextView = new TextView(mContext);
        skipTextView.setText("跳过");
        skipTextView.setTextColor(Color.WHITE);
        skipTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Utils.getRealPixel(8));
        LinearLayout.LayoutParams stvLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        stvLayoutParams.setMargins(0, 0, Utils.getRealPixel(10), 0);
        mSkipLayout.addView(skipTextView, stvLayoutParams);
        /*三角图标*/
        ImageView triangleImageView = new ImageView(mContext);
        triangleImageView.setImageResource(R.drawable.video_next_icon);
        LinearLayout.LayoutParams timvLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        timvLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        mSkipLayout.addView(triangleImageView, timvLayoutParams);
    }

    private void initBackButton() {
        mBackButton = new ImageView(mContext);
        mBackButton.setImageResource(R.drawable.ad_back_icon);
        LayoutParams layoutParams = new LayoutParams(Utils.getRealPixel(66), Utils.getRealPixel(66));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.setMargins(Utils.getRealPixel(30), Utils.getRealPixel(30), 0, 0);
        mBackButton.setOnClickListener(mClickListener);
        this.addView(mBackButton, layoutParams);
    }

    /**
     * Adds the ad image and the badge, then starts whatever the getSkipSeconds value calls for.
     * With 0 or 1 the first image shows at once, auto-advancing only in welcome mode. With 2 in
     * welcome mode the first image shows after 500 ms and the video dialog opens on top. With 2 in
     * the other modes nothing is shown yet, which leaves playback to playAdvertisement.
     */
    private void initImageView(final int skipSeconds) {
        mAdImageView = new ImageView(mContext);
        LayoutParams layoutParams = new LayoutParams(Utils.getRealPixel(720), Utils.getRealPixel(1048));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, mContainerLayout.getId());
        this.addView(mAdImageView, layoutParams);
        mAdImageView.setOnClickListener(mClickListener);
        // Delay per image in milliseconds. For example, getStartTime 3000 with three image URLs
        // gives 1000, so indexes 0, 1 and 2 each show for one second; integer division drops any
        // remainder.
        final long interval = mAdInfo.getStartTime() / mAdInfo.getImageUrls().size();
        //开屏图片自动轮播
        if (skipSeconds == 0 || skipSeconds == 1) {
            if (mDisplayMode == 4132) {
                mAutoAdvance = true;
            }
            showImageAt(0, interval, mAdInfo);
        } else if (skipSeconds == 2) {
            if (mDisplayMode == 4132) {
                // Auto-advance is cleared, so showImageAt shows only index 0 and schedules
                // nothing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAutoAdvance = false;
                        showImageAt(0, interval, mAdInfo);
                    }
                }, 500);
                //播放视频
                mVideoDialog = new VideoDialog(mContext, mAdInfo, mDisplayMode, new VideoDialog.DialogClickCallBack() {
                    @Override
                    public void onDialogClick(int code) {
                        if (code == 8738) {
                            if (mDisplayMode == 4132) {
                                if (mSkipLayout != null) {
                                    mSkipLayout.callOnClick();
                                }
                            } else if (mDisplayMode == 4134 || mDisplayMode == 4136) {
                                if (mVideoDialog != null) {
                                    mVideoDialog.dismiss();
                                }
                                if (mAdvertiseListener != null) {
                                    mAdvertiseListener.onTick(mDisplayMode);
                                }
                            }
                        } else if (code == 13107) {
                            openBrowser();
                        }
                    }
                });
                mVideoDialog.show();
                Log.d("AdvertisementUtils", "video is show");
            }

        }
        // The badge is added last, so it is drawn above the ad image in the top right corner.
        mAdLogoView = new ImageView(mContext);
        mAdLogoView.setImageResource(R.drawable.advert_icon);
        LayoutParams l = new LayoutParams(Utils.getRealPixel(32), Utils.getRealPixel(18));
        l.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        l.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        l.setMargins(0, Utils.getRealPixel(6), Utils.getRealPixel(6), 0);
        this.addView(mAdLogoView, l);
    }

    /**
     * Shows the image at index, or does nothing once index passes the last URL, which is what ends
     * the carousel. The bitmap is read from the local path in getLinkUrls at that index. The entry
     * in getImageUrls at that index is the remote source, used only when the local decode fails.
     */
    private void showImageAt(final int index, final Long delay, final AdvertisementInfo adInfo) {
        if (index < adInfo.getImageUrls().size()) {
            // The longer screen side, used as the sampling target whatever the orientation.
            int maxHeight = Utils.getScreenHeight() > Utils.getScreenWidth() ? Utils.getScreenHeight() : Utils.getScreenWidth();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only pass fills outWidth and outHeight without allocating pixels. A missing
            // or unreadable file leaves them not positive, and then the real decode is skipped.
            options.inJustDecodeBounds = true;
            BitmapFactoryUtils.decodeFile(adInfo.getLinkUrls().get(index), options, false);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = null;
            if (options.outHeight > 0&& options.outWidth >0) {
                int max = options.outWidth > options.outHeight ? options.outWidth : options.outHeight;
                // Integer ratio of the image's longest side to the screen's. A 4000 px image on a
                // 1920 px screen gives 2 and decodes at half size; a 1080 px image gives 0, which
                // BitmapFactory treats like 1, so it decodes at full size.
                options.inSampleSize = max / maxHeight;
                bitmap =  BitmapFactoryUtils.decodeFile(adInfo.getLinkUrls().get(index), options, true);
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                mAdImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mAdImageView.setImageBitmap(bitmap);
            } else {
                // On failure the remote image is downloaded on a new thread into the local path,
                // split at its last slash: "/data/ad/a.jpg" gives the folder "/data/ad/" and the
                // name "a.jpg". A path with no slash gives an empty folder and the whole string as
                // the name. No callback is passed and this method does not show the image again,
                // so the file is used only on a later call for this index.
                final String imageLink = adInfo.getImageUrls().get(index);
                final String imageLocal = adInfo.getLinkUrls().get(index);
                if (!TextUtils.isEmpty(imageLocal)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SimpleOkHttpDownloadUtils.getInstance().download(imageLink,
                                    imageLocal.substring(0, imageLocal.lastIndexOf("/") + 1),
                                    imageLocal.substring(imageLocal.lastIndexOf("/") + 1, imageLocal.length()), null);
                        }
                    }).start();
                }
            }
            // The next index is scheduled even when this one failed to load, so a missing image
            // still takes up its time slot.
            if (mAutoAdvance) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mAutoAdvance) {
                            int nextPosition = index + 1;
                            showImageAt(nextPosition, delay, adInfo);
                            if (mDebugEnabled) {
                                Log.d("AdvertisementView", "nextPosition:" + nextPosition);
                            }
                        }
                    }
                }, delay);
            }
        }
    }

    /**
     * Main-thread handler used only for carousel steps. removeCallbacksAndMessages on it cancels
     * those steps, but the 500 ms posts made through new Handler() elsewhere are not on it and are
     * not cancelled.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * One click handler shared by the ad image, the skip control and the back button, which it
     * tells apart by identity.
     */
    private NoDoubleClickListener mClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            if (v == mAdImageView) {
                openBrowser();

            } else if (v == mSkipLayout) {
                // Completing the progress bar and dismissing any video happen in every mode. Only
                // welcome mode also stops the carousel and reports onTick.
                if (mProgressBar != null) {
                    if (mDebugEnabled) {
                        Log.d("AdvertisementView", "onNoDoubleClick stopProgress()");
                    }
                    mProgressBar.complete();
                }
                if (mVideoDialog != null) {
                    mVideoDialog.dismiss();
                }
                if (mDisplayMode == 4132) {
                    if (mDebugEnabled) {
                        Log.d("AdvertisementView", "CODE_WELCOME click");
                    }
                    mAutoAdvance = false;
                    // Drops every pending carousel step, so no image change happens after the
                    // listener has been told the ad is done.
                    mHandler.removeCallbacksAndMessages(null);
                    if (mAdvertiseListener != null) {
                        mAdvertiseListener.onTick(mDisplayMode);
                    }
                }
            } else if (v == mBackButton) {
                //当为跳转类型时,重进不显示图片
                if (mAdInfo.getSkipSeconds() != 2) {
                    mAutoAdvance = false;
                    long interval = mAdInfo.getStartTime() / mAdInfo.getImageUrls().size();
                    showImageAt(0, interval, mAdInfo);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mAdImageView.setImageBitmap(null);
                        }
                    }, 500);
                }

                // Only the notification and alarm modes report onTick here; welcome mode reports
                // through the skip path.
                if ((mDisplayMode == 4136 || mDisplayMode == 4134) &&
                        mAdvertiseListener != null) {
                    mAdvertiseListener.onTick(mDisplayMode);
                }
            }
        }
    };

    /**
     * Ends the ad and opens its link, which getTitle holds. It returns silently unless the title
     * starts with "http". The ad is closed first: in welcome mode by the same steps as a skip, in
     * other modes by a click on the skip control when one exists, then a click on the back button.
     * The browser starts 500 ms later.
     */
    private void openBrowser() {
        if (mDebugEnabled) {
            Log.d("AdvertisementView", "openBrowser");
        }
        if (mAdInfo == null
                || mAdInfo.getTitle() == null
                || TextUtils.isEmpty(mAdInfo.getTitle())
                || !mAdInfo.getTitle().startsWith("http")) {
            return;
        }
        if (mDebugEnabled) {
            Log.d("AdvertisementView", "openBrowser if");
        }
        if (mDisplayMode == 4132) {
            if (mProgressBar != null) {
                if (mDebugEnabled) {
                    Log.d("AdvertisementView", "onNoDoubleClick stopProgress()");
                }
                mProgressBar.complete();
            }
            if (mVideoDialog != null) {
                mVideoDialog.dismiss();
            }
            if (mDebugEnabled) {
                Log.d("AdvertisementView", "CODE_WELCOME click");
            }
            mAutoAdvance = false;
            mHandler.removeCallbacksAndMessages(null);
            if (mAdvertiseListener != null) {
                mAdvertiseListener.onTick(mDisplayMode);
            }
        } else {
            if (mSkipLayout != null) {
                if (mDebugEnabled) {
                    Log.d("AdvertisementView", "openBrowser mSkipLayout");
                }
                mSkipLayout.callOnClick();
                if (mDebugEnabled) {
                    Log.d("AdvertisementView", "openBrowser mSkipLayout" + mSkipLayout.callOnClick());
                }
            }
        }
        // The back button exists only in modes 4134 and 4136. Clicking it resets the images and
        // reports onTick there.
        if (mBackButton != null) {
            mBackButton.callOnClick();
        }
        if (mVideoDialog != null) {
            mVideoDialog.dismiss();
        }
        // A title containing a fixed marker only sets sPocoJumped and opens no browser. Any other
        // title goes to an external browser.
        if (mAdInfo.getTitle().contains("brand.example")) {
            sPocoJumped = true;
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // When Utils.hasBrowser finds no browser, a short toast is shown instead, so
                    // startActivity is not called with nothing to handle the intent.
                    if (Utils.hasBrowser(getContext())) {
                        Uri uri = Uri.parse(PhoneTools.formatUrl(mAdInfo.getTitle()));
                        Log.i("AdvertisementUtils", "onNoDoubleClick: uri" + uri);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        getContext().startActivity(intent);
                    } else {
                        Toast.makeText(getContext(), "手机还没有安装浏览器", Toast.LENGTH_SHORT).show();
                    }
                }
            }, 500);
        }
    }

    /**
     * Swipe to dismiss for image ads in the notification and alarm modes. Returning false for
     * other modes, for a missing ad or for a video ad leaves normal click handling in place;
     * otherwise returning true consumes the whole gesture.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mDisplayMode != 4136 && mDisplayMode != 4134) {
                return false;
            }
            if (mAdInfo == null) {
                return false;
            }
            //当为跳转类型时,不需要滑动效果
            if (mAdInfo.getSkipSeconds() == 2) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mTouchDownX = event.getX();
                    mTouchOffsetX = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A negative offset means a leftward drag, and every leftward move resets to
                    // the first image with auto-advance off. Past 10 px the view follows at half
                    // the finger distance, and the listener gets the same value: a 60 px drag
                    // gives -30.
                    mTouchOffsetX = event.getX() - mTouchDownX;
                    if (mTouchOffsetX < 0) {
                        mAutoAdvance = false;
                        long interval = mAdInfo.getStartTime() / mAdInfo.getImageUrls().size();
                        showImageAt(0, interval, mAdInfo);
                        if (Math.abs(mTouchOffsetX) > 10) {
                            AdvertisementView.this.setTranslationX(mTouchOffsetX / 2);
                            if (mAdvertiseListener != null) {
                                mAdvertiseListener.onProgress(mTouchOffsetX / 2);
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // On release, a leftward drag of more than 10 px acts as the back button.
                    // Anything else, whether a tap, a short drag or a rightward drag, snaps back
                    // and opens the link.
                    if (mTouchOffsetX < 0 && Math.abs(mTouchOffsetX) > 10) {
                        if (mBackButton != null) {
                            mBackButton.callOnClick();
                        }
                    } else {
                        setTranslationX(0);
                        openBrowser();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Starts playback in modes 4134 and 4136 once showAdvertisement has built the view; other
     * modes do nothing. With 0 or 1 the carousel restarts from index 0 with auto-advance on. With
     * 2 the first image shows after 500 ms and the video dialog opens. The impression is counted
     * on every call in these modes.
     */
    public void playAdvertisement() {
        sPocoJumped = false;
        if (mDisplayMode == 4134
                || mDisplayMode == 4136) {
            final long interval = mAdInfo.getStartTime() / mAdInfo.getImageUrls().size();
            if (mAdInfo.getSkipSeconds() == 0 || mAdInfo.getSkipSeconds() == 1) {
                if (mAdImageView != null) {
                    mAutoAdvance = true;
                    showImageAt(0, interval, mAdInfo);
                }
            } else if (mAdInfo.getSkipSeconds() == 2) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mAdImageView != null) {
                            mAutoAdvance = false;
                            showImageAt(0, interval, mAdInfo);
                        }
                    }
                }, 500);
                mVideoDialog = new VideoDialog(mContext, mAdInfo, mDisplayMode, new VideoDialog.DialogClickCallBack() {
                    @Override
                    public void onDialogClick(int code) {
                        // Codes 8738 and 17476 both dismiss the dialog, but only 17476 reports
                        // onTick and clears the image after 500 ms. Code 13107 opens the link.
                        if (code == 8738 || code == 17476) {
                            if (mDisplayMode == 4134
                                    || mDisplayMode == 4136) {
                                if (mVideoDialog != null) {
                                    mVideoDialog.dismiss();
                                    Log.d("AdvertisementUtils", "video is dismiss");
                                }
                                if (code == 17476) {
                                    if (mAdvertiseListener != null) {
                                        mAdvertiseListener.onTick(mDisplayMode);
                                    }
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mAdImageView.setImageBitmap(null);
                                        }
                                    }, 500);
                                }

                            }
                        } else if (code == 13107) {
                            openBrowser();
                            Log.d("AdvertisementUtils", "video is openBrowser");
                        }
                    }
                });
                mVideoDialog.show();
                Log.d("AdvertisementUtils", "video is show");
            }
            if (mAdInfo.getImageUrl()!=null && !TextUtils.isEmpty(mAdInfo.getImageUrl())){
                TongJi.addHttpCount(mAdInfo.getImageUrl());
            }
        }
    }

    /**
     * Lets the host trigger the back path for image ads in modes 4134 and 4136, which resets the
     * images and reports onTick. Video ads (value 2) and other modes are left unchanged.
     */
    public void triggerBack() {
        if (mDisplayMode == 4134
                || mDisplayMode == 4136) {
            if (mAdInfo.getSkipSeconds() == 0 || mAdInfo.getSkipSeconds() == 1) {
                if (mBackButton != null) {
                    mBackButton.callOnClick();
                }
            } else if (mAdInfo.getSkipSeconds() == 2) {

            }
        }
    }

    public void openInMainActivity() {
        // Opens the ad's formatted link in the app's own browser page, passing 1 when the URL
        // contains "/m.php" and 0 otherwise. It needs mAdInfo and MainActivity.instance set, and
        // it clears sPocoJumped.
        String url = PhoneTools.formatUrl(mAdInfo.getTitle());
        if (url.contains("/m.php")) {
            MainActivity.instance.showBrowserPage(url, 1);
        } else {
            MainActivity.instance.showBrowserPage(url, 0);
        }
        sPocoJumped = false;
    }

    /**
     * Touch state for mTouchListener: the x position at ACTION_DOWN and the latest horizontal
     * offset from it, which ACTION_UP reads again.
     */
    private float mTouchDownX = 0;
    private float mTouchOffsetX = 0;

    //用于获取虚拟按钮的高度,然后才算广告图的高
    public static int getNavigationBarHeight(Context activity) {
        // Real display height, read through reflection on getRealMetrics, minus the height
        // getHeight reports; for example 2340 - 2214 = 126. Any exception, including a missing
        // method, leaves the result at 0.
        int result = 0;
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display dp = wm.getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        try {
            Class<?> c = Class.forName("android.view.Display");
            Method em = c.getMethod("getRealMetrics", DisplayMetrics.class);
            em.invoke(dp, realDisplayMetrics);
            int displayH = realDisplayMetrics.heightPixels;
            result = displayH - wm.getDefaultDisplay().getHeight();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }
}
