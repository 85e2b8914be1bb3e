/*
 * Full-screen overlay page that runs one of two background jobs, restoring hidden templates or
 * clearing the image disc cache, while a spinning icon and status text are shown, then switches to
 * a success icon and closes itself about a second later. setData picks the mode, sets the backdrop
 * bitmap and starts the job, so it must be called after construction. The worker thread toggles
 * busy, which handleBack reports, and every view change is posted to the main-looper handler.
 * onClose stops the spinner and, unless setRecly(false) was called, recycles the backdrop bitmap.
 */
package cn.garmevio.pageSetting.secondPageSetting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.ModelManage.ModelManageUtils;
import cn.garmevio.config.Configure;
import cn.garmevio.config.ImageLoaderConfig;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jsonParse.ParseJsonUtils;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.transitions.SlibTransAnimation;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;

import com.nostra13.universalimageloader.core.ImageLoader;

public class CacheClearLoadingPage extends RelativeLayout implements IPage
{
    private Context context;
    private LinearLayout container;
    private ImageView loadingImage;
    private TextView messageText;
    private Bitmap background;
    /**
     * Set to true by the worker thread when a job starts and back to false when it ends;
     * handleBack returns it.
     */
    private boolean busy = false;
    /**
     * Read by the worker to choose the job and by the posted UI runnable to choose the success
     * text, so it must not change while a job runs.
     */
    private boolean resetMode = false;
    private boolean recycleOnClose = true; // 是否释放background

    public CacheClearLoadingPage(Context context)
    {
        super(context);
        this.context = context;

        initUI();
    }

    public void initUI()
    {
        // Vertical column centered in the page, holding the icon above the message.
        RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params0.addRule(RelativeLayout.CENTER_IN_PARENT);
        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(container, params0);

        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(Utils.toPixels(88), Utils.toPixels(88));
        loadingImage = new ImageView(getContext());
        loadingImage.setImageResource(R.drawable.save_puzzle_alterview_loading_image);
        loadingImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        loadingImage.setId(10);
        container.addView(loadingImage, params1);

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params2.topMargin = Utils.toPixels(5);
        messageText = new TextView(getContext());
        messageText.setTextColor(0xFFFFFFFF);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        container.addView(messageText, params2);
    }

    /**
     * Decides whether onClose recycles the backdrop bitmap; pass false when the caller still needs
     * the bitmap it gave to setData.
     */
    public void setRecly(boolean recly)
    {
        recycleOnClose = recly;
    }

    /**
     * 设置背景与显示模式
     *
     * @param background 背景图
     * @param resetMode true=重置模式，false=缓存清理模式
     */
    public void setData(Bitmap background, boolean resetMode)
    {
        // Stored before startClear runs so the worker thread sees the chosen mode.
        this.resetMode = resetMode;
        if (resetMode)
        {
            messageText.setText("正在重置中...");
        }
        else
        {
            messageText.setText("正在清理缓存中...");
        }

        // A null or recycled bitmap is ignored and the page keeps its previous background.
        if (background != null && !background.isRecycled())
        {
            this.background = background;
            if (this.background != null && !this.background.isRecycled())
            {
                setBackgroundDrawable(new BitmapDrawable(this.background));
            }
        }

        // Each call starts another worker thread, so calling setData twice runs the job twice.
        startClear();
    }

