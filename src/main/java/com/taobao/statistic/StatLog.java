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
        Statistics.getInstance().logEvent(eventType.toString(), eventId, false);
    }

    /**
     * 记录日志信息
     * 
     * @param log
     *            日志信息
     */
    public static void logMessage(String log) {
        // The message is passed on without any check, unlike logEvent.
        Statistics.getInstance().logMessage(log);
    }



    /**
     * 设置上报属性(普通属性)
     * 
     * @param key
     *            属性键
     * @param value
     *            属性值
     */
    public static void logValue(String key, String value) {
        Statistics.getInstance().logValue(key, value);
    }
    
    /**
     * 退出页面
     * @param pageName
     */
    public static void endPage(String pageName){
        // Call with the name given to beginPage for the same page.
        Statistics.getInstance().endPage(pageName);
    }
    
    /**
     * 进入页面
     * @param pageName
     */
    public static void beginPage(String pageName){
        Statistics.getInstance().beginPage(pageName);
    }
}
