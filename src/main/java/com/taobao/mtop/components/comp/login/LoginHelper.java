/*
 * Performs a two-step blocking login and a SIM-based registration for a session. login first asks
 * an AppKeyConnectorHelper, through one ApiConnector, for an app token and public key. It then
 * reuses the same connector with a LoginConnectorHelper that carries those values, the
 * credentials, a shared seconds timestamp and the session's app key and secret.
 * registerWithNetwork reads the network provider code and either reports a SIM problem to the
 * session's observer or passes the code to Register.register.
 */
package com.taobao.mtop.components.comp.login;

import android.app.Application;
import android.content.Context;
import android.taobao.connector.ApiConnector;
import android.taobao.util.NetWork;
import android.taobao.util.TaoLog;

import com.taobao.mtop.components.security.TBSessionData;
import com.taobao.mtop.components.sdk.login.LoginListener;
import com.taobao.mtop.components.system.connectorhelper.AppKeyConnectorHelper;
import com.taobao.mtop.components.system.connectorhelper.LoginConnectorHelper;
import com.taobao.mtop.components.util.StringUtil;

import java.util.Date;

public class LoginHelper {

    /**
     * Returns null when step one yields no token or public key, or when either response has an
     * unexpected type, so callers must treat null as failure.
     */
    public static LoginConnectorHelper.LoginInfo login(TBSessionData session,
                          String account,String passwd,String vifyCode,String vifyCodeId,String loginToken,String loginUrl) {
        // The session's application context must be an Application, and this cast sits outside the
        // try, so any other type throws to the caller.
        ApiConnector connector = new ApiConnector((Application)session.getApplicationContext(),
                    "anclient", null, null);
        LoginConnectorHelper.LoginInfo loginInfo = null;
           try{
               // Seconds since the epoch, truncated by integer division: 12345678 ms gives
               // "12345"; the same string goes to both steps.
               String systime = (new Long(new Date().getTime()/1000)).toString();
                /*step1,获取APPKEYTOKEN*/
             connector.setHelper(new AppKeyConnectorHelper(session,account,systime));
             final AppKeyConnectorHelper.AppTokenInfo appTokenInfo = 
                     (AppKeyConnectorHelper.AppTokenInfo)connector.syncConnect(null);

                // Both token and pubkey feed step two, so all three must be present before the
                // login request is sent.
                if (appTokenInfo!=null && appTokenInfo.token!=null && appTokenInfo.pubkey!=null) {
                        TaoLog.Logi("Login", "getapptoken success");
                        /*step2,登陆*/
                        connector.setHelper(new LoginConnectorHelper(
                                session,
                                appTokenInfo.pubkey, 
                                account, 
                                passwd, 
                                vifyCode, 
                                vifyCodeId, 
                                systime, 
                                loginToken, 
                                loginUrl,
                                appTokenInfo.token,
                                session.getAppKey(),
                                session.getAppSecret()));
                        // The same connector is reused with its helper swapped, and syncConnect
                        // blocks until the response arrives.
                        loginInfo = (LoginConnectorHelper.LoginInfo)connector.syncConnect(null);
                }
        }
        catch (ClassCastException e) {
                /* unexpected response type: no login info */
        }
        return loginInfo;

    }

     public static void registerWithNetwork(TBSessionData session) {
                /*get the network provider code */
                Context mContext = session.getContext();
                // The observer must be a LoginListener, or this cast throws.
                LoginListener mLogObserver = (LoginListener)session.getObserver();
                // The values -2 and -1 are handled as special cases, and any other value is
                // treated as a provider code for registration.
                int nspCode = NetWork.getNSP(mContext, null);
                if (-2 == nspCode) {
                    // When the SIM state is 0, the event is 10001 with the unknown-SIM-type
                    // message; otherwise it is 10002 with the no-SIM message.
                    mLogObserver.onEvent(NetWork.getSimState(mContext)==0?
                                                                                                                        10001:10002,
                                                      NetWork.getSimState(mContext)==0? "未知类型的SIM卡":"没有SIM卡");
                }
                else if (-1 == nspCode) {
                    mLogObserver.onEvent(10002,"没有SIM卡");
                }
                else {
                    /*register with the network code*/
                    Register.register(session,nspCode);
                }
        }
	
	public static boolean isNotEmpty(String str){
		 // The expression parses as (!true)==x, that is false==x, so the result is true exactly
		 // when StringUtil.isEmpty returns false.
		 return !true==StringUtil.isEmpty(str);
	}
	
	public static boolean isNotBlank(String str){
		return !true==StringUtil.isEmpty(str);
	}
	
	
}
