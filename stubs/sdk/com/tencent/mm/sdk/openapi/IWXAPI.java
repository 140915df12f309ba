// Stand-in for the outside WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves;
// written from the app's calls. See WeChatStandIn.
package com.tencent.mm.sdk.openapi;

/** The WeChat API under its plain name; it is the obfuscated e. */
public interface IWXAPI extends e {
    default boolean sendReq(j req) {
        return a(req);
    }
}
