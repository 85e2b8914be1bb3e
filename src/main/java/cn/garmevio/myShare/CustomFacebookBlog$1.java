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

/**
 * Login callback that stores the token, fetches the user's name and profile link, then reports
 * through bindCallback.
 */
class CustomFacebookBlog$1 implements FacebookCallback<LoginResult> {
    Dialog val$presetDialog;
    CustomFacebookBlog val$blog;

    @Override
    public void onSuccess(LoginResult loginResult) {
        handleLoginResult(loginResult);
    }

    public void handleLoginResult(LoginResult result) {
        val$blog.accessToken = result.getAccessToken();

        val$blog.token = val$blog.accessToken.getToken();
        val$blog.userId = val$blog.accessToken.getUserId();
        Date expires = val$blog.accessToken.getExpires();
        try {
            // Converts milliseconds to seconds, so 1,500,000 ms becomes 1,500. If getExpires()
            // returns null, the exception is caught and expiresAt keeps its old value.
            val$blog.expiresAt = expires.getTime() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any dialog still open from earlier is dismissed first so only one is shown.
        if (val$blog.progressDialog != null) {
            val$blog.progressDialog.dismiss();
            val$blog.progressDialog = null;
        }
        if (val$presetDialog == null) {
            val$blog.progressDialog = new ProgressDialog(val$blog.context);
            val$blog.progressDialog.setCancelable(false);
            ((ProgressDialog) val$blog.progressDialog).setMessage("获取用户信息中...");
            val$blog.progressDialog.show();
        } else {
            val$blog.progressDialog = val$presetDialog;
            val$blog.progressDialog.setCancelable(false);
            val$blog.progressDialog.setTitle("获取用户信息中...");
            val$blog.progressDialog.show();
        }

        GraphRequest request = GraphRequest.newMeRequest(
                val$blog.accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // onBindSuccess is still called when the response has no object, and name
                        // and link then keep their earlier values.
                        if (object != null) {
                            try {
                                if (object.has("link")) {
                                    val$blog.profileLink = object.getString("link");
                                }
                                if (object.has("name")) {
                                    val$blog.userName = object.getString("name");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (val$blog.progressDialog != null && val$blog.progressDialog.isShowing()) {
                            val$blog.progressDialog.dismiss();
                            val$blog.progressDialog = null;
                        }

                        if (val$blog.bindCallback != null) {
                            val$blog.bindCallback.onBindSuccess(val$blog.token, val$blog.userId, val$blog.expiresAt, val$blog.userName);
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Only id, name and link are requested, and a missing field leaves the stored value
        // unchanged.
        parameters.putString("fields", "id,name,link");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onCancel() {
        if (val$blog.progressDialog != null && val$blog.progressDialog.isShowing()) {
            val$blog.progressDialog.dismiss();
            val$blog.progressDialog = null;
        }

        // Cancel reports 20497 and error reports 16386. Both dismiss the dialog only if it is
        // showing.
        val$blog.errorCode = 20497;
        if (val$blog.bindCallback != null) {
            val$blog.bindCallback.onBindFailed();
        }
    }

    @Override
    public void onError(FacebookException exception) {
        if (val$blog.progressDialog != null && val$blog.progressDialog.isShowing()) {
            val$blog.progressDialog.dismiss();
            val$blog.progressDialog = null;
        }
        val$blog.errorCode = 16386;
        if (val$blog.bindCallback != null) {
            val$blog.bindCallback.onBindFailed();
        }
    }
}
