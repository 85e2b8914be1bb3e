/*
 * Holds Tumblr OAuth 1.0a state and performs the network steps: getting a request token,
 * exchanging it for an access token with the verifier, then looking up user info and the avatar.
 * The order matters: fetchRequestToken fills oauthToken, verifier must hold the callback value,
 * and fetchUserInfo calls fetchAccessToken before signing its GET with the access token and
 * secret. Replies are parsed either as query strings through parseParams or as JSON. JSON replies
 * with an unexpected meta.status copy that status into errorCode.
 */
package cn.garmevio.blogcore;

import android.app.ProgressDialog;
import android.os.Bundle;

import cn.garmevio.tianutils.NetCore2;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.json.JSONTokener;

public class TumblrBlog extends BaseBlog
{
	protected static final String consumerKey = BlogConfig.TUMBLR_CONSUMER_KEY;
	protected static final String consumerSecret = BlogConfig.TUMBLR_CONSUMER_SECRET;
	protected static final String callbackUrl = BlogConfig.TUMBLR_CALLBACK_URL;
	
    /**
     * Request token and its secret from fetchRequestToken, used to sign the access-token exchange.
     */
    protected OAuthToken oauthToken;
	/**
	 * Secret paired with accessToken. When both are non-empty, fetchAccessToken skips its network
	 * call.
	 */
	protected String tokenSecret;
	/**
	 * oauth_verifier value, which must be set before fetchAccessToken runs.
	 */
	protected String verifier;
	/**
	 * Set by fetchUserInfo to the user name plus .tumblr.com.
	 */
	protected String blogHost;
	protected String userName;
	
	public void setBlogHost(String blogHost)
	{
		this.blogHost = blogHost;
	}
	
	/**
	 * 向Tumblr请求Request Token，成功后保存在oauthToken中
	 */
	public void fetchRequestToken()
	{
		ArrayList<BlogNameValuePair> otherParams= new ArrayList<BlogNameValuePair>();
		otherParams.add(new BlogNameValuePair("oauth_callback", callbackUrl));
		ArrayList<BlogNameValuePair> params = buildOAuthParams("POST", "https://www.tumblr.com/oauth/request_token", consumerKey, consumerSecret, null, otherParams);
				
		// The signed OAuth parameters, including oauth_callback, go into the POST body, and each
		// value is passed through encodeParam.
		HashMap<String,String> postParams = new HashMap<String,String>();
		for (int i = 0; i < params.size(); i++)
		{
			postParams.put(params.get(i).getName(), encodeParam(params.get(i).getValue()));
		}
		
		NetCore2.NetMsg netMsg = netCore.httpPost("https://www.tumblr.com/oauth/request_token", postParams, null);
		String result = Tools.getMessageText(netMsg);
		// A missing or empty reply leaves oauthToken as it was. Otherwise a new token replaces it,
		// and its fields are null for any key absent from the Bundle.
		if (result != null && !result.equals(""))
		{
			Bundle bundle = parseParams(result);
			oauthToken = new OAuthToken();
			oauthToken.token = bundle.getString("oauth_token");
			oauthToken.tokenSecret = bundle.getString("oauth_token_secret");
		}
	}
	
	public void setTokenSecret(String tokenSecret)
	{
		this.tokenSecret = tokenSecret;
	}
	
	/**
	 * 尚无Access Token时，用Request Token和verifier向Tumblr换取Access Token（Access Token）
	 */
	public void fetchAccessToken()
	{
		// The exchange runs only when the token or secret is missing. This makes repeated calls
		// from fetchUserInfo no-ops once an account is bound.
		if (accessToken == null || accessToken.equals("") || tokenSecret == null
				|| tokenSecret.equals(""))
		{
			ArrayList<BlogNameValuePair> otherParams = new ArrayList<BlogNameValuePair>();
			otherParams.add(new BlogNameValuePair("oauth_verifier", verifier));
			ArrayList<BlogNameValuePair> params = buildOAuthParams("POST", "https://www.tumblr.com/oauth/access_token", consumerKey, consumerSecret, oauthToken, otherParams);
					
			HashMap<String,String> postParams = new HashMap<String,String>();
			for (int i = 0; i < params.size(); i++)
			{
				postParams.put(params.get(i).getName(), encodeParam(params.get(i).getValue()));
			}
			NetCore2.NetMsg netMsg = netCore.httpPost("https://www.tumblr.com/oauth/access_token", postParams, null);
			String result = Tools.getMessageText(netMsg);
			if (result != null && !result.equals(""))
			{
				Bundle bundle = parseParams(result);
				setAccessToken(bundle.getString("oauth_token"));
				setTokenSecret(bundle.getString("oauth_token_secret"));
				// This reply carries no lifetime, so the largest long is passed as the expiry.
				setExpiresIn(Long.MAX_VALUE);
			}
		}
		
	}
    
