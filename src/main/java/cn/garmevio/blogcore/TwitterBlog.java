/*
 * Holds Twitter OAuth 1.0a state and performs the two token steps that bind an account.
 * fetchRequestToken stores a request token once. Then, with verifier holding the callback value,
 * fetchAccessToken trades both for an access token, secret, user id and screen name, all from a
 * single reply. TwitterAuthorizeTask and TwitterBindTask drive these calls and read the fields
 * directly, including callback and progressDialog. parseCallbackUrl extracts the callback URL's
 * query parameters.
 */
package cn.garmevio.blogcore;

import android.app.ProgressDialog;
import android.os.Bundle;

import cn.garmevio.tianutils.NetCore2;

import java.util.ArrayList;
import java.util.HashMap;

public class TwitterBlog extends BaseBlog
{
    /**
     * Twitter平台分配的App信息
     */
    protected static final String consumerKey = BlogConfig.TWITTER_CONSUMER_KEY;
    protected static final String consumerSecret = BlogConfig.TWITTER_CONSUMER_SECRET;
    protected static final String callbackUrl = BlogConfig.TWITTER_CALLBACK_URL;
    
    /**
     * OAuth Token
     */
    protected OAuthToken oauthToken;
    
	/**
	 * Access Token对应的Token Secret
	 */
	protected String tokenSecret;
	
	/**
     * 换取Access Token时使用的oauth_verifier参数
     */
	protected String verifier;
	
	/**
	 * Twitter平台分配的用户id
	 */
	protected String userId;
	
	/**
	 * 用户Twitter账号
	 */
	protected String screenName;
	
	/**
	 * 设置用户名，成功后用以通知上层
	 */
    public void setScreenName(String screenName)
    {
        this.screenName = screenName;
    }
    
    /**
     * 设置用户id
     */
    public void setUserId(String userId)
    {
    	this.userId = userId;
    }
	
    /**
     * 尚无Request Token时向Twitter请求Request Token，成功后保存在oauthToken中
     */
    public void fetchRequestToken()
	{
		// A request token is fetched once per instance and never cleared, so later calls reuse it.
		if (oauthToken == null)
		{
			ArrayList<BlogNameValuePair> otherParams = new ArrayList<BlogNameValuePair>();
			otherParams.add(new BlogNameValuePair("oauth_callback", callbackUrl));
			ArrayList<BlogNameValuePair> params = buildOAuthParams("POST", "https://api.twitter.com/oauth/request_token", consumerKey, consumerSecret, null, otherParams);
					
			HashMap<String,String> postParams = new HashMap<String,String>();
			for (int i = 0; i < params.size(); i++)
			{
				postParams.put(params.get(i).getName(), encodeParam(params.get(i).getValue()));
			}
			
			NetCore2.NetMsg netMsg = netCore.httpPost("https://api.twitter.com/oauth/request_token", postParams, null);
			String result = Tools.getMessageText(netMsg);
			// A missing or empty reply leaves oauthToken null, so the next call tries again.
			if (result != null && !result.equals(""))
			{
				Bundle bundle = parseParams(result);
				oauthToken = new OAuthToken();
				oauthToken.token = bundle.getString("oauth_token");
				oauthToken.tokenSecret = bundle.getString("oauth_token_secret");
			}
		}
	}
    
    public void setTokenSecret(String tokenSecret)
	{
		this.tokenSecret = tokenSecret;
	}
	
	/**
	 * 尚无Access Token时，用Request Token和verifier向Twitter换取Access Token，同时得到用户id和账号
	 */
    public void fetchAccessToken()
	{
		// Skips the exchange when both the access token and the secret are already present.
		if (accessToken == null || accessToken.equals("") || tokenSecret == null || tokenSecret.equals(""))
		{
			ArrayList<BlogNameValuePair> otherParams = new ArrayList<BlogNameValuePair>();
			otherParams.add(new BlogNameValuePair("oauth_verifier", verifier));
			ArrayList<BlogNameValuePair> params = buildOAuthParams("POST", "https://api.twitter.com/oauth/access_token", consumerKey, consumerSecret, oauthToken, otherParams);
					
			HashMap<String,String> postParams = new HashMap<String,String>();
			for (int i = 0; i < params.size(); i++)
			{
				postParams.put(params.get(i).name, encodeParam(params.get(i).value));
			}
			
			NetCore2.NetMsg netMsg = netCore.httpPost("https://api.twitter.com/oauth/access_token", postParams, null);
			String result = Tools.getMessageText(netMsg);
			// Any non-null reply is parsed, even an empty one. A key absent from the Bundle sets
			// its field to null, which makes TwitterBindTask report failure.
			if (result != null)
			{
				Bundle bundle = parseParams(result);
				// The same reply carries the user id and screen name along with the token pair, so
				// no separate user request is made.
				setUserId(bundle.getString("user_id"));
				setScreenName(bundle.getString("screen_name"));
				setAccessToken(bundle.getString("oauth_token"));
				setTokenSecret(bundle.getString("oauth_token_secret"));
				// No lifetime comes back, so the largest long is passed as the expiry.
				setExpiresIn(Long.MAX_VALUE);
			}
			
		}
	}
    
    /**
     * 绑定操作的回调，成功时把用户的accessToken，tokenSecret，userId，screenName返回。
     */
    public interface BindTwitterCallback
	{
		/**
		 * 成功获得Twitter认证相关的参数时回调
		 * @param accessToken 
		 * @param tokenSecret
		 * @param userId 
		 * @param screenName 
		 */
		void onBindSuccess(String accessToken, String tokenSecret, String userId, String screenName);
		
		/**
		 * 获取Twitter相关数据失败回调
		 */
		void onBindFailed();
	}
	
	/**
	 * 绑定结果回调
	 */
	BindTwitterCallback callback;

	/**
	 * Dismissed and set to null by TwitterBindTask once the exchange finishes.
	 */
	ProgressDialog progressDialog;
    
    /**
     * 解析回调url中的参数，url不以回调地址开头或没有参数时返回null。
     */
	public static Bundle parseCallbackUrl(String url)
    {
	   	Bundle bundle = null;
    	if(url != null && url.startsWith(callbackUrl))
    	{
    		// The character class matches a literal ?. Only the text between the first and second
    		// ? is parsed, and a URL without ? returns null.
    		String[] parts = url.split("[?]");
    		if(parts.length >= 2)
    		{
    			bundle = BaseBlog.parseParams(parts[1]);
    		}
    	}
    	return bundle;
    }
    
    /**
     * Protected, so it is created only from this package or a subclass. BaseBlog gets a null
     * argument.
     */
    protected TwitterBlog()
    {
    	super(null);
    }
}
