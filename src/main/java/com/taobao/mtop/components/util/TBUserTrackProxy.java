/*
 * Forwards user-tracking events by reflection to statistics classes that may be absent at run
 * time. getInstance loads class e first and loads x, CT and u only if e exists. For each loaded
 * class, its declared methods go into a map keyed by method name plus parameter type names, and
 * CT's public field values go into a name-to-value map. Each public event method passes its own
 * name and arguments to invokeMethod, which rebuilds that key from the arguments' runtime classes,
 * finds the method and invokes it. A missing class or method makes the call do nothing.
 */
package com.taobao.mtop.components.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class TBUserTrackProxy {
	/**
	 * Created once, under the lock in getInstance. Classes are loaded only on that first call, so
	 * a class missing then is never looked up again.
	 */
	private static TBUserTrackProxy instance = null;
	
	/**
	 * Each of these stays null when its class cannot be found, and getMethod treats a null class
	 * as having no target.
	 */
	private static Class clazzNetWork = null;
	static Class clazzPage = null;
	static Class clazzTB = null;
	static Class clazzCT = null;

	/**
	 * Each map goes from a key such as "createjava.lang.Stringjava.lang.String" to the declared
	 * Method, and stays null until its init method finds the class.
	 */
	private static HashMap netWorkMethodMap = null;
	static HashMap pageMethodMap = null;
	private static HashMap tbMethodMap = null;
	/**
	 * Maps each public field name of CT to the value read from that field.
	 */
	static HashMap cTFieldMap = null;

	public static final String BAR = "Bar";
	public static final String BROWSER = "Browser";
	public static final String BUTTON = "Button";
	public static final String CHECK = "Check ";//多的一个空格不能删
	public static final String COMBO = "Combo";
	public static final String DIALOG = "Dialog";
	public static final String FRAME = "Frame";
	public static final String HYPELINK = "HypeLink";
	public static final String IMAGE = "Image";
	public static final String LIST = "List";
	public static final String LISTITEM = "ListItem";
	public static final String MAP = "Map";
	public static final String MENU = "Menu";
	public static final String MENUITEM = "MenuItem";
	public static final String NAVIGATIONBAR = "NavigationBar";
	public static final String OPTION = "Option";
	public static final String SLIDEBAR = "SlideBar";
	public static final String TAB = "Tab";
	public static final String TEXT = "Text";
	public static final String TEXTAREA = "Textarea";

	/**
	 * Synchronized so that two first callers cannot both run the loaders. If class e is missing,
	 * the other classes are never loaded and every event method becomes a no-op.
	 */
	public static synchronized TBUserTrackProxy getInstance() {
		if (instance == null) {
			initTB();
			if (clazzTB != null) {
				initPage();
				initCT();
				initNetWork();
			}
			instance = new TBUserTrackProxy();
		}
		return instance;
	}

	/**
	 * Builds the lookup key from the arguments' runtime classes: an Integer adds "int" so it
	 * matches a primitive int parameter, a null adds nothing, and any other argument adds its
	 * class name. For itemSelected("id", "lbl", 3) with CT value v, the key is "itemSelected" +
	 * v's class name + "java.lang.String" + "int". Only the u, x and e classes have maps, so any
	 * other class, including CT, yields null.
	 */
	private Method getMethod(Class clazz, String methodName,
			Object[] parameterTypes) {
		Method mOut = null;
		if (clazz != null) {
			HashMap methodMap = null;

			if (clazz == clazzNetWork) {
				methodMap = netWorkMethodMap;
			} else if (clazz == clazzPage) {
				methodMap = pageMethodMap;
			} else if (clazz == clazzTB) {
				methodMap = tbMethodMap;
			}

			if (methodMap != null) {
				StringBuilder sb = new StringBuilder(methodName);

				if (parameterTypes != null) {
					for (int i = 0; i < parameterTypes.length; i++) {
						if (parameterTypes[i] instanceof Integer) {
							sb.append(int.class.getName());
						} else if (parameterTypes[i] != null) {
						sb.append(parameterTypes[i].getClass().getName());
					}
				}
				}
				mOut = (Method) methodMap.get(sb.toString());
			}
		}
		return mOut;
	}

	/**
	 * Frame 0 is this method and frame 1 is the public event method that called it, so each public
	 * method must keep the same name as its target method.
	 */
	private String getMethodName() {

		StackTraceElement[] elements = (new Exception()).getStackTrace();
		return elements[1].getMethodName();
	}

	/**
	 * Reads each public field of CT with the Class object as receiver, which works for static
	 * fields. A field whose read throws is left out of the map.
	 */
	private static void initCT() {
		if (clazzCT == null) {
			try {
				clazzCT = Class.forName("com.taobao.statistic.CT");
				cTFieldMap = new HashMap();
				Field[] fieldArray = clazzCT.getFields();
				for (Field f : fieldArray) {
					try {
						cTFieldMap.put(f.getName(), f.get(clazzCT));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
			}

		}
	}

	/**
	 * Indexes class u the same way as initTB; searchKeyword targets this class.
	 */
	private static void initNetWork() {
		if (clazzNetWork == null) {
			try {
				clazzNetWork = Class
						.forName("com.taobao.statistic.u");
				Method[] methods = clazzNetWork
						.getDeclaredMethods();
				netWorkMethodMap = new HashMap();
				for (Method method : methods) {
					StringBuilder sb = new StringBuilder(method.getName());
					Class[] parameterTypes = method.getParameterTypes();
					for (int i = 0; i < parameterTypes.length; i++) {
						sb.append(parameterTypes[i].getName());
					}
					netWorkMethodMap.put(sb.toString(), method);
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Indexes class x, the target of the page and control events.
	 */
	private static void initPage() {
		if (clazzPage == null) {
			try {
				clazzPage = Class
						.forName("com.taobao.statistic.x");
				Method[] methods = clazzPage
						.getDeclaredMethods();
				pageMethodMap = new HashMap();
				for (Method method : methods) {
					StringBuilder sb = new StringBuilder(method.getName());
					Class[] parameterTypes = method.getParameterTypes();
					for (int i = 0; i < parameterTypes.length; i++) {
						sb.append(parameterTypes[i].getName());
					}
					pageMethodMap.put(sb.toString(), method);
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Indexes every declared method of e under its name plus parameter type names;
	 * updateUserAccount targets this class.
	 */
	private static void initTB() {
		if (clazzTB == null) {
			try {
				clazzTB = Class.forName("com.taobao.statistic.e");
				Method[] methods = clazzTB.getDeclaredMethods();
				tbMethodMap = new HashMap();
				for (Method method : methods) {
					StringBuilder sb = new StringBuilder(method.getName());
					Class[] parameterTypes = method.getParameterTypes();
					for (int i = 0; i < parameterTypes.length; i++) {
						sb.append(parameterTypes[i].getName());
					}
					tbMethodMap.put(sb.toString(), method);
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The Class object is passed as receiver, which is ignored for a static target. An instance
	 * method or an argument mismatch throws, and the exception is only printed.
	 */
	private void invokeMethod(Class clazz, String methodName,
			Object[] parameterTypes) {
		Method method = getMethod(clazz, methodName, parameterTypes);
		if (method != null && clazz != null) {
			try {
				method.invoke(clazz, parameterTypes);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 当activity被创建时调用.
	 * 
	 * @param pageName
	 *            activity名称.
	 * @param preName
	 *            被创建的activity的前一个activity名称. String 上一个activity或页面的名称
	 */
	public void create(String pageName, String preName) {
		// For create("Home", "Splash") the name is "create" and the key is
		// "createjava.lang.Stringjava.lang.String", looked up in x's map.
		String methodName = getMethodName();
		String[] parameterTypes = { pageName, preName };
		invokeMethod(clazzPage, methodName, parameterTypes);
	}

	public void ctrlClicked(String ctrlName, String label) {
		String methodName = getMethodName();
		// The control name is first replaced by the matching CT field value. An unknown name gives
		// null, which the key omits, so only a method with the shorter signature could match.
		Object[] parameterTypes = { getCTField(ctrlName), label };
		invokeMethod(clazzPage, methodName, parameterTypes);
	}

	public void ctrlClicked(String pageName, String ctrlName, String label){
		String methodName = getMethodName();
		Object[] parameterTypes = { pageName, getCTField(ctrlName), label };
		invokeMethod(clazzPage, methodName, parameterTypes);

	}

	public void ctrlClickedOnPage(String pageName, String eventId, String label) {
		String methodName = getMethodName();
		Object[] parameterTypes = { pageName, getCTField(eventId), label };
		invokeMethod(clazzPage, methodName, parameterTypes);
	}

	/**
	 * 控件被长按时触发.
	 * 
	 * @param pageName
	 *            所在页面(Activity).
	 * @param eventId
	 *            控件ID.
	 * @param label
	 *            控件对于的值,比如button中的文字，Image中的图片名称等. String 控件或元件的label
	 */
	public void ctrlLongClicked(String pageName, String eventId, String label) {
		String methodName = getMethodName();
		Object[] parameterTypes = { pageName, getCTField(eventId), label };
		invokeMethod(clazzPage, methodName, parameterTypes);
	}

	public void ctrlLongClicked(String eventId, String label) {
		String methodName = getMethodName();
		Object[] parameterTypes = { getCTField(eventId), label };
		invokeMethod(clazzPage, methodName, parameterTypes);
	}

	/**
	 * 控件被长按时触发.
	 * 
	 * @param pageName
	 *            所在页面(Activity).
	 * @param eventId
	 *            控件ID.
	 * @param label
	 *            控件对于的值,比如button中的文字，Image中的图片名称等. String 控件或元件的label
	 */
	public void ctrlLongClickedOnPage(String pageName, String eventId,
			String label) {
		String methodName = getMethodName();
		Object[] parameterTypes = { pageName, getCTField(eventId), label };
		invokeMethod(clazzPage, methodName, parameterTypes);
	}

	/**
	 * 当activity被销毁时调用.
	 * 
	 * @param pageName
	 *            activity名称.
	 */
	public void destroy(String pageName) {
		String methodName = getMethodName();
		String[] parameterTypes = { pageName };
		invokeMethod(clazzPage, methodName, parameterTypes);
	}

	/**
	 * 进入某个页面(进入Activity)时调用.
	 * 
	 * @param pageName
	 *            activity名称.
	 */
	public void enter(String pageName) {
		String methodName = getMethodName();
		String[] parameterTypes = { pageName };
		invokeMethod(clazzPage, methodName, parameterTypes);
	}

	/**
	 * Returns null when CT was not loaded or has no field by that name.
	 */
	public Object getCTField(String str) {
		Object obj = null;
		if (clazzCT != null && cTFieldMap != null) {
			obj = cTFieldMap.get(str);
		}
		return obj;
	}

	/**
	 * 列表(List)中某项被点击时触发.
	 * 
	 * @param eventId
	 *            eventId.
	 * @param label
	 *            label.
	 * @param itemIndex
	 *            项目下标.
	 */
	public void itemSelected(String eventId, String label, int itemIndex) {
		String methodName = getMethodName();
		// itemIndex is boxed to Integer here, and getMethod maps it back to "int" for the key.
		Object[] parameterTypes = { getCTField(eventId), label, itemIndex };
		invokeMethod(clazzPage, methodName, parameterTypes);
	}

	/**
	 * 列表(List)中某项被点击时触发.
	 * 
	 * @param pageName
	 *            所在页面(Activity).
	 * @param eventId
	 *            eventId.
	 * @param label
	 *            label.
	 * @param itemIndex
	 *            项目下标.
	 */
	public void itemSelected(String pageName, String eventId, String label,
			int itemIndex) {
		String methodName = getMethodName();
		Object[] parameterTypes = { pageName, getCTField(eventId), label,
				itemIndex };
		invokeMethod(clazzPage, methodName, parameterTypes);
	}

	/**
	 * 列表(List)中某项被点击时触发.
	 * 
	 * @param pageName
	 *            所在页面(Activity).
	 * @param eventId
	 *            eventId.
	 * @param label
	 *            label.
	 * @param itemIndex
	 *            项目下标.
	 */
	public void itemSelectedOnPage(String pageName, String eventId,
			String label, int itemIndex) {
		String methodName = getMethodName();
		Object[] parameterTypes = { pageName, getCTField(eventId), label,
				itemIndex };
		invokeMethod(clazzPage, methodName, parameterTypes);
	}

	/**
	 * 离开某个页面(离开Activity)时调用.
	 * 
	 * @param pageName
	 *            activity名称.
	 */
	public void leave(String pageName) {
		String methodName = getMethodName();
		String[] parameterTypes = { pageName };
		invokeMethod(clazzPage, methodName, parameterTypes);
	}

	/**
	 * 查询事件.
	 * 
	 * @param queryType
	 *            String 查询类型
	 * @param queryTime
	 *            String 查询参数或者结果
	 */
	public void searchKeyword(String queryType, String queryTime) {
		String methodName = getMethodName();
		String[] parameterTypes = { queryType, queryTime };
		// Unlike the page events, this goes to class u.
		invokeMethod(clazzNetWork, methodName, parameterTypes);
	}
	
    /**
	 * 设置用户的账户信息，旺旺账号.
	 *
	 * @param nick
	 *            用户的旺旺账号
	 */
	public void updateUserAccount(String nick) {
		String methodName = getMethodName();
		String[] parameterTypes = { nick };
		// Goes to class e, which is always loaded whenever any of the other classes is.
		invokeMethod(clazzTB, methodName, parameterTypes);
	}
}
