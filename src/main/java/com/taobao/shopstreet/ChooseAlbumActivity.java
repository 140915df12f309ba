/*
 * Lets the user pick one of their albums to add an item to. The list pages through the current
 * user's albums, and a tap on a row or its add button calls addToAlbum. Loading runs this activity
 * as the Runnable and replies with message 1, or 0 when offline. Adding runs an AlbumUpdateTask in
 * its own ThreadPage, and handleMessage treats message 12, with an ApiResult2 in msg.obj, as the
 * add result. Page 1 builds the adapter; later pages append to the same albums list.
 */
package com.taobao.shopstreet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.taobao.threadpool2.ThreadPage;
import android.taobao.util.NetWork;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.shopstreet.adapter.ChooseAlbumAdapter;
import com.taobao.shopstreet.connectorhelper.Album;
import com.taobao.shopstreet.connectorhelper.AlbumItemsResponse;
import com.taobao.shopstreet.connectorhelper.AlbumListRequest;
import com.taobao.shopstreet.connectorhelper.ApiResult2;
import com.taobao.shopstreet.c.Toaster;
import com.taobao.shopstreet.c.UserSession;

import java.util.ArrayList;

public class ChooseAlbumActivity extends Activity implements Handler.Callback,View.OnClickListener,AdapterView.OnItemClickListener,Runnable{   
    
    private ListView listView;
    private ChooseAlbumAdapter adapter;
    /**
     * Raw list of Album objects. Page 1's list replaces it, later pages extend it in place, and
     * both click paths index into it.
     */
    private ArrayList albums;
    private AlbumItemsResponse result;  
    private int currentPage;
    /**
     * Total pages from the last successful reply; it stays 0 until then, which also blocks footer
     * fetches.
     */
    private int pageCount; 
    private View footerView;    
    private ProgressDialog progressDialog;
    private ProgressDialog addProgressDialog;
    private boolean loading;
    
    private void initViews(){
        setContentView(R.layout.common_list);
        listView = (ListView)this.findViewById(R.id.listview_common_list);
        listView.setFadingEdgeLength(0);
        TextView tvTitle = (TextView)findViewById(R.id.title_common_list);
        tvTitle.setText(R.string.album_choose_to_add);
        
        Button buttonBack = (Button)findViewById(R.id.button_back_common_list);     
        buttonBack.setOnClickListener(this);
        
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_list, null);
        footerView.setOnClickListener(this);
        listView.addFooterView(footerView);
        footerView.setVisibility(View.INVISIBLE);    
                
