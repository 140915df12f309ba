/*
 * Shows item details as swipeable pages, each a pull-up list whose header is a DetailItemView and
 * whose rows are that item's comments. run() does the loading on a worker thread, through
 * PagedListCache entries in mode 0 or one item in mode 1, and the results come back to
 * handleMessage on the UI thread. Message 1 builds the first pages, 2 adds or recycles a neighbour
 * page, 10 handles a love reply, 13 a comment reply, 14 a delete reply, and 99 means no network.
 * Index i of pageViews always holds the list whose header is detailFragments index i, and
 * currentPage with currentDetail name the page on screen. Actions that need a login start
 * LoginActivity with a request code, and onActivityResult picks the same action up again.
 */
package com.taobao.shopstreet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.taobao.connector.ApiRequest;
import android.taobao.threadpool2.ThreadPage;
import android.taobao.util.NetWork;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taobao.shopstreet.adapter.CommentsAdapter;
import com.taobao.shopstreet.adapter.ViewPagerAdapter;
import com.taobao.shopstreet.c.Prefs;
import com.taobao.shopstreet.c.Toaster;
import com.taobao.shopstreet.c.UserSession;
import com.taobao.shopstreet.connectorhelper.ApiResult2;
import com.taobao.shopstreet.connectorhelper.CommentItem;
import com.taobao.shopstreet.connectorhelper.CommentRequest;
import com.taobao.shopstreet.connectorhelper.DeleteInfoConnectorHelper;
import com.taobao.shopstreet.connectorhelper.ItemDetailRequest;
import com.taobao.shopstreet.connectorhelper.ItemDetailResponse;
import com.taobao.shopstreet.connectorhelper.LoveActionRequest;
import com.taobao.shopstreet.connectorhelper.LoveActionResult;
import com.taobao.shopstreet.connectorhelper.TagItem;
import com.taobao.shopstreet.model.AssembleDetailRequest;
import com.taobao.shopstreet.util.BitmapUtil;
import com.taobao.shopstreet.widget.CustomRelativeLayout;
import com.taobao.shopstreet.widget.DetailItemView;
import com.taobao.shopstreet.widget.DetailPager;
import com.taobao.shopstreet.widget.ShareDialog;
import com.taobao.shopstreet.widget.ShopDialog;
import com.taobao.shopstreet.widget.SoftInputListener;
import com.taobao.shopstreet.wxapi.WXEntryActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.x;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the swipeable detail pages. In mode 0 it pages through a PagedListCache and keeps at
 * most three pages (previous, current, next) in a ring. In mode 1 it shows the single item named
 * by the intent extras "iid", "uid" and "isAssemble". Network loads run on a ThreadPage worker,
 * and results reach the UI thread through uiHandler, keyed by message.what.
 */
