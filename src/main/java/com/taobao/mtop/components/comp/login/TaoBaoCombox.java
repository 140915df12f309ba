/*
 * Turns an activity's user-name field and drop-down button into a combo box backed by stored user
 * records. createChildControls must run first, because it takes the activity from the session,
 * finds the views by resource name, builds the choice dialog and calls loadData. loadData fills
 * both the dialog items and the auto-complete adapter from one name list. AddUserName stores a new
 * name and appends it, or refreshes the load time of a known one. Picking a dialog item copies the
 * name into the field, reloads the data, fires the optional finish listener and closes the dialog.
 */
package com.taobao.mtop.components.comp.login;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.taobao.mtop.components.security.TBSessionData;
import com.taobao.mtop.components.system.data.UserInfoData;
import com.taobao.mtop.components.system.domain.UserInfoDO;
import com.taobao.mtop.components.system.util.TBDialog;
import com.taobao.mtop.components.util.TBResUtils;

import java.util.ArrayList;
import java.util.List;

public class TaoBaoCombox extends FrameLayout {
	private Activity activity;
	public TaoBaoCombox(Context context) {
		super(context);
	}
	public TaoBaoCombox(Context context,  AttributeSet attrs) {
		super(context, attrs);
	}
	private TBSessionData session;
	private ImageButton comboBoxBtn = null;
	AutoCompleteTextView comboBoxEdit = null;
	TBDialog mChoiceDialog = null;
	private DataPickerCLer dpClickListener;
	private ArrayAdapter usernameAdapter;
	List usernameList;
	private List userinfoList;
	private UserInfoData userinfo;
	/**
	 * Each call replaces usernameList, the adapter and the dialog items, keeping names in the
	 * order returned by getAll, so a dialog position indexes usernameList directly.
	 */
	final void loadData(){
        userinfo=new UserInfoData(session);
        userinfoList=userinfo.getAll();
        this.usernameList=new ArrayList<String>();
        final int size=userinfoList.size();
        String uns[]=new String[size];
        for(int i=0;i<size;i++){
       	     UserInfoDO ud=(UserInfoDO)userinfoList.get(i);
       	     uns[i]=ud.userName;
             usernameList.add(ud.userName) ;
        }
        mChoiceDialog.setItems(uns, dpClickListener);
        usernameAdapter = new ArrayAdapter(activity,android.R.layout.simple_dropdown_item_1line, usernameList);
        comboBoxEdit.setAdapter(usernameAdapter);
	}
	
	/**
	 * The search is a linear, case-sensitive compareTo scan, and i ends equal to size only when no
	 * name matches; loadData must have run first.
	 */
	public void AddUserName(String un){
		 int i=0;final int size=usernameList.size();
		 for(i=0;i<size;i++){
			 if (((String)usernameList.get(i)).compareTo(un)==0) break;
		 }
		 if (i==size){
		     UserInfoDO user=new UserInfoDO();
		     user.userName=un;
		     long r=userinfo.addUserInfo(user);
		     // The returned id is narrowed to int, and a negative value leaves the list and dialog
		     // unchanged.
		     if ((int) r>=0){
		     usernameList.add(un);
		     this.usernameAdapter.notifyDataSetChanged();
		     // The dialog receives the full list, including the new name.
		     String uns[]=(String[])usernameList.toArray(new String[usernameList.size()]);
             mChoiceDialog.setItems(uns, dpClickListener);
		     }
          }else{
        	  // A name already in the list is not added again; only its stored load time is
        	  // updated.
        	  userinfo.updateLoadTime(un);
          }
	}

	public void createChildControls(TBSessionData session ) {
		 this.session=session;
		 // The session context must be an Activity, since views are looked up on it.
		 this.activity=(Activity)session.getContext();
		 mChoiceDialog = new TBDialog(activity);
		 mChoiceDialog.setTitle(TBResUtils.getResString(activity, "username_sler"));
        comboBoxBtn =(ImageButton) activity.findViewById(TBResUtils.getIdResId(activity, "btn_username"));
        comboBoxEdit = (AutoCompleteTextView)activity.findViewById(TBResUtils.getIdResId(activity, "edit_username"));
        dpClickListener = new DataPickerCLer(this);
        comboBoxBtn.setOnClickListener(new BoxBtnClickListener(this));
        // With a threshold of 1, suggestions appear after the first typed character.
        comboBoxEdit.setThreshold(1);
        comboBoxEdit.setDropDownAnchor(TBResUtils.getIdResId(activity, "anchor"));
        loadData();
        // With no stored names the button is hidden, and its click handler also returns early on
        // an empty list.
        if(usernameList.size()==0){
        		comboBoxBtn.setVisibility(View.INVISIBLE);   	
        }
	}
    public String getFirstUserName(){
   	  // Returns an empty string rather than null when no names are loaded.
   	  return(usernameList!=null && usernameList.size()>0)?(String) usernameList.get(0):"";
    }
	public String getText(){
	  return comboBoxEdit.getText().toString();
	}
	
	public int getUserNameCount(){
		  return (usernameList!=null)?usernameList.size():0;
	}
	OnFinishListener onFinishSellect;
	public void setOnFinishSellect(OnFinishListener onFinishSellect) {
		this.onFinishSellect = onFinishSellect;
	}
	public void setText(String text) {
		comboBoxEdit.setText(text);
		 // Moves the cursor to the end of the new text, and a null text skips this step.
		 if( text!=null){
			 comboBoxEdit.setSelection(text.length());
		  }
	}

	static class BoxBtnClickListener implements View.OnClickListener {
	    final TaoBaoCombox owner;  
	    BoxBtnClickListener(TaoBaoCombox owner){
	    	this.owner=owner;
	    }
		public void onClick(View v) {	
			   if(owner.usernameList.size()==0) return;
			   // The check keeps an already visible dialog from being shown again.
			   if(!owner.mChoiceDialog.isShowing() ){
				   owner.mChoiceDialog.show();
	    	   }
		}
	}

	static class DataPickerCLer implements AdapterView.OnItemClickListener{
		
		final TaoBaoCombox owner;
		DataPickerCLer(TaoBaoCombox owner){
		     this.owner=owner;
		}
		public void onItemClick(AdapterView parent, View v, int position, long id) {
			// The position matches usernameList because the dialog items were built from it in the
			// same order.
			owner.setText((String)owner.usernameList.get(position));
			ArrayAdapter adapter=(ArrayAdapter)owner.comboBoxEdit.getAdapter();
			owner.comboBoxEdit.setAdapter(null); 
			// The reload installs a fresh adapter and rebuilds the dialog items from storage.
			owner.loadData();
			if(owner.onFinishSellect!=null){
				owner.onFinishSellect.onFinish();
			}
			// The dialog is closed only after the finish listener has run.
			owner.mChoiceDialog.dismiss();		
		}
		
	}

}
