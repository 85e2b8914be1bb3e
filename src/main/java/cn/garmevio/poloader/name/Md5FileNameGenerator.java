/*
 * Derives a local file name from the MD5 digest of the url's bytes, written as a base-36 string
 * without a sign.
 */
package cn.garmevio.poloader.name;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 根据指定规则生成保存到本地的文件名：url MD5 摘要信息
 */

public class Md5FileNameGenerator implements FileNameGenerator {

    @Override
    public String generate(String url) {
        byte[] md5Digest = md5Digest(url.getBytes());
        // The digest bytes are read as a signed number and abs drops any minus sign.
        // Character.MAX_RADIX is 36, so the name uses digits and lowercase letters, and its length
        // varies.
        return new BigInteger(md5Digest).abs().toString(Character.MAX_RADIX);
    }

    private byte[] md5Digest(byte[] bytes) {
        byte[] digestResult = null;

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(bytes);
            digestResult = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return digestResult;
    }

}
