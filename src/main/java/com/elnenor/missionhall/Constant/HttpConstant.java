/*
 * Central table of server endpoint strings. The five account endpoints are fixed absolute strings
 * on their own host, and switching servers does not touch them. Every other endpoint is baseUrl
 * plus a path. The static initializer builds those derived strings once, in declaration order, and
 * setUseTestServer rebuilds them all from the newly chosen base. A caller reads whatever value a
 * field holds at that moment, so a string copied before a switch keeps pointing at the old server.
 */
package com.elnenor.missionhall.Constant;

import com.elnenor.missionhall.utils.http.UrlEncryption;

public class HttpConstant {

    /**
     * Only the initial choice. The static initializer reads it once for baseUrl, so assigning this
     * field directly later leaves baseUrl and every derived endpoint unchanged; use
     * setUseTestServer instead.
     */
    public static boolean useTestServer = false;
    /** 通用的地址头 */
    public static String prodBaseUrl = "http://mission.api.example";
    /**
     * Base used whenever the flag is true.
     */
    public static String testBaseUrl = "http://203.0.113.10:5000";
    /**
     * Must stay declared after the flag and both base strings, and before every field that appends
     * to it, because static fields are initialized in textual order. With the default false it
     * equals prodBaseUrl.
     */
    public static String baseUrl = useTestServer ? testBaseUrl : prodBaseUrl;

    /** 创建账号地址 POST */
    public static String createAccountUrl = "http://members.example/modules/apps/task_platform/api/v1/member_create_account_api.php";

    /** 更改用户信息 POST */
    public static String updateUserInfoUrl = "http://members.example/modules/apps/task_platform/api/v1/member_update_user_info_by_user_id_api.php";

    /** 根据用户id得到用户信息 POST */
    public static String getUserInfoByIdUrl = "http://members.example/modules/apps/task_platform/api/v1/member_get_user_info_by_user_id_api.php";

    /** 验证用户密码 */
    public static String checkAccountPwdUrl = "http://members.example/modules/apps/task_platform/api/v1/member_check_account_pwd_api.php";

    /** 修改密码 */
    public static String changeUserPasswordUrl = "http://members.example/modules/apps/task_platform/api/v1/member_change_user_password_api.php";

    /** 用户信息获取 POST */
    public static String smsUserInfoUrl = baseUrl + "/services/sms/getUserInfo";

    /** 获取当前所有可用的任务 POST */
    public static String allAvailableMissionsUrl = baseUrl + "/services/mission/getAllAvailable";

    /** 是否领取过奖励 POST */
    public static String whetherReceiveRewardUrl = baseUrl + "/services/mission/whetherReceiveReward";

    /** 获取任务信息 POST */
    public static String missionDefineDetailUrl = baseUrl + "/services/mission/getMissionDefineDetail";

    /** 是否有未读消息 */
    public static String hasUnreadLogUrl = baseUrl + "/services/appLog/hasUnreadLog";

    /** 根据类型获取未读消息内容 */
    public static String unreadLogByTypeUrl = baseUrl + "/services/appLog/getUnreadLogByType";

    /** 按层更新消息读取状态 */
    public static String readLogByLayerUrl = baseUrl + "/services/appLog/readLogByLayer";

    /** 更新任务消息的读取状态 */
    public static String readMissionLogUrl = baseUrl + "/services/appLog/readMissionLog";

    /** 获取网络协议 */
    public static String agreementUrl = baseUrl + "/services/mission/getAgreement";

    /** 在服务端存储任务实例 POST */
    public static String createMissionInstanceUrl = baseUrl + "/services/mission/createMissionInstance";

    /** 是否已经绑定手机号 POST */
    public static String hasBindMobileUrl = baseUrl + "/services/walletAccountBinds/hasBindMobile";

    /** 添加任务作弊记录 POST */
    public static String appendCheatUrl = baseUrl + "/services/mission/appendCheatToInstance";

    /** 调用视频任务接口 POST */
    public static String invokeVideoMissionUrl = baseUrl + "/services/mission/invokeVideoMission";

    /** 按天查询任务实例 POST */
    public static String searchMissionInstanceUrl = baseUrl + "/services/mission/searchMissionInstanceGroupByDay";

    /** 获取用户钱包详情 POST */
    public static String findWalletByUserIdUrl = baseUrl + "/services/wallet/findWalletByUserId";

    /** 账户明细 POST */
    public static String walletTraceUrl = baseUrl + "/services/walletTrace/getWalletTrace";

    /** 申请提现 POST */
    public static String applyWithDrawMoneyUrl = baseUrl + "/services/walletOrder/applyWithDrawMoney";

