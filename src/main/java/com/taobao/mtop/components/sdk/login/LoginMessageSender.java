/*
 * Packs a login or auto-login request into an Android Message for the TBMsgMgr singleton. Each
 * method checks its four arguments, wraps the listener and auth info in a session, addresses a
 * packet to the login component with the parameters as payload, and posts it with what set to 4.
 */
package com.taobao.mtop.components.sdk.login;

import android.content.Context;
import android.os.Message;

import com.taobao.mtop.components.msg.TBMsgMgr;
import com.taobao.mtop.components.msg.TBMsgPacket;
import com.taobao.mtop.components.security.TBAuthInfo;
import com.taobao.mtop.components.security.TBSessionData;

/**
 * @ClassName: LoginMessageSender
 * @Description: (登录消息发送器)
 */
public final class LoginMessageSender{
	
	/**
	 * 发送自动登录消息
	 * @return 参数不全时返回false
	 */
	public static boolean sendAutoLogin(Context context, LoginListener listener,
			TBAuthInfo authInfo, TBAutoLoginParams loginParams){
		 boolean bRet = false;
		 // Any null argument skips sending and returns false; nothing is posted, so the listener
		 // is never called from this method.
		 if(context!=null && listener!=null && authInfo!=null && loginParams!=null){
			 // LoginListener is an SdkEventListener, so this constructor overload is chosen and
			 // the session is marked SESSION_TYPE_SDK rather than the component type.
			 TBSessionData sessionData= new TBSessionData(context, listener, authInfo);
			 TBMsgPacket packet  = new TBMsgPacket();
			 packet.setSessionData(sessionData);
			 packet.setSrc(null);
			 packet.setDst("com.taobao.mtop.components.comp.login");
			 packet.setParam(loginParams);
			 // Message.obtain takes a Message from the platform pool; the packet travels in obj
			 // and the code 4 in what.
			 Message message = Message.obtain();
			 message.what = 4;
			 message.obj = packet;
			 TBMsgMgr.getInstance().sendMessage(message); 			 
			 bRet = true;
		 }
		 return bRet;
	}
	
	/**
	 * 发送登录消息
	 * @return 参数不全时返回false
	 */
	public static boolean sendLogin(Context context, LoginListener listener,
			TBAuthInfo authInfo, TBLoginParams loginParams){
		 boolean bRet = false;
		 // Same checks and packet as sendAutoLogin; messages from both methods carry what 4 and
		 // the same destination, and differ only in the class of the param object.
		 if(context!=null && listener!=null && authInfo!=null && loginParams!=null){
			 TBSessionData sessionData= new TBSessionData(context, listener, authInfo);
			 TBMsgPacket packet  = new TBMsgPacket();
			 packet.setSessionData(sessionData);
			 packet.setSrc(null);
			 packet.setDst("com.taobao.mtop.components.comp.login");
			 packet.setParam(loginParams);
			 Message message = Message.obtain();
			 message.what = 4;
			 message.obj = packet;
			 TBMsgMgr.getInstance().sendMessage(message); 			 
			 bRet = true;
		 }
		 return bRet;
	}
}
