/*
 * Reuses one toast, built once from the application instance, for every message. Each call
 * replaces the text and position of that toast instead of queuing another. x and y shift it away
 * from the screen centre.
 */
package com.taobao.shopstreet.c;

import android.view.Gravity;
import android.widget.Toast;

import com.taobao.shopstreet.ShopStreetApp;

public class Toaster {
	private final static Toast toast;
	
	static {
		toast = Toast.makeText(ShopStreetApp.instance, "", 3000);
	}
	
	public static void showToast(int resId) {
		toast.setText(resId);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	public static void showToast(int resId, int x, int y) {
		toast.setText(resId);
		toast.setGravity(Gravity.CENTER, x, y);
		toast.show();
	}
	
	public static void showToast(String s) {
		toast.setText(s);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	public static void showToast(String s, int x, int y) {
		toast.setText(s);
		toast.setGravity(Gravity.CENTER, x, y);
		toast.show();
	}
}
