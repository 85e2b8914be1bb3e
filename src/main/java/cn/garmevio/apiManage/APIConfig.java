/*
 * Holds one process-wide set of endpoint URLs and app identity for the account, cloud photo,
 * portfolio, credit and invite APIs. initialize or initForEnvironment builds the single instance,
 * and its constructor picks an app key and project name from the package name. It then passes
 * these, together with the server, version and environment, to ApiConfig.init, starts PLog and
 * composes every URL from host, project and environment. Callers read URLs through getInstance,
 * which returns null until initialization; release clears both configs so a later initialize can
 * rebuild them with new values.
 */
package cn.garmevio.apiManage;

import android.content.Context;
import android.util.Log;

import cn.garmevio.api.ApiConfig;
import cn.garmevio.apiManage.utils.log.PLog;

public class APIConfig {
    private String environment; // dev, beta, prod
    private String serverHost;
    /**
     * Read from the application context in the constructor and only used there to choose appKey
     * and projectName.
     */
    private String packageName;
    private String appKey;
    /**
     * Becomes the second path segment of every URL and is handed to ApiConfig.init along with
     * appKey.
     */
    private String projectName;
    /**
     * The constructor always overwrites this with the version it is given, so getVersion returns
     * the caller's value.
     */
    private String version = "1.0.0";

    /**
     * Each URL field below is assigned once in the constructor and never changed afterwards; a new
     * set needs release followed by initialize.
     */
    private String aliyunOssTokenUrl;
    private String beautyOssTokenUrl;
    private String smsSendUrl;
    private String smsCheckUrl;
    private String registerUrl;
    private String registerUserInfoUrl;
    private String loginUrl;
    private String forgetUrl;
    private String changePasswordUrl;
    private String bindMobileUrl;
    private String refreshTokenUrl;
    private String tpAuthUrl;
    private String checkPartnerLoginAccountUrl;
    private String userBindMobileUrl;
    private String getUserInfoUrl;
    private String updateUserInfoUrl;
    private String creditTriggerUrl;
    private String changeBindPhoneUrl;
    private String verifyPasswordUrl;
    private String changeToPocoIdUrl;
    private String publishWorldArticleUrl;
    private String savePhotoUrl;
    private String createFolderUrl;
    private String updateFolderUrl;
    private String movePhotoUrl;
    private String getFolderListUrl;
    private String getFolderImgListUrl;
    private String getPhotoInfoUrl;
    private String getVolumeUrl;
    private String delPhotoUrl;
    private String deleteFolderUrl;
    private String addPortfolioUrl;
    private String delPortfolioUrl;
    private String getPlazaPortfolioUrl;
    private String getPortfolioUrl;
    private String updatePortfolioUrl;
    private String getSquareCategoryUrl;
    private String createDirIdUrl;
    private String changeIsPublicStatusUrl;
    private String userReportUrl;
    private String qiniuOssUploadTokenUrl;
    private String qiniuOssUnzipUrl;
    private String creditIncomeUrl;
    private String creditConsumerUrl;
    private String inviteFriendUrl;
    private String inviteCodeUrl;
    private String commitCodeUrl;
    private String wapDutyListUrl;

    /**
     * Set only by initialize and cleared by release; getInstance hands it out and returns null
     * while it is unset.
     */
    public static APIConfig instance;

