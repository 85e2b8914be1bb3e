/*
 * Reports a Facebook share result to the owning blog's bind callback. Success calls onBindSuccess
 * with the token data saved at login. Cancel and error log, set different errorCode values and
 * call onBindFailed. The blog field must be assigned before any callback runs.
 */
package cn.garmevio.myShare;

import cn.garmevio.apiManage.utils.log.PLog;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

class CustomFacebookBlog$2 implements FacebookCallback<Sharer.Result> {
    CustomFacebookBlog blog;

    @Override
    public void onSuccess(Sharer.Result result) {
        handleShareResult(result);
    }

    public void handleShareResult(Sharer.Result result) {
        // A missing post id only skips the log line; success is reported anyway.
        if (result.getPostId() != null) {
            PLog.verbose("HelloFacebook", "分享成功");
        }
        if (blog.bindCallback != null) {
            blog.bindCallback.onBindSuccess(blog.token, blog.userId, blog.expiresAt, blog.userName);
        }
    }

    @Override
    public void onCancel() {
        PLog.verbose("HelloFacebook", "分享取消");
        blog.errorCode = 20497;

        if (blog.bindCallback != null) {
            blog.bindCallback.onBindFailed();
        }
    }

    @Override
    public void onError(FacebookException error) {
        PLog.verbose("HelloFacebook", "分享错误" + String.format("Error: %s", new Object[]{error.toString()}));
        blog.errorCode = 16386;

        if (blog.bindCallback != null) {
            blog.bindCallback.onBindFailed();
        }
    }
}
