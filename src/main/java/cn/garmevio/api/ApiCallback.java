/*
 * Turns each Retrofit string response into one listener event through ReqCallbackHost. The body is
 * unwrapped by RespInfoWrapper: code 205 means forced logout, otherwise the inner data's ret_code
 * picks success or error, and success decodes the data into the caller's class with parseResponse.
 * Transport failures go straight to the host's failure event.
 */
package cn.garmevio.api;

import cn.garmevio.api.listener.ReqCallbackHost;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiCallback<T extends BaseRespInfo> implements Callback<String> {
    private final ReqCallbackHost callbackHost;
    private Gson gson;
    private final Class<T> responseClass;

    public ApiCallback(ReqCallbackHost callbackHost, Class<T> cls) {
        this.callbackHost = callbackHost;
        this.responseClass = cls;
        this.gson = new Gson();
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        RespInfoWrapper wrapper = RespInfoWrapper.parse(response.body());
        if (wrapper != null) {
            // 205 triggers the forced logout callback
            if (205 == wrapper.getCode()) {
                this.callbackHost.notifyForceLogout();
                return;
            }
            String respData = wrapper.getData();
            // Reading only the envelope fields first tells success from error before the target
            // class is tried; for example ret_code 3 skips to the error below with code 3 and
            // ret_msg.
            BaseRespInfo respInfo = this.gson.fromJson(respData, BaseRespInfo.class);
            int retCode = respInfo.getRetCode();
            if (retCode == 0) {
                try {
                    BaseRespInfo bean = parseResponse(respData, this.responseClass);
                    if (bean != null) {
                        this.callbackHost.notifySuccess(bean);
                        return;
                    } else {
                        this.callbackHost.notifyError(-1, "parse data error!");
                        return;
                    }
                } catch (JSONException e1) {
                    this.callbackHost.notifyError(-1, "parse data error!");
                    return;
                }
            }
            this.callbackHost.notifyError(retCode, respInfo.getRetMsg());
            return;
        }
        this.callbackHost.notifyError(-1, "parse data error!");
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        t.getMessage();
        if (this.callbackHost != null) {
            this.callbackHost.notifyFailure(call, t);
        }
    }

    /**
     * Tries the nested layout first: ret_data is decoded into cls and the envelope fields are
     * copied onto it. If any of that throws, for example with no ret_data object, the whole text
     * is decoded into cls as one flat object. Only building the JSONObject can throw out of here.
     */
    public <T extends BaseRespInfo> T parseResponse(String respData, Class<? extends BaseRespInfo> cls) throws JSONException {
        BaseRespInfo respInfo;
        JSONObject jsonObject = new JSONObject(respData);
        try {
            respInfo = this.gson.fromJson(jsonObject.getJSONObject("ret_data").toString(), cls);
            respInfo.setRetCode(jsonObject.getInt("ret_code"));
            respInfo.setRetMsg(jsonObject.optString("ret_msg", null));
            respInfo.setRetNotice(jsonObject.optString("ret_notice", null));
        } catch (Exception e) {
            respInfo = this.gson.fromJson(respData, cls);
        }
        return (T) respInfo;
    }
}
