/*
 * Asks the credit service to award points for a user action and shows the result. incomeByAction
 * turns an enum entry into its numeric id string. incomeByActionId reads the stored user id and
 * token, sends the asynchronous request, and posts a handler message for each successful body
 * entry. The handler shows a toast and then either adds the points to the stored integral or
 * passes them to the registered callback. getInstance creates the single instance.
 */
package cn.garmevio.userCenterPage;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.credit.CreditRequest;
import cn.garmevio.apiManage.credit.entity.CreditBodyInfo;
import cn.garmevio.apiManage.credit.entity.CreditIncomeInfo;
import cn.garmevio.config.Configure;
import cn.garmevio.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户积分系统
 */

public class UserIntegralManager {

    private static UserIntegralManager mInstance;
    private Handler handler;
    private Context mContext;
    private AddUserIntegralCallBack callBack;

    private UserIntegralManager(final Context context) {
        mContext = context;
        // The no-argument Handler binds to the looper of the thread that runs the constructor, so
        // the first getInstance call must come from a thread that has a looper.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Messages with zero points or no text are dropped; arg1 holds the awarded value
                // and obj holds the notice text.
                if (msg.arg1 != 0 && msg.obj != null) {
                    switch (msg.what) {
                        case 65538:
                            String str = msg.obj.toString();
                            // The text must contain a '+' that splits it into the two parts passed
                            // to the toast: "A+B" gives "A" and "B", while text without '+' is
                            // skipped entirely, points included.
                            String[] arr = str.split("\\+");
                            if (arr != null && arr.length > 1){
                                ToastUtils.showToast(mContext, arr[0], arr[1]);
                                if (callBack == null) {
                                    // With no callback the points are added to the stored total,
                                    // so a stored "120" plus an arg1 of 5 saves "125"; an empty
                                    // stored value counts as 0.
                                    int preValue = !TextUtils.isEmpty(Configure.getPocoIntegral()) ? Integer.parseInt(Configure.getPocoIntegral()) : 0;
                                    Configure.setPocoIntegral(String.valueOf(preValue + msg.arg1));
                                    Configure.saveConfig(context);
                                }else{
                                    // With a callback registered, the stored total is left alone
                                    // and the callback receives only the added amount.
                                    callBack.onIntegralAdded(msg.arg1);
                                }
                            }
                            break;
                    }
                }
            }
        };
    }

    /**
     * The first caller's context is kept and is later used for toasts and config saves.
     */
    public static UserIntegralManager getInstance(final Context context) {
        if (mInstance == null) {
            synchronized (UserIntegralManager.class) {
                if (mInstance == null) {
                    mInstance = new UserIntegralManager(context);
                }
            }
        }
        return mInstance;
    }


    /**
     * 增加用户的积分
     */
    public enum IncomeActionId {
        ThirdPartLogin(1001),               // 第三方登录
        UseMobilePhoneRegister(1002),       //  手机注册
        ModifyGender(1003),                 //  修改性别
        ModifyArea(1004),                   //  修改地区
        ModifyBirthday(1005),               //  修改出生年月
        OpenAppEveryday(1007),              //  每日打开apP
        DownloadBeautyCamera(1008),         //  下载美颜相机
        DownloadJane(1009),
        DownloadJanePlus(1012),
        DownloadPocoCamera(1013),
        DownloadPMix(1014),                 // 下载p-Mix
        DownloadBabyCamera(1015),
        DownloadInterPhoto(1053),
        DownloadCircle(1054),               // 下载圈子
        RelateMobilePhone(1011),            //  关联手机号
        SharePhotoToThirdPart(1024),        //  分享图片到第三方
        UserNewFunction(1025),              //  使用新功能
        UseNewMaterial(1026),               //  使用新素材
        InviteFriendDownloadApp(1027),      //  邀请好友下载app
        NewCloudAlbumFolder(1028),          //  创建云相册文件夹
        ImportPhotoToCloudAlbum(1010),      //  导入图片至云相册
        WatchAD(1030),                      // 查看广告
        UseAndSaveMaterial(1051);              // 使用并保存素材



        IncomeActionId(int id) {
            mId = id;
        }

        /**
         * Sent to the server as a decimal string by incomeByAction.
         */
        public int mId;
    }

    /**
     * 增加用户积分
     */
    public void incomeByAction(IncomeActionId actionID,String... extraInfo) {
        // For example, ModifyArea becomes "1004".
        String id = actionID.mId + "";
        incomeByActionId(id, extraInfo);
    }

    public void incomeByActionId(String actionId, final String... extraInfo) {
        Log.i("UserIntegralManager","actionId = " + actionId);
        // getUserInfo builds a new snapshot on each call, so the id and the token come from two
        // separate reads of Configure.
        String userId = UserInfoManager.getUserInfo().mUserId;
        String accessToken = UserInfoManager.getUserInfo().mAccessToken;
        boolean emptyUserId = TextUtils.isEmpty(userId);
        boolean emptyAccessToken = TextUtils.isEmpty(accessToken);
        // Unless both a user id and a token are stored, no request is sent and nothing is
        // reported.
        if (emptyUserId || emptyAccessToken) {
            Log.d("UserIntegralManager", "incomeIntegral: return by empty userId or accessToken");
            return;
        }
        // The callback's Object result is cast to CreditIncomeInfo; the first argument is passed
        // as null.
        CreditRequest.requestCreditIncomeAsync(null, new RequestCallback() {
            @Override
            public void callback(Object object) {
                handleIncomeInfo((CreditIncomeInfo) object);
            }

            public void handleIncomeInfo(CreditIncomeInfo info) {
                Log.d("UserIntegralManager", "callback: the credit income info -> " + (info == null ? "null" : info.toString()));
                if (info == null) {
                    return;
                }
                // Every body entry is logged, but only entries with status 0 in a response with
                // code 0 post a message.
                for (CreditBodyInfo tmpInfo : info.mBodyList) {
                    String msg;
                    if (info.mCode == 0) {
                        msg = "获取成功" + ", value:" + tmpInfo.mValue;
                        Log.d("UserIntegralManager", "callback: the mMsgHandler.isNull -> " + (handler == null));
                        if (tmpInfo.mStatus == 0 && handler != null) {
                            // arg1 carries the entry's value, arg2 the total credit, and obj the
                            // trimmed message text.
                            handler.obtainMessage(65538, tmpInfo.mValue, info.mTotalCredit, tmpInfo.mMessage.trim()).sendToTarget();
                        }
                    } else {
                        // For a non-zero response code the notice is only logged and nothing is
                        // shown.
                        msg = info.mNotice;
                    }
                    Log.i("UserIntegralManager","info -> "+info.toString() + ", msg ->" + msg);
                }

            }
        }, userId, accessToken, actionId, extraInfo);
    }

    /**
     * 延迟 2s 增加分享图片的积分
     */
    public void scheduleSharePhotoIncome(){
        // A new Timer is created for each call, and its own thread runs the task once after 2000
        // ms.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    incomeByAction(IncomeActionId.SharePhotoToThirdPart);
                } finally {
                    // Cancelling in finally ends the timer thread even if the award call throws.
                    timer.cancel();
                }
            }
        }, 2000);
    }

    /**
     * Once set, awarded points go to this callback instead of being added to the stored integral.
     */
    public void setAddUserIntegralCallBack(AddUserIntegralCallBack callBack){
        this.callBack = callBack;
    }

    public interface AddUserIntegralCallBack{
        public void onIntegralAdded(int num);
    }
}
