/*
 * Calls static methods by reflection. invokeStaticByName loads a class by name and passes it to
 * invokeStatic. invokeStatic looks up a method declared on that class with the given parameter
 * types, makes it accessible, and invokes it with no target object. Every failure is printed and
 * becomes a null return, so null can also mean a method that returned null or void.
 */
package com.taobao.statistic.util;

import com.taobao.statistic.ExceptionReporter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 方便通过反射进行方法调用的静态类
 */
public final class ReflectUtils {

	/**
	 * 通过类、方法名、参数调用静态方法
	 */
	public static Object invokeStatic(Class<?> c, String methodName,
			Object[] params, Class<?>... parameterTypes) {
		Object ret = null;
		try {
			// getDeclaredMethod finds methods declared by this class itself, private ones
			// included, but not inherited ones. setAccessible lets the private ones be called.
			Method method = c.getDeclaredMethod(methodName, parameterTypes);
			method.setAccessible(true);
			ret = method.invoke(null, params);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			// Exceptions thrown by the invoked method itself arrive here wrapped. They are printed
			// but not sent to ExceptionReporter.
			e.printStackTrace();
		}

		return ret;
	}


	/**
	 * 通过类名、方法名、参数调用静态方法
	 */
	public static Object invokeStaticByName(String className,
			String methodName, Object[] params, Class<?>... parameterTypes) {
		Object ret = null;
		Class<?> c = null;
		try {
			c = Class.forName(className);
			if (null == c) {
				return ret;
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();

			ExceptionReporter.reportException(e);
			return ret;
		}
		ret = invokeStatic(c, methodName, params, parameterTypes);
		return ret;
	}

}
