/*
 * Reacts to server response codes, shows the account-expired and network-failure messages, and
 * sends signed form POST requests. handleResponseCode shows the expiry dialog for code 216 and
 * refreshes the token asynchronously for 205, reporting the result through
 * ManageResponseCodeCallback. postRequest wraps the parameters with buildRequestBody, URL-encodes
 * that JSON into a single req form field and sends it through httpPost. It returns the body text
 * only for a complete HTTP 200 reply. UI work is posted to the main looper and uses
 * MainActivity.instance as its context.
 */
package cn.garmevio.httpService;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.login2.LoginBiz;
import cn.garmevio.login2.entity.LoginInfo;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.NetCore2;
import cn.garmevio.ui.UIAlertViewDialog;
import cn.garmevio.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ServiceUtils {

    /**
     * 处理response code值
     * @param responseCode
     * @param handler
     * @param callback
     */
    public static void handleResponseCode(int responseCode,Handler handler, final ManageResponseCodeCallback callback){
        // A null handler falls back to one bound to the main looper, so refreshTokenAsync always
        // receives a handler.
        if(handler == null){
            handler = new Handler(Looper.getMainLooper());
        }
        final Context context = MainActivity.instance;
        // Only 216 and 205 are acted on; any other code does nothing, and neither that case nor
        // 216 ever invokes the callback.
        switch (responseCode){
            case 216:
                showAccountExpiredDialog();//账号过期，弹框
                break;
            case 205:
                // The refresh uses the stored user id and refresh token, and its outcome arrives
                // later through onResult rather than when this method returns.
                LoginBiz.refreshTokenAsync(Configure.getPocoUid2(), Configure.getPocoRefreshToken(),
                        handler, new RequestCallback() {
                            public void callback(Object response) {
                                // A null response reaches the network-failure branch below and
                                // reports false.
                                handleLoginInfo((LoginInfo) response);
                            }
                            public void handleLoginInfo(LoginInfo info) {
                                if (info != null) {
                                    if (info.mCode == 0) {/** refresh token成功*/
                                        // All three values must be non-empty before any is stored,
                                        // so a partial reply never overwrites the saved tokens.
                                        if (!TextUtils.isEmpty(info.accessToken) && !TextUtils.isEmpty(info.expireTime) &&
                                                !TextUtils.isEmpty(info.refreshToken)) {//保存accessToken和refreshToken
                                            Configure.setPocoAccessToken(info.accessToken);
                                            Configure.setPocoExpireTime(info.expireTime);
                                            Configure.setPocoRefreshToken(info.refreshToken);
                                            // Tokens are persisted before onResult(true), so a
                                            // caller that retries its request reads the new access
                                            // token.
                                            Configure.saveConfig(context);
                                            if(null != callback) callback.onResult(true);
                                        } else {
                                            if(null != callback) callback.onResult(false);
                                        }
                                    } else if (info.mCode == BaseResponseInfo.CODE_TOKEN_EXPIRED) {/** refresh token过期，重新验证登录*/
                                        showAccountExpiredDialog();
                                        if(null != callback) callback.onResult(false);
                                    } else {
                                        if(null != callback) callback.onResult(false);
                                    }
                                } else {/** 网不好*/
                                    if(null != callback) callback.onResult(false);
                                }
                            }
                        });
                break;
        }
    }

    /**
     * 弹出账号过期对话框
     */
    public static void showAccountExpiredDialog(){
        final Context context = MainActivity.instance;
        // Posted to the main looper because the dialog must be built on the UI thread, whichever
        // thread calls this method.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The dialog is not cancelable, so the only way out is the button, and pressing it
                // always logs the user out.
                new UIAlertViewDialog(context).setMessage("抱歉，您的账号已过期，请重新登录").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        /** 清空用户信息*/
                        Configure.logout(context);
                        // A current page id above -1 restores the session in place; otherwise
                        // onResume is called directly.
                        if (MainActivity.instance.getCurrentPageId() > -1) {
                            MainActivity.instance.checkAndRestoreSession();
                        } else {
                            MainActivity.instance.onResume();
                        }
                    }
                }).setCancelable(false).create().show();
            }
        });
    }

    /**
     * Tells the user that a request got no usable answer.
     */
    public static void onRequestFailed(){
        final Context context = MainActivity.instance;
        // The toast is posted to the main looper so that background network code can call this
        // method.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(context, "网络异常，请稍后再试");
            }
        });
    }

    /**
     * Returns the response body as a string, or null when the connection throws or the status is
     * not 200. A body shorter or longer than Content-Length also counts as failure, because
     * httpPost reports it as 500.
     */
    public static String postRequest(String url, String version, String appName, JSONObject param){
        String result = null;

        Map<String, String> values = new HashMap();
        // The JSON envelope is URL-encoded here because httpPost joins key=value pairs without
        // encoding them.
        values.put("req", URLEncoder.encode(buildRequestBody(url, version, appName, param, false)));
        NetCore2 NC = new NetCore2();
        NetCore2.NetMsg m = ServiceUtils.httpPost(url, (HashMap)values);
        if(m != null && m.statusCode == HttpURLConnection.HTTP_OK && m.data != null) {
            // new String decodes the bytes with the platform default charset.
            result = new String(m.data);
        }
        return result;
    }

    /**
     * Wraps param in an envelope holding the version, OS type, current time in milliseconds, app
     * name, an is_enc flag of 0 and a sign code. Returns null if any step throws.
     */
    public static String buildRequestBody(String url, String version, String appName, JSONObject param, boolean isEnc){
        String result = null;
        JSONObject object = new JSONObject();
        try {
            // A null param is signed and sent as an empty JSON object.
            if(param == null) param = new JSONObject();
            // The signature covers only the param JSON text between a fixed prefix and suffix, not
            // the version, time or app name.
            String cToken = "poco_" + param.toString() + "_app";

            cToken = CommonUtils.getDigest("MD5", cToken);

            // Drops the first five and last eight characters of the digest; a 32-character hex
            // digest leaves 19 characters, indices 5 to 23.
            String signCode = cToken.substring(5, cToken.length() - 8);

            object.put("version", version);
            object.put("os_type", "android");
            object.put("ctime", System.currentTimeMillis());
            object.put("app_name", appName);
            object.put("is_enc", 0);
            object.put("sign_code", signCode);
            object.put("param", param);
            result = object.toString();
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Static synchronized, so calls from all threads run one at a time on the class lock, each
     * able to block for up to the 60-second connect and read timeouts. Returns null on any
     * exception; otherwise it returns a NetMsg whose data is set only for HTTP 200.
     */
    public static synchronized NetCore2.NetMsg httpPost(String urlPath, HashMap<String, String> param)
    {
        NetCore2.NetMsg m = new NetCore2.NetMsg();
        HttpURLConnection conn = null;
        OutputStream os = null;
        InputStream is = null;

        try{
            URL url = new URL(urlPath);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setConnectTimeout(60 * 1000);
            conn.setReadTimeout(60 * 1000);
            conn.setRequestProperty("Accept-Charset", "utf-8");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            os = conn.getOutputStream();
            // Pairs are joined as key=value with & between them, in HashMap iteration order, with
            // nothing encoded here; for example, {req: abc} becomes req=abc.
            if(param != null)
            {
                StringBuffer temp = new StringBuffer(1024);
                Iterator<Map.Entry<String, String>> it = param.entrySet().iterator();
                int i = 0;
                while(it.hasNext())
                {
                    Map.Entry<String, String> entry = it.next();
                    if(i > 0)
                    {
                        temp.append("&");
                    }
                    temp.append(entry.getKey() + "=" + entry.getValue());
                    i++;
                }
                // getBytes encodes the form with the platform default charset.
                os.write(temp.toString().getBytes());
            }

            // Closing the output stream before getResponseCode finishes the request body; os is
            // set to null so that finally does not close it again.
            if(os != null)
            {
                os.close();
                os = null;
            }

            m.statusCode = conn.getResponseCode();
            if(m.statusCode == HttpURLConnection.HTTP_OK)
            {
                int size = 0;
                // getContentLength returns -1 when the header is absent, which skips the length
                // check below.
                long length = conn.getContentLength();
                ByteArrayOutputStream baos = new ByteArrayOutputStream(10*1024*4);
                is = conn.getInputStream();
                byte[] temp = new byte[10*1024];
                // Reads in 10 KB chunks until read returns -1 at the end of the stream.
                while((size = is.read(temp, 0, temp.length)) > -1)
                {
                    baos.write(temp, 0, size);
                }
                baos.close();
                m.data = baos.toByteArray();
                // 实际读取长度与Content-Length不符时视为失败
                if(length >= 0 && baos.size() != length)
                {
                    // For example, Content-Length 2048 with 1500 bytes read gives status 500 while
                    // data keeps the 1500 bytes, so postRequest treats the reply as failed.
                    m.statusCode = 500;
                }
            }
            else
            {
                is = null;
            }
        }
        catch(Throwable t)
        {
            t.printStackTrace();
            // A failed request returns null instead of a NetMsg, which postRequest checks for.
            m = null;
        }
        finally
        {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // close and the connection disconnect.
            if(os != null)
            {
                try {
                    os.close();
                }
                catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            if(is != null)
            {
                try {
                    is.close();
                }
                catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            if(conn != null)
            {
                conn.disconnect();
            }
        }

        return m;
    }
}
