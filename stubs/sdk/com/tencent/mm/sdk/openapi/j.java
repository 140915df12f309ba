// Stand-in for the outside WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves;
// written from the app's calls. See WeChatStandIn.
package com.tencent.mm.sdk.openapi;

/** A message sent to WeChat under its obfuscated name; SendMessageToWX.Req is the same request. */
public class j extends a {
    /** transaction */
    public String a_3;
    /** message */
    public WXMediaMessage b;
    /** scene: 0 = a chat with a friend (SendMessageToWX.Req.WXSceneSession) */
    public int c;

    public j() {
        super(2);
    }
}
