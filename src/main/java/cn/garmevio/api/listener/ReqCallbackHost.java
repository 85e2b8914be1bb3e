/*
 * Sits between ApiReq or ApiCallback and a listener, forwarding each event to the matching
 * listener method, with failure mapped to onNetworkFailure. Every forward checks for a null
 * listener first, so a request made without a listener runs with all events dropped.
 */
package cn.garmevio.api.listener;

import cn.garmevio.api.BaseRespInfo;

import retrofit2.Call;

public class ReqCallbackHost<T extends BaseRespInfo> {
    private ReqListener<T> listener;

    public ReqCallbackHost(ReqListener<T> listener) {
        this.listener = listener;
    }

    public void notifyNoNetwork() {
        if (this.listener != null) {
            this.listener.onNoNetwork();
        }
    }

    public void notifyStart() {
        if (this.listener != null) {
            this.listener.onStart();
        }
    }

    public void notifyForceLogout() {
        if (this.listener != null) {
            this.listener.onForceLogout();
        }
    }

    public void notifySuccess(T respInfo) {
        if (this.listener != null) {
            this.listener.onSuccess(respInfo);
        }
    }

    public void notifyError(int retCode, String msg) {
        if (this.listener != null) {
            this.listener.onError(retCode, msg);
        }
    }

    public void notifyFailure(Call call, Throwable t) {
        if (this.listener != null) {
            this.listener.onNetworkFailure(call, t);
        }
    }
}
