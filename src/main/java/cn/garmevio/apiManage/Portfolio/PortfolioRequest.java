/*
 * Builds the JSON bodies for the portfolio endpoints and parses the server's replies. Each static
 * method fills a JSONObject, sends it with the URL, version and app key through
 * ServerJsonUtil.submitJson or requestJson, and hands the raw reply to the matching entity parser.
 * The methods keep no state and return the parsed reply directly, so the PortfolioRequest$ tasks
 * call them from run and handle threading and cancellation themselves. Exceptions while filling a
 * body are printed and swallowed, and the request is still sent with whatever keys were added
 * before the failure.
 */
package cn.garmevio.apiManage.Portfolio;

import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.Portfolio.entity.GetPlazaPortfolioInfo;
import cn.garmevio.apiManage.Portfolio.entity.GetPortfolioInfo;
import cn.garmevio.apiManage.Portfolio.entity.GetSquareCategoryInfo;
import cn.garmevio.apiManage.Portfolio.entity.PortfolioInfo;
import cn.garmevio.apiManage.utils.ServerJsonUtil;

import org.json.JSONObject;

public class PortfolioRequest {
    /**
     * 作品集请求 相关接口
     */

    //增加作品集 addportfolio
    public static PortfolioInfo createPortfolio(String reqUrl, String version, String appKey, String userId, String accessToken
            , String portfolioUrl, String portfolioUrlNoCdn, String prefix, String portfolioName, String coverImgUrl, int catId
            , int isPrivate, int isApply) {
        // The put calls run in order inside one try block, so an exception stops at the failing
        // key and every later key is left out of the body.
        JSONObject request = new JSONObject();
        try {
            request.put("user_id", userId);
            request.put("access_token", accessToken);
            request.put("portfolio_url", portfolioUrl);
            request.put("portfolio_url_nocdn", portfolioUrlNoCdn);
            request.put("prefix", prefix);
            request.put("portfolio_name", portfolioName);
            request.put("cover_img_url", coverImgUrl);
            // The category id and the two int flags are sent as JSON numbers, while the
            // identifiers and URLs above go as strings.
            request.put("cat_id", catId);
            request.put("is_private", isPrivate);
            request.put("is_apply", isApply);

        } catch (Throwable t) {
            t.printStackTrace();
        }

        // The reply goes through submitJson and is parsed by PortfolioInfo.parseResponse, whose
        // result is returned as is.
        return PortfolioInfo.parseResponse(ServerJsonUtil.submitJson(reqUrl, version, appKey, request));
    }

    public static BaseResponseInfo deletePortfolio(String reqUrl, String version, String appKey, String userId, String accessToken, String portfolioId) {
        JSONObject request = new JSONObject();
        try {
            request.put("user_id", userId);
            request.put("access_token", accessToken);
            // Integer.parseInt turns the id into a JSON number. For text such as "12a" or null it
            // throws; the catch prints the trace, and the request goes out with only user_id and
            // access_token.
            request.put("portfolio_id", Integer.parseInt(portfolioId));

        } catch (Throwable t) {
            t.printStackTrace();
        }

        return BaseResponseInfo.parse(ServerJsonUtil.requestJson(reqUrl, version, appKey, request));
    }

    public static GetPlazaPortfolioInfo getPlazaPortfolios(String reqUrl, String version, String appKey, int catId, int pageNo, int pageSize) {
        JSONObject request = new JSONObject();
        try {
            // Paging values are forwarded without any range checks.
            request.put("cat_id", catId);
            request.put("page_no", pageNo);
            request.put("page_size", pageSize);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return GetPlazaPortfolioInfo.parseResponse(ServerJsonUtil.submitJson(reqUrl, version, appKey, request));
    }


    /**
     * 获取某一个用户作品集类目数据 getuserPortfolio
     */
    public static GetPortfolioInfo getUserPortfolios(String reqUrl, String version, String appKey, String userId, String accessToken) {
        JSONObject request = new JSONObject();
        try {
            request.put("user_id", userId);
            request.put("access_token", accessToken);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Sent through requestJson rather than submitJson, as are the delete, category and status
        // calls.
        return GetPortfolioInfo.parseResponse(ServerJsonUtil.requestJson(reqUrl, version, appKey, request));
    }

    public static BaseResponseInfo updatePortfolio(String reqUrl, String version, String appKey, String userId, String actionId, String portfolioId, String portfolioUrl, String portfolioUrlNoCdn,
                                                   String portfolioName, String catName, String coverImgUrl) {
        JSONObject request = new JSONObject();
        try {
            request.put("user_id", userId);
            request.put("action_id", actionId);
            request.put("portfolioId", portfolioId);

            request.put("portfolio_url", portfolioUrl);
            request.put("portfolio_url_nocdn", portfolioUrlNoCdn);
            request.put("portfolio_name", portfolioName);
            request.put("cat_name", catName);
            request.put("cover_img_url", coverImgUrl);

        } catch (Throwable t) {
            t.printStackTrace();
        }

        return BaseResponseInfo.parse(ServerJsonUtil.submitJson(reqUrl, version, appKey, request));
    }

    public static GetSquareCategoryInfo getSquareCategories(String reqUrl, String version, String appKey) {
        // The body is an empty JSONObject; only the URL, version and app key go with this request.
        return GetSquareCategoryInfo.parseResponse(ServerJsonUtil.requestJson(reqUrl, version, appKey, new JSONObject()));
    }

    public static BaseResponseInfo performUserPortfolioAction(String reqUrl, String version, String appKey, String userId, String accessToken) {
        JSONObject request = new JSONObject();
        try {
            request.put("user_id", userId);
            request.put("access_token", accessToken);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return BaseResponseInfo.parse(ServerJsonUtil.submitJson(reqUrl, version, appKey, request));
    }

    public static BaseResponseInfo updatePortfolioStatus(String reqUrl, String version, String appKey, String userId, String accessToken, String portfolioId, String status) {
        JSONObject request = new JSONObject();
        try {
            request.put("user_id", userId);
            request.put("access_token", accessToken);

            // Unlike deletePortfolio, the id here is written as the given string rather than
            // parsed to a number.
            request.put("portfolio_id", portfolioId);
            request.put("status", status);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return BaseResponseInfo.parse(ServerJsonUtil.requestJson(reqUrl, version, appKey, request));
    }
}
