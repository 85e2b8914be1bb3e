/*
 * Full-screen page for picking male or female. The constructor builds a top bar, with a back
 * button and a title, above a white panel with two rows. Each row shows a check mark when chosen,
 * starting from the sex passed in. Tapping a row moves the check mark and updates the current
 * choice. handleBack reports that choice to the registered callback, along with whether it equals
 * the starting value. onClose recycles the background bitmap and ends the page statistics that the
 * constructor started.
 */
package cn.garmevio.userCenterPage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.PageAnimationFrameLayout;

public class ChooseSexPage extends PageAnimationFrameLayout implements IPage {
    /**
     * The context is kept so onClose can end the statistics with the same context used to start
     * them.
     */
    private Context context;
    /**
     * After runSlideOut this holds the processed background bitmap, which onClose recycles.
     */
    private Bitmap bitmap;

    private RelativeLayout maleLayout;
    private RelativeLayout femaleLayout;

    private ImageView maleCheck;
    private ImageView femaleCheck;

    private ImageView backButton;

    private String sex;
    /**
     * initSex is the value passed in and must not be null, because equals is called on it while
     * building the rows and again in handleBack.
     */
    private String initSex;

    private GetSexCallback callback;

    public ChooseSexPage(Context context, Bitmap bitmap, String sex) {
        super(context);

        this.context = context;
        this.bitmap = bitmap;
        this.initSex = sex;
        this.sex = this.initSex;
        // The whole view tree is built here, which reads bitmap and initSex, so those fields must
        // be set first.
        runSlideOut();
        // This start call is paired with the onPageEnd call in onClose.
        ThirdStatistics.onPageStart(context, "修改性别");
    }

    private void runSlideOut() {
        if (bitmap != null) {
            // bitmap is rebound to the processed result, so the bitmap that onClose recycles is
            // this one.
            bitmap = Utils.makeBackgroundBitmap(bitmap);
            setBackgroundDrawable(new BitmapDrawable(bitmap));
        } else {
            setBackgroundResource(R.drawable.puzzle_bg);
        }
        //首部
        int topbarH = Utils.getRealPixel(85);
        FrameLayout.LayoutParams topbarParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, topbarH);
        topbarParams.gravity = Gravity.TOP;
        FrameLayout topbarMainLayout = new FrameLayout(getContext());
        addView(topbarMainLayout, topbarParams);
        // The top bar is 85 scaled pixels tall and has a translucent black background.
        topbarMainLayout.setBackgroundColor(0x33000000);


        FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        backParams.gravity = Gravity.LEFT;
        backButton = new ImageView(getContext());
        topbarMainLayout.addView(backButton, backParams);
        backButton.setImageDrawable(Utils.newSelector(getContext(), R.drawable.main_topbar_back_out, R.drawable.main_topbar_back_over));
        // The back button and both rows share one listener, which tells them apart by comparing
        // the clicked view.
        backButton.setOnClickListener(clickListener);


        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.CENTER;
        TextView topbarTitle = new TextView(getContext());
        topbarMainLayout.addView(topbarTitle, titleParams);
        topbarTitle.setTextSize(17);
        topbarTitle.setTextColor(0xffffffff);
        topbarTitle.setText("修改性别");

        //主体
        FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // A FrameLayout stacks its children from the top, so the panel is pushed 35 scaled pixels
        // below the top bar by its top margin.
        mainParams.topMargin = topbarH + Utils.getRealPixel(35);
        LinearLayout mainMainLayout = new LinearLayout(getContext());
        addView(mainMainLayout, mainParams);
        mainMainLayout.setBackgroundColor(0xFFFFFFFF);
        mainMainLayout.setOrientation(LinearLayout.VERTICAL);

