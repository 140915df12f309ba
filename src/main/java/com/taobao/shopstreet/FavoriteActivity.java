/*
 * Shows a user's favorites in two tabs, items and albums, which share one FrameLayout and one hint
 * text. onCreate reads "uid", "num_loves" and "title_text" from the intent. When num_loves is
 * positive, it adds an ItemList (visible) and an AlbumList (invisible), and both start loading
 * with the handler as their callback. The lists report their totals as messages 1001 and 1002,
 * with the count in arg1. handleMessage relabels the tabs and removes an empty list from the
 * container, setting its field to null. Tab clicks then toggle visibility and treat a null list
 * the same as an empty count, showing the hint.
 */
package com.taobao.shopstreet;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.taobao.shopstreet.widget.AlbumList;
import com.taobao.shopstreet.widget.ItemList;
import com.taobao.statistic.StatLog;

/**
 * 我的收藏页，分别有收藏宝贝列表，收藏专辑列表。 
 * 
 */
public class FavoriteActivity extends Activity implements Handler.Callback, View.OnClickListener {

    private TextView titleView;
    private Button backButton;
    private Button itemTab;
    private Button albumTab;
    private FrameLayout container;
    private TextView hintView;

    private ItemList itemList;
    private AlbumList albumList;

    private String userId;
    /**
     * 用户爱的相关内容数量和
     */
    private int numLoves;
    /**
     * Both counts stay 0 until the matching list reports, so tapping a tab before then shows the
     * hint.
     */
    private int loveItemCount;
    private int loveAlbumCount;

    private Handler handler;

    /**
     * Either message sets the hint's visibility whichever tab is selected, so the later of the two
     * reports decides whether the hint is shown.
     */
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case 1001:
            loveItemCount = msg.arg1;
            itemTab.setText(getString(R.string.love_item) + "(" + loveItemCount + ")");
            // Example: arg1 of 0 labels the tab "(0)", removes the list and sets itemList to null.
            // A later 1001 with a positive count still finds itemList null and shows the hint.
            if (loveItemCount <= 0 || itemList == null) {
                // 如果没有收藏宝贝的话，直接把ItemList这个view移除
                if (itemList != null) {
                    container.removeView(itemList);
                    itemList = null;
                }
                hintView.setVisibility(View.VISIBLE);
            } else {
                hintView.setVisibility(View.GONE);
            }
            break;
        case 1002:
            loveAlbumCount = msg.arg1;
            albumTab.setText(getString(R.string.love_album) + "(" + loveAlbumCount + ")");
            // 如果没有收藏专辑的话，直接把AlbumList这个view移除
            if (loveAlbumCount <= 0 || albumList == null) {
                if (albumList != null) {
                    container.removeView(albumList);
                    albumList = null;
                }
                hintView.setVisibility(View.VISIBLE);
            } else {
                hintView.setVisibility(View.GONE);

            }
            break;
        default:
            break;
        }
        return true;
    }

    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.favorite_page_backbutton:
            finish();
            break;
        case R.id.favorite_page_item:
            itemTab.setBackgroundResource(R.drawable.tab_bg_selected);
            albumTab.setBackgroundResource(R.drawable.button_bg);
            if (albumList != null) {
                albumList.setVisibility(View.GONE);
            }
            // The hint text is only set here and in the album branch, so it matches the tab last
            // clicked. The item list is not hidden before the first tab click.
            if (loveItemCount <= 0 || itemList == null) {
                hintView.setText(R.string.hint_no_items_here);
                hintView.setVisibility(View.VISIBLE);
            } else {
                itemList.setVisibility(View.VISIBLE);
                hintView.setVisibility(View.GONE);
            }
            break;
        case R.id.favorite_page_album:
            albumTab.setBackgroundResource(R.drawable.tab_bg_selected);
            itemTab.setBackgroundResource(R.drawable.button_bg);
            if (itemList != null) {
                itemList.setVisibility(View.GONE);
            }
            if (loveAlbumCount <= 0 || albumList == null) {
                hintView.setText(R.string.hint_no_albums_here);
                hintView.setVisibility(View.VISIBLE);
            } else {
                albumList.setVisibility(View.VISIBLE);
                hintView.setVisibility(View.GONE);
            }
            break;
        default:
            break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatLog.logValue(FavoriteActivity.class.getName(), "我喜欢的");

        setContentView(R.layout.favorite_page);
        titleView = (TextView) findViewById(R.id.favorite_page_title);
        backButton = (Button) findViewById(R.id.favorite_page_backbutton);
        itemTab = (Button) findViewById(R.id.favorite_page_item);
        albumTab = (Button) findViewById(R.id.favorite_page_album);
        container = (FrameLayout) findViewById(R.id.favorite_page_frame);
        hintView = (TextView) findViewById(R.id.favorite_page_hint);
        itemTab.setBackgroundResource(R.drawable.tab_bg_selected);

        backButton.setOnClickListener(this);
        itemTab.setOnClickListener(this);
        albumTab.setOnClickListener(this);

        // 用作列表的回调handler
        handler = new Handler(this);

        userId = getIntent().getStringExtra("uid");
        numLoves = getIntent().getIntExtra("num_loves", 0);
        titleView.setText(getIntent().getStringExtra("title_text"));

        // The two lists use the same params object and are stacked in the FrameLayout; visibility
        // decides which one is seen.
        if (numLoves > 0) {
            itemList = new ItemList(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT);
            itemList.setLayoutParams(params);
            itemList.setMode(PullToRefreshBase.Mode.BOTH);
            itemList.setCallbackHandler(handler);
            // Items load by tag and albums by user id, both keyed on the same uid.
            itemList.loadByTag(userId);
            container.addView(itemList);

            albumList = new AlbumList(this);
            albumList.setLayoutParams(params);
            albumList.setMode(PullToRefreshBase.Mode.BOTH);
            albumList.setCallbackHandler(handler);
            albumList.loadByUserId(userId);
            container.addView(albumList);
            // INVISIBLE keeps the album list laid out but hidden until the album tab is chosen.
            albumList.setVisibility(View.INVISIBLE);
        } else {
            // With no loves, no lists are built, so both fields stay null and every tab click
            // falls to the hint branch.
            loveItemCount = 0;
            loveAlbumCount = 0;
            itemTab.setText(getString(R.string.love_item) + "(" + loveItemCount + ")");
            albumTab.setText(getString(R.string.love_album) + "(" + loveAlbumCount + ")");
            hintView.setVisibility(View.VISIBLE);
        }

    }

    protected void onDestroy() {
        StatLog.destroyPage(FavoriteActivity.class.getName());

        super.onDestroy();
    }

    protected void onPause() {
        StatLog.endPage(FavoriteActivity.class.getName());

        super.onPause();
    }

    protected void onResume() {
        StatLog.logMessage(FavoriteActivity.class.getName());

        super.onResume();
    }
}
