/*
 * Binds a list of TemplatePreview items to grid cells, each showing a thumbnail sized to the
 * item's height, a mask overlay and a status icon. getView chooses a download indicator, a
 * spinning loading icon, a success icon or no icon. It decides from the item's flags and from two
 * id lists that callers update through addDownloading and markDownloaded. The adapter does not
 * refresh itself after those calls, so callers must notify the list before a change shows.
 */
package cn.garmevio.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.config.ImageLoaderConfig;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.jane.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewX;

import java.util.ArrayList;
import java.util.List;

public class DownloadHistoryAdapter extends BaseAdapter {

    /**
     * Held by reference and read directly by getCount and getPreview, so changes made to the
     * caller's list appear once the adapter is notified.
     */
    private List<TemplatePreview> templates;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    /**
     * Ids whose download finished; filled only by markDownloaded from entries already in
     * downloadingIds, and read in getView to show the success icon.
     */
    private List<String> downloadedIds = new ArrayList<>();
    private List<String> downloadingIds = new ArrayList<>();

    @Override
    public Object getItem(int i) {
        return getPreview(i);
    }

    public DownloadHistoryAdapter(List<TemplatePreview> list) {
        this.templates = list;
        imageLoader = ImageLoader.getInstance();
        displayOptions = ImageLoaderConfig.getDisplayOptions(Bitmap.Config.ARGB_8888);
    }

    /**
     * True when the one-argument constructor is used; when false, items that need no download and
     * lack the new-item tip flag show no status icon at all.
     */
    boolean showIndicator = true;
    public DownloadHistoryAdapter(List<TemplatePreview> list, boolean showIndicator) {
        this.templates = list;
        this.showIndicator = showIndicator;
        imageLoader = ImageLoader.getInstance();
        displayOptions = ImageLoaderConfig.getDisplayOptions(Bitmap.Config.ARGB_8888);
    }

    @Override
    public int getCount() {
        return templates.size();
    }

    public TemplatePreview getPreview(int position) {
        return templates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            // Inflated only when no recycled cell is given; the holder stored as the tag lets
            // later calls reuse the child views without looking them up again.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_dowlown_history, parent, false);
            holder = new ViewHolder();
            holder.downloadIndicator = (ImageView) convertView.findViewById(R.id.dl_history_item_iv_dl_ind);
            holder.thumbnail = (ImageViewX) convertView.findViewById(R.id.dl_history_item_iv);
            holder.downloadingIcon=(ImageView)convertView.findViewById(R.id.dl_history_item_iv_downloading);
            holder.maskLayout=(RelativeLayout)convertView.findViewById(R.id.dl_history_item_rl_mask);
            holder.deleteButton=(ImageButton)convertView.findViewById(R.id.dl_history_item_ib_del);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TemplatePreview temp = getPreview(position);

        if (temp != null) {
            // Height comes from each item, so a recycled cell is resized on every bind and never
            // keeps the previous row's height.
            ViewGroup.LayoutParams param = holder.thumbnail.getLayoutParams();
            param.height = temp.getHeight();
            holder.thumbnail.setLayoutParams(param);
            ViewGroup.LayoutParams maskParam=holder.thumbnail.getLayoutParams();
            maskParam.height=temp.getHeight();
            holder.maskLayout.setLayoutParams(maskParam);
            if(temp.getNeedDown()) {
                if(!downloadingIds.contains(temp.getFile_tracking_id())) {
                    holder.downloadIndicator.setVisibility(View.VISIBLE);
                    // A recycled cell may still carry the endless rotation started for another
                    // row, so the animation is cleared before the icon is hidden.
                    holder.downloadingIcon.clearAnimation();
                    holder.downloadingIcon.setVisibility(View.GONE);
                }else{
                    holder.downloadIndicator.setVisibility(View.GONE);
                    holder.downloadingIcon.setVisibility(View.VISIBLE);
                    holder.downloadingIcon.setImageResource(R.drawable.loading_image);
                    // Pivots at the view's center, 0.5 of its own width and height; one turn takes
                    // 800 ms, and a repeat count of -1 keeps it spinning until cleared.
                    RotateAnimation animation = new RotateAnimation(0.0f,359f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
                    animation.setDuration(800);
                    animation.setRepeatCount(-1);
                    holder.downloadingIcon.startAnimation(animation);
                }
            }else{
                // With showIndicator false, a finished item shows nothing unless getIsNewMustTip
                // is true; for example, showIndicator false and tip true falls to the else branch
                // and can show the success icon.
                if(!showIndicator && !temp.getIsNewMustTip()) {
                    holder.downloadIndicator.setVisibility(View.GONE);
                    holder.downloadingIcon.clearAnimation();
                    holder.downloadingIcon.setVisibility(View.GONE);
                }else{
                    holder.downloadIndicator.setVisibility(View.GONE);
                    if(downloadedIds.contains(temp.getFile_tracking_id())){
                        holder.downloadingIcon.setVisibility(View.VISIBLE);
                        holder.downloadingIcon.setImageResource(R.drawable.materail_downed_success);
                        holder.downloadingIcon.clearAnimation();
                    }else{
                        holder.downloadingIcon.clearAnimation();
                        holder.downloadingIcon.setVisibility(View.GONE);
                    }
                }
            }

            // Loaded through the shared ImageLoader using the ARGB_8888 display options built in
            // the constructor.
            imageLoader.displayImage(temp.getThumb_120(), holder.thumbnail, displayOptions);
        }

        return convertView;
    }

    private static final class ViewHolder {
        ImageView downloadIndicator;
        ImageViewX thumbnail;
        ImageView downloadingIcon;
        RelativeLayout maskLayout;
        ImageButton deleteButton;
    }

    /**
     * An id already present is not added again, so repeated calls leave one entry and getView
     * shows the spinner while the item still needs a download.
     */
    public void addDownloading(String id){
        if(!downloadingIds.contains(id)){
            downloadingIds.add(id);
        }
    }

    /**
     * Ids not in the downloading list are ignored, so an id is recorded as downloaded only after
     * addDownloading.
     */
    public void markDownloaded(String id){
        if(downloadingIds.contains(id)){
            downloadingIds.remove(id);
            downloadedIds.add(id);
        }
    }


}
