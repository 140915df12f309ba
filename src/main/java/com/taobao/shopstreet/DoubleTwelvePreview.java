/*
 * Shows a fixed preview layout whose only control, a back button, closes the screen.
 */
package com.taobao.shopstreet;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class DoubleTwelvePreview extends Activity implements View.OnClickListener
{
	private Button			backButton;
	
	private void initViews()
	{
		setContentView(R.layout.preview_double_twelve);
		
		backButton = (Button)findViewById(R.id.button_back_preview);
		backButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// Only the back button is given this listener, so this is the only case handled.
			case R.id.button_back_preview:
				finish();
				break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initViews();
	}
}
