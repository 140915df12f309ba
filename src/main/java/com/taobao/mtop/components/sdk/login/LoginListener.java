package com.taobao.mtop.components.sdk.login;

import com.taobao.mtop.components.sdk.SdkEventListener;

/**
 * @ClassName: LoginListener
 * @Description: (登录返回结果通知接口类)
 */
public abstract class LoginListener extends SdkEventListener {
	/**
	 * 该接口需要用户根据扩展需要实现
	 * 登入成功返回信息处理
	 *  
	 * @param loginSuccessInfo 登入成功返回信息（会话ID等）
	 */
     public void onLoginSuccess(TBLoginSuccess loginSuccessInfo){
     }
     
     /**
 	 * 该接口需要用户根据扩展需要实现
 	 * 登入失败返回信息处理
 	 *  
 	 * @param loginFailure 登入失败返回信息（错误码，错误信息等）
 	 */
     public void onLoginFailure(TBLoginFailure loginFailure){
     }
}
