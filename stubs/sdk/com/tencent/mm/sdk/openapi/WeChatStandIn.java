// Stand-in for the outside WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves;
// written from the app's calls, with only the members the app calls. It is no WeChat client:
// it reports WeChat as installed, accepts the app's registration, records each message sent to
// it in `sent`, and builds the Intents WeChat would send to the app's `<package>.wxapi.WXEntryActivity`
// (requestIntent, responseIntent), which handleIntent decodes for the app's handler.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/** The API object that WXAPIFactory.createWXAPI and n.a hand out. */
public class WeChatStandIn implements IWXAPI {
    /** Every message the app sent to WeChat, oldest first, with a_3, b and c filled. */
    public static final List<j> sent = new ArrayList<j>();

    private static final String KIND = "wx_kind";
    private static final String TYPE = "wx_type";
    private static final String ERR_CODE = "wx_err_code";
    private static final String TITLE = "wx_title";
    private static final String DESCRIPTION = "wx_description";
    private static final String EXT_INFO = "wx_ext_info";

    WeChatStandIn() {
    }

    @Override
    public boolean a() {
        // The WeChat SDK checks whether the WeChat app is installed; this stub never reports it
        // missing.
        return true;
    }

    @Override
    public boolean a(String appId) {
        return true;
    }

    @Override
    public boolean a(j req) {
        if (req instanceof SendMessageToWX.Req) {
            SendMessageToWX.Req plain = (SendMessageToWX.Req) req;
            req.a_3 = plain.transaction;
            req.b = plain.message;
            req.c = plain.scene;
        }
        sent.add(req);
        // Always true here, even for a request the WeChat SDK would refuse because its argument
        // check fails, such as one without a message.
        return true;
    }

    @Override
    public boolean a(Intent intent, f handler) {
        String kind = intent == null ? null : intent.getStringExtra(KIND);
        if ("resp".equals(kind)) {
            b resp = new b();
            resp.a = intent.getIntExtra(ERR_CODE, 0);
            handler.a(resp);
            return true;
        }
        if (!"req".equals(kind)) {
            return false;
        }
        int type = intent.getIntExtra(TYPE, 0);
        if (type == 4) {
            m req = new m();
            req.b = new WXMediaMessage();
            req.b.title = intent.getStringExtra(TITLE);
            req.b.description = intent.getStringExtra(DESCRIPTION);
            if (intent.hasExtra(EXT_INFO)) {
                WXAppExtendObject ext = new WXAppExtendObject();
                ext.extInfo = intent.getStringExtra(EXT_INFO);
                req.b.mediaObject = ext;
            }
            handler.a(req);
        } else {
            handler.a(new a(type));
        }
        return true;
    }

    /**
     * The Intent WeChat sends to the app with a request of the given type: 4 shows the message
     * (its title, description and WXAppExtendObject extInfo travel), 3 opens the app.
     */
    public static Intent requestIntent(Context context, int type, WXMediaMessage message) {
        Intent intent = entryIntent(context).putExtra(KIND, "req").putExtra(TYPE, type);
        if (message != null) {
            intent.putExtra(TITLE, message.title).putExtra(DESCRIPTION, message.description);
            if (message.mediaObject instanceof WXAppExtendObject) {
                intent.putExtra(EXT_INFO, ((WXAppExtendObject) message.mediaObject).extInfo);
            }
        }
        return intent;
    }

    /** The Intent WeChat sends to the app with its answer to a sent message (see b for codes). */
    public static Intent responseIntent(Context context, int errCode) {
        return entryIntent(context).putExtra(KIND, "resp").putExtra(ERR_CODE, errCode);
    }

    private static Intent entryIntent(Context context) {
        return new Intent().setClassName(context,
                context.getPackageName() + ".wxapi.WXEntryActivity");
    }
}
