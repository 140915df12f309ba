/*
 * Reads the channel from the config on every call and starts the matching activity from the
 * session's context.
 */
package com.taobao.mtop.components.comp.login;

import android.content.Intent;
import android.net.Uri;

import com.taobao.mtop.components.security.TBSessionData;
import com.taobao.mtop.components.system.domain.Config;
import com.taobao.mtop.components.system.util.ConfigReader;

/**
 * 注册组件: 按网络服务提供商(1 移动, 2 联通, 3 电信)进入其注册渠道。
 * The channel comes from the client config (ConfigReader): an SMS number opens the messaging app
 * with that number, a web address opens the registration page.
 */
public class Register {

	public static void register(TBSessionData session, int nsp) {
		Config config = ConfigReader.readConfig(session.getContext());
		// Any other nsp, including -1 or -2, falls back to URL_MOBILE.
		String channel = nsp == 2 ? config.URL_UNICOM : nsp == 3 ? config.URL_TELCOM : config.URL_MOBILE;
		Intent intent = channel.startsWith("http") ? new Intent(Intent.ACTION_VIEW, Uri.parse(channel))
				: new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + channel));
		// The session context need not be an activity, so starting from it needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		session.getContext().startActivity(intent);
	}
}
