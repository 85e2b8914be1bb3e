package cn.garmevio.jane;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.config.Configure;
import cn.garmevio.login2.LoginBiz;
import cn.garmevio.login2.VerifyCodeHelper;
import cn.garmevio.login2.entity.LoginInfo;

/**
 * What the account jobs' tests share: a fresh phone number, the SMS code the replacement server
 * wrote to its log, a user signed up and logged in through the app's account classes, and a look
 * into a page's fields.
 */
public final class AccountSteps {
    private static final Random RANDOM = new Random();
    private AccountSteps() {
    }

    public static String newPhone() {
        return "139" + String.format("%08d", RANDOM.nextInt(100000000));
    }

    /** The last code the server sent to the phone (+86), from the server's log; null if none. */
    public static String smsCode(String phone) throws Exception {
        List<String> lines = Files.readAllLines(new File(PhoneHost.server.state, "server.log").toPath(), StandardCharsets.UTF_8);
        String code = null;
        for (String line : lines) {
            Matcher m = Pattern.compile("SMS to \\+86 " + phone + ": verify code (\\d+)").matcher(line);
            if (m.find()) code = m.group(1);
        }
        return code;
    }

    /** Registers the phone (code, register, profile) and logs it in as the login page does. */
    public static void signUp(Context context, String phone, String password, String nickname) throws Exception {
        APIConfig api = APIConfig.getInstance();
        VerifyCodeHelper.fetchVerifyCode(api.getSmsSendUrl(), api.getVersion(), api.getAppKey(), "86", phone, "register");
        LoginInfo registered = LoginBiz.loginByVerifyCodeDefault("86", phone, smsCode(phone));
        LoginBiz.setUserProfile(api.getRegisterUserInfoUrl(), api.getVersion(), api.getAppKey(), registered.userId, registered.accessToken, "", nickname, password);
        LoginInfo info = LoginBiz.loginByPassword(api.getLoginUrl(), api.getVersion(), api.getAppKey(), "86", phone, password);
        Configure.setPocoUid(info.userId);
        Configure.setPocoAccessToken(info.accessToken);
        Configure.setPocoExpireTime(info.expireTime);
        Configure.setPocoRefreshToken(info.refreshToken);
        Configure.setAreaCode("86");
        Configure.setPhoneNum(phone);
        Configure.setLoginType(Configure.PocoType.PHONE.getValue());
        Configure.saveConfig(context);
    }
}
