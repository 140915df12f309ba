// Stand-in for the outside WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves;
// written from the app's calls. See WeChatStandIn.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/** The WeChat API under its obfuscated name; IWXAPI is the same type under its plain name. */
public interface e {
    /** isWXAppInstalled */
    boolean a();

    /** registerApp */
    boolean a(String appId);

    /** handleIntent: decodes what WeChat sent and hands it to the handler. */
    boolean a(Intent intent, f handler);

    /** sendReq */
    boolean a(j req);
}
