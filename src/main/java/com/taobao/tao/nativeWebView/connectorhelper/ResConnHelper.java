package com.taobao.tao.nativeWebView.connectorhelper;

import android.taobao.connector.ConnectorHelper;

import java.nio.charset.StandardCharsets;

/**
 * Fetches one web resource (a script, a style sheet) as UTF-8 text for ResourceUpdater.
 */
public class ResConnHelper implements ConnectorHelper
{
	private String url;

	public String getApiUrl()
	{
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * The body as text; an empty body gives null, a null array throws.
	 */
	public Object syncPaser(byte[] data)
	{
		if (data.length == 0)
		{
			return null;
		}
		return new String(data, StandardCharsets.UTF_8);
	}
}
