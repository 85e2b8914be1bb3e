/*
 * Packs a flat parameter map into the single req value the backend expects: a JSON object with
 * version, os type, time, app name, sign code, encryption flag, and the params under param. For
 * GET the JSON text is then Base64-encoded without line breaks.
 */
package cn.garmevio.api;

import android.os.Build;
import android.util.Base64;

import cn.garmevio.api.utils.L;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReqParamHelper {

    public enum HttpMethod {
        GET,
        POST,
    }

    public static Map<String, String> buildParams(HttpMethod method, String appName, String version, int isEnc, Map<String, String> paramsMap) {
        Map<String, String> prams = new HashMap<>();
        String json = new JSONObject(paramsMap).toString();
        String jsonStr = "";
        Map baseMap = new HashMap<>();
        baseMap.put("version", version);
        baseMap.put("os_type", "android");
        baseMap.put("ctime", "" + System.currentTimeMillis());
        baseMap.put("app_name", appName);
        // The sign covers only the caller's params, serialised as JSON and wrapped in fixed text;
        // base fields such as ctime are outside it.
        String md5str = "poco_" + json + "_app";
        md5str = md5(md5str);
        // Keeps characters 5 to 23 of the hex digest, so a 32-digit digest yields a 19-character
        // sign.
        md5str = md5str.substring(5, md5str.length() - 8);

        baseMap.put("sign_code", md5str);
        baseMap.put("is_enc", "" + isEnc);
        if (Build.VERSION.SDK_INT < 18) {
            // below API 18 the param object is spliced into the JSON text by hand
            jsonStr = new JSONObject(baseMap).toString();
            // Drops the closing brace and appends the param field, so {"a":"1"} becomes {"a":"1",
            // "param":{...}}.
            jsonStr = jsonStr.substring(0, jsonStr.length() - 1) + ", \"param\":" + json + "}";
        } else {
            baseMap.put("param", paramsMap);
            jsonStr = new JSONObject(baseMap).toString();
        }

        if (HttpMethod.GET == method) {
            jsonStr = new String(Base64.encode(jsonStr.getBytes(), Base64.NO_WRAP));
        }

        prams.put("req", jsonStr);
        L.logParsed(json);
        return prams;
    }

    public static String md5(String str) {
        String md5Str = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(str.getBytes("UTF-8"));
            byte[] digest = messageDigest.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Masking turns the signed byte into 0 to 255, and single hex digits get a leading
                // zero, so byte -1 gives ff and 10 gives 0a.
                int value = 255 & digest[i];
                if (Integer.toHexString(value).length() == 1) {
                    sb.append("0").append(Integer.toHexString(value));
                } else {
                    sb.append(Integer.toHexString(value));
                }
            }
            md5Str = sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
        }
        return md5Str;
    }
}