    /** 查询提现账户 POST */
    public static String findWalletAccountUrl = baseUrl + "/services/walletAccountBinds/findWalletAccount";

    /** 获取收支记录详情 POST */
    public static String findWalletTraceDetailUrl = baseUrl + "/services/walletTrace/findWalletTraceDetail";

    /** 删除账户 POST */
    public static String deleteWalletAccountUrl = baseUrl + "/services/walletAccountBinds/deleteWalletAccount";

    /** 发送短信验证地址 POST */
    public static String sendSmsUrl = baseUrl + "/services/sms/sendSms";

    /** 校验短信验证码地址 POST */
    public static String verifySmsUrl = baseUrl + "/services/sms/verifySms";

    /** 创建账户地址 POST */
    public static String createAccountsUrl = baseUrl + "/services/walletAccountBind/createAccounts";

    /** 创建钱包账户地址 POST */
    public static String createWalletAccountUrl = baseUrl + "/services/walletAccountBinds/createWalletAccount";

    /**
     * Last derived endpoint. Any new field built from baseUrl also needs a matching line in
     * setUseTestServer, or after a switch it keeps the base chosen at class initialization.
     */
    public static String bannerUrl = baseUrl + "/services/banner/getBanner";
    /** 服务器对接时的时间戳key值 */
    public static String timestampKey = "timestamp";

    /**
     * 设置是否使用测试服务器
     *
     * @param useTest true使用测试服务器, false使用正式服务器
     */
    public static void setUseTestServer(boolean useTest) {
        // Order matters: the flag is stored, baseUrl is recomputed, and only then are the
        // endpoints rebuilt, because each one reads the new baseUrl. Calling it twice with the
        // same value rebuilds identical strings.
        useTestServer = useTest;
        baseUrl = useTestServer ? testBaseUrl : prodBaseUrl;
        // Passes the same flag to UrlEncryption.useTestKey, so that its setting switches together
        // with the server base.
        UrlEncryption.useTestKey(useTestServer);

        // Each line repeats the path used in the matching field declaration. For example, after
        // setUseTestServer(true) sendSmsUrl becomes testBaseUrl followed by
        // "/services/sms/sendSms", and after setUseTestServer(false) it returns to prodBaseUrl
        // plus that path.
        smsUserInfoUrl = baseUrl + "/services/sms/getUserInfo";
        allAvailableMissionsUrl = baseUrl + "/services/mission/getAllAvailable";
        whetherReceiveRewardUrl = baseUrl + "/services/mission/whetherReceiveReward";
        missionDefineDetailUrl = baseUrl + "/services/mission/getMissionDefineDetail";
        hasUnreadLogUrl = baseUrl + "/services/appLog/hasUnreadLog";
        unreadLogByTypeUrl = baseUrl + "/services/appLog/getUnreadLogByType";
        readLogByLayerUrl = baseUrl + "/services/appLog/readLogByLayer";
        readMissionLogUrl = baseUrl + "/services/appLog/readMissionLog";
        agreementUrl = baseUrl + "/services/mission/getAgreement";
        createMissionInstanceUrl = baseUrl + "/services/mission/createMissionInstance";
        hasBindMobileUrl = baseUrl + "/services/walletAccountBinds/hasBindMobile";
        appendCheatUrl = baseUrl + "/services/mission/appendCheatToInstance";
        invokeVideoMissionUrl = baseUrl + "/services/mission/invokeVideoMission";
        searchMissionInstanceUrl = baseUrl + "/services/mission/searchMissionInstanceGroupByDay";
        findWalletByUserIdUrl = baseUrl + "/services/wallet/findWalletByUserId";
        walletTraceUrl = baseUrl + "/services/walletTrace/getWalletTrace";
        applyWithDrawMoneyUrl = baseUrl + "/services/walletOrder/applyWithDrawMoney";
        findWalletAccountUrl = baseUrl + "/services/walletAccountBinds/findWalletAccount";
        findWalletTraceDetailUrl = baseUrl + "/services/walletTrace/findWalletTraceDetail";
        deleteWalletAccountUrl = baseUrl + "/services/walletAccountBinds/deleteWalletAccount";
        sendSmsUrl = baseUrl + "/services/sms/sendSms";
        verifySmsUrl = baseUrl + "/services/sms/verifySms";
        createAccountsUrl = baseUrl + "/services/walletAccountBind/createAccounts";
        createWalletAccountUrl = baseUrl + "/services/walletAccountBinds/createWalletAccount";
        // The five absolute account URLs have no line here, so they stay the same for both
        // servers.
        bannerUrl = baseUrl + "/services/banner/getBanner";
    }
}
