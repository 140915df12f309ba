/*
 * Shows one album: an AlbumItemList with the album's items, plus a comment list and a bottom bar
 * that slide in together. The constructors that take ids call loadAlbum, which hands this view's
 * handler to the AlbumItemList. That list posts code 1 once the album extras are loaded, and
 * showAlbumInfo then picks the owner or visitor bottom bar and loads comments if there are any.
 * Comment pages (run()), likes (LikeTask) and sending a comment (SendCommentTask) are handed to
 * ThreadPage, and their result codes come back through handleMessage. Paging, keyboard and bar
 * state live in shared fields that the click, touch, size and message callbacks all read and
 * update.
 */
package com.taobao.shopstreet.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.taobao.threadpool2.ThreadPage;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.ObservableScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.taobao.shopstreet.AlbumDetailActivity;
import com.taobao.shopstreet.ApiClient;
import com.taobao.shopstreet.LoginActivity;
import com.taobao.shopstreet.R;
import com.taobao.shopstreet.ShopStreetApp;
import com.taobao.shopstreet.adapter.CommentsAdapter;
import com.taobao.shopstreet.connectorhelper.ApiResult2;
import com.taobao.shopstreet.connectorhelper.CommentItem;
import com.taobao.shopstreet.connectorhelper.CommentListRequest2;
import com.taobao.shopstreet.connectorhelper.CommentListResult;
import com.taobao.shopstreet.connectorhelper.LoveActionResult;
import com.taobao.shopstreet.c.Toaster;
import com.taobao.statistic.CT;

import java.util.ArrayList;
import java.util.HashMap;

