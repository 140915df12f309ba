/*
 * Three getters that give the current session's sid, token and user name.
 */
package android.taobao.common.interfaces;

/**
 * The signed-in user's session, as the push service needs it.
 */
public interface ILogin {
	String getSid();

	String getToken();

	String getUserName();
}
