/*
 * Shows a clear icon at the end of a login EditText while it holds text. Only onTextChanged does
 * any work, and it checks the field's current text rather than the callback's CharSequence.
 */
package com.taobao.shopstreet;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class LoginInputWatcher implements TextWatcher
{
	private EditText input;
	final LoginActivity activity;
	
	LoginInputWatcher(LoginActivity activity, EditText input)
	{
		this.activity = activity;
		this.input = input;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// show the clear icon only while the field has text
		if(input.getText().length() > 0)
		{
			Drawable dw = activity.getResources().getDrawable(R.drawable.input_box_clear); 
			// The arguments are left, top, right and bottom, so the icon sits at the end; all
			// nulls in the else branch remove it.
			input.setCompoundDrawablesWithIntrinsicBounds(null, null, dw, null);
		}
		else
		{
			input.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
	}

}
