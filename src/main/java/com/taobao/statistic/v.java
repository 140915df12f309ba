/*
 * A Callback whose onTrigger defaults to calling the app's a().
 */
package com.taobao.statistic;

/**
 * Callback under the name the app implements: a() is its onTrigger.
 */
public interface v extends Callback {
    void a();

    default void onTrigger() {
        a();
    }
}