    /**
     * Private so the only way to build one is through initialize, which keeps a single instance.
     */
    private APIConfig(Context context, String strServer, String strVersion, String environment) {
        serverHost = strServer;
        version = strVersion;
        this.environment = environment;

        packageName = context.getApplicationContext().getPackageName();
        // Exact, case-sensitive matches in order; the first equal package wins, and two different
        // packages share the jane key and project.
        if (packageName.equals("my.PCamera")) {
            appKey = "poco_camera_android";
            projectName = "beauty_camera";
        } else if (packageName.equals("cn.garmevio.BabyCamera")) {
            appKey = "baby_camera_android";
            projectName = "baby_camera";
        } else if (packageName.equals("cn.garmevio.pMix")) {
            appKey = "art_camera_android";
            projectName = "art_camera";
        } else if (packageName.equals("cn.garmevio.jane") || packageName.equals("com.elnenor.jane")) {
            appKey = "jianpin_app_android";
            projectName = "jane";
        } else if (packageName.equals("cn.garmevio.janeplus")) {
            appKey = "jianke_app_android";
            projectName = "janeplus";
        } else {
            appKey = "beauty_camera_android";
            projectName = "beauty_camera";
        }
        
        // Stays null when environment is null or is any string other than dev, prod or beta, and
        // ApiConfig.init then receives a null index.
        ApiConfig.ApiInd ind = null;
        if ("dev".equals(environment)) {
            ind = ApiConfig.ApiInd.DEV;
        }
        if ("prod".equals(environment)) {
            ind = ApiConfig.ApiInd.PROD;
        }
        if ("beta".equals(environment)) {
            ind = ApiConfig.ApiInd.BETA;
        }

        // Runs before the URLs are built, so ApiConfig is configured even if a later step fails;
        // strServer here is the same host used for the URLs.
        ApiConfig.init(context, strServer, strVersion, ind, projectName, appKey);
        PLog.plant();

        // Environment is used verbatim, e.g. host H, project jane and environment dev give
        // H/jane/biz/dev; a null environment becomes the literal text null in the path.
        String strBase = serverHost + "/" + projectName + "/biz/" + this.environment;
        // Every route appends the same index.php entry point with an r query value naming the
        // controller and action, e.g. r=OAuth/Login for loginUrl.
        aliyunOssTokenUrl = strBase + "/api/public/index.php?r=Common/AliyunOSSToken";
        beautyOssTokenUrl = strBase + "/api/public/index.php?r=Common/GetBeautyOssToken";
        smsSendUrl = strBase + "/api/public/index.php?r=MessageVerify/SendSmsVerifyCode";
        smsCheckUrl = strBase + "/api/public/index.php?r=MessageVerify/CheckSmsVerifyCode";
        registerUrl = strBase + "/api/public/index.php?r=OAuth/Register";
        registerUserInfoUrl = strBase + "/api/public/index.php?r=OAuth/RegisterUserInfo";
        loginUrl = strBase + "/api/public/index.php?r=OAuth/Login";
        forgetUrl = strBase + "/api/public/index.php?r=OAuth/Forget";
        changePasswordUrl = strBase + "/api/public/index.php?r=OAuth/ChangePassword";
        bindMobileUrl = strBase + "/api/public/index.php?r=OAuth/BindMobile";
        refreshTokenUrl = strBase + "/api/public/index.php?r=OAuth/RefreshToken";
        tpAuthUrl = strBase + "/api/public/index.php?r=TPOAuth/Auth";
        checkPartnerLoginAccountUrl = strBase + "/api/public/index.php?r=TPOAuth/CheckPartnerLoginAccount";
        userBindMobileUrl = strBase + "/api/public/index.php?r=User/BindMobile";
        getUserInfoUrl = strBase + "/api/public/index.php?r=User/GetUserInfo";
        updateUserInfoUrl = strBase + "/api/public/index.php?r=User/UpdateUserInfo";
        creditTriggerUrl = strBase + "/api/public/index.php?r=Credit/Trigger";
        changeBindPhoneUrl = strBase + "/api/public/index.php?r=User/ChangeBindPhone";
        verifyPasswordUrl = strBase + "/api/public/index.php?r=User/VerifyPassword";
        changeToPocoIdUrl = strBase + "/api/public/index.php?r=User/ChangeToPocoID";
        publishWorldArticleUrl = strBase + "/api/public/index.php?r=User/PublishWorldArticle";
        savePhotoUrl = strBase + "/api/public/index.php?r=CloudPhotos/SavePhoto";
        createFolderUrl = strBase + "/api/public/index.php?r=CloudPhotos/createFolder";
        updateFolderUrl = strBase + "/api/public/index.php?r=CloudPhotos/UpdateFolder";
        movePhotoUrl = strBase + "/api/public/index.php?r=CloudPhotos/movePhoto";
        getFolderListUrl = strBase + "/api/public/index.php?r=CloudPhotos/GetFolderList";
        getFolderImgListUrl = strBase + "/api/public/index.php?r=CloudPhotos/GetFolderImgList";
        getPhotoInfoUrl = strBase + "/api/public/index.php?r=CloudPhotos/GetPhotoInfo";
        getVolumeUrl = strBase + "/api/public/index.php?r=CloudPhotos/GetVolume";
        delPhotoUrl = strBase + "/api/public/index.php?r=CloudPhotos/DelPhoto";
        deleteFolderUrl = strBase + "/api/public/index.php?r=CloudPhotos/DeleteFolder";
        addPortfolioUrl = strBase + "/api/public/index.php?r=Portfolio/AddPortfolio";
        delPortfolioUrl = strBase + "/api/public/index.php?r=Portfolio/DelPortfolio";
        getPlazaPortfolioUrl = strBase + "/api/public/index.php?r=Portfolio/getPlazaPortfolio";
        getPortfolioUrl = strBase + "/api/public/index.php?r=Portfolio/GetPortfolio";
        updatePortfolioUrl = strBase + "/api/public/index.php?r=Portfolio/UpdatePortfolio";
        getSquareCategoryUrl = strBase + "/api/public/index.php?r=Portfolio/GetSquareCategory";
        createDirIdUrl = strBase + "/api/public/index.php?r=Portfolio/CreateDirId";
        changeIsPublicStatusUrl = strBase + "/api/public/index.php?r=Portfolio/ChangeIsPublicStatus";
        userReportUrl = strBase + "/api/public/index.php?r=Portfolio/UserReport";
        qiniuOssUploadTokenUrl = strBase + "/api/public/index.php?r=Common/GetQiniuOssUploadToken";
        qiniuOssUnzipUrl = strBase + "/api/public/index.php?r=Common/QiniuOssUnzip";
        creditIncomeUrl = strBase + "/api/public/index.php?r=Credit/CreditIncome";
        creditConsumerUrl = strBase + "/api/public/index.php?r=Credit/CreditConsumer";
        inviteFriendUrl = strBase + "/api/public/index.php?r=Invite/InviteFriend";
        inviteCodeUrl = strBase + "/api/public/index.php?r=Invite/InviteCode";
        commitCodeUrl = strBase + "/api/public/index.php?r=Invite/CommitCode";
        wapDutyListUrl = strBase + "/api/public/index.php?r=WapDuty/List";
    }

