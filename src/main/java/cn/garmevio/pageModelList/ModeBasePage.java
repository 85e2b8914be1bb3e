/*
 * Base view for model pages that holds their shared setup: the context, the ImageLoader singleton,
 * the item listener, the current preview, mode flags and a Handler. initPage stores the settings.
 * It falls back to index 0 when ModelTheme.themeTypes has no entry for the index.
 */
package cn.garmevio.pageModelList;

import android.content.Context;
import android.os.Handler;
import android.widget.RelativeLayout;

import cn.garmevio.ModelManage.ModelTheme;
import cn.garmevio.dao.TemplatePreview;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ModeBasePage extends RelativeLayout {

    public Context context;
    /**
     * This field is static, so each initPage call sets it for every instance.
     */
    public static int themeType = 0;

    public int themeIndex = 0;

    protected ThumbItem.Listener listener;
    public ImageLoader imageLoader;
    protected TemplatePreview curPreview = null;
    protected int mode = 0;
    protected boolean selectable = true;
    protected boolean showClose = false;
    /**
     * The Handler is bound to the looper of the thread that constructs the page.
     */
    protected Handler handler = new Handler();

    public ModeBasePage(Context context) {
        super(context);
        this.context = context;
        imageLoader = ImageLoader.getInstance();
    }

    public void setCurSelTemplatePreview(TemplatePreview preview) {
        this.curPreview = preview;
    }

    public void initPage(int themeIndex, boolean selectable, int mode, ThumbItem.Listener listener, boolean showClose) {

        this.themeIndex = themeIndex;

        // A missing key makes get return null, which triggers the fallback to index 0.
        if (ModelTheme.themeTypes.get(this.themeIndex) == null) {
            this.themeIndex = 0;
        }

        themeType = ModelTheme.themeTypes.get(this.themeIndex);
        this.selectable = selectable;
        this.mode = mode;
        this.listener = listener;
        this.showClose = showClose;
    }

}
