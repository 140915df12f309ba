/*
 * Clears a non-empty EditText when a finger lifts within its rightmost 38 pixels, and also removes
 * all of the field's compound drawables.
 */
package com.taobao.shopstreet;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

class ClearTextTouchListener implements View.OnTouchListener
{
	final LoginActivity activity;
	
	ClearTextTouchListener(LoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled = false;
		switch(event.getAction())
		{
		case MotionEvent.ACTION_UP:
		{
			EditText editText = (EditText)v;
			if((int)event.getX()> editText.getWidth() - 38)
			if(!TextUtils.isEmpty(editText.getText())) {
				editText.setText("");
				int inputType = editText.getInputType();
				editText.setInputType(EditorInfo.TYPE_NULL);
				// The lift is replayed to the EditText while its input type is TYPE_NULL, and the
				// saved type is restored right after.
				editText.onTouchEvent(event);
				editText.setInputType(inputType);
				editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				handled = true;
			}
			break;
		}
		}
		// True only when the text was cleared; any other touch goes on to the EditText as usual.
		return handled;
	}
}
