/*
 * Starts a WeiXin authorization and reports the outcome to a Listener through onSuccess or onFail.
 * login2 lazily creates one shared WeiXinBlog, registers a callback with the WXShareCommonManager
 * singleton, then either sends the auth request or, when the app is absent, shows a toast and
 * fails at once. Success is decided by whether WXEntryActivity2.code holds a non-empty value when
 * the login callback fires.
 */
package cn.garmevio.pageShare;

import android.content.Context;
import android.widget.Toast;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.blogcore.WeiXinBlog;
import cn.garmevio.jane.wxapi.WXEntryActivity2;
import cn.garmevio.jane.wxapi.WXShareCommonManager;
import cn.garmevio.jane.wxapi.WXShareInterface;

public class LoginWeiXin
{
    /**
     * Created on the first login2 call with that call's context and reused for every later call.
     */
    private static WeiXinBlog weiXinBlog;

    public static void login2(Context context, final Listener listener) {
        if (weiXinBlog == null)
        {
            weiXinBlog = new WeiXinBlog(context);
        }

        WXShareInterface wxShareInterface = new WXShareInterface()
        {

            @Override
            public void onSuccess()
            {
                PLog.verbose("weixin11", "WXShareSuccess ");
            }

            @Override
            public void onLoginSuccess()
            {
                // A login callback with a null or empty code is reported as a failure.
                PLog.verbose("weixin11", "WXEntryActivity.mWeiXinCode " + WXEntryActivity2.code);
                if(WXEntryActivity2.code != null && !"".equals(WXEntryActivity2.code)){
                    if (listener != null)
                    {
                        listener.onSuccess();
                    }
                }else if (listener != null){
                    listener.onFail();
                }
            }

            @Override
            public void onFailed()
            {
                PLog.verbose("weixin11", "WXShareAuthDenied ");
                if (listener != null)
                {
                    listener.onFail();
                }
            }

            @Override
            public void onError()
            {
                PLog.verbose("weixin11", "WXShareUnknow ");
                if (listener != null)
                {
                    listener.onFail();
                }
            }

            @Override
            public void onCancel()
            {
                PLog.verbose("weixin11", "WXShareCancel ");
                if (listener != null)
                {
                    listener.onFail();
                }
            }
        };
        // Registered before the request is sent so the callback is in place when the result
        // arrives.
        WXShareCommonManager.getInstance().setShareListener(wxShareInterface);

        if (weiXinBlog.isWeixinInstalled())
        {
            weiXinBlog.sendAuthRequest();
        }
        else
        {
            // When the app is not installed, the listener fails synchronously and no request is
            // sent.
            Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show();
            if (listener != null)
            {
                listener.onFail();
            }
        }
    }

    public static void logWeiXinCode(final Listener listener){
        PLog.verbose("weixin11", "login() mWeiXinCode " + WXEntryActivity2.code);
    }

    public static  void refreshLogin(final Context context, final LoginWeiXin.Listener listener){
    }
    public interface Listener
    {
        void onSuccess();

        void onFail();
    }

}
