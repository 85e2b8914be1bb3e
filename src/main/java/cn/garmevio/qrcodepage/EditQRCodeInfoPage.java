/*
 * Lets the user choose a QR code kind (a personal weixin account, a public account or a link),
 * gathers its data and opens EditQRCodeImgPage to build the image. The three ItemView check boxes
 * feed checkedChangeListener, which calls setQRType to swap between the text field and the picture
 * guide. For a personal account, the chosen photo is decoded on a worker thread and the result
 * comes back through handler. For a public account, a QR image is downloaded through HttpConnect
 * and downloadCallBack. A link goes straight to the next page. handleBack recycles the shared
 * background and logo bitmaps, and every next page is handed copies of them.
 */
package cn.garmevio.qrcodepage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.http.download.HttpCallBack;
import cn.garmevio.http.download.HttpConnect;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.pagePhotoPicker.ImageStore;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.CheckBoxV1;
import cn.garmevio.widget.CycleViewPager;

import java.io.File;

/**
 *编辑二维码页面
 */
public class EditQRCodeInfoPage extends RelativeLayout implements IPage {

    private Context context;
    private ImageButton closeButton;//关闭
    private EditText inputEditText;//输入文本
    private ImageView addButton;
    /**
     * Id given to the row of three items, so other views can be placed BELOW it.
     */
    private int layoutId = 1;
    private InputMethodManager inputMethodManager;//输入法管理器
    /**
     * Id of the input field, used to place the underline and the spacer below it.
     */
    private int editId = 2;
    private RelativeLayout editContainer;
    private LinearLayout guideLayout;
    private CycleViewPager cyclePager;//幻灯滑动
    /**
     * Feeds the guide slideshow with three fixed images, one ImageView per page; getCount must
     * match the length of drawableIds.
     */
    private CycleViewPager.CyclePagerAdapter pagerAdapter = new CycleViewPager.CyclePagerAdapter() {
        private int[] drawableIds = new int[]{
                R.drawable.weixin_person_1,
                R.drawable.weixin_person_2,
                R.drawable.weixin_person_3
        };

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object instantiateItem(ViewGroup parent, int position) {
            ImageView view = new ImageView(context);
            view.setImageResource(drawableIds[position]);
            parent.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup parent, int position, Object view) {
            parent.removeView((ImageView)view);
        }
    };
    private ProgressDialog progressDialog;//进度条
    /**
     * Page background given by the caller; may be null, in which case a flat colour is used
     * instead.
     */
    private Bitmap background;//背景
    private Bitmap logoBitmap;//二维码的logo
    /**
     * Set by handleBack, so a decode result that arrives after the page is left is dropped in
     * handler.
     */
    private boolean closed = false;

    private int qrType = -1;//-1:无，0：个人微信号，1：微信公众号，2：链接
    private ItemView personalItem;//个人微信号
    private ItemView publicAccountItem;//微信公众号
    private ItemView linkItem;//链接


    public EditQRCodeInfoPage(Context context, Bitmap bitmap) {
        super(context);
        this.context = context;
        this.background = bitmap;
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // Builds the whole view tree once, in this order: close button at top centre, then a
        // centred container holding the item row. Below the row sit the edit area (hidden until a
        // public account or link is chosen) and the guide. The add/next button goes at the bottom.
        if(background != null) {
            setBackgroundDrawable(new BitmapDrawable(background));
        } else {
            setBackgroundColor(0xff53535a);
        }
        setOnClickListener(clickListener);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_HORIZONTAL);
        closeButton = new ImageButton(context);
        closeButton.setImages(R.drawable.cancel, R.drawable.cancel_hover);
        closeButton.setOnClickListener(clickListener);
        addView(closeButton, params);

