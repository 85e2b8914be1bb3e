/*
 * Shows a share dialog for one timeline image, with one button per share channel. A click logs an
 * event, stores the channel code in shareType and calls share, which sends the image path in
 * shareLink either to CircleManager or to the ShareManager2 passed in. The matching callback logs
 * the outcome, shows a toast or awards user points, and resets shareType to -1, so shareType ties
 * each click to its later callback. The button fields are bound only in onCreate, so clickListener
 * can match a click only after onCreate has run.
 */
package cn.garmevio.pageTimeline;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.myShare.CircleManager;
import cn.garmevio.myShare.ShareManager2;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.userCenterPage.UserIntegralManager;
import cn.garmevio.utils.ToastUtils;
import cn.pocoapp.R;

//timeline分享弹窗
public class ShareDialog extends Dialog {

    private Context context;
    /**
     * Optional backdrop for the root view. setOnDismissListener casts it to BitmapDrawable, so any
     * non-null value passed in must be one.
     */
    private Drawable background;
    private RelativeLayout cancelLayout;

    private ImageView okButton;

    private Button togetherButton;
    private Button weixinButton;
    private Button weixinFriendButton;
    private Button weiboButton;
    private Button qqZoneButton;

    /**
     * One listener serves every view and matches the clicked view by identity against the fields
     * bound in onCreate; each channel button logs its event and then calls share with its own
     * code.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == togetherButton) {

                TongJi.trackEvent("timeline分享至在一起");

                share(16736263);
            } else if (v == weixinButton) {

                TongJi.trackEvent("timeline分享至微信好友");

                share(10000);
            } else if (v == weixinFriendButton) {

                TongJi.trackEvent("timeline分享至朋友圈");

                share(10001);
            } else if (v == weiboButton) {

                TongJi.trackEvent("timeline分享至微博");

                share(1005);
            } else if (v == qqZoneButton) {

                TongJi.trackEvent("timeline分享至QQ空间");

                share(10004);
            } else if (v == okButton || v == cancelLayout) {
                // Closing through either of these views also sets TimelineHelper.dismissedFlag, a
                // static flag other timeline code can read to learn the dialog is gone.
                dismiss();
                //弹窗已消失
                TimelineHelper.dismissedFlag = true;
            }
        }
    };

    private ShareManager2 shareManager;
    private String shareLink;
    /**
     * -1 means no share is pending. share sets it, every callback path resets it, and
     * shareCallback.onSuccess switches on it to pick which success event to log.
     */
    private int shareType = -1;

