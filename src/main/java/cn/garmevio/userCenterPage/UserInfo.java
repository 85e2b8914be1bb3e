/*
 * Holds a user's country code, country name and type, with defaults.
 */
package cn.garmevio.userCenterPage;

public class UserInfo {
    public String countryCode = "86";
    public String country = "中国";
    public int type = 0;
}
