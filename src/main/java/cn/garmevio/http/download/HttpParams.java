/*
 * Collects string and file request parameters in two concurrent maps keyed by field name. It
 * renders them as URL-encoded text, a log-style string, or an HttpEntity: multipart when any file
 * is present, otherwise a URL-encoded form. HttpMultipartPost reads both maps directly. Putting an
 * existing key replaces the earlier entry. Output order follows ConcurrentHashMap iteration, not
 * the order of the put calls.
 */
package cn.garmevio.http.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.garmevio.utils.StringUtils;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class HttpParams {

    public ConcurrentHashMap<String, DocWrapper> stringParams;
    public ConcurrentHashMap<String, FileWrapper> fileParams;


    /**
     * cap sizes only the file map; the string map always starts at 8.
     */
    private void init(int cap) {
        stringParams = new ConcurrentHashMap<String, DocWrapper>(8);
        fileParams = new ConcurrentHashMap<String, FileWrapper>(cap);
    }

    private void initDefault() {
        init(4);
    }


    /**
     * Constructs a new empty {@code HttpParams} instance.
     */
    @SuppressWarnings("all")
    public HttpParams() {
        this.initDefault();
    }


    /**
     * A null key or wrapper throws RuntimeException; a repeated key overwrites the earlier value.
     */
    public void putParam(String key, DocWrapper docWrap) {
        if (key != null && docWrap != null) {
            this.stringParams.put(key, docWrap);
        } else {
            throw new RuntimeException("putUrlParams:key or docWrap is NULL");
        }
    }

    /**
     * The path is not checked for existence; the file name is its last path segment, and the
     * content type is left null.
     */
    public void putFile(String key, String value) {
        if (key != null && value != null && !StringUtils.isEmpty(value)) {
            File file = new File(value);
            this.fileParams.put(key, new FileWrapper(value, file.getName(), null));
        } else {
            throw new RuntimeException("putFileParams:key or value is NULL");
        }
    }
    /**
     * Returns an HTTP URL-encoded version of this {@code HttpParams} instance.
     *
     * @return String representation of the entity
     */
    public String toUrlEncodedString() {
        // Each value is UTF-8 encoded and joined with "&", and each DocWrapper header follows its
        // value as an extra pair. For example, key "a" with value "x y" and header h=1 gives
        // "a=x+y&h=1".
        StringBuilder params = new StringBuilder();
        String _encoding = "utf-8";

        for(Map.Entry<String, DocWrapper> entry: stringParams.entrySet()) {
            if(params.length() > 0) {
                params.append("&");
            }

            if(stringParams.size() != 0) {
                try {
                    params.append(URLEncoder.encode(entry.getKey(), _encoding));
                    params.append("=");
                    params.append(URLEncoder.encode(entry.getValue().value, _encoding));

                    for (Map.Entry<String, String> header : entry.getValue().headers.entrySet()) {
                        params.append("&");
                        params.append(URLEncoder.encode(header.getKey(), _encoding));
                        params.append("=");
                        params.append(URLEncoder.encode(header.getValue(), _encoding));
                    }
                } catch(UnsupportedEncodingException uee) {
                    params.append(entry.getKey());
                    params.append("=");
                    params.append(entry.getValue());
                }
            }
        }

        return params.toString();
    }

    /**
     * File entries follow the encoded string pairs as KEY=, FILENAME= and FILEPATH= with no
     * separator between the three fields, so the result is for display only.
     */
    public String toString() {
        StringBuilder params = new StringBuilder(this.toUrlEncodedString());

        for(Map.Entry<String, FileWrapper> entry: fileParams.entrySet()) {
            if(params.length() > 0)
                params.append("&");
            params.append("KEY=");
            params.append(entry.getKey());
            params.append("FILENAME=");
            params.append(entry.getValue().fileName);
            params.append("FILEPATH=");
            params.append(entry.getValue().filePath);
        }

        return params.toString();
    }


    /**
     * Returns an HttpEntity containing all request parameters
     *
     * @param multiEntity optional argument, a new one is created when null
     * @return HttpEntity resulting HttpEntity to be included along {@link org.apache.http.HttpRequest}
     */
    public HttpEntity toEntity(MultipartEntity multiEntity) {
        HttpEntity res = null;

        // Any file switches the whole body to multipart, and string parameters are added first as
        // their own parts.
        if(!fileParams.isEmpty()) {
            if(multiEntity == null) {
                multiEntity = new MultipartEntity();
            }

            for(Map.Entry<String, DocWrapper> entry: stringParams.entrySet()) {
                multiEntity.addPart(entry.getKey(), entry.getValue());
            }

            // The last argument is true only for the final entry: with 3 files, size is 2 and the
            // flags come out false, false, true. A file that cannot be opened is skipped but still
            // advances i.
            int i = 0, size = fileParams.entrySet().size() - 1;
            for(Map.Entry<String, FileWrapper> entry: fileParams.entrySet()) {
                FileWrapper wrapper = entry.getValue();
                FileInputStream is;
                try {
                    is = new FileInputStream(wrapper.filePath);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    is = null;
                }
                if(is != null) {
                    // The overload with a content type is used only when the wrapper carries one.
                    if(wrapper.contentType != null) {
                        multiEntity.addPart(entry.getKey(),
                                wrapper.fileName, is, wrapper.contentType, i == size);
                    }else {
                        multiEntity.addPart(entry.getKey(),
                                wrapper.fileName, is, i == size);
                    }
                }
                i++;
            }
            res = multiEntity;
        }else {
            try {
                // With no files, only string values are sent and DocWrapper headers are dropped;
                // an encoding failure leaves res null.
                res = new UrlEncodedFormEntity(getNameValuePairs(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }

        return res;
    }

    /**
     * Returns the string parameters as name/value pairs.
     */
    protected List<BasicNameValuePair> getNameValuePairs() {
        // Headers stored in each DocWrapper are not included.
        List<BasicNameValuePair> res = new LinkedList<BasicNameValuePair>();

        for(Map.Entry<String, DocWrapper> entry: stringParams.entrySet()) {
            res.add(new BasicNameValuePair(entry.getKey(), entry.getValue().value));
        }

        return res;
    }

    /**
     * A string value plus extra name/value pairs; in this code the pairs are used only by
     * toUrlEncodedString.
     */
    public static class DocWrapper {
        public String value;
        public HashMap<String, String> headers = new HashMap<String, String>();

        public DocWrapper(String value) {
            this.value = value;
        }
    }

    /**
     * Path on disk, the name sent in the multipart part, and an optional MIME type, where null
     * means the default is used.
     */
    public static class FileWrapper {
        public String filePath;
        public String fileName;
        public String contentType;

        public FileWrapper(String filePath, String fileName, String contentType) {
            this.filePath = filePath;
            this.fileName = fileName;
            this.contentType = contentType;
        }
    }

}
