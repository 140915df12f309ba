package com.taobao.statistic.utils;

/**
 * The same class under the package name that android.taobao.connector.MTopDLConnectorHelper imports.
 */
public class StringUtils extends com.taobao.statistic.util.StringUtils {
}
