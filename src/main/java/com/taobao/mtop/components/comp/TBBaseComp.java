/*
 * start relies on the parameters given through setParamsIn beforehand.
 */
package com.taobao.mtop.components.comp;

/**
 * @ClassName: TBBaseComp
 * @Description: (组件基类: TBMsgMgr先交给组件业务参数, 参数可用时启动组件)
 */
public abstract class TBBaseComp {

	/**
	 * @return false when the parameter is not one this component works with
	 */
	public abstract boolean setParamsIn(Object param);

	public abstract void start();
}
