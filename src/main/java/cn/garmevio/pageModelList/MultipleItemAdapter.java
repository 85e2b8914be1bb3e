/*
 * RecyclerView adapter that shows ThumbInfo entries as template thumbnails, plus a full-width
 * entry row for items without data and a single tip row when the list is empty. Callers fill it
 * through setItems, insertItem and the remove methods, which keep thumbInfos and the parallel
 * itemKeys list the same length; itemKeys only drives the item count. bindThumb works out each
 * thumbnail's URL and height from the item's TemplatePreview or StyleBean, sizes the cell and
 * loads the image, after handing the preview to ThumbViewHolder. ThumbViewHolder handles taps
 * (preview, download or unlock), the long-press copy/delete overlay, and download badges through
 * its StyleResDownLoad callbacks.
 */
package cn.garmevio.pageModelList;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import cn.garmevio.ModelManage.ModelManageUtils;
import cn.garmevio.ModelManage.ModelTheme;
import cn.garmevio.api.req.relation.RelationReq;
import cn.garmevio.config.Configure;
import cn.garmevio.config.ImageLoaderConfig;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dao.previewDic;
import cn.garmevio.dao.res_arr;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.download.StyleResDownLoad;
import cn.garmevio.image.filter;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.login2.entity.UserInfo;
import cn.garmevio.pageShare.UnlockSharePage;
import cn.garmevio.userCenterPage.UserInfoManager;
import cn.garmevio.userCenterPage.UserIntegralManager;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.Utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewX;
import com.nostra13.universalimageloader.core.listener.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MultipleItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


  /**
   * Ordinals serve as the view-type ints: getItemViewType returns them and onCreateViewHolder
   * compares against them, so both sides stay in step.
   */
  public enum ITEM_TYPE {
    ITEM_TYPE_ENTER,
    ITEM_TYPE_THUMB,
    ITEM_TYPE_EMPTY_TIP,
  }

  /**
   * Fixed cell width for every thumbnail, converted once from 333 by Utils.toPixel when the class
   * loads; cell heights are scaled against it.
   */
  private static final int THUMB_WIDTH = Utils.toPixel(333);
  private DisplayImageOptions imageOptions;
  /**
   * One placeholder string per row; within this class only its size is read, by getItemCount.
   */
  public List<String> itemKeys;
  private int sourceType;
  private Context context;
  private ThumbShow thumbShow;
  private ThumbItem.Listener listener;
  private int themeId;
  private int styleIndex;
  /**
   * Row data, index-aligned with itemKeys.
   */
  List<ThumbInfo> thumbInfos = new ArrayList<>();
  private boolean updating = false;
  private CallBack callBack;
  /**
   * sourceType becomes each ThumbViewHolder's itemType and also configures the tip row; styleIndex
   * picks StyleBean thumbs; listener receives preview, copy, favourite and delete actions from the
   * holders.
   */
  public MultipleItemAdapter(Context context, int sourceType,int styleIndex, ThumbShow thumbShow, ThumbItem.Listener listener) {
    this.context = context;
    this.sourceType = sourceType;
	  this.styleIndex = styleIndex;
    this.thumbShow = thumbShow;
    this.listener = listener;
    thumbInfos = new ArrayList<>();
    itemKeys = new ArrayList<>();
  }

  /**
   * Read by bindThumb and when a tip row is created, so rows already bound keep the old value
   * until they are bound again.
   */
  public void setThemeId(int themeId) {
    this.themeId = themeId;
  }

  /**
   * Replaces the whole list; a null list counts as empty. Keys are built as " 0", " 1" and so on,
   * one per item. When the result is empty and a CallBack is set, onEmpty runs instead of
   * notifyDataSetChanged, so the view is not refreshed here; with no CallBack an empty list is
   * refreshed and shows the tip row.
   */
  public synchronized void setItems(List<ThumbInfo> thumbInfos) {
    itemKeys.clear();
    this.thumbInfos.clear();
    if (thumbInfos != null) {
      for(int i = 0; i < thumbInfos.size(); i++) {
        itemKeys.add(" "+ i);
      }
      this.thumbInfos.addAll(thumbInfos);
    }
    if (itemKeys.size() == 0 && callBack != null) {
	    callBack.onEmpty();
    } else {
      notifyDataSetChanged();
    }
    updating = false;
  }
  
  public List<ThumbInfo> getThumbInfos() {
    return thumbInfos;
  }

  /**
   * location must lie between 0 and the current size, or List.add throws. The key holds the insert
   * position and later keys are not renumbered, which does not matter because keys are only
   * counted.
   */
  public synchronized void insertItem(int location, ThumbInfo info) {
    thumbInfos.add(location, info);
    itemKeys.add(location, "" + location);
    notifyItemInserted(location);
  }

  /**
   * Out-of-range positions, including -1 from removeItem, are ignored without any notify. Removing
   * the last row fires onEmpty when a CallBack is set.
   */
  public synchronized void removeItemAt(int location) {
    if (location >= 0 && location < thumbInfos.size() && location < itemKeys.size()) {
      thumbInfos.remove(location);
      itemKeys.remove(location);
      notifyItemRemoved(location);
      if (itemKeys.size() == 0 &&  callBack != null) {
	      callBack.onEmpty();
      }
    }

  }

  /**
   * indexOf matches by equals; a ThumbInfo not in the list gives -1, so nothing happens.
   */
  public synchronized void removeItem(ThumbInfo info) {
    removeItemAt(thumbInfos.indexOf(info));
  }
  public void reset() {
  }

  @Override
  public int getItemViewType(int position) {
    int retValue = ITEM_TYPE.ITEM_TYPE_ENTER.ordinal();
    if (thumbInfos != null && thumbInfos.size() != 0) {
      ThumbInfo thumbInfo = thumbInfos.get(position);
      if (thumbInfo.data != null) {
        retValue = ITEM_TYPE.ITEM_TYPE_THUMB.ordinal();
      }
    } else {
      retValue = ITEM_TYPE.ITEM_TYPE_EMPTY_TIP.ordinal();
    }
    return retValue;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder result = null;
    if (viewType == ITEM_TYPE.ITEM_TYPE_THUMB.ordinal()) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      final View view = inflater.inflate(R.layout.template_recyclerview_item2 ,parent, false);
      result = new ThumbViewHolder(view, sourceType, listener);
    } else if(viewType == ITEM_TYPE.ITEM_TYPE_ENTER.ordinal()) {
      // The enter row wraps the one thumbShow view passed to the constructor, so a holder is made
      // only when thumbShow is set.
      if (thumbShow != null) {
        result = new EnterViewHolder(thumbShow);
      }
    }else if(viewType == ITEM_TYPE.ITEM_TYPE_EMPTY_TIP.ordinal()) {
      // The tip view is configured from sourceType, themeId and styleIndex when the holder is
      // created; binding does not reconfigure it.
      TipItem tipItem = new TipItem(context);
	    tipItem.showState(sourceType, themeId,styleIndex);
      result = new EmptyTipViewHolder(tipItem);
    }

    return result;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof ThumbViewHolder) {
      bindThumb((ThumbViewHolder) holder, thumbInfos.get(position));
    } else if (holder instanceof EnterViewHolder) {
      // Entry and tip rows are forced to full width on every bind, and the tip row also fills the
      // height.
      RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) ((EnterViewHolder) holder).itemView.getLayoutParams();
      layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
      ((EnterViewHolder) holder).itemView.setLayoutParams(layoutParams);
      
    }else if (holder instanceof EmptyTipViewHolder) {
      RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) ((EmptyTipViewHolder) holder).itemView.getLayoutParams();
      layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
      layoutParams.height = RecyclerView.LayoutParams.MATCH_PARENT;
      ((EmptyTipViewHolder) holder).itemView.setLayoutParams(layoutParams);
    }
  }

  @Override
  public int getItemCount() {
    // An empty list still reports one row so getItemViewType can place the tip there.
    if (itemKeys == null || itemKeys.size() == 0) {
      return 1;
    }
    return itemKeys.size();
  }

  /**
   * Works out the image URL and height, lets the holder reset its badges through bindData, then
   * sizes the container and starts the load. For sourceType 0 a row with null data is skipped
   * entirely.
   */
  private void bindThumb(ThumbViewHolder holder, ThumbInfo info) {
    if (info.data == null && sourceType == 0) {
      return;
    }
    String imgUrl = null;
    TemplatePreview preview = null;
    if (info.data instanceof TemplatePreview) {
      preview = ((TemplatePreview) info.data);
      if (preview != null) {
        imgUrl = preview.getThumb_120();
      }
    } else if (info.data instanceof StyleBean) {
      StyleBean styleBean = ((StyleBean) info.data);
      if (styleBean != null) {
        preview = styleBean.templatePreview;
        // A StyleBean prefers the style-specific thumb keyed by styleIndex as text: styleIndex 2
        // looks up "2" and appends that value to getStyleJsonPath(). Without such an entry it
        // falls back to getThumb_120.
        if (preview != null && styleBean.thumbs != null && styleBean.thumbs.get(""+styleIndex) != null) {
          imgUrl = preview.getStyleJsonPath() + styleBean.thumbs.get(""+styleIndex);
        } else if (preview != null) {
          imgUrl = preview.getThumb_120();
        }
      }
    }
    // Called even when preview is null; bindData then returns early and the holder keeps whatever
    // badges it showed before.
    holder.bindData(themeId, info, preview);
    // The height defaults to the preview's stored height, or 0 without a preview.
    int previewHeight = preview != null ? preview.getHeight() : 0;
    String previewPath = null;
    int width = THUMB_WIDTH;
    previewPath = imgUrl;
    if (previewPath != null) {
      // Only paths starting with "http:" or "https:" reach the loader unchanged. Paths starting
      // with "/" become file URIs, and any other path is loaded as an asset.
      if (!previewPath.startsWith("http:") && !previewPath.startsWith("https:")) {
        if (previewPath.startsWith("/")) {
          if (sourceType == 2) {
            // Scale the height from the local file's real size
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds reads only the file's dimensions without allocating pixels. The
            // height keeps the aspect ratio at THUMB_WIDTH: a 1000x1500 file with THUMB_WIDTH 500
            // gives scale 0.5 and height 750.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(previewPath, options);
            float scale = THUMB_WIDTH/(float)options.outWidth;
            previewHeight = (int) (options.outHeight * scale);
          }
          previewPath = ImageDownloader.Scheme.FILE.wrap(previewPath);
        } else {
          previewPath =ImageDownloader.Scheme.ASSETS.wrap(previewPath);
        }
      }

      // Display options are built on first use and reused for every later bind in this adapter.
      if (imageOptions == null) {
        imageOptions = ImageLoaderConfig.getDisplayOptions(Bitmap.Config.ARGB_8888);
      }
      if (preview != null) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.mContainer.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = previewHeight;
        holder.mContainer.setLayoutParams(layoutParams);
        // Copies into effectively final locals so the recycle callback can capture them, since
        // previewHeight is reassigned above.
        int finalPreviewHeight = previewHeight;
        String finalPreviewPath = previewPath;
        ImageLoader.getInstance().displayImage(previewPath, new ImageViewAware(holder.mImage), imageOptions, new ImageSize(width, previewHeight), null, null);
        // When ImageViewX reports its bitmap recycled, the same URL is loaded again at the same
        // size.
        holder.mImage.setBmppRecycleCallback(new Callback() {
          @Override
          public void onBitmapRecycle() {
            ImageLoader.getInstance().displayImage(finalPreviewPath, new ImageViewAware(holder.mImage), imageOptions, new ImageSize(THUMB_WIDTH, finalPreviewHeight), null, null);
          }
        });
        
        // In debug mode the text view lists the preview id, its file_tracking_id and one line for
        // each non-null res_arr entry that has info.
        if (Configure.isDebugMode()) {
          String tempStr = "";
          String id = "id:" + preview.getId();
          tempStr += id;
          String ft_id = "file_tracking_id: " + preview.getFile_tracking_id();
          tempStr += "\n" + ft_id;
          List<res_arr> res_arrList = preview.getRes_arr();
          if (res_arrList != null) {
	          for (res_arr tempResArr : res_arrList) {
		          if (tempResArr != null) {
			          String info1 = tempResArr.getInfo();
			          if (info1 != null) {
				          String infoStr = "info:" + info1;
				          tempStr += "\n" + infoStr;
			          }
		          }
	          }
          }
          if (!TextUtils.isEmpty(tempStr)) {
            holder.mText.setText(tempStr);
          }
        }
      }
    }
  }

  /**
   * Releases the shared thumbShow and empties thumbInfos; itemKeys is left as it is and the
   * RecyclerView is not notified.
   */
  public void clear() {
    notifyShowChanged();
    if (thumbInfos != null) {
      thumbInfos.clear();
    }
  }

  public void notifyShowChanged() {
    if (thumbShow != null) {
      thumbShow.release();
    }
  }
	
	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}
	
	/**
	 * Fired when the list becomes empty through setItems or removeItemAt.
	 */
	public interface CallBack {
		void onEmpty();
	}
	
  /**
   * Holder for one thumbnail cell; the generated ViewBinding injects its views during
   * construction.
   */
  public static class ThumbViewHolder extends RecyclerView.ViewHolder {
    @BindView(cn.pocoapp.R.id.image)
    ImageViewX mImage;
    @BindView(cn.pocoapp.R.id.text)
    TextView mText;
    @BindView(R.id.container)
    RelativeLayout mContainer = null;
    @BindView(R.id.down_loader)
    public ImageView mDownLoader;
    @BindView(R.id.down_tip)
    public ImageView mDownTip;
    @BindView(R.id.copy_delelte_btns_layout)
    public RelativeLayout mCopyDelelteBtns = null;
    @BindView(R.id.template_list_copy_btn)
	    ImageView mCopy;
    @BindView(R.id.template_list_delete_btn)
	    ImageView mDelete;
    /**
     * info and preview are the row last bound, and onClick, OnLongClick and downCallback2 all act
     * on them.
     */
    private ThumbInfo info;
    private TemplatePreview preview;
    private ThumbItem.Listener listener = null;
    private int themeId = 0;
    public int itemType;
    /**
     * Static, so shared by every holder: the holder whose copy/delete overlay is open, or null.
     * While it is open, the next click or long press closes it first.
     */
    private static ThumbViewHolder selectedHolder;
    /**
     * Static guard that keeps showUnlockPage from opening a second page within 3 seconds.
     */
    private static boolean unlockPending = false;
    /**
     * Filled only by bindData with this holder as the key, so it holds at most one entry; the
     * download callbacks search it for the holder showing the finished preview.
     */
    private Map<ThumbViewHolder, TemplatePreview> holderPreviews = new HashMap<>();
    /**
     * Posts on the main thread; used to clear unlockPending later.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    public ThumbViewHolder(View itemView, int itemType, ThumbItem.Listener listener) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      this.itemType = itemType;
      this.listener = listener;
    }

    /**
     * Returns early on null info or preview. Otherwise it closes any overlay left from an earlier
     * row, because holders are reused, and clears the spinner and badges before choosing the new
     * state.
     */
    public void bindData(int themeId, ThumbInfo info, TemplatePreview preview) {
      if (info == null || preview == null) {
        return;
      }
      holderPreviews.put(this, preview);
      if (mCopyDelelteBtns.getVisibility() == View.VISIBLE) {
        mCopyDelelteBtns.setBackgroundDrawable(null);
        mCopyDelelteBtns.setVisibility(View.GONE);
      }
      this.info = info;
      this.preview = preview;
      this.themeId = themeId;

      mDownLoader.clearAnimation();
      mDownLoader.setAnimation(null);
      mDownLoader.setImageDrawable(null);
      mDownLoader.setVisibility(View.GONE);
      mDownTip.setVisibility(View.INVISIBLE);
      int previewHeight = preview.getHeight();
      
      // A row needing download shows a badge only when the first res_arr has info. A running
      // download shows the spinner for any itemType and reports its end to this holder. Type 0
      // shows the lock icon when the template switch is on and previewLock is non-empty and not
      // "none"; otherwise it shows the download icon. Type 1 uses the tip badge instead.
      if(this.preview.getNeedDown()){
        String previewPath = null;
        if(this.preview.getRes_arr() != null){
          List<res_arr> res_arrList = this.preview.getRes_arr();
          if (res_arrList.size()>0) {
            res_arr res_arrInfo = res_arrList.get(0);
            previewPath = res_arrInfo.getInfo();
          }
        }

        if (previewPath != null) {
          // A download is already running for this preview, so the spinner is shown and this
          // holder's callbacks are attached to that download.
          if (this.preview.mStyleResDownLoad != null) {
            showDownloading();
            toggleDownload(this.preview, false);
          } else if (itemType == 0) {
            mDownTip.setVisibility(View.GONE);
            mDownLoader.clearAnimation();
            previewDic previewDicTemp = null;
            List<res_arr> res_arrList = preview.getRes_arr();
            if (res_arrList != null && res_arrList.size() > 0 && res_arrList.get(0).getPreviewDic() != null) {
              previewDicTemp = res_arrList.get(0).getPreviewDic();
            }
            if (Configure.isTemplateSwitchOn() && previewDicTemp != null && previewDicTemp.getPreviewLock() != null &&
		            !previewDicTemp.getPreviewLock().isEmpty() && !previewDicTemp.getPreviewLock().equals("none")) {
              mDownLoader.setImageResource(R.drawable.downloader_lock);
            }else {
              mDownLoader.setImageResource(R.drawable.downloader_yindao);
            }
            mDownLoader.setVisibility(View.VISIBLE);
          } else if (itemType == 1) {
            mDownTip.setImageResource(R.drawable.downloader_yindao_material);
            mDownTip.setVisibility(View.VISIBLE);
            mDownLoader.clearAnimation();
            mDownLoader.setVisibility(View.GONE);
          }
        }
      } else {
        mDownLoader.clearAnimation();
        mDownLoader.setVisibility(View.GONE);
        mDownTip.setVisibility(View.GONE);
        // Finished downloads show a success mark, on mDownLoader for type 1 and on mDownTip for
        // type 0; other types show nothing.
        if (this.preview.getDownedSuccess()) {
          if (itemType == 1) {
            mDownTip.setVisibility(View.GONE);
            mDownLoader.setVisibility(View.VISIBLE);
            mDownLoader.setImageResource(R.drawable.materail_downed_success);
          }else {
            if (itemType == 0) {
              mDownTip.setVisibility(View.VISIBLE);
              mDownLoader.setImageBitmap(null);
              mDownLoader.setVisibility(View.GONE);
              mDownTip.setImageResource(R.drawable.materail_downed_success_new);
            }
          }
          
        }
      }
    }

    /**
     * With download true and no running download, it starts one when the network is up (a toast
     * appears otherwise), sending progress to downCallback2. With download false and a running
     * download, it only attaches downCallback2 and calls onStart on a new DownCallbackAction.
     * Other combinations do nothing. preview.mStyleResDownLoad marks a running download, and the
     * callbacks clear it on success or failure so the next tap can start again.
     */
    public void toggleDownload(TemplatePreview preview, boolean download) {
      StyleResDownLoad.DownCallback downCallback = new DownCallbackAction(MainActivity.instance, null, preview, null);
      if (download && preview.mStyleResDownLoad == null) {
        if(!NetWorkUtils.isConnected(MainActivity.instance)){
          Toast.makeText(MainActivity.instance, "无网络连接,无法下载！",Toast.LENGTH_LONG).show();
        } else {
          preview.mStyleResDownLoad = new StyleResDownLoad(MainActivity.instance, preview,downCallback2);
        }
      } else if(!download && preview.mStyleResDownLoad != null){
        preview.mStyleResDownLoad.setCallback2(downCallback2);
        downCallback.onStart();
      }
    }

    /**
     * Spinner: the loading image rotates about its center, 800 ms per turn, repeating until the
     * animation is cleared.
     */
    public void showDownloading() {
      mDownTip.setVisibility(View.GONE);
      mDownLoader.setVisibility(View.VISIBLE);
      mDownLoader.setImageResource(R.drawable.loading_image);
      Animation animation = new RotateAnimation(0.0f, 359.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
      animation.setDuration(800);
      animation.setRepeatCount(Animation.INFINITE);
      mDownLoader.startAnimation(animation);
    }
    
    @OnClick({cn.pocoapp.R.id.image, R.id.template_list_delete_btn, R.id.template_list_copy_btn})
    public void onClick(View view) {
      // While an overlay is open, a click goes to it. A tap on its delete button calls onDelete; a
      // tap on its copy button calls onCopy for a draft and onFavourite otherwise. Any other tap
      // only closes the overlay, and selectedHolder is cleared in every case. The listener,
      // preview and info used here are this holder's; a button's click reaches the holder that
      // owns the button.
      if (selectedHolder != null && selectedHolder.mCopyDelelteBtns.getVisibility() == View.VISIBLE) {
        if (listener != null && preview != null) {
          if (view == selectedHolder.mDelete && info != null) {
            mCopyDelelteBtns.setVisibility(View.GONE);
            mCopy.setVisibility(View.GONE);
	          mDelete.setVisibility(View.GONE);
            listener.onDelete(preview, info);
          } else if (view == selectedHolder.mCopy) {
            if (preview.draft != null) {
              listener.onCopy(preview);
            } else {
              listener.onFavourite(preview);
            }
          }
        }
        selectedHolder.mCopyDelelteBtns.setBackgroundDrawable(null);
        selectedHolder.mCopyDelelteBtns.setVisibility(View.GONE);
        selectedHolder = null;
      }else if (view == mImage || view ==  mContainer || view == mDownLoader) {
        if (preview != null) {
          // For itemType 2, a preview that still needs download is swapped for the draft preview
          // with the same file_tracking_id, which takes over the draft; the holder's preview field
          // then points at that object.
          if (itemType == 2 && preview.getNeedDown()) {
            TemplatePreview temp = TemplatePreviewUtils.findDraftPreview(preview.getFile_tracking_id());
            if (temp != null) {
              temp.draft = preview.draft;
              preview = temp;
            }
          }
          // A locked preview (template switch on and the first res_arr's previewLock non-empty and
          // not "none") opens the unlock page; any other preview that needs download starts one; a
          // downloaded preview goes to onPreviewClick.
          if (preview.getNeedDown()) {
            if(preview.getRes_arr() != null && preview.getRes_arr().size() > 0 && preview.getRes_arr().get(0).getPreviewDic() != null){

              previewDic mPreviewDic = preview.getRes_arr().get(0).getPreviewDic();
              if (Configure.isTemplateSwitchOn() && mPreviewDic != null && mPreviewDic.getPreviewLock() != null &&
		              !mPreviewDic.getPreviewLock().isEmpty() && !mPreviewDic.getPreviewLock().equals("none")) {
                showUnlockPage(preview);
              }else {
                toggleDownload(preview, true);
              }
            } else {
              toggleDownload(preview, true);
            }
          } else {
            if (listener != null) {
              listener.onPreviewClick(preview, (StyleBean) null);
            }
          }
        }
      }
    }
    @OnLongClick(cn.pocoapp.R.id.image)
    public boolean OnLongClick(View v) {
      // A long press first closes any open overlay. Pressing the image whose overlay was open only
      // closes it and returns false, so the press is not consumed.
      if (selectedHolder != null && selectedHolder.mCopyDelelteBtns.getVisibility() == View.VISIBLE) {
        selectedHolder.mCopyDelelteBtns.setBackgroundDrawable(null);
        selectedHolder.mCopyDelelteBtns.setVisibility(View.GONE);
        if (selectedHolder.mImage == v) {
          selectedHolder = null;
	        return false;
        }
      }
      
      // Type 1 rows never open the overlay but still consume the press.
      if ((mContainer == v || mImage == v) && itemType != 1) {

        if(preview != null){
          // No overlay opens for the cache-path entry unless the theme type is 7 or itemType is 2,
          // nor for previews still needing download or of type -2; these presses are still
          // consumed.
          if (preview.getFile_tracking_id().equals(ModelManageUtils.cachePath)
              && ModelTheme.themeTypes.get(themeId).intValue() != 7 && itemType != 2) {
            return true;
          }
          if(preview.getNeedDown()){
            return true;
          }
          if (preview.getType() == -2) {
            return true;
          }
          // Snapshots the shown thumbnail from the drawing cache and runs it through
          // filter.process with 0. The result becomes the overlay background, and this holder
          // becomes selectedHolder.
          mImage.setDrawingCacheEnabled(true);
          Bitmap cacheBitmap = Bitmap.createBitmap(mImage.getDrawingCache());
          mImage.setDrawingCacheEnabled(false);
          Bitmap resultBitmap = filter.process(cacheBitmap, 0);
          BitmapDrawable tmp = new BitmapDrawable(resultBitmap);
          if (tmp != null) {
            mCopyDelelteBtns.setVisibility(View.VISIBLE);
            mCopyDelelteBtns.setBackgroundDrawable(tmp);
            selectedHolder = ThumbViewHolder.this;
          }
          // Buttons: drafts get copy and delete, theme type 6 gets delete only, and anything else
          // gets favourite and delete, with favourite shown on the copy button.
          if (preview.draft != null) {
            mCopy.setImageResource(R.drawable.template_list_copy_btn);
            mCopyDelelteBtns.setVisibility(View.VISIBLE);
            mCopy.setVisibility(View.VISIBLE);
	          mDelete.setVisibility(View.VISIBLE);
          } else if (ModelTheme.themeTypes.get(themeId).intValue() == 6) {
            mCopyDelelteBtns.setVisibility(View.VISIBLE);
            mCopy.setVisibility(View.GONE);
            mDelete.setVisibility(View.VISIBLE);
          } else {
            mCopy.setImageResource(R.drawable.template_list_favourite_btn);
            mCopyDelelteBtns.setVisibility(View.VISIBLE);
            mCopy.setVisibility(View.VISIBLE);
	          mDelete.setVisibility(View.VISIBLE);
          }
        }
      }
      return true;
    }

    private void showUnlockPage(TemplatePreview preview) {
      // While the flag is set, further calls are ignored; it is cleared 3000 ms later on the main
      // thread.
      if (unlockPending) {
        return;
      }
      unlockPending = true;
      // Passes downCallback2 so that a download started from the unlock page updates this holder.
      UnlockSharePage unlockSharePage = new UnlockSharePage(MainActivity.instance, preview, null, downCallback2, null);
      
      if (unlockSharePage != null) {
        MainActivity.instance.showOverlayPage(unlockSharePage);
      }
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          unlockPending = false;
        }
      }, 3000);
    }
    /**
     * Download events for this holder. Each handler checks the event's preview against the current
     * preview field, so a holder rebound to another row ignores the old row's events.
     */
    private StyleResDownLoad.DownCallback2 downCallback2 = new StyleResDownLoad.DownCallback2() {
      @Override
      public void onStart(TemplatePreview downPreview) {
        // Same spinner as showDownloading, drawn only when the event is for the preview this
        // holder currently shows.
        if (downPreview == preview){
          mDownTip.setVisibility(View.GONE);
          mDownLoader.setVisibility(View.VISIBLE);
          mDownLoader.setImageResource(R.drawable.loading_image);
          Animation animation = new RotateAnimation(0.0f, 359.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
          animation.setDuration(800);
          animation.setRepeatCount(Animation.INFINITE);
          mDownLoader.startAnimation(animation);
        }

      }

      @Override
      public void onSuccess(TemplatePreview downPreview) {
        // Finds the entry whose preview is the same object as downPreview and resets that holder's
        // spinner. It then marks this holder's preview as downloaded and shows the success state
        // for the entry holder's itemType.
        Iterator<Map.Entry<ThumbViewHolder, TemplatePreview>> it = holderPreviews.entrySet().iterator();
        while (it.hasNext()) {
          Map.Entry<ThumbViewHolder, TemplatePreview> entry = it.next();
          ThumbViewHolder tempHolder = entry.getKey();
          TemplatePreview tempPreview = entry.getValue();
          if (tempPreview != downPreview) {
            continue;
          }
          tempHolder.mDownLoader.clearAnimation();
          tempHolder.mDownLoader.setAnimation(null);
          tempHolder.mDownLoader.setImageDrawable(null);
          tempHolder.mDownLoader.setVisibility(View.INVISIBLE);
          tempHolder.mDownTip.setVisibility(View.GONE);

          if (preview != null) {
            preview.setDownedSuccess(true);

            if (tempHolder.itemType == 1) {
              tempHolder.mDownTip.setVisibility(View.GONE);
              tempHolder.mDownLoader.clearAnimation();
              tempHolder.mDownLoader.setVisibility(View.GONE);
              tempHolder.mDownLoader.setImageResource(R.drawable.materail_downed_success);
              tempHolder.mDownLoader.setVisibility(View.VISIBLE);
            
              if (preview.getTheme() == ModelListPage.lastThemeIndex) {
                ModelListPage.refreshPending = true;
              }

              // Both item types report the download to UserIntegralManager and, when
              // Configure.refreshPocoLogin() holds, to RelationReq with the file_tracking_id.
              UserIntegralManager.getInstance(MainActivity.instance).incomeByAction(UserIntegralManager.IncomeActionId.UseNewMaterial,
		              "jianpin", "JNETemplate",
		              preview.getFile_tracking_id());
              if (Configure.refreshPocoLogin()) {
                UserInfo mUserInfo = UserInfoManager.getUserInfo();
                RelationReq.addRelation(mUserInfo.mUserId, mUserInfo.mAccessToken, RelationReq.RelationType.RESUME_DOWNLOAD, preview.getFile_tracking_id(), null);
              }
              
            } else if (tempHolder.itemType == 0) {
              // Type 0 pins the success badge to the top-right of the cell and hides the download
              // icon.
              RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tempHolder.mDownTip.getLayoutParams();
              layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
              layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
              layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
              layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
              tempHolder.mDownTip.setLayoutParams(layoutParams);
              tempHolder.mDownTip.setImageResource(R.drawable.materail_downed_success_new);
              tempHolder.mDownTip.setVisibility(View.VISIBLE);
              tempHolder.mDownLoader.setVisibility(View.INVISIBLE);
              UserIntegralManager.getInstance(MainActivity.instance).incomeByAction(UserIntegralManager.IncomeActionId.UseNewMaterial,
		              "jianpin", "JNETemplate",
		              preview.getFile_tracking_id());
              if (Configure.refreshPocoLogin()) {
                UserInfo mUserInfo = UserInfoManager.getUserInfo();
                RelationReq.addRelation(mUserInfo.mUserId, mUserInfo.mAccessToken, RelationReq.RelationType.RESUME_DOWNLOAD, preview.getFile_tracking_id(), null);
              }
            }


            // Detaching and clearing the download lets bindData and onClick treat the preview as
            // idle.
            if (preview.mStyleResDownLoad != null) {
              preview.mStyleResDownLoad.setCallback(null);
              preview.mStyleResDownLoad = null;
            }
          }

          break;
        }
      }

      @Override
      public void onFailure(TemplatePreview downPreview) {
        // Marks downPreview as needing download again with no running task, so the next tap
        // retries. Then it restores the idle icons on the matching holder.
        Toast.makeText(MainActivity.instance, "下载失败!", Toast.LENGTH_SHORT).show();
        if(downPreview != null) {
          downPreview.setNeedDown(true);
          downPreview.setDownedSuccess(false);
          if (downPreview.mStyleResDownLoad != null) {
            downPreview.mStyleResDownLoad.setCallback(null);
            downPreview.mStyleResDownLoad = null;
          }
        }
        
        Iterator<Map.Entry<ThumbViewHolder, TemplatePreview>> it = holderPreviews.entrySet().iterator();
        while (it.hasNext()) {
          Map.Entry<ThumbViewHolder, TemplatePreview> entry = it.next();
          ThumbViewHolder tempHolder = entry.getKey();
          TemplatePreview tempPreview = entry.getValue();
          if (tempPreview != downPreview) {
            continue;
          }
          if (tempHolder.itemType == 1) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tempHolder.mDownTip.getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            tempHolder.mDownTip.setImageResource(R.drawable.downloader_yindao_material);
            tempHolder.mDownTip.setVisibility(View.VISIBLE);
            tempHolder.mDownLoader.clearAnimation();
            tempHolder.mDownLoader.setVisibility(View.GONE);
          } else if (tempHolder.itemType == 0) {
            // Type 0 picks the lock or download icon by the same previewLock rule as bindData.
            tempHolder.mDownTip.setVisibility(View.GONE);
            tempHolder.mDownLoader.clearAnimation();
            previewDic previewDicTemp = null;
            List<res_arr> res_arrList = preview.getRes_arr();
            if (res_arrList != null && res_arrList.size() > 0 && res_arrList.get(0).getPreviewDic() != null) {
              previewDicTemp = res_arrList.get(0).getPreviewDic();
            }
            if (Configure.isTemplateSwitchOn() && previewDicTemp != null && previewDicTemp.getPreviewLock() != null &&
		            !previewDicTemp.getPreviewLock().isEmpty() && !previewDicTemp.getPreviewLock().equals("none")) {
              tempHolder.mDownLoader.setImageResource(R.drawable.downloader_lock);
            }else {
              tempHolder.mDownLoader.setImageResource(R.drawable.downloader_yindao);
            }
            tempHolder.mDownLoader.setVisibility(View.VISIBLE);
          }
          
          break;
        }
      }
    };
  }
  /**
   * Wraps the adapter's thumbShow view for the entry row.
   */
  public static class EnterViewHolder extends RecyclerView.ViewHolder {
    public EnterViewHolder(View itemView) {
      super(itemView);
    }
  }
  
  /**
   * Wraps a TipItem for the empty-list row.
   */
  public static class EmptyTipViewHolder extends RecyclerView.ViewHolder {
    public EmptyTipViewHolder(View itemView) {
      super(itemView);
    }
  }
}