    /**
     * Does not create anything; callers must check for null, since using an uninitialized config
     * logs here and returns null.
     */
    public static APIConfig getInstance() {
        if (instance == null) {
            Log.d("APIConfig", "Api Configuration not init yet...");
            return null;
        }
        return instance;
    }

    /**
     * Clears this side's instance and also ApiConfig's, so the two stay in step and the next
     * initialize builds both again.
     */
    public static void release() {
        instance = null;
        ApiConfig.release();
    }

    /**
     * Chooses the host from the environment and delegates to initialize, so it is ignored once an
     * instance exists.
     */
    public static void initForEnvironment(Context context, String strVersion, String environment) {
        String linkBeta = "https://beta.api.example/beauty/app/api";
        String linkServer = "https://open.api.example";
        // Only the exact string beta selects the beta host; dev, prod, null or anything else use
        // the main server.
        if (environment != null && environment.equals("beta")) {
            APIConfig.initialize(context, linkBeta, strVersion, environment);
        } else {
            APIConfig.initialize(context, linkServer, strVersion, environment);
        }
    }

    /**
     * The first call wins: later calls with different server, version or environment are silently
     * ignored until release is called.
     */
    public static void initialize(Context context, String strServer, String strVersion, String environment) {
        if (instance == null) {
            synchronized (APIConfig.class) {
                // Checked again inside the class lock so that two threads racing past the first
                // check cannot both build an instance.
                if (instance == null) {
                    instance = new APIConfig(context, strServer, strVersion, environment);
                }
            }
        }
    }

    /**
     * Returns the version passed to initialize, not the field's initial value.
     */
    public String getVersion() {
        return version;
    }

    /**
     * Chosen from the package name in the constructor, with the fallback key used for unknown
     * packages.
     */
    public String getAppKey() {
        return appKey;
    }

