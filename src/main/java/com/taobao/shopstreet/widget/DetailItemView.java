/*
 * Holds one item's detail as a header view. bindData fills the texts and builds the picture strip,
 * then starts one ImageGroupImp for the avatar, the main picture and the strip pictures; feedImage
 * maps each loaded index back to the ImageView at the same index of imageViews. Comments are
 * fetched on a ThreadPage worker through ApiClient and posted back to handler. handleMessage drops
 * answers whose generation no longer matches, then replaces the comments (page 1) or appends to
 * them and notifies the adapter. commentPage is stepped up before a load and back down when it
 * fails. reset and destroy give the pool's handlers back, so setmItemDetailInfo can bind the view
 * to another item.
 */
package com.taobao.shopstreet.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.taobao.threadpool2.ThreadPage;
import android.taobao.util.NetWork;
import android.taobao.util.SafeHandler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taobao.shopstreet.ApiClient;
import com.taobao.shopstreet.R;
import com.taobao.shopstreet.ShopStreetApp;
import com.taobao.shopstreet.adapter.CommentsAdapter;
import com.taobao.shopstreet.c.Toaster;
import com.taobao.shopstreet.connectorhelper.CommentItem;
import com.taobao.shopstreet.connectorhelper.CommentListRequest2;
import com.taobao.shopstreet.connectorhelper.CommentListResult;
import com.taobao.shopstreet.connectorhelper.ItemDetailResponse;
import com.taobao.shopstreet.connectorhelper.ItemPicture;
import com.taobao.tao.imagepool.ImageGroupImp;
import com.taobao.tao.imagepool.ImageHandler;
import com.taobao.tao.imagepool.ImageListener;
import com.taobao.tao.imagepool.ImagePool;

import java.util.ArrayList;

/**
 * One item of the later detail screen, shown as the head of its comment list: owner, picture,
 * photo strip, title, price, text and counts. It loads the item's comments page by page into
 * {@link #comments}, which the page's CommentsAdapter shows.
 */
public class DetailItemView extends LinearLayout implements Handler.Callback, ImageListener {
	/** The comments loaded so far, in list order. */
	public final ArrayList comments = new ArrayList();

	private ItemDetailResponse itemInfo;
	private final ImageView avatarView, mainImage;
	private final TextView nickView, priceView, titleView, descView, loveNumView, commentNumView;
	private final PicShowScroll picScroll;
	private final Handler handler;
	private CommentsAdapter adapter;
	private PullToRefreshListView parentView;

	private ImageGroupImp imageGroup;
	/**
	 * Index-aligned with the URL list given to the image group: avatar at 0, main picture at 1,
	 * strip pictures from 2.
	 */
	private final ArrayList imageViews = new ArrayList();
	/**
	 * Every handler taken from the pool for this item; destroy releases them all.
	 */
	private final ArrayList imageHandlers = new ArrayList();
	private ImageHandler mainImageHandler;

	/**
	 * The page last asked for; loads start at page 1.
	 */
	private int commentPage = 1;
	/**
	 * Stays 0 until a page has loaded, so loadMoreComments before that only shows the no-more
	 * toast.
	 */
	private int commentPageCount;
	/** Bumped by stopLoading: an answer of an earlier load is dropped. */
	private int generation;

	public DetailItemView(Context context, ItemDetailResponse info) {
		super(context);
		View v = LayoutInflater.from(context).inflate(R.layout.detail_item, this);
		avatarView = (ImageView) v.findViewById(R.id.detail_item_avatar);
		mainImage = (ImageView) v.findViewById(R.id.detail_item_image);
		nickView = (TextView) v.findViewById(R.id.detail_item_nick);
		priceView = (TextView) v.findViewById(R.id.detail_item_price);
		titleView = (TextView) v.findViewById(R.id.detail_item_title);
		descView = (TextView) v.findViewById(R.id.detail_item_desc);
		loveNumView = (TextView) v.findViewById(R.id.detail_item_love_num);
		commentNumView = (TextView) v.findViewById(R.id.detail_item_comment_num);
		picScroll = (PicShowScroll) v.findViewById(R.id.detail_item_pic_show);
		handler = new SafeHandler(this);
		// Binding at once means the view is filled, and its loads started, as soon as it is
		// constructed.
		setmItemDetailInfo(info);
	}

