/*
 * Parses a user-profile response into public fields, then copies each value into its alias fields
 * so code reading any of those names sees the same value. fromJson checks the outer code, then
 * ret_code, reads the profile from ret_data, builds the joined birthday and finally calls
 * joinNames. UserEntry holds the JSON keys it reads. mCode, mMsg, mNotice, mUserId and the
 * access-token fields are inherited from LoginInfo and are filled or joined here as well.
 */
package cn.garmevio.login2.entity;

import android.text.TextUtils;

import org.json.JSONObject;

public class UserInfo extends LoginInfo
{
    public String mAvatarUrl;
    public String mNickName;
    public String mSex;
    public String mZoneNum;
    public String mPhone;
    public String mIntroduce;
    public String mBirthday;

    public String mBirthdayYear;
    public String mBirthdayMonth;
    public String mBirthdayDay;

    public String mLocationId;
    public String mUserSpace;
    public String mCredit;

    // The same values under the names that the pages and requests read; joinNames() fills them.
    public String mNickname, nickName, nickname;
    public String mHeadIcon, avatarUrl, userIcon;
    public String mCoverIcon, userSpace, coverIcon;
    public String sex, phone, zoneNum, mArea;
    public String mSignature, introduce;
    public String birthdayYear, birthdayMonth, birthdayDay, birthday;
    public String mLocation, locationId;
    public String mIntegral, credit, integral;
    public String uid, token, tokenSecret;

    /**
     * Returns null when json can't be parsed or any required key is missing, because getString and
     * getInt throw and the catch discards the partly filled object. A non-200 outer code gives an
     * object that carries only that code.
     */
    public static UserInfo fromJson(String json)
    {
        UserInfo info = null;
        try
        {
            JSONObject json_obj = new JSONObject(json);
            int code = json_obj.getInt("code");
            if (code == 200)
            {
                JSONObject data = json_obj.getJSONObject("data");
                info = new UserInfo();
                info.mCode = data.getInt("ret_code");
                info.mMsg = data.getString("ret_msg");
                info.mNotice = data.getString("ret_notice");

                // A nonzero ret_code keeps the object with its code and messages but no profile,
                // and ret_data is optional even when ret_code is 0.
                if (info.mCode == 0)
                {
                    if (data.has(UserEntry.DATA))
                    {
                        json_obj = data.getJSONObject(UserEntry.DATA);
                        // These keys are required: if any one is absent getString throws and
                        // fromJson returns null.
                        info.mUserId = json_obj.getString(UserEntry.ID);
                        info.mNickName = json_obj.getString(UserEntry.NICK_NAME);
                        info.mAvatarUrl = json_obj.getString(UserEntry.AVATAR_URL);
                        info.mSex = json_obj.getString(UserEntry.SEX);
                        info.mPhone = json_obj.getString(UserEntry.PHONE);
                        info.mZoneNum = json_obj.getString(UserEntry.ZONE_NUMBER);
                        info.mIntroduce = json_obj.getString(UserEntry.INTRUDUCE);

                        String strBirthday;

                        // An empty value leaves the field null rather than "", and the birthday
                        // check below treats null and empty the same way.
                        strBirthday = json_obj.getString("birthday_year");
                        if(null != strBirthday && strBirthday.length() > 0)
                        {
                            info.mBirthdayYear = strBirthday;
                        }

                        strBirthday = json_obj.getString("birthday_month");
                        if(null != strBirthday && strBirthday.length() > 0)
                        {
                            info.mBirthdayMonth = strBirthday;
                        }

                        strBirthday = json_obj.getString("birthday_day");
                        if(null != strBirthday && strBirthday.length() > 0)
                        {
                            info.mBirthdayDay = strBirthday;
                        }

                        // The joined date is built only when all three parts are non-empty. For
                        // example, parts 1990, 5 and 3 give "1990-5-3", with no zero padding; if
                        // any part is missing, mBirthday stays null.
                        if(TextUtils.isEmpty(info.mBirthdayYear) || TextUtils.isEmpty(info.mBirthdayMonth) || TextUtils.isEmpty(info.mBirthdayDay))
                        {

                        }
                        else
                        {
                            info.mBirthday = info.mBirthdayYear + "-" + info.mBirthdayMonth + "-" + info.mBirthdayDay;
                        }

                        String strLocationId;
                        strLocationId = json_obj.getString(UserEntry.LOCATION_ID);
                        if(null != strLocationId && strLocationId.length() > 0)
                        {
                            info.mLocationId = strLocationId;
                        }

                        String strUserSpace;
                        strUserSpace = json_obj.getString(UserEntry.USER_SPACE);
                        if(null != strUserSpace && strUserSpace.length() > 0)
                        {
                            info.mUserSpace = strUserSpace;
                        }

                        // free_credit is the only profile key checked with has() first, so it
                        // alone may be absent without failing the whole parse.
                        if(json_obj.has(UserEntry.FREE_CREDIT))
                        {
                            String strFreeCredit;
                            strFreeCredit = json_obj.getString(UserEntry.FREE_CREDIT);
                            if(null != strFreeCredit && strFreeCredit.length() > 0)
                            {
                                info.mCredit = strFreeCredit;
                            }
                        }
                    }
                }
            }
            else
            {
                // Here mCode holds the outer code rather than ret_code, so the same field carries
                // either kind depending on which branch ran.
                info = new UserInfo();
                info.mCode = json_obj.getInt("code");
            }
        }
        catch (Throwable e)
        {
            // Any failure discards the object, even one that was half filled, so callers get
            // either a parsed result or null.
            info = null;
            e.printStackTrace();
        }
        // joinNames runs on every non-null result, including the non-200 case, so alias fields
        // always match the parsed ones.
        if (info != null)
        {
            info.joinNames();
        }
        return info;
    }

