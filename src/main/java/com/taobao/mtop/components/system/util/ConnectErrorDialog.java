/*
 * Shows a modal connection-error dialog whose refresh and cancel buttons report the user's choice
 * through a TaoCallback, while a third button opens the wireless settings. When the device
 * supports shake sensing, a TBShake is started with the dialog and reports through msgHandler,
 * whose messages come back to handleMessage; message 1 reports onFailure and closes the dialog.
 * isShowing ties these together: show opens the dialog only when it is not already showing, stop
 * clears the flag, and onResume restarts shaking only while the dialog is up. onDestroy drops the
 * dialog, shake and listener, after which show does nothing.
 */
package com.taobao.mtop.components.system.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.taobao.util.TaoLog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.mtop.components.util.TBResUtils;

public class ConnectErrorDialog implements Handler.Callback{

	public boolean isShowing() {
		return isShowing;
	}

	public void setShowing(boolean isShowing) {
		this.isShowing = isShowing;
	}

	private boolean isShowing = false;
	private boolean isTestShake = true;
	private Context context;

	private View vPopupWindow = null;

	Dialog mDialog;

	TaoCallback mListener;
	private Button mSetNetwork;
	private Button mCancel;
	private Button mRefresh;

	private TBShake mShake;
	private boolean canShakeSensor;
	private TextView warnTextView=null;
	private ImageView image;
	private Handler msgHandler;
	public ConnectErrorDialog(Context context, TaoCallback mListener) {

		this.mListener = mListener;

		this.msgHandler=new Handler(this);
		this.context = context;
		
		this.mShake=new TBShake(context,msgHandler);
		// The sensor check picks which image init puts in the dialog.
		this.canShakeSensor=this.mShake.getmShakeSensor().isCanSensor();
		init();

	}

	private void init() {

		LayoutInflater factory = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		vPopupWindow = factory.inflate(TBResUtils.getLayoutResId(context,
				"tbc_common_connecterror_layout"), null, true);
		//warning text
		warnTextView = (TextView) vPopupWindow
				.findViewById(TBResUtils.getIdResId(context, "errortext"));
		  image = (ImageView) vPopupWindow
				.findViewById(TBResUtils.getIdResId(context, "imageView"));
		 if(!this.canShakeSensor){
			  image.setImageResource(TBResUtils.getDrawableResId(context, "tbc_common_dialog_connectorerr_bg"));
		  }
		  else{
		  Bitmap bitmap_touxiangon= BitmapFactory.decodeResource(
				    this.context.getResources(),
				    TBResUtils.getDrawableResId(context, "tbc_common_dialog_ljcwbg"));
			
			// The decoded drawable is redrawn into a new RGB_565 bitmap of the same size and the
			// original is recycled, so only the copy stays in memory.
			Bitmap bitmap_display=Bitmap.createBitmap(bitmap_touxiangon.getWidth(), bitmap_touxiangon.getHeight(), Bitmap.Config.RGB_565);
			
			Canvas canvas=new Canvas(bitmap_display);
			canvas.drawBitmap(bitmap_touxiangon, 0, 0,null);
			
			
			bitmap_touxiangon.recycle();
			  
			image.setImageBitmap(bitmap_display);
		  }
		  
		
		

		mRefresh = (Button) vPopupWindow.findViewById(TBResUtils.getIdResId(
				context, "refresh"));
		mCancel = (Button) vPopupWindow.findViewById(TBResUtils.getIdResId(
				context, "cancel"));
		mSetNetwork = (Button) vPopupWindow.findViewById(TBResUtils
				.getIdResId(context, "set"));
		mDialog = new Dialog(context, TBResUtils.getStyleResId(context,
				"TBDialog"));
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				
				// Only the first back press closes the dialog; a repeated key event (repeat count
				// above 0) returns false and is not consumed.
				if (arg1 == KeyEvent.KEYCODE_BACK && arg2.getRepeatCount() == 0) {
					
					mDialog.dismiss();
					return true;
				}
				
				return false;
			}

		});
		// Every way of closing the dialog, including the back key, runs stop, so shake detection
		// ends and isShowing resets.
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			public void onDismiss(DialogInterface arg0) {
				
				stop();
			}

		});
		mCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Cancel reports onTimeout and refresh reports onSuccess; both close the dialog
				// afterwards.
				mListener.onTimeout();
				stop();
			}

		});

		mRefresh.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mListener.onSuccess();
				stop();
			}

		});
		mSetNetwork.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				ConnectErrorDialog.this.setNetWork();

			}

		});
		mDialog.setContentView(vPopupWindow);
	}

	final void setNetWork() {
		// The dialog stays open while the settings screen is shown.
		Intent mIntent = new Intent("android.settings.WIRELESS_SETTINGS");
		context.startActivity(mIntent);

	}

	
	@Override
	protected void finalize() {
		TaoLog.Loge("errDialog finalize", "errDialog finalize");
		try {
			super.finalize();
			
			vPopupWindow = null;
			if (mShake != null) {
				mShake.stop();
				mShake = null;
			}
			if (mDialog != null) {
				mDialog = null;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Code 1 arrives through msgHandler, the handler given to TBShake; any other code is left
		// unhandled by returning false.
		switch(msg.what){
		case 1:
			
			this.mListener.onFailure();
			this.stop();
			return true;
		default:
			return false;
		}
		
	}

	public boolean isTestShake() {
		return isTestShake;
	}

	/**
	 * After this call context and mListener are null and mDialog is null, so show and the button
	 * callbacks must not be used again.
	 */
	public void onDestroy() {
		this.stop();
		vPopupWindow = null;
		if (mShake != null) {
			mShake.stop();
			mShake.clearReference();
			mShake = null;
		}
		if (mDialog != null) {

			mDialog = null;
		}

		context = null;
		mListener = null;
	}

	public void onPause() {

		if (mShake != null) {
			mShake.stop();
		}

	}

	public void onResume() {

		// Shaking restarts only if the dialog is showing and shake testing is turned on.
		if (mShake != null && isShowing && isTestShake) {
			mShake.start();
		}
	}

	public void setTestShake(boolean isTestShake) {
		this.isTestShake = isTestShake;
	}

    public void setWarningMessage(String msg){
    	if(this.warnTextView==null){
    		
    	}else{
    		// A null message falls back to the "connecterrortool_neterror" string resource.
    		if(msg==null){
    			this.warnTextView.setText(TBResUtils.getStringResId(context, "connecterrortool_neterror"));
    		}
    		else{
    			this.warnTextView.setText(msg);
    		}
    	}
    }
	/**
	 * show connect error dialog
	 */
	public void show() {

		// The isShowing check keeps a second show call from reopening or restarting shake
		// detection; if mDialog.show throws, isShowing stays false and shaking is not started.
		if (mDialog != null && !isShowing) {
			try {
				mDialog.show();
				
				isShowing = true;

				if (isTestShake) {

					mShake.start();
				}
			} catch (java.lang.Exception e) {
				//if fail to show
			}

		}
	}

	/**
	 * stop shake detection and dismiss the dialog
	 */
	public void stop() {

		if (mShake != null) {
			mShake.stop();
		}
		if (mDialog != null) {
			// The flag is cleared before dismiss because dismissing fires the dismiss listener,
			// which calls stop again; that second pass only stops the shake and dismisses a dialog
			// already closing.
			isShowing = false;
			mDialog.dismiss();
		}
	}

}