    /**
     * Runs the job off the main thread: posts the spinner start, runs reloadModelData or
     * clearImageCache synchronously, clears busy, posts the success state, then posts closing the
     * page 1000 ms later through MainActivity. All three posts go to the same main-looper handler
     * in order, so the spinner is started before the success runnable stops it.
     */
    public void startClear()
    {
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                busy = true;
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        SlibTransAnimation.startRotation(loadingImage, 400, null);
                    }
                });
                if (resetMode)
                {
                    reloadModelData();
                }
                else
                {
                    clearImageCache();
                }
                busy = false;
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (resetMode)
                        {
                            messageText.setText("重置成功");
                        }
                        else
                        {
                            messageText.setText("清理缓存成功");
                        }
                        SlibTransAnimation.stopAnimation(loadingImage);
                        loadingImage.setImageResource(R.drawable.share_state_success);
                    }
                });
                // The delay counts from this post, so the success icon stays visible for about one
                // second before closePage runs.
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        MainActivity.instance.closePage(CacheClearLoadingPage.this);
                    }
                }, 1000);
            }
        });
        thread.start();
    }

    /**
     * Reparses the data JSON only when restoring hidden templates reports true; otherwise nothing
     * is reloaded.
     */
    private void reloadModelData()
    {
        if (ModelManageUtils.restoreHiddenTemplates(context))
        {
            ParseJsonUtils.parseDataJson(getContext());
        }
    }

    /**
     * Clears the disc cache but keeps the head and cover icons: each cached file is copied out to
     * a userinfo folder on external storage, the cache is wiped, and the copies are written back
     * to the same cache paths. Template data is reset afterwards in every case, even when
     * ImageLoader yields no instance.
     */
    private void clearImageCache()
    {
        if (ImageLoader.getInstance() != null)
        {
            String user_icon_path = null; //对应的带缓存路径文件的真实路径
            String cover_icon_path = null; //背景
            String head_icon_url = Configure.getPocoHeadIcon();
            // With no head icon URL nothing is saved, and user_icon_path stays null so the
            // matching restore is skipped.
            if (!TextUtils.isEmpty(head_icon_url))
            {
                String path = ImageLoaderConfig.cachePathFor(head_icon_url);
                if (FileUtils.isFileExists(path))
                {
                    // The path is recorded only when the copy succeeds, so a failed copy is never
                    // restored.
                    if (FileUtils.copyFile(path, FileUtils.getSdcardPath() + "/PocoJane/appdata/userinfo/headicon.png"))
                    {
                        user_icon_path = FileUtils.getSdcardPath() + "/PocoJane/appdata/userinfo/headicon.png";
                    }
                }
            }
            String cover_icon_url = Configure.getPocoCoverIcon();
            if (!TextUtils.isEmpty(cover_icon_url))
            {
                cover_icon_url = cover_icon_url.replace("\\", "");
                String path = ImageLoaderConfig.cachePathFor(cover_icon_url);
                if (FileUtils.isFileExists(path))
                {
                    if (FileUtils.copyFile(path, FileUtils.getSdcardPath() + "/PocoJane/appdata/userinfo/covericon.png"))
                    {
                        cover_icon_path = FileUtils.getSdcardPath() + "/PocoJane/appdata/userinfo/covericon.png";
                    }
                }
            }
            // Must run after both copies and before both restores; in any other order the saved
            // icons would be lost or wiped again.
            ImageLoader.getInstance().clearDiscCache();

            if (!TextUtils.isEmpty(user_icon_path))
            {
                // Writes the saved head icon back under the cache name derived from the same URL.
                FileUtils.copyFile(user_icon_path, ImageLoaderConfig.cachePathFor(head_icon_url));
            }
            if (!TextUtils.isEmpty(cover_icon_path))
            {
                FileUtils.copyFile(cover_icon_path, ImageLoaderConfig.cachePathFor(cover_icon_url));
            }
        }

        refreshModels();
    }


    /**
     * 刷新模板数据
     */
    public void refreshModels() {
        if ( ModelManageUtils.resetTemplateData(context)) {
        }
    }

    @Override
    public boolean handleBack()
    {
        return busy; // 只有清理未完成才阻止返回
    }

    @Override
    public boolean onActivityStarted()
    {
        return false;
    }

    @Override
    public boolean onActivityResumed()
    {
        return false;
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event)
    {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event)
    {
        return false;
    }

    @Override
    public boolean onActivityStopped()
    {
        return false;
    }

    @Override
    public boolean onActivityPaused()
    {
        return false;
    }

    @Override
    public boolean onActivityDestroyed()
    {
        return false;
    }

    @Override
    public void onClose()
    {
        // Stops the spinner and detaches the background drawable before any recycling, so the view
        // no longer draws the bitmap that is about to be freed.
        SlibTransAnimation.stopAnimation(loadingImage);
        setBackgroundDrawable(null);
        if (recycleOnClose && background != null && !background.isRecycled())
        {
            background.recycle();
            // Cleared so a later onClose finds nothing left to recycle.
            background = null;
        }
    }

    @Override
    public void onRestore() {

    }

    /**
     * Bound to the main looper, so runnables posted from the worker thread run on the UI thread;
     * as a field initializer it already exists when the constructor body calls initUI.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
}