    public String getAliyunOssTokenUrl() {
        return aliyunOssTokenUrl;
    }

    public String getBindMobileUrl() {
        return bindMobileUrl;
    }

    public String getSmsCheckUrl() {
        return smsCheckUrl;
    }

    /**
     * Setting a new password with an SMS code (ResetPswPage) is the forget route.
     */
    public String getPhoneLoginUrl() {
        // Returns the same string as getForgetUrl.
        return forgetUrl;
    }

    public String getForgetUrl() {
        return forgetUrl;
    }

    public String getBeautyOssTokenUrl() {
        return beautyOssTokenUrl;
    }

    /**
     * The method name drops the get prefix of the field it returns; getFolderListUrl,
     * getPhotoInfoUrl and the other getters below returning similarly named fields follow the same
     * pattern.
     */
    public String getUserInfoUrl() {
        return getUserInfoUrl;
    }

    public String getSmsSendUrl() {
        return smsSendUrl;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public String getRefreshTokenUrl() {
        return refreshTokenUrl;
    }

    public String getRegisterUrl() {
        return registerUrl;
    }

    public String getRegisterUserInfoUrl() {
        return registerUserInfoUrl;
    }

    public String getChangePasswordUrl() {
        return changePasswordUrl;
    }

    public String getUpdateUserInfoUrl() {
        return updateUserInfoUrl;
    }

    public String getCreditTriggerUrl() {
        return creditTriggerUrl;
    }

    public String getChangeBindPhoneUrl() {
        return changeBindPhoneUrl;
    }

    public String getVerifyPasswordUrl() {
        return verifyPasswordUrl;
    }

    public String getChangeToPocoIdUrl() {
        return changeToPocoIdUrl;
    }

    public String getPublishWorldArticleUrl() {
        return publishWorldArticleUrl;
    }

    public String getTpAuthUrl(){
        return tpAuthUrl;
    }

    public String getCreateFolderUrl() {
        return createFolderUrl;
    }

    public String getFolderListUrl() {
        return getFolderListUrl;
    }

    public String getPhotoInfoUrl() {
        return getPhotoInfoUrl;
    }

    public String getFolderImgListUrl() {
        return getFolderImgListUrl;
    }

    public String getDelPhotoUrl() {
        return delPhotoUrl;
    }

    public String getMovePhotoUrl() {
        return movePhotoUrl;
    }

    public String getDeleteFolderUrl() {
        return deleteFolderUrl;
    }

    public String getUpdateFolderUrl() {
        return updateFolderUrl;
    }

    public String getSavePhotoUrl() {
        return savePhotoUrl;
    }

    /**
     * Returns the CloudPhotos/GetVolume route.
     */
    public String getVolumeUrl() {
        return getVolumeUrl;
    }

    public String getAddPortfolioUrl() {
        return addPortfolioUrl;
    }

    public String getDelPortfolioUrl() {
        return delPortfolioUrl;
    }

    /**
     * Returns the Portfolio/getPlazaPortfolio route, whose action name is lower-case in the query
     * string.
     */
    public String getPlazaPortfolioUrl() {
        return getPlazaPortfolioUrl;
    }

    public String getPortfolioUrl() {
        return getPortfolioUrl;
    }

    public String getUpdatePortfolioUrl() {
        return updatePortfolioUrl;
    }

    /**
     * Returns the Portfolio/GetSquareCategory route.
     */
    public String getSquareCategoryUrl() {
        return getSquareCategoryUrl;
    }

    public String getCreateDirIdUrl() {
        return createDirIdUrl;
    }

    public String getChangeIsPublicStatusUrl() {
        return changeIsPublicStatusUrl;
    }

    public String getQiniuOssUploadTokenUrl() {
        return qiniuOssUploadTokenUrl;
    }

    public String getQiniuOssUnzipUrl() {
        return qiniuOssUnzipUrl;
    }

    public String getCreditIncomeUrl() {
        return creditIncomeUrl;
    }

    public String getCreditConsumerUrl() {
        return creditConsumerUrl;
    }

    /**
     * Returns the WapDuty/List route built from the same base as the rest.
     */
    public String getWapDutyListUrl() {
        return wapDutyListUrl;
    }
}
