// Stand-in for the outside WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves;
// written from the app's calls. See WeChatStandIn.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

/** A message to or from WeChat: title, description, thumbnail and one media object. */
public class WXMediaMessage {
    /** What a message carries: a web page or the app's own data. */
    public interface MediaObject {
    }

    public String title;
    public String description;
    public MediaObject mediaObject;
    public Bitmap thumbImage;

    /**
     * Keeps the Bitmap itself; the WeChat SDK compresses it into thumbData bytes instead.
     */
    public void setThumbImage(Bitmap thumb) {
        thumbImage = thumb;
    }
}
