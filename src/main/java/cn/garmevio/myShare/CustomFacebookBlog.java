/*
 * Facebook blog holding the login state that the CustomFacebookBlog$1 and $2 callbacks fill in and
 * read: token, user id, expiry, name, profile link, progress dialog and bind callback. The
 * constructor initialises the Facebook SDK with the given context and creates a CallbackManager.
 */
package cn.garmevio.myShare;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.garmevio.blogcore.FacebookBlog;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;

/**
 * facebook 分享
 */
public class CustomFacebookBlog extends FacebookBlog {

    public AccessToken accessToken;

    protected String token;
    /**
     * Expiry in seconds since the epoch, derived from the token's expiry date.
     */
    protected long expiresAt;
    protected String userId;
    protected String userName;
    protected String profileLink;

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Package-private so the callbacks can show and dismiss it; null whenever no dialog is open.
     */
    Dialog progressDialog;

    private CallbackManager callbackManager;


    /**
     * 构造函数
     *
     * @param context 当前的context
     */
    public CustomFacebookBlog(Context context) {
        super(context);
        this.context = context;
        FacebookSdk.sdkInitialize(this.context);
        callbackManager = CallbackManager.Factory.create();
    }

    public interface BindFacebookCallbackV2 {
        /**
         * 绑定成功
         *
         * @param token     access_token
         * @param userId    用户id
         * @param expiresAt 过期时间
         * @param userName  用户名
         */
        void onBindSuccess(String token, String userId, long expiresAt, String userName);

        /**
         * 绑定失败
         */
        void onBindFailed();
    }

    /**
     * Set by the caller; when null, login and share results are stored on the blog but not
     * reported.
     */
    BindFacebookCallbackV2 bindCallback;


}
