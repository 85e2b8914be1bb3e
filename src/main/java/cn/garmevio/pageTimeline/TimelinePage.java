/*
 * Builds the personal timeline screen entirely in code. It has a cover header with avatar,
 * nickname and credits, a title bar whose cover-sliced background fades in on scroll, a calendar
 * pinned over the scroll content, and a pull-to-refresh list or an empty state. Data flows from
 * TimelineLoader's cache and then TimelineReq: getTimelineData fetches the month's dated entries,
 * applyTimeData marks them on the calendar and picks the selected date, and requestTimeline loads
 * that date's items for bindTimelineList. setPageData must run before anything else, because it
 * creates every view the other methods touch. onClose releases the bitmaps, EventBus registration,
 * user-info listeners and pending main-thread runnables.
 */
package cn.garmevio.pageTimeline;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.DraftBox.DraftBoxData;
import cn.garmevio.EventBusEvent.UserInfoChangeEvent;
import cn.garmevio.api.listener.ReqListener;
import cn.garmevio.api.timeline.TimelineReq;
import cn.garmevio.api.timeline.info.TimeDataInfo;
import cn.garmevio.api.timeline.info.TimeDataInfos;
import cn.garmevio.api.timeline.info.TimelineInfo;
import cn.garmevio.api.timeline.info.TimelineInfos;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.config.Configure;
import cn.garmevio.config.ImageLoaderConfig;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.image.filter;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.login2.LoginBiz;
import cn.garmevio.login2.entity.UserInfo;
import cn.garmevio.myShare.MissionGuideDot;
import cn.garmevio.myShare.ShareManager2;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.pageTimeline.adapter.TLAdapter;
import cn.garmevio.pageTimeline.calendar.CalendarHelper;
import cn.garmevio.pageTimeline.calendar.CalendarTableLayout;
import cn.garmevio.pageTimeline.calendar.item.DateItem;
import cn.garmevio.pageTimeline.pulltorefresh.PullToRefreshLayout;
import cn.garmevio.pageTimeline.pulltorefresh.PullableListView;
import cn.garmevio.pageTimeline.tlscroll.TLScrollView;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.userCenterPage.AreaList;
import cn.garmevio.userCenterPage.EditHeadIconImgPage;
import cn.garmevio.userCenterPage.IntegralEvent;
import cn.garmevio.userCenterPage.OnBackClickListener;
import cn.garmevio.userCenterPage.UserInfoLoader;
import cn.garmevio.userCenterPage.UserInfoManager;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.CalendarUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.ScreenCutUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.RoundedImageView;
import cn.garmevio.widget.UIAlertViewDialogV2;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.Callback;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

/**
 * The page is both the scroll listener of its own TLScrollView and an IPage, so the page framework
 * drives it through handleBack, onClose and the onActivity* hooks below.
 */
public class TimelinePage extends RelativeLayout implements TLScrollView.ScrollYChangeListener, IPage {
    /**
     * Static, so the value outlives this page. It is set from the first entry of a successful
     * timeline response, but only while TongJi.enabled is true, and that same branch turns the
     * flag off.
     */
    public static String uploadedTimelineId = "";

    private RelativeLayout coverContainer;
    private PersonalCoverImg coverImage;
    private RoundedImageView avatarImage;
    private TextView nickNameText;
    private RelativeLayout userInfoLayout;
    private LinearLayout creditLayout;
    private TextView creditText;
    private TLScrollView scrollView;

    private int titleBarHeight = Utils.dip2px(45.0F);
    /**
     * Besides sizing the cover image, coverHeight fixes maxScrollY as coverHeight minus
     * titleBarHeight. For example, 180 dp minus 45 dp gives 135 dp of scrolling before the header
     * is fully covered.
     */
    private int coverHeight = Utils.dip2px(180.0F);
    private int avatarHeight = Utils.dip2px(52.0F);
    private int avatarWidth = Utils.dip2px(52.0F);
    private int defaultOffset = Utils.getRealPixel(120);

    private CalendarTableLayout calendarTable;
    // 日历显示模式（32773/32774），由日历控件回调更新
    private int calendarMode = 32773;

    private RelativeLayout draftCountBadge;
    private TextView draftCountText;
    private RelativeLayout listContainer;
    private RelativeLayout emptyContainer;
    private RelativeLayout loadingLayout;
    private TextView emptyHintText;
    private RelativeLayout emptyIconLayout;
    private ImageView loadingIcon;
    private ImageView moreRedDot;
    /**
     * Scroll distance over which the header collapses. It is set in initViews and is the divisor
     * for both fades, the calendar's minimum translation, and the snap target used by the touch
     * listener and the mode callback.
     */
    private int maxScrollY;
    private RelativeLayout titleBar;
    private PullToRefreshLayout pullToRefreshLayout;
    private TLAdapter adapter;
    private PullableListView listView;
    private RelativeLayout createButton;
    // 图片选择的目标类型（头像或封面）
    private int pendingPickTarget = -1;
    // 分享图片路径
    private String imagePath;
    private ShareDialog shareDialog;
    private ImageButton backButton;
    private LinearLayout moreButton;
    private RelativeLayout draftsButton;
    /**
     * Built by CalendarHelper.buildMonthWithMarks in applyTimeData, with dateItems as the week
     * picked from it. Both are still null when initViews first hands them to the calendar.
     */
    private Map<Integer, List<DateItem>> dateItemMap;
    private List<DateItem> dateItems;

    private ImageLoader imageLoader;
    private String userKey;
    private String userSecret;

