// Stand-in for the outside WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves;
// written from the app's calls. See WeChatStandIn.
package com.tencent.mm.sdk.openapi;

/** The app's own data that WeChat hands back when a user opens a shared message in the app. */
public class WXAppExtendObject implements WXMediaMessage.MediaObject {
    public String extInfo;
}