public class AlbumDetailView extends LinearLayout implements Handler.Callback, View.OnClickListener,
        View.OnTouchListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<android.widget.ListView>, Runnable {

    private View rootView;
    private Context context;
    /**
     * Holds the comment list and the bottom bars; showBar and hideBar slide it in and out, and it
     * is also its own click target.
     */
    View listAndBar;
    AlbumItemList albumItemList;
    /**
     * Set only inside showAlbumInfo, so code that touches it (messages 6 and 7, onTouch,
     * showCommentInput) relies on message 1 having arrived first.
     */
    private LinearLayout bottomBar;
    private PullToRefreshListView commentList;
    private TextView likeNumText;
    private ImageView likeImage;
    /**
     * Starts from the album's "isLoved" extra and is flipped only after a successful like or
     * unlike result.
     */
    boolean isLoved;
    /**
     * Starts from the "loveNum" extra. A like replaces it with the server's count, while an unlike
     * just subtracts one locally.
     */
    private int loveNum;
    private ApiClient netTask;
    EditText commentEdit;
    Handler handler;
    private LinearLayout commentLayout;
    private Button commentCommitButton;
    /**
     * One-based comment page that run() requests. onRefresh raises it, a failed later page lowers
     * it again, and a sent comment resets it to 1.
     */
    private int page = 1;
    /**
     * Total comment pages from the last good response. It is 0 until the first page arrives, so a
     * pull before then only shows the no-more-comments toast.
     */
    private int maxPage;
    private CommentListResult commentListResult;
    private CommentsAdapter commentAdapter;
    /**
     * Backing list shared with commentAdapter. Page 1 replaces it, and later pages append to it in
     * place.
     */
    private ArrayList comments;
    private ProgressDialog progressDialog;
    private boolean isBarShown = false;
    private boolean isInputShown = false;
    /**
     * -1 means a plain comment. Tapping a comment stores that commenter's userId, and the keyboard
     * closing with empty text resets it to -1.
     */
    long replyToId = -1;
    String albumId;
    String uid;
    private TextView commentNumText;

    public AlbumDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AlbumDetailView(Context context) {
        super(context);
        initView(context);

    }

    public AlbumDetailView(Context context, String albumId, String uid) {
        super(context);
        this.albumId = albumId;
        this.uid = uid;
        initView(context);
        loadAlbum();
    }

    public AlbumDetailView(Context context, AttributeSet attrs, String albumId, String uid) {
        super(context, attrs);
        this.albumId = albumId;
        this.uid = uid;
        initView(context);
        loadAlbum();
    }

    /**
     * Inflates album_detail and wires listeners only; no network work starts here. The same touch
     * listener goes on the album list, its inner scroll view and the comment list so any drag
     * there can dismiss the keyboard.
     */
    private void initView(Context context) {
        this.context = context;
        handler = new Handler(this);
        rootView = LayoutInflater.from(context).inflate(R.layout.album_detail, null);
        albumItemList = (AlbumItemList) rootView.findViewById(R.id.album_item_list);
        listAndBar = rootView.findViewById(R.id.album_detail_listandbar);
        commentLayout = (LinearLayout) rootView.findViewById(R.id.album_detail_comment_layout);
        commentList = (PullToRefreshListView) rootView.findViewById(R.id.album_detail_comment_list);
        commentEdit = (EditText) rootView.findViewById(R.id.album_detail_comment_edittext);
        commentCommitButton = (Button) rootView.findViewById(R.id.album_detail_comment_commit);
        addView(rootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        commentEdit.setOnClickListener(this);
        albumItemList.setOnTouchListener(this);
        ((ObservableScrollView) albumItemList.getRefreshableView()).setOnTouchListener(this);
        ((ListView) commentList.getRefreshableView()).setOnTouchListener(this);
        commentList.setOnRefreshListener(this);
        commentCommitButton.setOnClickListener(this);
        listAndBar.setOnClickListener(this);
    }

    /**
     * The handler has to be set before loadAlbum so the album list can report code 1 back here
     * when loading finishes.
     */
    private void loadAlbum() {
        albumItemList.setmAlbumDetailHandler(handler);
        albumItemList.setUid(uid);
        albumItemList.loadAlbum(this.albumId, this.uid);
    }

    /**
     * Makes the comment area visible with a white background before fetching, so the page layout
     * is ready when message 101 arrives.
     */
    private void loadComments() {
        commentLayout.setVisibility(View.VISIBLE);
        listAndBar.setBackgroundResource(R.color.white);
        ThreadPage threadPage = new ThreadPage(1);
        // run() fetches whatever page holds at execution time, so callers set page first.
        threadPage.execute(this, 1);
        threadPage.setAutoDestory(true);

    }

    /**
     * Reads the extras map that the album list filled during loading. "commentNum" and "loveNum"
     * must parse as ints and "isOwner" and "isLoved" must be Booleans; otherwise parseInt or the
     * cast throws.
     */
    private void showAlbumInfo() {
        HashMap albumData = albumItemList.loader.getExtras();

        if (Integer.parseInt(albumData.get("commentNum").toString()) > 0) {
            loadComments();
        } else {
            commentLayout.setVisibility(View.GONE);
            listAndBar.setBackgroundResource(R.color.transparent);
        }
        // Owners get the bottom bar with an edit entry and a like counter that only shows a toast.
        // Visitors get the bar whose like button works. Each branch hides the other bar.
        if ((Boolean) albumData.get("isOwner")) {
            bottomBar = (LinearLayout) rootView.findViewById(R.id.myalbum_bottombar);
            bottomBar.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.album_bottombar).setVisibility(View.GONE);
            bottomBar.findViewById(R.id.myalbum_comment_numlayout).setOnClickListener(this);
            commentNumText = (TextView) bottomBar.findViewById(R.id.myalbum_comment_num);
            commentNumText.setText(albumData.get("commentNum").toString()
                    + getResources().getString(R.string.comment));

            bottomBar.findViewById(R.id.myalbum_like_numlayout).setOnClickListener(this);
            likeNumText = (TextView) bottomBar.findViewById(R.id.myalbum_like_num);
            loveNum = Integer.parseInt(albumData.get("loveNum").toString());
            likeNumText.setText(loveNum + getResources().getString(R.string.like));
            bottomBar.findViewById(R.id.myalbum_edit_layout).setOnClickListener(this);
        } else {
            bottomBar = (LinearLayout) rootView.findViewById(R.id.album_bottombar);
            bottomBar.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.myalbum_bottombar).setVisibility(View.GONE);
            bottomBar.findViewById(R.id.album_comment_numlayout).setOnClickListener(this);
            commentNumText = (TextView) bottomBar.findViewById(R.id.album_comment_num);
            commentNumText.setText(albumData.get("commentNum").toString()
                    + getResources().getString(R.string.comment));

            bottomBar.findViewById(R.id.album_like_numlayout).setOnClickListener(this);
            isLoved = (Boolean) albumData.get("isLoved");
            likeImage = (ImageView) bottomBar.findViewById(R.id.album_like_image);
            // Only the loved state changes the image here; otherwise the layout's default image
            // stays.
            if (isLoved) {
                likeImage.setImageResource(R.drawable.dislike);
            }
            likeNumText = (TextView) bottomBar.findViewById(R.id.album_like_num);
            loveNum = Integer.parseInt(albumData.get("loveNum").toString());
            likeNumText.setText(loveNum + getResources().getString(R.string.like));
        }
        ((AlbumDetailActivity) context).setHtmlTitle(albumData.get("title").toString());

    }

    /**
     * Option clicks go to AlbumOptionsListener, which receives this view.
     */
    private void showEditMenu() {

        new AlertDialog.Builder(getContext()).setTitle(R.string.common_dialog_title)
                .setItems(R.array.edit_album_item, new AlbumOptionsListener(this)).show();
    }

    /**
     * Hides the bottom bar so the input row is not covered; it comes back through message 7 or a
     * drag in onTouch.
     */
    private void showCommentInput() {
        commentEdit.requestFocus();
        bottomBar.setVisibility(View.GONE);
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(
                commentEdit, 0);
        isInputShown = true;
    }

    private void hideCommentInput() {

        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
        isInputShown = false;
    }

    /**
     * Reloads from scratch with the new ids; the comment state from a previous album is not reset
     * here.
     */
    public void setAlbumIds(String albumId, String uid) {
        this.albumId = albumId;
        this.uid = uid;
        loadAlbum();

    }

    /**
     * Used as "load more": with page 1 and maxPage 3, pulls fetch pages 2 and then 3, and a pull
     * at page 3 only posts 102 to end the refresh.
     */
    public void onRefresh(PullToRefreshBase<android.widget.ListView> refreshView) {
        if (page < maxPage) {
            page++;
            loadComments();
        } else {
            handler.sendEmptyMessage(102);

        }

    }

    public boolean isBarShown() {
        return isBarShown;
    }

    public void likeAlbum() {
        // The result is expected back as message 10 carrying a LoveActionResult.
        ThreadPage threadPage = new ThreadPage(1);
        threadPage.setAutoDestory(true);
        threadPage.execute(new LikeTask(this), 1);
    }

    /**
     * The dialog is dismissed by message 13, which expects an ApiResult2 in msg.obj.
     */
    public void sendComment() {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.show();
        ThreadPage threadPage = new ThreadPage(1);
        threadPage.setAutoDestory(true);
        threadPage.execute(new SendCommentTask(this), 1);
    }

    public void showBar() {
        // Slides from one full own height below (Y 1.0) up to its place (Y 0) over 500 ms;
        // isBarShown flips right away, not when the animation ends.
        TranslateAnimation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                0.0f);
        slide.setDuration(500);
        slide.setAnimationListener(new ShowAnimationListener(this));
        listAndBar.startAnimation(slide);
        isBarShown = true;
        invalidate();
    }

    public void hideBar() {
        // Mirror of showBar, moving from Y 0 down by one own height.
        TranslateAnimation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                1.0f);
        slide.setDuration(500);
        slide.setAnimationListener(new HideAnimationListener(this));
        listAndBar.startAnimation(slide);
        isBarShown = false;
        invalidate();
    }

    /**
     * Null checks let this run even if nothing was ever loaded or no comment page arrived.
     */
    public void release() {
        if (commentAdapter != null) {
            commentAdapter.clearLoaders();
        }
        if (albumItemList != null) {
            albumItemList.clearAll();
        }
    }

    public AlbumItemList getAlbumItemList() {
        return albumItemList;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // album details loaded
            case 1: {
                showAlbumInfo();
                break;
            }
            // keyboard shown
            case 6: {
                bottomBar.setVisibility(View.GONE);
                break;
            }
            // keyboard hidden
            case 7: {
                bottomBar.setVisibility(View.VISIBLE);
                // Only an empty draft drops back to a plain comment; a half-typed reply keeps its
                // target.
                if (commentEdit.getText().toString().trim().length() == 0) {
                    commentEdit.setHint(R.string.send_comment_hint);
                    replyToId = -1;
                }
                break;
            }
            // like / unlike finished
            case 10: {
                setClickable(true);
                LoveActionResult likeActionResult = (LoveActionResult) msg.obj;
                if (likeActionResult != null) {
                    // A like or unlike counts only when the call succeeds and status is 1.
                    // Otherwise the server message is toasted and the state stays unchanged.
                    if (likeActionResult.isSuccess() && likeActionResult.status == 1) {
                        isLoved = !isLoved;
                        if (isLoved) {
                            likeImage.setImageResource(R.drawable.dislike);
                            // Example: loveNum 5 and server count 6 after liking shows 6; unliking
                            // then shows 5 without asking the server.
                            loveNum = likeActionResult.count;
                            Toaster.showToast("喜欢成功");
                        } else {
                            likeImage.setImageResource(R.drawable.like);
                            loveNum--;
                            Toaster.showToast("取消喜欢");
                        }
                        likeNumText.setText(loveNum + getResources().getString(R.string.like));
                    } else {
                        Toaster.showToast(likeActionResult.getMsg());
                    }
                }
                break;
            }
            // comment sent
            case 13: {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                ApiResult2 commentActionResult = (ApiResult2) msg.obj;
                // A null result leaves the dialog dismissed but keeps the keyboard open and the
                // text in place.
                if (commentActionResult != null) {
                    if (commentActionResult.isSuccess()) {
                        commentEdit.setText("");
                        // A successful comment reloads page 1, which rebuilds the adapter and
                        // shows the new comment.
                        page = 1;
                        loadComments();
                    } else {
                        Toaster.showToast(commentActionResult.getMsg());
                    }
                    hideCommentInput();
                }
                break;
            }
            // album deleted
            case -1: {
                // The activity finishes whether or not the delete succeeded; only success adds the
                // "delete" extra and RESULT_OK.
                ApiResult2 result = (ApiResult2) msg.obj;
                if ((result != null) && result.isSuccess()) {
                    Intent intent = ((Activity) getContext()).getIntent();
                    intent.putExtra("delete", result.isSuccess());
                    ((Activity) getContext()).setResult(Activity.RESULT_OK, intent);
                }
                ((Activity) getContext()).finish();
                break;
            }
            // comment page loaded
            case 101: {
                if (commentListResult != null && commentListResult.isSuccess()) {
                    // Every good page refreshes maxPage and the total count shown in the bottom
                    // bar.
                    maxPage = commentListResult.totalPage;
                    commentNumText.setText(commentListResult.totalCount + getResources().getString(R.string.comment));
                    if (page > 1) {
                        if (commentListResult.messages != null) comments.addAll(commentListResult.messages);
                        commentAdapter.notifyDataSetChanged();
                        commentList.onRefreshComplete();
                    } else {
                        // An empty first page hides the comment area. The break leaves the whole
                        // switch.
                        if (commentListResult.messages == null || commentListResult.messages.size() <= 0) {
                            commentLayout.setVisibility(View.GONE);
                            listAndBar.setBackgroundResource(R.color.transparent);
                            break;
                        }
                        comments = commentListResult.messages;
                        // A fresh adapter replaces any previous list, which is how a sent comment
                        // shows up.
                        commentAdapter = new CommentsAdapter(getContext(), comments);
                        ((ListView) commentList.getRefreshableView()).setAdapter(commentAdapter);
                        ((ListView) commentList.getRefreshableView()).setOnItemClickListener(this);
                    }
                } else if (page > 1) {
                    // Rolls back the increment from onRefresh so the next pull asks for the same
                    // page again; for example, a failed page 2 returns page to 1.
                    page--;
                    commentList.onRefreshComplete();
                }
                break;
            }
            // no more comment pages
            case 102: {
                commentList.onRefreshComplete();
                Toaster.showToast(R.string.no_more_comments);
                break;
            }
        }

        return false;
    }

    public void onClick(View view) {
        switch (view.getId()) {
            // Both bar variants toggle the sliding comment panel the same way.
            case R.id.album_comment_numlayout:
            case R.id.myalbum_comment_numlayout: {
                if (isBarShown) {
                    hideBar();
                } else {
                    showBar();
                }
                com.taobao.statistic.x.a(CT.Button, "专辑_评论");
                break;
            }
            case R.id.album_like_numlayout: {
                // Disables clicks on this whole view until message 10 re-enables it. Without a
                // login it opens LoginActivity with request code 10 and re-enables clicks right
                // away.
                setClickable(false);
                if (ShopStreetApp.loggedIn) {
                    likeAlbum();
                } else {
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    ((Activity) getContext()).startActivityForResult(intent, 10);
                    setClickable(true);
                }
                com.taobao.statistic.x.a(CT.Button, "专辑_喜欢");
                break;
            }
            case R.id.album_detail_comment_edittext: {
                if (!isInputShown)
                    showCommentInput();
                break;
            }
            case R.id.album_detail_comment_commit: {
                // The button is re-enabled at the end of this case, so the guard lasts only during
                // this call, not during the send.
                commentCommitButton.setClickable(false);
                String content = commentEdit.getText().toString().trim();
                if (content == null || content.length() <= 0) {
                    Toaster.showToast(R.string.notice_empty_input);
                } else {
                    if (ShopStreetApp.loggedIn) {
                        sendComment();
                    } else {
                        Intent intent = new Intent(getContext(), LoginActivity.class);
                        ((Activity) getContext()).startActivityForResult(intent, 13);
                    }
                }
                commentCommitButton.setClickable(true);
                break;
            }
            // The owner's like counter only reports that owners cannot like their own album.
            case R.id.myalbum_like_numlayout: {
                Toaster.showToast(R.string.cannot_love_self);
                break;
            }
            case R.id.myalbum_edit_layout: {
                showEditMenu();
                break;
            }
        }

    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (!isInputShown)
            showCommentInput();
        // position 0 is the list header
        if (position > 0) {
            if (comments != null) {
                commentEdit
                        .setHint("回复" + ((CommentItem) comments.get(position - 1)).nick
                                + ":");
                replyToId = ((CommentItem) comments.get(position - 1)).userId;

            }
        }
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // a shrinking height means the soft keyboard came up
        if (oldh > 0 && h < oldh) {
            handler.sendEmptyMessage(6);
            isInputShown = true;
        } else if (oldh > 0 && h > oldh) {
            handler.sendEmptyMessage(7);
            isInputShown = false;
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_MOVE acts; taps and other actions pass through untouched.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                if (isInputShown) {
                    ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
                    bottomBar.setVisibility(View.VISIBLE);
                    isInputShown = false;
                }
                // Only drags on the album list or its inner scroll view close the panel; drags on
                // the comment list leave it open.
                if (isBarShown
                        && (v == (albumItemList.getRefreshableView()) || v == albumItemList))
                    hideBar();
                break;
            }
        }

        // Returning false lets the touched view keep scrolling normally.
        return false;
    }

    public void run() {
        // Each fetch builds a new client for the current albumId, uid and page, stores the
        // response in commentListResult, and posts 101 for handleMessage to apply.
        netTask = new ApiClient(ShopStreetApp.instance, null, null);
        CommentListRequest2 commentListRequest = new CommentListRequest2();
        commentListRequest.setAlbumId(albumId);
        commentListRequest.setAlbumUserId(uid);
        commentListRequest.setApp("1");
        commentListRequest.setPage(page);
        netTask.setHelper(commentListRequest);
        commentListResult = (CommentListResult) netTask.send((byte[]) null);
        handler.sendEmptyMessage(101);
    }

    public void setAlbumItemListDesc(String desc) {
        // Overwrites the entry in the shared extras map that bindHeader and showAlbumInfo read, so
        // later reads see the edited value.
        albumItemList.loader.getExtras().put("desc", desc);

    }

    public void setAlbumItemListTitle(String title) {
        albumItemList.loader.getExtras().put("title", title);
    }
}
