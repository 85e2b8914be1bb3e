/*
 * Builds and sends signed calls to the backend for a route name and wires the outcome to a
 * listener. Each call needs ApiConfig initialised, checks connectivity, packs the params through
 * ReqParamHelper, reports start, then enqueues an ApiCallback that decodes into the given class.
 * The two entry points differ only in HTTP method and in how the params are packed.
 */
package cn.garmevio.api;

import cn.garmevio.api.listener.ReqCallbackHost;
import cn.garmevio.api.listener.ReqListener;
import cn.garmevio.api.utils.NetworkUtils;
import cn.garmevio.api.utils.ServiceGenerator;

import java.util.Map;

import retrofit2.Call;

public class ApiReq {
    public static Call<String> postRequest(String apiInd, Map<String, String> paramMap, ReqListener<? extends BaseRespInfo> listener, Class<? extends BaseRespInfo> cls) {
        // When ApiConfig is not initialised the method returns null without calling the listener
        // at all.
        if (ApiConfig.isInitialized()) {
            ReqCallbackHost callbackHost = new ReqCallbackHost(listener);
            ApiConfig apiConfig = ApiConfig.getInstance();
            if (NetworkUtils.isNetworkAvailable(apiConfig.getContext())) {
                ApiService apiService = ServiceGenerator.createService(apiConfig.getBaseUrl(), ApiService.class);
                Map<String, String> buildParams = buildPostParams(paramMap);
                Call call = apiService.postContent(apiConfig.getAppUrlName(), apiConfig.getApiInd(), apiInd, buildParams);
                // Start is reported on the calling thread before enqueue, so it comes before any
                // result event.
                callbackHost.notifyStart();
                call.enqueue(new ApiCallback(callbackHost, cls));
                return call;
            }
            // With no network the listener hears onNoNetwork and the caller gets null instead of a
            // Call.
            callbackHost.notifyNoNetwork();
        }
        return null;
    }

    public static Call getRequest(String apiInd, Map<String, String> paramMap, ReqListener<? extends BaseRespInfo> listener, Class<? extends BaseRespInfo> cls) {
        if (ApiConfig.isInitialized()) {
            ReqCallbackHost callbackHost = new ReqCallbackHost(listener);
            ApiConfig apiConfig = ApiConfig.getInstance();
            if (NetworkUtils.isNetworkAvailable(apiConfig.getContext())) {
                ApiService apiService = ServiceGenerator.createService(apiConfig.getBaseUrl(), ApiService.class);
                Map<String, String> buildParams = buildGetParams(paramMap);
                Call call = apiService.getContent(apiConfig.getAppUrlName(), apiConfig.getApiInd(), apiInd, buildParams);
                callbackHost.notifyStart();
                call.enqueue(new ApiCallback<>(callbackHost, cls));
                return call;
            } else {
                callbackHost.notifyNoNetwork();
            }
        }
        return null;
    }

    /**
     * Both builders pass 0 as the is_enc flag and return null when ApiConfig is not initialised.
     */
    public static Map<String, String> buildPostParams(Map<String, String> paramMap) {
        if (ApiConfig.isInitialized()) {
            return ReqParamHelper.buildParams(ReqParamHelper.HttpMethod.POST, ApiConfig.getInstance().getAppName(), ApiConfig.getInstance().getVersion(), 0, paramMap);
        }
        return null;
    }

    public static Map<String, String> buildGetParams(Map<String, String> paramMap) {
        if (ApiConfig.isInitialized()) {
            return ReqParamHelper.buildParams(ReqParamHelper.HttpMethod.GET, ApiConfig.getInstance().getAppName(), ApiConfig.getInstance().getVersion(), 0, paramMap);
        }
        return null;
    }
}
