// Stand-in for the outside WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves;
// written from the app's calls. See WeChatStandIn.
package com.tencent.mm.sdk.openapi;

/**
 * A request (BaseReq). Types the app's entry activity reads: 3 opens the app, 4 shows a message
 * (an m); a message the app sends (a j) is of type 2.
 */
public class a {
    private final int type;

    a(int type) {
        this.type = type;
    }

    /** getType */
    public int a() {
        return type;
    }
}
