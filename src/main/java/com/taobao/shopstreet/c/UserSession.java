/*
 * Reads and writes login data in the shared preferences through Prefs: session id, login token,
 * nick, user id, top session and a separate saved user name. clearLoginInfo and saveLoginSuccess
 * stage all their edits and commit once, so the login fields change together. Neither touches
 * user_name.
 */
package com.taobao.shopstreet.c;

import com.taobao.mtop.components.sdk.login.TBLoginSuccess;

public class UserSession {
	/** 获取SID
	 * @return SID
	 */
	public static String getSid() {
		Prefs prefs = Prefs.getInstance();
		// Null when no login has been saved.
		return prefs.getString("sid");
	}
		
	/** 获取loginToken
	 * @return loginToken
	 */
	public static String getLoginToken() {
		Prefs prefs = Prefs.getInstance();
		return prefs.getString("login_token");
	}
	
	/** 清除SID，不影响其他数据
	 */
	public static void clearSid() {
		// Commits at once, leaving the other login fields in place.
		Prefs.getInstance().removeAndCommit("sid");
	}
	
	/** 清除登录信息，不修改user_name字段
	 */
	public static void clearLoginInfo() {
		Prefs prefs = Prefs.getInstance();
		prefs.remove("user_nick");
		prefs.remove("user_id");
		prefs.remove("sid");
		prefs.remove("top_session");
		prefs.remove("login_token");
		// One commit applies all five removals together with anything else already staged in the
		// shared editor.
		prefs.commit();
	}
	
	/** 获取保存的用户名
	 */
	public static String getUserName() {
		Prefs prefs = Prefs.getInstance();
		return prefs.getString("user_name");
	}
	
	public static String getUserNick() {
		Prefs prefs = Prefs.getInstance();
		return prefs.getString("user_nick");
	}
	
	public static String getUserId() {
		Prefs prefs = Prefs.getInstance();
		return prefs.getString("user_id");
	}
	
	public static void saveUserName(String userName) {
		// A null name is skipped, so the name saved earlier is kept.
		if (userName != null) {
			Prefs prefs = Prefs.getInstance();
			prefs.putString("user_name", userName);
		}
	}
	
	public static void saveLoginSuccess(TBLoginSuccess result) {
		// A null result leaves every stored value untouched.
		if (result != null) {
			Prefs prefs = Prefs.getInstance();
			prefs.putStringNoCommit("user_nick", result.getUsernick());
			prefs.putStringNoCommit("user_id", result.getUserid());
			prefs.putStringNoCommit("sid", result.getSid());
			prefs.putStringNoCommit("top_session", result.getTopSession());
			prefs.putStringNoCommit("login_token", result.getLoginToken());
			prefs.commit();
		}
	}
}
