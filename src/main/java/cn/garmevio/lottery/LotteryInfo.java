/*
 * Holds one parsed lottery ad: its date, pos id, target URL and image URL.
 */
package cn.garmevio.lottery;

/**
 * 抽奖广告信息数据类
 */
public class LotteryInfo {
    public String id;
    public String date;
    public String url;
    public String picUrl;
}