    /**
     * The constructor only reads credentials and the current year and month. No child views exist
     * until setPageData calls initViews, so the view-based methods must not run before that.
     */
    public TimelinePage(Context context) {
        super(context);

        this.context = context;
        ThirdStatistics.onPageStart(this.context, "Timeline首页");

        // These credentials go with every timeline request. refreshUserInfo replaces them with the
        // cached user's id and token when that id is non-empty.
        userKey = Configure.getPocoUid2();
        userSecret = Configure.getPocoAccessToken();

        // In a freshly constructed page the field is always null, so this always takes the shared
        // ImageLoader singleton.
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
        }
        initDate();
    }

    /**
     * Stores the optional share image path and builds the whole view tree. This must happen
     * exactly once, because initViews adds every child and registers the page with EventBus.
     */
    public void setPageData(String imagePath) {
        this.imagePath = imagePath;
        initViews();
    }

    private TimelineLoader timelineLoader;
    private int year, month;

    /**
     * 初始化时间数据
     */
    private void initDate() {
        // year and month choose the month the calendar shows and the month-end date sent by
        // getTimelineData. The calendar's year/month callback overwrites both.
        year = CalendarUtils.getYear();
        month = CalendarUtils.getMonth();
    }

    private void initViews() {
        // The cached user is read before any view is built so that loadData, at the end of this
        // method, can show name, credit and images at once.
        userInfo = UserInfoManager.getUserInfo();
        timelineLoader = TimelineLoader.getInstance();

        coverContainer = new RelativeLayout(context);
        // The ids set here and below only need to be distinct within their RelativeLayout parents,
        // because rules such as BELOW, ALIGN_RIGHT and RIGHT_OF refer to them.
        coverContainer.setId(11);
        /* 封面容器 */
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_TOP);
        addView(coverContainer, params);
        /* 定义封面图片 */
        coverImage = new PersonalCoverImg(context);
        // The cover starts on the bundled default image; refreshUserInfo or the image loader
        // replaces it later.
        coverImage.setId(1);
        params = new LayoutParams(LayoutParams.MATCH_PARENT, coverHeight);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverImage.setImageResource(R.drawable.portfolio_cover);
        coverContainer.addView(coverImage, params);
        /* 封面拉伸图标 */
        ImageView stretchImg = new ImageView(context);
        stretchImg.setImageResource(R.drawable.timeline_stretch_icon);
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.dip2px(38.0F));
        params.addRule(ALIGN_BOTTOM, coverImage.getId());
        params.setMargins(Utils.dip2px(39.0F), 0, 0, 0);
        coverContainer.addView(stretchImg, params);

        /* 顶部工具栏容器 */
        titleBar = new RelativeLayout(context);
        // The title bar is added after the cover container, so it is drawn over it. It starts with
        // a transparent color background, whose alpha onScrollYChanged adjusts until
        // setCalendarBackGround gives it a cover slice.
        titleBar.setId(2);
        params = new LayoutParams(LayoutParams.MATCH_PARENT, titleBarHeight);
        params.addRule(ALIGN_PARENT_TOP);
        addView(titleBar, params);
        titleBar.setBackgroundColor(Color.TRANSPARENT);
        // 返回按钮
        backButton = new ImageButton(context);
        // The back button takes a fixed width and the height of its content, centred vertically in
        // the bar.
        params = new LayoutParams(Utils.getRealPixel(139), LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_LEFT);
        params.addRule(CENTER_VERTICAL);
        backButton.setImageResource(R.drawable.timeline_back);
        backButton.setOnClickListener(clickListener);
        backButton.setBackgroundColor(Color.TRANSPARENT);
        titleBar.addView(backButton, params);
        // 更多菜单
        moreButton = new LinearLayout(context);
        // The literal id 3 is also used by the red-dot rules below, so the two must change
        // together.
        moreButton.setId(3);
        params = new LayoutParams(Utils.getRealPixel(51), Utils.getRealPixel(51));
        params.addRule(ALIGN_PARENT_RIGHT);
        params.addRule(CENTER_VERTICAL);
        params.setMargins(Utils.dip2px(10.0F), 0, Utils.dip2px(12.0F), 0);
        moreButton.setGravity(Gravity.CENTER);
        moreButton.setBackgroundResource(R.drawable.timeline_more_bg_shape);
        moreButton.setOnTouchListener(touchListener);
        moreButton.setOnClickListener(clickListener);
        titleBar.addView(moreButton, params);
        ImageView moreButtonIcon = new ImageView(context);
        moreButtonIcon.setImageResource(R.drawable.timeline_more_icon);
        LinearLayout.LayoutParams params_1 = new LinearLayout.LayoutParams(Utils.getRealPixel(24), Utils.getRealPixel(24));
        moreButton.addView(moreButtonIcon, params_1);
        // 红点
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Pins the red dot to the top-right corner of the more button by referring to id 3
        // directly, not through moreButton.getId().
        params.addRule(ALIGN_RIGHT, 3);
        params.addRule(ALIGN_TOP, 3);
        moreRedDot = new ImageView(context);
        titleBar.addView(moreRedDot, params);
        moreRedDot.setImageResource(R.drawable.guide_red_dot);
        // The dot shows only while MissionGuideDot reports its second dot as set. A click on the
        // more button clears the guide flags, but the dot's visibility is set only here.
        moreRedDot.setVisibility(new MissionGuideDot(context).isSecondDotSet() ? VISIBLE : GONE);
        // 草稿箱按钮
        draftsButton = new RelativeLayout(context);
        // The drafts button sits left of the more button through the LEFT_OF rule on moreButton's
        // id.
        draftsButton.setId(4);
        draftsButton.setBackgroundResource(R.drawable.timeline_drafts_bg_shape);
        params = new LayoutParams(Utils.getRealPixel(139), Utils.getRealPixel(51));
        params.addRule(LEFT_OF, moreButton.getId());
        params.addRule(CENTER_VERTICAL);
        draftsButton.setOnClickListener(clickListener);
        draftsButton.setOnTouchListener(touchListener);
        titleBar.addView(draftsButton, params);

        ImageView draftsIcon = new ImageView(context);
        draftsIcon.setId(102);
        draftsIcon.setImageResource(R.drawable.timeline_drafts_icon);
        RelativeLayout.LayoutParams draftParams = new RelativeLayout.LayoutParams(Utils.getRealPixel(24), Utils.getRealPixel(24));
        draftParams.leftMargin = Utils.getRealPixel(22);
        draftParams.rightMargin = Utils.getRealPixel(10);
        draftParams.addRule(CENTER_VERTICAL);
        draftsButton.addView(draftsIcon, draftParams);
        /* 草稿箱数量 */
        draftCountBadge = new RelativeLayout(context);
        // The badge sits on the icon's upper edge. updateDraftCount hides it when the draft list
        // is empty.
        RelativeLayout.LayoutParams draftCountParams = new RelativeLayout.LayoutParams(Utils.getRealPixel(20), Utils.getRealPixel(20));
        draftCountBadge.setBackgroundResource(R.drawable.timeline_drafts_count_bg);
        draftCountParams.addRule(ALIGN_PARENT_TOP);
        draftCountParams.addRule(ALIGN_PARENT_LEFT);
        draftCountParams.leftMargin = Utils.getRealPixel(35);
        draftCountParams.topMargin = Utils.getRealPixel(6);
        draftsButton.addView(draftCountBadge, draftCountParams);

        draftCountText = new TextView(context);
        draftCountText.setTextColor(Color.WHITE);
        draftCountText.setTextSize(Utils.getRealPixel(4));
        RelativeLayout.LayoutParams draftsCountParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        draftsCountParams.addRule(CENTER_IN_PARENT);
        draftCountBadge.addView(draftCountText, draftsCountParams);

        TextView draftsEntry = new TextView(context);
        draftsEntry.setGravity(Gravity.CENTER);
        draftsEntry.setText("草稿箱");
        draftsEntry.setTextColor(Color.WHITE);
        draftsEntry.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        RelativeLayout.LayoutParams draftsEntryParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        draftsEntryParams.addRule(RIGHT_OF, draftsIcon.getId());
        draftsEntryParams.addRule(CENTER_VERTICAL);
        draftsButton.addView(draftsEntry, draftsEntryParams);

        // This call must come after the badge and its text view exist, because updateDraftCount
        // writes to both.
        updateDraftCount();

        /* 滚动容器-应该包含整个滚动视图的内容 */
        scrollView = new TLScrollView(context);
        // The scroll view fills the space below the title bar. Its Y changes feed
        // onScrollYChanged, and the shared touchListener schedules snap-back scrolls when a finger
        // lifts.
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, titleBar.getId());
        scrollView.setScrollYChangeListener(this);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalFadingEdgeEnabled(false);
        scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
        scrollView.setOnTouchListener(touchListener);
        addView(scrollView, params);

        // A FrameLayout is used so the calendar, added to it last, overlays the user info and list
        // content. onScrollYChanged then moves the calendar only through translationY.
        FrameLayout scrollViewContent = new FrameLayout(context);
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        scrollView.addView(scrollViewContent, scrollParams);

        RelativeLayout allContent = new RelativeLayout(context);
        scrollViewContent.addView(allContent, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        /* 个人信息布局 */
        userInfoLayout = new RelativeLayout(context);
        // A click on the user info area opens the change-cover dialog in clickListener.
        userInfoLayout.setId(21);
        userInfoLayout.setOnClickListener(clickListener);
        // The user info block is exactly maxScrollY tall. Scrolling by maxScrollY therefore slides
        // it fully under the title bar, and the list below begins where the calendar then sits.
        maxScrollY = coverHeight - titleBarHeight;
        RelativeLayout.LayoutParams userInfoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, maxScrollY);
        allContent.addView(userInfoLayout, userInfoParams);

        /* 定义用户头像 */
        avatarImage = new RoundedImageView(context);
        // The avatar is a bordered oval anchored to the bottom of the info block. Its click opens
        // the user material page.
        params = new LayoutParams(avatarWidth, avatarHeight);
        params.setMargins(Utils.dip2px(17.0F), 0, 0, Utils.dip2px(49.0F));
        params.addRule(ALIGN_PARENT_BOTTOM);
        avatarImage.setId(5);
        avatarImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatarImage.setOval(true);
        avatarImage.setBorderWidth(3.0F);
        avatarImage.setBorderColor(Color.argb(153, 255, 255, 255));
        avatarImage.setImageResource(R.drawable.login_user_default_pic);
        avatarImage.setOnClickListener(clickListener);
        userInfoLayout.addView(avatarImage, params);

        /* 定义昵称 */
        nickNameText = new TextView(context);
        nickNameText.setId(6);
        nickNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        nickNameText.setTextColor(Color.WHITE);
        nickNameText.setSingleLine();
        nickNameText.setGravity(Gravity.CENTER);
        nickNameText.getPaint().setFakeBoldText(true);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.setMargins(Utils.dip2px(55.0F), 0, 0, Utils.dip2px(11.0F));
        userInfoLayout.addView(nickNameText, params);

        /* 定义积分布局 */
        creditLayout = new LinearLayout(context);
        creditLayout.setOrientation(LinearLayout.HORIZONTAL);
        creditLayout.setGravity(Gravity.CENTER);
        creditLayout.setOnClickListener(clickListener);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(Utils.dip2px(27.0F), 0, 0, 0);
        params.addRule(ALIGN_BOTTOM, nickNameText.getId());
        params.addRule(RIGHT_OF, nickNameText.getId());
        userInfoLayout.addView(creditLayout, params);
        ImageView integralIcon = new ImageView(context);
        integralIcon.setImageResource(R.drawable.timeline_credit_icon);
        LinearLayout.LayoutParams params_2 = new LinearLayout.LayoutParams(Utils.getRealPixel(24), Utils.getRealPixel(24));
        params_2.rightMargin = Utils.dip2px(5.0F);
        creditLayout.addView(integralIcon, params_2);
        creditText = new TextView(context);
        creditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        creditText.setTextColor(Color.WHITE);
        creditText.setSingleLine();
        creditText.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams creditParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        creditLayout.addView(creditText, creditParams);

        // 日历及时间线条目父布局
        listContainer = new RelativeLayout(context);
        // The top padding leaves room for the calendar that overlays the list's top edge.
        // onModelChanged replaces this padding whenever the calendar mode changes.
        listContainer.setBackgroundColor(0xffEFE7E0);
        RelativeLayout.LayoutParams listContainerLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        listContainerLP.addRule(RelativeLayout.BELOW, userInfoLayout.getId());
        listContainer.setPadding(0, Utils.getRealPixel(150 - 55), 0, 0);
        allContent.addView(listContainer, listContainerLP);

        // 空状态容器
        emptyContainer = new RelativeLayout(context);
        // The empty container is the screen height minus the title bar, so the scroll view can
        // still scroll and snap when there are no entries.
        RelativeLayout.LayoutParams listLP = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getScreenH() - titleBarHeight);
        listContainer.addView(emptyContainer, listLP);

        emptyHintText = new TextView(context);
        emptyHintText.setVisibility(View.GONE);
        // 提示语
        emptyHintText.setId(22);
        emptyHintText.setText("生活每一件小事都值得被记录!");
        emptyHintText.setTextSize(15);
        emptyHintText.setTextColor(0xff6d6865);
        emptyHintText.setPadding(0, Utils.getRealPixel(200), 0, 0);
        RelativeLayout.LayoutParams emptyTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        emptyTextParams.addRule(CENTER_HORIZONTAL);
        emptyTextParams.setMargins(0, 0, 0, Utils.getRealPixel(74));
        emptyContainer.addView(emptyHintText, emptyTextParams);
        // 空状态下的创建作品按钮
        emptyIconLayout = new RelativeLayout(context);
        emptyIconLayout.setVisibility(View.GONE);
        emptyIconLayout.setOnTouchListener(touchListener);
        emptyIconLayout.setOnClickListener(clickListener);
        emptyIconLayout.setBackgroundResource(R.drawable.timeline_empty_bg);
        RelativeLayout.LayoutParams emptyIconParams = new LayoutParams(Utils.getRealPixel(162), Utils.getRealPixel(162));
        emptyIconParams.addRule(BELOW, emptyHintText.getId());
        emptyIconParams.addRule(CENTER_HORIZONTAL);
        emptyContainer.addView(emptyIconLayout, emptyIconParams);

        ImageView emptyIcon = new ImageView(context);
        emptyIcon.setImageResource(R.drawable.timeline_empty_icon);
        RelativeLayout.LayoutParams emptyIconiconParams = new LayoutParams(Utils.getRealPixel(54), Utils.getRealPixel(54));
        emptyIconiconParams.addRule(CENTER_IN_PARENT);
        emptyIconLayout.addView(emptyIcon, emptyIconiconParams);

        // This loading row is shown only by showLoading while a reset request is running, and
        // hidden again by hideLoading.
        loadingLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams loadingLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(90));
        loadingLayoutParams.addRule(ALIGN_PARENT_TOP);
        loadingLayoutParams.setMargins(0, 0, 0, 0);
        loadingLayout.setVisibility(View.GONE);
        emptyContainer.addView(loadingLayout, loadingLayoutParams);

        loadingIcon = new ImageView(context);
        loadingIcon.setImageResource(R.drawable.timeline_loading_icon);
        RelativeLayout.LayoutParams loadingIconParams = new LayoutParams(Utils.getRealPixel(36), Utils.getRealPixel(36));
        loadingIconParams.addRule(CENTER_HORIZONTAL);
        loadingIconParams.addRule(ALIGN_PARENT_BOTTOM);
        loadingLayout.addView(loadingIcon, loadingIconParams);

        // 时间线列表及下拉刷新布局
        listView = new PullableListView(context);
        // The list's dividers are cleared here, but setDividerHeight then sets a height that
        // setListViewHeight also counts in its total.
        listView.setDivider(null);
        listView.setVerticalScrollBarEnabled(false);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setDividerHeight(Utils.getRealPixel(24));
        // Pull-down and load-more gestures from this layout go to refreshListener. Each of its
        // branches eventually calls refreshFinish or loadMoreFinish.
        pullToRefreshLayout = new PullToRefreshLayout(context);
        pullToRefreshLayout.setVisibility(View.VISIBLE);
        pullToRefreshLayout.setPullableView(listView);
        RelativeLayout.LayoutParams pullToRefreshLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        pullToRefreshLayout.setOnRefreshListener(refreshListener);
        listContainer.addView(pullToRefreshLayout, pullToRefreshLayoutParams);

        /* 定义日历 */
        calendarTable = new CalendarTableLayout(context, year, month, calendarMode);
        // The calendar is constructed with the current year, month and mode. It is added last to
        // the FrameLayout so it stacks above the content.
        FrameLayout.LayoutParams calendarParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // On the first call both lists are null, because applyTimeData has not yet run. Later
        // calls come from applyTimeData.
        calendarTable.setData(dateItems, dateItemMap);
        scrollViewContent.addView(calendarTable, calendarParams);
        // The calendar reports month changes, mode changes and date taps. Only a date tap sends a
        // new request from here.
        calendarTable.setYearMonthClickListener(new CalendarTableLayout.YearMonthClickListener() {
            @Override
            public void onYearMonthChanged(int year, int month) {
                // After storing the new year and month, applyTimeData runs with ignoreLoadData
                // true. It only rebuilds the calendar marks from the timeDataList already held,
                // because no new request is made here.
                TimelinePage.this.year = year;
                TimelinePage.this.month = month;

                //更新日期
                applyTimeData(timeDataList, true, false);
            }

            @Override
            public void onModelChanged(int model) {
                // The last reported mode is stored because onInterceptTouch and the touch listener
                // branch on it.
                calendarMode = model;
                // In mode 32774 the header is scrolled fully away. The padding of the empty hint
                // or the list then moves below the calendar plus maxScrollY.
                if (model == 32774) {
                    if (scrollView.getScrollY() < maxScrollY) {
                        scrollView.smoothScrollTo(0, maxScrollY);
                    }
                    if (emptyContainer.getVisibility() == View.VISIBLE) {
                        emptyHintText.setPadding(0, Utils.dip2px(90.0F) + maxScrollY, 0, 0);
                    } else {
                        listContainer.setPadding(0, Utils.dip2px(50.0F) + maxScrollY, 0, 0);
                    }
                } else if (model == 32773) {
                    // In mode 32773 the empty state always returns to the top. With a list, the
                    // page returns to the top only if it has not scrolled past the header; either
                    // way the list padding is reset to 60 dp.
                    if (emptyContainer.getVisibility() == View.VISIBLE) {
                        scrollView.smoothScrollTo(0, 0);
                        emptyHintText.setPadding(0, Utils.dip2px(90.0F), 0, 0);
                    } else {
                        if (scrollView.getScrollY() <= maxScrollY)
                            scrollView.smoothScrollTo(0, 0);
                        listContainer.setPadding(0, Utils.dip2px(60.0F), 0, 0);
                    }
                }
            }

            @Override
            public void onDateItemClick(DateItem item) {
                // Taps on hidden items and on the already selected date do nothing. This check
                // expects currentTimeData to be non-null when a visible item is tapped.
                if (item.isVisible() && !currentTimeData.getTimeline().equals(item.getText())) {
                    currentTimeData = TimelineHelper.findTimeDataInfo(item.getText(), timeDataList);
                    requestTimeline(currentTimeData, N_TIMELINE_RESET, POSITION_NEXT, null);
                    // Both paging flags are re-enabled because the selected date starts a fresh
                    // list. The page is then scrolled so the header is out of view.
                    canLoadNewer = true;
                    canLoadOlder = true;
                    scrollView.smoothScrollTo(0, maxScrollY);
                }
            }
        });

        // Applies the starting calendar translation, title-bar alpha and header alpha before any
        // scroll event arrives.
        onScrollYChanged(0);

        // A floating create button shown only in list state. It shares its click target with the
        // empty-state icon.
        createButton = new RelativeLayout(context);
        createButton.setOnClickListener(clickListener);
        createButton.setOnTouchListener(touchListener);
        createButton.setBackgroundResource(R.drawable.timeline_empty_bg);
        createButton.setVisibility(View.GONE);
        params = new LayoutParams(Utils.dip2px(63.0F), Utils.dip2px(63.0F));
        params.addRule(ALIGN_PARENT_RIGHT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.setMargins(0, 0, Utils.dip2px(15.0F), Utils.dip2px(15.0F));
        addView(createButton, params);
        ImageView createIcon = new ImageView(context);
        createIcon.setImageResource(R.drawable.timeline_empty_icon);
        RelativeLayout.LayoutParams createIconParams = new LayoutParams(Utils.dip2px(22.0F), Utils.dip2px(22.0F));
        createIconParams.addRule(CENTER_IN_PARENT);
        createButton.addView(createIcon, createIconParams);

        // 分享弹框
        if (!TimelineHelper.dismissedFlag && imagePath != null && !TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
            // Reached only when TimelineHelper.dismissedFlag is false and the path names an
            // existing file. The share manager is kept so onActivityResult_2 can forward results
            // to it.
            if (shareDialog == null) {
                shareManager = new ShareManager2(context);
                shareDialog = new ShareDialog(context, null, imagePath, shareManager);
                shareDialog.show();
            }
        }

        // Data loading starts only after every view exists. The EventBus registration that follows
        // has sticky subscriptions, so the latest posted IntegralEvent and UserInfoChangeEvent
        // arrive right away on this thread.
        loadData();
        //注册到事件中心
        EventBus.getDefault().register(this);
        ThirdStatistics.onPageStart(context, "个人信息首页");
    }

    /**
     * 封面及从中裁剪出的背景位图
     */
    private Bitmap blurredCoverBitmap, listBackgroundBitmap, titleBarBitmap;

    /**
     * blurredCoverBitmap is the tinted full cover, titleBarBitmap its top titleBarHeight rows, and
     * listBackgroundBitmap the remaining rows. setCalendarBackGround produces all three and
     * onClose recycles them.
     */
    @Override
    public void onScrollYChanged(int scrollY) {

        // The calendar's translation never drops below maxScrollY. Its on-screen top is
        // translation minus scrollY, so it rides up with the content until scrollY reaches
        // maxScrollY and then stays just under the title bar. With maxScrollY 270 px: scrollY 100
        // puts it at 170 px, and scrollY 400 keeps it at 0.
        int titleBarTranslationDistance = Math.max(maxScrollY, scrollY);
        calendarTable.setTranslationY(titleBarTranslationDistance);

        Log.d(TAG, "scrollY = " + scrollY);
        // 透明度渐变
        double alpha = ((255.0 / maxScrollY) * scrollY);
        if (alpha > 255)
            alpha = 255;
        if (titleBar != null) {
            if (titleBar.getVisibility() != View.VISIBLE) titleBar.setVisibility(View.VISIBLE);
            // getBackground is never null here, because initViews gives the bar a color background
            // before the first call and setCalendarBackGround later replaces it with a bitmap
            // drawable.
            titleBar.getBackground().setAlpha((int) alpha);
        }

        float alphaStart = 1.5f;
        // The header fades 1.5 times faster than the scroll. With maxScrollY 270 px, scrollY 90
        // gives 0.5 and scrollY 180 gives 0. The value is clamped only from above.
        float userInfoLayoutAlpha = 1f - alphaStart * scrollY / maxScrollY;
        if (userInfoLayoutAlpha > 1) userInfoLayoutAlpha = 1;
        if (userInfoLayout != null)
            userInfoLayout.setAlpha(userInfoLayoutAlpha);
    }

    /**
     * When the list is visible and the calendar is in mode 32774, an intercepted touch switches
     * the calendar back to mode 32773 and redraws it.
     */
    @Override
    public void onInterceptTouch() {
        if (emptyContainer.getVisibility() == View.GONE && calendarMode == 32774) {
            calendarTable.setModel(32773);
            calendarTable.invalidate();
        }
    }

    /**
     * 更新草稿箱数量
     */
    private void updateDraftCount() {
        // The count comes from the static DraftBoxData.saveDataList. It is refreshed when the
        // views are built and again on every onActivityStarted.
        if (DraftBoxData.saveDataList.size() > 0) {
            draftCountBadge.setVisibility(View.VISIBLE);
            draftCountText.setText("" + DraftBoxData.saveDataList.size());
        } else {
            draftCountBadge.setVisibility(GONE);
        }
    }

    private UserInfo userInfo;
    /**
     * Entries currently shown. A newer page is prepended, an older page appended, and a reset
     * replaces the list with the response's own list object.
     */
    public List<TimelineInfo> timelineList;
    /**
     * Dates that have entries, as returned for the month. applyTimeData marks them on the
     * calendar, and a failed fetch reuses whatever is held here.
     */
    public List<TimeDataInfo> timeDataList;
    /**
     * The selected date whose entries are listed. applyTimeData defaults it to the last element of
     * timeDataList when it is null.
     */
    public TimeDataInfo currentTimeData;
    protected AreaList.AreaInfo2[] areaInfos;

    /**
     * 加载内容
     */
    private void loadData() {
        // Order matters: the cached user is shown first, then a remote user refresh starts, then
        // the cached dates and selection are read so that getTimelineData can fall back to them if
        // its request fails.
        areaInfos = AreaList.loadAreas(getContext());
        refreshUserInfo(userInfo);
        getAllUserInfos();
        getDataByLoacl();
        getTimelineData();
    }

    /**
     * Reads the dates and the selected date cached in the TimelineLoader singleton. Both may be
     * null, and applyTimeData handles a null list as empty.
     */
    private void getDataByLoacl() {
        timeDataList = timelineLoader.getTimeDataInfos();
        currentTimeData = timelineLoader.getSelectedInfo();
    }

    /**
     * 获取个人信息
     */
    private void getAllUserInfos() {
        // Both listeners replace any set earlier on the shared loader. The first updates the
        // avatar and the second the cover, and each re-reads UserInfoManager before showing name
        // and credit. onClose sets them back to null.
        if (UserInfoLoader.getInstance() != null) {
            // 设置监听
            UserInfoLoader.getInstance().setUserInfoListener(new UserInfoLoader.UpdateUserInfoListener() {
                @Override
                public void onUserInfoUpdated(String localAlIconUrl, String alIconUrl) {
                    userInfo = UserInfoManager.getUserInfo();
                    displayAvatar(localAlIconUrl, alIconUrl, false);

                    showUserNameAndCredit(userInfo);
                }
            });
            UserInfoLoader.getInstance().setExtraUserInfoListener(new UserInfoLoader.UpdateUserInfoListener() {
                @Override
                public void onUserInfoUpdated(String localTuIconUrl, String tuIconUrl) {
                    userInfo = UserInfoManager.getUserInfo();
                    displayCover(localTuIconUrl, tuIconUrl, false);

                    showUserNameAndCredit(userInfo);
                }
            });
            String uId = Configure.getPocoUid2();
            String key = Configure.getPocoAccessToken();
            UserInfoLoader.getInstance().updateUserInfo(uId, key);
        }
    }

    /**
     * For each image the cached file is tried first. Only if that fails is the image loader used,
     * with defImage true so the default picture shows while loading. With a null user both URLs
     * are null, so the loader shows its empty-URI default.
     */
    private void refreshUserInfo(UserInfo userInfo) {
        String alIconUrl = null;
        String tuIconUrl = null;

        if (userInfo != null) {
            alIconUrl = userInfo.mAvatarUrl;
            tuIconUrl = userInfo.mUserSpace;
        }

        if (!loadLocalImage(avatarImage, alIconUrl)) {
            // 显示在线
            displayAvatar(alIconUrl, alIconUrl, true);
        }
        if (!loadLocalImage(coverImage, tuIconUrl)) {
            // 显示在线
            displayCover(tuIconUrl, tuIconUrl, true);
        }

        // set usersecret and userkey
        if (userInfo != null && userInfo.mUserId != null && userInfo.mUserId.length() > 0) {
            // The credentials built in the constructor are replaced only when the cached user has
            // a non-empty id.
            userKey = userInfo.mUserId;
            userSecret = userInfo.mAccessToken;
        }

        if (userInfo != null) {
            // showUserNameAndCredit reads the credit from the userInfo field rather than its
            // argument. Every caller here assigns the field first, and this call passes the field
            // itself.
            showUserNameAndCredit(userInfo);
        }
    }

    /**
     * 刷新用户资料显示
     */
    private void showUserNameAndCredit(UserInfo userInfo) {
        // show user name
        nickNameText.setText(userInfo.mNickName != null ? userInfo.mNickName : "");

        // show credit
        creditText.setText(this.userInfo.mCredit != null ? this.userInfo.mCredit : "0");
    }

    /**
     * A wrapper that never forces a cache refresh; only uploadImage passes forceRefresh true, and
     * only for the cover.
     */
    private void displayAvatar(String localIconUrl, String iconUrl, boolean defImage) {
        displayAvatarImage(localIconUrl, iconUrl, defImage, false);
    }

    /**
     * The cover counterpart of displayAvatar, also without forced refresh.
     */
    private void displayCover(String localIconUrl, String iconUrl, boolean defImage) {
        displayCoverImage(localIconUrl, iconUrl, defImage, false);
    }

    /**
     * Removes every backslash from both URLs, then builds display options: the default picture
     * always appears on failure and for an empty URI, and while loading only when defImage is
     * true.
     */
    private void displayAvatarImage(String localIconUrl, String iconUrl, boolean defImage, boolean forceRefresh) {
        if (!TextUtils.isEmpty(localIconUrl)) {
            localIconUrl = localIconUrl.replace("\\", "");
        }
        if (!TextUtils.isEmpty(iconUrl)) {
            iconUrl = iconUrl.replace("\\", "");
        }

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        if (defImage) {
            Drawable emptyPic = getContext().getResources().getDrawable(R.drawable.login_user_default_pic);
            builder.showImageOnLoading(emptyPic);
        }
        Drawable failPic = getContext().getResources().getDrawable(R.drawable.login_user_default_pic);
        builder.showImageOnFail(failPic);
        Drawable emptyPic = getContext().getResources().getDrawable(R.drawable.login_user_default_pic);
        builder.showImageForEmptyUri(emptyPic);
        // Memory and disk caching are both on, and RGB_565 stores two bytes per pixel instead of
        // ARGB_8888's four, which halves memory for the avatar.
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);

        final DisplayImageOptions imgOptions = builder.build();
        if (imageLoader != null) {
            // resume lifts any earlier pause of the shared loader, so this request is not held
            // back.
            imageLoader.resume();
            // When forcing a refresh, the old URL's disk-cache entry is removed, but only if it is
            // non-empty and differs from the new URL ignoring case.
            if (forceRefresh && !TextUtils.isEmpty(localIconUrl) && !localIconUrl.equalsIgnoreCase(iconUrl)) {
                imageLoader.getDiskCache().remove(localIconUrl);
            }
            // The listener only forwards each event to SimpleImageLoadingListener, so avatar
            // loading has no side effects beyond display.
            imageLoader.displayImage(iconUrl, avatarImage, imgOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    super.onLoadingStarted(imageUri, view);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    super.onLoadingCancelled(imageUri, view);
                }
            });
            final String faceUrl = iconUrl;
            // If the avatar's bitmap is recycled, this callback loads the same cleaned URL again
            // with the same options.
            avatarImage.setBmppRecycleCallback(new Callback() {
                @Override
                public void onBitmapRecycle() {
                    imageLoader.displayImage(faceUrl, avatarImage, imgOptions, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            super.onLoadingStarted(imageUri, view);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            super.onLoadingCancelled(imageUri, view);
                        }
                    });
                }
            });
        }
    }

    /**
     * Works like displayAvatarImage with the cover defaults, but a finished load also rebuilds the
     * title-bar and calendar backgrounds from the loaded bitmap.
     */
    private void displayCoverImage(String localIconUrl, String iconUrl, boolean defImage, boolean forceRefresh) {
        if (!TextUtils.isEmpty(localIconUrl)) {
            localIconUrl = localIconUrl.replace("\\", "");
        }
        if (!TextUtils.isEmpty(iconUrl)) {
            iconUrl = iconUrl.replace("\\", "");
        }

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        if (defImage) {
            Drawable emptyPic = getContext().getResources().getDrawable(R.drawable.portfolio_cover);
            builder.showImageOnLoading(emptyPic);
        }
        Drawable failPic = getContext().getResources().getDrawable(R.drawable.portfolio_cover);
        builder.showImageOnFail(failPic);
        Drawable emptyPic = getContext().getResources().getDrawable(R.drawable.portfolio_cover);
        builder.showImageForEmptyUri(emptyPic);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);

        final DisplayImageOptions imgOptions = builder.build();
        if (imageLoader != null) {
            imageLoader.resume();
            if (forceRefresh && !TextUtils.isEmpty(localIconUrl) && !localIconUrl.equalsIgnoreCase(iconUrl)) {
                imageLoader.getDiskCache().remove(localIconUrl);
            }
            imageLoader.displayImage(iconUrl, coverImage, imgOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    super.onLoadingStarted(imageUri, view);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The loaded bitmap is copied into a new mutable ARGB_8888 bitmap. The image
                    // being tinted, sliced and later recycled in onClose is therefore separate
                    // from the one the loader displays and caches.
                    if (loadedImage != null && !loadedImage.isRecycled()) {
                        blurredCoverBitmap = loadedImage.copy(Bitmap.Config.ARGB_8888, true);
                    } else {
                        //没有封面
                        if (blurredCoverBitmap != null && !blurredCoverBitmap.isRecycled()) {
                            // With no usable bitmap, the previous copy is recycled and cleared, so
                            // setCalendarBackGround receives null and falls back to the bundled
                            // cover.
                            blurredCoverBitmap.recycle();
                            blurredCoverBitmap = null;
                        }
                    }
                    // This runs for every completed cover load, with or without a bitmap, so the
                    // title bar and calendar always get a background.
                    setCalendarBackGround(blurredCoverBitmap);
                    super.onLoadingComplete(imageUri, view, loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    super.onLoadingCancelled(imageUri, view);
                }
            });
            final String faceUrl = iconUrl;
            // On recycle the cover is reloaded with the same URL and options, but without a
            // listener, so the backgrounds are not rebuilt then.
            coverImage.setBmppRecycleCallback(new Callback() {
                @Override
                public void onBitmapRecycle() {
                    imageLoader.displayImage(faceUrl, coverImage, imgOptions);
                }
            });
        }
    }

    /**
     * Assigns the given bitmap, or a screen-width by coverHeight decode of the bundled cover when
     * it is null. It then tints the bitmap and cuts it into two slices. The bitmap must be taller
     * than titleBarHeight for both createBitmap calls to have rows to copy.
     */
    private void setCalendarBackGround(Bitmap bmp) {

        if (bmp != null) {
            blurredCoverBitmap = bmp;
        } else {
            blurredCoverBitmap = BitmapFactoryUtils.loadBitmapFitCanvas(getContext(), Integer.valueOf(R.drawable.portfolio_cover), Utils.getScreenW(), coverHeight);
        }
        int blurAlpha = 0x33000000;
        // The tinted result replaces blurredCoverBitmap, and both slices are taken from it.
        blurredCoverBitmap = filter.overlayColor(blurredCoverBitmap, blurAlpha);
        /** 设置titleBar背景 */
        titleBarBitmap = Bitmap.createBitmap(blurredCoverBitmap, 0, 0, blurredCoverBitmap.getWidth(), titleBarHeight);
        // The top slice becomes the title-bar background. For example, with a 360 px cover and a
        // 90 px bar, rows 0 to 89 go to the bar and rows 90 to 359 to the calendar.
        BitmapDrawable titleBarBg = new BitmapDrawable(titleBarBitmap);
        titleBar.setBackgroundDrawable(titleBarBg);
        // A new background drawable starts fully opaque, so the scroll alpha is applied again at
        // once, using the current scroll position.
        onScrollYChanged(scrollView != null ? scrollView.getScrollY() : 0);
        /** 设置calendarTable背景 */
        listBackgroundBitmap = Bitmap.createBitmap(blurredCoverBitmap, 0, titleBarHeight, blurredCoverBitmap.getWidth(), blurredCoverBitmap.getHeight() - titleBarHeight);
        // The calendar receives the rows below the title bar, so the two backgrounds continue one
        // picture.
        calendarTable.setBackgroundBitmap(listBackgroundBitmap);

        Log.d(TAG, "mCalendarTableLayout.height() = " + calendarTable.getHeight());
    }

    /**
     * Returns true only when a cached file exists for the URL and decodes to a usable bitmap.
     * Views other than the cover and the avatar keep zero target sizes and always return false.
     */
    private boolean loadLocalImage(ImageView imageView, String iconUrl) {
        if (imageView == null || TextUtils.isEmpty(iconUrl)) {
            return false;
        }
        // cachePathFor maps the URL to its image-cache file path. An empty result means there is
        // nothing local to try.
        String cacheImg = ImageLoaderConfig.cachePathFor(iconUrl);
        if (TextUtils.isEmpty(cacheImg)) {
            return false;
        }

        // Decode bounds: the cover uses screen width by coverHeight, and the avatar a square of
        // avatarWidth on both sides.
        int loadW = 0;
        int loadH = 0;
        if (imageView == coverImage) {
            loadW = Utils.getScreenW();
            loadH = coverHeight;
        } else if (imageView == avatarImage) {
            loadW = avatarWidth;
            loadH = avatarWidth;
        }

        Bitmap bmp = null;
        if (loadW > 0 && loadH > 0) {
            bmp = BitmapFactoryUtils.loadBitmapFitCanvas(getContext(), cacheImg, loadW, loadH);
        }
        if (bmp != null && !bmp.isRecycled()) {
            imageView.setImageBitmap(bmp);
            if (imageView == coverImage) {
                // The copy keeps the displayed bitmap separate from the one setCalendarBackGround
                // tints and that onClose later recycles.
                blurredCoverBitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
                setCalendarBackGround(blurredCoverBitmap);
            }
            return true;
        }
        return false;
    }

    /**
     * Both paging flags are reset and the month's dated entries are requested up to the last day
     * of year and month. Success replaces timeDataList and loads the selected date's items.
     * Failure and error reapply the held list with ignoreScroll true. With no network only a toast
     * appears.
     */
    private void getTimelineData() {
        canLoadOlder = true;
        canLoadNewer = true;
        TimelineReq.getTimeData(userKey, userSecret, CalendarUtils.getMonthEndDate(year, month), new ReqListener<TimeDataInfos>() {
            @Override
            public void onNoNetwork() {
                ToastUtils.showToast(context, "请检查网络!");
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(TimeDataInfos timeDataInfos) {
                // A successful response is assumed to be non-null, since getTimeDataList is called
                // on it directly.
                timeDataList = timeDataInfos.getTimeDataList();
                applyTimeData(timeDataList, false, false);
            }

            @Override
            public void onFail(int code, String msg) {
                // A failed fetch keeps the held dates and redisplays the held entries, or the
                // empty state, without a new timeline request.
                applyTimeData(timeDataList, false, true);
            }

            @Override
            public void onError(Call call, Throwable throwable) {
                applyTimeData(timeDataList, false, true);
            }
        });
    }

    /**
     * 显示空状态的时间线列表页面
     */
    public void showEmptyState() {
        // Hides the list and the floating create button, and shows the hint and create icon inside
        // the empty container.
        emptyContainer.setVisibility(View.VISIBLE);
        createButton.setVisibility(View.GONE);

        pullToRefreshLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        emptyHintText.setVisibility(View.VISIBLE);
        emptyIconLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 显示正常时间线列表页面
     */
    public void showListState() {
        // Shows the list and the create button. The hint and icon that hideLoading makes visible
        // stay unseen because their container is gone.
        emptyContainer.setVisibility(View.GONE);
        createButton.setVisibility(View.VISIBLE);
        pullToRefreshLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        // Clears any spinner left from a reset request that is now being bound.
        hideLoading();
    }

    /**
     * Swaps the hint and icon for the rotating loading icon. hideLoading reverses all three
     * changes and stops the animation.
     */
    private void showLoading() {
        emptyHintText.setVisibility(View.GONE);
        emptyIconLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);

        Animation rotateAnim = AnimationUtils.loadAnimation(context, R.anim.cloudalbum_rotating);
        loadingIcon.startAnimation(rotateAnim);
    }

    private void hideLoading() {
        emptyHintText.setVisibility(View.VISIBLE);
        emptyIconLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);

        loadingIcon.clearAnimation();
    }

    private static final String TAG = "TimelinePage";

    /**
     * Always rebuilds the calendar for year and month. Then there are four cases: ignoreLoadData
     * stops there; an empty or null list shows the empty state; ignoreScroll rebinds the held
     * entries or shows empty; otherwise a spinner shows while the selected date's entries are
     * requested.
     */
    private void applyTimeData(List<TimeDataInfo> timeDataList, boolean ignoreLoadData, boolean ignoreScroll) {
        // Marks are computed from the given list and the current selection, so the selection must
        // be set before a call that should highlight it.
        dateItemMap = CalendarHelper.buildMonthWithMarks(year, month, timeDataList, currentTimeData);
        dateItems = CalendarHelper.pickDefaultWeek(dateItemMap);
        calendarTable.setData(dateItems, dateItemMap);
        calendarTable.invalidate();
        if (!ignoreLoadData) {
            if (null != timeDataList && timeDataList.size() > 0) {
                // Only a null selection is replaced. For a list of three dates it becomes the
                // element at index 2; an existing selection is kept even if it is not in the new
                // list.
                if (currentTimeData == null) {
                    currentTimeData = timeDataList.get(timeDataList.size() - 1);
                }

                if (ignoreScroll) {
                    if (timelineList != null) {
                        bindTimelineList(timelineList, N_TIMELINE_RESET);
                    } else {
                        showEmptyState();
                    }
                } else {
                    // The empty state is shown first so the spinner inside the empty container is
                    // visible until bindTimelineList switches to the list.
                    showEmptyState();
                    showLoading();
                    // 加载选中日期的作品
                    requestTimeline(currentTimeData, N_TIMELINE_RESET, POSITION_NEXT, null);
                }
            } else {
                // A null or empty date list leaves the held timelineList untouched but hides it.
                showEmptyState();
            }
        }
    }

    /**
     * Request modes: reset replaces the list, newer prepends, older appends. They are compared
     * only with one another inside requestTimeline and bindTimelineList.
     */
    private final int N_TIMELINE_RESET = 32805;
    private final int N_TIMELINE_NEWER = 32806;
    private final int N_TIMELINE_OLDER = 32807;
    /**
     * Cleared when a page in that direction comes back empty. getTimelineData and a calendar date
     * tap set both flags again.
     */
    private boolean canLoadOlder = true;
    private boolean canLoadNewer = true;
    private int lastRequestId = -1;
    /* 请求数据的方向 */
    private final int POSITION_NEXT = 1;
    /**
     * Sent to the server as the paging direction: POSITION_NEXT for reset and older pages,
     * POSITION_PREV for newer ones.
     */
    private final int POSITION_PREV = 2;

    /**
     * baseTime is null for a reset and otherwise the adapter's first or last date. The timeline id
     * is null when no date is selected.
     */
    private void requestTimeline(TimeDataInfo timeData, final int mode, int position, String baseTime) {
        String timelineId = null;
        if (timeData != null) {
            timelineId = timeData.getTimeline();
        }
        TimelineReq.getMyTimeline(userKey, userSecret, baseTime, position, timelineId, new ReqListener<TimelineInfos>() {
            @Override
            public void onNoNetwork() {
                ToastUtils.showToast(context, "请检查网络!");
                pullToRefreshLayout.refreshFinish(0);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                // onFinish also closes the pull-down indicator, so the header closes on any
                // completed request, even in load-more mode.
                pullToRefreshLayout.refreshFinish(0);
            }

            @Override
            public void onSuccess(TimelineInfos timelineInfos) {
                // The list is created lazily so a newer or older page can be merged even if no
                // reset has stored one yet.
                if (timelineList == null) {
                    timelineList = new ArrayList<>();
                }
                List<TimelineInfo> newTimeline = timelineInfos.getTimelineList();

                // 统计
                if (newTimeline.size() > 0) {
                    // Tracking fires once per enabling of TongJi.enabled, and records the first
                    // returned entry's id in the static field.
                    if (TongJi.enabled) {
                        TongJi.enabled = false;
                        uploadedTimelineId = newTimeline.get(0).getArtId();
                        TongJi.trackEvent("上传至Timeline");
                    }
                }

                if (mode == N_TIMELINE_NEWER) {
                    if (newTimeline.size() > 0) {
                        // Each item is inserted at index 0, which reverses the page's order:
                        // response [a, b, c] in front of [x] gives [c, b, a, x].
                        for (int i = 0; i < newTimeline.size(); i++) {
                            timelineList.add(0, newTimeline.get(i));
                        }
                        bindTimelineList(timelineList, mode);
                    } else {
                        // An empty newer page stops further pull-down requests until the flags are
                        // reset.
                        canLoadNewer = false;
                    }
                    pullToRefreshLayout.refreshFinish(0);
                } else if (mode == N_TIMELINE_OLDER) {
                    if (newTimeline.size() > 0) {
                        for (int i = 0; i < newTimeline.size(); i++) {
                            timelineList.add(newTimeline.get(i));
                        }
                        // loadMoreFinish gets 0 when the page had items and 2 when it came back
                        // empty; the older flag is cleared only in the second case.
                        pullToRefreshLayout.loadMoreFinish(0);
                        bindTimelineList(timelineList, mode);
                    } else {
                        pullToRefreshLayout.loadMoreFinish(2);
                        canLoadOlder = false;
                    }
                } else if (mode == N_TIMELINE_RESET) {
                    // The old list is emptied and dropped, and the response's own list becomes
                    // timelineList, which bindTimelineList then binds to a new adapter.
                    if (timelineList != null) {
                        timelineList.clear();
                        timelineList = null;
                    }
                    timelineList = newTimeline;
                    bindTimelineList(timelineList, mode);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                pullToRefreshLayout.refreshFinish(0);
                // Only a reset showed the spinner, so only a reset hides it. The empty state set
                // by applyTimeData stays.
                if (mode == N_TIMELINE_RESET) hideLoading();

            }

            @Override
            public void onError(Call call, Throwable throwable) {
                pullToRefreshLayout.refreshFinish(0);
                if (mode == N_TIMELINE_RESET) hideLoading();
            }
        });
    }

    /**
     * A reset always creates and sets a new adapter. Newer and older modes reuse the existing one,
     * which exists there because their base time came from it.
     */
    private void bindTimelineList(List<TimelineInfo> timelineList, int mode) {
        if (mode == N_TIMELINE_RESET) {
            adapter = null;
            adapter = new TLAdapter(context);
            listView.setAdapter(adapter);
        }
        // The top padding, the state switch, the data and the height are applied on every bind,
        // not only on a reset.
        listView.setPadding(0, Utils.getRealPixel(42), 0, 0);
        showListState();
        adapter.setItems(timelineList);
        adapter.notifyDataSetChanged();
        // Called after notifyDataSetChanged so that adapter.getCount reflects the new items.
        setListViewHeight(timelineList);

        // The click listener is set again on every bind; a tap opens the entry's detail through
        // MainActivity.instance.
        adapter.setOnProductClickListener(new TLAdapter.OnProductClickListener() {
            @Override
            public void onProductClick(TimelineInfo timelineInfo) {
                MainActivity.instance.openTimelineDetail(timelineInfo);
            }
        });
    }

    /**
     * The list sits inside a scroll view, so it gets an explicit height summed from its content.
     * For example, three 400 px photos with a divider of 24 px and three groups give 48 + 1200 +
     * 72 = 1320 px. That is raised to screen height minus title bar if smaller, reduced by
     * getRealPixel(45), and increased by the calendar's measured height.
     */
    private void setListViewHeight(List<TimelineInfo> data) {
        // The layout params are read before the null checks, so listView must already exist when
        // this runs.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
        if (listView != null && adapter != null) {
            int groupCount = adapter.getCount();
            int dividerHeight = Utils.getRealPixel(24);
            if (null != data) {
                // Divider gaps between groups come first; each entry then adds the height
                // TimelineHelper.getPhotoSize returns for its resolution and type.
                float totalHeight = dividerHeight * (adapter.getGroupCount() - 1);
                for (int i = 0; i < data.size(); i++) {
                    // 统计所有子项的总高度
                    TimelineInfo tlInfo = data.get(i);
                    String res = tlInfo.getResolution();
                    int size = tlInfo.getType();
                    totalHeight += TimelineHelper.getPhotoSize(res, size)[1];
                }

                // The list's own divider height is then counted once per adapter item on top of
                // the group gaps.
                totalHeight = listView.getDividerHeight() * groupCount + totalHeight;
                // 高度不足一屏时按一屏计算
                if (totalHeight < Utils.getScreenH() - titleBarHeight) {
                    // A short list is stretched to one screen below the title bar so the page can
                    // still scroll the header away.
                    totalHeight = Utils.getScreenH() - titleBarHeight;
                }
                params.height = (int) totalHeight - Utils.getRealPixel(45);
                // The calendar height counts only once it has been measured; before the first
                // layout it is 0 and is left out.
                if (calendarTable.getHeight() != 0) {
                    params.height += calendarTable.getHeight();
                }
                listView.setLayoutParams(params);
            }
        }
    }

    /**
     * Handles both gestures of the pull-to-refresh layout. Every path ends in refreshFinish or
     * loadMoreFinish, either right away, after the request, or through a 500 ms delayed runnable.
     */
    private PullToRefreshLayout.OnRefreshListener refreshListener = new PullToRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh(PullToRefreshLayout layout) {
            // 下拉刷新操作
            if (canLoadNewer) {
                // With no dates yet, the indicator closes at once and the whole month is fetched
                // again instead of a newer page.
                if (timeDataList == null) {
                    pullToRefreshLayout.refreshFinish(0);
                    getTimelineData();
                } else {
                    // Newer entries are requested relative to the first date the adapter holds;
                    // with no adapter or no first date, the indicator just closes after 500 ms.
                    String baseTime = null;
                    if (adapter != null) {
                        baseTime = adapter.getFirstDate();
                    }
                    if (baseTime != null) {
                        requestTimeline(currentTimeData, N_TIMELINE_NEWER, POSITION_PREV, baseTime);
                    } else {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 千万别忘了告诉控件刷新完毕了哦！
                                pullToRefreshLayout.refreshFinish(0);
                                listView.requestLayout();
                            }
                        }, 500);
                    }
                }
            } else {
                // With newer loading switched off, the indicator closes after 500 ms and the list
                // height is recomputed for the current entries.
                mainHandler.postDelayed(new Runnable() {
                    public void run() {
                        // 千万别忘了告诉控件刷新完毕了哦！
                        pullToRefreshLayout.refreshFinish(0);
                        setListViewHeight(timelineList);
                        listView.requestLayout();
                    }
                }, 500);
            }
        }

        @Override
        public void onLoadMore(PullToRefreshLayout layout) {
            // 加载操作
            if (canLoadOlder) {
                // Older entries are requested relative to the adapter's last date, using the same
                // fallbacks as the pull-down branch.
                String baseTime = null;
                if (adapter != null) {
                    baseTime = adapter.getLastDate();
                }
                if (baseTime != null) {
                    requestTimeline(currentTimeData, N_TIMELINE_OLDER, POSITION_NEXT, baseTime);
                } else {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 千万别忘了告诉控件刷新完毕了哦！
                            pullToRefreshLayout.loadMoreFinish(0);
                            listView.requestLayout();
                        }
                    }, 500);
                }
            } else {
                // With older loading switched off, load-more closes with 2, the same code an empty
                // older page produces.
                mainHandler.postDelayed(new Runnable() {
                    public void run() {
                        // 千万别忘了告诉控件刷新完毕了哦！
                        pullToRefreshLayout.loadMoreFinish(2);
                        listView.requestLayout();
                    }
                }, 500);
            }
        }

    };

    private Context context;
    /**
     * Clicks are dispatched by comparing the view with the fields. The cover dialog only offers a
     * cover change, and pendingPickTarget tells the later edit page which image it edits.
     */
    private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            if (v == backButton) {
                // 返回首页
                TongJi.trackEvent("返回首页");
                MainActivity.instance.backToHome();
            } else if (v == draftsButton) {
                // 草稿箱
                TongJi.trackEvent("草稿箱");
                openDraftBox();
            } else if (v == userInfoLayout) {
                // 更换封面
                UIAlertViewDialogV2.Builder builder = new UIAlertViewDialogV2.Builder(getContext());
                builder.setPositiveButton("更换封面", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The target is set before the picker opens, because chooseImageListener
                        // reads it when it builds the edit page.
                        pendingPickTarget = EditHeadIconImgPage.COVER_TYPE;
                        openPhotoPicker();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else if (v == emptyIconLayout || v == createButton) {
                // The empty-state icon and the floating create button both lead to the same model
                // list.
                TongJi.trackEvent("创建作品入口");
                MainActivity.instance.showModelList(null, 0, 0, null, false, 0);
            } else if (v == moreButton) {
                // 更多菜单
                TongJi.trackEvent("其他菜单");
                MainActivity.instance.openMenu();
                // Opening the menu clears two MissionGuideDot flags; moreRedDot's visibility is
                // not recomputed here.
                new MissionGuideDot(getContext()).clearFirstDot();
                new MissionGuideDot(getContext()).clearGuideDot();
            } else if (v == avatarImage) {
                // 左上方头像
                TongJi.trackEvent("头像(个人资料)");
                MainActivity.instance.showUserMaterialPage();
            } else if (v == creditLayout) {
                //跳转积分
                MainActivity.instance.showIntegralPage();
            }
        }
    };

    private ShareManager2 shareManager;

    // Set on ACTION_DOWN and cleared on ACTION_UP
    private boolean touchDown;

    // 始终返回false，让ScrollView继续接收滑动事件
    private View.OnTouchListener touchListener = new OnTouchListener() {
        // On the four buttons, a press dims the view to half alpha and stops parents intercepting,
        // so scrolling does not steal the press; lifting undoes both. On other views, such as the
        // scroll view, lifting schedules a snap 400 ms later.
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDown = true;
                    if (v == draftsButton || v == moreButton || v == emptyIconLayout || v == createButton) {
                        // The parent keeps this setting until a matching ACTION_UP clears it in
                        // the else branch below.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        v.setAlpha(0.5f);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moving over the empty icon restores its alpha early, while the parent still
                    // cannot intercept.
                    if (v == emptyIconLayout) {
                        emptyIconLayout.setAlpha(1f);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    touchDown = false;
                    if (v != draftsButton && v != moreButton && v != emptyIconLayout && v != createButton) {
                        // In the empty state, lifting always snaps: to the top in mode 32773 and
                        // to maxScrollY in mode 32774.
                        if (emptyContainer.getVisibility() == View.VISIBLE) {
                            if (calendarMode == 32773) {
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The snap is skipped if a new touch has gone down by
                                        // the time the runnable runs 400 ms later.
                                        if (!touchDown) {
                                            scrollView.smoothScrollTo(0, 0);
                                        }
                                    }
                                }, 400);
                            } else if (calendarMode == 32774) {
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!touchDown) {
                                            scrollView.smoothScrollTo(0, maxScrollY);
                                        }
                                    }
                                }, 400);
                            }
                        } else {
                            if (calendarMode == 32773) {
                                // With a list in mode 32773, the page snaps to the nearer end of
                                // the header. With maxScrollY 270 px: 100 snaps to 0, 200 snaps to
                                // 270, and 300 stays, because it is past the header.
                                if (scrollView.getScrollY() <= maxScrollY / 2) {
                                    mainHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!touchDown) {
                                                scrollView.smoothScrollTo(0, 0);
                                            }
                                        }
                                    }, 400);
                                } else if (scrollView.getScrollY() > maxScrollY / 2
                                        && scrollView.getScrollY() < maxScrollY) {
                                    mainHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!touchDown) {
                                                scrollView.smoothScrollTo(0, maxScrollY);
                                            }
                                        }
                                    }, 400);
                                } else if (scrollView.getScrollY() > maxScrollY) {

                                }
                            } else if (calendarMode == 32774) {
                                // In mode 32774 with a list, any position above maxScrollY snaps
                                // down to it, and deeper positions stay.
                                if (scrollView.getScrollY() < maxScrollY) {
                                    mainHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!touchDown) {
                                                scrollView.smoothScrollTo(0, maxScrollY);
                                            }
                                        }
                                    }, 400);
                                }
                            }
                        }
                    } else {
                        v.setAlpha(1f);
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }

                    break;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * 打开手机相册PhotoPickerPage
     */
    private void openPhotoPicker() {
        // The picker's choice returns through chooseImageListener. The page is shown as a tagged
        // overlay and then closed from that listener with closePopupPage.
        PhotoPickerPage photoPickPage = new PhotoPickerPage(getContext());
        photoPickPage.setOnChooseListener(chooseImageListener);
        photoPickPage.setMode(0);
        photoPickPage.refreshImagePage();
        MainActivity.instance.showOverlayPageTagged(photoPickPage, PhotoPickerPage.class.getSimpleName());
    }

    /**
     * 选择图片后打开头像/封面编辑页面
     */
    private PhotoPickerPage.OnChooseImageListener chooseImageListener = new PhotoPickerPage.OnChooseImageListener() {
        @Override
        public void onImagesChosen(String classId, String[] images, StyleBean chooseStyle) {
            // Only the first chosen path is used; with no images the edit page receives null.
            String chosenPath = null;
            if (images != null && images.length > 0) {
                chosenPath = images[0];
            }

            MainActivity.instance.closePopupPage();
            // getContext must be an Activity here, because the screenshot utility is given it
            // through a cast. The processed screenshot is handed to the edit page.
            Bitmap bmp = Utils.processScreenShot(ScreenCutUtils.getScreenShot((Activity) getContext()));
            // pendingPickTarget, set by the cover dialog, tells the edit page which image it is
            // editing; backClickListener receives its result.
            EditHeadIconImgPage editHeadPage = new EditHeadIconImgPage(getContext(), chosenPath, bmp, pendingPickTarget, backClickListener);

            MainActivity.instance.showOverlayPageTagged(editHeadPage, EditHeadIconImgPage.class.getSimpleName());
        }
    };

    private OnBackClickListener backClickListener = new OnBackClickListener() {
        @Override
        public void onBackResultDetailed(boolean isAvatarType, String realImgPath, String smallImgPath) {
        }

        @Override
        public void onBackResult(boolean isAvatarType, String newImgPath) {
            // Without a network the edited file is deleted and no upload is attempted. Otherwise
            // uploadImage takes ownership of the file and deletes it on every cover path.
            if (NetWorkUtils.isNetworkAvailable(getContext())) {
                //上传图片
                uploadImage(isAvatarType, newImgPath);
            } else {
                FileUtils.removeFile(newImgPath);
                ToastUtils.showToast(getContext(), "无网络连接");
            }
        }

        @Override
        public void onBackClick() {

        }
    };

    /**
     * Bound to the main looper, so delayed snaps, refresh closes and upload results all run on the
     * UI thread. onClose removes anything still pending.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 上传头像或封面图片
     */
    private void uploadImage(final boolean isAvatarType, final String imgPath) {
        // The upload and profile update are network calls, so they run on a plain thread. Every
        // view and config change is posted back through mainHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 上传图片
                final String uploadedUrl = LoginBiz.uploadAvatarThumbDefault(getContext(), Configure.getPocoUid2(), Configure.getPocoAccessToken(), imgPath);
                // Stays null when the upload returned no URL; the else branch then reports failure
                // without a profile update.
                final BaseResponseInfo resInfo;
                if (!TextUtils.isEmpty(uploadedUrl)) {
                    UserInfo updateInfo = new UserInfo();
                    // Only a cover upload sets a field on the update; an avatar upload sends an
                    // empty UserInfo.
                    if (!isAvatarType) {
                        updateInfo.mUserSpace = uploadedUrl;
                    }
                    resInfo = LoginBiz.updateUserInfoDefault(Configure.getPocoUid2(), Configure.getPocoAccessToken(), updateInfo);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (resInfo != null) {
                                // A response code of 0 counts as success, and only the cover
                                // branch acts on it.
                                if (resInfo.mCode == 0) {
                                    if (!isAvatarType) {
                                        // The old cover URL is read before it is overwritten, so
                                        // displayCoverImage can remove its disk-cache entry.
                                        String oldCoverUrl = Configure.getPocoCoverIcon();
                                        String newCoverUrl = uploadedUrl;
                                        String newCoverPath = ImageLoaderConfig.cachePathFor(newCoverUrl);
                                        // The edited file is copied to the new URL's cache path
                                        // before it is deleted. A later loadLocalImage can then
                                        // show the cover without downloading it.
                                        FileUtils.copyFile(imgPath, newCoverPath);
                                        Configure.setPocoCoverIcon(newCoverUrl);
                                        Configure.saveConfig(getContext());
                                        userInfo = UserInfoManager.getUserInfo();
                                        // 显示在线
                                        displayCoverImage(oldCoverUrl, newCoverUrl, false, true);

                                        ToastUtils.showMessage(getContext(), "上传封面成功");
                                        FileUtils.deleteFile(imgPath);
                                    }
                                } else {
                                    // The server's notice is shown when present. Expired or
                                    // invalid tokens are also passed to
                                    // ServiceUtils.handleResponseCode.
                                    ToastUtils.showMessage(getContext(), !TextUtils.isEmpty(resInfo.mNotice) ? resInfo.mNotice : "上传失败");
                                    if (resInfo.mCode == BaseResponseInfo.CODE_TOKEN_EXPIRED
                                            || resInfo.mCode == BaseResponseInfo.CODE_TOKEN_INVALID) {
                                        ServiceUtils.handleResponseCode(resInfo.mCode, mainHandler, null);
                                    }
                                }
                            } else if (!isAvatarType) {
                                // A null response means the update call gave no result; for a
                                // cover the temp file is deleted and a network failure is shown.
                                FileUtils.deleteFile(imgPath);
                                ToastUtils.showMessage(getContext(), "上传封面失败，网络异常");
                            }
                        }
                    });
                } else {
                    // An empty upload URL ends here, deleting the edited file for either type and
                    // showing the matching failure message.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            FileUtils.deleteFile(imgPath);
                            if (isAvatarType) {
                                ToastUtils.showMessage(getContext(), "上传用户头像失败");
                            } else {
                                ToastUtils.showMessage(getContext(), "上传封面失败");
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 打开草稿箱页面
     */
    private void openDraftBox() {
        MainActivity.instance.openDraftBoxPage();
    }


    // 积分变化时更新本地积分并刷新显示
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onIntegralChange(IntegralEvent data) {
        // With success true and a stored value, the stored number is the base; otherwise the base
        // is 0. Stored "120" plus 5 gives "125", while success false with 5 stores "5". The stored
        // value must parse as an int.
        Log.d(TAG, "onIntegralChange: the value = " + data.integral + ", isAdd = " + data.success);
        int newIntegral = 0;
        newIntegral = data.success && !TextUtils.isEmpty(Configure.getPocoIntegral()) ? Integer.parseInt(Configure.getPocoIntegral()) : 0;
        newIntegral += data.integral;
        String saveValue = String.valueOf(newIntegral);
        Configure.setPocoIntegral(saveValue);
        Configure.saveConfig(getContext());
        creditText.setText(Configure.getPocoIntegral());
    }

    /**
     * 监听个人资料修改
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onInfoChange(UserInfoChangeEvent data) {
        // The user is re-read first, and it must be non-null because both cases read from it.
        userInfo = UserInfoManager.getUserInfo();

        // A new head icon reloads the avatar without a loading placeholder, and a new nickname
        // replaces the text; other changes are ignored.
        switch (data) {
            case CHANGE_HEAD_ICON:
                // 显示在线
                displayAvatar(userInfo.mAvatarUrl, userInfo.mAvatarUrl, false);
                break;
            case CHANGE_NICK_NAME:
                nickNameText.setText(userInfo.mNickName);
                break;
            default:
                break;
        }

    }

    /**
     * Back is always consumed and returns to the home page.
     */
    @Override
    public boolean handleBack() {
        //回退到主页
        MainActivity.instance.backToHome();
        return true;
    }

    @Override
    public void onRestore() {

    }

    /**
     * 销毁时一定要及时释放Bitmap
     */
    @Override
    public void onClose() {
        // Bitmaps are recycled first, then the scroll view's children are removed and the field
        // nulled. Last, EventBus and loader listeners are detached and pending runnables removed,
        // so a delayed snap cannot reach the nulled scroll view.
        ThirdStatistics.onPageEnd(context, "Timeline首页");
        if (blurredCoverBitmap != null) {
            blurredCoverBitmap.recycle();
            blurredCoverBitmap = null;
        }
        if (titleBarBitmap != null) {
            titleBarBitmap.recycle();
            titleBarBitmap = null;
        }
        if (listBackgroundBitmap != null) {
            listBackgroundBitmap.recycle();
            listBackgroundBitmap = null;
        }
        if (dateItems != null) {
            dateItems.clear();
            dateItems = null;
        }

        // Removing the scroll content drops the calendar and list views from the page.
        if (scrollView != null) {
            scrollView.removeAllViews();
            scrollView = null;
        }

        // Clears the shared loader's memory cache, which affects every user of the ImageLoader
        // singleton, not only this page.
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
        }

        System.gc();

        //注销事件中心
        EventBus.getDefault().unregister(this);
        ThirdStatistics.onPageEnd(context, "个人信息首页");
        //注销用户信息监听
        UserInfoLoader.getInstance().setUserInfoListener(null);
        UserInfoLoader.getInstance().setExtraUserInfoListener(null);

        // Delayed snaps and refresh-close runnables use scrollView and the list, so they are
        // removed last, after the views are torn down.
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Reloads the month only when TimelineHelper.forceReload is set, clearing it after the request
     * starts. The draft badge is refreshed each time.
     */
    @Override
    public boolean onActivityStarted() {
        if (TimelineHelper.forceReload) {
            getTimelineData();
            TimelineHelper.forceReload = false;
        }
        updateDraftCount();
        return false;
    }

    @Override
    public boolean onActivityResumed() {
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

    /**
     * Results go to a share target only if the share dialog created a share manager. The page
     * reports false, as in its other hooks.
     */
    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        // Passes activity results on to the QZone and Sina shares, which exist only once a share
        // manager was created for the share dialog.
        if (shareManager != null && shareManager.getQzoneBlog() != null) {
            shareManager.getQzoneBlog().onActivityResult(requestCode, resultCode, data);
        }
        if (shareManager != null && shareManager.getSinaBlog() != null) {
            shareManager.getSinaBlog().onActivityResult(requestCode, resultCode, data, -1);
        }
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
