/*
 * Handles custom action URLs raised inside a WebView and keeps the page's square login in step
 * with the app login. dealAction matches the URL against a series of action prefixes and returns
 * true when it consumed the URL: share, square login, logout, open in an external browser, or a
 * generic jump. The login paths pick one of three steps: show a login overlay, exchange the app
 * credentials for a square account with loginSquare, or push the account id, expiry and token into
 * the page with loadLocalJavascript. mState is shared by these methods, their callbacks and
 * onPageFinished so that a login already under way is not started again.
 */
package cn.garmevio.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.login2.LoginBiz;
import cn.garmevio.login2.entity.BeautyIdToPocoIdInfo;
import cn.garmevio.myShare.HomeLoginPage;
import cn.garmevio.myShare.OnShareLoginListener;
import cn.garmevio.myShare.PocoJumpProtocol;
import cn.garmevio.myShare.ShareManager2;
import cn.garmevio.utils.ScreenCutUtils;
import cn.garmevio.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UserAction
{

    private final String TAG = UserAction.class.getName();
    private Context mContext;
    private WebView mWebView;
    private Handler mHandler;
    private final int STA_FAIL = 1;
    private final int STA_LOGINING = 2;
    private final int STA_SUCCESS = 3;
    /**
     * Starts at STA_FAIL so the first finished page can start a login or push credentials;
     * loadLocalJavascript and loginSquare move it through STA_LOGINING.
     */
    private int mState = STA_FAIL;

    public UserAction(Context context)
    {
        this.mContext = context;
        // Bound to the looper of the constructing thread; the delayed state reset, the
        // onPageFinished runnables and the loginSquare callback all run there.
        mHandler = new Handler();
    }

    /**
     * @return true 表示是j-jane的互动方式
     */
    public boolean dealAction(final String url, final WebView webView)
    {
        Log.d("aaaaaaaaa", "url: " + url);
        if(url != null)
        {
            mWebView = webView;
            // Matching uses contains, so a prefix anywhere in the URL counts; the specific actions
            // must be tested before the generic action prefix below, which would match them too.
            if(url.contains("jane://action_share/?"))
            {
                new ShareManager2(mContext).handleShareUrl(url);
                return true;
            }
            else if(url.contains("jane://action_squreLogin/"))
            {
                // Used only by the login overlay: after a successful app login it pushes
                // credentials if the square account is already valid, otherwise it starts the
                // account exchange.
                OnShareLoginListener onShareLoginListener = new OnShareLoginListener()
                {
                    @Override public void onLoginSuccess()
                    {
                        if(Configure.isSquareAccountValid())
                        {
                            loadLocalJavascript(webView, url);
                        }
                        else
                        {
                            loginSquare(webView);
                        }

                    }

                    public void onLoginFailed()
                    {
                        mState = STA_FAIL;
                        Toast.makeText(mContext,"登录失败",Toast.LENGTH_SHORT).show();
                    }

                    @Override public void onCancel()
                    {

                    }
                };

                // While a login is running this only warns, and 10000 ms later forces STA_FAIL so
                // a later tap can try again; with STA_LOGINING neither branch at the bottom acts.
                if(mState == STA_LOGINING)
                {
                    Toast.makeText(mContext,"正在登录，请稍等",Toast.LENGTH_SHORT).show();
                    mHandler.postDelayed(new Runnable()
                    {
                        @Override public void run()
                        {
                            mState = STA_FAIL;
                        }
                    }, 10000);
                }

                //刷新j-poco的登录
                if(!Configure.refreshPocoLogin())
                {
                    // The screenshot is blurred and used as the overlay's background, which needs
                    // mContext to be an Activity.
                    Bitmap blurBit = ScreenCutUtils.getScreenBitmap((Activity) mContext);
                    Bitmap blurBitmap = Utils.makeBlurBitmap(blurBit);
                    HomeLoginPage homeLoginPage = new HomeLoginPage((Activity) mContext, blurBitmap);

                    homeLoginPage.setOnLoginListener(onShareLoginListener);
                    MainActivity.instance.showOverlayPage(homeLoginPage);
                }
                else
                {
                    // Example: no valid square account and state STA_FAIL gives loginSquare; a
                    // valid account with STA_FAIL or STA_SUCCESS gives loadLocalJavascript;
                    // STA_LOGINING gives nothing.
                    if(!Configure.isSquareAccountValid() && mState == STA_FAIL)
                    {
                        loginSquare(webView);
                    }
                    else if(mState == STA_FAIL || mState == STA_SUCCESS)
                    {
                        loadLocalJavascript(webView, url);
                    }
                }
                return true;
            }
            else if(url.contains("jane://action_squreConfirmUnLogin"))
            {
                Configure.logout(mContext);
                MainActivity.instance.onBackPressed();
                return true;

            }
            else if(url.contains("jane://action_externalWeb") && url.contains("openURL="))
            {  //调用系统浏览器打开网址
                // Adding 8 skips the length of the marker, so everything after it is taken; for
                // example "x?openURL=a%2Fb" yields "a%2Fb", which decodes to "a/b".
                String strLink = url.substring(url.indexOf("openURL=") + 8, url.length());
                PLog.tag("openURL").v(" openURL " + strLink);
                try
                {
                    strLink = URLDecoder.decode(strLink, "utf-8");
                }
                catch(UnsupportedEncodingException | IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
                PLog.tag("openURL").v(" openURL2222 " + strLink);

                if(mContext != null && Utils.hasBrowser(mContext))
                {
                    PLog.tag("openURL").v("Utils.hasBrowser(mContext) " + Utils.hasBrowser(mContext));
                    Uri uri_url = Uri.parse(strLink);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri_url);
                    MainActivity.instance.startActivity(it);
                    PLog.tag("openURL").v("打开浏览器成功");
                    return true;
                }
                else
                {
                    // This branch falls through to return false, so the caller treats the URL as
                    // not handled.
                    Toast.makeText(mContext, "手机还没有安装浏览器", Toast.LENGTH_SHORT).show();
                }

            }
            else if(url.contains("jane://action"))
            {
                new PocoJumpProtocol(mContext).handleJumpUrl(url);
                return true;
            }
        }
        return false;
    }

    /**
     * Prefers the WebView's current URL over the given one. A URL that contains a square entry
     * address but is not equal to it, such as one with a query, reloads the entry with version,
     * id, expiry and token. A URL on a square host instead calls result_reload in the page with
     * the same three values. The state ends at STA_SUCCESS even when neither case matches; a null
     * WebView leaves it unchanged.
     */
    public void loadLocalJavascript(WebView webView, String url)
    {
        if(webView != null)
        {
            mState = STA_LOGINING;
            String pageUrl = url;
            if(webView.getUrl() != null)
            {
                pageUrl = webView.getUrl();
            }
            if(pageUrl != null && (!pageUrl.equals("http://world.app.example/m.php") && pageUrl.contains("http://world.app.example/m.php")
                    || (!pageUrl.equals("https://world-ios.app.example/m.php") && pageUrl.contains("https://world-ios.app.example/m.php"))))
            {
                // Debug mode reports a fixed version string instead of the installed app version.
                webView.loadUrl("https://world.app.example/m.php?version=" + (Configure.isDebugMode()?"88.8.8":Utils.getAppVersion(mContext))
                        + "&poco_id=" + Configure.getSquareId() + "&expire_time=" + Configure.getPocoExpireTime() + "&access_token=" + Configure.getPocoAccessToken());
            }
            else if(pageUrl != null && isSquarePage(pageUrl))
            {
                // Each value is placed inside single quotes as a string argument of the page
                // function.
                String call = "javascript:result_reload('" + Configure.getSquareId() + "','" + Configure.getPocoExpireTime() + "','" + Configure.getPocoAccessToken() + "')";
                webView.loadUrl(call);
                Log.i(TAG, "loadLocalJavascript: url = " + url);
            }

            mState = STA_SUCCESS;
        }
    }

    /**
     * Compares the parsed host exactly with three names; a URL without a host gives null, which
     * matches none, so the result is false.
     */
    private boolean isSquarePage(String pageUrl)
    {
        String host = Uri.parse(pageUrl).getHost();
        return "j-world.app.example".equals(host) || "world.app.example".equals(host) || "world-ios.app.example".equals(host);
    }

    /**
     * Sets STA_LOGINING, then asks for the square account asynchronously, with the callback
     * delivered through mHandler. Only a non-null result with code 0 counts: it is saved and
     * loadLocalJavascript is called with a null URL, so the WebView's current URL decides what is
     * loaded. Any other result restores STA_FAIL.
     */
    public void loginSquare(final WebView webView)
    {
        mState = STA_LOGINING;
        LoginBiz.getBeautyIdToPocoIdAsync(Configure.getPocoUid2(), Configure.getPocoAccessToken(), mHandler, new RequestCallback<BeautyIdToPocoIdInfo>()
        {
            @Override public void callback(BeautyIdToPocoIdInfo result)
            {
                if(result != null && result.mCode == 0)
                {
                    Configure.saveSquareAccount(result, mContext);
                    loadLocalJavascript(webView, null);
                }
                else
                {
                    Toast.makeText(mContext, "登录失败", Toast.LENGTH_SHORT).show();
                    mState = STA_FAIL;
                }

            }
        });
    }

    /**
     * 页面加载完成
     */
    public void onPageFinished(WebView view, final String url)
    {
        Log.i(TAG, "onPageFinished: url = " + url);
        mWebView = view;
        // Acts only when the app login refreshes and no login has run or succeeded: with a valid
        // account the credentials are pushed after 100 ms, otherwise loginSquare is posted.
        if(Configure.refreshPocoLogin() && Configure.isSquareAccountValid() && mState == STA_FAIL)
        {
            Log.i(TAG, "onPageFinished: Runnable  Configure.isLogin() && Configure.IsLoginSquare() && mState == STA_FAIL  ");
            if(mHandler != null)
            {
                mHandler.postDelayed(new Runnable()
                {
                    @Override public void run()
                    {
                        Log.i(TAG, "onPageFinished: Runnable  url = " + url);
                        // mWebView is read when the runnable runs, so a later page finish can
                        // change which view receives the call.
                        loadLocalJavascript(mWebView, url);
                    }
                }, 100);
            }

        }
        else if(Configure.refreshPocoLogin() && !Configure.isSquareAccountValid() && mState == STA_FAIL)
        {
            if(mHandler != null)
            {
                mHandler.post(new Runnable()
                {
                    @Override public void run()
                    {
                        loginSquare(mWebView);
                    }
                });
            }
        }
        else
        {
            Log.i(TAG, "onPageFinished: 333333333");
        }
    }

}
