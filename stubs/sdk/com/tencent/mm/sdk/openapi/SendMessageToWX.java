// Stand-in for the outside WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves;
// written from the app's calls. See WeChatStandIn.
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {
    private SendMessageToWX() {
    }

    /**
     * A message sent to WeChat under its plain names; it is the obfuscated j, whose fields
     * (a_3, b, c) WeChatStandIn fills from these when it is sent.
     */
    public static class Req extends j {
        public static final int WXSceneSession = 0;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