public class ItemDetailV2Activity extends Activity implements Handler.Callback,
        View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>,
        SoftInputListener, Runnable {
    /**
     * Read from the "mode" extra, default 0. run() loads only for 0 or 1, so any other value loads
     * nothing and leaves the loading dialog up.
     */
    private int mode;
    /**
     * itemId, userId and isAssemble are set only in mode 1, from the intent in onCreate, and only
     * loadItemDetailFromApi reads them.
     */
    private String itemId;
    private String userId;
    private boolean isAssemble;

    /**
     * Created in onCreate from the wx_share_appId string and used only by the WeChat entry of the
     * share dialog.
     */
    private IWXAPI wxApi;

    /**
     * Its page listener and, in mode 0, its touch listener are both set in onCreate; message 1 and
     * message 2 reset its adapter.
     */
    private DetailPager detailPager;

    /**
     * views used to display listview
     */
    List pageViews;
    /**
     * detail views shown as the list headers
     */
    List detailFragments;

    /**
     * 监听键盘状态的
     */
    private CustomRelativeLayout rootLayout;
    /**
     * title bar
     */
    private Button backButton, commentButton, shareButton, editButton;
    /**
     * Package-visible because DetailPageChangeListener, a static nested class, sets loveButton's
     * background and editLayout's visibility on every settled swipe.
     */
    Button loveButton, shopButton;
    View editLayout;
    /**
     * Made visible by showCommentInput and hidden again only in onSoftInputHidden, once rootLayout
     * reports that the keyboard closed.
     */
    private View commentBar;
    /**
     * CommentTask reads its text on the worker thread, and onItemClick sets its hint to the nick
     * being replied to.
     */
    EditText commentEditText;
    /**
     * onClick turns it off and back on within the same tap, around the empty-input check.
     */
    private Button commitButton;

    /**
     * dialog to display share itmes
     */
    private ShareDialog shareDialog;
    /**
     * 界面所需的关键数据
     */
    ItemDetailResponse currentDetail;
    /**
     * Filled from loader.peekPrevious() on the first load, and added as the first page, left of the
     * current one.
     */
    private ItemDetailResponse nextDetail;
    /**
     * Filled from loader.peekNext() on the first load, and added as the last page, right of the
     * current one.
     */
    private ItemDetailResponse cachedDetail;
    /**
     * 在无限切换时作刷新之用
     */
    private ItemDetailResponse refreshedDetail;

    /**
     * adapter to manage items
     */
    private ViewPagerAdapter pagerAdapter;
    /**
     * used to communicate with remote service
     */
    private ApiClient apiClient;

    /**
     * used to send messages
     */
    Handler uiHandler;
    /**
     * Built in onCreate around a LoaderCallback and handed to loader.loadNextPage, so the loader's
     * answers go there and not to handleMessage.
     */
    private Handler loaderHandler;

    /**
     * used to submit background tasks
     */
    private ThreadPage threadPage;
    /**
     * used to show waiting progress
     */
    private ProgressDialog progressDialog;

    /**
     * Set only in mode 0 and null in mode 1. PagerTouchListener is installed only in mode 0, so it
     * can call the loader without a null check.
     */
    PagedListCache loader;
    /**
     * the index of current page
     */
    int currentPage = 1;
    /**
     * 是否已向loader发起加载请求
     */
    private boolean loadPending = false;
    /**
     * startPage and startIndex come from the "page" and "index" extras, default 1, go to
     * loader.setPosition, and are read again in message 1. A value above 1 in either one moves the
     * pager to item 1, past the page built from peekPrevious.
     */
    private int startPage;
    private int startIndex;
    /**
     * 软键盘是否弹出
     */
    private boolean loadingFlag = false;

    /**
     * 是否是刷新<b>newest</b>
     */
    boolean useNewestLoader = true;
    /**
     * 需要刷新的页面位置
     */
    int slotIndex;
    /**
     * Becomes true once the first three-page pass finishes. Later loadFromLoader calls then fetch
     * one neighbour at a time, and LoaderCallback stops restarting the first pass.
     */
    boolean isLoaded = false;
    boolean loadedFromLoader;
    /**
     * 单条回复的ID
     */
    long replyToId = -1;

    /**
     * 在线程池中执行数据加载
     */
    final synchronized void startLoading() {
        // Created on the first call and kept, so later loads from onCreate, LoaderCallback and
        // DetailPageChangeListener go to the same ThreadPage.
        if (threadPage == null) {
            threadPage = new ThreadPage(1);
        }
        // The activity is the Runnable, so run() is what executes and picks the mode-specific
        // loader.
        threadPage.execute(this, 1);
        threadPage.setAutoDestory(true);
    }

    /**
     * Must run after the findViewById lookups in onCreate. Registering as the soft-input listener
     * is what keeps loadingFlag in step with the keyboard.
     */
    private void bindClickListeners() {
        rootLayout.setSoftInputListener(this);
        backButton.setOnClickListener(this);
        loveButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        shopButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
    }

    /**
     * Mode 1 path. It runs on the worker thread and blocks on send, then posts message 1. A
     * null response leaves currentDetail null, so message 1 builds no page for it.
     */
    private void loadItemDetailFromApi() {
        // An assemble item uses AssembleDetailRequest with JSON return, and any other item uses
        // ItemDetailRequest. The loader path fills the last two constructor arguments from an
        // entry's albumId and feedId; here they are 0.
        if (isAssemble) {
            AssembleDetailRequest request = new AssembleDetailRequest();
            request.setUserId(userId);
            request.setItemId(itemId);
            request.setReturnJson(true);
            apiClient.setHelper(request);

        } else {
            ItemDetailRequest request = new ItemDetailRequest(itemId, userId,
                    0, 0);
            request.setSidRequired(true);
            apiClient.setHelper(request);
        }
        // apiClient is shared by every load in this activity, so setHelper has to come directly
        // before its send. LoveTask, CommentTask and the delete task build their own ApiClient
        // instead.
        Object response = apiClient.send((byte[]) null);
        currentDetail = (ItemDetailResponse) response;
        // Message 1 is sent even when the response is null, so the dialog is dismissed and the
        // pager gets an adapter with no page.
        uiHandler.sendEmptyMessage(1);
    }

    /**
     * 从loader拉取数据
     */
    private void loadFromLoader() {
        if (!isLoaded) {
            // peekNext supplies the page to the right of the current one, stored in cachedDetail.
            TagItem cacheEntry = loader.peekNext();
            if (cacheEntry != null) {
                ItemDetailRequest request = new ItemDetailRequest(
                        cacheEntry.subtitle, cacheEntry.title, cacheEntry.albumId,
                        cacheEntry.feedId);
                request.setSidRequired(true);
                apiClient.setHelper(request);
                Object response = apiClient.send((byte[]) null);
                cachedDetail = (ItemDetailResponse) response;
                // A next entry exists, so any loadNextPage request issued earlier has been
                // answered and another may be made.
                loadPending = false;
            } else {
                // No next entry and no request outstanding: request more and return early. Current
                // and previous are not loaded yet, so the first load finishes on a later pass once
                // loadNextPage answers through loaderHandler. If a request is already pending, the
                // pass goes on without a right-hand page.
                if (!loadPending) {
                    loader.loadNextPage(loaderHandler);
                    loadPending = true;
                    return;
                }
            }
            // The current entry is fetched after the right-hand one and before the left-hand one.
            // Each send reuses apiClient, so the three requests run one after another on this
            // thread.
            TagItem currentEntry = loader.getCurrent();
            if (currentEntry != null) {
                ItemDetailRequest request = new ItemDetailRequest(
                        currentEntry.subtitle, currentEntry.title, currentEntry.albumId,
                        currentEntry.feedId);
                request.setSidRequired(true);
                apiClient.setHelper(request);
                Object response = apiClient.send((byte[]) null);
                currentDetail = (ItemDetailResponse) response;
            }
            // The page to the left goes into nextDetail, which message 1 adds first so that it
            // sits at pager index 0.
            TagItem nextEntry = loader.peekPrevious();
            if (nextEntry != null) {
                ItemDetailRequest request = new ItemDetailRequest(
                        nextEntry.subtitle, nextEntry.title, nextEntry.albumId,
                        nextEntry.feedId);
                request.setSidRequired(true);
                apiClient.setHelper(request);
                Object response = apiClient.send((byte[]) null);
                nextDetail = (ItemDetailResponse) response;
            }
            // Set before the message so that any later pass takes the single-neighbour branch.
            // Message 1 skips any of the three details that are still null.
            isLoaded = true;
            uiHandler.sendEmptyMessage(1);
        } else {
            TagItem entry;
            // useNewestLoader true fetches to the right (peekNext); false fetches to the left
            // (peekPrevious). Message 2 uses the same flag to choose the side for the new page.
            if (useNewestLoader) {
                // DetailPageChangeListener has already moved the loader's cursor, so peekNext or
                // peekPrevious here returns the entry just beyond the page the user landed on.
                entry = loader.peekNext();
            } else {
                entry = loader.peekPrevious();
            }

            if (entry != null) {
                ItemDetailRequest request = new ItemDetailRequest(
                        entry.subtitle, entry.title, entry.albumId,
                        entry.feedId);
                request.setSidRequired(true);
                apiClient.setHelper(request);
                Object response = apiClient.send((byte[]) null);
                // Message 2 reads refreshedDetail on the UI thread and places it by slotIndex and
                // useNewestLoader.
                refreshedDetail = (ItemDetailResponse) response;
                uiHandler.sendEmptyMessage(2);
                loadPending = false;

            } else if (!loadPending) {
                loader.loadNextPage(loaderHandler);
                loadPending = true;
            }
        }
    }


    /**
     * create a pull-to-refresh ListView to display comments
     *
     * @return a new detailListView instance
     */
    private PullToRefreshListView createDetailListView() {
        // PULL_UP_TO_REFRESH fires onRefresh when the list is pulled up at its bottom, and
        // onRefresh asks the current page's DetailItemView for more comments.
        PullToRefreshListView listView = new PullToRefreshListView(this,
                PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        listView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The divider, fade and cache-hint settings that follow apply to the inner ListView. That
        // view's touch listener is this activity, whose onTouch closes the keyboard on any drag.
        listView.setShowIndicator(false);
        ((ListView) listView.getRefreshableView()).setDivider(this
                .getResources().getDrawable(R.drawable.indicator_line));
        ((ListView) listView.getRefreshableView())
                .setDividerHeight(1);
        ((ListView) listView.getRefreshableView())
                .setFadingEdgeLength(0);
        ((ListView) listView.getRefreshableView())
                .setCacheColorHint(0);
        // Routes the pull-up refresh to onRefresh on this activity.
        listView.setOnRefreshListener(this);
        ((ListView) listView.getRefreshableView())
                .setOnTouchListener(this);
        // The caller still adds the DetailItemView header, the CommentsAdapter and the item-click
        // listener, in that order, as message 1 and message 2 do.
        return listView;
    }

    /**
     * loadingFlag is not set here. It flips only when rootLayout reports the keyboard through
     * onSoftInputShown.
     */
    private void showCommentInput() {
        commentBar.setVisibility(View.VISIBLE);
        commentEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(commentEditText, 0);
    }

    /**
     * Only asks the keyboard to close. Hiding the bar, restoring the hint and clearing replyToId
     * happen in onSoftInputHidden when the close is reported.
     */
    private void hideCommentInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
    }

    /**
     * Uses a one-off ThreadPage rather than the shared threadPage. onClick turned loveButton off
     * before calling here, and message 10 turns it back on.
     */
    private void submitLove() {
        ThreadPage threadPage = new ThreadPage(1);
        threadPage.setAutoDestory(true);
        threadPage.execute(new LoveTask(this), 1);
    }

    /**
     * Reuses the loading dialog from onCreate when it exists. Message 13 dismisses it, whatever
     * the result.
     */
    private void submitComment() {
        // create a progress dialog to prevent user's operations
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCanceledOnTouchOutside(false);
        // Shown before the task starts, so the dialog covers the whole time the comment request
        // runs.
        progressDialog.show();

        ThreadPage threadPage = new ThreadPage(1);
        threadPage.setAutoDestory(true);
        threadPage.execute(new CommentTask(this), 1);
    }

    /**
     * The listener maps the menu positions: 0 deletes the item and 1 opens EditItemActivity.
     */
    private void showEditMenu() {
        new AlertDialog.Builder(ItemDetailV2Activity.this)
                .setTitle(R.string.common_dialog_title)
                .setItems(R.array.edit_item_item,
                        new EditMenuListener(this)).show();
    }

    /**
     * Built once, on the first share tap, and reused afterwards. It is shown only after the share
     * case has checked currentDetail, and the share_dialog_ cases of onClick read currentDetail
     * without checking it again.
     */
    private void createShareDialog() {
        shareDialog = new ShareDialog(this, this);
        Window dialogWindow = shareDialog.getWindow();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
        shareDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Called only for a type 3 item whose shopList is non-null.
     */
    private void showShopDialog() {
        ShopDialog shopDialog = new ShopDialog(this,
                currentDetail.shopList);
        Window dialogWindow = shopDialog.getWindow();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.gravity = Gravity.TOP;
        lp.x = 0;
        // The y offset is the height of the back button's parent, so the dialog opens just below
        // that bar.
        lp.y = ((View) backButton.getParent()).getHeight();
        dialogWindow.setAttributes(lp);
        shopDialog.setCanceledOnTouchOutside(true);
        shopDialog.show();
    }

    /**
     * 刷新当前页面
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        ((DetailItemView) detailFragments.get(detailPager
                .getCurrentItem())).loadMoreComments();
    }

    /**
     * Marks the keyboard as open. The comment button, onItemClick and onTouch use this flag to
     * choose between opening and closing the input.
     */
    @Override
    public void onSoftInputShown() {
        loadingFlag = true;
    }

    /**
     * Clears all reply state, so a reply chosen through onItemClick lasts only until the keyboard
     * closes.
     */
    @Override
    public void onSoftInputHidden() {
        commentBar.setVisibility(View.GONE);
        loadingFlag = false;
        commentEditText.setHint(R.string.send_comment_hint);
        replyToId = -1;
    }

    /**
     * Runs on the UI thread, because uiHandler was built in onCreate with this as its callback. It
     * always returns true, including for unknown codes.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // ready to initialize UI
            case 1:
                // The loading dialog from onCreate is dismissed whether or not any detail loaded.
                progressDialog.dismiss();
                // Pages are added left, then current, then right, so indices 0 to 2 hold them in
                // that order. A null side shortens the list: with no left page, the current item
                // is at 0 and the right one at 1.
                if (nextDetail != null) {
                    DetailItemView detailItem = new DetailItemView(
                            ItemDetailV2Activity.this, nextDetail);
                    detailItem.setDetailPager(detailPager);
                    PullToRefreshListView listView = createDetailListView();
                    ((ListView) listView.getRefreshableView()).addHeaderView(detailItem);
                    CommentsAdapter adapter = new CommentsAdapter(
                            ItemDetailV2Activity.this, detailItem.comments);
                    ((ListView) listView.getRefreshableView()).setAdapter(adapter);
                    ((ListView) listView.getRefreshableView())
                            .setOnItemClickListener(ItemDetailV2Activity.this);
                    detailItem.setAdapter(adapter);
                    detailItem.setParentView(listView);

                    detailFragments.add(detailItem);
                    pageViews.add(listView);
                }
                if (currentDetail != null) {
                    DetailItemView detailItem = new DetailItemView(
                            ItemDetailV2Activity.this, currentDetail);
                    detailItem.setDetailPager(detailPager);
                    PullToRefreshListView listView = createDetailListView();
                    ((ListView) listView.getRefreshableView()).addHeaderView(detailItem);
                    CommentsAdapter adapter = new CommentsAdapter(
                            ItemDetailV2Activity.this, detailItem.comments);
                    ((ListView) listView.getRefreshableView()).setAdapter(adapter);
                    ((ListView) listView.getRefreshableView())
                            .setOnItemClickListener(ItemDetailV2Activity.this);
                    detailItem.setAdapter(adapter);
                    detailItem.setParentView(listView);

                    detailFragments.add(detailItem);
                    pageViews.add(listView);

                    // show love state
                    if (currentDetail.loved) {
                        loveButton
                                .setBackgroundResource(R.drawable.detail_title_dislike);
                    }
                    if (currentDetail.ownItem) {
                        editLayout.setVisibility(View.VISIBLE);
                    }
                    if (currentDetail.type == 3) {
                        if (currentDetail.shopList == null
                                || currentDetail.shopList.size() == 0) {
                            ((View) shopButton.getParent())
                                    .setVisibility(View.GONE);
                        }
                    }
                }
                if (cachedDetail != null) {
                    DetailItemView detailItem = new DetailItemView(
                            ItemDetailV2Activity.this, cachedDetail);
                    detailItem.setDetailPager(detailPager);
                    PullToRefreshListView listView = createDetailListView();
                    ((ListView) listView.getRefreshableView()).addHeaderView(detailItem);
                    CommentsAdapter adapter = new CommentsAdapter(
                            ItemDetailV2Activity.this, detailItem.comments);
                    ((ListView) listView.getRefreshableView()).setAdapter(adapter);
                    ((ListView) listView.getRefreshableView())
                            .setOnItemClickListener(ItemDetailV2Activity.this);
                    detailItem.setAdapter(adapter);
                    detailItem.setParentView(listView);

                    detailFragments.add(detailItem);
                    pageViews.add(listView);
                }
                // In mode 1 at most one page exists, built from currentDetail.
                pagerAdapter = new ViewPagerAdapter(pageViews);
                detailPager.setAdapter(pagerAdapter);
                // In mode 0, starting past the first page or past the first index means a left
                // page was expected, so item 1 is selected. With page 1 and index 1 the pager
                // stays on item 0.
                if (mode == 0) {
                    if (startIndex > 1 || startPage > 1) {
                        detailPager.setCurrentItem(1);
                    }
                }
                // currentPage must match the pager, because DetailPageChangeListener compares the
                // settled page with it to detect a swipe.
                currentPage = detailPager.getCurrentItem();
                break;

            // slotIndex is the page the user settled on. With three pages, the page furthest from
            // it is reused for the new detail, so at most three stay alive.
            case 2:
                if (refreshedDetail != null) {
                    if (pageViews.size() == 3) {
                        // The user came back to the middle, so there is no neighbour to place. The
                        // detail is dropped and the pages and currentPage stay as they are.
                        if (slotIndex == 1) { // case 1, ignore this request
                            break;
                        }
                        // 得到需要刷新的ItemDetailView
                        PullToRefreshListView pullView = (PullToRefreshListView) pageViews
                                .get(2 - slotIndex);
                        DetailItemView currentItem = (DetailItemView) detailFragments
                                .get(2 - slotIndex);
                        // Stops whatever that page was loading before it is reused for another
                        // item.
                        currentItem.stopLoading();

                        // With pages [A,B,C] and the user on C, A is reused: the list becomes
                        // [B,C,A] and A then gets the new detail D, giving [B,C,D]. From slot 0
                        // the shift goes the other way: [A,B,C] becomes [D,A,B].
                        if (slotIndex == 2) {
                            pageViews.set(0, (PullToRefreshListView) pageViews.get(1));
                            pageViews.set(1, (PullToRefreshListView) pageViews.get(2));
                            detailFragments.set(0, (DetailItemView) detailFragments.get(1));
                            detailFragments.set(1, (DetailItemView) detailFragments.get(2));
                        } else if (slotIndex == 0) {
                            pageViews.set(2, (PullToRefreshListView) pageViews.get(1));
                            pageViews.set(1, (PullToRefreshListView) pageViews.get(0));
                            detailFragments.set(2, (DetailItemView) detailFragments.get(1));
                            detailFragments.set(1, (DetailItemView) detailFragments.get(0));
                        }

                        // 清除所有该有的引用
                        currentItem.reset();
                        currentItem.setmItemDetailInfo(refreshedDetail);
                        pageViews.set(slotIndex, pullView);
                        detailFragments.set(slotIndex, currentItem);

                        // Setting the adapter again rebuilds the pager's pages from the reordered
                        // lists. The jump back to 1 has no animation, so the item on screen stays
                        // the same while its index changes.
                        detailPager.setAdapter(pagerAdapter);
                        detailPager.setCurrentItem(1, false);

                    } else {
                        DetailItemView detailItem = new DetailItemView(
                                ItemDetailV2Activity.this, refreshedDetail);
                        detailItem.setDetailPager(detailPager);
                        PullToRefreshListView listView = createDetailListView();
                        ((ListView) listView.getRefreshableView()).addHeaderView(detailItem);
                        CommentsAdapter adapter = new CommentsAdapter(
                                ItemDetailV2Activity.this, detailItem.comments);
                        ((ListView) listView.getRefreshableView()).setAdapter(adapter);
                        ((ListView) listView.getRefreshableView())
                                .setOnItemClickListener(ItemDetailV2Activity.this);
                        detailItem.setAdapter(adapter);
                        detailItem.setParentView(listView);

                        // Forward appends the page on the right. Backward shifts [A,B] to [A,B,B],
                        // then [A,A,B], then writes the new page to 0, giving [N,A,B].
                        if (useNewestLoader) {
                            detailFragments.add(detailItem);
                            pageViews.add(listView);
                            pagerAdapter.notifyDataSetChanged();

                        } else {
                            detailFragments
                                    .add((DetailItemView) detailFragments.get(1));
                            detailFragments.set(1,
                                    (DetailItemView) detailFragments.get(0));
                            pageViews.add((PullToRefreshListView) pageViews.get(1));
                            pageViews.set(1, (PullToRefreshListView) pageViews.get(0));

                            detailFragments.set(0, detailItem);
                            pageViews.set(0, listView);

                            detailPager.setAdapter(pagerAdapter);
                            detailPager.setCurrentItem(1, false);
                        }
                    }
                    // Starting from two pages, the item on screen ends at index 1 in either
                    // branch.
                    currentPage = 1;
                }
                break;
            // The button is turned back on first, so it works again whatever the outcome.
            case 10:
                loveButton.setClickable(true);
                // Slot 0 holds the LoveActionResult and slot 1 the ItemDetailResponse that
                // LoveTask acted on, which may no longer be currentDetail.
                Object[] loveReply = (Object[]) msg.obj;
                LoveActionResult result = (LoveActionResult) loveReply[0];
                ItemDetailResponse lovedItem = (ItemDetailResponse) loveReply[1];
                if (result != null && result.isSuccess()) {
                    // On love, the count is taken from result.count. On unlove, the local count is
                    // reduced by one.
                    lovedItem.loved = !lovedItem.loved;
                    if (lovedItem.loved) {
                        // The user may have swiped away while the request ran, so the title button
                        // changes only if that item is still on screen.
                        if (lovedItem == currentDetail) {
                            loveButton
                                    .setBackgroundResource(R.drawable.detail_title_dislike);
                        }
                        Toaster.showToast(R.string.love_success);
                        lovedItem.loveNum = result.count;
                    } else {
                        if (lovedItem == currentDetail) {
                            loveButton
                                    .setBackgroundResource(R.drawable.detail_title_like);
                        }
                        Toaster.showToast(R.string.cancel_love);
                        lovedItem.loveNum--;
                    }
                    // Each page whose DetailItemView shows this same response object refreshes its
                    // love count.
                    for (DetailItemView detailItem : (List<DetailItemView>) detailFragments) {
                        if (detailItem.getmItemDetailInfo() == lovedItem) {
                            detailItem.refreshLoveCount();
                        }
                    }

                    // 刷新我的主页的数据
                    Prefs.getInstance().putBooleanAndCommit("refresh_myhome",
                            Boolean.TRUE.booleanValue());
                } else {
                    // A null result, from a failed send, shows nothing, and loved stays unchanged.
                    if (result != null) {
                        Toaster.showToast(result.getMsg());
                    }
                }
                break;

            // The list on screen is scrolled to position 2, which is the first comment under the
            // same two-row offset that onItemClick uses.
            case 13:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // 滚动到交互条目处
                ((ListView) ((PullToRefreshListView) pageViews
                        .get(currentPage)).getRefreshableView())
                        .setSelection(2);
                ApiResult2 apiResult = (ApiResult2) msg.obj;
                if (apiResult != null && apiResult.isSuccess()) {
                    ((DetailItemView) detailFragments
                            .get(currentPage)).reloadComments();
                    // The count is raised locally, so it changes without reloading the detail.
                    currentDetail.commentNum++;
                    ((DetailItemView) detailFragments
                            .get(currentPage)).refreshCommentCount();
                } else {
                    if (apiResult != null) {
                        Toaster.showToast(apiResult.getMsg());
                    }
                }
                // Runs on success and on failure alike. Closing the keyboard then fires
                // onSoftInputHidden, which resets the hint and replyToId.
                commentEditText.setText("");
                hideCommentInput();
                break;
            case 14:
                // A successful delete returns the item's type and delete=true to the caller. The
                // activity finishes in every case, including a null result.
                ApiResult2 deleteResult = (ApiResult2) msg.obj;
                if (deleteResult != null) {
                    if (deleteResult.isSuccess()) {
                        Intent intent = getIntent();
                        intent.putExtra("dataType", currentDetail.type);
                        intent.putExtra("delete", deleteResult.isSuccess());
                        setResult(RESULT_OK, intent);
                    }
                }
                finish();
                break;
            // Sent by run() when no network is available. Only the loading dialog is closed, so
            // the pager stays empty.
            case 99:
                progressDialog.dismiss();
                Toaster.showToast(R.string.networkerr);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Acts only on RESULT_OK. Request codes: 1 is the edit screen, 10 and 13 are logins started
     * for love and comment, and 16 is ShareEditActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    // The new text is written into currentDetail, and the page at currentPage is
                    // told to redraw it.
                    String desc = data.getStringExtra("desc");
                    if (desc != null) {
                        currentDetail.desc =desc;
                        ((DetailItemView) detailFragments
                                .get(currentPage)).refreshDesc();
                    }
                }
                break;
                case 10:
                    // After a login that started from the love button, the love goes ahead without
                    // a second tap.
                    submitLove();
                    break;
                case 13:
                    showCommentInput();
                    break;
                case 16:
                    boolean success = data
                            .getBooleanExtra("share_success", false);
                    if (success) {
                        Toaster.showToast("分享成功");
                    }
                    break;
            }
        }
    }

    /**
     * Every title-bar action requires a loaded currentDetail whose isSuccess() is true, so taps do
     * nothing while loading or after a failed load.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // title bar back
            case R.id.detail_common_title_back:
                finish();
                break;
            // title bar love
            case R.id.detail_common_title_love:
                if (currentDetail != null && currentDetail.isSuccess()) {
                    // Loving one's own item is refused with a toast. The button is turned off to
                    // stop double taps while the request runs.
                    if (!currentDetail.ownItem) {
                        // 根据登录状态决定下一步
                        loveButton.setClickable(false);
                        if (ShopStreetApp.loggedIn) {
                            submitLove();
                        } else {
                            startActivityForResult(new Intent(
                                            ItemDetailV2Activity.this, LoginActivity.class),
                                    10);
                            // When a login is needed, the button is turned back on at once, since
                            // message 10 will not arrive.
                            loveButton.setClickable(true);
                        }
                        x.a(
                                CT.Button, "喜欢");
                    } else {
                        Toaster.showToast(R.string.cannot_love_self);
                    }
                }
                break;
            // title bar comment
            case R.id.detail_common_title_comment:
                if (currentDetail != null && currentDetail.isSuccess()) {
                    commentButton.setClickable(false);
                    // 根据登录状态决定下一步
                    if (ShopStreetApp.loggedIn) {
                        // loadingFlag makes this tap toggle the keyboard: the first tap opens the
                        // input, and the next one closes it.
                        if (!loadingFlag) {
                            showCommentInput();
                        } else {
                            hideCommentInput();
                        }
                    } else {
                        startActivityForResult(new Intent(
                                        ItemDetailV2Activity.this, LoginActivity.class),
                                13);
                    }
                    commentButton.setClickable(true);
                    x.a(
                            CT.Button, "评论");
                }

                break;
            // title bar share
            case R.id.detail_common_title_share:
                if (currentDetail != null && currentDetail.isSuccess()) {
                    // 根据登录状态决定下一步
                    if (ShopStreetApp.loggedIn) {
                        // Without a login, share opens LoginActivity with no request code, so
                        // nothing resumes after the login.
                        if (shareDialog == null) {
                            createShareDialog();
                        }
                        shareDialog.show();
                    } else {
                        startActivity(new Intent(ItemDetailV2Activity.this,
                                LoginActivity.class));
                    }
                    x.a(
                            CT.Button, "分享");
                }
                break;
            // title bar shop
            case R.id.detail_common_title_shop:
                if (currentDetail != null && currentDetail.isSuccess()) {
                    shopButton.setClickable(false);
                    // A type 3 item with a shop list opens the shop dialog. Any other item opens
                    // wapLink in ShoppingActivity, with sid added when non-empty and ttid always
                    // added.
                    if (currentDetail.type == 3
                            && currentDetail.shopList != null) {
                        showShopDialog();

                    } else {
                        // 正常流程
                        String url = currentDetail.wapLink;
                        ApiRequest apiRequest = new ApiRequest();
                        String sid = UserSession.getSid();
                        if (sid != null && sid.length() > 0) {
                            apiRequest.addParams("sid", sid);
                        }
                        apiRequest.addParams("ttid",
                                getString(R.string.appTtid));
                        String genUrl = apiRequest.generalRequestUrl(url);
                        Intent intent = new Intent(ItemDetailV2Activity.this,
                                ShoppingActivity.class);
                        intent.putExtra("URL", genUrl);
                        startActivity(intent);
                    }
                    shopButton.setClickable(true);
                    x.a(
                            CT.Button, "购买");
                }
                break;
            // title bar edit
            case R.id.detail_common_title_edit:
                if (currentDetail != null && currentDetail.isSuccess()) {
                    showEditMenu();
                    x.a(
                            CT.Button, "编辑");
                }
                break;
            case R.id.send_comment_bar_commit:
                if (currentDetail != null && currentDetail.isSuccess()) {
                    commitButton.setClickable(false);
                    String content = commentEditText.getText().toString()
                            .trim();
                    // Text that is empty after trimming is refused, so CommentTask never sends a
                    // blank comment.
                    if (content != null && content.length() > 0) {
                        submitComment();
                    } else {
                        Toaster.showToast(R.string.notice_empty_input);
                    }
                    commitButton.setClickable(true);
                    x.a(
                            CT.Button, "发送评论");
                }
                break;
            // 从分享列表选择微信
            case R.id.share_dialog_weixin:
                if (wxApi.a()) {
                    WXWebpageObject webpage = new WXWebpageObject();
                    ApiRequest request = new ApiRequest();
                    // The link carries infoId and userId, and shareType 2 for a type 3 item or 1
                    // for any other.
                    request.addParams("infoId", Long
                            .toString(currentDetail.infoId));
                    request.addParams("userId", Long
                            .toString(currentDetail.uid));
                    request.addParams("shareType", currentDetail.type == 3 ? Integer.toString(2):Integer.toString(1));
                    webpage.webpageUrl = request
                            .generalRequestUrl("http://m.share.example/share/share_ext.htm?");
                    WXMediaMessage msg = new WXMediaMessage();
                    // The thumbnail is the current page's image scaled to 150 by 150. It is left
                    // out when the page has no drawable.
                    Drawable drawable = ((DetailItemView) detailFragments.get(currentPage)).getItemImageDrawable();
                    if (drawable != null) {
                        msg.setThumbImage(BitmapUtil.scaleBitmap(BitmapUtil.drawableToBitmap(
                                drawable), 150, 150));
                    }
                    msg.title = currentDetail.type == 3 ?
                            getString(R.string.share_title_show) :
                            getString(R.string.share_title_item);
                    msg.description = currentDetail.title;
                    msg.mediaObject = webpage;

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The transaction string is built by WXEntryActivity.appendTimestamp from
                    // "webPage".
                    req.transaction = WXEntryActivity
                            .appendTimestamp("webPage");
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneSession; // 分享到好友会话
                    wxApi.sendReq(req);
                    shareDialog.dismiss();
                    x.a(
                            CT.Button, "分享_微信");
                } else {
                    Toaster.showToast(R.string.no_install_wechat);
                }
                break;
            // 从分享列表选择人人
            case R.id.share_dialog_renren:
                // The Renren, QQ and Sina entries differ only in partner code (3, 7, 4) and in the
                // analytics label. Each sends type 2 for a type 3 item or 1 for any other, and ids
                // as strings.
                Intent renIntent = new Intent(
                        ItemDetailV2Activity.this,
                        ShareEditActivity.class);
                renIntent.putExtra("partner", 3);
                if (currentDetail.type == 3) {
                    renIntent.putExtra("type", 2);
                } else {
                    renIntent.putExtra("type", 1);
                }
                renIntent.putExtra("id", Long
                        .toString(currentDetail.infoId));
                renIntent.putExtra("uid", Long
                        .toString(currentDetail.uid));
                Drawable drawable = ((DetailItemView) detailFragments
                        .get(currentPage)).getItemImageDrawable();
                if (drawable != null) {
                    renIntent
                            .putExtra("bitmap", BitmapUtil.scaleBitmap(
                                    BitmapUtil.drawableToBitmap(drawable),
                                    150, 150));
                }
                // Request code 16 makes onActivityResult show a success toast when share_success
                // comes back true.
                startActivityForResult(renIntent, 16);
                shareDialog.dismiss();
                x.a(
                        CT.Button, "分享_人人");
                break;
            // 从分享列表选择qq
            case R.id.share_dialog_qq:
                Intent qqintent = new Intent(
                        ItemDetailV2Activity.this,
                        ShareEditActivity.class);
                qqintent.putExtra("partner", 7);
                if (currentDetail.type == 3) {
                    qqintent.putExtra("type", 2);
                } else {
                    qqintent.putExtra("type", 1);
                }
                qqintent.putExtra("id", Long
                        .toString(currentDetail.infoId));
                qqintent.putExtra("uid", Long
                        .toString(currentDetail.uid));
                Drawable drawable1 = ((DetailItemView) detailFragments
                        .get(currentPage)).getItemImageDrawable();
                if (drawable1 != null) {
                    qqintent
                            .putExtra("bitmap", BitmapUtil.scaleBitmap(
                                    BitmapUtil.drawableToBitmap(drawable1),
                                    150, 150));
                }
                startActivityForResult(qqintent, 16);
                shareDialog.dismiss();
                x.a(
                        CT.Button, "分享_Qzone");
                break;
            // 从分享列表选择新浪
            case R.id.share_dialog_sina:
                Intent sinaintent = new Intent(
                        ItemDetailV2Activity.this,
                        ShareEditActivity.class);
                sinaintent.putExtra("partner", 4);
                if (currentDetail.type == 3) {
                    sinaintent.putExtra("type", 2);
                } else {
                    sinaintent.putExtra("type", 1);
                }
                sinaintent.putExtra("id", Long
                        .toString(currentDetail.infoId));
                sinaintent.putExtra("uid", Long
                        .toString(currentDetail.uid));
                Drawable drawable2 = ((DetailItemView) detailFragments
                        .get(currentPage)).getItemImageDrawable();
                if (drawable2 != null) {
                    sinaintent
                            .putExtra("bitmap", BitmapUtil.scaleBitmap(
                                    BitmapUtil.drawableToBitmap(drawable2),
                                    150, 150));
                }
                startActivityForResult(sinaintent, 16);
                shareDialog.dismiss();
                x.a(
                        CT.Button, "分享_新浪");
                break;
        }
    }


    /**
     * The order matters: the views are looked up after setContentView, the listeners are bound
     * after the lookups, and the handlers and lists exist before startLoading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.a(
                ItemDetailV2Activity.class.getName(), "宝贝详情");
        wxApi = WXAPIFactory.createWXAPI(this,
                getString(R.string.wx_share_appId));
        setContentView(R.layout.item_detail_v2);

        rootLayout = (CustomRelativeLayout) this
                .findViewById(R.id.item_detail_rootlayout);
        detailPager = (DetailPager) this
                .findViewById(R.id.item_detail_viewpager);
        backButton = (Button) this
                .findViewById(R.id.detail_common_title_back);
        loveButton = (Button) this
                .findViewById(R.id.detail_common_title_love);
        commentButton = (Button) this
                .findViewById(R.id.detail_common_title_comment);
        shareButton = (Button) this
                .findViewById(R.id.detail_common_title_share);
        shopButton = (Button) this
                .findViewById(R.id.detail_common_title_shop);
        editLayout = this
                .findViewById(R.id.detail_common_title_editlayout);
        editButton = (Button) this
                .findViewById(R.id.detail_common_title_edit);

        commentBar = this
                .findViewById(R.id.item_detail_commentbar);
        commentEditText = (EditText) this
                .findViewById(R.id.send_comment_bar_edittext);
        commitButton = (Button) this
                .findViewById(R.id.send_comment_bar_commit);

        bindClickListeners();

        // Created with no helper. loadItemDetailFromApi and loadFromLoader set one just before
        // each send.
        apiClient = new ApiClient(ShopStreetApp.instance, null, null);
        uiHandler = new Handler(this);
        // Loader callbacks go through a separate handler. LoaderCallback is where the next load
        // can be started after loadNextPage answers.
        loaderHandler = new Handler(new LoaderCallback(this));
        pageViews = new ArrayList();
        detailFragments = new ArrayList();

        Intent intent = getIntent();
        mode = intent.getIntExtra("mode", 0);
        if (mode == 0) {
            // A named, shared cache. setPosition has to run before startLoading, so that the first
            // pass reads the entries around the chosen page and index.
            loader = PagedListCache.getInstance(intent
                    .getStringExtra("loader"));
            startPage = intent.getIntExtra("page", 1);
            startIndex = intent.getIntExtra("index", 1);
            loader.setPosition(startPage, startIndex);

        } else {
            itemId = intent.getStringExtra("iid");
            userId = intent.getStringExtra("uid");
            isAssemble = intent.getBooleanExtra("isAssemble",
                    false);
        }
        detailPager
                .setOnPageChangeListener(new DetailPageChangeListener(this));
        // create a progress dialog to prevent user's operations
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(
                R.string.loading));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        startLoading();

        // Installed only in mode 0, because PagerTouchListener calls loader methods and loader is
        // null in mode 1.
        if (mode == 0) {
            detailPager.setOnTouchListener(new PagerTouchListener(this));
        }
    }

    @Override
    protected void onDestroy() {
        // Each page's loading is stopped and its view destroyed before the activity is torn down.
        for (DetailItemView detailItem : (List<DetailItemView>) detailFragments) {
            detailItem.stopLoading();
            detailItem.destroy();
        }
        x.c(ItemDetailV2Activity.class.getName());
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView adapterView, View arg1, int index,
                            long arg3) {
        // Positions 0 and 1 are skipped, and index - 2 maps a list position to a comment. For
        // example, position 5 reads comment 3.
        if (index > 1) {
            CommentItem selectedItem = (CommentItem) ((DetailItemView) detailFragments.get(currentPage)).getComment(index - 2);
            commentEditText.setHint("回复" + selectedItem.nick + ":");
            if (ShopStreetApp.loggedIn) {
                if (!loadingFlag) {
                    showCommentInput();
                }
            } else {
                startActivityForResult(new Intent(this, LoginActivity.class), 13);
            }
            // Set even when a login is started first. Request code 13 then opens the input, with
            // the reply target kept.
            replyToId = selectedItem.userId;
        }
    }

    @Override
    protected void onPause() {
        x.b(ItemDetailV2Activity.class.getName());
        super.onPause();
    }

    @Override
    protected void onResume() {
        x.a(ItemDetailV2Activity.class.getName());
        super.onResume();
    }

    @Override
    public boolean onTouch(View arg0, MotionEvent arg1) {
        // Returns false, so the list still scrolls and handles its own touches after the keyboard
        // is closed.
        switch (arg1.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // 在滑动的时候,收起输入!
                if (loadingFlag) {
                    hideCommentInput();
                }
                break;
        }
        return false;
    }

    @Override
    public void run() {
        // Runs on the ThreadPage worker. Without a network, only message 99 is posted and nothing
        // is fetched.
        if (NetWork.isNetworkAvailable(this)) {
            if (mode == 0) {
                loadFromLoader();

            } else if (mode == 1) {
                loadItemDetailFromApi();
            }

        } else {
            uiHandler.sendEmptyMessage(99);
        }
    }

    /** Loves the current item, or takes the love back, and posts 10 with the LoveActionResult. */
    static class LoveTask implements Runnable {
        final ItemDetailV2Activity activity;

        LoveTask(ItemDetailV2Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Reads currentDetail when the task runs and sends that item back in message 10. The
            // result is applied to that object even if the user has swiped away meanwhile.
            ItemDetailResponse item = activity.currentDetail;
            LoveActionRequest request = new LoveActionRequest();
            request.setDataId(Long.toString(item.infoId));
            request.setType(1);
            request.setUserId(Long.toString(item.uid));
            request.setItemId(Long.toString(item.itemId));
            // Asks for the opposite of the item's present state, so the same task both loves and
            // takes a love back.
            request.setLove(!item.loved);
            request.setSidRequired(true);
            request.setTokenRequired(true);
            Object result = new ApiClient(ShopStreetApp.instance, null, request).send((byte[]) null);
            activity.uiHandler.obtainMessage(10, new Object[]{result, item}).sendToTarget();
        }
    }

    /** Posts the comment bar's text on the current item, as a reply to replyToId when set, and posts 13. */
    static class CommentTask implements Runnable {
        final ItemDetailV2Activity activity;

        CommentTask(ItemDetailV2Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // currentDetail and the text are read when the task runs. A reply uses type 2 with the
            // parent user id, and a plain comment uses type 1.
            ItemDetailResponse item = activity.currentDetail;
            CommentRequest request = new CommentRequest();
            request.setApp(2);
            request.setContent(activity.commentEditText.getText().toString().trim());
            request.setItemId(Long.toString(item.itemId));
            request.setInfoUserId(Long.toString(item.uid));
            request.setInfoId(Long.toString(item.infoId));
            if (activity.replyToId > 0) {
                request.setType(2);
                request.setParentUserId(Long.toString(activity.replyToId));
            } else {
                request.setType(1);
            }
            request.setSidRequired(true);
            request.setTokenRequired(true);
            Object result = new ApiClient(ShopStreetApp.instance, null, request).send((byte[]) null);
            activity.uiHandler.obtainMessage(13, result).sendToTarget();
        }
    }

    /** The owner's menu (R.array.edit_item_item): 0 deletes the item (posts 14), 1 edits its text. */
    static class EditMenuListener implements DialogInterface.OnClickListener {
        final ItemDetailV2Activity activity;

        EditMenuListener(ItemDetailV2Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The item is captured at tap time, so the delete targets that item even if
            // currentDetail changes before the worker runs.
            dialog.dismiss();
            final ItemDetailResponse item = activity.currentDetail;
            if (which == 0) {
                ThreadPage worker = new ThreadPage(1);
                worker.setAutoDestory(true);
                worker.execute(new Runnable() {
                    @Override
                    public void run() {
                        DeleteInfoConnectorHelper request = new DeleteInfoConnectorHelper();
                        request.setInfoId(Long.toString(item.infoId));
                        request.setUserId(Long.toString(item.uid));
                        request.setSidRequired(true);
                        request.setTokenRequired(true);
                        Object result = new ApiClient(ShopStreetApp.instance, null, request).send((byte[]) null);
                        activity.uiHandler.obtainMessage(14, result).sendToTarget();
                    }
                }, 1);
            } else if (which == 1) {
                Intent intent = new Intent(activity, EditItemActivity.class);
                intent.putExtra("iid", Long.toString(item.itemId));
                intent.putExtra("did", Long.toString(item.infoId));
                intent.putExtra("content", item.desc);
                // Request code 1 makes onActivityResult write the returned "desc" into
                // currentDetail.
                activity.startActivityForResult(intent, 1);
            }
        }
    }

    /**
     * The loader's answers: 1 a page came, so the load goes on; 0, 2 and 3 (no network, failed, no
     * further page) end the first load without its right-hand page.
     */
    static class LoaderCallback implements Handler.Callback {
        final ItemDetailV2Activity activity;

        LoaderCallback(ItemDetailV2Activity activity) {
            this.activity = activity;
        }

        @Override
        public boolean handleMessage(Message msg) {
            // A page arrived, so loading restarts and loadFromLoader now finds the entry it was
            // waiting for.
            if (msg.what == 1) {
                activity.startLoading();
                return true;
            }
            if (msg.what == 0) {
                Toaster.showToast(R.string.networkerr);
            } else if (msg.what == 2) {
                Toaster.showToast(R.string.load_failed);
            }
            // Only the first pass is restarted. Because loadPending is still true, that pass skips
            // the right-hand page and finishes with message 1. A failure on a later pass stops
            // there.
            if (!activity.isLoaded) {
                activity.startLoading();
            }
            return true;
        }
    }

    /**
     * Once a swipe settles on another page: moves the loader's cursor, makes that page's item the
     * current one, and loads the neighbour on the side the user went to (slotIndex, useNewestLoader).
     */
    static class DetailPageChangeListener implements ViewPager.OnPageChangeListener {
        final ItemDetailV2Activity activity;
        /**
         * -1 until the first onPageSelected, so no swipe is handled before the user has actually
         * changed page.
         */
        private int selected = -1;

        DetailPageChangeListener(ItemDetailV2Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageSelected(int position) {
            selected = position;
        }

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Acts only once scrolling is idle on a page other than currentPage. Example: from
            // page 1, settling on 2 gives forward, slotIndex 2, moveNext and a new load.
            if (state != ViewPager.SCROLL_STATE_IDLE || selected < 0 || selected == activity.currentPage) {
                return;
            }
            boolean forward = selected > activity.currentPage;
            activity.useNewestLoader = forward;
            activity.slotIndex = selected;
            activity.currentPage = selected;
            // The title bar is refreshed from the item on the new page before any neighbour loads.
            activity.currentDetail = ((DetailItemView) activity.detailFragments.get(selected))
                    .getmItemDetailInfo();
            activity.loveButton.setBackgroundResource(activity.currentDetail.loved
                    ? R.drawable.detail_title_dislike : R.drawable.detail_title_like);
            activity.editLayout.setVisibility(activity.currentDetail.ownItem ? View.VISIBLE : View.GONE);
            // In mode 1 there is no loader, so only currentDetail and the buttons change.
            if (activity.loader != null) {
                if (forward) {
                    activity.loader.moveNext();
                } else {
                    activity.loader.movePrevious();
                }
                activity.startLoading();
            }
        }
    }

    /** Tells the user when a swipe goes past the first or the last item. */
    static class PagerTouchListener implements View.OnTouchListener {
        final ItemDetailV2Activity activity;
        /**
         * 0 means not yet recorded. The first ACTION_MOVE stores the finger's x, and ACTION_UP
         * clears it again.
         */
        private float startX;

        PagerTouchListener(ItemDetailV2Activity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (startX == 0) {
                        startX = event.getX();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A positive dx means the finger moved right, toward earlier items. A negative
                    // dx means it moved toward later items.
                    float dx = event.getX() - startX;
                    // The toast appears only on the edge page when the loader has no entry beyond
                    // it. Returning false leaves the swipe itself to the pager.
                    if (activity.currentPage == 0 && dx > 0 && activity.loader.peekPrevious() == null) {
                        Toaster.showToast(R.string.nothing_in_front);
                    } else if (activity.currentPage == activity.pageViews.size() - 1 && dx < 0
                            && activity.loader.peekNext() == null) {
                        Toaster.showToast(R.string.no_more_items);
                    }
                    startX = 0;
                    break;
            }
            return false;
        }
    }
}
