package cn.garmevio.jsonParse;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Font entries of the bundled font list carry their thumb and resource names URL-encoded;
 * TemplatePreviewUtils decodes them with this before storing them.
 */
public class FontsParse
{
    public static String decode(String str)
    {
        if (str == null) {
            return null;
        }
        try {
            return URLDecoder.decode(str.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return str;
        }
    }
}