    /**
     * Only stores the arguments; views are created later in onCreate, and shareLink is used as the
     * image path by both share managers.
     */
    public ShareDialog(Context context, Drawable background, String shareLink, ShareManager2 shareManager) {
        super(context, R.style.dialog);
        this.context = context;
        this.background = background;
        this.shareLink = shareLink;
        this.shareManager = shareManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent because the view becomes the dialog's whole content just below.
        View view = inflater.inflate(cn.garmevio.jane.R.layout.share_dialog, null);

        if (background != null) {
            view.setBackgroundDrawable(background);
        }
        setContentView(view);

        cancelLayout = (RelativeLayout) view.findViewById(cn.garmevio.jane.R.id.share_dialog_cancel_rl);
        cancelLayout.setOnClickListener(clickListener);

        togetherButton = (Button) view.findViewById(cn.garmevio.jane.R.id.share_dialog_zaiyiqi_btn);
        togetherButton.setOnClickListener(clickListener);

        weixinButton = (Button) view.findViewById(cn.garmevio.jane.R.id.share_dialog_weixin_btn);
        weixinButton.setOnClickListener(clickListener);

        weixinFriendButton = (Button) view.findViewById(cn.garmevio.jane.R.id.share_dialog_weixin_friend_btn);
        weixinFriendButton.setOnClickListener(clickListener);

        weiboButton = (Button) view.findViewById(cn.garmevio.jane.R.id.share_dialog_weibo_btn);
        weiboButton.setOnClickListener(clickListener);

        qqZoneButton = (Button) view.findViewById(cn.garmevio.jane.R.id.share_dialog_qqzone_btn);
        qqZoneButton.setOnClickListener(clickListener);

        okButton = (ImageView) view.findViewById(cn.garmevio.jane.R.id.ok_btn);
        okButton.setOnClickListener(clickListener);

        // Outside touches do nothing, so the dialog closes only through okButton, cancelLayout or
        // the back key.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);

        if (background != null) {
            // The bitmap is recycled when the listener is registered, not when the dialog closes,
            // so background must not be drawn again after this call; the isRecycled check makes a
            // second call harmless.
            Bitmap bm = ((BitmapDrawable) background).getBitmap();
            if (bm != null && !bm.isRecycled()) {
                bm.recycle();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the dialog and consumes the key so it goes no further.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Picks the manager by code: 16736263 goes to CircleManager with fixed text and
     * circleShareCallback, and every other code goes to shareManager with shareCallback. For
     * example, share(10004) sets isQqShare to true, sets no title, and sends only the type, image
     * and callback.
     */
    private void share(int type) {
        shareType = type;
        if (type == 16736263) {
            CircleManager.getInstance(context).setContent("正在使用简拼APP分享图片~#简拼# - ").setImagePath(shareLink).setCallBack(circleShareCallback).share();
        } else {
            // isQqShare is read later in shareCallback.onSuccess to choose between scheduled
            // points (scheduleSharePhotoIncome) and an immediate award.
            if (type == 10004 || type == 10005) {
                isQqShare = true;
            } else {
                isQqShare = false;
            }
            // Text and topic are set only for this type; other types share the image alone.
            if (type == 1005) {
                shareManager.setShareTitle("正在使用简拼APP分享图片~" + "#简拼# - ");
            }
            shareManager.setShareType(type).setShareImage(shareLink).setShareCallback(shareCallback).share();
        }
    }

    /**
     * On success it logs the event and awards points at once. On error it only resets shareType,
     * with no toast.
     */
    private CircleManager.ShareCallBack circleShareCallback = new CircleManager.ShareCallBack() {

        @Override
        public void onSuccess() {
            TongJi.trackEvent("timeline分享至在一起成功");
            UserIntegralManager.getInstance(context).incomeByAction(UserIntegralManager.IncomeActionId.SharePhotoToThirdPart);
            shareType = -1;
        }

        @Override
        public void onError(int code) {
            shareType = -1;
        }
    };
    private boolean isQqShare;

    /**
     * Success logs the event for the pending code; a code with no case still gets the toast and
     * the points. Success and failure both end the same way: the static callback is cleared and
     * shareType is reset.
     */
    private ShareManager2.ShareCallback shareCallback = new ShareManager2.ShareCallback() {
        @Override
        public void onSuccess() {
            switch (shareType) {
                case 1005:
                    TongJi.trackEvent("timeline分享至微博成功");
                    break;
                case 10000:
                    TongJi.trackEvent("timeline分享至微信好友成功");
                    break;
                case 10001:
                    TongJi.trackEvent("timeline分享至朋友圈成功");
                    break;
                case 10004:
                    TongJi.trackEvent("timeline分享至QQ空间成功");
                    break;
            }
            ToastUtils.showToast(context, "分享成功!");
            if (isQqShare) {
                UserIntegralManager.getInstance(context).scheduleSharePhotoIncome();
            } else {
                UserIntegralManager.getInstance(context).incomeByAction(UserIntegralManager.IncomeActionId.SharePhotoToThirdPart);
            }
            // Clears the static callback field on ShareManager2, so every later share must
            // register one again through setShareCallback, as share does.
            ShareManager2.shareCallback = null;
            shareType = -1;
        }

        @Override
        public void onFailure() {
            ToastUtils.showToast(context, "分享失败!");
            ShareManager2.shareCallback = null;
            shareType = -1;
        }
    };
}
