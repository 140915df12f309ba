/*
 * Builds the home page: a pull-to-refresh scroll view that holds a banner pager and three icon
 * columns, filled from a home request run on a ThreadPage pool. run() stores homeData and posts
 * message 1, or 99 when no network is available, and handleMessage fills the banners and then the
 * icons. Image URLs and their ImageViews share index order in imageUrls and imageViews, which
 * FrontPageImageListener relies on when images arrive, so releaseImages must empty both lists
 * before each refill. A tapped entry is routed by its type, and type 12 runs a separate entrance
 * check that ends in message 12.
 */
package com.taobao.shopstreet.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.taobao.threadpool2.ThreadPage;
import android.taobao.util.NetWork;
import android.taobao.util.SafeHandler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.taobao.shopstreet.ActivityActivity;
import com.taobao.shopstreet.AlbumDetailActivity;
import com.taobao.shopstreet.ApiClient;
import com.taobao.shopstreet.DoubleTwelvePreview;
import com.taobao.shopstreet.FrontItemDetailActivity;
import com.taobao.shopstreet.ItemListActivity;
import com.taobao.shopstreet.LoginActivity;
import com.taobao.shopstreet.MyDoubleTwelve;
import com.taobao.shopstreet.R;
import com.taobao.shopstreet.SearchActivity;
import com.taobao.shopstreet.ShopStreetActivity;
import com.taobao.shopstreet.ShopStreetApp;
import com.taobao.shopstreet.ZhuTiActivity;
import com.taobao.shopstreet.adapter.ViewPagerAdapter;
import com.taobao.shopstreet.c.Toaster;
import com.taobao.shopstreet.c.UserSession;
import com.taobao.shopstreet.connectorhelper.CheckEntranceResult;
import com.taobao.shopstreet.connectorhelper.HomeEntry;
import com.taobao.shopstreet.connectorhelper.HomeRequest;
import com.taobao.shopstreet.connectorhelper.HomeResult;
import com.taobao.statistic.CT;
import com.taobao.statistic.x;
import com.taobao.tao.imagepool.ImageGroupImp;
import com.taobao.tao.imagepool.ImageHandler;
import com.taobao.tao.imagepool.ImagePool;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class FrontPageFragment extends StatFragment implements
		Handler.Callback, View.OnClickListener, Runnable {
	private PullToRefreshScrollView refreshLayout;
	private ScrollView scrollView;
	private ViewPager bannerPager;
	private CirclePageIndicator bannerIndicator;
	private LinearLayout leftColumn;
	private LinearLayout middleColumn;
	private LinearLayout rightColumn;
	private Button loginButton;

	/**
	 * Package-private, like connector, homeData and entranceData, so the runnables and listeners
	 * in this package can post to it and store results.
	 */
	Handler handler;
	ApiClient connector;
	/**
	 * Written by run() on the pool and read in handleMessage after message 1; if it is null,
	 * nothing is filled.
	 */
	HomeResult homeData;
	CheckEntranceResult entranceData;
	private ProgressDialog progressDialog;

	/**
	 * Parallel lists: position n in imageUrls is the URL for the ImageView at position n in
	 * imageViews, banners first and icons after. imageHandlers collects each received ImageHandler
	 * so releaseImages can return it to ImagePool.
	 */
	private ArrayList imageUrls;
	ArrayList imageViews;
	ArrayList imageHandlers;
	private ImageGroupImp imageGroup;

	private void initViews(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent, then added to the refreshable scroll view, which becomes its
		// parent.
		View container = inflater.inflate(R.layout.front_page_main, null);
		bannerPager = (ViewPager) container
				.findViewById(R.id.front_page_viewpager);
		bannerIndicator = (CirclePageIndicator) container
				.findViewById(R.id.front_page_indicator);
		leftColumn = (LinearLayout) container
				.findViewById(R.id.front_page_main_left);
		middleColumn = (LinearLayout) container
				.findViewById(R.id.front_page_main_middle);
		rightColumn = (LinearLayout) container
				.findViewById(R.id.front_page_main_right);

		scrollView.addView(container);

		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(getResources().getString(R.string.loading));
		// Dismissed in handleMessage on message 1 or 99, whichever run() sends.
		progressDialog.show();
		loadData();
	}

	private void bindRefresh() {
		refreshLayout.setOnRefreshListener(new FrontPageRefreshListener(this));
	}

	/**
	 * Package-private so FrontPageRefreshListener can call it. Each call creates a new ThreadPage,
	 * submits this fragment as the Runnable and sets auto-destroy on the pool.
	 */
	final void loadData() {
		ThreadPage pool = new ThreadPage(1);
		pool.execute(this, 1);
		pool.setAutoDestory(true);
	}

	/**
	 * Called on message 1 only when banners is non-null. Each banner view carries its HomeEntry as
	 * a tag so onClick can route it. URLs are only collected here; loading starts in fillIcons.
	 */
	private void fillBanner() {
		View item;
		List views = new ArrayList();
		ImageView bannerImage;
		for (int i = 0; i < homeData.banners.size(); i++) {
			item = LayoutInflater.from(this.getActivity()).inflate(
					R.layout.banner_item, null);
			bannerImage = (ImageView) item.findViewById(R.id.banner_item_iv);
			// Added before any icon, so banner i keeps index i in both parallel lists.
			imageUrls.add(((HomeEntry) homeData.banners.get(i)).img);
			imageViews.add(bannerImage);
			views.add(item);
			item.setTag(homeData.banners.get(i));
			item.setOnClickListener(this);
		}
		ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(views);
		bannerPager.setAdapter(pagerAdapter);
		bannerIndicator.setViewPager(bannerPager);
		bannerIndicator.setCurrentItem(0);
	}

	private void fillIcons() {
		// The columns are cleared because a refresh fills them again; the pager needs no clearing
		// because it gets a new adapter.
		leftColumn.removeAllViews();
		middleColumn.removeAllViews();
		rightColumn.removeAllViews();

		LinearLayout iconFrame;
		ImageView iconImage;
		TextView iconText;
		for (int i = 0; i < homeData.icons.size(); i++) {
			iconFrame = (LinearLayout) LayoutInflater.from(getActivity())
					.inflate(R.layout.icon_item, null);
			iconImage = (ImageView) iconFrame.findViewById(R.id.icon_item_iv);
			iconText = (TextView) iconFrame.findViewById(R.id.icon_item_tv);
			imageViews.add(iconImage);
			imageUrls.add(((HomeEntry) homeData.icons.get(i)).img);
			iconText.setText(((HomeEntry) homeData.icons.get(i)).text);
			iconFrame.setTag(homeData.icons.get(i));
			iconFrame.setOnClickListener(this);
			// icons are spread over three columns
			switch (i % 3) {
			// Example: icons 0, 3 and 6 go to the left column, 1 and 4 to the middle, and 2 and 5
			// to the right.
			case 0:
				leftColumn.addView(iconFrame);
				break;
			case 1:
				middleColumn.addView(iconFrame);
				break;
			case 2:
				rightColumn.addView(iconFrame);
				break;
			}
		}

		// The group receives the whole list, banners then icons, so the index given to feedImage
		// matches imageViews; with 3 banners and 5 icons, index 3 is the first icon.
		this.imageGroup.setURIList(imageUrls);
		this.imageGroup.start();

	}

	/**
	 * Package-private for FrontPageRefreshListener and also called from onDetach. Returns every
	 * collected ImageHandler to ImagePool and empties all three lists, so the next fill indexes
	 * from zero again.
	 */
	final void releaseImages() {
		ImageHandler handler;
		for (int i = 0; i < imageHandlers.size(); i++) {
			handler = (ImageHandler) imageHandlers.get(i);
			ImagePool.instance().releaseImageHandler(handler);
		}
		imageHandlers.clear();
		if (imageUrls != null) {
			imageUrls.clear();
		}
		if (imageViews != null) {
			imageViews.clear();
		}
	}

	/**
	 * Shows the progress dialog and runs FrontPageLoadRunnable on a new pool; that runnable fills
	 * entranceData and posts message 12, which dismisses the dialog.
	 */
	private void checkEntrance() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
		}
		progressDialog.show();

		ThreadPage pool = new ThreadPage(1);
		pool.setAutoDestory(true);

		pool.execute(new FrontPageLoadRunnable(this), 1);
	}

	@Override
	public void onPageStart() {
		x.a(FrontPageFragment.class.getName());
	}

	/**
	 * Replaces the login button text, overriding the nick or login label set in onCreateView and
	 * onResume.
	 */
	public void setLoginText(String text) {
		loginButton.setText(text);
	}

	@Override
	public void onPageEnd() {
		x.b(FrontPageFragment.class.getName());
	}

	/**
	 * Callback for the SafeHandler made in onCreateView. Message 1 follows a home request, 99
	 * means no network, and 12 follows the entrance check. Always returns false.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			progressDialog.dismiss();
			// Ends the pull-to-refresh indicator after both the first load and a user refresh.
			refreshLayout.onRefreshComplete();
			// A null result or null sections leave the page unchanged, with only the dialog and
			// the refresh state cleared.
			if (homeData != null) {
				if (homeData.banners != null) {
					fillBanner();
				}
				if (homeData.icons != null) {
					fillIcons();
				}
			}
			break;

		case 99:
			progressDialog.dismiss();
			refreshLayout.onRefreshComplete();
			Toaster.showToast(R.string.networkerr);
			break;
		case 12:
			progressDialog.dismiss();
			// Branch order matters. "Ended" wins over everything else. An open entrance goes to
			// the preview before the activity starts; after it starts, it goes to the personal
			// page when showMine is set and to the topic page when it is not. A closed entrance
			// that has not ended shows nothing, and a result that is not a success shows its
			// message.
			if (entranceData != null) {
				if (entranceData.isSuccess()) {
					if (entranceData.ended) {
						Toaster.showToast("1212活动已结束！");
					} else if (entranceData.entranceOpen && !entranceData.activityStarted) {
						Intent intent = new Intent(getActivity(),
								DoubleTwelvePreview.class);
						startActivity(intent);
					} else if (entranceData.entranceOpen && entranceData.activityStarted
							&& entranceData.showMine) {
						// When the user is logged out, login is started from the activity with
						// request code 1212, so the result goes to the activity rather than to
						// this fragment.
						if (ShopStreetApp.loggedIn == true) {
							Intent intent = new Intent(getActivity(),
									MyDoubleTwelve.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							getActivity().startActivityForResult(intent,
									1212);
						}
					} else if (entranceData.entranceOpen && entranceData.activityStarted
							&& !entranceData.showMine) {
						Intent intent = new Intent(getActivity(),
								ZhuTiActivity.class);
						intent.putExtra("defaultTopic", entranceData.defaultTopic);
						intent.putParcelableArrayListExtra("topics",
								entranceData.topics);
						startActivity(intent);
					}
				} else {
					Toaster.showToast(entranceData.getMsg());
				}

			}
			break;
		}

		return false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.front_login_button:
			// When logged in, this switches the host to the personal tab, which requires the host
			// to be a ShopStreetActivity. Otherwise it opens login with request code 1 and a
			// "from" extra of 1.
			if (ShopStreetApp.loggedIn == true) {
				((ShopStreetActivity) this.getActivity())
						.selectTab(R.id.main_tab_personal);
			} else {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("from", 1);
				getActivity().startActivityForResult(intent, 1);
			}
			x.a(CT.Button, "首页_登陆");
			break;
		default:
			// Every other view with this listener is a banner or icon whose tag is the HomeEntry
			// set in fillBanner or fillIcons.
			HomeEntry entry = (HomeEntry) v.getTag();
			Intent intent;
			// The type string is parsed as an int. Types 2 and 4 share one screen and pass the
			// type through. A type with no case opens nothing but still reaches the x.a call
			// below.
			switch (Integer.parseInt(entry.type)) {
			case 1:
				intent = new Intent(getActivity(), ItemListActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("tabId", entry.target);
				startActivity(intent);
				break;
			case 2:
			case 4:
				intent = new Intent(getActivity(), ItemListActivity.class);
				intent.putExtra("type", Integer.parseInt(entry.type));
				intent.putExtra("tagId", entry.target);
				intent.putExtra("tagName", entry.text);
				startActivity(intent);
				break;
			case 3:
				intent = new Intent(getActivity(), ItemListActivity.class);
				intent.putExtra("type", 3);
				intent.putExtra("keyword", entry.target);
				startActivity(intent);
				break;
			case 5:
				startActivity(new Intent(getActivity(), SearchActivity.class));
				break;
			case 6:
				intent = new Intent(getActivity(), FrontItemDetailActivity.class);
				intent.putExtra("iid", entry.target);
				intent.putExtra("uid", entry.uid);
				startActivity(intent);
				break;
			case 7:
				intent = new Intent(getActivity(), ActivityActivity.class);
				intent.putExtra("id", entry.target);
				startActivity(intent);
				break;
			case 8:
				intent = new Intent(getActivity(), AlbumDetailActivity.class);
				intent.putExtra("aid", entry.target);
				intent.putExtra("uid", entry.uid);
				startActivity(intent);
				break;
			case 12:
				checkEntrance();
				break;
			}

			// Banner entries pass CT.SlideShow to x.a and icons pass CT.Button, with the entry
			// position in the label, such as banner_2 or icon_5.
			if (entry.banner == true) {
				x.a(CT.SlideShow, "banner_"
						+ entry.position);
			} else {
				x.a(CT.Button, "icon_" + entry.position);
			}
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// connector and handler are created before initViews because initViews calls loadData, and
		// run() uses both.
		this.connector = new ApiClient(ShopStreetApp.instance, null, null);
		this.handler = new SafeHandler(this);

		View root = inflater.inflate(R.layout.front_page, container, false);
		refreshLayout = (PullToRefreshScrollView) root
				.findViewById(R.id.front_page_scrollview);
		loginButton = (Button) root.findViewById(R.id.front_login_button);
		loginButton.setOnClickListener(this);
		// Shows the stored nick when one exists; otherwise the layout's text stays.
		String userNick = UserSession.getUserNick();
		if (userNick != null && userNick.length() > 0) {
			loginButton.setText(userNick);
		}
		scrollView = refreshLayout.getRefreshableView();
		// The lists and the image group must exist before the first message 1 fills them.
		this.imageUrls = new ArrayList();
		this.imageViews = new ArrayList();
		this.imageHandlers = new ArrayList();

		this.imageGroup = new ImageGroupImp("front_icons",
				ShopStreetApp.instance, 1, 2);
		// Images from the group go to FrontPageImageListener, which sets each one on imageViews by
		// its index.
		this.imageGroup.setImageListener(new FrontPageImageListener(this));

		initViews(getActivity());
		bindRefresh();

		x.a(FrontPageFragment.class.getName(), "首页");

		return root;
	}

	@Override
	public void onDestroy() {
		// Set to null so onResume and onStop, which check for null, skip the group after
		// destruction.
		if (this.imageGroup != null) {
			this.imageGroup.destroy();
			this.imageGroup = null;
		}
		x.c(FrontPageFragment.class.getName());
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Returns all image handlers to the pool after the fragment detaches.
		releaseImages();
	}

	@Override
	public void onResume() {
		// Updates the button only while it still shows the login label, so a user who logged in
		// while the page was away sees the nick on return.
		if (ShopStreetApp.loggedIn == true
				&& loginButton.getText().equals(getString(R.string.login))) {
			String userNick = UserSession.getUserNick();
			loginButton.setText(userNick);
		}
		if (this.imageGroup != null) {
			this.imageGroup.resume();
		}
		super.onResume();
	}

	@Override
	public void onStop() {
		if (this.imageGroup != null) {
			this.imageGroup.pause();
		}
		super.onStop();
	}

	@Override
	public void run() {
		// Runs on the pool and reaches the views only through handler messages.
		if (NetWork.isNetworkAvailable(getActivity())) {
			HomeRequest helper = new HomeRequest();
			connector.setHelper(helper);
			// Reuses the shared connector, setting a fresh HomeRequest helper on each load.
			homeData = (HomeResult) connector.send((byte[]) null);
			handler.sendEmptyMessage(1);
		} else {
			handler.sendEmptyMessage(99);
		}
	}
}
