/*
 * Handles a Facebook login result by writing directly into a CustomFacebookBlog. On success it
 * copies the access token, user id and expiry into the blog, shows a progress dialog, and sends an
 * async Graph "me" request. When that request completes, it stores name and link, closes the
 * dialog and reports onBindSuccess. Cancel and error close any showing dialog, set the blog's
 * errorCode and report onBindFailed. The blog field must be set before any callback arrives.
 */
package cn.garmevio.myShare;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class CustomFacebookBlog$1 implements FacebookCallback<LoginResult> {
    /**
     * When non-null this dialog is shown in place of a new ProgressDialog, with its title set
     * rather than a message.
     */
    Dialog presetDialog;
    /**
     * Every callback dereferences this, so it has to be assigned before login starts.
     */
    CustomFacebookBlog blog;

    @Override
    public void onSuccess(LoginResult loginResult) {
        handleLoginResult(loginResult);
    }

    public void handleLoginResult(LoginResult result) {
        blog.accessToken = result.getAccessToken();

        blog.token = blog.accessToken.getToken();
        blog.userId = blog.accessToken.getUserId();
        Date expires = blog.accessToken.getExpires();
        try {
            // Stores the expiry in seconds: an expiry of 1,500,000 ms gives 1,500. The catch
            // covers a null date, which leaves expiresAt unchanged.
            blog.expiresAt = expires.getTime() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An earlier dialog is dismissed first so it is not left on screen once the field points
        // at the new one.
        if (blog.progressDialog != null) {
            blog.progressDialog.dismiss();
            blog.progressDialog = null;
        }
        if (presetDialog == null) {
            blog.progressDialog = new ProgressDialog(blog.context);
            blog.progressDialog.setCancelable(false);
            ((ProgressDialog) blog.progressDialog).setMessage("获取用户信息中...");
            blog.progressDialog.show();
        } else {
            blog.progressDialog = presetDialog;
            blog.progressDialog.setCancelable(false);
            blog.progressDialog.setTitle("获取用户信息中...");
            blog.progressDialog.show();
        }

        GraphRequest request = GraphRequest.newMeRequest(
                blog.accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A null object or missing fields leave name and link as they were;
                        // success is still reported, possibly with a null name.
                        if (object != null) {
                            try {
                                if (object.has("link")) {
                                    blog.profileLink = object.getString("link");
                                }
                                if (object.has("name")) {
                                    blog.userName = object.getString("name");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The dialog is closed before onBindSuccess, so the caller never sees it
                        // still showing.
                        if (blog.progressDialog != null && blog.progressDialog.isShowing()) {
                            blog.progressDialog.dismiss();
                            blog.progressDialog = null;
                        }

                        if (blog.bindCallback != null) {
                            blog.bindCallback.onBindSuccess(blog.token, blog.userId, blog.expiresAt, blog.userName);
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Asks for id, name and link; the returned id is not read, because userId already comes
        // from the token.
        parameters.putString("fields", "id,name,link");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onCancel() {
        if (blog.progressDialog != null && blog.progressDialog.isShowing()) {
            blog.progressDialog.dismiss();
            blog.progressDialog = null;
        }

        // Cancel and error write different codes here before onBindFailed, so the callback can
        // read errorCode to tell them apart.
        blog.errorCode = 20497;
        if (blog.bindCallback != null) {
            blog.bindCallback.onBindFailed();
        }
    }

    @Override
    public void onError(FacebookException exception) {
        if (blog.progressDialog != null && blog.progressDialog.isShowing()) {
            blog.progressDialog.dismiss();
            blog.progressDialog = null;
        }
        blog.errorCode = 16386;
        if (blog.bindCallback != null) {
            blog.bindCallback.onBindFailed();
        }
    }
}
