// Stand-in for the outside WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves;
// written from the app's calls. See WeChatStandIn.
package com.tencent.mm.sdk.openapi;

/** A link to a web page, shared from the app. */
public class WXWebpageObject implements WXMediaMessage.MediaObject {
    public String webpageUrl;
}
