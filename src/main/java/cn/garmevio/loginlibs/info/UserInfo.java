/*
 * Parses a user profile from ret_data, one field per key, with free_credit read as an int. Any
 * missing key makes parseData throw, leaving the fields read before it already set. clone gives a
 * copy whose fields can be changed without touching this object.
 */
package cn.garmevio.loginlibs.info;

import cn.garmevio.pocointerfacelibs.AbsBaseInfo;

import org.json.JSONObject;

public class UserInfo extends AbsBaseInfo implements Cloneable{

    public String userId;
    public String nickname;
    public String userIcon;
    public String sex;
    public String mobile;
    public String zoneNum;
    public String signature;
    public String isRubbish;
    public String isDel;
    public String birthdayYear;
    public String birthdayMonth;
    public String birthdayDay;
    public String locationId; //地址编号
    public String userSpace;  //用户空间
    public int freeCredit;
    public String locationIdTree; //地址编号父级关系
    public String uniqueCode;  //用户唯一码

    @Override
    protected boolean parseData(final Object info) throws Throwable {
        boolean result = true;
        JSONObject json = (JSONObject) info;
        JSONObject data = json.getJSONObject("ret_data");
        userId = data.getString("user_id");
        nickname = data.getString("nickname");
        userIcon = data.getString("user_icon");
        sex = data.getString("sex");
        mobile = data.getString("mobile");
        zoneNum = data.getString("zone_num");
        signature = data.getString("signature");
        isRubbish = data.getString("is_rubbish");
        isDel = data.getString("is_del");
        birthdayYear = data.getString("birthday_year");
        birthdayMonth = data.getString("birthday_month");
        birthdayDay = data.getString("birthday_day");
        locationId = data.getString("location_id");
        userSpace = data.getString("user_space");
        // getInt accepts a number or a numeric string, so 12 and "12" both give 12; a non-numeric
        // value throws.
        freeCredit = data.getInt("free_credit");
        locationIdTree = data.getString("location_id_tree");
        uniqueCode = data.getString("unique_code");
        return result;
    }

    @Override
    public Object clone() {
        UserInfo info = null;
        try {
            // Object.clone copies every field, so the copy shares the same immutable String
            // objects; null is returned only if cloning is refused.
            info = (UserInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return info;
    }
}
