/*
 * Builds a bar with the count of selected photos on the left and an upload button on the right,
 * with a text label laid over the button. setCountText rewrites the count line. The listener
 * setter only stores the listener it is given.
 */
package cn.garmevio.pagePhotoPicker;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.R;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.Utils;
import cn.garmevio.utils.UtilsIni;

public class CountUploadLayout extends RelativeLayout {
    private Context context;
    private TextView countText;

    public RelativeLayout uploadArea;
    private ImageButton uploadButton;

    private PhotoPickerPage.OnChooseImageListener chooseListener;

    public CountUploadLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {

        //-------选中txt----------//
        LayoutParams txtLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        txtLp.addRule(CENTER_VERTICAL);
        txtLp.addRule(ALIGN_PARENT_LEFT);
        txtLp.topMargin = Utils.getRealPixel(22);
        txtLp.leftMargin = Utils.getRealPixel(20);
        countText = new TextView(context);
        countText.setText("已选择0张图片");
        countText.setTextColor(Color.WHITE);
        countText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        countText.setGravity(Gravity.CENTER);
        addView(countText, txtLp);

        //-------上传按钮----------//
        LayoutParams uploadLp = new LayoutParams(Utils.getRealPixel(180), Utils.getRealPixel(98));
        uploadLp.addRule(ALIGN_PARENT_RIGHT);
        uploadLp.addRule(CENTER_VERTICAL);
        uploadLp.topMargin = Utils.getRealPixel(22);
        uploadLp.rightMargin = UtilsIni.getRealPixel(20);
        // uploadArea is the same size as the button, so the button and its centred label overlap
        // inside one 180 by 98 scaled box.
        uploadArea = new RelativeLayout(context);
        addView(uploadArea, uploadLp);
        // Reuses the variable for a new params object; the earlier object stays attached to
        // uploadArea.
        uploadLp = new LayoutParams(Utils.getRealPixel(180), Utils.getRealPixel(98));
        uploadLp.addRule(CENTER_VERTICAL);
        uploadButton = new ImageButton(context, R.drawable.pics_upload, R.drawable.pics_upload_hover);
        uploadArea.addView(uploadButton, uploadLp);

        LayoutParams uploadTxtLp = new LayoutParams(Utils.getRealPixel(116), LayoutParams.WRAP_CONTENT);
        uploadTxtLp.addRule(CENTER_IN_PARENT);
        TextView uploadText = new TextView(context);
        uploadText.setText("上传");
        uploadText.setTextColor(Color.WHITE);
        // setTextSize with one argument takes the size in sp, unlike countText, which names the
        // dip unit explicitly.
        uploadText.setTextSize(13);
        uploadText.setGravity(Gravity.CENTER);
        uploadArea.addView(uploadText, uploadTxtLp);
    }

    /**
     * Formats the count as given, with no range check. For 3 it shows 已选择3张图片, the same pattern as
     * the initial 0 set in initViews.
     */
    public void setCountText(int uploadPics) {
        countText.setText("已选择" + uploadPics + "张图片");
    }

    /**
     * Only keeps the reference; a later call replaces the earlier listener.
     */
    public void setOnChooseListener(PhotoPickerPage.OnChooseImageListener listener) {
        this.chooseListener = listener;
    }

}
