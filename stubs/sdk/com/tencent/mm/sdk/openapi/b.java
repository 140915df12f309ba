// Stand-in for the outside WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves;
// written from the app's calls. See WeChatStandIn.
package com.tencent.mm.sdk.openapi;

/** WeChat's answer to a request (BaseResp): 0 sent, -2 cancelled by the user, -4 denied. */
public class b {
    /** errCode */
    public int a;
}