        //男
        int itemH = Utils.getRealPixel(88);
        LinearLayout.LayoutParams maleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemH);
        maleParams.leftMargin = Utils.getRealPixel(60);
        maleLayout = new RelativeLayout(getContext());
        mainMainLayout.addView(maleLayout, maleParams);
        maleLayout.setOnClickListener(clickListener);

        RelativeLayout.LayoutParams maleTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        maleTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        maleTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        TextView maleText = new TextView(getContext());
        maleLayout.addView(maleText, maleTextParams);
        maleText.setText("男");
        maleText.setTextSize(17);

        RelativeLayout.LayoutParams checkParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        checkParams.rightMargin = Utils.getRealPixel(30);
        checkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        checkParams.addRule(RelativeLayout.CENTER_VERTICAL);
        maleCheck = new ImageView(getContext());
        maleLayout.addView(maleCheck, checkParams);
        maleCheck.setImageResource(R.drawable.userinfo_area_edit_ok);
        // Both check marks start INVISIBLE and keep their space. Only the one whose label equals
        // initSex is shown, so any other value shows neither.
        maleCheck.setVisibility(INVISIBLE);
        if (initSex.equals("男")) {
            maleCheck.setVisibility(VISIBLE);
        }

        // Only the male row gets a bottom divider, which separates it from the female row.
        RelativeLayout.LayoutParams itemLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        itemLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        View itemLayout = new View(getContext());
        maleLayout.addView(itemLayout, itemLayoutParams);
        itemLayout.setBackgroundColor(0xffc2cbc3);

        //女
        LinearLayout.LayoutParams femaleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemH);
        femaleParams.leftMargin = Utils.getRealPixel(60);
        femaleLayout = new RelativeLayout(getContext());
        mainMainLayout.addView(femaleLayout, femaleParams);
        femaleLayout.setOnClickListener(clickListener);

        RelativeLayout.LayoutParams femaleTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        femaleTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        femaleTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        TextView femaleText = new TextView(getContext());
        femaleLayout.addView(femaleText, femaleTextParams);
        femaleText.setText("女");
        femaleText.setTextSize(17);

        RelativeLayout.LayoutParams femaleCheckParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        femaleCheckParams.rightMargin = Utils.getRealPixel(30);
        femaleCheckParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        femaleCheckParams.addRule(RelativeLayout.CENTER_VERTICAL);
        femaleCheck = new ImageView(getContext());
        femaleLayout.addView(femaleCheck, femaleCheckParams);
        femaleCheck.setImageResource(R.drawable.userinfo_area_edit_ok);
        femaleCheck.setVisibility(INVISIBLE);
        if (initSex.equals("女")) {
            femaleCheck.setVisibility(VISIBLE);
        }
    }

    /**
     * Field initialisers run before the constructor body, so this listener already exists when
     * runSlideOut attaches it. NoDoubleClickListener filters repeated clicks before
     * onNoDoubleClick runs.
     */
    private OnClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            if (v == backButton) {
                // Back is routed through the activity's back handling rather than closing the page
                // directly.
                MainActivity.instance.onBackPressed();
            } else if (v == maleLayout) {
                maleCheck.setVisibility(VISIBLE);
                femaleCheck.setVisibility(INVISIBLE);

                // Only the field changes here; nothing is reported until handleBack runs.
                sex = "男";
            } else if (v == femaleLayout) {
                femaleCheck.setVisibility(VISIBLE);
                maleCheck.setVisibility(INVISIBLE);

                sex = "女";
            }
        }
    };

    public void setGetSexCallbackListener(GetSexCallback callback) {
        this.callback = callback;
    }

    /**
     * The result of startExit is returned, and the callback is invoked only when startExit returns
     * false. For example, starting from "男" and tapping the female row gives onSexChosen("女",
     * false).
     */
    @Override
    public boolean handleBack() {
        boolean end = startExit();
        if (callback != null) {
            if (!end) {
                callback.onSexChosen(sex, initSex.equals(sex));
            }
        }
        return end;
    }

    /**
     * None of the activity and key hooks handle anything: each returns false, and onRestore does
     * nothing.
     */
    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onActivityStarted() {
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

    @Override
    public void onRestore() {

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

    @Override
    public void onClose() {
        // Only a bitmap that has not been recycled yet is recycled, and the reference is then
        // dropped.
        if (bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
            bitmap = null;
        }
        ThirdStatistics.onPageEnd(context, "修改性别");
    }

    /**
     * isEqual is true when the chosen value equals the one the page started with.
     */
    public interface GetSexCallback {
        void onSexChosen(String sex, boolean isEqual);
    }
}
