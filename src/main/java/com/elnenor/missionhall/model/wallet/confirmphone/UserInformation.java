package com.elnenor.missionhall.model.wallet.confirmphone;

/**
 * 用户信息的返回（getUserInfo）
 */
public class UserInformation {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String user_id;
        private String sex;
        private String mobile;
        private String birthday_year;
        private String birthday_month;
        private String birthday_day;
        private String zone_num;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getBirthday_year() {
            return birthday_year;
        }

        public void setBirthday_year(String birthday_year) {
            this.birthday_year = birthday_year;
        }

        public String getBirthday_month() {
            return birthday_month;
        }

        public void setBirthday_month(String birthday_month) {
            this.birthday_month = birthday_month;
        }

        public String getBirthday_day() {
            return birthday_day;
        }

        public void setBirthday_day(String birthday_day) {
            this.birthday_day = birthday_day;
        }

        public String getZone_num() {
            return zone_num;
        }

        public void setZone_num(String zone_num) {
            this.zone_num = zone_num;
        }

    }
}
