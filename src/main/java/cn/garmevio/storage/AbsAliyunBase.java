package cn.garmevio.storage;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;

/**
 * Base of the classes that upload to Aliyun OSS. A subclass fetches the temporary (STS) token
 * from the app's server in getFederationToken; getOssClient builds a client that asks for it
 * whenever the cached one runs out.
 */
public abstract class AbsAliyunBase
{
	/** The OSS endpoint, a setting (system property "oss.endpoint"); this machine unless set. */
	public static String getEndpoint()
	{
		return System.getProperty("oss.endpoint", "http://127.0.0.1");
	}

	protected abstract OSSFederationToken getFederationToken();

	public OSSClient getOssClient(Context context)
	{
		return new OSSClient(context.getApplicationContext(), getEndpoint(), new OSSFederationCredentialProvider()
		{
			@Override
			public OSSFederationToken getFederationToken() throws ClientException
			{
				OSSFederationToken token = AbsAliyunBase.this.getFederationToken();
				if(token == null)
				{
					throw new ClientException("no OSS token");
				}
				return token;
			}
		});
	}
}
