/*
 * Shows a user profile: an avatar, a nickname and three counters, plus two tabs that switch a
 * shared frame between the user's ItemList and AlbumList. A hint text appears when a tab has
 * nothing to show. setUserInfo fills the header through refreshView and creates the item list when
 * the user has items, while the album list is created only when its tab is opened with a positive
 * album count. Both lists get this view's handler: what 1001 updates the item count and what 1002
 * the album count, and a zero count removes that list. Tapping the counter areas opens the follow,
 * fan or favorite screens for this user.
 */
package com.taobao.shopstreet.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.taobao.shopstreet.FavoriteActivity;
import com.taobao.shopstreet.FollowsAndFansActivity;
import com.taobao.shopstreet.R;
import com.taobao.shopstreet.connectorhelper.UserInfoResult;

import java.util.ArrayList;

/**
 * 个人用户页面.
 */
public class PersonalPage extends LinearLayout implements Handler.Callback, View.OnClickListener{
	
	/**
	 * Set by setUserInfo; the click handlers check it for null.
	 */
	private UserInfoResult userInfo;
	/**
	 * Created lazily on an album-tab click and set to null when a count message reports zero
	 * albums.
	 */
	private AlbumList albumList;
	private ItemList itemList;
	private View gzLayout, followLayout, loveLayout;
	private TextView nameText, gzNumText, followNumText, loveNumText, loveText, hintText;
	private Button itemButton, albumButton;
	private ImageView avatarImage;
	private FrameLayout itemFrame;
	/**
	 * Read in field initializers, which run after the superclass constructor. setPageText replaces
	 * them with the ta_ strings, and the counts are appended to them when the buttons are
	 * labelled.
	 */
	private String itemLabel = getResources().getString(R.string.personal_my_item);
	private String albumLabel = getResources().getString(R.string.personal_my_album);
	private String loveLabel = getResources().getString(R.string.personal_my_love);
	/**
	 * Avatar loader, replaced on each refreshView and cleared by releaseImages.
	 */
	private AlbumImageLoader pageGroup;
	private Handler handler;
	
	public PersonalPage(Context context) {
		this(context, null);
	}
	
