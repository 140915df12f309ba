/*
 * Connector helper that is also handed the request Parameter to use.
 */
package android.taobao.datalogic;

import android.taobao.connector.ConnectorHelper;

public abstract interface ParameterSetter extends ConnectorHelper{
	public abstract void setParam(Parameter param);
}
