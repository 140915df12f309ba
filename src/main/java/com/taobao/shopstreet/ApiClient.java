package com.taobao.shopstreet;

import android.app.Application;
import android.content.Context;
import android.taobao.connector.ApiConnector;

import com.taobao.mtop.components.msg.TBMsgMgr;
import com.taobao.mtop.components.sdk.login.TBAutoLoginParams;
import com.taobao.mtop.components.security.TBAuthInfo;
import com.taobao.shopstreet.c.ShopTokenManager;
import com.taobao.shopstreet.c.UserSession;
import com.taobao.shopstreet.connectorhelper.ApiResult2;
import com.taobao.shopstreet.connectorhelper.BaseApiRequest;

/**
 * Sends a BaseApiRequest through an ApiConnector. When the call fails it logs in again
 * and/or refreshes the token, then retries once.
 */
public class ApiClient {
    /**
     * Replaceable through setHelper; send always uses the current value.
     */
    private BaseApiRequest helper;

    private ApiConnector connector;

    /**
     * Constructs an ApiClient.
     *
     * @param application the application instance.
     * @param cacheFileName passed on to the ApiConnector.
     * @param helperInstance the helper instance, all invocation target related properties are
     *                       querying from this instance.
     */
    public ApiClient(Application application, String cacheFileName, BaseApiRequest helperInstance) {
        this.helper = helperInstance;
        this.connector = new ApiConnector(application, cacheFileName, null, null);
    }

    /**
     * Ensure user is logged in properly.
     *
     * @return true for success, false for failure.
     */
    private boolean ensureLoggedIn() {
        boolean done = false;
        // The sid is cleared first, so success is judged by whether login set a new one.
        UserSession.clearSid();

        String nick = UserSession.getUserNick();
        String loginToken = UserSession.getLoginToken();
        // Automatic login needs both nick and token; otherwise there is nothing to retry with.
        if (nick == null || loginToken == null) {
            return done;
        }

        //用调用此方法的线程等待auto login的成功返回
        final Thread waitingLoginSuccessThread = Thread.currentThread();

        TBMsgMgr.getInstance().init();
        LoginCallback listener = new LoginCallback(this, waitingLoginSuccessThread);

        Context context = ShopStreetApp.instance;
        TBAuthInfo authInfo = new TBAuthInfo(
                context.getString(R.string.appKey),
                context.getString(R.string.appSecret),
                context.getString(R.string.appTtid));

        TBAutoLoginParams params = new TBAutoLoginParams(nick, loginToken);

        try {
            //wait until the login callback notifies this thread.
            synchronized (waitingLoginSuccessThread) {
                // The callback notifies this thread once login finishes, whichever way it ends; it
                // is sent under the lock, so that notify can't come before the wait.
                com.taobao.mtop.components.sdk.login.LoginMessageSender.sendAutoLogin(context, listener, authInfo, params);
                // Blocks the caller with no timeout; if the callback never fires, this thread
                // waits indefinitely. Must not run on the UI thread.
                waitingLoginSuccessThread.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // An interrupt falls through to here; success depends only on a sid being present.
        if (UserSession.getSid() != null) {
            done = true;
        }
        return done;
    }

    /**
     * Sends the underlying BaseApiRequest through the ApiConnector.
     *
     * On error code -2 logs in again and refreshes the token, on -1 refreshes the token,
     * then retries once.
     * @param binaryUploadPayload if the BaseApiRequest is a uploader, this payload represents the
     *                            binary payload to be uploaded.
     * @return the ApiResult2 response.
     */
    public ApiResult2 send(byte[] binaryUploadPayload) {
        // Sets the helper again each time, since setHelper may have replaced it.
        connector.setHelper(helper);
        ApiResult2 result =
                (ApiResult2) connector.syncConnect(binaryUploadPayload, helper.getHeaders());

        boolean needRetry;
        // Retries at most once; the second result is returned whatever it is.
        if (!result.isSuccess()) {
            // -2 needs a fresh login and then a token; if login fails, nothing is retried.
            if (result.getErrCode() == -2) {
                needRetry = ensureLoggedIn();
                if (needRetry) {
                    ShopTokenManager.fetchToken(connector);
                }
            } else if (result.getErrCode() == -1) {
                // -1 only needs the token refreshed before retrying.
                ShopTokenManager.fetchToken(connector);
                needRetry = true;
            } else {
                needRetry = false;
            }

            if (needRetry) {
                //second time
                connector.setHelper(helper);
                result =
                        (ApiResult2) connector.syncConnect(binaryUploadPayload, helper.getHeaders());
            }
        }

        return result;
    }

    public void setHelper(BaseApiRequest helper) {
        this.helper = helper;
    }
}
