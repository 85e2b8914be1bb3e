/*
 * Holds the result of requestUploadToken. parseData copies six strings from ret_data, mapping
 * expire_in to expire and access_key to accessKey. It replaces BaseInfo's parseData entirely, so
 * any missing key makes it throw.
 */
package cn.garmevio.loginlibs.info;

import org.json.JSONObject;

public class UploadToken extends BaseInfo
{
    public String accessToken;
    public String expire;
    public String identify;
    public String accessKey;
    public String fileName;
    public String fileUrl;

    @Override
    protected boolean parseData(final Object info) throws Throwable {
        boolean result = true;
        JSONObject json = (JSONObject) info;
        JSONObject data = json.getJSONObject("ret_data");
        accessToken = data.getString("access_token");
        accessKey = data.getString("access_key");
        expire = data.getString("expire_in");
        identify = data.getString("identify");
        fileName = data.getString("file_name");
        fileUrl = data.getString("file_url");
        return result;
    }
}
