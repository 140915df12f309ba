/*
 * Pairs a service name with the class name that implements it. Two services are equal when both
 * strings match.
 */
package com.taobao.mtop.components.msg;

/**
 * @ClassName: TBService
 * @Description: (服务: 服务名及实现该服务的组件类名)
 */
public class TBService {
	private String srvName;
	private String srvClass;

	public TBService(String srvName, String className) {
		this.srvName = srvName;
		this.srvClass = className;
	}

	public String getSrvName() {
		return srvName;
	}

	public String getSrvClass() {
		return srvClass;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TBService))
			return false;
		TBService other = (TBService) o;
		// String.valueOf lets null fields be compared without a NullPointerException, and two null
		// names count as equal.
		return String.valueOf(srvName).equals(String.valueOf(other.srvName))
				&& String.valueOf(srvClass).equals(String.valueOf(other.srvClass));
	}

	@Override
	public int hashCode() {
		// Hashes only the name. Equal services always share a name, so this stays consistent with
		// equals.
		return String.valueOf(srvName).hashCode();
	}
}
