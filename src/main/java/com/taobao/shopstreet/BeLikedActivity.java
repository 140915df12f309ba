/*
 * Lists, page by page, the type 14 messages fetched with a session id, and a footer view loads the
 * next page on tap. loadData resets to page 1, creates the handler and adapter, and hands this
 * Runnable to a ThreadPage. run() builds a MessageRequest for currentPage, stores the
 * MessageResult in the result field, and sends message 1, or 0 when offline. handleMessage appends
 * successful pages, updates the paging counts and footer, and steps currentPage back after a
 * failed later page. The loading flag blocks footer taps while a request is in flight.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.shopstreet.adapter.BeLikedAdapter;
import com.taobao.shopstreet.connectorhelper.ItemHolder;
import com.taobao.shopstreet.connectorhelper.MessageRequest;
import com.taobao.shopstreet.connectorhelper.MessageResult;
import com.taobao.shopstreet.c.Toaster;
import com.taobao.statistic.x;

public class BeLikedActivity extends Activity implements Handler.Callback,View.OnClickListener,Runnable{  
    
    private ListView listView;    
    private BeLikedAdapter adapter;
    private Handler handler;
    private MessageResult result;    
    private ProgressDialog progressDialog; 
    /**
     * This is the 1-based page last asked for. A footer tap raises it before fetching, and
     * handleMessage lowers it again if that fetch fails.
     */
    private int currentPage;
    private int totalCount;
    /**
     * Total pages from the last successful reply; it stays 0 until the first page arrives.
     */
    private int pageCount;       
    
    private View footerView;
    /**
     * Set when a fetch is queued and cleared when handleMessage handles any reply; onClick ignores
     * footer taps while it is set.
     */
    private boolean loading;
 
    private void initViews(){
        setContentView(R.layout.common_list);
        listView = (ListView)this.findViewById(R.id.listview_common_list);
        // A zero cache color hint keeps the list background visible while scrolling.
        listView.setCacheColorHint(0);
        listView.setFadingEdgeLength(0);
        TextView tvTitle = (TextView)findViewById(R.id.title_common_list);        
        tvTitle.setText(R.string.personal_love_me);
        
        // The footer is added hidden; updateFooter shows it only once page 1 reports more than one
        // page.
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_list, null);
        footerView.setOnClickListener(this);
        listView.addFooterView(footerView);
        footerView.setVisibility(View.INVISIBLE);
        
        Button backButton = (Button)findViewById(R.id.button_back_common_list);
        backButton.setOnClickListener(this);
    }
    
    private void loadData(){         
        currentPage = 1;  
        // The handler must be assigned before run() starts, since run() posts its reply to it.
        handler = new Handler(this);
        adapter = new BeLikedAdapter(this); 
        listView.setAdapter(adapter);        
        ThreadPage threadPage = new ThreadPage(1);
		threadPage.setAutoDestory(true);
        threadPage.execute(this,1);  
        loading = true;
        showProgress();
    }    
    
    /**
     * Example: with pageCount 3, page 1 makes the footer visible, and after page 3 arrives 3 >= 3
     * removes it for good. With a single page the footer is removed at once without ever being
     * shown.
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
        switch(msg.what){
        case 0:
            dismissProgress();
            // Page 1 is never decremented, so a failed first load leaves currentPage at 1.
            if (currentPage > 1) {
                currentPage--;
            }
            Toaster.showToast(this.getString(R.string.networkerr));
            break;
        case 1:{                   
            dismissProgress(); 
            if(result!=null&&result.isSuccess()){                
                // currentPage is taken from the server reply, not kept from the request.
                currentPage = result.currentPage;
                totalCount = result.totalNum;
                pageCount = result.totalPage;   
                adapter.addItems(result.messages);
                updateFooter();
                adapter.notifyDataSetChanged();            
            } else if (currentPage > 1) {
                // a failed footer load: the next tap asks for the same page again
                currentPage--;
            }
        }   
        break; 
        }
        // Cleared after every message, including unknown ones, so the footer can be tapped again.
        loading = false;
        return true;
    }
    
    @Override
    public void onClick(View view) {
        switch(view.getId()){
        case R.id.button_back_common_list:
            finish();
            break;
        case R.id.footer_list:{
            // A tap during a fetch is dropped, not queued.
            if (loading) {
                break;
            }
            loading = true;
            // Raised before run() reads it, so the request asks for the next page; no bound is
            // checked here, because the footer is removed after the last page.
            currentPage++;
            ThreadPage threadPage = new ThreadPage(1);
    		threadPage.setAutoDestory(true);
            threadPage.execute(this,1); 
        }                    
        break;
        case R.id.image_item_be_liked:{
            // The tag must hold the adapter position as an Integer, or the cast fails.
            int i = (Integer)view.getTag();             
            ItemHolder h = (ItemHolder)adapter.getItem(i);
            // An item with stats opens the item detail; otherwise one with an owner opens its
            // album; with neither, the tap does nothing.
            if(h.stats!=null){
                Intent intent = new Intent();
                intent.setClass(this, FrontItemDetailActivity.class);
                intent.putExtra("iid", h.stats.infoId);
                intent.putExtra("uid", h.stats.userId);
                this.startActivity(intent);
            }
            else if(h.owner!=null){
                Intent intent = new Intent();
                intent.setClass(this, AlbumDetailActivity.class);
                intent.putExtra("aid", h.owner.albumId);
                intent.putExtra("uid", h.owner.userId);
                this.startActivity(intent);
            }
        }
        break; 
        case R.id.name_item_be_liked:{
            int i = (Integer)view.getTag();             
            ItemHolder h = (ItemHolder)adapter.getItem(i);
            Intent intent = new Intent();
            intent.setClass(this, UserPersonalActivity.class);
            // The holder's title is what goes out as the "userId" extra.
            intent.putExtra("userId", h.title);
            this.startActivity(intent);
        }
        break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		x.a(BeLikedActivity.class.getName(), "被喜欢的");
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        // Frees the adapter's image loaders before the activity is torn down.
        adapter.recycleImageLoaders();
		x.c(BeLikedActivity.class.getName());
        super.onDestroy();
    }
    
    @Override
	protected void onPause() {
		x.b(BeLikedActivity.class.getName());
		super.onPause();
	}
    
	@Override
	protected void onResume() {
		x.a(BeLikedActivity.class.getName());
		super.onResume();
	}
    
    
    public void run() {
        if(NetWork.isNetworkAvailable(this)){
            MessageRequest request = new MessageRequest();
            request.setPage(currentPage);
            // The request is fixed at type 14 with the flag on and a session id required; only the
            // page changes between calls.
            request.setType(14);
            request.setFlag(true);
            request.setSidRequired(true);
            ApiClient apiClient = new ApiClient(ShopStreetApp.instance,null,request);
            result = (MessageResult)apiClient.send(null);  
            handler.sendEmptyMessage(1);
        }
        else{
            handler.sendEmptyMessage(0);
        } 
    }
}
