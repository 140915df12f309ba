/*
 * Drives ListDataLogic against the ServerRule's search pages through a DataSourceImpl with
 * TMP_CACHE, with a page size of 3 and room for 2 pages in memory. SearchPages turns the
 * Parameter's page number and size into the request URL and parses each JSON answer into a
 * PageDataObject of Items, and Adapter shows an Item's infoId in a simple_list_item_1 row.
 * nextPage and prePage finish asynchronously, so each step is followed by waitUntil, which polls
 * the logic's counters while running the main looper. The tests check that a third page evicts the
 * first into the data source's cache, and that prePage brings back the very same Item objects,
 * also when caching the evicted page is held up until a later page is requested.
 */
package android.taobao.datalogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class ListDataLogicTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Only the infoId is kept; tests compare Items with assertSame, so a page taken back from the
     * cache must be the same objects, not a fresh parse.
     */
    static class Item extends ListItem {
        final String infoId;

        Item(String infoId) {
            this.infoId = infoId;
        }
    }

    /**
     * Keeps the row's text1 view, which view2Holder looks up once per row view.
     */
    static class Holder extends ViewHolder {
        TextView text;
    }

    /** The street's search, a page of "n" items at a time; each item shows its info id. */
    static class SearchPages implements ParameterSetter {
        /**
         * Must be set through setParam before getApiUrl is called, since getApiUrl reads it with
         * no null check.
         */
        private Parameter param;

        public void setParam(Parameter param) {
            this.param = param;
        }

        /**
         * Page number and size are read from the Parameter's map under ParameterBuilder.PAGE and
         * PAGE_SIZE, so page 2 with a size of 3 asks for page=2&pageSize=3.
         */
        public String getApiUrl() {
            return "http://love.example/guang/async_search.htm?page=" + param.getParam().get(ParameterBuilder.PAGE)
                    + "&pageSize=" + param.getParam().get(ParameterBuilder.PAGE_SIZE);
        }

        /**
         * Always returns a PageDataObject; any failure while decoding or reading the JSON leaves
         * its text in errStr, with data possibly only partly filled.
         */
        public Object syncPaser(byte[] data) {
            PageDataObject page = new PageDataObject();
            try {
                JSONObject answer = new JSONObject(new String(data, "UTF-8"));
                JSONArray items = answer.getJSONArray("itemList");
                // The server's total count goes to totalnum, apart from how many items this one
                // page carries.
                page.totalnum = answer.getInt("totalNum");
                page.data = new ListItem[items.length()];
                for (int i = 0; i < items.length(); i++)
                    page.data[i] = new Item(items.getJSONObject(i).getString("infoId"));
            } catch (Exception e) {
                page.errStr = String.valueOf(e);
            }
            return page;
        }
    }

    /**
     * simple_list_item_1 holds a single TextView, text1, which both view2Holder and shown rely on.
     */
    static class Adapter extends ListBaseAdapter {
        Adapter(Application app) {
            super(app, android.R.layout.simple_list_item_1);
        }

        protected ViewHolder view2Holder(View view) {
            Holder holder = new Holder();
            holder.text = (TextView) view.findViewById(android.R.id.text1);
            return holder;
        }

        protected void bindView(ViewHolder holder, ListItem item) {
            ((Holder) holder).text.setText(((Item) item).infoId);
        }
    }

    /**
     * Polls up to 500 times, 20 ms apart, so roughly 10 seconds, running the main looper's queued
     * work each round so results posted to it are delivered. It returns quietly on a timeout,
     * leaving the next assertion to fail.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Builds a new row with no view to reuse, so the text comes from bindView alone.
     */
    private static String shown(Adapter adapter, int position) {
        View row = adapter.getView(position, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void pagesThroughTheServerKeepingTwoPagesAndTakesAnEvictedPageBackFromTheCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Adapter adapter = new Adapter(app);
        DataSourceImpl source = new DataSourceImpl(new SearchPages(), DataSourceImpl.TMP_CACHE, app, PageDataObject.class);
        ListDataLogic logic = new ListDataLogic(adapter, source, ParameterBuilder.PAGEMODE_NUM, null);
        // Three items a page and two pages at most keep no more than 6 items in memory; a third
        // page must push one out.
        logic.setPageSize(3);
        logic.setPageCapacity(2);
        logic.setParam(new Parameter());

        logic.nextPage();
        waitUntil(() -> logic.getMemItemCount() == 3);
        Item first = (Item) logic.getItem(0);
        assertEquals(3, adapter.getCount());
        assertEquals(first.infoId, shown(adapter, 0));
        logic.nextPage();
        waitUntil(() -> logic.getMemItemCount() == 6);

        // a third page pushes the first one out of memory into the data source's cache
        logic.nextPage();
        // With the third page loaded, memory still holds 6 items (pages 2 and 3) and the first
        // page's 3 items sit in the cache.
        waitUntil(() -> logic.getPreCacheItemNum() == 3 && logic.getMemItemCount() == 6);
        assertEquals(3, logic.getPreCacheItemNum());
        // Indexes count from the first page in memory, so index 2 is the last item of page 2, the
        // sixth item overall.
        String sixth = ((Item) logic.getItem(2)).infoId;

        // Going back restores page 1 ahead of page 2, so the sixth item moves from index 2 to
        // index 5 and the cache is empty again.
        logic.prePage();
        waitUntil(() -> logic.getPreCacheItemNum() == 0);
        assertEquals(6, logic.getMemItemCount());
        assertSame(first, logic.getItem(0));
        assertEquals(sixth, ((Item) logic.getItem(5)).infoId);
        assertEquals(first.infoId, shown(adapter, 0));
    }

    @Test
    public void anEvictedPageIsCachedUnderItsOwnPageWhenTheNextPageIsAskedForAtOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final CountDownLatch fourthAsked = new CountDownLatch(1);
        // getData counts the latch down when page 4 is requested; putCacheData waits for that
        // before caching. An evicted page is then cached only after the next page's request has
        // been made, and both evicted pages must still come back under their own page numbers.
        DataSourceImpl source = new DataSourceImpl(new SearchPages(), DataSourceImpl.TMP_CACHE, app, PageDataObject.class) {
            public Object getData(Parameter param) {
                if ("4".equals(param.getParam().get(ParameterBuilder.PAGE)))
                    fourthAsked.countDown();
                return super.getData(param);
            }

            // the worker that evicts a page is slow to cache it, until the next page is asked for
            public boolean putCacheData(Parameter param, Object data) {
                try {
                    // The one-second timeout lets caching go on even if page 4 is never requested;
                    // the await's result is not checked.
                    fourthAsked.await(1, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                return super.putCacheData(param, data);
            }
        };
        ListDataLogic logic = new ListDataLogic(new Adapter(app), source, ParameterBuilder.PAGEMODE_NUM, null);
        logic.setPageSize(3);
        logic.setPageCapacity(2);
        logic.setParam(new Parameter());
        logic.nextPage();
        waitUntil(() -> logic.getMemItemCount() == 3);
        ListItem first = logic.getItem(0);
        logic.nextPage();
        waitUntil(() -> logic.getMemItemCount() == 6);
        logic.nextPage();
        waitUntil(() -> logic.getPreCacheItemNum() == 3 && logic.getMemItemCount() == 6);
        logic.nextPage();
        // After four pages, pages 1 and 2 are in the cache (6 items) and pages 3 and 4 are in
        // memory.
        waitUntil(() -> logic.getPreCacheItemNum() == 6 && logic.getMemItemCount() == 6);

        logic.prePage();
        // Each prePage takes one page back out of the cache: 6 cached items become 3, then 0.
        waitUntil(() -> logic.getPreCacheItemNum() == 3);
        logic.prePage();
        waitUntil(() -> logic.getPreCacheItemNum() == 0);
        assertSame(first, logic.getItem(0));
    }
}
