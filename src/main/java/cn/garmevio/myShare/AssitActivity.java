/*
 * Reads the share title, content, image URL, link URL and type from the launching intent. After a
 * 500 ms delay on the main thread, it builds a ShareManager2 from them and starts the share.
 * Success sets result 1001 and failure sets 1002; both clear the static
 * ShareManager2.shareCallback and finish the page. onActivityResult passes results to the
 * manager's Qzone and Sina blogs. onStop and onResume together close the page half a second after
 * the user returns, but only when a WeiXin blog exists.
 */
package cn.garmevio.myShare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

/**
 * 分享的辅助页面
 **/
public class AssitActivity extends Activity {
    /**
     * Set by onStop only when the manager holds a WeiXin blog; onResume reads it to decide whether
     * coming back to this page means the share screen was left.
     */
    private boolean stoppedForShare = false;
    /**
     * Null until the delayed share() runs, so every lifecycle callback that can arrive earlier
     * checks it first.
     */
    private ShareManager2 shareManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String shareTitle = getIntent().getStringExtra("shareTitle");
        final String shareContent = getIntent().getStringExtra("shareContent");
        final String shareImgUrl = getIntent().getStringExtra("shareImgUrl");
        final String shareLinkUrl = getIntent().getStringExtra("shareLinkUrl");
        // A missing type falls back to 0.
        final int type = getIntent().getIntExtra("type", 0);

        // post到主线程执行
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

                share(shareTitle, shareContent, shareImgUrl, shareLinkUrl, type);
            }
        }, 500);

    }

    public void share(String shareTitle, String shareContent, String shareImgUrl, String shareLinkUrl, int shareType) {


        String path = Environment.getExternalStorageDirectory().getPath();
        final String imagePath = path + "/PocoJane/c6.png";

        // Each call replaces any earlier manager, so later results go only to the blogs of the
        // newest one.
        shareManager = new ShareManager2(this);
        shareManager.setShareType(shareType)
                .setShareTitle(shareTitle)
                .setShareText(shareContent)
                .setShareLink(shareLinkUrl)
                .setShareImage(shareImgUrl)
                .setShareCallback(new ShareManager2.ShareCallback() {
                    @Override
                    public void onSuccess() {

                        setResult(1001);
                        // Clearing the static callback drops its reference to this activity's
                        // anonymous callback once the share has ended.
                        ShareManager2.shareCallback = null;
                        finish();
                    }

                    @Override
                    public void onFailure() {
                        setResult(1002);
                        ShareManager2.shareCallback = null;
                        finish();
                    }
                }).share();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without a manager no blog can be waiting for this result, so it goes straight to the
        // superclass.
        if (shareManager == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (shareManager.getQzoneBlog() != null) {
            shareManager.getQzoneBlog().onActivityResult(requestCode, resultCode, data);
        }
        if (shareManager.getSinaBlog() != null) {
            shareManager.getSinaBlog().onActivityResult(requestCode, resultCode, data, -1);
        }
        // Finishes only when both the Sina and WeiXin blogs exist. The Qzone and Sina results are
        // forwarded first regardless.
        if (shareManager.getSinaBlog() != null && shareManager.getWeiXinBlog() != null) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shareManager != null && shareManager.getWeiXinBlog() != null) {
            // The first onResume after creation skips this because the manager is still null then;
            // only a resume after a flagged stop closes the page.
            if (stoppedForShare) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 500);
            }

        }
    }

    @Override
    protected void onStop() {
        if (shareManager != null && shareManager.getWeiXinBlog() != null) {
            stoppedForShare = true;
        }
        super.onStop();
    }
}
