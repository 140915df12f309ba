/*
 * Rewrites an HTML string so that each remote resource URL listed by ResourceUpdater points to its
 * local copy as a file:/ URL, but only when that local file exists.
 */
package com.taobao.tao.nativeWebView;

import android.content.Context;

import java.io.File;
import java.util.List;

public class HtmlResourceReplacer {

	public String replaceLocalResources(String html, Context context) {
		String replacedHTML = html;
		ResourceUpdater updater = ResourceUpdater.getInstance(context);
		List<String[]> upRes = updater.getLocalRes();
		for (int i = 0, l = upRes.size(); i < l; ++i) {
			String remoteFile = upRes.get(i)[0];
			String localFile = upRes.get(i)[1];
			if (replacedHTML.contains(remoteFile)) {
				// Usage is counted whenever the remote URL appears, even when the local file is
				// missing and no replacement is made.
				updater.updateUsedCount(remoteFile);
				if (new File(localFile).exists()) {
					replacedHTML = replacedHTML.replace(remoteFile, "file:/"
							+ localFile);
				}
			}
		}
		return replacedHTML;
	}
}
