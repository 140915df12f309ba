/*
 * Tests two list adapters that use a single-TextView row layout. Grid is an ExpandableListAdapter
 * laid out by a RichListRowManager, which decides from column widths and a real width how many
 * items share a row; the adapter's count and row views follow that manager's state. The second
 * test sets a ClickableListBaseAdapter as a view's click listener and checks what it reports to
 * its own listener.
 */
package android.taobao.datalogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListAdaptersTest {

    static class Item extends ListItem {
        final String name;

        Item(String name) {
            this.name = name;
        }
    }

    static class Holder extends ViewHolder {
        TextView text;
    }

    static class Grid extends ExpandableListAdapter {
        Grid(Application app, List items) {
            super(app, android.R.layout.simple_list_item_1, items);
        }

        protected ViewHolder view2Holder(View view) {
            Holder holder = new Holder();
            holder.text = (TextView) view.findViewById(android.R.id.text1);
            return holder;
        }

        protected void bindView(ViewHolder holder, ListItem item) {
            ((Holder) holder).text.setText(((Item) item).name);
        }
    }

    @Test
    public void gridAdapterPacksAsManyItemsInARowAsTheWidthHolds() {
        Application app = RuntimeEnvironment.getApplication();
        List<ListItem> items = new ArrayList<ListItem>();
        for (int i = 1; i <= 5; i++)
            items.add(new Item("item" + i));
        RichListRowManager rows = new RichListRowManager();
        // These two calls set the row layout; with a real width of 480 the asserts below expect
        // two items to a row.
        rows.setColumnWidth(150, 100);
        rows.startProcessRealSize(480);
        Grid grid = new Grid(app, items);
        grid.registerRowManager(rows);

        // Five items in rows of two make two full rows and a half row. The asserts show that the
        // half row is only counted once setStateFinish(true) is called: the count is 2 before and
        // 3 after.
        assertEquals(2, grid.getCount());
        rows.setStateFinish(true);
        assertEquals(3, grid.getCount());

        ViewGroup first = (ViewGroup) grid.getView(0, null, new FrameLayout(app));
        assertEquals(2, first.getChildCount());
        assertEquals("item2", ((TextView) first.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());
        assertEquals(225 + 10, ((FrameLayout.LayoutParams) first.getChildAt(1).getLayoutParams()).leftMargin);
        // Passing the first row as convertView reuses it. The last row shows item5 in its first
        // cell and hides the unused second cell with GONE instead of removing it.
        ViewGroup last = (ViewGroup) grid.getView(2, first, new FrameLayout(app));
        assertEquals("item5", ((TextView) last.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        assertEquals(View.GONE, last.getChildAt(1).getVisibility());
    }

    @Test
    public void clickableAdapterTellsItsListenerWhichChildWasClicked() {
        Application app = RuntimeEnvironment.getApplication();
        ClickableListBaseAdapter adapter = new ClickableListBaseAdapter(app, android.R.layout.simple_list_item_1) {
            protected ViewHolder view2Holder(View view) {
                return new Holder();
            }

            protected void bindView(ViewHolder holder, ListItem item) {
            }
        };
        final Object[] told = new Object[2];
        // The listener receives the adapter and then the clicked view, which told records in that
        // order.
        adapter.setOnListItemChlidClickListener((a, v) -> {
            told[0] = a;
            told[1] = v;
        });
        View child = new View(app);
        // The adapter itself serves as the click listener of child views. performClick runs
        // synchronously, so told is filled before the asserts.
        child.setOnClickListener(adapter);
        child.performClick();
        assertSame(adapter, told[0]);
        assertSame(child, told[1]);
    }
}
