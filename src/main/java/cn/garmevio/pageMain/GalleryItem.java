/*
 * Gallery cell that stacks a full-size shadow image, a content image inset on the top and sides,
 * an info label and a centered error label; both labels start hidden. setImage decodes the given
 * image through BitmapFactoryUtils, choosing RGB_565 when Configure reports low memory. When
 * decoding fails for a path under the home-page resource directory, it starts a background thread
 * that deletes that file and downloads the cover whose id matches the file name.
 */
package cn.garmevio.pageMain;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.R;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.BitmapUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.SimpleOkHttpDownloadUtils;
import cn.garmevio.utils.Utils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryItem extends RelativeLayout {
    private ImageView shadowView;
    private ImageView contentView;
    private TextView infoText;
    private TextView errorText;

    /**
     * Read only by setInfoText, so a change takes effect at the next setInfoText call.
     */
    private boolean infoVisible;

    public GalleryItem(Context context) {
        super(context);

        initViews();
    }

    private void initViews() {
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        shadowView = new ImageView(getContext());
        shadowView.setScaleType(ImageView.ScaleType.FIT_XY);
        shadowView.setImageResource(R.drawable.img_shadow);
        addView(shadowView, layoutParams);

        // One inset serves both the content image margins and the info label margins.
        int offset = Utils.toPixel(17);
        layoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // No bottom margin, so the content image reaches the bottom edge while the shadow image
        // underneath shows along the top and sides.
        layoutParams.setMargins(offset, offset, offset, 0);
        contentView = new ImageView(getContext());
        contentView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(contentView, layoutParams);

        layoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(offset, offset, offset, offset);
        infoText = new TextView(getContext());
        infoText.setTextSize(16f);
        infoText.setTextColor(Color.RED);
        infoText.setVisibility(GONE);
        addView(infoText, layoutParams);

        layoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        errorText = new TextView(getContext());
        errorText.setText("图片加载失败");
        errorText.setTextSize(16f);
        errorText.setTextColor(Color.RED);
        errorText.setVisibility(GONE);
        addView(errorText, layoutParams);
    }

    public void setInfoVisible(boolean infoVisible) {
        this.infoVisible = infoVisible;
    }

    public void recycle() {
        BitmapUtils.recycleImage(contentView);
        recycleBitmap();
    }

    public void setImage(Object image) {
        // The previously tracked bitmap is recycled before the new image is decoded.
        recycleBitmap();

        Bitmap bitmap = decodeImage(getResources(), image);
        // Only string paths containing the home-page resource directory trigger a download; other
        // failures just leave the content empty.
        if(bitmap == null && image instanceof String
                && ((String) image).contains("PocoJane/appdata/HomePageRes/")) {
            downloadCover((String) image);
        }

        // Set even when null, which clears the previously shown image.
        contentView.setImageBitmap(bitmap);
    }

    private void downloadCover(final String imagePath) {
        // Runs on a new thread and only fetches the file; it does not update contentView itself.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The failed file is deleted first, even when no network is available to replace
                // it.
                if(!TextUtils.isEmpty(imagePath)) {
                    FileUtils.deleteFile(new File(imagePath));
                }
                if(NetWorkUtils.isNetworkAvailable(getContext())) {
                    // sortData.json in the same directory holds a "sort" array whose entries carry
                    // an "id" and a "coverThumbURL".
                    String sortDataPath = FileUtils.getStoragePath() + "PocoJane/appdata/HomePageRes/";
                    String sortData = FileUtils.readFile(sortDataPath + "sortData.json");
                    if(!TextUtils.isEmpty(sortData)) {
                        try {
                            // The id is the file name without its last extension, e.g.
                            // "HomePageRes/12.img" gives "12". The path must contain a '.' after
                            // its last '/'.
                            String sortId = imagePath.substring(imagePath.lastIndexOf('/') + 1, imagePath.lastIndexOf('.'));
                            String url = null;
                            JSONObject json = new JSONObject(sortData);
                            JSONArray jSort = json.getJSONArray("sort");
                            for(int i = 0; i < jSort.length(); i++) {
                                JSONObject json2 = jSort.getJSONObject(i);
                                // The first match wins; with no match, url stays null and nothing
                                // is downloaded.
                                if(json2.getString("id").equals(sortId)) {
                                    url = json2.getString("coverThumbURL");
                                    break;
                                }
                            }

                            if(!TextUtils.isEmpty(url)) {
                                // Saved as the id plus ".img" next to sortData.json, so the saved
                                // file's name yields the same id again.
                                SimpleOkHttpDownloadUtils.getInstance().download(url, sortDataPath, sortId + ".img", null);
                            }
                        } catch (JSONException e) {
                            // Malformed or incomplete JSON is only logged, and the thread ends
                            // without downloading.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    // 当前图片
    private Bitmap currentBitmap;
    /**
     * The text is always set but shown only if infoVisible is true at this call.
     */
    public void setInfoText(String info) {
        infoText.setText(info);
        infoText.setVisibility(infoVisible ? VISIBLE : GONE);
    }

    private Bitmap decodeImage(Resources res, Object image) {
        Bitmap bitmap = null;
        if(image != null) {
            // Low-memory devices get RGB_565 (2 bytes per pixel) instead of ARGB_8888 (4). The
            // other arguments are identical in both branches.
            if(Configure.isEasyOutOfMemory()) {
                bitmap = BitmapFactoryUtils.loadBitmapWithSampling(getContext(), image, 3,
                        Bitmap.Config.RGB_565, false, 0, true);
            } else {
                bitmap = BitmapFactoryUtils.loadBitmapWithSampling(getContext(), image, 3,
                        Bitmap.Config.ARGB_8888, false, 0, true);
            }
        }
        return bitmap;
    }

    private void recycleBitmap() {
        // A null or already recycled bitmap is skipped, and the field is cleared either way, so
        // repeated calls do nothing extra.
        if(currentBitmap != null && !currentBitmap.isRecycled()) {
            currentBitmap.recycle();
        }
        currentBitmap = null;
    }
}