	public PersonalPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.personal_page, null);
		avatarImage = (ImageView) view.findViewById(R.id.personal_head_image);
		nameText = (TextView) view.findViewById(R.id.personal_name_text);
		gzNumText = (TextView) view.findViewById(R.id.personal_gz_numtext);
		followNumText = (TextView) view.findViewById(R.id.personal_follow_numtext);
		loveNumText = (TextView) view.findViewById(R.id.personal_love_numtext);
		itemButton = (Button) view.findViewById(R.id.personal_my_item);
		albumButton = (Button) view.findViewById(R.id.personal_my_album);
		gzLayout = (View) view.findViewById(R.id.personal_gz_layout);
		followLayout = (View) view.findViewById(R.id.personal_follow_layout);
		loveLayout = (View) view.findViewById(R.id.personal_love_layout);
		loveText = (TextView) view.findViewById(R.id.personal_love_textview);
		itemFrame = (FrameLayout) view.findViewById(R.id.personal_my_frame);
		hintText = (TextView) view.findViewById(R.id.personal_hint_text);
		itemButton.setBackgroundResource(R.drawable.tab_bg_selected);
		itemButton.setSelected(true);
		albumButton.setSelected(false);
		bindListeners();
		handler = new Handler(this);
		view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		addView(view);
	}
	
	private void bindListeners() {
		itemButton.setOnClickListener(this);
		albumButton.setOnClickListener(this);
		gzLayout.setOnClickListener(this);
		followLayout.setOnClickListener(this);
		loveLayout.setOnClickListener(this);
	}
	
	private void refreshView() {
		if (userInfo != null) {
			// Without a picture URL, the bundled default avatar is shown.
			if (userInfo.userPic != null) {
				ArrayList<String> urls = new ArrayList<String>();
				urls.add(userInfo.userPic);
				ArrayList<ImageView> views = new ArrayList<ImageView>();
				views.add(avatarImage);
				pageGroup = new AlbumImageLoader(getContext());
				pageGroup.imageUrls = urls;
				pageGroup.imageViews = views;	
				pageGroup.execute(false);
			} else {
				avatarImage.setImageResource(R.drawable.avatar);
			}
			nameText.setText(userInfo.nick);
			gzNumText.setText(Integer.toString(userInfo.atten));
			followNumText.setText(Integer.toString(userInfo.fans));
			// The favorite counter sums loved items and loved albums; for example, 3 and 2 show 5.
			loveNumText.setText(Integer.toString(userInfo.loveItem + userInfo.loveAlbum));
			itemButton.setText(itemLabel + "(" + Integer.toString(userInfo.items) + ")");
			albumButton.setText(albumLabel + "(" + Integer.toString(userInfo.album) + ")");
			// The item list is built once, and only when the user has items. Its callback handler
			// is set before loading, so its count message reaches handleMessage.
			if (userInfo.items > 0 && itemList == null) {
				itemList = new ItemList(getContext());
				LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				itemList.setLayoutParams(params);
				itemList.setMode(PullToRefreshBase.Mode.BOTH);
				itemList.setCallbackHandler(handler);
				itemList.loadByUserId(userInfo.userId);
				itemFrame.addView(itemList);
				hintText.setVisibility(View.GONE);
			} else if (userInfo.items == 0 && itemButton.isSelected()) {
				hintText.setText(R.string.hint_no_items_here);
				hintText.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 释放图片资源
	 */
	public void releaseImages() {
		if (pageGroup != null) {
			pageGroup.clear();
		}
	}

	
	/**
	 * 设置页面文本.
	 */
	public void setPageText(boolean isMyProfile) {
		// Own-profile labels stay as loaded at construction. For other users the buttons lose
		// their counts until refreshView or a count message relabels them, so calling this before
		// setUserInfo keeps the counts visible.
		if (!isMyProfile) {
			itemLabel = getResources().getString(R.string.ta_item);
			albumLabel = getResources().getString(R.string.ta_album);
			loveLabel = getResources().getString(R.string.ta_love);
			loveText.setText(loveLabel);
			itemButton.setText(itemLabel);
			albumButton.setText(albumLabel);
		}
	}
	
	/**
	 * 设置个人信息
	 * 
	 * @param result 用户信息
	 */
	public void setUserInfo(UserInfoResult result) {
		userInfo = result;
		refreshView();
	}
	
	/**
	 * 获得相册中的list.
	 * 
	 * @return 相册列表.
	 */
	public AlbumList getMyAlbumList() {
		return albumList;
	}
	
	/**
	 * 获得宝贝中的list.
	 * 
	 * @return 宝贝列表
	 */
	public ItemList getMyItemList() {
		return itemList;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what) {
		case 1001:
			// arg1 holds the item list's total. userInfo is non-null here because the list is
			// created only after setUserInfo.
			userInfo.items = msg.arg1;
			itemButton.setText(itemLabel + "(" + msg.arg1 + ")");
			if (msg.arg1 == 0) {
				if (itemList != null) {
					itemFrame.removeView(itemList);
					// Setting this to null lets a later refreshView with a positive count build a
					// fresh list.
					itemList = null;
				}
				if (itemButton.isSelected()) {
					hintText.setVisibility(View.VISIBLE);
				}
			}
			break;
		case 1002:
			// arg1 holds the album list's total.
			userInfo.album = msg.arg1;
			albumButton.setText(albumLabel + "(" + msg.arg1 + ")");
			if (msg.arg1 == 0) {
				if (albumList != null) {
					itemFrame.removeView(albumList);
					albumList = null;
				}
				if (albumButton.isSelected()) {
					hintText.setText(R.string.hint_no_albums_here);
					hintText.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
		return true;
	}
	
	@Override
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.personal_gz_layout:
			if (userInfo != null) {
				intent = new Intent();
				intent.setClass(getContext(), FollowsAndFansActivity.class);
				// The gz area and the follow area open the same screen, told apart by a "follow"
				// or "fan" flag.
				intent.putExtra("follow", true);
				intent.putExtra("uid", userInfo.userId);
				getContext().startActivity(intent);
			}
			break;
		case R.id.personal_follow_layout:
			if (userInfo != null) {
				intent = new Intent();
				intent.setClass(getContext(), FollowsAndFansActivity.class);
				intent.putExtra("fan", true);
				intent.putExtra("uid", userInfo.userId);
				getContext().startActivity(intent);
			}
			break;
		case R.id.personal_love_layout:
			if (userInfo != null) {
				intent = new Intent(getContext(), FavoriteActivity.class);
				intent.putExtra("uid", userInfo.userId);
				intent.putExtra("num_loves", userInfo.loves);
				// The current label becomes the screen title, so other users' pages show the ta_
				// wording.
				intent.putExtra("title_text", loveLabel);
				getContext().startActivity(intent);
			}
			break;
		case R.id.personal_my_item:
			itemButton.setBackgroundResource(R.drawable.tab_bg_selected);
			albumButton.setBackgroundResource(R.drawable.button_bg);
			itemButton.setSelected(true);
			albumButton.setSelected(false);
			if (albumList != null) {
				albumList.setVisibility(View.GONE);
			}
			// The item tab never creates a list; only refreshView does, so without one the hint is
			// shown.
			if (userInfo != null && userInfo.items > 0 && itemList != null) {
				itemList.setVisibility(View.VISIBLE);
				hintText.setVisibility(View.GONE);
			} else {
				hintText.setText(R.string.hint_no_items_here);
				hintText.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.personal_my_album:
			albumButton.setBackgroundResource(R.drawable.tab_bg_selected);
			itemButton.setBackgroundResource(R.drawable.button_bg);
			albumButton.setSelected(true);
			itemButton.setSelected(false);
			if (itemList != null) {
				itemList.setVisibility(View.GONE);
			}
			// The album list is built on first use and afterwards only shown or hidden.
			if (userInfo != null && userInfo.album > 0) {
				if (albumList != null) {
					albumList.setVisibility(View.VISIBLE);
				} else {
					albumList = new AlbumList(getContext());
					LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
					albumList.setLayoutParams(params);
					albumList.setMode(PullToRefreshBase.Mode.BOTH);
					albumList.setCallbackHandler(handler);
					albumList.loadByUserId(userInfo.userId);
					itemFrame.addView(albumList);
				}
				hintText.setVisibility(View.GONE);
			} else {
				hintText.setText(R.string.hint_no_albums_here);
				hintText.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

}
