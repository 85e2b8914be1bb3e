/*
 * Requests credit income and credit consumption from the server. Each has a blocking form that
 * builds a JSON body and returns the parsed reply, and an Async form that runs the blocking form
 * on a new Thread. The Async forms read the URL, version and app key from APIConfig.getInstance()
 * and deliver the result through the callback, which is posted to the Handler when one is given.
 * Both blocking forms may add a unique_code: the MD5, from CommonUtils.encrypt, of all uniqueStr
 * values joined with no separator.
 */
package cn.garmevio.apiManage.credit;

import android.os.Handler;
import android.text.TextUtils;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.credit.entity.CreditConsumerInfo;
import cn.garmevio.apiManage.credit.entity.CreditIncomeInfo;
import cn.garmevio.apiManage.utils.ServerJsonUtil;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.tianutils.CommonUtils;

import org.json.JSONObject;

public class CreditRequest
{
    /**
     * @param actionId    行为 ID
     * @param uniqueStr   请求唯一标识的字段拼接字符串。此值会以 MD5 加密上传
     */
    public static CreditIncomeInfo requestCreditIncome(String url, String version, String appKey, String userId, String accessToken, String actionId, String... uniqueStr)
    {
        // An empty or null actionId returns null at once, without sending anything.
        if (TextUtils.isEmpty(actionId))
        {
            return null;
        }
        JSONObject jsonContent = new JSONObject();
        try
        {
            jsonContent.put("user_id", userId);
            jsonContent.put("access_token", accessToken);
            // All spaces are removed before sending, e.g. "sign in 1" is sent as "signin1";
            // parseIncomeInfo still receives the original actionId.
            jsonContent.put("action_id", actionId.replace(" ", ""));
            if (uniqueStr.length > 0)
            {
                String tmpString = "";
                for (String s : uniqueStr)
                {
                    // Parts are joined in order with no separator, so ("a","bc") and ("ab","c")
                    // both give "abc" and the same unique_code; a null part is appended as the
                    // text null.
                    tmpString += s;
                }
                // If no parts are given or every part is empty, unique_code is left out of the
                // body.
                if (!TextUtils.isEmpty(tmpString))
                {
                    jsonContent.put("unique_code", CommonUtils.encrypt("MD5", tmpString));
                }
            }
        }
        catch (Throwable e)
        {
            // A failed put is only printed; the request is still sent with the keys already added.
            e.printStackTrace();
        }
        return CreditIncomeInfo.parseIncomeInfo(ServerJsonUtil.requestByPost(url, version, appKey, jsonContent), actionId);
    }

    /**
     * 获得积分领取 API 请求地址，其他参数见 {@link #requestCreditIncome(String, String, String, String, String, String, String...)}
     */
    public static void requestCreditIncomeAsync(final Handler handler, final RequestCallback<CreditIncomeInfo> callback, final String userId, final String accessToken, final String actionId, final String... uniqueStr)
    {
        // A null callback means no request is made at all.
        if (callback == null) { return; }
        // The config is read on the calling thread, before the worker thread starts.
        final APIConfig config = APIConfig.getInstance();
        // Each call starts its own Thread, with no cancel and no limit on concurrent calls.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final CreditIncomeInfo info = requestCreditIncome(config.getCreditIncomeUrl(), config.getVersion(), config.getAppKey(), userId, accessToken, actionId, uniqueStr);
                // With a Handler, the callback runs on that Handler's thread; without one, it runs
                // on this worker thread, so callers that touch views need to pass a Handler.
                if (handler != null)
                {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.callback(info);
                        }
                    });
                }
                else
                {
                    callback.callback(info);
                }
            }
        });
        t.start();
    }

    /**
     * @param uniqueStr   请求唯一标识的字段拼接字符串。此值会以 MD5 加密上传
     */
    public static CreditConsumerInfo requestCreditConsume(String url, String version, String appKey, String userId, String accessToken, int actionId, String... uniqueStr)
    {
        JSONObject jsonContent = new JSONObject();
        try
        {
            jsonContent.put("user_id", userId);
            jsonContent.put("access_token", accessToken);
            // Unlike income, actionId here is an int and is put as a number, with no empty check
            // and no space removal.
            jsonContent.put("action_id", actionId);
            String uniqueStrBeforeMD5 = "";
            if (uniqueStr.length > 0)
            {
                for (String s : uniqueStr)
                {
                    uniqueStrBeforeMD5 += s;
                }
                // Logs the joined string before hashing, or the word "empty" when every part is
                // empty.
                PLog.verbose("creditIncome: the unique_code before MD5 -> " + (uniqueStrBeforeMD5.isEmpty() ? "empty" : uniqueStrBeforeMD5));
                if (!uniqueStrBeforeMD5.isEmpty())
                {
                    uniqueStrBeforeMD5 = CommonUtils.encrypt("MD5", uniqueStrBeforeMD5);
                    PLog.verbose("creditIncome: the unique_code after MD5 -> " + uniqueStrBeforeMD5);
                    // Only a non-empty joined string is hashed and sent as unique_code.
                    jsonContent.put("unique_code", uniqueStrBeforeMD5);
                }
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        return CreditConsumerInfo.parseConsumerInfo(ServerJsonUtil.requestByPost(url, version, appKey, jsonContent));
    }

    /**
     * 获得积分使用请求
     */
    public static void requestCreditConsumeAsync(final Handler handler, final RequestCallback<CreditConsumerInfo> callback, final String userId, final String accessToken, final int actionId, final String... uniqueStr)
    {
        // As with income, a null callback skips the request entirely.
        if (callback == null) { return; }
        final APIConfig config = APIConfig.getInstance();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Uses the consumer URL from the config read on the calling thread; the result
                // reaches the callback the same way as for income.
                final CreditConsumerInfo info = requestCreditConsume(config.getCreditConsumerUrl(), config.getVersion(), config.getAppKey(), userId, accessToken, actionId, uniqueStr);
                if (handler != null)
                {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.callback(info);
                        }
                    });
                }
                else
                {
                    callback.callback(info);
                }
            }
        });
        t.start();
    }
}
