package com.elnenor.missionhall.model.missioninfo.normalbean;

/**
 * 任务分享的内容，交给主程序的分享监听
 */
public class MissionHallShareValue {

    public enum SocialNetwork {
        WECHAT, WECHAT_MOMENT, QQ, WEIBO
    }

    private String shareTitle;
    private String shareContent;
    private String shareImgUrl;
    private String shareLinkUrl;
    private SocialNetwork socialNetwork;

    public MissionHallShareValue(String shareTitle, String shareContent, String shareImgUrl, String shareLinkUrl, SocialNetwork socialNetwork) {
        this.shareTitle = shareTitle;
        this.shareContent = shareContent;
        this.shareImgUrl = shareImgUrl;
        this.shareLinkUrl = shareLinkUrl;
        this.socialNetwork = socialNetwork;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareContent() {
        return shareContent;
    }

    public String getShareImgUrl() {
        return shareImgUrl;
    }

    public String getShareLinkUrl() {
        return shareLinkUrl;
    }

    public SocialNetwork getSocialNetwork() {
        return socialNetwork;
    }
}
