/*
 * Lists a show's shops in a dialog through a SimpleAdapter over maps. A tap builds an ApiRequest
 * URL from the shop's url plus a session id when there is one and the app's ttid, opens it in
 * ShoppingActivity and closes the dialog.
 */
package com.taobao.shopstreet.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.taobao.connector.ApiRequest;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.taobao.shopstreet.R;
import com.taobao.shopstreet.ShoppingActivity;
import com.taobao.shopstreet.c.UserSession;

import java.util.List;
import java.util.Map;

/**
 * A show's shops (maps of name, price and url), one row each; a tap opens that shop's page in
 * ShoppingActivity, with the session and ttid added as the buy button adds them to an item's page.
 */
public class ShopDialog extends Dialog implements AdapterView.OnItemClickListener {
	/**
	 * Kept because onItemClick reads the url of the tapped row's map, at the same position the
	 * adapter showed.
	 */
	private final List shopList;

	public ShopDialog(Context context, List shopList) {
		super(context, R.style.dialog);
		this.shopList = shopList;
		ListView list = new ListView(context);
		// Each row shows the map's "name" and "price" values in the two text views, in that order.
		list.setAdapter(new SimpleAdapter(context, shopList, R.layout.shop_dialog_item,
				new String[] {"name", "price"}, new int[] {R.id.shop_dialog_name, R.id.shop_dialog_price}));
		list.setOnItemClickListener(this);
		setContentView(list);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ApiRequest apiRequest = new ApiRequest();
		String sid = UserSession.getSid();
		// The sid is added only when the session has a non-empty one, so a logged-out user opens
		// the page without it.
		if (sid != null && sid.length() > 0) {
			apiRequest.addParams("sid", sid);
		}
		apiRequest.addParams("ttid", getContext().getString(R.string.appTtid));
		Intent intent = new Intent(getContext(), ShoppingActivity.class);
		intent.putExtra("URL", apiRequest.generalRequestUrl((String) ((Map) shopList.get(position)).get("url")));
		getContext().startActivity(intent);
		// Dismissed after starting the activity, so going back does not return to this list.
		dismiss();
	}
}
