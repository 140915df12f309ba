// Stand-in for the outside WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves;
// written from the app's calls. See WeChatStandIn.
package com.tencent.mm.sdk.openapi;

/** WeChat asks the app to show a message (ShowMessageFromWX.Req), request type 4. */
public class m extends a {
    /** message */
    public WXMediaMessage b;

    m() {
        super(4);
    }
}
