/*
 * Holds the login enums and fetches an upload token. requestUploadToken puts the user id, access
 * token and file extension into a JSON body and hands it to PocoWebUtils.fetchInfo with iLogin's
 * URL, and that call parses the reply as UploadToken.
 */
package cn.garmevio.loginlibs;

import cn.garmevio.loginlibs.info.UploadToken;
import cn.garmevio.pocointerfacelibs.PocoWebUtils;

import org.json.JSONObject;

public class LoginUtils {

    //第三方登录
    public enum Partner {sina, facebook, weixin_open, qq}

    //校验码类型
    public enum VerifyCodeType {register, find, bind_mobile}

    /**
     * 获取上传token，失败时返回null
     */
    public static UploadToken requestUploadToken(String uid, String accessToken, String fileExt, ILogin iLogin){
        // Stays null if building the body, the fetch or the cast throws; the error is only
        // printed.
        UploadToken info = null;
        try {
            JSONObject json = new JSONObject();
            json.put("user_id", uid);
            json.put("access_token", accessToken);
            json.put("file_ext", fileExt);
            info = (UploadToken) PocoWebUtils.fetchInfo(UploadToken.class, iLogin.getUrl(), false, json, null, iLogin);
        }catch (Throwable e){
            e.printStackTrace();
        }
        return info;
    }


}
