/*
 * Shows an item list with newest and hottest sort buttons and a button that opens the item
 * category screen. The list is searched by a tag id read from the Prefs key current_tag_id.
 * currentTagId remembers the last tag seen, so onResume reloads only when the stored tag has
 * changed and keeps whichever sort button is selected. Each reload in this class first sets the
 * list to clear previous results.
 */
package com.taobao.shopstreet.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.taobao.shopstreet.ItemCategoryActivity;
import com.taobao.shopstreet.R;
import com.taobao.shopstreet.c.Prefs;
import com.taobao.shopstreet.widget.ItemList;
import com.taobao.statistic.CT;
import com.taobao.statistic.x;

public class ItemFragment extends StatFragment implements View.OnClickListener {
	private ItemList itemList;
	private Button newestButton;
	private Button hottestButton;
	private Button categoryButton;

	/**
	 * The last tag id loaded or read at resume; onResume compares against it.
	 */
	private String currentTagId;

	private View createView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.item, container, false);
		itemList = (ItemList) view.findViewById(R.id.pull_to_refresh_item_list);
		newestButton = (Button) view
				.findViewById(R.id.button_item_search_newest);
		hottestButton = (Button) view
				.findViewById(R.id.button_item_search_hottest);
		categoryButton = (Button) view
				.findViewById(R.id.button_item_search_category);
		newestButton.setOnClickListener(this);
		hottestButton.setOnClickListener(this);
		categoryButton.setOnClickListener(this);

		// Newest starts selected to match the sort loadItems uses; onResume reads these flags to
		// pick the sort for a reload.
		newestButton.setSelected(true);
		hottestButton.setSelected(false);
		newestButton.setBackgroundResource(R.drawable.left_h);
		return view;
	}

	private void loadItems() {
		// Sort code 6 is used for newest and 4 for hottest, passed through to the list's search.
		// The tag loaded here is the one onResume compares a later choice against.
		currentTagId = getCurrentTagId();
		itemList.loadSearch(currentTagId, null,
				null, 6);		
}

	/**
	 * Read fresh on every call, so a sort button click uses whatever tag is stored at that moment.
	 */
	private String getCurrentTagId() {
        Prefs prefs = Prefs.getInstance();
        String currentTagId = prefs.getString("current_tag_id");
        return currentTagId;
	}

	@Override
	public void onPageStart() {
		x.a(ItemFragment.class.getName());
	}

	@Override
	public void onPageEnd() {
		x.b(ItemFragment.class.getName());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_item_search_newest:
			// Ignored when already selected; otherwise clears the list and reloads the current tag
			// in the newest sort. The category button's background is left as it is.
			if (!newestButton.isSelected()) {
				newestButton.setBackgroundResource(R.drawable.left_h);
				hottestButton
						.setBackgroundResource(R.drawable.top_rightbutton_bg);
				itemList.setClearPrevious(true);
				itemList.loadSearch(getCurrentTagId(), null,
						null, 6);
				newestButton.setSelected(true);
				hottestButton.setSelected(false);
				x.a(CT.Tab,
						"宝贝list_最新");
			}
			break;
		case R.id.button_item_search_hottest:
			if (!hottestButton.isSelected()) {
				hottestButton.setBackgroundResource(R.drawable.right_h);
				newestButton
						.setBackgroundResource(R.drawable.top_leftbutton_bg);
				itemList.setClearPrevious(true);
				itemList.loadSearch(getCurrentTagId(), null,
						null, 4);
				hottestButton.setSelected(true);
				newestButton.setSelected(false);
				x.a(CT.Tab,
						"宝贝list_最热");
			}
			break;
		// Leaves the sort selection unchanged; if the stored tag differs when this fragment
		// resumes, onResume reloads.
		case R.id.button_item_search_category:
			Intent intent = new Intent(getActivity(), ItemCategoryActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = createView(inflater, container);
		// Runs after createView so itemList and the buttons exist. It records the tag, so the
		// first onResume finds no change and does not reload.
		loadItems();

		x.a(ItemFragment.class.getName(), "逛宝贝");

		x.a(ItemFragment.class.getName());

		return root;
	}


	@Override
	public void onDestroy() {
		// Clears the list before the x.c call and super.onDestroy.
		itemList.clearAll();
		x.c(ItemFragment.class.getName());
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
		String currentTagId = getCurrentTagId();
		// reload only when the selected tag changed since the last resume
		if (currentTagId != null && !currentTagId.equals(this.currentTagId)) {
			// Example: the list loaded with tag A, and a resume now reads B, so it reloads with B
			// in the selected sort and the field becomes B. A null read skips the reload but still
			// stores null, so a later read of A reloads even though A was loaded before.
			if (hottestButton.isSelected() == true) {
				itemList.setClearPrevious(true);
				itemList.loadSearch(currentTagId, null,
						null, 4);
			} else if (newestButton.isSelected() == true) {
				itemList.setClearPrevious(true);
				itemList.loadSearch(currentTagId, null,
						null, 6);
			}
		}
		// Updated on every resume so the same tag is not reloaded next time.
		this.currentTagId = currentTagId;
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
