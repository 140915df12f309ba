/*
 * Shows one activity whose id comes in the launching Intent's "id" extra. onCreate binds the
 * views, creates the handler and calls loadActivityInfo, which opens a progress dialog and hands
 * this Runnable to a ThreadPage. run() checks the network, fetches an ActivityInfo into the
 * activityInfo field through ApiClient, and sends message 1, or 99 when offline. handleMessage
 * closes the dialog and then fills the title and the ActivityView, or shows a network error toast.
 * The handler must exist before loadActivityInfo starts run(), because run() posts to it.
 */
package com.taobao.shopstreet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.taobao.threadpool2.ThreadPage;
import android.taobao.util.NetWork;
import android.taobao.util.SafeHandler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taobao.shopstreet.connectorhelper.ActivityInfo;
import com.taobao.shopstreet.connectorhelper.ActivityInfoRequest;
import com.taobao.shopstreet.c.Toaster;
import com.taobao.shopstreet.widget.ActivityView;

public class ActivityActivity extends Activity implements Handler.Callback,View.OnClickListener,Runnable{
     private Button backButton;
     private TextView titleText;
     private ActivityView activityView;  
     private Handler handler;   
     private ActivityInfo activityInfo;    
     private ProgressDialog progressDialog;
     private String id;

     /**
      * The dialog is kept in progressDialog so that handleMessage can dismiss it whichever message
      * arrives.
      */
     private void loadActivityInfo(){
          progressDialog = new ProgressDialog(this);
          progressDialog.setMessage(getResources().getString(R.string.loading));
          progressDialog.show();
          ThreadPage threadPage = new ThreadPage(1);
          threadPage.execute(this,1);
          threadPage.setAutoDestory(true);
     }

     @Override
     public boolean handleMessage(Message msg) {
          progressDialog.dismiss();
          switch(msg.what){
               case 1:{
                    if(activityInfo!=null&&activityInfo.isSuccess()){
                             titleText.setText(activityInfo.name);
                             activityView.setActivityInfo(activityInfo);                                                  
                         }    
               }
               break;
               case 99:
                    Toaster.showToast(R.string.networkerr);
                    break;               
          }
          return false;
     }

     @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
          // Only request code 13 with RESULT_OK is acted on: it resumes posting the comment
          // through the ActivityView.
          if(resultCode==RESULT_OK){
          switch(requestCode){    
               case 13:
                    activityView.submitComment();     
                    break;
          }
          }
     }

     @Override
     public void onClick(View view) {
          switch(view.getId()){
               case R.id.activity_backbutton:{
                    finish();                        
               }   
               break;
          }
     }

     @Override
     protected void onCreate(Bundle savedInstanceState) {        
          super.onCreate(savedInstanceState);
          setContentView(R.layout.activity);
          backButton = (Button)this.findViewById(R.id.activity_backbutton);
          titleText = (TextView)this.findViewById(R.id.activity_titletv);
          activityView = (ActivityView)this.findViewById(R.id.activity_activity_view);
          backButton.setOnClickListener(this);
          handler = new SafeHandler(this);         
          // getStringExtra gives null when the extra is missing, and run() passes the value to
          // ActivityInfoRequest as it is.
          id = getIntent().getStringExtra("id");
          loadActivityInfo();
     }
     
     
     
     @Override
     protected void onDestroy() {
          activityView.releaseImages();
          super.onDestroy();
     }

     @Override
     public void run() {
          // When offline the request is skipped, and message 99 leaves activityInfo as it was.
          if(NetWork.isNetworkAvailable(this)){
               ApiClient apiClient = new ApiClient(ShopStreetApp.instance,null,null);
               ActivityInfoRequest helper = new ActivityInfoRequest(id);
               apiClient.setHelper(helper);               
               // The cast assumes send returns an ActivityInfo for this helper; handleMessage
               // reads the field after message 1.
               activityInfo = (ActivityInfo)apiClient.send(null);
               handler.sendEmptyMessage(1);
          }
          else{               
               handler.sendEmptyMessage(99);
          }
     }

}
