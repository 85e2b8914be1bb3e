/*
 * Computes MD5 digests of bytes or strings and renders them as uppercase hexadecimal, with
 * toHexString shared by both paths.
 */
package cn.garmevio.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
    public static String toHexString(byte[] bytes) {  //用于获取16进制的字符串
        char[] hexDigits={'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
        char[] chars=new char[bytes.length*2];
        int k=0;
        for(byte b:bytes){
            // The byte is sign-extended to int before the shift, so & 0xf keeps only the high
            // nibble; e.g. (byte)0xAF yields 'A' and then 'F'.
            chars[k++]=hexDigits[b>>>4 & 0xf];
            chars[k++]=hexDigits[b&0xf];
        }
        return new String(chars);
    }
    public static String md5Hex(byte[] bytes) {                     //用于获取md5加密后的字符串
        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bytes);
            byte[] digest = md.digest();
            result = MD5Utils.toHexString(digest);     //每个byte字节对应着两个char 所以长度为 bytes.length * 2
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }
    public static String md5Text (String text){
        // Uses the platform default charset. A null text throws NullPointerException, and md5Hex
        // yields null only if MD5 is unavailable.
        return md5Hex(text.getBytes());
    }
}
