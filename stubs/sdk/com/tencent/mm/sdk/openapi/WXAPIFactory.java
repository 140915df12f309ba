// Stand-in for the outside WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves;
// written from the app's calls. See WeChatStandIn.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

/** The API factory under its plain name; it is the obfuscated n. */
public final class WXAPIFactory extends n {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return a(context, appId);
    }
}
