/*
 * Builds request signatures: parameters are sorted by key, joined as key=value pairs with "&",
 * URL-encoded, hashed with HMAC-SHA256 under secretKey, Base64-encoded and URL-encoded again.
 * secretKey is a static chosen between two fixed strings, first by HttpConstant.useTestServer and
 * later by useTestKey. A server switch must therefore go through useTestKey before the next
 * signature is made.
 */
package com.elnenor.missionhall.utils.http;

import android.util.Base64;

import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.utils.common.Logger;

import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Description：签名算法  HmacSHA256
 */
public class UrlEncryption {

    /**
     * Read on every call to sign, so a change applies to the next signature.
     */
    public static String secretKey = HttpConstant.useTestServer ? "TEST_SIGN_SECRET_PLACEHOLDER" : "PROD_SIGN_SECRET_PLACEHOLDER";
    private static final String TAG = UrlEncryption.class.getSimpleName();

    /**
     * 更换签名，
     * 测试服务器和正式服务器的签名密钥不一致，切换服务器时签名也要切换。
     *
     * @param use 是否使用测试签名
     */
    public static void useTestKey(boolean use) {

        secretKey = use ? "TEST_SIGN_SECRET_PLACEHOLDER" : "PROD_SIGN_SECRET_PLACEHOLDER";

    }

    public static String sign(Map<String, String> hash) {


        // A null or empty map makes sortByKey return null, and buildEncodedQuery then throws
        // NullPointerException.
        String url = buildEncodedQuery(hash);

        // getBytes uses the platform default charset, which is UTF-8 on Android.
        String hmacStr = hmacSha256Base64(url.getBytes(), secretKey.getBytes());
        Logger.d(TAG, "getUrl:  hmacsha256" + hmacStr);

        //签名中可能含有加号等符号，对签名做 URL 编码
        String encodedSign = URLEncoder.encode(hmacStr).trim();

        // After encoding, Base64's "+", "/" and "=" appear as %2B, %2F and %3D.
        Logger.d("sign", "sign" + encodedSign);

        return encodedSign;
    }

    /**
     * 将key排序，然后组装成key1=value1&key2=value2的形式并做 URL 编码
     *
     * @param unsignedHashMap 未签名Map
     * @return
     */
    public static String buildEncodedQuery(Map<String, String> unsignedHashMap) {
        // Sorting makes the signature independent of the map's iteration order.
        Map<String, String> stringStringMap = sortByKey(unsignedHashMap);
        StringBuilder sb = new StringBuilder();
        Set<String> strings = stringStringMap.keySet();
        Iterator<String> iterator = strings.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Looked up in the original map; the sorted copy holds the same entries, so the values
            // match.
            String value = unsignedHashMap.get(key);
            // {receiverId=7, layer=2} yields "layer=2&receiverId=7&" here.
            sb.append(key).append("=").append(value).append("&");
        }
        String s = sb.toString();
        // Removes the trailing "&"; the whole string, separators included, is then encoded, so
        // "layer=2&receiverId=7" becomes "layer%3D2%26receiverId%3D7".
        String s1 = s.substring(0, s.length() - 1);
        Logger.d(TAG, "getUrlEncode:   substring  = " + s1);
        //url 编码
        String encodeurl = URLEncoder.encode(s1);
        Logger.d(TAG, "getUrlEncode:   encodeurl      " + encodeurl);
        return encodeurl;
    }


    /**
     * sha256_HMAC加密
     *
     * @param message 消息
     * @param secret  秘钥
     * @return 加密后字符串
     */
    public static String hmacSha256Base64(byte[] message, byte[] secret) {
        // Stays null when the algorithm is unavailable or the key is rejected.
        String hash = null;

        try {
            SecretKeySpec sha256_HMAC = new SecretKeySpec(secret, "HmacSHA256");
            //生成一个指定 Mac 算法 的 Mac 对象
            Mac mac = Mac.getInstance("HmacSHA256");
            //用给定密钥初始化 Mac 对象
            mac.init(sha256_HMAC);
            byte[] bytes = mac.doFinal(message);
            // Base64.DEFAULT ends with a newline, which trim removes; a 32-byte HMAC gives 44
            // characters, below the 76-character wrap.
            hash = Base64.encodeToString(bytes, Base64.DEFAULT).trim();


        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        return hash;
    }


    /**
     * 对请求参数在签名前按key排序，参数为空时返回 null
     *
     * @param unsignedHashMap 待排序的参数
     * @return
     */

    public static Map<String, String> sortByKey(Map<String, String> unsignedHashMap) {
        Map<String, String> sortedMap = null;
        // null or empty input returns null rather than an empty map.
        if (unsignedHashMap != null && !unsignedHashMap.isEmpty()) {
            // Keys must be non-null Strings, because the comparator casts them and calls compareTo
            // on them.
            sortedMap = new TreeMap<String, String>(new MapKeyComparator());
            // 将要被排序的map传入
            sortedMap.putAll(unsignedHashMap);
        }

        return sortedMap;
    }

    /**
     * Raw Comparator, so it casts to String, and a non-String key throws ClassCastException.
     */
    public static class MapKeyComparator implements Comparator {
        @Override
        public int compare(Object o, Object t1) {
            String key1 = (String) o;
            String key2 = (String) t1;
            return compareKeys(key1, key2);
        }

        /**
         * 可以重写这个方法，自定义key排序
         *
         * @param key1
         * @param key2
         * @return
         */
        public int compareKeys(String key1, String key2) {
            // String.compareTo orders by UTF-16 code unit, so uppercase sorts before lowercase:
            // "Z" comes before "a".
            return key1.compareTo(key2);
        }
    }


}
