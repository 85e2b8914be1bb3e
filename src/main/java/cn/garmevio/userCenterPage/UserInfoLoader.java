/*
 * Keeps one loader per process that fetches the signed-in user's profile on a background thread,
 * copies it into Configure and reports back on the main thread. updateUserInfo starts at most one
 * worker at a time: updateThread stays set while UpdaeRunnableV2 runs and is cleared at the end of
 * run, so calls made in the meantime are dropped. The worker writes settings only when the
 * returned user id matches the stored uid2. It then posts to the three listeners through a
 * main-looper Handler. getInstance() returns null until getInstance(Context) has run.
 */
package cn.garmevio.userCenterPage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Configure;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.login2.LoginBiz;

public class UserInfoLoader {
   private static UserInfoLoader instance;
   private static final String TAG = UserInfoLoader.class.getSimpleName();
   public Thread updateThread = null;
   public Thread backgroundThread = null;
   private Object lock = new Object();
   private Context context;
   private UpdateListener updateListener;
   private UpdateUserInfoListener userInfoListener;
   private UpdateUserInfoListener extraUserInfoListener;
   /**
    * Bound to the main looper, so listener callbacks and token-error handling run on the UI thread
    * whatever thread the worker is on.
    */
   private Handler handler = new Handler(Looper.getMainLooper());
   private boolean cancelled = false;
   private long lastUpdateTime = 0;

   private UserInfoLoader(Context context) {
      this.context = context;
   }

   /**
    * 设置数据更新监听
    */
   public void setUpdateListener(UpdateListener updateListener) {
      this.updateListener = updateListener;
   }

   public void setUserInfoListener(UpdateUserInfoListener userInfoListener) {
      this.userInfoListener = userInfoListener;
   }

   public void setExtraUserInfoListener(UpdateUserInfoListener userInfoListener) {
      this.extraUserInfoListener = userInfoListener;
   }

   /**
    * 获取单例对象
    */
   static public UserInfoLoader getInstance() {
      // Returns null until getInstance(Context) has created the instance; it never creates one
      // itself.
      return instance;
   }

   /**
    * 获取带上下文的单例对象
    */
   static public UserInfoLoader getInstance(Context context) {
      // Double-checked creation: the first caller's context is kept for the life of the process,
      // and contexts passed by later calls are ignored.
      if (instance == null) {
         synchronized (UserInfoLoader.class) {
            if (instance == null) {
               instance = new UserInfoLoader(context);
            }
         }
      }
      return instance;
   }

   /**
    * 最后一次更新数据的时间
    */
   public void setLastUpdateTime(long lastUpdateTime) {
      this.lastUpdateTime = lastUpdateTime;
   }

   /**
    * 更新数据
    */
   public void updateUserInfo(String uid2, String accessToken) {
      // A null or empty uid2 is ignored, and so is any call made while a previous worker has not
      // yet cleared updateThread.
      if (!cancelled && uid2 != null && uid2.length() > 0) {
         if (!cancelled && updateThread == null) {
            // Recorded before the thread starts, so it marks the time of the request rather than
            // its completion.
            lastUpdateTime = System.currentTimeMillis();
            updateThread = new Thread(new UpdaeRunnableV2(uid2, accessToken));
            updateThread.start();
         }
      }
   }

   /**
    * 数据更新监听
    */
   public interface UpdateListener {
      void onUpdated();
   }

   /**
    * 数据更新监听
    */
   public interface UpdateUserInfoListener {
      /**
       * Receives an old and a new icon value, in that order, as the worker passes them.
       */
      void onUserInfoUpdated(String coverapp, String coversky);
   }


   /**
    * 数据更新线程
    */
   class UpdaeRunnableV2 implements Runnable {
      private String uid2;
      private String accessToken;

      public UpdaeRunnableV2(String uid2, String accessToken) {
         this.uid2 = uid2;
         this.accessToken = accessToken;
      }

      @Override
      public void run() {
         // Blocking network call, which is why run executes off the main thread; r may be null.
         cn.garmevio.login2.entity.UserInfo r = LoginBiz.getUserInfoDefault(uid2, accessToken);
         if (r != null && r.mCode == 0) {
            if (r.mUserId != null && r.mUserId.length() > 0) {
               // A response for a user other than the one now stored is discarded with no writes
               // and no notifications.
               if (r.mUserId.equals(Configure.getPocoUid2())) {
                  // The old icon values are read before the setters below replace them, so the
                  // listeners get both the previous and the new value.
                  final String coverapp = Configure.getPocoHeadIcon();
                  final String coversky = Configure.getPocoCoverIcon();
                  final String v2cover = r.mHeadIcon;
                  final String v3cover = r.mCoverIcon;
                  if (!cancelled) {

                     Configure.setPocoNick(r.mNickname);
                     // A server value of "0" is stored as an empty string, and any other value,
                     // null included, is stored as is; phone and location follow the same rule.
                     if (!TextUtils.isEmpty(r.mSex) && r.mSex.equals("0")) {
                        Configure.setPocoSex("");
                     } else {
                        Configure.setPocoSex(r.mSex);
                     }

                     if (!TextUtils.isEmpty(r.mPhone) && r.mPhone.equals("0")) {
                        Configure.setPocoPhone("");
                     } else {
                        Configure.setPocoPhone(r.mPhone);
                     }

                     // Birthday is blanked when its first character is '0', so any value starting
                     // with "0" becomes "".
                     if (!TextUtils.isEmpty(r.mBirthday) && r.mBirthday.substring(0, 1).equals("0")) {
                        Configure.setPocoBirthday("");
                     } else {
                        Configure.setPocoBirthday(r.mBirthday);
                     }

                     if (!TextUtils.isEmpty(r.mLocation) && r.mLocation.equals("0")) {
                        Configure.setPocoLocation("");
                     } else {
                        Configure.setPocoLocation(r.mLocation);
                     }

                     Configure.setPocoArea(r.mArea);
                     Configure.setPocoSignature(r.mSignature);
                     Configure.setPocoIntegral(r.mIntegral);

                     Configure.setPocoHeadIcon(v2cover);
                     Configure.setPocoCoverIcon(v3cover);
                     // Saves the configuration using the context captured when the loader was
                     // built.
                     Configure.saveConfig(context);
                  }

                  // The listeners are notified whether or not cancelled is set; that flag only
                  // gates the writes above.
                  handler.post(new Runnable() {
                     @Override
                     public void run() {
                        if (userInfoListener != null) {
                           // The head-icon listener gets the old and new head icons, and the extra
                           // listener gets the old and new cover icons.
                           userInfoListener.onUserInfoUpdated(coverapp, v2cover);
                        }
                        if (extraUserInfoListener != null) {
                           extraUserInfoListener.onUserInfoUpdated(coversky, v3cover);
                        }
                        if (updateListener != null) updateListener.onUpdated();
                     }
                  });
               }
            }
         } else if (r != null && r.mCode == BaseResponseInfo.CODE_ACCESS_TOKEN_INVALID
               || r != null && r.mCode == BaseResponseInfo.CODE_ACCESS_TOKEN_EXPIRED) {
            // An invalid or expired token is handed to ServiceUtils along with the main-thread
            // handler.
            ServiceUtils.handleResponseCode(r.mCode, handler, null);
         } else {
            // Any other outcome, including a null response or another non-zero code, is only
            // logged.
            PLog.verbose(TAG, "用户不正确");
         }

         // Cleared on every path, so the next updateUserInfo call can start a new worker.
         updateThread = null;
      }
   }
}
