/*
 * Forwards each caught throwable to the Statistics singleton's exception handler.
 */
package com.taobao.statistic;

public class ExceptionReporter {
    
    public static void reportException(Throwable e){
        Statistics.getInstance().onCaughException(e);
    }
}
