package cn.garmevio.blogcore;

/**
 * An OAuth 1.0a token and its secret.
 */
public class OAuthToken
{
	public String token;
	public String tokenSecret;

	public OAuthToken()
	{
	}

	public OAuthToken(String token, String tokenSecret)
	{
		this.token = token;
		this.tokenSecret = tokenSecret;
	}
}