    /**
     * 解析回调url中的参数，url不以回调地址开头或没有参数时返回null。
     */
    public static Bundle parseCallbackUrl(String url)
    {
    	Bundle bundle = null;
    	// For callbackUrl plus ?oauth_token=a&oauth_verifier=b, the second split part is parsed
    	// into a Bundle. Only the text between the first and second ? is used, and a URL with no ?
    	// returns null.
    	if(url != null && url.startsWith(callbackUrl))
    	{
    		String[] parts = url.split("\\?");
    		if(parts.length >= 2)
    		{
    			bundle = BaseBlog.parseParams(parts[1]);
    		}
    	}
    	return bundle;
    }
    
    /**
     * 获取用户信息（用户名、头像url），失败时返回null
     */
	public UserInfo fetchUserInfo()
	{
		UserInfo userInfo = null;
		fetchAccessToken();
		// Signs the GET with the access token and secret. The signed parameters then go into the
		// query string.
		ArrayList<BlogNameValuePair> params = buildOAuthParams("GET", "https://api.tumblr.com/v2/user/info", consumerKey, consumerSecret, new OAuthToken(accessToken, this.tokenSecret), null);
		String url = "https://api.tumblr.com/v2/user/info" + "?";
		for(int i = 0; i < params.size(); i++)
		{
			// The & goes before every pair except the first, so the URL has no leading or doubled
			// separator.
			if(i > 0)
			{
				url += "&";
			}
			// Each value goes through encodeParam before it is appended.
			url += params.get(i).getName() + "=" + encodeParam(params.get(i).getValue());
		}
		
		NetCore2.NetMsg netMsg = netCore.httpGet(url);
		String result = Tools.getMessageText(netMsg);
		if(result != null && !result.equals(""))
		{
			try
			{
				JSONObject json = (JSONObject)new JSONTokener(result).nextValue();
				// Any meta.status other than 200, including 0 when meta is absent, is stored in
				// errorCode, and null is returned.
				if(getStatus(json) != 200)
				{
					errorCode = getStatus(json);
				}
				else
				{
					json = json.getJSONObject("response").getJSONObject("user");
					userInfo = new UserInfo();
					userInfo.userName = json.getString("name");
					
					//获取头像的url需要知道博客的域名，获取博客的域名需要知道博客的名字，
					//所以将用户名（也是博客的名字）设为博客的域名(xxx.tumblr.com)
					setBlogHost(json.getString("name") + ".tumblr.com");
					// The avatar lookup is a second request. If it fails, avatarUrl stays null but
					// userInfo is still returned.
					userInfo.avatarUrl = fetchAvatarUrl(json.getString("name") + ".tumblr.com");
					userInfo.blogType = blogType;
				}
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
			
		}
		
		return userInfo;
	}
	
	/**
	 * 获取博客头像的url，失败时返回null
	 */
	public String fetchAvatarUrl(String blogHost)
	{
		String avatarUrl = null;
		if(blogHost != null && !blogHost.equals(""))
		{
			String url = "https://api.tumblr.com/v2/blog/" + blogHost + "/avatar?callback=avatar_url";
			NetCore2.NetMsg netMsg = netCore.httpGet(url);
			String result = Tools.getMessageText(netMsg);
			// callback=avatar_url makes the reply a wrapper such as avatar_url({...}). The JSON is
			// taken from between the first ( and the next ).
			if(result != null && result.startsWith("avatar_url"))
			{
				String json = result.split("\\(")[1].split("\\)")[0];
				try
				{
					JSONObject jsonObject = (JSONObject)new JSONTokener(json).nextValue();
					// Success here is status 301, not 200. The address is then read from
					// response.avatar_url.
					if(getStatus(jsonObject) != 301)
					{
						errorCode = getStatus(jsonObject);
					}
					else
					{
						avatarUrl = jsonObject.getJSONObject("response").getString("avatar_url");
					}
				}
				catch (Throwable e)
				{
					e.printStackTrace();
				}
			}
		}
		return avatarUrl;
	}
	
	/**
	 * 读取返回结果中meta.status的值，读取失败时返回0
	 */
	public int getStatus(JSONObject jsonObject)
	{
		int status = 0;
		try
		{
			// A null jsonObject also ends up as 0, because the resulting exception is caught.
			status = jsonObject.getJSONObject("meta").getInt("status");
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		return status;
	}
	
	/**
	 * Receives the bind result from TumblrBindTask. The third argument is blogHost.
	 */
	public interface BindTumblrCallback
	{
		void onBindSuccess(String accessToken, String tokenSecret, String blogHost, String userName);
		void onBindFailed();
	}
	
	
	/**
	 * Read by TumblrBindTask. When it is null, neither success nor failure is reported.
	 */
	BindTumblrCallback callback;
	/**
	 * Dismissed and cleared by TumblrBindTask when binding ends.
	 */
	ProgressDialog progressDialog;
	
	/**
	 * Protected, so instances come only from this package or subclasses. BaseBlog receives null.
	 */
	protected TumblrBlog()
	{
		super(null);
	}
}
