/*
 * Null or empty names become "-"; a leading "Page_" is cut once, so "Page_Home" gives "Home" and
 * "Home" stays as it is.
 */
package com.taobao.statistic.library;

import com.taobao.statistic.util.StringUtils;

/**
 * Page names in the event log: without the "Page_" prefix that every reported page carries.
 */
public class PageNameFormatter {

    public static String format(String pageName) {
        if (StringUtils.isEmpty(pageName)) {
            return "-";
        }
        return pageName.startsWith("Page_") ? pageName.substring(5) : pageName;
    }
}
