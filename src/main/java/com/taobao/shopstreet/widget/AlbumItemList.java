/*
 * Extends ItemList with an album header: the author's avatar, name, follow button, description,
 * source and time, inserted above the item rows. loadAlbum configures the inherited loader with
 * page 1 and size 20 and loads through workHandler. When the load reports code 1, handleMessage
 * fills the header from the loader's extras and forwards code 1 to the detail handler set by
 * setmAlbumDetailHandler. The follow button runs AlbumItemListTask, whose code 11 result flips
 * isFollowed; all messages are also passed on to ItemList.
 */
package com.taobao.shopstreet.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.taobao.threadpool2.ThreadPage;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.shopstreet.LoginActivity;
import com.taobao.shopstreet.R;
import com.taobao.shopstreet.ShopStreetApp;
import com.taobao.shopstreet.UserPersonalActivity;
import com.taobao.shopstreet.connectorhelper.ApiResult2;
import com.taobao.shopstreet.c.Toaster;
import com.taobao.shopstreet.c.UserSession;
import com.taobao.statistic.CT;

import java.util.ArrayList;
import java.util.HashMap;

public class AlbumItemList extends ItemList {

    /**
     * Handler supplied by the enclosing detail view. It can be null, in which case loads finish
     * without telling anyone.
     */
    private Handler handler;
    /**
     * Set through setUid and sent as the "userId" extra when the avatar is tapped.
     */
    private String userId;
    private int page;
    private int pageSize2;
    private ImageView headImage;
    private TextView nameText;
    private Button followButton;
    private TextView descText;
    private TextView sourceText;
    private TextView timeText;
    private AlbumImageLoader headerImageLoader;
    /**
     * Starts from the "isFollow" extra and is flipped only by a successful code 11 result.
     */
    boolean isFollowed;

    public AlbumItemList(Context context, AttributeSet attrs) {
        super(context, attrs);
        hideLoading();
    }

    public AlbumItemList(Context context) {
        super(context);
        hideLoading();
    }

    /**
     * Expects the keys nick, isFollow, desc, from, time and avatar; a missing one throws on
     * toString or the Boolean cast. The description is rendered as HTML.
     */
    private void bindHeader(HashMap albumItem) {
        nameText.setText(albumItem.get("nick").toString());
        isFollowed = (Boolean) albumItem.get("isFollow");
        if (isFollowed) {
            followButton.setBackgroundResource(R.drawable.cancel);
        }
        String desc = albumItem.get("desc").toString();
        descText.setText(Html.fromHtml(desc));
        sourceText.setText(albumItem.get("from").toString());
        timeText.setText(albumItem.get("time").toString());

        ArrayList headImages = new ArrayList();
        headImages.add(albumItem.get("avatar").toString());
        ArrayList views = new ArrayList();
        views.add(headImage);
        // The single-entry URL and view lists make the loader fill just the avatar. Keeping it in
        // a field lets clearAll clear it.
        headerImageLoader = new AlbumImageLoader(context);
        headerImageLoader.imageUrls = headImages;
        headerImageLoader.imageViews = views;
        headerImageLoader.execute(false);
    }

    /**
     * Despite its name, this builds the header. Each constructor calls it after super, using
     * context, listLayout and allView from ItemList.
     */
    private void hideLoading() {

        View headView = LayoutInflater.from(context).inflate(R.layout.album_detail_header, null);
        headImage = (ImageView) headView.findViewById(R.id.album_detail_headimage);
        nameText = (TextView) headView.findViewById(R.id.album_detail_nametext);
        followButton = (Button) headView.findViewById(R.id.album_detail_gz);
        descText = (TextView) headView.findViewById(R.id.album_detail_desc_tv);
        sourceText = (TextView) headView.findViewById(R.id.album_detail_pb_source);
        timeText = (TextView) headView.findViewById(R.id.album_detail_pb_time);
        headImage.setOnClickListener(this);
        descText.setOnClickListener(this);
        followButton.setOnClickListener(this);
        // Index 0 keeps the header above any item rows added later.
        listLayout.addView(headView, 0);
        allView.setBackgroundResource(R.color.item_image_bg);
    }

