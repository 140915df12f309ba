package com.taobao.statistic;

/**
 * ExceptionReporter under the name Statistics calls and looks up (checkInternalClient).
 */
public class y extends ExceptionReporter {
}
