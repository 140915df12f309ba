/*
 * Connector helper that requests a settable URL and passes the raw response bytes through, mapping
 * an empty body to null.
 */
package com.taobao.tao.nativeWebView.connectorhelper;

import android.taobao.connector.ConnectorHelper;

public class HtmlConnHelper implements ConnectorHelper
{
	private String url; 

	public String getApiUrl()
	{
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Object syncPaser(byte[] data)
	{
		if(data.length==0)
		{
			return null;
		}
		else
		{
			return data;
		}
	}
}
