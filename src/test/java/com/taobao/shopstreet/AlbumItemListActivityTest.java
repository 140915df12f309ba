/*
 * Opens AlbumItemListActivity with album and user ids as extras. It checks that the list shows the
 * album's three items under two header views, and that tapping the first item opens
 * ItemDetailV2Activity on that item next to one other. A second test starts with no active
 * network, waits for the network error toast, restores the network and checks that a refresh then
 * loads the list.
 */
package com.taobao.shopstreet;

import static com.taobao.shopstreet.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ServerRule;

/** An album shared to WeChat and opened from there (WXEntryActivity's extras). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShopStreetApp.class)
public class AlbumItemListActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void theAlbumListsItsItemsAndAnItemOpensInTheDetailPagerBesideItsNeighbour() throws Exception {
        Intent intent = new Intent(ShopStreetApp.instance, AlbumItemListActivity.class);
        intent.putExtra("albumId", 3002L);
        intent.putExtra("userId", 1002L);
        AlbumItemListActivity album = Robolectric.buildActivity(AlbumItemListActivity.class, intent).setup().get();
        final ListView list = ((PullToRefreshListView) album.findViewById(R.id.listview_albumitem_list))
                .getRefreshableView();
        // Only item rows are counted: header and footer views are subtracted from the adapter
        // count, and the result must be 3.
        waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3);
        assertEquals(2, list.getHeaderViewsCount());
        assertEquals("通勤必备", ((TextView) album.findViewById(R.id.text_title_albumitem_list)).getText().toString());
        assertEquals("tom", ((TextView) album.findViewById(R.id.text_nick_item_header)).getText().toString());

        // the first item (the newest in the album)
        list.performItemClick(null, 2, 0);
        Intent detailIntent = shadowOf(album).getNextStartedActivity();
        // The detail intent must carry mode 0, page 1 and index 1. The pager below opens on
        // position 0 of 2, so the index extra is not the pager position.
        assertEquals(0, detailIntent.getIntExtra("mode", -1));
        assertEquals(1, detailIntent.getIntExtra("page", 0));
        assertEquals(1, detailIntent.getIntExtra("index", 0));
        ItemDetailV2Activity detail = Robolectric.buildActivity(ItemDetailV2Activity.class, detailIntent).setup().get();
        final ViewPager pager = (ViewPager) detail.findViewById(R.id.item_detail_viewpager);
        // Two pages, the tapped item and its neighbour, with the pager starting on the first.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void aPullAfterAFirstLoadWithoutNetworkLoadsTheAlbum() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) ShopStreetApp.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved so it can be put back after the offline load.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent intent = new Intent(ShopStreetApp.instance, AlbumItemListActivity.class);
        intent.putExtra("albumId", 3002L);
        intent.putExtra("userId", 1002L);
        final AlbumItemListActivity album = Robolectric.buildActivity(AlbumItemListActivity.class, intent).setup().get();
        // The first load fails for lack of a network, and the wait compares the latest toast
        // against R.string.networkerr.
        waitFor(() -> album.getString(R.string.networkerr).equals(ShadowToast.getTextOfLatestToast()));

        shadowOf(cm).setActiveNetworkInfo(network);
        // onRefresh is called directly with a null view, in place of a pull gesture.
        album.onRefresh(null);
        final ListView list = ((PullToRefreshListView) album.findViewById(R.id.listview_albumitem_list))
                .getRefreshableView();
        waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3);
    }
}
