/*
 * Runs a single message dispatcher on its own high-priority looper thread. Callers post Android
 * messages through sendMessage, and the thread's handler acts on each one that carries a
 * TBMsgPacket: it checks permission for start and stop requests, starts the component registered
 * under the packet's destination name, or routes an export-data result code to a per-area handler
 * that forwards it to the session's Handler. Messages posted before the handler exists wait in a
 * static list, which is flushed once the looper thread creates the handler. Service names must be
 * registered, by init or registerServices, before a start request can authenticate.
 */
package com.taobao.mtop.components.msg;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.taobao.util.TaoLog;

import com.taobao.mtop.components.comp.TBBaseComp;
import com.taobao.mtop.components.comp.TBCompFactory;
import com.taobao.mtop.components.security.TBPermissionMgr;
import com.taobao.mtop.components.security.TBSessionData;
import com.taobao.mtop.components.util.StringUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class TBMsgMgr implements Runnable {

	/**
	 * Values for msg.what on messages passed to sendMessage. The start and stop codes for services
	 * and SDKs go through authentication first, import is accepted but does nothing, and export
	 * carries a result code in arg1.
	 */
	public final static int MSG_TYPE_STARTSERVICE = 0x00;
	public final static int MSG_TYPE_STOPSERVICE = 0x01;
	public final static int MSG_TYPE_IMPORTDATA = 0x02;
	public final static int MSG_TYPE_EXPORTDATA = 0x03;
	public final static int MSG_TYPE_STARTSDK = 0x04;
	public final static int MSG_TYPE_STOPSDK = 0x05;

	private static TBMsgMgr msgMgr = null;
	/**
	 * Holds messages given to sendMessage before the looper thread has built its handler. It is
	 * static, and run drains it once, in order, while holding the instance lock.
	 */
	private static ArrayList msgDelayedList = new ArrayList();
	// service list
	private Hashtable srvList = new Hashtable();
	private Thread loopThread = null;
	/**
	 * Set by the looper thread in run and used to end the loop once loopQuit is true.
	 */
	Looper msgLooper = null;

	private Handler handler = null;
	/**
	 * When true, the handler quits the looper after the packet message it is handling, including
	 * one that failed authentication.
	 */
	boolean loopQuit = false;

	/**
	 * Because the thread starts here, the handler is built asynchronously and sendMessage can run
	 * before it exists; msgDelayedList covers that gap.
	 */
	private TBMsgMgr() {
		loopThread = new Thread(this);
		loopThread.setPriority(Thread.MAX_PRIORITY);
		loopThread.start();
	}

	/**
	 * Returns true only if the target and any non-null source are registered service names and the
	 * permission manager accepts the session's auth info for the target. For example, an
	 * unregistered source "x" gives false without asking the permission manager, while a null
	 * source with a registered target goes straight to the permission check.
	 */
	final boolean authenticate(TBSessionData session, String src, String tar) {
		boolean ret = false;
		do {
			if (src != null && isValidServiceName(src) == false)
				break;
			if (!isValidServiceName(tar))
				break;
			TBPermissionMgr permMgr = TBPermissionMgr.getInstance();
			ret = permMgr.authenticate(session.getAuthInfo(), tar);
		} while (false);

		return ret;
	}

	/**
	 * Synchronized so that concurrent first calls create just one instance and start just one
	 * looper thread.
	 */
	public static synchronized TBMsgMgr getInstance() {
		
		if (msgMgr == null) {
			msgMgr = new TBMsgMgr();
		}

		return msgMgr;
	}

	/**
	 * Reports code 10000 to the Handler of a type 0 session or to the observer of a type 1
	 * session; any other session type gets no report, and dst is not used.
	 */
	final void handleAuthFailure(TBSessionData session, String dst) {

		do {
			int sType = session.getSessionType();
			if (0 == sType) {
				Handler tmpHandler = session.getHandler();
				tmpHandler.sendEmptyMessage(10000);
			} else if (1 == sType) {
				session.getObserver().onEvent(10000, "权限验证失败");
			}
		} while (false);
	}

	// 购物车组件错误处理
	final boolean handleCartError(int msgType, TBMsgPacket packet) {
		boolean ret = false;
		do {
			Message msg = Message.obtain();
			msg.what = msgType;
			// Only the listed cart codes are forwarded, and only when the param is non-null; it
			// then becomes msg.obj. A listed code with a null param returns false, while an
			// unlisted code in the range, such as 10506, sends nothing and still returns true.
			switch (msgType) {
			case 10500:
			case 10501:
			case 10502:
			case 10503:
			case 10504:
			case 10505:
			case 10508:
			case 10509:
				if(null == packet.getParam()){
				 return false;
				 }
				msg.obj = packet.getParam();
				// With no session or no session Handler the message is only logged, and the method
				// still returns true.
				if(packet.getSessionData()!=null&&packet.getSessionData().getHandler() != null){
					Handler tmpHandler = packet.getSessionData().getHandler();
					tmpHandler.sendMessage(msg);
				}else{
					TaoLog.Loge("", "sesson = null or handle = null"+"+msg.what:"+msgType+"|"+packet.getParam());
				}

				break;
			}

			ret = true;
		} while (false);
		return ret;
	}

	// 详情错误处理
	final boolean handleDetailError(int msgType, TBMsgPacket packet) {
		boolean ret = false;
		do {
			Message msg = Message.obtain();
			msg.what = msgType;
			// Follows the same rule as the cart path for 11000–11004 and 11011; other codes in the
			// range are dropped but still return true.
			switch (msgType) {
			case 11000:
			case 11001:
			case 11002:
			case 11003:
			case 11004:
			case 11011:
				if(null == packet.getParam()){
					 return false;
					 }
				msg.obj = packet.getParam();
				if(packet.getSessionData()!=null&&packet.getSessionData().getHandler() != null){
					Handler tmpHandler = packet.getSessionData().getHandler();
					tmpHandler.sendMessage(msg);
				}else{
					TaoLog.Loge("", "sesson = null or handle = null"+"+msg.what:"+msgType+"|"+packet.getParam());
				}

				break;
			}

			ret = true;
		} while (false);
		return ret;
	}

	// 登录错误处理
	final boolean handleLoginError(int msgType, TBMsgPacket packet) {
		boolean ret = false;
		do {
			Message msg = Message.obtain();
			msg.what = msgType;
			// Code 10200 needs a param, attaches it, then falls through to the send shared with
			// 10202 and 10203. Those two are sent with msg.obj left null whatever the packet
			// holds, and 10201, for example, is not sent at all.
			switch (msgType) {
			
			case 10200:
				if(null == packet.getParam()){
					 return false;
					 }
				msg.obj = packet.getParam();
			case 10202:
			case 10203:
				if(packet.getSessionData()!=null&&packet.getSessionData().getHandler() != null){
					Handler tmpHandler = packet.getSessionData().getHandler();
					tmpHandler.sendMessage(msg);				
				}else{
					TaoLog.Loge("", "sesson = null or handle = null"+"+msg.what:"+msgType+"|"+packet.getParam());
				}
				

				break;
			}

			ret = true;
		} while (false);
		return ret;
	}

	// 我的物流错误处理
	final boolean handleLogisticsError(int msgType, TBMsgPacket packet) {
		boolean ret = false;
		do {
			Message msg = Message.obtain();
			msg.what = msgType;
			// Forwards 10700–10702, 10705 and 10707 only with a non-null param; other codes in the
			// range send nothing and return true.
			switch (msgType) {
			case 10700:
			case 10701:
			case 10702:
			case 10705:
			case 10707:
				if(null == packet.getParam()){
					 return false;
					 }
				msg.obj = packet.getParam();
				if(packet.getSessionData()!=null&&packet.getSessionData().getHandler() != null){
					Handler tmpHandler = packet.getSessionData().getHandler();
					tmpHandler.sendMessage(msg);
				}else{
					TaoLog.Loge("", "sesson = null or handle = null"+"+msg.what:"+msgType+"|"+packet.getParam());
				}
				

				break;
			}

			ret = true;
		} while (false);
		return ret;
	}

	// 订单组件错误处理
	final boolean handleOrderError(int msgType, TBMsgPacket packet) {
		boolean ret = false;
		do {
			Message msg = Message.obtain();
			msg.what = msgType;
			// Codes 10300, 10303, 10304 and 10306 require and attach the param, then fall through;
			// 10301 and 10302 are sent with no obj.
			switch (msgType) {
			case 10300:
			case 10303:
			case 10304:
			case 10306:
				if(null == packet.getParam()){
					 return false;
					 }
				msg.obj = packet.getParam();
			case 10301:
			case 10302:
				if(packet.getSessionData()!=null&&packet.getSessionData().getHandler() != null){
					Handler tmpHandler = packet.getSessionData().getHandler();
					tmpHandler.sendMessage(msg);				
				}else{
					TaoLog.Loge("", "sesson = null or handle = null"+"+msg.what:"+msgType+"|"+packet.getParam());
				}
				

				break;
			}

			ret = true;
		} while (false);
		return ret;
	}

	// 支付组件错误处理
	final boolean handlePayError(int msgType, TBMsgPacket packet) {
		boolean ret = false;
		do {
			Message msg = Message.obtain();
			msg.what = msgType;
			// Codes 10400, 10403, 10404 and 10408 require and attach the param, then fall through;
			// 10401 and 10402 are sent with no obj.
			switch (msgType) {
			case 10400:
			case 10403:
			case 10404:
			case 10408:
				if(null == packet.getParam()){
					 return false;
					 }
				msg.obj = packet.getParam();
			case 10401:
			case 10402:
				if(packet.getSessionData()!=null&&packet.getSessionData().getHandler() != null){
					Handler tmpHandler = packet.getSessionData().getHandler();
					tmpHandler.sendMessage(msg);				
				}else{
					TaoLog.Loge("", "sesson = null or handle = null"+"+msg.what:"+msgType+"|"+packet.getParam());
				}				
				break;
			}

			ret = true;
		} while (false);
		return ret;
	}

	// 搜索组件错误处理
	final boolean handleSearchError(int msgType, TBMsgPacket packet) {
		boolean ret = false;
		do {
			Message msg = Message.obtain();
			msg.what = msgType;
			// Forwards 10800–10804 and 10810 only with a non-null param, as the cart path does.
			switch (msgType) {
			case 10800:
			case 10801:
			case 10802:
			case 10803:
			case 10804:
			case 10810:
				if(null == packet.getParam()){
					 return false;
					 }
				msg.obj = packet.getParam();
				if(packet.getSessionData()!=null&&packet.getSessionData().getHandler() != null){
					Handler tmpHandler = packet.getSessionData().getHandler();
					tmpHandler.sendMessage(msg);
				}else{
					TaoLog.Loge("", "sesson = null or handle = null"+"+msg.what:"+msgType+"|"+packet.getParam());
				}

				break;
			}

			ret = true;
		} while (false);
		return ret;
	}

	// 淘宝授权登录错误处理
	final boolean handleTopLoginError(int msgType, TBMsgPacket packet) {
		boolean ret = false;
		do {
			Message msg = Message.obtain();
			msg.what = msgType;
			// Codes 11201 and 11202 require and attach the param, then fall through; 11200 is sent
			// with no obj.
			switch (msgType) {
			case 11201:
			case 11202:
				if(null == packet.getParam()){
					 return false;
					 }
				msg.obj = packet.getParam();				
			case 11200:
				if(packet.getSessionData()!=null&&packet.getSessionData().getHandler() != null){
					Handler tmpHandler = packet.getSessionData().getHandler();
					tmpHandler.sendMessage(msg);
				}else{
					TaoLog.Loge("", "sesson = null or handle = null"+"+msg.what:"+msgType+"|"+packet.getParam());
				}				
				break;
			}

			ret = true;
		} while (false);
		return ret;
	}

	// 我的淘宝错误处理
	final boolean handlerMyTradeError(int msgType, TBMsgPacket packet) {
		boolean ret = false;
		do {
			Message msg = Message.obtain();
			msg.what = msgType;
			// Forwards 10600–10604 only with a non-null param, as the cart path does.
			switch (msgType) {
			case 10600:
			case 10601:
			case 10602:
			case 10603:
			case 10604:
				if(null == packet.getParam()){
					 return false;
					 }
				msg.obj = packet.getParam();
				if(packet.getSessionData()!=null&&packet.getSessionData().getHandler() != null){
					Handler tmpHandler = packet.getSessionData().getHandler();
					tmpHandler.sendMessage(msg);
				}else{
					TaoLog.Loge("", "sesson = null or handle = null"+"+msg.what:"+msgType+"|"+packet.getParam());
				}
				

				break;
			}

			ret = true;
		} while (false);
		return ret;
	}

	// 旺旺错误
	final boolean handleWwError(int msgType, TBMsgPacket packet) {
		boolean ret = false;
		do {
			Message msg = Message.obtain();
			msg.what = msgType;
			// Unlike most area handlers, a null param does not stop delivery: codes 11100–11102
			// are sent with obj left null.
			switch (msgType) {
			case 11100:
			case 11101:
			case 11102:
				if(null != packet.getParam()){
				 msg.obj = packet.getParam();
				}
				if(packet.getSessionData()!=null&&packet.getSessionData().getHandler() != null){
					Handler tmpHandler = packet.getSessionData().getHandler();
					tmpHandler.sendMessage(msg);
				}else{
					TaoLog.Loge("", "sesson = null or handle = null"+"+msg.what:"+msgType+"|"+packet.getParam());
				}				
				break;
			}

			ret = true;
		} while (false);
		return ret;
	}

	/**
	 * Every code from 10100 to 10198 is forwarded with no case filter; a missing session or handler
	 * is only logged.
	 */
	final void handlerCommonError(int msgType, TBMsgPacket packet) {
		Message msg = Message.obtain();
		msg.what = msgType;

		if(null != packet.getParam()){
		msg.obj = packet.getParam();
		}
		if(packet.getSessionData()!=null&&packet.getSessionData().getHandler() != null){
			Handler tmpHandler = packet.getSessionData().getHandler();
			tmpHandler.sendMessage(msg);
		}else{
			TaoLog.Loge("", "sesson = null or handle = null"+"+msg.what:"+msgType+"|"+packet.getParam());
		}
	}

	/**
	 * A name is valid only when StringUtil.isEmpty rejects it as empty-free and it is already a
	 * key of srvList.
	 */
	private boolean isValidServiceName(String dst) {
		boolean ret = false;
		do {
			if (StringUtil.isEmpty(dst))
				break;
			if (!srvList.containsKey(dst))
				break;
			ret = true;
		} while (false);

		return ret;
	}

	/**
	 * Returns false for an empty name or for a name that is already registered, leaving the
	 * earlier entry in place.
	 */
	private final boolean registerService(TBService srv) {
		boolean ret = false;
		do {
			String sName = srv.getSrvName();
			if (StringUtil.isEmpty(sName))
				break;
			if (srvList.containsKey(sName))
				break;
			srvList.put(sName, srv);
			ret = true;
		} while (false);

		return ret;
	}

	/**
	 * An unregistered name or a null component from the factory ends the request with no report.
	 * When the component rejects the parameters, code 10106 goes to the Handler of a type 0
	 * session, and to the observer for every other type, and the component is not started.
	 */
	final void startService(TBSessionData session, String dst, Object param) {
		if (!isValidServiceName(dst)) {
			return;
		}

		TBService srv = (TBService) srvList.get(dst);
		TBBaseComp comp = TBCompFactory.getComp(
				srv.getSrvClass(), session);
		if (comp == null)
			return;

		boolean ret = comp.setParamsIn(param);
		if (ret) {
			comp.start();
		} else {
			do{
				if(session.getSessionType()== 0 ){
					Message msg = Message.obtain();
					msg.what = 10106;
					msg.obj = "业务参数为空，请检查业务参数";
					session.getHandler().sendMessage(msg);
					break;
				}else{
					session.getObserver().onEvent(10106, "业务参数为空，请检查业务参数");
					break;
				}
				
			}while(false);
			
		}
	}

	final void stopService(TBSessionData session, String dst) {

	}

	/**
	 * Removes the entry only when the name is currently registered. Removal is by name, so it
	 * drops whatever service holds that name, not necessarily srv itself.
	 */
	private final boolean unregisterService(TBService srv) {
		boolean ret = false;
		do {
			String sName = srv.getSrvName();
			if (isValidServiceName(sName)) {
				srvList.remove(sName);
				ret = true;
			}
		} while (false);

		return ret;
	}

	protected void handleFavoriteError(int code, TBMsgPacket packet) {
		Message msg = Message.obtain();
		msg.what = code;		
		// Sends codes 10900–10903, with the param as obj when present. Other codes in the range
		// are dropped, and the void return gives the dispatcher no result.
		switch (code) {
		case 10900:
		case 10901:
		case 10902:
		case 10903:
		if(packet!=null&&packet.getParam()!=null){
		msg.obj = packet.getParam();
		}
		if(packet.getSessionData()!=null&&packet.getSessionData().getHandler() != null){
			Handler tmpHandler = packet.getSessionData().getHandler();
			tmpHandler.sendMessage(msg);
		}else{
			TaoLog.Loge("", "sesson = null or handle = null"+"+msg.what:"+code+"|"+packet.getParam());
		}
		
		break;
		}
		
	}
	
	/**
	 * Registers the built-in name-to-class pairs; the login and register names both map to the
	 * same login component class. Calling it again adds nothing, because every name is already
	 * registered.
	 */
	public void init() {
		TBService srv = new TBService("com.taobao.mtop.components.comp.login",
				"com.taobao.mtop.components.comp.login.TBLoginComp");
		registerService(srv);

		srv = new TBService("com.taobao.mtop.components.comp.register",
				"com.taobao.mtop.components.comp.login.TBLoginComp");
		registerService(srv);
		
		srv = new TBService("com.taobao.mtop.components.comp.pay",
				"com.taobao.mtop.components.comp.pay.TBPayComp");
		registerService(srv);

		srv = new TBService("com.taobao.mtop.components.comp.order",
				"com.taobao.mtop.components.comp.order.TBOrderComp");
		registerService(srv);

		srv = new TBService("com.taobao.mtop.components.comp.cart",
				"com.taobao.mtop.components.comp.cart.TBCartComp");
		registerService(srv);

		srv = new TBService("com.taobao.mtop.components.comp.trade",
				"com.taobao.mtop.components.comp.trade.TBTradeComp");
		registerService(srv);

		srv = new TBService("com.taobao.mtop.components.comp.logistics",
				"com.taobao.mtop.components.comp.logistics.TBlogisticsComp");
		registerService(srv);

		srv = new TBService("com.taobao.mtop.components.comp.search",
		"com.taobao.mtop.components.comp.search.TBSearchComp");
		registerService(srv);
		//收藏
		srv = new TBService("com.taobao.mtop.components.comp.favorite",
		"com.taobao.mtop.components.comp.favorite.TBFavoriteComp");
		registerService(srv);

		srv = new TBService("com.taobao.mtop.components.comp.detail",
				"com.taobao.mtop.components.comp.detail.TBDetailComp");
		registerService(srv);
		//旺旺
		srv = new TBService("com.taobao.mtop.components.comp.ww",
				"com.taobao.mtop.components.comp.ww.TBWwComp");
		registerService(srv);
		//topCart
		srv = new TBService("com.taobao.mtop.components.comp.topcart",
				        "com.taobao.mtop.components.comp.topcart.TBTopCartComp");
				 registerService(srv);
		//top 授权登录
		srv = new TBService("com.taobao.mtop.components.comp.toplogin",
				        "com.taobao.mtop.components.comp.toplogin.TBTopLoginComp");
		        registerService(srv);
	}

	/**
	 * Skips null entries, and leaves any name that is already registered as it was.
	 */
	public void registerServices(TBServices services) {
		Iterator itItems = services.getIterator();
		while (itItems.hasNext()) {
			TBService srv = (TBService) itItems.next();
			if (srv != null)
				registerService(srv);
		}
	}

	@Override
	public void run() {
		// The looper must exist on this thread before the Handler is created, because a Handler
		// built with no arguments binds to the current thread's looper.
		Looper.prepare();
		msgLooper = Looper.myLooper();

		synchronized (this) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					do {
						// Messages whose obj is not a TBMsgPacket are ignored and never reach the
						// loopQuit check.
						if (msg.obj instanceof TBMsgPacket) {

							TBMsgPacket packet = (TBMsgPacket) msg.obj;

							TBSessionData session = packet.getSessionData();

							// The first pass authenticates only the start and stop codes. On
							// failure the session is notified and the second pass is skipped.
							switch (msg.what) {
							case MSG_TYPE_STARTSERVICE:
							case MSG_TYPE_STOPSERVICE:
							case MSG_TYPE_STARTSDK:
							case MSG_TYPE_STOPSDK:
								if (!authenticate(session, packet.getSrc(),
										packet.getDst())) {
									handleAuthFailure(session, packet.getDst());
									if (loopQuit)
										msgLooper.quit();
									return;
								}
								break;

							}

							// The second pass acts on the request: start codes create and start a
							// component, stop codes call stopService, and import does nothing.
							switch (msg.what) {

							case MSG_TYPE_STARTSERVICE:
							case MSG_TYPE_STARTSDK:
								startService(session, packet.getDst(),
										packet.getParam());
								break;
							case MSG_TYPE_STOPSERVICE:
							case MSG_TYPE_STOPSDK:
								stopService(session, packet.getDst());
								break;
							case MSG_TYPE_IMPORTDATA:
								break;
							case MSG_TYPE_EXPORTDATA:
								// Each result-code range spans a hundred and leaves out its last
								// code. For example, 10250 goes to login handling, while 10199 and
								// codes outside 10100–11298 match no branch and are dropped.
								int dataType =  msg.arg1;
								if (dataType >= 10100
										&& dataType < 10199) {
									handlerCommonError(msg.arg1, packet);
								} else if (dataType >= 10200
										&& dataType < 10299) {
									handleLoginError(msg.arg1, packet);
								} else if (dataType >= 10300
										&& dataType < 10399) {
									handleOrderError(msg.arg1, packet);
								} else if (dataType >= 10400
										&& dataType < 10499) {
									handlePayError(msg.arg1, packet);
								} else if (dataType >= 10500
										&& dataType < 10599) {
									handleCartError(msg.arg1, packet);
								} else if (dataType >= 10600
										&& dataType < 10699) {
									handlerMyTradeError(msg.arg1, packet);
								} else if (dataType >= 10700
										&& dataType < 10799) {
									handleLogisticsError(msg.arg1, packet);
								} else if (dataType >= 10800
										&& dataType < 10899) {
									handleSearchError(msg.arg1, packet);
								} else if (dataType >= 10900
										&& dataType < 10999) {
									   handleFavoriteError(msg.arg1,packet);
								} else if (dataType >= 11000
										&& dataType < 11099) {
									handleDetailError(msg.arg1, packet);
								} else if (dataType>= 11100
										&& dataType < 11199) {
									handleWwError(msg.arg1, packet);
								}
								else if (dataType >= 11200
										&& dataType < 11299) {
									handleTopLoginError(msg.arg1, packet);
								}
								
								break;
							default:
								break;
							}

							if (loopQuit)
								msgLooper.quit();

						}
					} while (false);
				}
			};
			// Flushed while still holding the lock that sendMessage takes, so a concurrent
			// sendMessage either lands in the list before this drain or finds the new handler.
			if(msgDelayedList.size()>0){
				for(int i=0;i<msgDelayedList.size();i++){
					handler.sendMessage((Message)msgDelayedList.get(i));
				}
				msgDelayedList.clear();
			}
		}

		Looper.loop();
	}

	/**
	 * Returns true when the message is queued for later; otherwise it returns the result of
	 * Handler.sendMessage.
	 */
	public synchronized boolean sendMessage(Message msg) {
		boolean ret = false;
		do {
			if (handler == null) {
				msgDelayedList.add(msg);
				ret=true;
				break;
			}
				

			ret = handler.sendMessage(msg);
		} while (false);

		return ret;
	}

	/**
	 * Removes from srvList each non-null entry whose name is currently registered.
	 */
	public void unregisterServices(TBServices services) {
		Iterator itItems = services.getIterator();
		while (itItems.hasNext()) {
			TBService srv = (TBService) itItems.next();
			if (srv != null)
				unregisterService(srv);
		}
	}

}
