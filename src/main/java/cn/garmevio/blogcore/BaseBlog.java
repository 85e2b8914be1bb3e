package cn.garmevio.blogcore;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import cn.garmevio.tianutils.NetCore2;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base of the blog classes: the context, the token and its expiry, the last error code, a network
 * core, URL helpers and OAuth 1.0a signing (HMAC-SHA1) for the OAuth 1.0a blogs.
 */
public class BaseBlog
{
	protected Context context;
	public int errorCode;
	public int blogType;
	protected String accessToken;
	/**
	 * Absolute expiry time in milliseconds; 0 when unknown.
	 */
	protected long expiresIn;
	protected NetCore2 netCore = new NetCore2();

	public BaseBlog(Context context)
	{
		this.context = context;
	}

	public String getAccessToken()
	{
		return accessToken;
	}

	public void setAccessToken(String accessToken)
	{
		this.accessToken = accessToken;
	}

	/**
	 * expiresIn in seconds from now, as OAuth 2 replies give it.
	 */
	public void setTokenExpiresIn(String expiresIn)
	{
		if(expiresIn != null && !expiresIn.equals("") && !expiresIn.equals("0"))
		{
			try
			{
				setExpiresIn(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
			}
			catch(NumberFormatException e)
			{
				e.printStackTrace();
			}
		}
	}

	public void setExpiresIn(long expiresIn)
	{
		this.expiresIn = expiresIn;
	}

	public static String urlEncode(String s)
	{
		if(s == null)
		{
			return "";
		}
		try
		{
			return URLEncoder.encode(s, "UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			return s;
		}
	}

	private static String urlDecode(String s)
	{
		try
		{
			return URLDecoder.decode(s, "UTF-8");
		}
		catch(Exception e)
		{
			return s;
		}
	}

	/**
	 * Parses "a=1&b=2" into a Bundle, decoding names and values.
	 */
	public static Bundle parseParams(String params)
	{
		Bundle bundle = new Bundle();
		if(params != null)
		{
			for(String pair : params.split("&"))
			{
				int i = pair.indexOf('=');
				if(i > 0)
				{
					bundle.putString(urlDecode(pair.substring(0, i)), urlDecode(pair.substring(i + 1)));
				}
			}
		}
		return bundle;
	}

	/**
	 * The query or fragment part of a redirect URL, parsed as parseParams does.
	 */
	public static Bundle parseUrlParams(String params)
	{
		return parseParams(params);
	}

	/**
	 * Percent-encoding of RFC 3986, as OAuth 1.0a wants it.
	 */
	public static String encodeParam(String value)
	{
		return urlEncode(value).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	/**
	 * The oauth_* parameters of a request, signed with HMAC-SHA1 over the method, the URL and all
	 * parameters (otherParams included); the values are returned unencoded.
	 */
	public static ArrayList<BlogNameValuePair> buildOAuthParams(String method, String url, String consumerKey, String consumerSecret, OAuthToken token, ArrayList<BlogNameValuePair> otherParams)
	{
		ArrayList<BlogNameValuePair> params = new ArrayList<BlogNameValuePair>();
		params.add(new BlogNameValuePair("oauth_consumer_key", consumerKey));
		params.add(new BlogNameValuePair("oauth_nonce", UUID.randomUUID().toString().replace("-", "")));
		params.add(new BlogNameValuePair("oauth_signature_method", "HMAC-SHA1"));
		params.add(new BlogNameValuePair("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
		params.add(new BlogNameValuePair("oauth_version", "1.0"));
		if(token != null && token.token != null)
		{
			params.add(new BlogNameValuePair("oauth_token", token.token));
		}
		if(otherParams != null)
		{
			params.addAll(otherParams);
		}

		ArrayList<BlogNameValuePair> sorted = new ArrayList<BlogNameValuePair>();
		for(BlogNameValuePair p : params)
		{
			sorted.add(new BlogNameValuePair(encodeParam(p.name), encodeParam(p.value)));
		}
		Collections.sort(sorted, new Comparator<BlogNameValuePair>()
		{
			@Override
			public int compare(BlogNameValuePair a, BlogNameValuePair b)
			{
				int c = a.name.compareTo(b.name);
				return c != 0 ? c : a.value.compareTo(b.value);
			}
		});
		StringBuilder paramString = new StringBuilder();
		for(BlogNameValuePair p : sorted)
		{
			if(paramString.length() > 0)
			{
				paramString.append('&');
			}
			paramString.append(p.name).append('=').append(p.value);
		}
		String base = method.toUpperCase() + "&" + encodeParam(url) + "&" + encodeParam(paramString.toString());
		String key = encodeParam(consumerSecret) + "&" + (token != null && token.tokenSecret != null ? encodeParam(token.tokenSecret) : "");
		try
		{
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
			String signature = Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP);
			params.add(new BlogNameValuePair("oauth_signature", signature));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return params;
	}
}
