/*
 * Builds one list row for a recommended app entirely in code and wires up its download button. The
 * constructor calls initViews once to create the view tree. It puts a fixed-size icon box on the
 * left, then a right area holding the download button, the name and a two-line description, with a
 * one-pixel divider at its bottom. bindData fills the row from an AppItemInfo1 and stores it. A
 * tap on the download button reads that stored entry and shows a confirmation dialog; confirming
 * opens the download URL through an ACTION_VIEW intent. A row can be bound again, and a click
 * always uses the most recently bound entry.
 */
package cn.garmevio.appSets;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.R;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.AlertDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewX;

public class AppItemLayout
        extends RelativeLayout
{
    /**
     * These child views are public and are assigned in initViews; bindData writes into them.
     */
    public ImageViewX icon;
    public TextView nameView;
    public TextView describeView;
    public ImageButton downloadButton;
    /**
     * Set by bindData and read by the click listener, so bindData must run before the download
     * button can be clicked.
     */
    private AppItemInfo1 info = null;
    /**
     * Reads info when the click happens, not when the listener is created, so a row that has been
     * bound again downloads the newly bound app.
     */
    private NoDoubleClickListener downloadClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v)
        {
            showDownloadDialog(info.getDownloadUrl(), info.getName());
        }
    };

    public AppItemLayout(Context context)
    {
        super(context);
        initViews(context);
    }

    private void initViews(Context context)
    {
        LayoutParams layoutParams1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        RelativeLayout mainLayout = new RelativeLayout(context);
        mainLayout.setId(R.id.favorite_app_main_layout);
        // Blocking descendant focus stops the download button from taking focus away from the row,
        // which in list views would otherwise stop row clicks.
        mainLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        addView(mainLayout, layoutParams1);

        // The icon box is 96 by 96 scaled units with 36 on the left, top and bottom, so box plus
        // margins take 36+96+36 = 168 units of height before scaling.
        LayoutParams layoutParams2 = new LayoutParams(Utils.getScaledPixel(96), Utils.getScaledPixel(96));
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams2.setMargins(Utils.getScaledPixel(36), Utils.getScaledPixel(36), 0, Utils.getScaledPixel(36));
        FrameLayout leftLayout = new FrameLayout(context);
        // The default icon drawable is the box's background, so it shows wherever the image view
        // draws nothing, such as before the thumbnail loads.
        leftLayout.setBackgroundResource(R.drawable.recom_default_icon);
        leftLayout.setId(R.id.favorite_app_left_layout);
        mainLayout.addView(leftLayout, layoutParams2);

        // The image view is the same size as the box and centred in it; FIT_XY stretches the
        // thumbnail to fill it regardless of its aspect ratio.
        FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(Utils.getScaledPixel(96), Utils.getScaledPixel(96));
        layoutParams3.gravity = Gravity.CENTER;
        icon = new ImageViewX(context);
        icon.setScaleType(ImageView.ScaleType.FIT_XY);
        icon.setId(R.id.favorite_app_item_icon);
        leftLayout.addView(icon, layoutParams3);

        LayoutParams layoutParams4 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The right area starts after the icon box, with a 36-unit gap, and stretches to the right
        // edge of its parent.
        layoutParams4.addRule(RelativeLayout.RIGHT_OF, R.id.favorite_app_left_layout);
        layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams4.setMargins(Utils.getScaledPixel(36), 0, 0, 0);
        RelativeLayout rightLayout = new RelativeLayout(context);
        rightLayout.setId(R.id.favorite_app_right_layout);
        mainLayout.addView(rightLayout, layoutParams4);

        LayoutParams layoutParams5 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The download wrapper hugs the right edge and is centred vertically; its id is the anchor
        // for the text area's LEFT_OF rule.
        layoutParams5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams5.addRule(RelativeLayout.CENTER_VERTICAL);
        RelativeLayout downloadLayout = new RelativeLayout(context);
        downloadLayout.setId(R.id.favorite_app_download_icon);
        rightLayout.addView(downloadLayout, layoutParams5);

        // The button is 100 by 100 scaled units, with a 20-unit right margin.
        LayoutParams layoutParams12 = new LayoutParams(Utils.getScaledPixel(100), Utils.getScaledPixel(100));
        layoutParams12.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams12.setMargins(0, 0, Utils.getScaledPixel(20), 0);
        //创建下载按钮
        downloadButton = new ImageButton(context);
        downloadButton.setButtonImage(R.drawable.recom_download_normal, R.drawable.recom_download_hover);
        // The listener is set once here; the dialog content comes from info at click time.
        downloadButton.setOnClickListener(downloadClickListener);
        downloadLayout.addView(downloadButton, layoutParams12);

        LayoutParams layoutParams6 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams6.addRule(RelativeLayout.RIGHT_OF, R.id.favorite_app_left_layout);
        // Keeps the text area left of the download wrapper so that long names do not run under the
        // button.
        layoutParams6.addRule(RelativeLayout.LEFT_OF, R.id.favorite_app_download_icon);
        layoutParams6.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams6.setMargins(0, 0, 0, Utils.getScaledPixel(15));
        RelativeLayout textlayout = new RelativeLayout(context);
        // The 45-unit bottom padding plus the 15-unit bottom margin leave space between the text
        // and the divider.
        textlayout.setPadding(0, 0, 0, Utils.getScaledPixel(45));
        rightLayout.addView(textlayout, layoutParams6);

        LayoutParams layoutParams7 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams7.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The name sits 40 units below the top of the text area.
        layoutParams7.setMargins(0, Utils.getScaledPixel(40), 0, 0);
        //创建textView name
        nameView = new TextView(context);
        nameView.setTextColor(0xff1c1512);
        nameView.setTextSize(17);
        nameView.setId(R.id.favorite_app_text_name);
        textlayout.addView(nameView, layoutParams7);

        LayoutParams layoutParams8 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The description is stacked under the name and left-aligned with it.
        layoutParams8.addRule(RelativeLayout.BELOW, R.id.favorite_app_text_name);
        layoutParams8.addRule(RelativeLayout.ALIGN_LEFT, R.id.favorite_app_text_name);
        layoutParams8.setMargins(0, Utils.getScaledPixel(5), 0, 0);

        //创建textView describe
        describeView = new TextView(context);
        describeView.setId(R.id.favorite_app_text_describe);
        describeView.setTextSize(13);
        describeView.setTextColor(0xff6f6f6f);
        // The description shows at most two lines and is cut with an ellipsis at the end.
        describeView.setMaxLines(2);
        describeView.setEllipsize(TextUtils.TruncateAt.END);
        textlayout.addView(describeView, layoutParams8);

        // The divider is one raw pixel high and full width, pinned to the bottom of the right
        // area, so it does not extend under the icon.
        LayoutParams layoutParams9 = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        layoutParams9.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        //分割线
        ImageView splitLine = new ImageView(context);
        splitLine.setImageResource(R.drawable.appmarket_item_split_line);
        splitLine.setScaleType(ImageView.ScaleType.FIT_XY);
        rightLayout.addView(splitLine, layoutParams9);

    }

    /**
     * Stores info for the click listener; a null info throws at the first getter call below.
     */
    public void bindData(AppItemInfo1 info, ImageLoader loader, DisplayImageOptions options)
    {
        this.info = info;
        // The loader shows the thumbnail in icon asynchronously, using the given options.
        loader.displayImage(info.getThumb(), icon, options);
        nameView.setText(info.getName());
        describeView.setText(info.getInfo());
    }

    public void showDownloadDialog(String url, String appName)
    {
        // A new dialog is built for each click, using the row's context.
        AlertDialog dialog = new AlertDialog(getContext());
        dialog.setTitleText("免费下载");
        dialog.setMessageText("是否下载\"" + appName + "\"到手机?");
        // Cancel gets a null listener; only the confirm button acts on the URL.
        dialog.addButton("取消", null);
        // Copied into a final local so that the anonymous listener can capture it.
        final String downloadUrl = url;
        dialog.addButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Uri uri = Uri.parse(downloadUrl);
                // ACTION_VIEW hands the URL to an installed app that handles it, such as a
                // browser.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try
                {
                    getContext().startActivity(intent);
                }
                catch (ActivityNotFoundException ex)
                {
                    ex.printStackTrace();
                }
            }
        });
        dialog.show();
    }
}
