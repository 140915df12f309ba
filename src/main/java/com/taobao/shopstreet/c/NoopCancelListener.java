/*
 * Cancel listener that does nothing, passed to progress dialogs that cannot be cancelled.
 */
package com.taobao.shopstreet.c;

import android.content.DialogInterface;

final class NoopCancelListener implements DialogInterface.OnCancelListener {
	@Override
	public void onCancel(DialogInterface dialog) { }
}
