/*
 * Builds a component by reflection from a class name, so the caller needs no compile-time link to
 * it.
 */
package com.taobao.mtop.components.comp;

import android.taobao.util.TaoLog;

import com.taobao.mtop.components.security.TBSessionData;

/**
 * @ClassName: TBCompFactory
 * @Description: (按服务注册的类名取得组件)
 */
public class TBCompFactory {

	/**
	 * A component class offers {@code static getInstance(TBSessionData)}; a class that is not in
	 * this build gives null.
	 */
	public static TBBaseComp getComp(String className, TBSessionData session) {
		try {
			Class clazz = Class.forName(className);
			// Any failure, including a class that is not a TBBaseComp or a getInstance that
			// throws, is logged and gives null.
			return (TBBaseComp) clazz.getMethod("getInstance", TBSessionData.class).invoke(null, session);
		} catch (Exception e) {
			TaoLog.Loge("TBCompFactory", "no component " + className + ": " + e);
			return null;
		}
	}
}
