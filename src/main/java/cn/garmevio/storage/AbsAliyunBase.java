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
	protected abstract OSSFederationToken getFederationToken();

	/** A client for the endpoint that the app's server names in its token reply. */
	public OSSClient getOssClient(Context context, String endpoint)
	{
		return new OSSClient(context.getApplicationContext(), endpoint, new OSSFederationCredentialProvider()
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
