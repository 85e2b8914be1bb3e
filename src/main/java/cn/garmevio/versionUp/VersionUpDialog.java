package cn.garmevio.versionUp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.api.req.appupdate.AppUpdateInfo;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.utils.ScreenCutUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.percent.PercentRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class VersionUpDialog extends Dialog {

    /**
     * Kept as passed in; the details click casts it to Activity for a screen capture, so it must
     * be an Activity whenever that button is visible.
     */
    private Context context;
    private AppUpdateInfo updateInfo;
    /**
     * Assigned only when the details button is made visible; otherwise it stays null.
     */
    private String informationUrl;
    /**
     * Assigned only when the update button is made visible; otherwise it stays null.
     */
    private String updateUrl;
    private TextView versionCodeView;
    private ListView functionList;
    private Button informationButton;
    private TextView skipView;
    private Button updateButton;

    public VersionUpDialog(Context context, AppUpdateInfo appUpdateInfo) {
        super(context, R.style.version_up_dialog);
        updateInfo = appUpdateInfo;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_version_up, null);
        // Base size is 620 by 800 design units, converted by Utils.getRealPixel; the height may be
        // reduced at the end of onCreate.
        setContentView(root, new FrameLayout.LayoutParams(Utils.getRealPixel(620), Utils.getRealPixel(800)));
        versionCodeView = (TextView) findViewById(R.id.version_up_version_code_tv);
        AppUpdateInfo.VersionInfo versionInfo = updateInfo.getVersion();
        if (versionInfo != null && !TextUtils.isEmpty(versionInfo.getValue())) {
            // A value such as "2.1" is displayed as "V2.1"; with no version value, the layout's
            // own text is left unchanged.
            versionCodeView.setText("V" + updateInfo.getVersion().getValue());
        }

        functionList = (ListView) findViewById(R.id.version_up_new_funtion_display);
        AppUpdateInfo.DetailsInfo details = updateInfo.getDetails();
        // Stays null when there are no details; MyAdapter treats null as an empty list.
        List<String> names = null;
        if (details != null) {
            names = updateInfo.getDetails().getValue();
        }
        MyAdapter adapter = new MyAdapter(names);
        functionList.setAdapter(adapter);

        informationButton = (Button) findViewById(R.id.version_up_up_for_information_btn);
        AppUpdateInfo.DetailsUrlBtnInfo detailsUrlBtnInfo = updateInfo.getDetailsUrlBtn();
        String urlTemp = detailsUrlBtnInfo != null ? detailsUrlBtnInfo.getValue() : null;
        // The button is hidden unless the flag is 1 and the URL is a non-empty http(s) link. The
        // listener and URL are attached only in the visible branch, so a click can never reach a
        // null informationUrl.
        if (detailsUrlBtnInfo == null || detailsUrlBtnInfo.getShow() != 1 || TextUtils.isEmpty(urlTemp)
                || !(urlTemp.startsWith("http://") || urlTemp.startsWith("https://"))) {
            informationButton.setVisibility(View.GONE);
        } else {
            informationButton.setOnClickListener(clickListener);
            informationUrl = urlTemp;
        }

        updateButton = (Button) findViewById(R.id.version_up_update_now_btn);
        AppUpdateInfo.DownloadUrlBtnInfo downloadUrlBtnInfo = updateInfo.getDownloadUrlBtn();
        String downloadUrlTemp = downloadUrlBtnInfo != null ? downloadUrlBtnInfo.getValue() : null;
        // Same rule as the details button. Any other scheme, or an empty link, hides "update now"
        // and leaves updateUrl null.
        if (downloadUrlBtnInfo == null || downloadUrlBtnInfo.getShow() != 1 || TextUtils.isEmpty(downloadUrlTemp)
                || !(downloadUrlTemp.startsWith("http://") || downloadUrlTemp.startsWith("https://"))) {
            updateButton.setVisibility(View.GONE);
        } else {
            updateButton.setOnClickListener(clickListener);
            updateUrl = downloadUrlTemp;
        }

        skipView = (TextView) findViewById(R.id.version_up_skip_tv);
        AppUpdateInfo.IsIgnoreInfo isIgnoreInfo = updateInfo.getIsIgnore();
        // Skip carries no URL, so only its show flag decides whether it is shown.
        if (isIgnoreInfo == null || isIgnoreInfo.getShow() != 1) {
            skipView.setVisibility(View.GONE);
        } else {
            skipView.setOnClickListener(clickListener);
        }

        // 计算高度
        int detailsSum = 0;
        // The number of feature lines drives the height adjustment below; three or more lines keep
        // the base layout.
        if (details != null) {
            detailsSum = details.getValue().size();
        }
        if (detailsSum < 3) {
            FrameLayout.LayoutParams root_params = (FrameLayout.LayoutParams) root.getLayoutParams();
            // Each missing line below three removes 12% of the base height. With 1 line that is
            // 800 − 0.12·800·2 = 608 of 800 units (76%); with 0 lines it is 512 (64%).
            root_params.height = Utils.getRealPixel(800) - (int) (0.12f * Utils.getRealPixel(800) * (3 - detailsSum));
            root.setLayoutParams(root_params);

            PercentRelativeLayout.LayoutParams lv_params = (PercentRelativeLayout.LayoutParams) functionList.getLayoutParams();
            // The list takes 19% of the dialog per line, so 1 line gives 19% and 2 lines give 38%.
            lv_params.getPercentLayoutInfo().heightPercent = 0.19f * detailsSum;
            functionList.setLayoutParams(lv_params);
        }
    }

    private class MyAdapter extends BaseAdapter {
        private List<String> names = new ArrayList<>();

        public MyAdapter(List<String> names) {
            // Replaces the default empty list, so names can be null; every method below checks for
            // this.
            this.names = names;
        }

        @Override
        public int getCount() {
            return names != null ? names.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return names != null && position < names.size() ? names.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is built only when nothing is recycled. A recycled view is an Item whose child
            // at index 1 is the TextView, added second in buildItemViews.
            if (convertView == null) {
                if (names != null && position < names.size()) {
                    convertView = new Item(context, names.get(position));
                }
            } else if (names != null && position < names.size()) {
                ((TextView) ((ViewGroup) convertView).getChildAt(1)).setText(names.get(position));
            }
            // This can return null when convertView was null and the position is beyond the list.
            return convertView;
        }
    }

    /**
     * A list row made of a bullet image followed by the feature text.
     */
    private class Item extends RelativeLayout {
        private Context context;
        private LayoutParams layoutParams;

        public Item(Context context, String title) {
            super(context);
            this.context = context;
            buildItemViews(title);
        }

        private void buildItemViews(String title) {
            setPadding(0, Utils.getRealPixel(10), 0, Utils.getRealPixel(10));
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.topMargin = Utils.getRealPixel(15);

            ImageView imageView = new ImageView(context);
            this.addView(imageView, layoutParams);
            // Id 1000 lets the TextView be placed RIGHT_OF the image; it only needs to be unique
            // within the row.
            imageView.setId(1000);

            imageView.setImageResource(R.drawable.version_text_list_dot);

            // A fresh LayoutParams is needed because the previous object now belongs to the image
            // view.
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, 1000);
            layoutParams.leftMargin = Utils.getRealPixel(12);

            TextView textView = new TextView(context);
            this.addView(textView, layoutParams);
            textView.setText(title);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            textView.setTextColor(0xff666666);
        }
    }

    // 按钮点击处理
    private NoDoubleClickListener clickListener = new NoDoubleClickListener() {

        @Override
        public void onNoDoubleClick(View v) {
            // Dispatch is by view identity; hidden views never receive this listener, so their
            // branches are not reached.
            if (v == informationButton) {
                TongJi.trackEvent("Popup----了解详情");
                // The current screen of the host activity is captured, processed and handed to the
                // introduce page with the details URL.
                Bitmap bitmap = Utils.processScreenshot(ScreenCutUtils.captureScreen((Activity) context));
                VersionUpIntroducePage introducePage = new VersionUpIntroducePage(context, informationUrl, bitmap);
                MainActivity.instance.showOverlayPage(introducePage);
                introducePage.setGoBackListener(goBackListener);
                // hide() rather than dismiss() keeps this instance alive so goBackListener can
                // show it again.
                hide();
            } else if (v == updateButton) {
                TongJi.trackEvent("Popup----立即更新");
                // The download URL is opened with ACTION_VIEW only if a browser exists; otherwise
                // a toast says the phone has no browser installed. The dialog is dismissed in both
                // cases.
                if (Utils.hasBrowser(getContext())) {
                    Uri uri = Uri.parse(updateUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                } else {
                    Toast.makeText(getContext(), "手机还没有安装浏览器", Toast.LENGTH_SHORT).show();
                }
                dismiss();
            } else if (v == skipView) {
                TongJi.trackEvent("Popup----跳过");
                dismiss();
            }
        }
    };

    // 介绍页返回时重新显示弹窗
    private VersionUpIntroducePage.GoBackListener goBackListener = new VersionUpIntroducePage.GoBackListener() {
        @Override
        public void onGoBack() {
            // Shows the dialog that was hidden when the introduce page opened.
            show();
        }
    };

    // 设置返回键不能使用
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so it cannot close the dialog; all other keys get
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