    /**
     * Returns the first non-null argument, or null when all are null. An empty string counts as
     * set, so "" under an earlier name wins over text under a later one.
     */
    private static String first(String... v)
    {
        for (String s : v)
        {
            if (s != null)
            {
                return s;
            }
        }
        return null;
    }

    /**
     * Sets every name of a value to the first one of them that is set, so that a value filled
     * under one name is read under any other.
     */
    public UserInfo joinNames()
    {
        // Argument order decides the winner. With mNickName null and nickname "Ann", all four
        // fields become "Ann"; when two names hold different values, the one listed earlier
        // overwrites the rest.
        mNickName = mNickname = nickName = nickname = first(mNickName, mNickname, nickName, nickname);
        mAvatarUrl = mHeadIcon = avatarUrl = userIcon = first(mAvatarUrl, mHeadIcon, avatarUrl, userIcon);
        mUserSpace = mCoverIcon = userSpace = coverIcon = first(mUserSpace, mCoverIcon, userSpace, coverIcon);
        mSex = sex = first(mSex, sex);
        mPhone = phone = first(mPhone, phone);
        mZoneNum = zoneNum = mArea = first(mZoneNum, zoneNum, mArea);
        mIntroduce = mSignature = introduce = first(mIntroduce, mSignature, introduce);
        mBirthdayYear = birthdayYear = first(mBirthdayYear, birthdayYear);
        mBirthdayMonth = birthdayMonth = first(mBirthdayMonth, birthdayMonth);
        mBirthdayDay = birthdayDay = first(mBirthdayDay, birthdayDay);
        // mBirthday is joined as it is stored; it is not rebuilt from the year, month and day
        // parts.
        mBirthday = birthday = first(mBirthday, birthday);
        mLocationId = mLocation = locationId = first(mLocationId, mLocation, locationId);
        mCredit = mIntegral = credit = integral = first(mCredit, mIntegral, credit, integral);
        mUserId = userId = uid = token = first(mUserId, userId, uid, token);
        mAccessToken = accessToken = tokenSecret = first(mAccessToken, accessToken, tokenSecret);
        return this;
    }

    @Override
    public String toString()
    {
        // Prints the codes and the m-prefixed profile fields only; mBirthday, mUserSpace and the
        // alias copies are left out.
        return "UserInfo{" +
            "mCode=" + mCode +
            ", mMsg='" + mMsg + '\'' +
            ", mNotice='" + mNotice + '\'' +
            ", mAvatarUrl='" + mAvatarUrl + '\'' +
            ", mUserId='" + mUserId + '\'' +
            ", mNickName='" + mNickName + '\'' +
            ", mSex='" + mSex + '\'' +
            ", mZoneNum='" + mZoneNum + '\'' +
            ", mPhone='" + mPhone + '\'' +
            ", mIntroduce='" + mIntroduce + '\'' +
            ", mBirthdayYear=" + mBirthdayYear +
            ", mBirthdayMonth=" + mBirthdayMonth +
            ", mBirthdayDay=" + mBirthdayDay +
            ", mLocationId=" + mLocationId +
            ", mCredit=" + mCredit +
            '}';
    }

    /**
     * Keys inside the ret_data object that fromJson reads; the three birthday constants hold the
     * same keys as the literals fromJson uses.
     */
    public static final class UserEntry
    {
        static final String DATA = "ret_data";
        static final String ID = "user_id";
        static final String NICK_NAME = "nickname";
        static final String AVATAR_URL = "user_icon";
        static final String SEX = "sex";
        static final String ZONE_NUMBER = "zone_num";
        static final String PHONE = "mobile";
        static final String INTRUDUCE = "signature";

        static final String BIRTHDAY_YEAR = "birthday_year";
        static final String BIRTHDAY_MONTH = "birthday_month";
        static final String BIRTHDAY_DAY = "birthday_day";

        static final String LOCATION_ID = "location_id";
        static final String USER_SPACE = "user_space";
        static final String FREE_CREDIT = "free_credit";
    }
}
