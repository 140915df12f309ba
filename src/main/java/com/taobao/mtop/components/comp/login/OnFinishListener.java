/*
 * Callback run after the user picks a stored user name from the combo dialog.
 */
package com.taobao.mtop.components.comp.login;

public interface OnFinishListener {
    public void onFinish();
}
