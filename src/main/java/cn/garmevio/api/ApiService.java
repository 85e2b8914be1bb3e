/*
 * Declares two Retrofit endpoints on the same PHP entry path, with app name and index as path
 * segments and the route sent as query parameter r.
 */
package cn.garmevio.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiService {
    /**
     * Params travel form-encoded in the POST body here, and as query parameters in the GET below.
     */
    @FormUrlEncoded
    @POST("{appUrlName}/biz/{apiInd}/api/public/index.php")
    Call<String> postContent(@Path("appUrlName") String appUrlName, @Path("apiInd") String apiInd, @Query("r") String route, @FieldMap Map<String, String> params);

    @GET("{appUrlName}/biz/{apiInd}/api/public/index.php")
    Call<String> getContent(@Path("appUrlName") String appUrlName, @Path("apiInd") String apiInd, @Query("r") String route, @QueryMap Map<String, String> params);
}
