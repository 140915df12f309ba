/*
 * Turns the parent parser's byte result into UTF-8 text for a fetched resource.
 */
package com.taobao.tao.nativeWebView.connectorhelper;

import java.nio.charset.StandardCharsets;

/**
 * Fetches one web resource (a script, a style sheet) as UTF-8 text for ResourceUpdater.
 */
public class ResConnHelper extends HtmlConnHelper
{
	/**
	 * The body as text; an empty body gives null, a null array throws.
	 */
	public Object syncPaser(byte[] data)
	{
		Object body = super.syncPaser(data);
		// Assumes the parent returns a byte array; its null result passes through unchanged.
		return body == null ? null : new String((byte[]) body, StandardCharsets.UTF_8);
	}
}
