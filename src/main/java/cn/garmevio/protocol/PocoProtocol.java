/*
 * Builds a signed JSON request envelope and sends it as a Base64, URI-encoded "req" query
 * parameter on an HTTP GET. buildRequestBody produces the envelope, and fetchRemote adds it to the
 * URL and returns the raw response bytes.
 */
package cn.garmevio.protocol;

import android.net.Uri;
import android.util.Base64;

import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.NetCore2;

import java.util.HashMap;

import org.json.JSONObject;

public class PocoProtocol {
    public static String buildRequestBody(String version, String appName, boolean isEnc, String imei, JSONObject jsonParam) {
        JSONObject json = new JSONObject();
        try {
            // A null param is signed and sent as an empty object, so the envelope still carries a
            // param field.
            if (jsonParam == null) {
                jsonParam = new JSONObject();
            }
            String sign_code = CommonUtils.encrypt("MD5", "poco_" + jsonParam.toString() + "_app");
            // If the digest string is 32 characters, this keeps indices 5 to 23, which is 19
            // characters. A string shorter than 13 characters throws here, and the catch then
            // returns the still empty envelope "{}".
            sign_code = sign_code.substring(5, sign_code.length() - 8);
            json.put("version", version);
            json.put("os_type", "android");
            json.put("ctime", System.currentTimeMillis());
            json.put("app_name", appName);
            if (isEnc) {
                json.put("is_enc", 1);
            } else {
                json.put("is_enc", 0);
            }
            json.put("imei", imei);
            json.put("sign_code", sign_code);
            json.put("param", jsonParam);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return json.toString();
    }

    public static byte[] fetchRemote(String url, String version, String appName, boolean isEnc, String imei, JSONObject jsonParam, HashMap<String, String> head) {
        StringBuilder builder = new StringBuilder(256);
        builder.append(url);
        if (url.contains("?")) {
            builder.append('&');
        } else {
            builder.append('?');
        }
        builder.append("req=");
        String req = buildRequestBody(version, appName, isEnc, imei, jsonParam);
        // Base64 output can contain '+', '/' and '=', which Uri.encode escapes so the value
        // survives as a query parameter.
        builder.append(Uri.encode(new String(Base64.encode(req.getBytes(), Base64.NO_WRAP))));
        NetCore2 netCore2 = new NetCore2();
        NetCore2.NetMsg netMsg = netCore2.httpGet(builder.toString(), head);
        // Returns null when httpGet yields no message.
        if (netMsg != null) {
            return netMsg.data;
        }
        return null;
    }
}
