/*
 * Callback with one method per outcome of an operation: success, failure or timeout.
 */
package com.taobao.mtop.components.system.util;

public interface TaoCallback {
   public void onSuccess();
   public void onFailure();
   public void onTimeout();
}
