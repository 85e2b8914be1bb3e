/*
 * Feeds a grid of template thumbnails that uses two columns, or one column holding a single tip
 * item when the list is null or empty. getCount sets isEmpty and the column count, and getView
 * reads isEmpty, so the grid's usual getCount-before-getView order is relied on. For each item,
 * getView reuses or builds a ThumbItem, evens out heights within the row, binds the ThumbInfo and
 * calls loadThumb. loadThumb resolves a path and hands it to Universal Image Loader. Item actions
 * pass through itemListener, which adds a delete confirmation and preview routing before
 * forwarding to the outer listener; page type 2 gets the outer listener directly.
 */
package cn.garmevio.pageModelList;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.garmevio.ModelManage.ModelManageUtils;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.ImageLoaderConfig;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.gridview.AnimGridBaseAdapter;
import cn.garmevio.gridview.RefreshGridView;
import cn.garmevio.gridview.impl.TipItem;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.jsonParse.HistoryThemeUtils;
import cn.garmevio.jsonParse.ParseJsonUtils;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.utils.ScreenCutUtils;
import cn.garmevio.widget.CustomDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.Callback;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter implements AnimGridBaseAdapter {

    ArrayList<ThumbInfo> thumbInfos;
    Context context;
    int themeId;
    int pageType;
    int picNum;
    /**
     * The delete handler uses this to call notifyDataSetChanged after it removes an item.
     */
    ImageAdapter adapter;
    ThumbItem.Listener listener;
    private RefreshGridView gridView;
    private DisplayImageOptions displayOptions;
    private OpenCloseListener openCloseListener;

    /**
     * Wraps the outer listener. Favourite clicks are forwarded as they are, deletes are confirmed
     * first, and preview clicks are routed by pageType and picNum.
     */
    private ThumbItem.Listener itemListener = new ThumbItem.Listener() {

        @Override
        public void onFavourite(TemplatePreview templateInfo) {
            if (ImageAdapter.this.listener != null) {
                ImageAdapter.this.listener.onFavourite(templateInfo);
            }
        }

        @Override
        public void onDelete(final TemplatePreview templateInfo, final ThumbInfo thumbInfo) {
            // A capture of the current screen is passed to the confirmation dialog.
            Bitmap beMapBmp = ScreenCutUtils.captureScreen((Activity) context);
            final CustomDialog dialog = new CustomDialog(context, beMapBmp, "是否删除当前模板?", "取消", "确定", new CustomDialog.Listener() {
                @Override
                public void onRightClick() {
                    // The contains check skips items that are already gone from the list. The list
                    // changes only when removeTemplate reports success.
                    if (thumbInfos.contains(thumbInfo)) {
                        if (ModelManageUtils.removeTemplate(context, themeId, templateInfo)) {
                            thumbInfos.remove(thumbInfo);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onLeftClick() {

                }
            });

            MainActivity.instance.showOverlayPage(dialog);
        }

        @Override
        public void onCopy(TemplatePreview templateInfo) {

        }

        @Override
        public void onPreviewClick(TemplatePreview template, StyleBean style) {
            // Only page types 0 and 1 handle the click here. Every other page type, and any null
            // template, is forwarded unchanged.
            if (template != null && (pageType == 0 || pageType == 1)) {
                PLog.verbose("select", "mPicNum = " + picNum);
                template.setDownedSuccess(false);
                // For picNum 0 the photo picker opens. Values above 0 and exactly -1 both parse
                // the style and forward (null, style) only when parsing succeeds and a listener is
                // set. Any other negative value opens nothing, but the event is still tracked
                // below.
                if (picNum == 0) { // 默认图片选组自动进入选图界面去添加照片
                    MainActivity.instance.closePopupPage();
                    MainActivity.instance.showPhotoPicker(template, false, null, null, false);
                } else if (picNum > 0) { // 多图选组
                    // 解析json,得到style
                    StyleBean style2 = ParseJsonUtils.parseStyleJson(context, template);
                    if (ImageAdapter.this.listener != null && style2 != null) {
                        MainActivity.instance.closePopupPage();
                        HistoryThemeUtils.addHistory(template);
                        ImageAdapter.this.listener.onPreviewClick(null, style2);
                    }
                } else if (picNum == -1) { // 非多图选组
                    // 解析json,得到style
                    StyleBean style2 = ParseJsonUtils.parseStyleJson(context, template);
                    if (ImageAdapter.this.listener != null && style2 != null) {
                        MainActivity.instance.closePopupPage();
                        HistoryThemeUtils.addHistory(template);
                        ImageAdapter.this.listener.onPreviewClick(null, style2);
                    }
                }

                TongJi.trackSimpleEvent(template.getTracking_code() + "");
            } else {
                if (ImageAdapter.this.listener != null) {
                    ImageAdapter.this.listener.onPreviewClick(template, style);
                }
            }

        }
    };
    private boolean isEmpty;
    private ThumbShow emptyView;
    private int templateType;
    private int screenWidth;

    @Override
    public int getCount() {
        // When the list is empty the count is 1, so the grid has room for the single tip cell.
        int count = 1;
        if (thumbInfos != null && thumbInfos.size() != 0) {
            isEmpty = false;
            gridView.getGridView().setNumColumns(2);
            count = thumbInfos.size();
        } else {
            isEmpty = true;
            gridView.getGridView().setNumColumns(1);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;// itemview即存在所有初始化的属性，模版thumb,fav,delete.
        // A new TipItem is built on every call in the empty state, and convertView is ignored.
        if (isEmpty) {
            TipItem tipItem = new TipItem(context);
            tipItem.updateTip(pageType, themeId, picNum);
            view = tipItem;
        } else {
            if (thumbInfos.get(position) != null) {
                // 没有数据时展示一个内置的空模板
                if (thumbInfos.get(position).data == null && pageType == 0) {
                    view = emptyView;
                    // The tag is cleared so that when emptyView comes back as convertView, the tag
                    // check below builds a fresh ThumbItem instead of casting emptyView.
                    view.setTag(null);
                } else {
                    ThumbItem thumbItem;
                    // Each ThumbItem stores itself as its own tag, so a recycled view is reused
                    // through getTag.
                    if (convertView == null || convertView.getTag() == null) {
                        thumbItem = new ThumbItem(context, pageType, openCloseListener, gridView.getGridView());
                        thumbItem.setTag(thumbItem);
                        // Page type 2 gets the outer listener directly, which skips the delete
                        // dialog and the preview routing in itemListener.
                        if (pageType == 2) {
                            thumbItem.setListener(listener);
                        } else {
                            thumbItem.setListener(itemListener);
                        }
                    } else {
                        thumbItem = (ThumbItem) convertView.getTag();
                    }

                    view = thumbItem;
                    String thumbPath = null;
                    //新建预览界面
                    if (thumbInfos.get(position).data instanceof TemplatePreview) {
                        TemplatePreview templatePreview = (TemplatePreview) thumbInfos.get(position).data;
                        if (templatePreview != null) {
                            thumbPath = templatePreview.getThumb_120();
                        }
                    } else if (thumbInfos.get(position).data instanceof StyleBean) {//复制预览界面
                        StyleBean styleBean = (StyleBean) thumbInfos.get(position).data;
                        if (styleBean != null) {
                            TemplatePreview templatePreview = styleBean.templatePreview;
                            if (templatePreview != null) {
                                if (styleBean.thumbs != null
                                        && styleBean.thumbs.get(picNum + "") != null) {
                                    thumbPath = templatePreview.getStyleJsonPath() + styleBean.thumbs.get(picNum + "");
                                }
                            }
                        }
                    }
                    // The row heights are written into the ThumbInfo objects before the item is
                    // bound.
                    alignPairHeights(position);
                    thumbItem.setVisibility(View.VISIBLE);
                    thumbItem.bind(themeId, thumbInfos.get(position));
                    loadThumb(thumbItem);
                }
            }
        }

        return view;
    }

    /**
     * For TemplatePreview data the path is thumb_120, then thumb_80. If both are null or empty,
     * the preview record is removed and nothing loads. For StyleBean data, the thumbs map is
     * looked up with picNum as a string: picNum 3 looks up "3", and the path becomes styleJsonPath
     * plus that entry. If there is no entry, thumb_120 is used.
     */
    public void loadThumb(final ThumbItem thumbItem) {
        if (thumbItem != null) {
            final ThumbInfo thumbInfo = thumbItem.getThumbItemInfo();
            String path = null;
            if (thumbInfo.data instanceof TemplatePreview) {
                TemplatePreview templatePreview = (TemplatePreview) thumbInfo.data;
                if (templatePreview != null) {
                    path = templatePreview.getThumb_120();
                }
                if (path == null || path.isEmpty()) {
                    path = templatePreview.getThumb_80();
                    if (path == null || path.isEmpty()) {
                        TemplatePreviewUtils.removeTemplatePreview(context, templatePreview);
                    }
                }
            } else if (thumbInfo.data instanceof StyleBean) {
                StyleBean styleBean = (StyleBean) thumbInfo.data;
                if (styleBean != null) {
                    TemplatePreview templatePreview = ((StyleBean) thumbInfo.data).templatePreview;
                    if (templatePreview != null) {
                        if (styleBean.thumbs != null
                                && styleBean.thumbs.get(picNum + "") != null) {
                            path = templatePreview.getStyleJsonPath() + styleBean.thumbs.get(picNum + "");
                        } else {
                            path = templatePreview.getThumb_120();
                        }
                    }
                }
            }
            if (path != null) {
                // Only "http:" and "https:" paths are passed through unchanged. A path with a
                // leading slash gets the file scheme; anything else is treated as an asset.
                if (!path.startsWith("http:") && !path.startsWith("https:")) {
                    if (path.startsWith("/")) {
                        path = ImageDownloader.Scheme.FILE.wrap(path);
                    } else {
                        path = ImageDownloader.Scheme.ASSETS.wrap(path);
                    }
                }
                // The options are created once and then shared by every later load and reload.
                if (displayOptions == null) {
                    displayOptions = ImageLoaderConfig.getDisplayOptions(Bitmap.Config.ARGB_8888);
                }
				final String tempPath = path;
				// The decode target is the thumbnail view's layout width and the preview's height.
				ImageLoader.getInstance().displayImage(path, new ImageViewAware(thumbItem.thumbImage), displayOptions, new ImageSize(thumbItem.thumbImage.getLayoutParams().width, thumbItem.getTemplatePreview().getHeight()), null, null);
                // 图片被回收后重新加载
                thumbItem.thumbImage.setBmppRecycleCallback(new Callback() {

                    @Override
                    public void onBitmapRecycle() {
                        ImageLoader.getInstance().displayImage(tempPath, new ImageViewAware(thumbItem.thumbImage), displayOptions, new ImageSize(thumbItem.thumbImage.getLayoutParams().width, thumbItem.getTemplatePreview().getHeight()), null, null);
                    }
                });
            }

        }
    }

    public void onItemDeselected(int index) {
    }

    @Override
    public void onItemSelected(int index) {
    }

    /**
     * This applies only for template types 6 and 7 or page type 2. It runs only from an even
     * position that has a partner, and both items must hold the same data kind. Both items take
     * the larger height, so 300 and 420 become 420 and 420. The odd item's height is set when its
     * left neighbour is bound.
     */
    private void alignPairHeights(int position) {
        if ((templateType == 6 || templateType == 7
                || pageType == 2)) {
            // 同一行的两项取相同的高度
            if (position % 2 == 0 && (position + 1) < thumbInfos.size()) {
                TemplatePreview mInfo1 = null, mInfo2 = null;
                if (thumbInfos.get(position).data instanceof TemplatePreview && thumbInfos.get(position + 1).data instanceof TemplatePreview) {
                    mInfo1 = (TemplatePreview) thumbInfos.get(position).data;
                    mInfo2 = (TemplatePreview) thumbInfos.get(position + 1).data;
                } else if (thumbInfos.get(position).data instanceof StyleBean
                        && thumbInfos.get(position + 1).data instanceof StyleBean) {
                    mInfo1 = ((StyleBean) thumbInfos.get(position).data).templatePreview;
                    mInfo2 = ((StyleBean) thumbInfos.get(position + 1).data).templatePreview;
                }

                if (mInfo1 != null && mInfo2 != null) {
                    int height1 = mInfo1.getHeight(), height2 = mInfo2.getHeight();
                    if (pageType == 2) {
                        // For theme 3 in page type 2, the height comes from the image file scaled
                        // to screenWidth. A 400x600 file with screenWidth 720 gives a scale of 1.8
                        // and a height of 1080.
                        if (mInfo1.getTheme() == 3) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // inJustDecodeBounds reads only the outWidth and outHeight fields and
                            // allocates no bitmap.
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(mInfo1.getThumb_120(), options);
                            float scale = screenWidth / (float) options.outWidth;
                            height1 = (int) (options.outHeight * scale);
                        }
                        if (mInfo2.getTheme() == 3) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(mInfo2.getThumb_120(), options);
                            float scale = screenWidth / (float) options.outWidth;
                            height2 = (int) (options.outHeight * scale);
                        }
                    }
                    if (height1 < height2) {
                        thumbInfos.get(position).height = height2;
                        thumbInfos.get(position + 1).height = height2;
                    } else {
                        thumbInfos.get(position).height = height1;
                        thumbInfos.get(position + 1).height = height1;
                    }
                }
            }
        }
    }

}
