/*
 * Shows the share layout in the app's dialog style, with one shared listener on all four buttons.
 */
package com.taobao.shopstreet.widget;

import android.app.Dialog;
import android.content.Context;

import com.taobao.shopstreet.R;

/**
 * The share targets (WeChat, Renren, Qzone, Sina) as buttons; a tap goes to the given listener,
 * which tells them apart by id.
 */
public class ShareDialog extends Dialog {
	public ShareDialog(Context context, android.view.View.OnClickListener listener) {
		super(context, R.style.dialog);
		setContentView(R.layout.share_dialog);
		findViewById(R.id.share_dialog_weixin).setOnClickListener(listener);
		findViewById(R.id.share_dialog_renren).setOnClickListener(listener);
		findViewById(R.id.share_dialog_qq).setOnClickListener(listener);
		findViewById(R.id.share_dialog_sina).setOnClickListener(listener);
	}
}
