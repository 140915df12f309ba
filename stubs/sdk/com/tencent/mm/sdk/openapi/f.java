// Stand-in for the outside WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves;
// written from the app's calls. See WeChatStandIn.
package com.tencent.mm.sdk.openapi;

/** The event handler (IWXAPIEventHandler) that handleIntent calls. */
public interface f {
    /** onReq: a request from WeChat. */
    void a(a req);

    /** onResp: WeChat's answer to a request the app sent. */
    void a(b resp);
}
