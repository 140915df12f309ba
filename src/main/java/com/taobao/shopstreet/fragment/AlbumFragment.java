/*
 * Shows an album screen with two sub-tabs in one layout: a recommended album list and an album
 * category view, switched by two buttons. The buttons' selected flags are the only record of which
 * sub-tab is active. onCreateView builds the views, wires the clicks and starts the list load.
 * onClick swaps visibility and the x.a and x.b calls between the two page keys. onPageStart and
 * onPageEnd read the same flag to pick a key, and onPageEnd also hands the list's release to a
 * pool through AlbumLoadRunnable.
 */
package com.taobao.shopstreet.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.taobao.threadpool2.ThreadPage;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.taobao.shopstreet.R;
import com.taobao.shopstreet.widget.AlbumCategory;
import com.taobao.shopstreet.widget.AlbumList;
import com.taobao.statistic.x;

public class AlbumFragment extends StatFragment implements View.OnClickListener {
	/**
	 * Package-private so AlbumLoadRunnable can reach it and call release().
	 */
	AlbumList albumList;
	private AlbumCategory albumCategory;
	private Button recommendButton;
	private Button categoryButton;

	private View createView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.album, container, false);
		albumList = (AlbumList) view.findViewById(R.id.pull_to_refresh_album_list);
		albumCategory = (AlbumCategory) view.findViewById(R.id.pull_to_refresh_album_category);
		// The category view starts hidden and loads only when it is first selected in onClick.
		albumCategory.setVisibility(View.GONE);
		recommendButton = (Button) view
				.findViewById(R.id.button_recommand_album);
		categoryButton = (Button) view.findViewById(R.id.button_album_category);
		// Recommend starts selected; onPageStart, onPageEnd and onClick all read these flags, so
		// they must be set before the page is shown.
		recommendButton.setSelected(true);
		categoryButton.setSelected(false);
		recommendButton.setBackgroundResource(R.drawable.left_h);
		return view;
	}

	private void bindListeners() {
		recommendButton.setOnClickListener(this);
		categoryButton.setOnClickListener(this);
	}

	private void loadAlbums() {
		albumList.load(null, "1");
	}

	@Override
	public void onPageStart() {
		// The key follows the active sub-tab: the class name while the list shows, "AlbumCategory"
		// while the category view shows.
		if (recommendButton.isSelected()) {
			x.a(AlbumFragment.class.getName());
		} else {
			x.a("AlbumCategory");
		}
	}

	@Override
	public void onPageEnd() {
		// Null until onCreateView has run, so the release is skipped before then.
		if (albumList != null) {
			ThreadPage pool = new ThreadPage(2);

			pool.setAutoDestory(true);

			pool.execute(new AlbumLoadRunnable(this), 2);
		}

		if (recommendButton.isSelected()) {
			x.b(AlbumFragment.class.getName());
		} else {
			x.b("AlbumCategory");
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_recommand_album:
			// Guarded so tapping the already active button does nothing; the x.a and x.b pair is
			// swapped only on a real change.
			if (!recommendButton.isSelected()) {
				recommendButton.setBackgroundResource(R.drawable.left_h);
				categoryButton
						.setBackgroundResource(R.drawable.top_rightbutton_bg);

				albumList.setVisibility(View.VISIBLE);
				albumCategory.setVisibility(View.GONE);
				x.a(AlbumFragment.class.getName());
				x.b("AlbumCategory");
				recommendButton.setSelected(true);
				categoryButton.setSelected(false);
			}
			break;
		case R.id.button_album_category:
			if (!categoryButton.isSelected()) {
				recommendButton
						.setBackgroundResource(R.drawable.top_leftbutton_bg);
				categoryButton.setBackgroundResource(R.drawable.right_h);
				albumList.setVisibility(View.GONE);
				// The list is released when it is hidden; switching back to recommend only makes
				// it visible again and does not call load.
				albumList.release();
				albumCategory.setVisibility(View.VISIBLE);
				albumCategory.loadData();
				x.a("AlbumCategory");
				x.b(AlbumFragment.class.getName());
				categoryButton.setSelected(true);
				recommendButton.setSelected(false);
			}
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = createView(inflater, container);
		bindListeners();
		loadAlbums();

		// Pairs each of the two keys used elsewhere in this class with a label string, then passes
		// the list's key to x.a because recommend starts selected.
		x.a(AlbumFragment.class.getName(), "逛专辑");
		x.a("AlbumCategory", "专辑分类");
		x.a(AlbumFragment.class.getName());

		return root;
	}

	@Override
	public void onDestroy() {
		// Both keys get x.c because either sub-tab may have been used.
		albumList.clearAll();
		x.c(AlbumFragment.class.getName());
		x.c("AlbumCategory");
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
