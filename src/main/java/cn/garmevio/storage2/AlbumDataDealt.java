/*
 * Wraps AlbumRequest calls in one pattern of loading dialog, precondition checks and result
 * routing. A public method builds its own ProgressDialog, shows it locked (loadFolderInfos and
 * loadPhotoInfos only when show is true) and posts a Runnable on the caller's Handler that makes
 * it back-cancelable after 5000 ms. It then requires network availability and a non-empty userID
 * and token before passing its arguments and the same Handler to the matching AlbumRequest method.
 * The RequestCallback casts the result and routes mCode to onSuccess, onAuthFailed or onFailure,
 * dismissing the dialog and sometimes showing a toast. No state is kept between calls.
 */
package cn.garmevio.storage2;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import cn.garmevio.apiManage.AlbumDataCallBack;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.storage2.entity.FolderInfos;
import cn.garmevio.storage2.entity.PhotoInfos;
import cn.garmevio.storage2.entity.VolumeInfo;
import cn.garmevio.utils.NetWorkUtils;

/**
 * Has only static methods and no fields; each call is self-contained, and overlapping calls each
 * hold their own ProgressDialog and callback.
 */
public class AlbumDataDealt {


    /**
     * 设置加载框的提示文字，并使其不可取消
     */
    protected static ProgressDialog applyDialogStyle(ProgressDialog progressDialog, String message) {
        // A null message leaves the dialog's existing text as it is; both branches lock the dialog
        // against back-key and outside-touch dismissal, so it closes only through dismiss() or
        // once a later setCancelable(true) lets the back key cancel it.
        if (message != null) {
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        } else {
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        // Returns the same instance it was given, so callers can chain show() directly on the
        // result, as each loading method below does.
        return progressDialog;
    }

    /**
     * 请求文件夹信息
     * @param show 是否显示加载框
     * @param callBack 回调信息，FolderInfos为返回的文件夹内容
     */
    public static void loadFolderInfos(final Context context, String userID, String token, Handler handler, boolean show, final AlbumDataCallBack<FolderInfos> callBack) {
        // Created even when show is false, so each later branch can call dismiss() on the same
        // object without tracking whether it was ever shown.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        // With show false, neither the dialog nor the 5000 ms unlock is scheduled, yet the network
        // check, the credential check and the request below still run.
        if (show) {
            applyDialogStyle(progressDialog, "正在加载...").show();
            // After 5000 ms the back key can cancel the dialog, so a slow request does not hold
            // the screen; outside touches stay disabled. The Runnable is never removed, so it can
            // also run after the dialog has already been dismissed.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setCancelable(true);
                }
            }, 5000);
        }
        // Checked before the credentials: with no connection the method shows a toast and returns
        // without calling any AlbumDataCallBack method, so callers get no onFailure on this path.
        if (!NetWorkUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, "无网络连接！");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            return;
        }
        // Both values must be non-null and non-empty; for example userID "u1" with token "" fails
        // this test, so no request is sent and the else branch at the end runs instead.
        if (userID != null && !userID.isEmpty() && token != null && !token.isEmpty()) {
            // The Handler that schedules the dialog unlock is also handed to AlbumRequest. The
            // anonymous RequestCallback captures context, progressDialog and callBack, which is
            // why those three are final while userID and token need not be.
            AlbumRequest.requestFolderInfos(userID, token, handler, new RequestCallback() {
                @Override
                public void callback(Object o) {
                    // The cast expects requestFolderInfos to deliver a FolderInfos or null; any
                    // other type would throw ClassCastException inside the callback.
                    FolderInfos object = (FolderInfos) o;
                    if (object != null) {
                        // Response codes map as follows: 0 is success, 205 and 216 go to
                        // onAuthFailed, and 215 goes to onFailure with a server error toast. Any
                        // other code goes to onFailure with no toast. The same mapping is repeated
                        // in every method of this class.
                        if (object.mCode == 0) {
                            // Code 0 alone is not taken as success: a FolderInfos whose
                            // mFolderInfos is null is reported through onFailure, with no toast.
                            if(object.mFolderInfos != null) {
                                if (callBack != null) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    callBack.onSuccess(object);
                                }
                            } else {
                                // Dismissal here sits outside the callBack check, so the dialog
                                // closes on this path even when no callback was given.
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                if (callBack != null) {
                                    callBack.onFailure();
                                }
                            }
                        } else if (object.mCode == 205 || object.mCode == 216) {
                            // No toast on auth failure; how to react is left entirely to the
                            // caller's onAuthFailed.
                            if (callBack != null) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                callBack.onAuthFailed();
                            }
                        } else if (object.mCode == 215) {
                            if (callBack != null) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                callBack.onFailure();
                            }
                            // The server-error toast sits outside the callBack check, so it
                            // appears even with a null callBack, and it is shown only after
                            // onFailure has returned.
                            ToastUtils.showToast(context, "操作失败,服务器异常");
                        } else {
                            // Codes other than 0, 205, 215 and 216 reach here; for example a code
                            // of 500 ends in a bare onFailure that the caller cannot tell apart
                            // from the other failure paths.
                            if (callBack != null) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                callBack.onFailure();
                            }
                        }
                    } else {
                        // A null result is treated like a network failure: onFailure, then a toast
                        // asking the user to check the network, the toast again independent of
                        // callBack.
                        if (callBack != null) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            callBack.onFailure();
                        }
                        ToastUtils.showToast(context, "网络请求失败,请检查网络");
                    }
                }
            });
        } else {
            // Missing credentials stop here with a toast and a dismissed dialog; the request is
            // never sent and no callback method runs, so callers relying on onFailure receive
            // nothing.
            ToastUtils.showToast(context, "授权失败，请重新操作！");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * 请求BaseResponseInfo，参数含updateType与三个时间
     */
    public static void updateFolder(final Context context, String userID, String token, String folderCreateTime, int updateType, String startTime, String endTime, String updateTime, Handler handler, final AlbumDataCallBack<BaseResponseInfo> callBack) {
        // Unlike loadFolderInfos there is no show flag: the dialog is shown unconditionally before
        // any check, and the network and credential failures below dismiss it again.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        applyDialogStyle(progressDialog, "正在加载...").show();
        // Same unlock as the other methods; postDelayed takes milliseconds, so the dialog stays
        // locked for five seconds unless the request finishes first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.setCancelable(true);
            }
        }, 5000);
        // As in loadFolderInfos, no callback method runs when the network is unavailable; only the
        // toast and the dismissal happen.
        if (!NetWorkUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, "无网络连接！");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            return;
        }
        if (userID != null && !userID.isEmpty() && token != null && !token.isEmpty()) {
            // Argument order differs from this method's signature: startTime is passed before
            // updateType, followed by endTime and updateTime, so keep this mapping in step when
            // changing either signature.
            AlbumRequest.requestBaseInfoWithIndex(userID, token, folderCreateTime, startTime, updateType, endTime, updateTime, handler, new RequestCallback() {
                @Override
                public void callback(Object o) {
                    BaseResponseInfo object = (BaseResponseInfo) o;
                    if (object != null) {
                        // Success needs only mCode 0; no payload field is checked. In this branch
                        // the dialog is dismissed before the callBack check, so it closes on
                        // success even with a null callBack.
                        if (object.mCode == 0) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            if (callBack != null) {
                                callBack.onSuccess(object);
                            }
                        } else if (object.mCode == 205 || object.mCode == 216) {
                            // Codes 205 and 216 share one branch and end in onAuthFailed, with no
                            // toast.
                            if (callBack != null) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                callBack.onAuthFailed();
                            }
                        } else if (object.mCode == 215) {
                            if (callBack != null) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                callBack.onFailure();
                            }
                            // Shown after onFailure, independent of callBack, exactly as in
                            // loadFolderInfos.
                            ToastUtils.showToast(context, "操作失败,服务器异常");
                        } else {
                            if (callBack != null) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                callBack.onFailure();
                            }
                        }
                    } else {
                        // Null result from the request: onFailure, then the network toast below.
                        if (callBack != null) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            callBack.onFailure();
                        }
                        ToastUtils.showToast(context, "网络请求失败,请检查网络");
                    }
                }
            });
        } else {
            // Credentials failed the emptiness test, so only a toast and the dismissal remain;
            // updateFolder sends nothing.
            ToastUtils.showToast(context, "授权失败，请重新操作！");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * 请求VolumeInfo
     */
    public static void getVolumeInfo(final Context context, String userID, String token, String folderCreateTime, Handler handler, final AlbumDataCallBack<VolumeInfo> callBack) {
        // Always shows the dialog; folderCreateTime is the only argument besides the credentials
        // and is forwarded without any check, so a null value reaches requestVolumeInfo unchanged.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        applyDialogStyle(progressDialog, "正在加载...").show();
        // The unlock Runnable captures progressDialog, which is why the local is final.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.setCancelable(true);
            }
        }, 5000);
        // Network is tested after the dialog is already visible, so without a connection it
        // flashes up and is dismissed at once.
        if (!NetWorkUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, "无网络连接！");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            return;
        }
        if (userID != null && !userID.isEmpty() && token != null && !token.isEmpty()) {
            // The response is cast to VolumeInfo; only mCode is read here, so interpreting the
            // rest of the entity is left to onSuccess.
            AlbumRequest.requestVolumeInfo(userID, token, folderCreateTime, handler, new RequestCallback() {
                @Override
                public void callback(Object o) {
                    VolumeInfo object = (VolumeInfo) o;
                    if (object != null) {
                        // Success requires only mCode 0; unlike loadFolderInfos, no inner payload
                        // field is checked for null before onSuccess receives the object.
                        if (object.mCode == 0) {
                            if (callBack != null) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                callBack.onSuccess(object);
                            }
                        } else if (object.mCode == 205 || object.mCode == 216) {
                            if (callBack != null) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                callBack.onAuthFailed();
                            }
                        }  else if (object.mCode == 215) {
                            // Code 215 ends in onFailure followed by the server-error toast, the
                            // same order as in the other methods.
                            if (callBack != null) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                callBack.onFailure();
                            }
                            ToastUtils.showToast(context, "操作失败,服务器异常");
                        } else {
                            if (callBack != null) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                callBack.onFailure();
                            }
                        }
                    } else {
                        if (callBack != null) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            callBack.onFailure();
                        }
                        // The network-failure toast is shown even when callBack is null.
                        ToastUtils.showToast(context, "网络请求失败,请检查网络");
                    }
                }
            });
        } else {
            // Credential failure: toast and dismissal only, no request and no callback.
            ToastUtils.showToast(context, "授权失败，请重新操作！");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * 请求BaseResponseInfo，参数含updateType与两个时间
     */
    public static void loadBaseInfoWithIndexPaged(final Context context, String userID, String token, String folderCreateTime, int updateType, String endTime, String updateTime, Handler handler, final AlbumDataCallBack<BaseResponseInfo> callBack) {
        // The dialog appears before the network check, so on a missing connection it is shown and
        // then dismissed right away.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        applyDialogStyle(progressDialog, "正在加载...").show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.setCancelable(true);
            }
        }, 5000);
        // Returns early without touching callBack, matching the other methods.
        if (!NetWorkUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, "无网络连接！");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            return;
        }
        if (userID != null && !userID.isEmpty() && token != null && !token.isEmpty()) {
            // Shares updateFolder's response handling but takes no startTime; updateType, endTime
            // and updateTime go to requestBaseInfoWithIndexPaged in the same order as this
            // method's own parameters.
            AlbumRequest.requestBaseInfoWithIndexPaged(userID, token, folderCreateTime, updateType, endTime, updateTime, handler, new RequestCallback() {
                @Override
                public void callback(Object o) {
                    BaseResponseInfo object = (BaseResponseInfo) o;
                    if (object != null) {
                        // On code 0 the BaseResponseInfo itself is passed to onSuccess; neither a
                        // list nor any payload field is checked.
                        if (object.mCode == 0) {
                            if (callBack != null) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                callBack.onSuccess(object);
                            }
                        } else if (object.mCode == 205 || object.mCode == 216) {
                            // Auth-failure codes 205 and 216 reach onAuthFailed without a toast.
                            if (callBack != null) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                callBack.onAuthFailed();
                            }
                        } else if (object.mCode == 215) {
                            if (callBack != null) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                callBack.onFailure();
                            }
                            // Toast follows onFailure and does not depend on callBack.
                            ToastUtils.showToast(context, "操作失败,服务器异常");
                        } else {
                            if (callBack != null) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                callBack.onFailure();
                            }
                        }
                    } else {
                        if (callBack != null) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            callBack.onFailure();
                        }
                        // Null result: onFailure plus the network toast.
                        ToastUtils.showToast(context, "网络请求失败,请检查网络");
                    }
                }
            });
        } else {
            // Credentials missing: nothing is sent and no callback runs.
            ToastUtils.showToast(context, "授权失败，请重新操作！");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * 请求BaseResponseInfo，参数含起止时间
     */
    public static void loadBaseInfoFourStrings(final Context context, String userID, String token, String folderCreateTime, String startTime, String endTime, Handler handler, final AlbumDataCallBack<BaseResponseInfo> callBack) {
        // Shows the dialog unconditionally, like updateFolder, and uses the same 5000 ms unlock.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        applyDialogStyle(progressDialog, "正在加载...").show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.setCancelable(true);
            }
        }, 5000);
        // No network: toast, dismissal and return, with no callback.
        if (!NetWorkUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, "无网络连接！");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            return;
        }
        if (userID != null && !userID.isEmpty() && token != null && !token.isEmpty()) {
            // folderCreateTime, startTime and endTime are forwarded as given with no format or
            // range check here, so an endTime earlier than startTime still reaches the request.
            AlbumRequest.requestBaseInfoFourStrings(userID, token, folderCreateTime, startTime, endTime, handler, new RequestCallback() {
                @Override
                public void callback(Object o) {
                    BaseResponseInfo object = (BaseResponseInfo) o;
                    if (object != null) {
                        // Code 0 is enough for success; the whole BaseResponseInfo goes to
                        // onSuccess.
                        if (object.mCode == 0) {
                            if (callBack != null) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                callBack.onSuccess(object);
                            }
                        } else if (object.mCode == 205 || object.mCode == 216) {
                            // 205 or 216 leads to onAuthFailed.
                            if (callBack != null) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                callBack.onAuthFailed();
                            }
                        } else if (object.mCode == 215) {
                            if (callBack != null) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                callBack.onFailure();
                            }
                            // Server-error toast for code 215, shown after onFailure.
                            ToastUtils.showToast(context, "操作失败,服务器异常");
                        } else {
                            if (callBack != null) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                callBack.onFailure();
                            }
                        }
                    } else {
                        if (callBack != null) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            callBack.onFailure();
                        }
                        // Null result: the network toast appears whether or not a callback was
                        // given.
                        ToastUtils.showToast(context, "网络请求失败,请检查网络");
                    }
                }
            });
        } else {
            // Credential failure ends the call without a request.
            ToastUtils.showToast(context, "授权失败，请重新操作！");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * 按ids发出请求
     */
    public static void removeAlbumItems(final Context context, String userID, String token, String ids, Handler handler, final AlbumDataCallBack<BaseResponseInfo> callBack) {
        // Same loading and unlock steps as the other methods; the ids string goes to the request
        // exactly as given.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        applyDialogStyle(progressDialog, "正在加载...").show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.setCancelable(true);
            }
        }, 5000);
        // Without a network connection no request is made and callBack is not notified.
        if (!NetWorkUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, "无网络连接！");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            return;
        }
        if (userID != null && !userID.isEmpty() && token != null && !token.isEmpty()) {
            // ids is neither split nor checked here; an empty or null ids still produces a request
            // once the credentials pass.
            AlbumRequest.requestRemoveAlbumItems(userID, token, ids, handler, new RequestCallback() {
                @Override
                public void callback(Object o) {
                    BaseResponseInfo object = (BaseResponseInfo) o;
                    if (object != null) {
                        // Success needs only mCode 0, with no check on what was removed; the
                        // caller gets the BaseResponseInfo itself.
                        if (object.mCode == 0) {
                            if (callBack != null) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                callBack.onSuccess(object);
                            }
                        } else if (object.mCode == 205 || object.mCode == 216) {
                            // Auth failure: dialog dismissed, then onAuthFailed.
                            if (callBack != null) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                callBack.onAuthFailed();
                            }
                        } else if (object.mCode == 215) {
                            if (callBack != null) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                callBack.onFailure();
                            }
                            // Code 215: onFailure, then the server-error toast.
                            ToastUtils.showToast(context, "操作失败,服务器异常");
                        } else {
                            if (callBack != null) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                callBack.onFailure();
                            }
                        }
                    } else {
                        if (callBack != null) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            callBack.onFailure();
                        }
                        // A null response gets the network toast after onFailure.
                        ToastUtils.showToast(context, "网络请求失败,请检查网络");
                    }
                }
            });
        } else {
            // Empty or null credentials: toast only, no request.
            ToastUtils.showToast(context, "授权失败，请重新操作！");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * 请求照片信息
     * @param show 是否显示加载框
     * @param callBack 回调信息，PhotoInfos为返回的相册内容
     */
    public static void loadPhotoInfos(final Context context, String userID, final String token, String startTime, int endTime, int size, Handler handler, boolean show, final AlbumDataCallBack<PhotoInfos> callBack) {
        // Like loadFolderInfos, the dialog object exists even when show is false, and the
        // dismiss() calls below rely on that.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        // With show false the request runs silently, without the loading dialog or the 5000 ms
        // unlock.
        if (show) {
            applyDialogStyle(progressDialog, "正在加载...").show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setCancelable(true);
                }
            }, 5000);
        }
        // Network check comes before the credential check; on failure no callback method runs.
        if (!NetWorkUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, "无网络连接！");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            return;
        }
        if (userID != null && !userID.isEmpty() && token != null && !token.isEmpty()) {
            // startTime is a String while endTime and size are ints; all three go to
            // requestPhotoInfos unchanged, and nothing here checks that size is positive.
            AlbumRequest.requestPhotoInfos(userID, token, startTime, endTime, size, handler, new RequestCallback() {
                @Override
                public void callback(Object o) {
                    PhotoInfos object = (PhotoInfos) o;
                    if (object != null) {
                        if (object.mCode == 0) {
                            // As with mFolderInfos, a PhotoInfos with code 0 but a null
                            // mPhotoInfos is downgraded to onFailure with no toast, and the dialog
                            // is dismissed even without a callBack.
                            if(object.mPhotoInfos != null) {
                                if (callBack != null) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    callBack.onSuccess(object);
                                }
                            } else {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                if (callBack != null) {
                                    callBack.onFailure();
                                }
                            }
                        }else if (object.mCode == 205 || object.mCode == 216) {
                            // Codes 205 and 216 go to onAuthFailed, no toast.
                            if (callBack != null) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                callBack.onAuthFailed();
                            }
                        }else if (object.mCode == 215) {
                            if (callBack != null) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                callBack.onFailure();
                            }
                            // Server-error toast for code 215, independent of callBack.
                            ToastUtils.showToast(context, "操作失败,服务器异常");
                        } else {
                            if (callBack != null) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                callBack.onFailure();
                            }
                        }
                    } else {
                        if (callBack != null) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            callBack.onFailure();
                        }
                        // Null result: network toast after onFailure.
                        ToastUtils.showToast(context, "网络请求失败,请检查网络");
                    }
                }
            });
        } else {
            // No request is made when userID or token is null or empty.
            ToastUtils.showToast(context, "授权失败，请重新操作！");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * 请求BaseResponseInfo，参数含结束时间
     */
    public static void loadBaseInfoThreeStrings(final Context context, String userID, String token, String folderCreateTime, String endTime, Handler handler, final AlbumDataCallBack<BaseResponseInfo> callBack) {
        // Takes only folderCreateTime and endTime besides the credentials; the dialog is shown
        // unconditionally.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        applyDialogStyle(progressDialog, "正在加载...").show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.setCancelable(true);
            }
        }, 5000);
        // No network: early return, with no callback.
        if (!NetWorkUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, "无网络连接！");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            return;
        }
        if (userID != null && !userID.isEmpty() && token != null && !token.isEmpty()) {
            // folderCreateTime and endTime are forwarded to requestBaseInfoThreeStrings as given,
            // without validation.
            AlbumRequest.requestBaseInfoThreeStrings(userID, token, folderCreateTime, endTime, handler, new RequestCallback() {
                @Override
                public void callback(Object o) {
                    BaseResponseInfo object = (BaseResponseInfo) o;
                    if (object != null) {
                        // Success requires only mCode 0; the BaseResponseInfo is passed on as it
                        // arrived.
                        if (object.mCode == 0) {
                            if (callBack != null) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                callBack.onSuccess(object);
                            }
                        } else if (object.mCode == 205 || object.mCode == 216) {
                            // 205 or 216: onAuthFailed without a toast.
                            if (callBack != null) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                callBack.onAuthFailed();
                            }
                        } else if (object.mCode == 215) {
                            if (callBack != null) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                callBack.onFailure();
                            }
                            // Toast after onFailure for code 215.
                            ToastUtils.showToast(context, "操作失败,服务器异常");
                        } else {
                            if (callBack != null) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                callBack.onFailure();
                            }
                        }
                    } else {
                        if (callBack != null) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            callBack.onFailure();
                        }
                        // Network toast for a null result, independent of callBack.
                        ToastUtils.showToast(context, "网络请求失败,请检查网络");
                    }
                }
            });
        } else {
            // Credential failure: the request is skipped and no callback runs.
            ToastUtils.showToast(context, "授权失败，请重新操作！");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * 按ids、from、folders发出请求
     */
    public static void removeAlbumItemsBatch(final Context context, String userID, String token, String ids, String from, String folders, Handler handler, final AlbumDataCallBack<BaseResponseInfo> callBack) {
        // Same dialog, unlock and network steps as removeAlbumItems, but with three selection
        // strings instead of one.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        applyDialogStyle(progressDialog, "正在加载...").show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.setCancelable(true);
            }
        }, 5000);
        // Returns before any request, without informing callBack.
        if (!NetWorkUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, "无网络连接！");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            return;
        }
        if (userID != null && !userID.isEmpty() && token != null && !token.isEmpty()) {
            // ids, from and folders are forwarded together without checks; this class does not
            // parse, split or join them.
            AlbumRequest.requestRemoveAlbumItemsBatch(userID, token, ids, from, folders, handler, new RequestCallback() {
                @Override
                public void callback(Object o) {
                    BaseResponseInfo object = (BaseResponseInfo) o;
                    if (object != null) {
                        // Success needs only mCode 0; the response is handed to onSuccess
                        // unchanged.
                        if (object.mCode == 0) {
                            if (callBack != null) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                callBack.onSuccess(object);
                            }
                        } else if (object.mCode == 205 || object.mCode == 216) {
                            // Codes 205 and 216 end in onAuthFailed.
                            if (callBack != null) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                callBack.onAuthFailed();
                            }
                        } else if (object.mCode == 215) {
                            if (callBack != null) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                callBack.onFailure();
                            }
                            // Server-error toast for code 215, shown after onFailure and
                            // regardless of callBack.
                            ToastUtils.showToast(context, "操作失败,服务器异常");
                        } else {
                            if (callBack != null) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                callBack.onFailure();
                            }
                        }
                    } else {
                        if (callBack != null) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            callBack.onFailure();
                        }
                        // A null response gets onFailure and the network toast.
                        ToastUtils.showToast(context, "网络请求失败,请检查网络");
                    }
                }
            });
        } else {
            // With a missing userID or token the batch request is never sent and no callback
            // method runs.
            ToastUtils.showToast(context, "授权失败，请重新操作！");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }
}