        // Each id defaults to 0 when its extra is missing; the fields are package-visible.
        itemId = this.getIntent().getLongExtra("itemId", 0);
        fromItemId = this.getIntent().getLongExtra("fiid", 0);
        fromUserId = this.getIntent().getLongExtra("fuid", 0);
    }
    long itemId;
    long fromItemId;
    long fromUserId;
    /**
     * This dialog is kept apart from progressDialog, so dismissProgress never closes it; only
     * message 12 does.
     */
    private void addToAlbum(String albumId){    	
        addProgressDialog = new ProgressDialog(this);
        addProgressDialog.setMessage(this.getResources().getString(R.string.loading));
        addProgressDialog.show();        
        ThreadPage threadPage = new ThreadPage(1);
		threadPage.setAutoDestory(true);
        threadPage.execute(new AlbumUpdateTask(this,albumId),1);   
    }
    
    Handler handler;
    private void loadData(){
        currentPage = 1;
        // loading is set before the fetch is queued, so footer taps are ignored from the start.
        loading = true;
        // The handler is created before the thread runs, because run() posts its reply to it.
        handler = new Handler(this);
        showProgress();
        ThreadPage threadPage = new ThreadPage(1);
		threadPage.setAutoDestory(true);
        threadPage.execute(this,1); 
    }
    
    /**
     * Example: if page 1 reports totalPage 1, the footer is removed without being shown; with 4
     * pages it appears and is removed once page 4 has loaded.
     */
    private void updateFooter(){       
        if (currentPage == 1 && pageCount > 1) {  
            footerView.setVisibility(View.VISIBLE);
        }

        if (currentPage >= pageCount) {  
            listView.removeFooterView(footerView);
        }
    }    
    
    private void showProgress(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(this.getString(R.string.loading));
        progressDialog.show();
    }
    
    private void dismissProgress(){
        if(progressDialog!=null&&progressDialog.isShowing()){
            progressDialog.dismiss();
        }            
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs for every message, including 12; it closes only the load dialog, and the add dialog
        // is closed separately in case 12.
        dismissProgress();
        switch(msg.what){
            case 0:
                loading = false;
                // A failed first page keeps currentPage at 1; a failed later page steps back so
                // the next tap asks for it again.
                if (currentPage > 1) {
                    currentPage--;
                }
                Toaster.showToast(R.string.networkerr);
                break;
            case 1:
                loading = false;
                if(result!=null&&result.isSuccess()){
                    pageCount = result.totalPage;
                    // Example: page 1 replaces albums and builds the adapter over that list; page
                    // 2 then adds into the same list, so notifyDataSetChanged is enough.
                    if (currentPage > 1) {
                        albums.addAll(result.albums);
                        adapter.notifyDataSetChanged();
                    } else {
                        // The adapter and the item click listener are set only here, so rows
                        // cannot be tapped until page 1 succeeds.
                        albums = result.albums;
                        adapter = new ChooseAlbumAdapter(this,albums);
                        listView.setAdapter(adapter);
                        listView.setOnItemClickListener(this);
                    }
                     updateFooter();
                } else if (currentPage > 1) {
                    currentPage--;
                }
                break;//更新数据
            case 12:{
                if(addProgressDialog!=null){
                    addProgressDialog.dismiss();
                }
                ApiResult2 serviceResult = (ApiResult2)msg.obj;
                // A null result leaves the screen open with its dialog closed. A non-null one
                // finishes the screen and then toasts either success or the server's message.
                if(serviceResult!=null){                     
                    finish();
                    if(serviceResult.isSuccess()){
                        Toaster.showToast(R.string.add_to_album_success);
                    }
                    else{
                        Toaster.showToast(serviceResult.getMsg());                           
                    }                        
                }
            }
            break;
        }
        return true;
    }

    public void onClick(View view) {
        switch(view.getId()){
            case R.id.button_back_common_list:
                finish();
                break;
            case R.id.footer_list:{
                // Besides the loading flag, currentPage < pageCount stops taps past the last page
                // or before any page has loaded.
                if (!loading && currentPage < pageCount) {
                    loading = true;
                    currentPage++;
                    ThreadPage threadPage = new ThreadPage(1);
					threadPage.setAutoDestory(true);
                    threadPage.execute(this,1); 
                }
            }                    
            break;
            case R.id.item_choose_album_addbtn:
            {
                // The tag must be the row position as an Integer; it indexes albums directly.
                int i = (Integer)view.getTag();
               addToAlbum(((Album)albums.get(i)).albumId);
            }
            break;
            
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        // The adapter exists only after a first successful page, so it may still be null here.
        if (adapter != null) {
            adapter.recycleImageLoaders();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position,long id) {
       // A row tap does the same as that row's add button.
       addToAlbum(((Album)albums.get(position)).albumId);            
    }
    
    @Override
    public void run() {
        if(NetWork.isNetworkAvailable(this)){
            AlbumListRequest request = new AlbumListRequest();
            // Type "2" and the current user id select the albums; the page is currentPage, which
            // onClick raises before a footer fetch.
            request.setType(Integer.toString(2));
            request.setPage(currentPage);
            request.setUid(UserSession.getUserId());
            ApiClient apiClient = new ApiClient(ShopStreetApp.instance,null,request);
            result = (AlbumItemsResponse) apiClient.send(null);
            handler.sendEmptyMessage(1);
        }
        else {
        	// The offline reply is message 0, which handleMessage turns into a network error
        	// toast.
        	handler.sendEmptyMessage(0);
        }
    }

}
