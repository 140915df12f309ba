package com.taobao.statistic;

import com.taobao.statistic.util.StringUtils;

public class StatLog {

    /**
     * 记录自定义事件
     * 
     * @param eventType
     *            事件类型
     * @param eventId
     *            事件ID
     */
    public static void logEvent(CT eventType, String eventId) {
        // Events without a type or with an empty id are dropped before reaching Statistics.
        if (eventType == null || StringUtils.isEmpty(eventId)) {
            return;
        }

        // The false flag is passed through unchanged for every event logged here.
        Statistics.getInstance().commitCustomEventCurrentPage(eventType.toString(), eventId, false);
    }

    /**
     * 进入页面(onResume)
     * 
     * @param log
     *            页面类名
     */
    public static void logMessage(String log) {
        // The message is passed on without any check, unlike logEvent.
        Statistics.getInstance().onPageBeginByClassName(log);
    }



    /**
     * 创建页面(onCreate): 页面类名与页面名称的映射
     * 
     * @param key
     *            页面类名
     * @param value
     *            页面名称
     */
    public static void logValue(String key, String value) {
        Statistics.getInstance().recordPage(key, value);
    }
    
    /**
     * 离开页面(onPause)
     * @param pageName
     */
    public static void endPage(String pageName){
        // Call with the class name given to logMessage for the same page.
        Statistics.getInstance().onPageEnd(pageName);
    }
    
    /**
     * 销毁页面(onDestroy)
     * @param pageName
     */
    public static void destroyPage(String pageName){
        Statistics.getInstance().destroyPage(pageName);
    }
}
