/*
 * Shares a local image, with optional text, through the CircleSDK. share() checks that the image
 * path is set, that the file exists and that the path converts to a file URI, and reports any
 * failure through ShareCallBack.onError. It then builds a CircleMultiInfo, registers the static
 * result listener and calls the API. The listener maps SDK codes: 0 to onSuccess, 10001 to opening
 * a web page in a browser (or a toast when none exists), and others to onError. Setters return
 * this so they chain before share().
 */
package cn.garmevio.myShare;

import BaseDataType.CircleMultiInfo;
import BaseDataType.ImageObject;
import BaseDataType.TextObject;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.garmevio.utils.ToastUtils;
import cn.garmevio.pageAbout.PhoneTools;
import cn.garmevio.utils.Utils;

import com.garnefen.cn.circlesdk.CircleApi;
import com.garnefen.cn.circlesdk.CircleSDK;
import com.garnefen.cn.circlesdk.ICIRCLEAPI;

import java.io.File;

public class CircleManager {

    public static CircleManager instance;
    private Context context;
    private String imagePath;

    /**
     * Passed to CircleSDK.getApi as the share type; nothing in this class changes it from 2.
     */
    private int shareType = 2;
    private String content;

    private CircleManager(Context context) {
        this.context = context;
    }

    /**
     * Returns the static instance when set, otherwise a fresh manager bound to the given context.
     */
    public static CircleManager getInstance(Context context) {
        return instance == null ? new CircleManager(context) : instance;
    }

    public CircleManager setContent(String content) {
        this.content = content;
        return this;
    }

    public CircleManager setImagePath(String imagePath) {
        this.imagePath = imagePath;
        return this;
    }

    public CircleManager setCallBack(ShareCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    private ShareCallBack callBack;


    public void share() {

        // A null or empty path reports one error code and stops before any file access.
        if (imagePath == null || TextUtils.isEmpty(imagePath) || imagePath.equals("")) {
            if (callBack != null)
                callBack.onError(16744482);
            return;
        }
        if (imagePath != null) {
            File dir = new File(imagePath);
            if (!dir.exists()) {
                if (callBack != null)
                    callBack.onError(16744483);
                System.out.println("分享失败, 图片不存在!");
                return;
            }

            // A file that exists can still fail here: a path outside /storage/emulated, such as
            // /sdcard/a.png, gives a null URI and reports the same code as a missing file.
            if (toFileUri(imagePath) == null) {
                if (callBack != null)
                    callBack.onError(16744483);
                System.out.println("分享失败, 文件不存在!");
                return;
            }

            ICIRCLEAPI api = CircleSDK.getApi(context, shareType);

            CircleMultiInfo info = new CircleMultiInfo();

            ImageObject imageObject = new ImageObject();
            imageObject.imageUri = toFileUri(imagePath);
            info.setImage(imageObject);

            // Text is optional; with no content only the image is sent.
            if (content != null) {
                TextObject textObject = new TextObject();
                textObject.text = content;
                info.setText(textObject);

            }
            api.setShareInfo(info);
            // Registered first: share() answers at once when Circle is missing or the share starts.
            CircleApi.setOnCallBackListener(callBackListener);
            api.share();
        }
    }

    private CircleApi.OnCallBackListener callBackListener = new CircleApi.OnCallBackListener() {
        @Override
        public void onCallBack(int code, String msg) {
            // Only code 0 reaches onSuccess; code 10001 opens a browser page without calling the
            // callback, so the caller hears nothing in that case.
            if (code == 0) {

                if (callBack != null)
                    callBack.onSuccess();
            } else if (code == 10001) {
                if (Utils.hasBrowser(context)) {
                    Uri uri = Uri.parse(PhoneTools.formatUrl("http://circle.app.example/"));
                    Log.i("AdvertisementUtils", "onNoDoubleClick: uri" + uri);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                } else {
                    ToastUtils.showToast(context, "手机还没有安装浏览器");
                }
            } else {
                if (callBack != null)
                    callBack.onError(16744481);
            }

            // Runs for every code, so the SDK message is toasted after success, failure and the
            // browser case alike.
            ToastUtils.showToast(context, msg);

        }
    };

    private Uri toFileUri(String filePath) {
        Uri uri = null;
        if (filePath.startsWith("file:///storage/emulated")) {
            uri = Uri.parse(filePath);
        }

        if (filePath.startsWith("/storage/emulated")) {
            uri = Uri.parse("file://" + filePath);
        }


        return uri;
    }

    /**
     * onError receives one of the numeric codes that share() and the listener pass.
     */
    public interface ShareCallBack {
        void onSuccess();

        void onError(int errorCode);
    }
}
