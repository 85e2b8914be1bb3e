/*
 * Base listener with default handling for request outcomes: each of the five end events first
 * calls onFinish, so a subclass can put its cleanup there once. Missing network and network
 * failure show a short toast, and a forced logout shows the account expired dialog.
 */
package cn.garmevio.api;

import android.widget.Toast;

import cn.garmevio.api.listener.ReqListener;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.jane.JaneApplication;

import retrofit2.Call;

public class AppReqListener<T extends BaseRespInfo> implements ReqListener<T> {
    @Override
    public void onStart() {
    }

    public void onFinish() {

    }

    @Override
    public void onNoNetwork() {
        onFinish();
        Toast.makeText(JaneApplication.getAppContext(), "请先连接网络", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onForceLogout() {
        onFinish();
        ServiceUtils.showAccountExpiredDialog();
    }

    @Override
    public void onSuccess(T baseRespInfo) {
        onFinish();
    }

    @Override
    public void onError(int retCode, String retMsg) {
        onFinish();
    }

    @Override
    public void onNetworkFailure(Call call, Throwable t) {
        onFinish();
        Toast.makeText(JaneApplication.getAppContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
    }
}
