/*
 * Login listener that wakes the thread blocked in ApiClient.ensureLoggedIn. Success saves the
 * session before notifying, so the waiter's sid check sees the saved login; failure clears
 * ShopStreetApp.loggedIn first.
 */
package com.taobao.shopstreet;

import com.taobao.mtop.components.sdk.login.TBLoginFailure;
import com.taobao.mtop.components.sdk.login.TBLoginSuccess;
import com.taobao.shopstreet.c.UserSession;

class LoginCallback extends com.taobao.mtop.components.sdk.login.LoginListener {
    final Thread waitingThread;
    final ApiClient apiClient;

    LoginCallback (ApiClient apiClient, Thread waitingThread) {
        this.apiClient = apiClient;
        this.waitingThread = waitingThread;
    }

    @Override
    public void onLoginFailure(TBLoginFailure tbLog) {
        // notify needs the monitor of the same Thread object the waiter waits on.
        synchronized (waitingThread) {
            ShopStreetApp.loggedIn = false;
            waitingThread.notify();
        }
    }

    @Override
    public void onLoginSuccess(TBLoginSuccess tbLog) {
        UserSession.saveLoginSuccess(tbLog);

        synchronized (waitingThread) {
            waitingThread.notify();
        }
    }
}
