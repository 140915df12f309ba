/*
 * Receives intents that open this activity and passes each one to wxApi, with this activity as the
 * callback target. The request callback either opens the shop street home screen or routes a share
 * message to an item, album or activity screen based on its "shareType" value. The response
 * callback shows a toast chosen by the result code and closes the activity.
 */
package com.taobao.shopstreet.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.taobao.shopstreet.ActivityDetailActivity;
import com.taobao.shopstreet.AlbumItemListActivity;
import com.taobao.shopstreet.ItemDetailV2Activity;
import com.taobao.shopstreet.R;
import com.taobao.shopstreet.ShopStreetActivity;
import com.taobao.shopstreet.c.Toaster;
import com.taobao.shopstreet.util.ExtInfoParser;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.a;
import com.tencent.mm.sdk.openapi.b;
import com.tencent.mm.sdk.openapi.e;
import com.tencent.mm.sdk.openapi.f;
import com.tencent.mm.sdk.openapi.m;
import com.tencent.mm.sdk.openapi.n;

import java.util.HashMap;

/**
 * 微信分享接收Activity.
 */
public class WXEntryActivity extends Activity implements f {
    /**
     * Created once in onCreate and reused by onNewIntent for every later intent.
     */
    private e wxApi;

    // 在字符串末尾添加时间戳
    public static String appendTimestamp(String url) {
        // A null url yields only the current millis digits; "abc" yields "abc" followed by those
        // digits.
        return (null == url) ? String.valueOf(System.currentTimeMillis())
                : (url + System.currentTimeMillis());
    }

    // 打开店铺街首页
    private void openShopStreet() {
        Intent intent = new Intent(this, ShopStreetActivity.class);
        startActivity(intent);
        // Finishing here keeps this entry activity off the back stack.
        finish();
    }

    // 处理微信点击消息
    private void handleShareMessage(m shareMessage) {
        // The media object's extInfo is parsed into key/value pairs that pick the target screen
        // and its ids.
        HashMap<String, String> hash = ExtInfoParser.parse(((WXAppExtendObject) shareMessage.b
                .mediaObject).extInfo);
        // A missing map or missing shareType falls back to the home screen, as openShopStreet
        // does.
        if (hash == null || !hash.containsKey("shareType")) {
            startActivity(new Intent(this, ShopStreetActivity.class));
            finish();
            return;
        }
        // Types "1" and "2" open the same item screen in mode 1 and differ only in the isAssemble
        // flag.
        if (hash.get("shareType").equals("1")) {// 宝贝详情
            Intent intent = new Intent(this, ItemDetailV2Activity.class);
            intent.putExtra("mode", 1);
            intent.putExtra("iid", (String) hash.get("infoId"));
            intent.putExtra("uid", (String) hash.get("userId"));
            intent.putExtra("isAssemble", false);
            startActivity(intent);
        } else if (hash.get("shareType").equals("2")) {// 宝贝详情（组合）
            Intent intent = new Intent(this, ItemDetailV2Activity.class);
            intent.putExtra("mode", 1);
            intent.putExtra("iid", (String) hash.get("infoId"));
            intent.putExtra("uid", (String) hash.get("userId"));
            intent.putExtra("isAssemble", true);
            startActivity(intent);
        } else if (hash.get("shareType").equals("3")) {// 专辑
            Intent intent = new Intent(this, AlbumItemListActivity.class);
            // The album screen gets long extras, so albumId and userId are parsed from their
            // strings.
            intent.putExtra("albumId",
                    Long.parseLong((String) hash.get("albumId")));
            intent.putExtra("userId",
                    Long.parseLong((String) hash.get("userId")));
            startActivity(intent);
        } else if (hash.get("shareType").equals("4")) {// 活动
            Intent intent = new Intent(this, ActivityDetailActivity.class);
            intent.putExtra("id",
                    (String) hash.get("activityId"));
            startActivity(intent);
        }
        // Any other shareType, for example "5", starts nothing but still closes this activity.
        finish();
    }


    @Override
    public void a(a req) {
        // Code 3 opens the home screen and code 4 handles req as a share message; other codes
        // leave the activity open.
        switch (req.a()) {
            case 3:
                openShopStreet();
                return;
            case 4:
                handleShareMessage((m) req);
        }
    }

    @Override
    public void a(b resp) {
        // Zero means no toast, so codes other than 0, -4 and -2 only finish.
        int messageId = 0;
        switch (resp.a) {
            case 0:
                messageId = R.string.wx_share_success;
                break;
            case -4:
                messageId = R.string.wx_share_deny;
                break;
            case -2:
               messageId = R.string.wx_share_cancel;
        }
        if (messageId != 0) Toaster.showToast(messageId);
        finish();
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appId = getString(R.string.wx_share_appId);
        wxApi = n.a(this, appId, true);
        wxApi.a(appId);
        // The launching intent is handed over only after the two setup calls above.
        wxApi.a(getIntent(), this);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent.
        setIntent(intent);
        wxApi.a(intent, this);
    }
}
