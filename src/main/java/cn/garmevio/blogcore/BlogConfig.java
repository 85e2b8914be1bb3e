package cn.garmevio.blogcore;

import cn.garmevio.config.ShareConfig;

/**
 * The keys of the share platforms. WeChat, Sina and QQ take them from ShareConfig (read from the
 * resources by ShareManager2.initBlogConfig before any blog class loads); Twitter and Tumblr have
 * no resource and keep placeholders.
 */
public class BlogConfig
{
	public static String WEIXIN_APP_ID = ShareConfig.weixinAppId;
	public static String WEIXIN_APP_SECRET = ShareConfig.weixinAppSecret;

	public static String SINA_APP_KEY = ShareConfig.sinaAppKey;
	public static String SINA_APP_SECRET = ShareConfig.sinaAppSecret;
	public static String SINA_REDIRECT_URI = "http://share.example/app/sina_callback.php";

	public static String QQ_APP_KEY = ShareConfig.tencentAppId;
	public static String QQ_APP_SECRET = ShareConfig.tencentAppSecret;
	public static String QQ_REDIRECT_URI = "http://share.example/app/qq_callback.php";

	public static String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	public static String TWITTER_CALLBACK_URL = "http://share.example/app/twitter_callback.php";

	public static String TUMBLR_CONSUMER_KEY = "YOUR_TUMBLR_CONSUMER_KEY";
	public static String TUMBLR_CONSUMER_SECRET = "YOUR_TUMBLR_CONSUMER_SECRET";
	public static String TUMBLR_CALLBACK_URL = "http://share.example/app/tumblr_callback.php";

	public static void refresh()
	{
		WEIXIN_APP_ID = ShareConfig.weixinAppId;
		WEIXIN_APP_SECRET = ShareConfig.weixinAppSecret;
		SINA_APP_KEY = ShareConfig.sinaAppKey;
		SINA_APP_SECRET = ShareConfig.sinaAppSecret;
		QQ_APP_KEY = ShareConfig.tencentAppId;
		QQ_APP_SECRET = ShareConfig.tencentAppSecret;
	}
}
