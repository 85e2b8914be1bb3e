/*
 * Builds a recommended-apps page as a vertical layout of a title bar, a row of three tabs, an ad
 * container and a list, then fetches the tab data on a worker thread. The worker stores the result
 * in appSetsMap and posts back to the main thread. That handler dismisses the loading dialog,
 * reveals the tabs whose keys "1", "2" or "3" exist and fills ListViewAdapter with the first
 * present key's list. Tab clicks swap the adapter's list from the same map, and row clicks open a
 * confirm dialog that launches the item's download URL. A BottomAdvBar created during view setup
 * decides through adCallBack whether adContainer is shown.
 */
package cn.garmevio.appSets;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.login2.LoginBiz;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.userCenterPage.UserIntegralManager;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.AlertDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class AppSetsPage extends LinearLayout implements IPage {
    public RelativeLayout adContainer;
    private ProgressDialog loadingDialog = null;
    private Context context;
    private AppSetsManager appSetsManager = null;
    private ImageButton backButton = null; //返回按钮
    private int tabIndex = 0;       //选项卡状态
    private LinearLayout tabLayout;     //选项卡
    private Button recommendButton;     //推荐按钮
    private Button platformButton;      //推荐平台按钮
    private Button featuredButton;      //精品按钮
    private ListView listView = null;   //列表
    private ListViewAdapter listAdapter = null;
    /**
     * Written once by the loading thread and read on the main thread only after the post in
     * loadAppSets; it stays null until then, so a tab click before loading finishes changes only
     * the tab highlight.
     */
    private HashMap<String, ArrayList<AppItemInfo1>> appSetsMap = null;  //推荐列表信息
    /**
     * Bound to the main looper so that runnables posted from the loading thread can safely touch
     * views.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Held only until the ad bar reports it has nothing to show; adCallBack then clears it.
     */
    private BottomAdvBar bottomAdvBar;

    /**
     * Order matters: initViews must run before loadAppSets because the posted result handler uses
     * tabLayout, the tab buttons, listAdapter and loadingDialog, all created in initViews.
     */
    public AppSetsPage(Context context){
        super(context);
        this.context = context;
        appSetsManager = new AppSetsManager();
        initImageLoader();      //初始化加载器
        initViews();            //初始化视图
        loadAppSets();          //加载数据
        ThirdStatistics.onPageStart(context, "精彩推荐首页");
        // Reports the installed app ids to the points manager; onActivityResumed repeats this, so
        // each return to the page reports again.
        String ids = LoginBiz.getInstalledBeautyAppIds(context , "cn.garmevio.jane") ;
        UserIntegralManager.getInstance(getContext()).incomeByActionId(ids);
    }

    /**
     * 加载数据
     */
    private void loadAppSets() {
        // The fetch runs off the main thread; views are only touched inside the runnable posted to
        // mainHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //下载数据
                appSetsMap = appSetsManager.loadAppSets(getContext());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The null-or-not-showing check lets the handler run even if the dialog is
                        // already gone.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        //下载数据成功
                        if (appSetsMap != null && !appSetsMap.isEmpty()) {
                            //添加选项卡
                            tabLayout.setVisibility(VISIBLE);
                            // Only tabs with a matching key become visible; a map with keys "2"
                            // and "3" shows 推荐平台 and 精品 and keeps 推荐 gone.
                            if (appSetsMap.containsKey("1")) {
                                recommendButton.setVisibility(VISIBLE);
                            }
                            if (appSetsMap.containsKey("2")) {
                                platformButton.setVisibility(VISIBLE);
                            }
                            if (appSetsMap.containsKey("3")) {
                                featuredButton.setVisibility(VISIBLE);
                            }

                            //显示列表
                            if (appSetsMap.containsKey("1")) {
                                // The first present key in the order "1", "2", "3" fills the list.
                                // Key "1" needs no highlightTab call because recommendButton
                                // already starts with its hover background; for the other keys
                                // highlightTab also resets recommendButton to its normal look.
                                // With keys "2" and "3", platformButton is highlighted and its
                                // list shown.
                                listAdapter.setItems(appSetsMap.get("1"));
                                listAdapter.notifyDataSetChanged();
                            } else if(appSetsMap.containsKey("2")){
                                highlightTab(platformButton);
                                listAdapter.setItems(appSetsMap.get("2"));
                                listAdapter.notifyDataSetChanged();
                            } else if(appSetsMap.containsKey("3")){
                                highlightTab(featuredButton);
                                listAdapter.setItems(appSetsMap.get("3"));
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                        //下载数据不成功，提示网络异常
                        else {
                            // Both a null map and an empty map land here.
                            ToastUtils.showToast(context, "网络异常");
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
            this.setBackgroundColor(Color.WHITE);
        this.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams defParams;
        RelativeLayout.LayoutParams params;
        //顶部
        defParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout topLayout = new RelativeLayout(getContext());
        addView(topLayout, defParams);

        // Decodes the line image and repeats it horizontally so it spans the full bar width on any
        // screen.
        Drawable topBg = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.line));
        ((BitmapDrawable)topBg).setTileModeX(Shader.TileMode.REPEAT);
        topLayout.setBackgroundDrawable(topBg);

        //返回按钮
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        backButton = new ImageButton(getContext(), R.drawable.main_topbar_back_out, R.drawable.main_topbar_back_over);
        topLayout.addView(backButton, params);
        // Shares noDoubleClickListener with the three tab buttons; the listener tells them apart
        // by object identity.
        backButton.setOnClickListener(noDoubleClickListener);

        //标题
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        TextView titleLabel = new TextView(getContext());
        topLayout.addView(titleLabel, params);
        titleLabel.setTextColor(Color.WHITE);
        titleLabel.setTextSize(19);
        titleLabel.setText("精彩推荐");

        //选项卡
        defParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tabLayout = new LinearLayout(getContext());
        addView(tabLayout, defParams);              //选项卡
        tabLayout.setOrientation(HORIZONTAL);
        tabLayout.setBackgroundResource(R.drawable.rmd_menubg);
        // Hidden until loading succeeds; each tab button is also hidden on its own, so only tabs
        // with data appear.
        tabLayout.setVisibility(GONE);

        //推荐
        defParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Equal weights split the row among the visible buttons; GONE buttons take no space, so
        // two visible tabs get half each.
        defParams.weight = 1;
        // The 1 px right margin separates the left and middle tabs; the last tab gets none.
        defParams.rightMargin = Utils.getRealPixel(1);
        recommendButton = new Button(getContext());
        tabLayout.addView(recommendButton, defParams);
        recommendButton.setText("推荐");
        recommendButton.setTextColor(0xff1c1512);
        recommendButton.setTextSize(16);
        recommendButton.setGravity(Gravity.CENTER);
        // Starts with the hover background so that, when key "1" exists, it looks selected without
        // a highlightTab call.
        recommendButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.recom_btn_left_hover));
        recommendButton.setOnClickListener(noDoubleClickListener);
        recommendButton.setVisibility(GONE);

        //推荐平台
        defParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        defParams.weight = 1;
        defParams.rightMargin = Utils.getRealPixel(1);
        platformButton = new Button(getContext());
        tabLayout.addView(platformButton, defParams);
        platformButton.setText("推荐平台");
        platformButton.setTextColor(0xff1c1512);
        platformButton.setTextSize(16);
        platformButton.setGravity(Gravity.CENTER);
        platformButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.recom_btn_mid));
        platformButton.setOnClickListener(noDoubleClickListener);
        platformButton.setVisibility(GONE);

        //精品
        defParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        defParams.weight = 1;
        featuredButton = new Button(getContext());
        tabLayout.addView(featuredButton, defParams);
        featuredButton.setText("精品");
        featuredButton.setTextColor(0xff1c1512);
        featuredButton.setTextSize(16);
        featuredButton.setGravity(Gravity.CENTER);
        featuredButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.recom_btn_right));
        featuredButton.setOnClickListener(noDoubleClickListener);
        featuredButton.setVisibility(GONE);

        //广告
        defParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,Utils.getScreenWidth()*300/720);
        adContainer = new RelativeLayout(getContext());
        // Stays hidden until adCallBack is told an ad is visible.
        adContainer.setVisibility(View.GONE);
        addView(adContainer,defParams);

        //列表
        defParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // With MATCH_PARENT height in the vertical layout, the list fills the space left below the
        // ad container.
        listView = new ListView(getContext());
        addView(listView, defParams);
        listView.setDivider(null);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setSelector(android.R.color.transparent);
        listView.setVerticalScrollBarEnabled(false);
        listView.setCacheColorHint(0);
        listView.setOnItemClickListener(itemClickListener);
        listAdapter = new ListViewAdapter();
        listView.setAdapter(listAdapter);

        //加载对话框
        loadingDialog = new ProgressDialog(getContext());
        // Shown here and dismissed by the posted result handler in loadAppSets, whether or not
        // loading succeeded.
        loadingDialog.setMessage("正在载入数据...");
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.show();

        // Runs last so adContainer already exists when the ad bar calls back synchronously from
        // its setup.
        loadBottomAdv();
    }

    //底部广告栏的接口
    public interface AdViewCallBack {
        /**
         * Implemented by adCallBack and handed to BottomAdvBar, which calls it with true after
         * showing a cached ad and with false when none is available.
         */
        void setAdVisible(boolean isVisible);
    }

    public AdViewCallBack adCallBack = new AdViewCallBack() {
        @Override
        public void setAdVisible(boolean isVisible) {
            // After the false branch nulls bottomAdvBar, this check turns every later call into a
            // no-op.
            if (bottomAdvBar != null) {
                if (isVisible) {
                    if (adContainer != null) {
                        // The ad bar is attached into the container only on this path, so it is
                        // never added to the page when there is no ad.
                        adContainer.addView(bottomAdvBar);
                        adContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    adContainer.setVisibility(View.GONE);
                    // Dropping both references releases the hidden container and the ad bar.
                    adContainer = null;
                    bottomAdvBar = null;
                }
            }
        }
    };

    /**
     * The callback is registered before setup because setup reports visibility immediately through
     * it.
     */
    public void loadBottomAdv(){
        bottomAdvBar =  new BottomAdvBar(getContext());
        bottomAdvBar.setOnCallBackListener(adCallBack);
        bottomAdvBar.setup();
    }

    //鼠标或者手指点击事件
    private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
        // Repeated taps are filtered first; the clicked view is then compared with each button in
        // turn.
        @Override
        public void onNoDoubleClick(View view) {
            if (view == backButton) {
                // Back goes through the activity's back handling rather than closing the page
                // directly.
                MainActivity.instance.onBackPressed();
            } else if (view == recommendButton) {
                highlightTab(recommendButton);  //设置选项卡
                //刷新列表
                if (appSetsMap != null && !appSetsMap.isEmpty()) {
                    // If the key is missing, get returns null and setItems(null) makes getCount
                    // return 0, so the list shows empty.
                    listAdapter.setItems(appSetsMap.get("1"));
                    listAdapter.notifyDataSetChanged();
                }
            } else if (view == platformButton) {
                highlightTab(platformButton);
                //刷新列表
                if (appSetsMap != null && !appSetsMap.isEmpty()) {
                    listAdapter.setItems(appSetsMap.get("2"));
                    listAdapter.notifyDataSetChanged();
                }
            } else if (view == featuredButton) {
                highlightTab(featuredButton);
                //刷新列表
                if (appSetsMap != null && !appSetsMap.isEmpty()) {
                    listAdapter.setItems(appSetsMap.get("3"));
                    listAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    //点击监听
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only rows backed by an AppItemInfo1 with a non-empty download URL open the dialog;
            // other taps are ignored.
            Adapter adapter = parent.getAdapter();
            if (adapter instanceof ListViewAdapter) {
                Object obj = ((ListViewAdapter)adapter).getItem(position);
                if (obj != null && obj instanceof AppItemInfo1) {
                    String downloadUrl = ((AppItemInfo1)obj).getDownloadUrl();
                    String appName = ((AppItemInfo1)obj).getName();
                    if (!TextUtils.isEmpty(downloadUrl)) {
                        showDownloadDialog(downloadUrl, appName);
                    }
                }
            }
        }
    };

    //图片加载器
    private DisplayImageOptions imageOptions = null;
    private ImageLoader imageLoader = null;


    private void highlightTab(View view) {
        // All three buttons are reset to their normal backgrounds first, then the hover version
        // goes on the given one; any other view leaves all three normal.
        recommendButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.recom_btn_left));
        platformButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.recom_btn_mid));
        featuredButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.recom_btn_right));
        if (view == recommendButton) {
            recommendButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.recom_btn_left_hover));
        } else if (view == platformButton) {
            platformButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.recom_btn_mid_hover));
        } else if (view == featuredButton) {
            featuredButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.recom_btn_right_hover));
        }
    }

    /**
     * 下载
     * @param url，下载地址
     * @param downloadingWord，下载软件名称
     */
    private void showDownloadDialog(final String url, String downloadingWord) {
        AlertDialog dialog = new AlertDialog(getContext());
        dialog.setTitleText("免费下载");
        dialog.setMessageText("是否下载\"" + downloadingWord + "\"到手机?");
        dialog.addButton("取消", null);
        dialog.addButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming hands the URL to whichever app handles ACTION_VIEW for it, such as a
                // browser or store.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // When no app can handle the URL, the exception is printed and nothing else
                    // happens.
                    ex.printStackTrace();
                }
            }
        });
        dialog.show();
    }

    /**
     * Fills imageLoader and imageOptions, which getView passes to every row. The same default icon
     * covers loading, failure and empty URL, and RGB_565 stores 2 bytes per pixel instead of 4.
     */
    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(getContext().getResources().getDrawable(R.drawable.recom_default_icon))
                .showImageForEmptyUri(getContext().getResources().getDrawable(R.drawable.recom_default_icon))
                .showImageOnLoading(getContext().getResources().getDrawable(R.drawable.recom_default_icon))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();
    }

    //列表Adapter
    private class ListViewAdapter extends BaseAdapter {
        /**
         * setItems only swaps the reference, so callers must call notifyDataSetChanged afterwards,
         * as every caller here does.
         */
        private ArrayList<AppItemInfo1> items = null;

        public ListViewAdapter() {

        }

        public void setItems(ArrayList<AppItemInfo1> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            if (items != null) {
                return items.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // Expects items to be set and position to be below its size; the list only asks for
            // positions under getCount.
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View retView;
            // Recycled rows are reused and a new AppItemLayout is made only when none is given;
            // the cast below relies on every row being an AppItemLayout.
            if (convertView == null) {
                convertView = new AppItemLayout(getContext());
            }
            retView = convertView;
            if (position < items.size()) {
                AppItemLayout itemLayout = (AppItemLayout) retView;
                AppItemInfo1 info = items.get(position);
                itemLayout.bindData(info, imageLoader, imageOptions);
            }

            return retView;
        }
    }


    @Override
    public boolean handleBack() {
        // Always returns false; the page does no back handling of its own.
        return false;
    }

    @Override
    public void onRestore() {

    }

    @Override
    public void onClose() {
        // Pairs with onPageStart in the constructor to close the page's statistics session.
        ThirdStatistics.onPageEnd(context,"精彩推荐首页");
    }

    @Override
    public boolean onActivityStarted() {
        return false;
    }

    @Override
    public boolean onActivityResumed() {
        // Same report as in the constructor, repeated on every resume.
        String ids = LoginBiz.getInstalledBeautyAppIds(getContext() , "cn.garmevio.jane") ;
        UserIntegralManager.getInstance(getContext()).incomeByActionId(ids);
        return false;
    }

    @Override
    public boolean onActivityPaused() {
        return false;
    }

    @Override
    public boolean onActivityStopped() {
        return false;
    }

    @Override
    public boolean onActivityDestroyed() {
        return false;
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
}
