/*
 * Builds a fresh UserInfo from the values stored in Configure on every getUserInfo call and
 * returns the result of joinNames on it. Nothing is read from earlier calls, so the values always
 * reflect the current configuration.
 */
package cn.garmevio.userCenterPage;

import android.text.TextUtils;

import cn.garmevio.config.Configure;

/**
 * 用户信息管理类
 */
public class UserInfoManager {
    /**
     * Replaced by a new object on every getUserInfo call.
     */
    private static cn.garmevio.login2.entity.UserInfo mUserInfo;

    public static cn.garmevio.login2.entity.UserInfo getUserInfo() {
        mUserInfo = new cn.garmevio.login2.entity.UserInfo();
        mUserInfo.mPhone = Configure.getPocoPhone();
        mUserInfo.mHeadIcon = Configure.getPocoHeadIcon();
        mUserInfo.mNickname = Configure.getPocoNick();
        mUserInfo.mCoverIcon = Configure.getPocoCoverIcon();
        mUserInfo.mUserId = Configure.getPocoUid2();
        mUserInfo.mAccessToken = Configure.getPocoAccessToken();
        mUserInfo.mRefreshToken = Configure.getPocoRefreshToken();
        mUserInfo.mExpireTime = Configure.getPocoExpireTime();
        mUserInfo.mSex = Configure.getPocoSex();
        mUserInfo.mSignature = Configure.getPocoSignature();
        mUserInfo.mBirthday = Configure.getPocoBirthday();
        mUserInfo.mLocation = Configure.getPocoLocation();
        mUserInfo.mIntegral = Configure.getPocoIntegral();
        // Area is copied only when the stored value is non-empty, so an empty stored area leaves
        // mArea at the UserInfo default.
        if (!TextUtils.isEmpty(Configure.getPocoArea())) {
            mUserInfo.mArea = Configure.getPocoArea();
        }
        return mUserInfo.joinNames();
    }

}