	private void bindData() {
		nickView.setText(itemInfo.nick);
		priceView.setText(itemInfo.price);
		titleView.setText(itemInfo.title);
		refreshDesc();
		refreshLoveCount();
		refreshCommentCount();

		ArrayList urls = new ArrayList();
		imageViews.clear();
		// The avatar and main picture come first so their indexes are fixed at 0 and 1 whatever
		// the strip holds.
		urls.add(itemInfo.avatar);
		imageViews.add(avatarView);
		urls.add(itemInfo.picUrl);
		imageViews.add(mainImage);
		// The strip is picScroll's first child; it is emptied so binding again does not add
		// pictures twice.
		LinearLayout strip = (LinearLayout) picScroll.getChildAt(0);
		strip.removeAllViews();
		if (itemInfo.picShow != null) {
			for (Object o : itemInfo.picShow) {
				View p = LayoutInflater.from(getContext()).inflate(R.layout.pic_show_image, strip, false);
				strip.addView(p);
				urls.add(((ItemPicture) o).url);
				imageViews.add(p.findViewById(R.id.pic_show_image));
			}
		}
		// With no strip pictures the whole scroller is hidden.
		picScroll.setVisibility(strip.getChildCount() > 0 ? View.VISIBLE : View.GONE);
		imageGroup = new ImageGroupImp("detail_item", ShopStreetApp.instance, 1, 0);
		imageGroup.setImageListener(this);
		imageGroup.setURIList(urls);
		imageGroup.start();

		// An item with no comments never loads; comments keeps what it held, so reset is used to
		// empty it between items.
		if (itemInfo.commentNum > 0) {
			loadComments();
		}
	}

	private void loadComments() {
		// Copied into finals before the worker runs, so later changes to commentPage, generation
		// or itemInfo cannot alter this request or how its answer is matched.
		final int page = commentPage;
		final int asked = generation;
		final long infoId = itemInfo.infoId;
		ThreadPage worker = new ThreadPage(1);
		worker.setAutoDestory(true);
		worker.execute(new Runnable() {
			@Override
			public void run() {
				if (!NetWork.isNetworkAvailable(ShopStreetApp.instance)) {
					// what 99 carries only the generation; handleMessage treats it as a network
					// failure.
					handler.obtainMessage(99, asked, 0).sendToTarget();
					return;
				}
				CommentListRequest2 request = new CommentListRequest2();
				request.setInfoId(Long.toString(infoId));
				request.setApp("2");
				request.setPage(page);
				Object result = new ApiClient(ShopStreetApp.instance, null, request).send(null);
				// arg1 carries the generation of the request, arg2 its page, obj the API result.
				handler.obtainMessage(1, asked, page, result).sendToTarget();
			}
		}, 1);
	}