        params = new LayoutParams(Utils.toScreenPx(580), LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        RelativeLayout container = new RelativeLayout(context);
        addView(container, params);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setId(layoutId);
        container.addView(linearLayout, params);

        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(Utils.toScreenPx(180), LinearLayout.LayoutParams.WRAP_CONTENT);
        personalItem = new ItemView(context);
        personalItem.label.setText("个人微信号");
        personalItem.checkBox.setId(1);
        personalItem.checkBox.setImages(R.drawable.qr_weixin_unselected, R.drawable.qr_weixin_selected);
        linearLayout.addView(personalItem, lParams);

        // Only the middle item has weight 1, so it takes the spare row width and pushes the other
        // two to the edges.
        lParams = new LinearLayout.LayoutParams(Utils.toScreenPx(180), LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        publicAccountItem = new ItemView(context);
        publicAccountItem.label.setText("微信公众号");
        publicAccountItem.checkBox.setId(2);
        publicAccountItem.checkBox.setImages(R.drawable.qr_weixin_p_unselected, R.drawable.qr_weixin_p_selected);
        linearLayout.addView(publicAccountItem, lParams);

        lParams = new LinearLayout.LayoutParams(Utils.toScreenPx(180), LinearLayout.LayoutParams.WRAP_CONTENT);
        linkItem = new ItemView(context);
        linkItem.label.setText("链接");
        linkItem.checkBox.setId(3);
        linkItem.checkBox.setImages(R.drawable.qr_link_unselected, R.drawable.qr_link_selected);
        linearLayout.addView(linkItem, lParams);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(BELOW, layoutId);
        params.topMargin = Utils.toScreenPx(25);
        editContainer = new RelativeLayout(context);
        editContainer.setVisibility(View.GONE);
        container.addView(editContainer, params);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The cast requires the page to be built with an Activity context; the field comes from
        // the custom_edit_text layout so it keeps that layout's styling.
        inputEditText = (EditText)((Activity)getContext()).getLayoutInflater().inflate(R.layout.custom_edit_text, null).findViewById(R.id.edit);
        inputEditText.setId(editId);
        inputEditText.setHint("请输入微信公众号");
        inputEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        inputEditText.setMaxLines(3);
        inputEditText.setMinLines(3);
        inputEditText.setGravity(Gravity.BOTTOM);
        inputEditText.setTextColor(0xFFFFFFFF);
        inputEditText.setHintTextColor(0x7FFFFFFF);
        inputEditText.setBackgroundColor(0x00000000);
        inputEditText.setPadding(0, Utils.toScreenPx(20), 0, Utils.toScreenPx(20));
        inputEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {//夺取焦点
                    if (qrType == 2) {//链接输入
                        //移动光标至最后
                        String text = inputEditText.getText().toString();
                        if (text == null || text.isEmpty()) {//为空
                            text = urlPrefix;
                        }
                        inputEditText.setText(text);
                        inputEditText.setSelection(text.length());
                    }
                }
            }
        });
        editContainer.addView(inputEditText, params);

        // One-unit-high view drawn as the underline of the input field.
        params = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.toScreenPx(1));
        params.addRule(BELOW, editId);
        TextView view = new TextView(context);
        view.setBackgroundResource(R.drawable.qr_edit_line);
        editContainer.addView(view, params);

        // Empty view whose top margin leaves space under the field.
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(BELOW, editId);
        params.topMargin = Utils.toScreenPx(200);
        view = new TextView(context);
        editContainer.addView(view, params);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(BELOW, layoutId);
        params.topMargin = Utils.toScreenPx(100);
        guideLayout = new LinearLayout(context);
        guideLayout.setOrientation(LinearLayout.VERTICAL);
        container.addView(guideLayout, params);

        lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setText("请先保存微信“我的二维码”图片至本地相册");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        textView.setSingleLine(true);
        textView.setTextColor(0x7FFFFFFF);
        guideLayout.addView(textView, lParams);

        lParams = new LinearLayout.LayoutParams(Utils.toScreenPx(216), Utils.toScreenPx(338));
        lParams.gravity = Gravity.CENTER_HORIZONTAL;
        lParams.topMargin = Utils.toScreenPx(40);
        lParams.bottomMargin = Utils.toScreenPx(50);
        cyclePager = new CycleViewPager(context);
        cyclePager.setOverScrollMode(OVER_SCROLL_NEVER);
        cyclePager.setCycleAdapter(pagerAdapter);
        cyclePager.startCycle();
        guideLayout.addView(cyclePager, lParams);

        lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setText("再从本地相册选择该二维码");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setTextColor(0x7FFFFFFF);
        guideLayout.addView(textView, lParams);

        // Blank spacer at the end of the guide.
        lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.toScreenPx(100));
        view = new TextView(context);
        view.setText(" ");
        guideLayout.addView(view, lParams);

        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_HORIZONTAL);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.bottomMargin = Utils.toScreenPx(80);
        addButton = new ImageView(context);
        addButton.setImageResource(R.drawable.add_weixin_person);
        addButton.setOnClickListener(clickListener);
        addView(addButton, params);
    }

    class ItemView extends LinearLayout {
        /**
         * One selectable kind: an icon check box above a text label, both centred in a vertical
         * column.
         */
        private Context context;
        public TextView label;
        public CheckBoxV1 checkBox;

        public ItemView(Context context) {
            super(context);
            this.context = context;
            initLayout();
        }

        private void initLayout() {
            setOrientation(VERTICAL);

            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(Utils.toScreenPx(96), Utils.toScreenPx(96));
            lParams.gravity = Gravity.CENTER_HORIZONTAL;
            checkBox = new CheckBoxV1(context);
            addView(checkBox, lParams);

            lParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lParams.gravity = Gravity.CENTER_HORIZONTAL;
            lParams.topMargin = Utils.toScreenPx(22);
            label = new TextView(context);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            label.setTextColor(0x7fffffff);
            addView(label, lParams);

            // Every item shares the page's checkedChangeListener, which keeps at most one item
            // checked.
            checkBox.setOnCheckedChangeListener(checkedChangeListener);
        }

        /**
         * Full white label for the chosen item, half-transparent white otherwise.
         */
        public void setHighlighted(boolean ck) {
            if (ck) {
                label.setTextColor(0xffffffff);
            } else {
                label.setTextColor(0x7fffffff);
            }
        }

        public void setChecked(boolean ck) {
            checkBox.setChecked(ck);
        }
    }


    private String urlPrefix = "http://";
    /**
     * 图片选择
     */
    private PhotoPickerPage.OnChooseImageListener chooseImageListener = new PhotoPickerPage.OnChooseImageListener() {
        // Only the first chosen path is used. Message 1 shows the progress dialog on the UI thread
        // before the worker starts, and the worker reports back with message 2 carrying the
        // decoded text or the failure message.
        @Override
        public void onImagesChosen(String nextPageID, final String[] paths, StyleBean style) {
            if(paths != null && paths.length > 0) {
                MainActivity.instance.closePopupPage();
                handler.sendEmptyMessage(1);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Starts as the failure message, so a missing file or an image that is too
                        // big is reported as unreadable.
                        String decodeText = "该二维码图片无法识别，请重新选择";
                        //读取图片文件
                        File inputFile = new File(paths[0]);
                        if (inputFile.isFile() && inputFile.exists()) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // Reads only the size first, so no pixel memory is used before the
                            // size check.
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(inputFile.getAbsolutePath(), options);
                            // Decodes only if free memory exceeds 4 bytes per pixel and the image
                            // is within 2880 on each side. Example: 1080x1920 needs 8,294,400
                            // bytes.
                            if (Utils.getAvailableMemory(context) > options.outWidth * options.outHeight * 4 && options.outWidth <= 2880 && options.outHeight < 2880) {
                                Bitmap qrBitmap = BitmapFactory.decodeFile(inputFile.getAbsolutePath());
                                if (qrBitmap != null) {
                                    decodeText = QRUtils.decodeQRCode(context, qrBitmap);
                                    if (qrBitmap != null && !qrBitmap.isRecycled()) {
                                        qrBitmap.recycle();
                                    }
                                }
                            }

                            // An empty or blank decode result is turned back into the failure
                            // message.
                            if (decodeText == null || decodeText.trim().isEmpty()) {
                                decodeText = "该二维码图片无法识别，请重新选择";
                            }
                        }

                        Message message = new Message();
                        message.what = 2;
                        message.obj = decodeText;
                        handler.sendMessage(message);
                    }
                }).start();
            }
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 replaces any earlier dialog reference with a new one that cannot be
            // dismissed by touching outside.
            if (msg.what == 1) {//开始解析
                if(progressDialog != null) {
                    progressDialog = null;
                }
                progressDialog = new ProgressDialog(context);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMessage("正在识别二维码...");
                progressDialog.show();
            } else if (msg.what == 2) {//解析结束
                // The dialog is dismissed before the closed check, so it never stays on screen
                // after the page is left.
                if(progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                String text = msg.obj.toString();
                if (closed) {
                    return;
                }
                // Only text starting with "http" is accepted. The failure message does not start
                // with "http", so it always ends in the toast. On success, the field is locked,
                // the next page gets copies of the bitmaps, and this page is backed out before the
                // next page is shown.
                if (inputEditText != null && text.startsWith("http")) {
                    inputEditText.setText(text);
                    inputEditText.setEnabled(false);
                    EditQRCodeImgPage editQRCodeImgPage = new EditQRCodeImgPage(context, background == null ? null : background.copy(Bitmap.Config.ARGB_8888, true));
                    editQRCodeImgPage.setQRData(qrType, text, null, logoBitmap == null ? logoBitmap : logoBitmap.copy(Bitmap.Config.ARGB_8888, true));
                    editQRCodeImgPage.setQRCodeImgCallBack(qrCodeImgCallBack);
                    MainActivity.instance.onBackPressed();
                    MainActivity.instance.showOverlayPage(editQRCodeImgPage);
                } else {
                    Toast.makeText(context, "该二维码图片无法识别，请重新选择", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };


    /**
     * 设置二维码类型，同时改变控件布局
     * @param type -1:无，0：个人微信号，1：微信公众号，2：链接
     */
    public void setQRType(int type) {
        // The equality guard makes repeat calls free and stops the loop when setChecked below
        // reaches this method again through checkedChangeListener. Modes 1 and 2 show the field
        // and the next-step button. Mode 0 brings back the guide and the add button. Any other
        // type only switches to the field view.
        if (this.qrType != type) {
            this.qrType = type;

            if (inputEditText != null) {
                inputEditText.setEnabled(true);
                guideLayout.setVisibility(View.GONE);
                editContainer.setVisibility(View.VISIBLE);
                addButton.setImageResource(R.drawable.qr_nextstep);
                if (type == 1) {
                    inputEditText.setText("");
                    inputEditText.setSelection(0);
                    inputEditText.setHint("请输入微信公众号");

                    publicAccountItem.setChecked(true);
                } else if (type == 2) {
                    inputEditText.setHint("请输入链接");
                    // A focused field gets the prefix at once; otherwise the field is cleared and
                    // the focus listener adds the prefix later.
                    if (inputEditText.isFocused()) {
                        inputEditText.setText(urlPrefix);
                        inputEditText.setSelection(urlPrefix.length());
                    } else {
                        inputEditText.setText("");
                    }

                    linkItem.setChecked(true);
                } else if (type == 0) {
                    hideKeyboard();
                    editContainer.setVisibility(View.GONE);
                    guideLayout.setVisibility(View.VISIBLE);
                    addButton.setImageResource(R.drawable.add_weixin_person);

                    personalItem.setChecked(true);
                }
            }
        }
    };

    /**
     * 设置二维码号
     * @param type 二维码类型
     * @param text 二维码码值
     * @param logo 二维码logo
     */
    public void setQRData(int type, String text, Bitmap logo) {
        // The type is set first, because setQRType clears the field for types 1 and 2; the given
        // text then overwrites it, with null turned into an empty string.
        setQRType(type);
        if (text == null) {
            text = "";
        }
        inputEditText.setText(text);
        logoBitmap = logo;
    }

    /**
     * 控件点击事件
     */
    private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            // The keyboard is hidden on every click before the target is checked.
            hideKeyboard();
            if(v == closeButton) {
                MainActivity.instance.onBackPressed();
            } else if(v == addButton) {//微信公众号或链接
                if (qrType == 1 || qrType == 2) {
                    String sNum = inputEditText.getText().toString();
                    // Blank or whitespace-only input is refused, with the kind named in the toast.
                    if (sNum == null || sNum.trim().equals("")) {
                        Toast.makeText(context, (qrType == 1 ? "微信公众号" : "链接") + "不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (qrType == 2) {//链接
                        if (!sNum.startsWith(urlPrefix) && !sNum.startsWith("https://")) {
                            sNum = urlPrefix + sNum;
                        } else if (sNum.equals(urlPrefix)) {
                            Toast.makeText(context, "链接不能为空", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    linkUrl = sNum;
                    if (qrType == 2) {//链接，直接生成二维码
                        EditQRCodeImgPage editQRCodeImgPage = new EditQRCodeImgPage((Activity) context, background == null ? null : background.copy(Bitmap.Config.ARGB_8888, true));
                        editQRCodeImgPage.setQRData(qrType, sNum, null, logoBitmap == null ? logoBitmap : logoBitmap.copy(Bitmap.Config.ARGB_8888, true));
                        editQRCodeImgPage.setQRCodeImgCallBack(qrCodeImgCallBack);
                        MainActivity.instance.onBackPressed();
                        MainActivity.instance.showOverlayPage(editQRCodeImgPage);
                    } else {
                        // A public account name is trimmed and URL-encoded both in the request URL
                        // and in the save file name. A download starts only when no HttpConnect is
                        // active, so taps during a download do nothing.
                        sNum = sNum.trim();
                        linkUrl = sNum;
                        String url = weixinQrUrlPrefix + Uri.encode(sNum);
                        if (httpConnect == null) {
                            httpConnect = new HttpConnect();
                            httpConnect.download(url, savePathPrefix + Uri.encode(sNum) + ".img", downloadCallBack);
                        }
                    }
                } else if (qrType == 0) {//个人微信号，进入图片选择
                    // Personal account: the image cache is cleared and a fresh photo picker is
                    // shown, reporting to chooseImageListener.
                    ImageStore.clearCache();

                    PhotoPickerPage photoPickerPage = new PhotoPickerPage(getContext());
                    photoPickerPage.setOnChooseListener(chooseImageListener);
                    photoPickerPage.setMode(0);
                    photoPickerPage.refreshImagePage();

                    MainActivity.instance.showOverlayPage(photoPickerPage);
                }
            }
        }
    };
    /**
     * Progress dialog for the public account download, separate from the decode dialog.
     */
    private ProgressDialog connectDialog = null;
    /**
     * Non-null only while a download runs; the callbacks and onClose reset it.
     */
    private HttpConnect httpConnect = null;
    private String weixinQrUrlPrefix = "http://open.weixin.qq.com/qr/code/?username=";
    private String savePathPrefix = FileUtils.getStoragePath() + "PocoJane/appdata/weixinqr_";
    /**
     * Last accepted input, read by onFileSaved when it builds the next page.
     */
    private String linkUrl = null;

    /**
     * 网络请求回调
     */
    private HttpCallBack downloadCallBack = new HttpCallBack() {
        @Override
        public void onStart() {
            // Any earlier dialog is dismissed before a new one is shown; this one cannot be
            // cancelled, so the user waits for onFileSaved or onError.
            if(connectDialog != null) {
                connectDialog.dismiss();
                connectDialog = null;
            }
            connectDialog = new ProgressDialog(getContext());
            connectDialog.setCancelable(false);
            connectDialog.setMessage("获取微信公众号中。。");
            connectDialog.show();
            super.onStart();
        }

        @Override
        public void onProgress(long count, long current) {
            super.onProgress(count, current);
        }

        @Override
        public void onFileSaved(File file) {
            Toast.makeText(getContext(), "下载微信公众二维码成功" + file.getPath(), Toast.LENGTH_SHORT).show();
            PLog.verbose("QRCODE", "文件保存路径" + file.getPath());
            if(connectDialog != null) {
                connectDialog.dismiss();
                connectDialog = null;
            }
            // The connection is stopped and dropped, so a later tap can start a new download.
            if(httpConnect != null) {
                httpConnect.pause();
                httpConnect.cancel();
                httpConnect = null;
            }

            // The next page is opened only if the saved file is really there, with the saved file
            // path passed next to linkUrl.
            if (file.exists()) {
                EditQRCodeImgPage editQRCodeImgPage = new EditQRCodeImgPage((Activity) context, background == null ? null : background.copy(Bitmap.Config.ARGB_8888, true));
                editQRCodeImgPage.setQRData(qrType, linkUrl, file.getPath(), logoBitmap == null ? logoBitmap : logoBitmap.copy(Bitmap.Config.ARGB_8888, true));
                editQRCodeImgPage.setQRCodeImgCallBack(qrCodeImgCallBack);
                MainActivity.instance.onBackPressed();
                MainActivity.instance.showOverlayPage(editQRCodeImgPage);
            }
        }

        @Override
        public void onError(Throwable ex, int errorNo, String strMsg) {
            Toast.makeText(getContext(), "下载微信公众二维码失败", Toast.LENGTH_SHORT).show();
            // On error, the dialog and connection are cleared the same way as on success, and the
            // user stays on this page to retry.
            if(connectDialog != null) {
                connectDialog.dismiss();
                connectDialog = null;
            }
            if(httpConnect != null) {
                httpConnect.pause();
                httpConnect.cancel();
                httpConnect = null;
            }
        }
    };
    private EditQRCodeImgPage.QRCodeImgCallBack qrCodeImgCallBack = null;

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        // The button last checked and its type; lastType is the type restored when a box is
        // unchecked.
        private CompoundButton lastButton;
        private int lastType = 0;
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.i("bbb", lastButton == null ? "null," : "preView:" + buttonView + ", ck:" + isChecked);
            //不能重复选中
            if (lastButton != null && isChecked) {//取消上一个
                ItemView itemView = (ItemView) lastButton.getParent().getParent();
                if (itemView != null) {
                    itemView.setHighlighted(false);
                    itemView.setChecked(false);
                    itemView.checkBox.setClickable(true);
                }
            }

            //点击另一个
            if (personalItem != null && buttonView == personalItem.checkBox.getCompoundButton()) {//选中了个人微信号1
                personalItem.setHighlighted(isChecked);
                // A checked box is made unclickable, so the user cannot uncheck the current choice
                // and leave no kind selected.
                personalItem.checkBox.setClickable(!isChecked);
                setQRType(isChecked ? 0 : lastType);
                if (isChecked) {
                    lastType = 0;
                    this.lastButton = buttonView;
                }
            } else if (publicAccountItem != null && buttonView == publicAccountItem.checkBox.getCompoundButton()) {
                publicAccountItem.setHighlighted(isChecked);
                publicAccountItem.checkBox.setClickable(!isChecked);
                setQRType(isChecked ? 1 : lastType);
                if (isChecked) {
                    lastType = 1;
                    this.lastButton = buttonView;
                }
            } else if (linkItem != null && buttonView == linkItem.checkBox.getCompoundButton()) {
                linkItem.setHighlighted(isChecked);
                linkItem.checkBox.setClickable(!isChecked);
                setQRType(isChecked ? 2 : lastType);
                if (isChecked) {
                    lastType = 2;
                    this.lastButton = buttonView;
                }
            }
        }
    };


    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        // The input method manager is looked up once, on first use.
        if(inputMethodManager == null) {
            inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        inputMethodManager.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
    }

    /**
     * Skips null and already recycled bitmaps, so a second call on the same bitmap does nothing.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if(bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public void setQRCodeImgCallBack(EditQRCodeImgPage.QRCodeImgCallBack callBack) {
        qrCodeImgCallBack = callBack;
    }

    @Override
    public void onClose() {
        // Drops the callback and stops any running download.
        qrCodeImgCallBack = null;
        if(httpConnect != null) {
            httpConnect.pause();
            httpConnect.cancel();
            httpConnect = null;
        }
    }

    @Override
    public void onRestore() {

    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent intent) {
        return false;
    }

    @Override
    public boolean onActivityKeyDown(int i, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int i, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean onActivityStopped() {
        return false;
    }

    @Override
    public boolean onActivityPaused() {
        return false;
    }

    @Override
    public boolean onActivityDestroyed() {
        return false;
    }

    @Override
    public boolean onActivityStarted() {
        return false;
    }

    @Override
    public boolean onActivityResumed() {
        return false;
    }

    @Override
    public boolean handleBack() {
        // Marks the page closed and frees its bitmaps; returning false leaves the back handling to
        // the caller.
        closed = true;
        recycleBitmap(logoBitmap);
        recycleBitmap(background);
        return false;
    }

    class MyCheckBox extends CheckBox {
        /**
         * Last non-null drawable given to setButtonDrawable; a null argument leaves it unchanged.
         */
        private Drawable buttonDrawable;
        @Override
        public void setButtonDrawable(Drawable d)
        {
            if(d != null)
            {
                buttonDrawable = d;
            }
            super.setButtonDrawable(d);
        }

        protected MyCheckBox()
        {
            super(null);
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            // Draws the stored drawable itself, placed by vertical gravity. Example: view height
            // 100, drawable height 40 gives y = 30 when centred, 60 at bottom and 0 otherwise.
            if(buttonDrawable != null && buttonDrawable != null)
            {
                final int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
                final int drawableHeight = buttonDrawable.getIntrinsicHeight();

                int y = 0;

                switch(verticalGravity)
                {
                    case Gravity.BOTTOM:
                        y = getHeight() - drawableHeight;
                        break;
                    case Gravity.CENTER_VERTICAL:
                        y = (getHeight() - drawableHeight) / 2;
                        break;
                }
                // Below API level 14, the drawable is stretched over the whole view instead of
                // keeping its own size.
                if (Build.VERSION.SDK_INT < 14) {
                    buttonDrawable.setBounds(0, 0, getWidth(), getHeight());
                }else{
                    buttonDrawable.setBounds(0, y, buttonDrawable.getIntrinsicWidth(), y + drawableHeight);
                }

                buttonDrawable.draw(canvas);
            }
            else
            {
                super.onDraw(canvas);
            }
        }
    }
}