    private void recordScrollPosition() {
        page = 1;
        // Resets paging before each load, so loadAlbum always asks for page 1 with 20 items.
        pageSize2 = 20;
    }

    public void loadAlbum(String albumId, String uid) {
        showLoading();
        recordScrollPosition();
        // The album id and owner uid travel in the loader's nick and token fields; initState later
        // reads the uid back through getToken.
        loader.setNick(albumId);
        loader.setToken(uid);
        loader.setPageSize(pageSize2);
        loader.setLoading(true);
        loader.setDataType(2);
        loader.loadPage(page, workHandler);
    }


    public TextView getDescText() {
        return descText;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // album loaded
            case 1: {
                // Code 1 fills the header first, so the detail handler already sees bound views
                // and loaded extras when it runs.
                bindHeader(loader.getExtras());

                if (handler != null) {
                    handler.sendEmptyMessage(1);
                }

                break;
            }
            // follow / unfollow finished
            case 11: {
                // Re-enables the button disabled in onClick, whether the call succeeded or not.
                followButton.setClickable(true);
                ApiResult2 result = (ApiResult2) msg.obj;
                if ((result != null) && result.isSuccess()) {
                    isFollowed = !isFollowed;
                    if (isFollowed) {
                        followButton.setBackgroundResource(R.drawable.cancel);
                    } else {
                        followButton.setBackgroundResource(R.drawable.gz);
                    }

                }
                break;
            }
            default: {
                break;
            }
        }

        // Every message, including codes 1 and 11, also reaches ItemList's own handling.
        return super.handleMessage(msg);
    }

    public void initState() {
        String loadId = loader.getToken();
        // This local shadows the userId field; it holds the session's user id, not the album
        // owner's.
        String userId = UserSession.getUserId();
        // Following your own album only shows a toast, and the task is not started.
        if (loadId != null && loadId.equals(userId)) {
            Toaster.showToast(R.string.hint_follow_self);
        } else {
            ThreadPage threadPage = new ThreadPage(1);
            threadPage.setAutoDestory(true);
            threadPage.execute(new AlbumItemListTask(this, loadId), 1);
        }
    }

    @Override
    public void clearAll() {
        if (headerImageLoader != null) {
            headerImageLoader.clear();
        }
        super.clearAll();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.album_detail_headimage: {
                Intent intent = new Intent(getContext(), UserPersonalActivity.class);
                intent.putExtra("userId", userId);
                getContext().startActivity(intent);
                com.taobao.statistic.x.a(CT.Button, "专辑_头像");
                break;
            }
            case R.id.album_detail_gz: {
                followButton.setClickable(false);
                if (ShopStreetApp.loggedIn) {
                    initState();
                } else {

                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    ((Activity) getContext()).startActivityForResult(intent,
                            11);
                    followButton.setClickable(true);
                }
                com.taobao.statistic.x.a(CT.Button, "专辑_关注");
                break;
            }
            case R.id.album_detail_desc_tv: {
                // The ellipsize setting doubles as the collapsed flag: collapsed text expands to
                // 100 lines with no ellipsis, and expanded text shrinks back to 2 lines ending in
                // an ellipsis.
                if (descText.getEllipsize() != null) {
                    descText.setMaxLines(100);
                    descText.setEllipsize(null);
                } else {
                    descText.setMaxLines(2);
                    descText.setEllipsize(TextUtils.TruncateAt.END);
                }
                break;
            }
            default: {
                // Clicks on views other than the header's fall through to ItemList.
                super.onClick(view);
                break;
            }
        }
    }

    public void setUid(String uid) {
        this.userId = uid;
    }

    public void setmAlbumDetailHandler(Handler handler) {
        this.handler = handler;

    }

}