	private void refreshDone() {
		if (parentView != null && parentView.isRefreshing()) {
			parentView.onRefreshComplete();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// An answer from before the last stopLoading or reset is dropped without touching
		// commentPage or the list.
		if (msg.arg1 != generation) {
			return true;
		}
		refreshDone();
		if (msg.what == 99) {
			// Stepping back lets the next loadMoreComments ask the same page again; e.g. page 3
			// failing leaves commentPage at 2, and the next pull asks for 3.
			if (commentPage > 1) {
				commentPage--;
			}
			Toaster.showToast(R.string.networkerr);
			return true;
		}
		CommentListResult result = (CommentListResult) msg.obj;
		if (result != null && result.isSuccess()) {
			// Taken from every successful answer, so loadMoreComments always compares against the
			// latest total.
			commentPageCount = result.totalPage;
			// A first-page answer replaces the list, e.g. after reloadComments following a new
			// comment, instead of adding duplicates.
			if (msg.arg2 == 1) {
				comments.clear();
			}
			if (result.messages != null) {
				comments.addAll(result.messages);
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else {
			// a later page that failed is asked for again on the next pull
			if (commentPage > 1) {
				commentPage--;
			}
			// A failed answer without a message only ends the refresh, with no toast.
			if (result != null && result.getMsg() != null) {
				Toaster.showToast(result.getMsg());
			}
		}
		return true;
	}

	public void setDetailPager(DetailPager pager) {
		picScroll.setmDetailPager(pager);
	}

	public void setAdapter(CommentsAdapter adapter) {
		this.adapter = adapter;
	}

	public void setParentView(PullToRefreshListView parentView) {
		this.parentView = parentView;
	}

	/** The next page of comments, or "no more" after the last one. */
	public void loadMoreComments() {
		// Example: on page 2 of 3 this asks for page 3; on page 3 of 3 it only ends the refresh
		// and shows the toast.
		if (commentPage < commentPageCount) {
			commentPage++;
			loadComments();
		} else {
			refreshDone();
			Toaster.showToast(R.string.no_more_comments);
		}
	}

	/** The comments again from the first page (after one was posted). */
	public void reloadComments() {
		// Page 1 answers clear the list in handleMessage, so the old comments stay shown until the
		// new ones arrive.
		commentPage = 1;
		loadComments();
	}

	public void refreshCommentCount() {
		commentNumView.setText(itemInfo.commentNum + getResources().getString(R.string.comment));
	}

	public void refreshLoveCount() {
		loveNumView.setText(itemInfo.loveNum + getResources().getString(R.string.like));
	}

	public void refreshDesc() {
		descView.setText(itemInfo.desc == null ? "" : Html.fromHtml(itemInfo.desc));
	}

	/** The item's picture once it has loaded, else null. */
	public Drawable getItemImageDrawable() {
		return mainImageHandler == null ? null : mainImageHandler.getDrawable();
	}

	public CommentItem getComment(int index) {
		return (CommentItem) comments.get(index);
	}

	/** Answers of the loads under way are dropped. */
	public void stopLoading() {
		// Bumping the generation makes handleMessage ignore answers already under way; the image
		// group is only paused, not destroyed.
		generation++;
		if (imageGroup != null) {
			imageGroup.pause();
		}
	}

	/** Empties the view for another item: no comments, default pictures. */
	public void reset() {
		// Images go back to the pool first; the generation bump then drops comment answers still
		// on the way for the old item.
		destroy();
		generation++;
		comments.clear();
		if (adapter != null) {
			adapter.clearLoaders();
			adapter.notifyDataSetChanged();
		}
		commentPage = 1;
		commentPageCount = 0;
		// The released drawables must not stay on screen, so the default pictures go back in.
		avatarView.setImageResource(R.drawable.avatar);
		mainImage.setImageResource(R.drawable.baobei_default);
	}

	public ItemDetailResponse getmItemDetailInfo() {
		return itemInfo;
	}

	public void setmItemDetailInfo(ItemDetailResponse info) {
		itemInfo = info;
		// Each new info rebinds everything and starts a new image group and, if it has comments, a
		// new first-page load.
		bindData();
	}

	/** Gives the pictures back to the pool. */
	public void destroy() {
		// The group is destroyed before its handlers are released, and both are emptied, so
		// destroy can be called again safely.
		if (imageGroup != null) {
			imageGroup.destroy();
			imageGroup = null;
		}
		for (Object ih : imageHandlers) {
			ImagePool.instance().releaseImageHandler((ImageHandler) ih);
		}
		imageHandlers.clear();
		mainImageHandler = null;
	}

	@Override
	public void feedImage(int result, String url, int index) {
		ImageHandler ih = ImagePool.instance().getImageHandler(url, 0);
		// No handler, or an index past the views bound, leaves the picture as it is and keeps no
		// handler.
		if (ih == null || index >= imageViews.size()) {
			return;
		}
		imageHandlers.add(ih);
		// Matching by view rather than by index keeps getItemImageDrawable tied to the main
		// picture.
		if (imageViews.get(index) == mainImage) {
			mainImageHandler = ih;
		}
		((ImageView) imageViews.get(index)).setImageDrawable(ih.getDrawable());
	}

	@Override
	public void onProgress(String tag, int total, int received, String url, int index) {
	}
}
