/*
 * Draws a bar of four image tabs and tracks which one is selected. A selection resets all four
 * tabs to their unselected images, then shows the chosen one as selected, makes it unclickable and
 * passes its view id to the optional TabChangeListener. Clicks and direct calls to selectTabById
 * take the same path. The personal tab becomes selected only when ShopStreetApp.loggedIn is true;
 * otherwise the listener still gets its id and the highlight stays where it was.
 */
package com.taobao.shopstreet.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taobao.shopstreet.R;
import com.taobao.shopstreet.ShopStreetApp;

public class TabFragment extends Fragment implements View.OnClickListener {
	private ImageView frontPageTab;
	private ImageView itemTab;
	private ImageView albumTab;
	private ImageView personalTab;
	private TabChangeListener tabListener;

	private void resetTabs() {
		frontPageTab.setImageResource(R.drawable.main_tab_frontpage_unselected);
		itemTab.setImageResource(R.drawable.main_tab_item_unselected);
		albumTab.setImageResource(R.drawable.main_tab_album_unselected);
		personalTab.setImageResource(R.drawable.main_tab_personal_unselected);

		frontPageTab.setClickable(true);
		itemTab.setClickable(true);
		albumTab.setClickable(true);
		personalTab.setClickable(true);
	}

	private void highlightTab(ImageView tab, int drawable) {
		tab.setImageResource(drawable);
		// Made unclickable so tapping the current tab again fires no click; resetTabs makes it
		// clickable again when another tab is chosen.
		tab.setClickable(false);
		if (tabListener != null) {
			tabListener.onTabChanged(tab.getId());
		}
	}

	/**
	 * Unknown ids match no case and change nothing.
	 */
	public void selectTabById(int id) {
		switch (id) {
		case R.id.main_tab_frontpage:
			resetTabs();
			highlightTab(frontPageTab, R.drawable.main_tab_frontpage_selected);
			break;
		case R.id.main_tab_item:
			resetTabs();
			highlightTab(itemTab, R.drawable.main_tab_item_selected);
			break;
		case R.id.main_tab_album:
			resetTabs();
			highlightTab(albumTab, R.drawable.main_tab_album_selected);
			break;
		case R.id.main_tab_personal:
			// When logged out, the tabs are not reset, so the previous tab keeps its highlight,
			// but the listener still receives the personal id.
			if (ShopStreetApp.loggedIn == true) {
				resetTabs();
				highlightTab(personalTab, R.drawable.main_tab_personal_selected);
			}else{
				if (tabListener != null) {
					tabListener.onTabChanged(personalTab.getId());
				}
			}
			break;
		}
	}

	/**
	 * Until a listener is set, selections only change the tab images.
	 */
	public void setTabListener(TabChangeListener tabListener) {
		this.tabListener = tabListener;
	}

	@Override
	public void onClick(View v) {
		selectTabById(v.getId());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.main_tab, container, false);
		frontPageTab = (ImageView) root.findViewById(R.id.main_tab_frontpage);
		frontPageTab.setOnClickListener(this);
		itemTab = (ImageView) root.findViewById(R.id.main_tab_item);
		itemTab.setOnClickListener(this);
		albumTab = (ImageView) root.findViewById(R.id.main_tab_album);
		albumTab.setOnClickListener(this);
		personalTab = (ImageView) root.findViewById(R.id.main_tab_personal);
		personalTab.setOnClickListener(this);
		return root;

	}

}
