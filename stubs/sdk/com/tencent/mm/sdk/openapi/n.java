// Stand-in for the outside WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves;
// written from the app's calls. See WeChatStandIn.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

/** The API factory under its obfuscated name; WXAPIFactory is the same class under its plain name. */
public class n {
    protected n() {
    }

    /** createWXAPI */
    public static IWXAPI a(Context context, String appId) {
        return a(context, appId, false);
    }

    /** createWXAPI, with the signature check flag (ignored here). */
    public static IWXAPI a(Context context, String appId, boolean checkSignature) {
        // Drops appId as well, which the WeChat SDK keeps in the API object it returns.
        return new WeChatStandIn();
    }
}
