package cn.garmevio.blogcore;

/**
 * 用户信息。
 *
 */
public class UserInfo
{
	/**
	 * 分享目标平台
	 */
	public int blogType;
	
	/**
	 * 标识用户在第三方平台上的唯一识别码
	 */
	public String accountId;
	
	/**
	 * 第三方开放平台登录成功后返回的访问凭证
	 */
	public String accessToken;
	
	/**
	 * 用户昵称
	 */
	public String userName;
	
	/**
	 * 用户头像URL
	 */
	public String avatarUrl;
	
	/**
	 * 用户主页URL
	 */
	public String profileUrl;
}
